/*
 * Lists help topics read from a raw XML resource and opens the chosen one as a bundled HTML page
 * in WebViewActivity. parseDemosXml builds the list once in onCreate, keeping only entries allowed
 * by UIUtility.getFunctionItems. MyAdapter reads the same mData list to draw each row. On a tap,
 * the listener maps the row position back to mData, picks an asset folder for the device language
 * and passes the file URL and the title resource id as intent extras.
 */
package com.mm.android.direct.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.localsetting.MsgNotReceiverTipActivity;
import com.mm.android.direct.utility.UIUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HelpListActivity extends BaseActivity {

	/**
	 * Backed by mData, which it also reads directly for the count and each row.
	 */
	private MyAdapter adapter;
	/**
	 * Filtered help entries in XML order; row positions in the list index straight into this list.
	 */
	private List<HelpItem> mData;
	/**
	 * WebView asset URL roots, one per help language; a page file name from the XML is appended to
	 * one of these.
	 */
	private String helpPathPrefixEN = "file:///android_asset/help/html-en/";
	private String helpPathPrefixDE = "file:///android_asset/help/html-de/";
	private String helpPathPrefixES = "file:///android_asset/help/html-es/";
	private String helpPathPrefixFR = "file:///android_asset/help/html-fr/";
	private String helpPathPrefixIT = "file:///android_asset/help/html-it/";
	private String helpPathPrefixPT = "file:///android_asset/help/html-pt/";
	private String helpPathPrefixRU = "file:///android_asset/help/html-ru/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listtree_fragment);
		View titleView = UIUtility.getRootView(this);
		TextView titleText = (TextView) titleView
				.findViewById(R.id.title_center);
		titleText.setText(R.string.fun_help);
		ImageView image = (ImageView) titleView
				.findViewById(R.id.title_left_image);
		image.setBackgroundResource(R.drawable.title_back_btn_s);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HelpListActivity.this.finish();
				overridePendingTransition(R.anim.activity_right_back,
						R.anim.activity_left_back);
			}
		});
		ListView view = (ListView) titleView.findViewById(R.id.list);
		// Parsing runs on the UI thread before the adapter is built, and a parse failure throws
		// out of onCreate.
		mData = parseDemosXml();
		adapter = new MyAdapter(HelpListActivity.this, R.layout.device_item,
				mData);
		view.setAdapter(adapter);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long itemId) {
				Intent intent;

				// The sixth entry opens the message-not-received tips instead of a help page
				if (position == 5) {
					intent = new Intent();
					intent.setClass(HelpListActivity.this,
							MsgNotReceiverTipActivity.class);
					startActivity(intent);
					return;
				}

				// Title resource id resolved during parsing; WebViewActivity shows it as its
				// header.
				int postTitleID = mData.get(position).titleID;

				// The prefix is picked by language code, so German on an Austrian locale gets
				// the German pages. Any unlisted language falls back to English.
				String lang = Locale.getDefault().getLanguage();
				String prefix = "";

				if (lang.equals("de"))
					prefix = helpPathPrefixDE;
				else if (lang.equals("es"))
					prefix = helpPathPrefixES;
				else if (lang.equals("fr"))
					prefix = helpPathPrefixFR;
				else if (lang.equals("it"))
					prefix = helpPathPrefixIT;
				else if (lang.equals("pt"))
					prefix = helpPathPrefixPT;
				else if (lang.equals("ru"))
					prefix = helpPathPrefixRU;
				else
					prefix = helpPathPrefixEN;

				String helpFilePath = prefix + mData.get(position).helpFileName;
				HelpListActivity.this.startActivity(helpFilePath,
						postTitleID, WebViewActivity.class);
			}

		};
		view.setOnItemClickListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the exit plays the same reverse slide as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.activity_right_back,
					R.anim.activity_left_back);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Private overload sending the page URL and title under the keys WebViewActivity reads, "URL"
	 * and "title_center", with request code 1.
	 */
	private void startActivity(String url, int title, Class<?> classTo) {
		Intent intent = new Intent();
		intent.putExtra("URL", url);
		intent.putExtra("title_center", title);
		intent.setClass(HelpListActivity.this, classTo);
		HelpListActivity.this.startActivityForResult(intent, 1);
		HelpListActivity.this.overridePendingTransition(R.anim.activity_right,
				R.anim.activity_left);
	}

	/**
	 * One parsed XML item: id decides filtering and the row label, titleID is a resolved resource
	 * id, and helpFileName is a page name relative to a language folder.
	 */
	class HelpItem {
		public String id;
		public int titleID;
		public String helpFileName;

		/**
		 * Needed because the parser reuses one HelpItem for every element; storing it directly
		 * would fill the list with the same object.
		 */
		public HelpItem copyObj() {
			HelpItem newObj = new HelpItem();
			newObj.id = this.id;
			newObj.titleID = this.titleID;
			newObj.helpFileName = this.helpFileName;
			return newObj;
		}
	}

	private List<HelpItem> parseDemosXml() {
		final List<HelpItem> items = new ArrayList<HelpItem>();
		// Shared scratch object filled by the child listeners and never reset, so a field missing
		// from one item keeps the previous item's value.
		final HelpItem currentItem = new HelpItem();

		final String[] functionItems = UIUtility.getFunctionItems(this);

		RootElement root = new RootElement("items");
		Element item = root.getChild("item");
		// Fires when </item> closes, after the title, id and htmlFile listeners for that item have
		// already set their fields.
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				// Items "-1" and "-2" are always shown; others only if listed in functionItems
				if (null != functionItems) {
					boolean bContinue = false;
					if (currentItem.id.equals("-1")
							|| currentItem.id.equals("-2"))
						bContinue = true;
					// Linear search, so each item costs one pass over functionItems; a null array
					// skips filtering and keeps every item.
					for (int nIndex = 0; nIndex < functionItems.length; nIndex++) {
						if (functionItems[nIndex].equals(currentItem.id)) {
							bContinue = true;
							break;
						}
					}

					if (!bContinue)
						return;
				}
				items.add(currentItem.copyObj());
			}
		});
		item.getChild("title").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String titleName) {
						// Looks up the element text as a resource name in this package; the
						// resulting id is stored, not the text.
						int titleId = getResources().getIdentifier(titleName,
								null, HelpListActivity.this.getPackageName());
						currentItem.titleID = titleId;
					}
				});
		item.getChild("id").setEndTextElementListener(
				new EndTextElementListener() {
					@Override
					public void end(String demoId) {
						currentItem.id = demoId;
					}
				});

		item.getChild("htmlFile").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String helpFileName) {
						currentItem.helpFileName = helpFileName;
					}
				});

		InputStream in = getResources().openRawResource(R.raw.help_listitems);
		try {
			Xml.parse(in,
					Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				// Close errors are ignored because the items are already parsed by this point.
				in.close();
			} catch (IOException e) {
			}
		}

		return items;
	}

	/**
	 * Row adapter that reuses the device list row layout; it shows each item's id and resolved
	 * title and hides the icon.
	 */
	private class MyAdapter extends ArrayAdapter<Object> {
		private int mResouce;
		private LayoutInflater mInflater;

		public MyAdapter(Context context, int textViewResourceId,
				List data) {
			super(context, textViewResourceId, data);
			mInflater = LayoutInflater.from(context);
			mResouce = textViewResourceId;
		}

		public int getCount() {
			// Counts mData itself instead of the list held by ArrayAdapter; both are the same list
			// passed in the constructor.
			return mData.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			String text = null;
			View view = null;
			// Inflates and caches child views only for a new row; a recycled row gets its holder
			// back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(mResouce, null);
				holder.deviceId = (TextView) view
						.findViewById(R.id.device_item_id);
				holder.deviceName = (TextView) view
						.findViewById(R.id.device_item_desc);
				holder.deviceImage = (ImageView) view
						.findViewById(R.id.device_icon);
				holder.deviceArrow = ((ImageView) view
						.findViewById(R.id.device_arrow));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) convertView.getTag();
			}

			text = mData.get(position).id;
			int titleId = mData.get(position).titleID;
			// Converts the stored id into the localized title text each time the row is bound.
			String title = getString(titleId);
			holder.deviceId.setText(text);
			holder.deviceName.setText(title);
			// Icon hidden and arrow shown on every bind, because a recycled row must not keep
			// another state.
			holder.deviceImage.setVisibility(View.GONE);
			holder.deviceArrow.setVisibility(View.VISIBLE);

			return view;
		}

		class ViewHolder {
			TextView deviceId;
			TextView deviceName;
			ImageView deviceImage;
			ImageView deviceArrow;
		}
	}
}
