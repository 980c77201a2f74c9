/*
 * Builds the help topic list by parsing the raw XML resource help_listitems with android.sax
 * listeners, keeping only the topics the function items allow, and shows each topic's title in a
 * list. A tap opens the push-tip screen or passes WebViewActivity a file URL under the app's
 * assets. That URL joins the help path, a language code chosen from the default locale and the
 * topic's HTML file name. mData is filled once per created view and shared by the adapter and the
 * click listener, so a position maps to the same item in both.
 */
package com.mm.android.direct.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.about.WebViewActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.localsetting.MsgNotReceiverTipActivity;
import com.mm.android.direct.utility.UIUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The help list as the CCTV screen shows it (side menu item 9): the topics of raw/help_listitems that this build
 * offers, each opening its page of assets/help in WebViewActivity; the push-message topic opens its tips screen. The
 * title's left button opens the side menu.
 */
public class MoreFragment extends BaseFragment {
	private static final String HELP_PATH = "file:///android_asset/help/html-";
	/** Languages with help pages; any other language reads the English pages. */
	private static final String[] HELP_LANGUAGES = { "de", "es", "fr", "it", "pt", "ru" };
	/** The topic that opens MsgNotReceiverTipActivity instead of a page. */
	private static final String MSG_NOT_RECEIVER_ID = "-2";

	/**
	 * The adapter and the click listener both index into this same list by position.
	 */
	private List<HelpItem> mData;

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.listtree_fragment, container, false);
		TextView title = (TextView) rootView.findViewById(R.id.title_center);
		title.setText(R.string.fun_help);
		ImageView menu = (ImageView) rootView.findViewById(R.id.title_left_image);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(MoreFragment.this);
			}
		});

		// The XML is parsed again each time the view is created; nothing keeps the result between
		// views.
		mData = parseHelpXml();
		ListView list = (ListView) rootView.findViewById(R.id.list);
		list.setAdapter(new HelpAdapter(getActivity(), mData));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HelpItem item = mData.get(position);
				Intent intent = new Intent();
				// Only the id is compared here, so the push-tip topic needs no htmlFile to work.
				if (MSG_NOT_RECEIVER_ID.equals(item.id)) {
					intent.setClass(getActivity(), MsgNotReceiverTipActivity.class);
				} else {
					intent.putExtra("URL", HELP_PATH + getHelpLanguage() + "/" + item.helpFileName);
					// Carries the resource id resolved from the XML title, which is 0 when that
					// name matched no resource.
					intent.putExtra("title_center", item.titleID);
					intent.setClass(getActivity(), WebViewActivity.class);
				}
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
			}
		});
		return rootView;
	}

	/** The pages' language, picked by the device's language as HelpListActivity picks it. */
	private String getHelpLanguage() {
		// Only the language part of the locale is compared, so every country variant of German,
		// for example, reads the de pages.
		String language = Locale.getDefault().getLanguage();
		for (String helpLanguage : HELP_LANGUAGES) {
			if (helpLanguage.equals(language)) {
				return language;
			}
		}
		return "en";
	}

	/**
	 * One topic read from the XML: its id string, the resource id its title name resolves to, and
	 * its page file name.
	 */
	class HelpItem {
		public String id;
		public int titleID;
		public String helpFileName;
	}

	/** The topics offered: ids -1 and -2 always, the others when their side menu item is offered. */
	private List<HelpItem> parseHelpXml() {
		final List<HelpItem> items = new ArrayList<HelpItem>();
		final String[] functionItems = UIUtility.getFunctionItems(getActivity());
		// A one-element array lets the anonymous listeners swap in a fresh item after each closing
		// item tag; each child listener writes into whichever item is current.
		final HelpItem[] current = { new HelpItem() };

		RootElement root = new RootElement("items");
		Element item = root.getChild("item");
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				HelpItem read = current[0];
				// The fresh item is in place before the filter can return, so the fields of a
				// skipped topic never carry over into the next one.
				current[0] = new HelpItem();
				// With no function items every topic is kept, and ids -1 and -2 bypass the filter.
				// Each item in the XML must carry an id, or read.id.equals throws a
				// NullPointerException.
				if (functionItems != null && !read.id.equals("-1") && !read.id.equals(MSG_NOT_RECEIVER_ID)) {
					boolean offered = false;
					for (String functionItem : functionItems) {
						// Ids are matched as strings, so a topic with id "3" stays only if "3" is
						// among the function items.
						if (functionItem.equals(read.id)) {
							offered = true;
							break;
						}
					}
					if (!offered) {
						return;
					}
				}
				items.add(read);
			}
		});
		item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
			public void end(String id) {
				current[0].id = id;
			}
		});
		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String title) {
				// The text is looked up with a null type, so it must carry its type, as in
				// "string/some_name". A name that matches nothing resolves to 0.
				current[0].titleID = getResources().getIdentifier(title, null, getActivity().getPackageName());
			}
		});
		item.getChild("htmlFile").setEndTextElementListener(new EndTextElementListener() {
			public void end(String helpFileName) {
				current[0].helpFileName = helpFileName;
			}
		});
		InputStream in = getResources().openRawResource(R.raw.help_listitems);
		try {
			// Topics are appended in the order the XML lists them.
			Xml.parse(in, Xml.Encoding.UTF_8,
					root.getContentHandler());
		} catch (Exception e) {
			// Any parse failure is rethrown unchecked, so a malformed resource makes onCreateView
			// fail.
			throw new RuntimeException(e);
		} finally {
			try {
				// A failure to close is ignored, since parsing has already finished by then.
				in.close();
			} catch (IOException e) {
			}
		}
		return items;
	}

	private class HelpAdapter extends ArrayAdapter<HelpItem> {
		private LayoutInflater mInflater;

		public HelpAdapter(Context context, List<HelpItem> data) {
			// device_item serves as the row layout; getView hides its icon and shows its arrow.
			super(context, R.layout.device_item, data);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused, which is why each call resets the text and both
			// visibilities.
			if (view == null) {
				view = mInflater.inflate(R.layout.device_item, parent, false);
			}
			((TextView) view.findViewById(R.id.device_item_desc)).setText(getItem(position).titleID);
			view.findViewById(R.id.device_icon).setVisibility(View.GONE);
			view.findViewById(R.id.device_arrow).setVisibility(View.VISIBLE);
			return view;
		}
	}
}
