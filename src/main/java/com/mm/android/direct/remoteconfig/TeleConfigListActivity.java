/*
 * Shows a two-level remote configuration menu for one device and opens the matching editor screen
 * once the device returns that setting. Menu entries come from the raw XML resource tele_config
 * and are parsed into mAllList, which holds every entry, and mParentList, which holds the rows
 * currently shown. Tapping a group row inserts or removes its children in mParentList, and
 * TreeViewAdapter draws that list. On creation the activity looks up the device, parses the menu
 * and runs QueryAlarmCapsTask, whose result removes the PIR, flashlight and alarm entries the
 * device lacks. Tapping an action entry starts an asynchronous fetch, and the matching callback
 * hides the progress dialog and then either shows a toast or starts the next activity with the
 * fetched data.
 */
package com.mm.android.direct.remoteconfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.gdmssphone.ListElement;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseListActivity;
import com.mm.android.direct.remoteconfig.alarmmotion.AlarmMotionActivity;
import com.mm.android.direct.remoteconfig.blinddetect.BlindDetectConfigActivity;
import com.mm.android.direct.remoteconfig.blinddetect.BlindDetectManager;
import com.mm.android.direct.remoteconfig.disk.DiskStateActivity;
import com.mm.android.direct.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.remoteconfig.encode.EncodeManager;
import com.mm.android.direct.remoteconfig.flashlight.FlashlightConfigActivity;
import com.mm.android.direct.remoteconfig.motiondetect.MotionDetectConfigActivity;
import com.mm.android.direct.remoteconfig.motiondetect.MotionDetectManager;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanConfigActivity;
import com.mm.android.direct.remoteconfig.recordplan.RecordPlanManager;
import com.mm.android.direct.utility.ErrorHelper;
import com.mm.buss.alarmmotion.AlarmMotionModule;
import com.mm.buss.blinddetect.GetBlindDetectTask;
import com.mm.buss.commonconfig.ConfigManager;
import com.mm.buss.disk.DiskModule;
import com.mm.buss.motiondetect.GetMotionDetectTask;
import com.mm.buss.querystate.GetTimeZoneTask;
import com.mm.buss.querystate.TimeSyncTask;
import com.mm.buss.recordplan.GetRecordPlanTask;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interface of each fetch it starts; the set-result methods are left empty
 * because the shown code here only issues get requests.
 */
public class TeleConfigListActivity  extends BaseListActivity implements EncodeManager.EncodeCallback, AlarmMotionModule.AlarmMotionCallBack, GetMotionDetectTask.OnGetMotionDetectResultListener, GetBlindDetectTask.OnGetBlindDetectResultListener, GetRecordPlanTask.OnGetRecordPlanResultListener, ConfigManager.ConfigCallback, QueryAlarmCapsTask.OnQueryAlarmCapsResultListener, DiskModule.DiskCallBack, TimeSyncTask.TimeSyncResult, GetTimeZoneTask.GetTimeZoneResult 
{
	public static final String ACTION_INTENT_DISCONNECT = "disconnect";
	/**
	 * Item ids, matched against the <id> values parsed from tele_config; PASSWORD, STREAM,
	 * MOTION_DETECT and TIME_SECTION are top-level rows that act on a tap instead of expanding.
	 */
	private static final int PASSWORD = 51;
	private static final int STREAM = 41; 
	
	private static final int MOTION_DETECT = 11; 
	private static final int BLIND_DETECT = 12; 
	private static final int TIME_SECTION = 31; 
	private static final int PIR_ALARM = 21;
	private static final int FLASHLIGHT = 22;
	private static final int ALARM = 23;
    private static final int TIME = 61;
    private static final int TIMEZONE = 62;
	/**
	 * Visible rows in display order; TreeViewAdapter reads it by position, so every change must be
	 * followed by notifyDataSetChanged. It starts with only the top-level items appended during
	 * parsing.
	 */
	private List<ListElement> mParentList = new ArrayList<ListElement>();
	/**
	 * Every parsed item, top-level and child, used as the source of children when a group expands;
	 * an entry removed here no longer appears on expansion.
	 */
	private List<ListElement> mAllList = new ArrayList<ListElement>();
	private TreeViewAdapter mAdapter = null;
	private ListElement mCurrentElement;
	private Device mDevice;
	private int mDeviceId;
	/**
	 * Capability flags; mHasAlarm and mHasFlash are overwritten by OnQueryAlarmCapsResult, and
	 * mHasFlash is also passed to the alarm and motion screens.
	 */
	private boolean mHasAlarm = true;
	private boolean mHasFlash = true;
	private boolean mHasPir = false;
	
	/**
	 * Items found in checkCaps so OnQueryAlarmCapsResult can remove them when the device lacks the
	 * capability; null before that, or when the XML has no such id.
	 */
	private ListElement mPirAlarm = null;
	private ListElement mFlashAlarm = null;
	private ListElement mAlarm = null;
	/** AlertDialog构造器 */
	private AlertDialog.Builder mDialog;
    
    /**
     * Left padding in pixels per tree level for the expand icon; a level-1 row gets 35.
     */
    private static final int EXPANDWIDTH = 35;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: getViewElement creates the adapter that the capability callback later
		// notifies, and initData sets mDeviceId before checkCaps looks the device up.
		super.onCreate(savedInstanceState);
		mDeviceId = this.getIntent().getIntExtra("deviceId", -1);
		setContentView(R.layout.listtree);
		getViewElement();
		initData();
		checkCaps();
		
	}
	
	@Override
	protected void onResume() {
		// Registered on each resume so that results of requests started from this menu reach this
		// activity's callbacks.
		EncodeManager.instance().setCallback(this);
		AlarmMotionModule.instance().setCallback(this);
		ConfigManager.instance().setCallback(this);
		DiskModule.instance().setCallback(this);
		super.onResume();
	}
 
	 @Override
	 protected void onPause() {
		super.onPause();
	}
	 private void checkCaps(){
		// The progress dialog stays up until OnQueryAlarmCapsResult hides it, or is hidden right
		// away if the device id is unknown, which leaves an empty list.
		showProgressDialog(R.string.common_msg_connecting, false);
		//获取逻辑设备
		mDevice = DeviceManager.instance().getDeviceByID(mDeviceId);
		if (mDevice == null) {
			hindProgressDialog();
			return;
		}
		// Parsing also appends the top-level items to mParentList as a side effect.
		mAllList.clear();
	    mAllList.addAll(parseDemosXml());
	    mPirAlarm=null;
	    mFlashAlarm=null;
	    mAlarm=null;
		// Remembers the capability-dependent items; if an id occurs more than once, the last match
		// wins.
		for(ListElement element:mAllList){
			if(element.getId()==PIR_ALARM)
			{
				mPirAlarm = element;
			}
			if(element.getId()==FLASHLIGHT)
			{
				mFlashAlarm = element;
			}
			if(element.getId()==PIR_ALARM)
			{
				mPirAlarm = element;
			}
			// top-level alarm group
			if(element.getId()==2)
			{
				mAlarm = element;
			}
		}
		// The capability query runs asynchronously, and its result arrives in
		// OnQueryAlarmCapsResult.
		new QueryAlarmCapsTask(mDevice, this).execute();
	 }
	 
    /**
     * Shared by exit and onDestroy so that the progress dialog is not left attached to a closing
     * window.
     */
    private void clear() {
    	hindProgressDialog();
    }
    
 	private void exit() {
		clear();
		this.finish();		//销毁自身Activity
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through exit, so the dialog is dismissed and the reverse slide
		// animation runs; returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// position indexes mParentList, the same list the adapter draws.
		mCurrentElement = mParentList.get(position);
		//list的item有展开折叠状态，展开为true
		if (mCurrentElement.isMhasChild() && mCurrentElement.getId() != MOTION_DETECT && mCurrentElement.getId() != TIME_SECTION && mCurrentElement.getId() != STREAM && mCurrentElement.getId() != PASSWORD) {
			if (mCurrentElement.isExpanded()) {
				mCurrentElement.setExpanded(false);
				// Collapsing removes the run of rows after the tapped one that have a deeper
				// level, and stops at the next row of equal or lower level. Example: with levels
				// 0,1,1,0 and a tap at position 0, positions 1 and 2 are removed.
				ArrayList<ListElement> tmp = new ArrayList<ListElement>();
				for (int i = position + 1; i < mParentList.size(); i++) {
					if (mCurrentElement.getLevel() < mParentList.get(i).getLevel()) {
						tmp.add(mParentList.get(i));
					} else {
						break;
					}
				}
				mParentList.removeAll(tmp);
				mAdapter.notifyDataSetChanged();
			} else {
				mCurrentElement.setExpanded(true);
				if (!mCurrentElement.isMhasParent()) {
					// Scans mAllList backwards and inserts each child at position + 1, pushing
					// later children down, so the children end up in XML order: for children A, B,
					// C, C is inserted first, then B before it, then A before B.
					for (int i = mAllList.size() - 1; i > 0; i--) {
						if (mCurrentElement.getId() == mAllList.get(i).getParent()) {
								mAllList.get(i).setExpanded(false);
								mParentList.add(position + 1, mAllList.get(i));
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// Each case starts an asynchronous fetch behind a non-cancelable progress dialog, and
			// the matching callback hides it. Every channel-based request uses channel 0.
			switch (mCurrentElement.getId()) {
			
			case STREAM:
				showProgressDialog(R.string.common_msg_wait, false);
				EncodeManager.instance().getEncodeConfigEx(mDevice, 0);
				break;
				
			case MOTION_DETECT:
				showProgressDialog(R.string.common_msg_wait, false);
				MotionDetectManager.instance().getMotionDetectConfig(mDevice, 0, this);
				break;
				
			case BLIND_DETECT:
				showProgressDialog(R.string.common_msg_wait, false);
				BlindDetectManager.instance().getBlindDetectConfig(mDevice, 0, this);
				break;
				
			case TIME_SECTION:
				showProgressDialog(R.string.common_msg_wait, false);
				RecordPlanManager.instance().getRecordPlanConfig(mDevice, 0, this);
				break;
				
			case FLASHLIGHT:
				showProgressDialog(R.string.common_msg_wait, false);
				ConfigManager.instance().getNewDevConfigAsync(mDevice, 0, "FlashLight", new CFG_FLASH_LIGHT());
				break;
				
			case ALARM:
				showProgressDialog(R.string.common_msg_wait, false);
				AlarmMotionModule.instance().getAlarmMotionInfoAsync(mDevice, 0);
				break;
				
			// The PASSWORD entry queries disk info; the result arrives in onQueryDiskInfo.
			case PASSWORD:				
			    showProgressDialog(R.string.common_msg_wait, false);
			    DiskModule.instance().queryDiskInfo(mDevice);
				break;
            // Time and time zone entries ask for confirmation before doing anything.
            case TIME:
                showTimeSynTip();
                break;
            case TIMEZONE:
                showTimeZoneTip();
                break;
			default:
				break;
			}
		}
	}
	
    /**
     * On confirm, the device is looked up again by mDeviceId. If it is not found, the progress
     * dialog is hidden at once; otherwise TimeSyncTask reports to timeSyncCallback.
     */
    private void showTimeSynTip() {
        new AlertDialog.Builder(this).setTitle("").setMessage(R.string.time_sync_hint)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(R.string.common_msg_wait, false);
                        Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
                        if(null != device){
                            new TimeSyncTask(device , TeleConfigListActivity.this).execute();
                        } else {
                            hindProgressDialog();
                        }
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
    
    /**
     * Same confirm flow and hint text as showTimeSynTip, but runs GetTimeZoneTask, which is
     * answered in OnGetTimeZoneResult.
     */
    private void showTimeZoneTip() {

        new AlertDialog.Builder(this).setTitle("").setMessage(R.string.time_sync_hint)
                .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        showProgressDialog(R.string.common_msg_wait, false);
                        Device device = DeviceManager.instance().getDeviceByID(mDeviceId);
                        if (device != null) {
                            new GetTimeZoneTask(device, TeleConfigListActivity.this).execute();
                        } else {
                            hindProgressDialog();
                        }
                    }
                }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).show();
    }
	
    private void initData() {
    	// Replaces the id read in onCreate with the "id" extra, defaulting to -1; checkCaps and
    	// both confirm dialogs look the device up with this value.
    	mDeviceId = this.getIntent().getIntExtra("id", -1);
    }
    
	/**
	 * Wires the title bar back button to exit and installs the adapter over mParentList before any
	 * callback can notify it.
	 */
	private void getViewElement() {
		ImageView backView = (ImageView) findViewById(R.id.title_left_image);
        backView.setBackgroundResource(R.drawable.title_btn_back);
        backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
        TextView title = (TextView)findViewById(R.id.title_center);
    	title.setText(R.string.fun_remote_config);
		mAdapter = new TreeViewAdapter(TeleConfigListActivity.this);
	    setListAdapter(mAdapter);
	   
	}
    

	/**
	 * Builds the menu from the raw XML with android.sax listeners. Child tags write into one
	 * shared currentItem, and the end of each <item> copies it into a new ListElement. Because
	 * currentItem is never reset, a tag missing from an <item> keeps the previous item's value.
	 */
	private List<ListElement> parseDemosXml() {
		final List<ListElement> items = new ArrayList<ListElement>();
		RootElement domains = new RootElement("items");
		Element item = domains.getChild("item");
		// These defaults only matter for fields that the first <item> does not set.
		final ListElement currentItem = new ListElement(0,0,"",true,true,0,"",0,false, 0, 0, 0);
		item.setEndElementListener(new EndElementListener(){

				@Override
					public void end() {
					
					 ListElement listElement = new ListElement(currentItem.getId(), currentItem.getNum(), currentItem.getName(),
							currentItem.isMhasParent(), currentItem.isMhasChild(), currentItem.getParent(),currentItem.getParentName(),
							currentItem.getLevel(),currentItem.isExpanded(), currentItem.getIsOnline(), currentItem.getIsFavorite(), currentItem.getGroupId());
					if(listElement.isMhasChild()) {
						mParentList.add(listElement);
					}
					items.add(listElement);
				}
		});

		item.getChild("id").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Integer.parseInt throws on non-numeric text, and the failure is rethrown below
				// as a RuntimeException.
				currentItem.setId(Integer.parseInt(body));
			}
		});
		item.getChild("num").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				currentItem.setNum(Integer.parseInt(body));
			}
		});
		item.getChild("parent").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Example: <parent>-1</parent> makes a level-0 group with children, while
				// <parent>2</parent> makes a level-1 child of the item whose id is 2.
				if(Integer.parseInt(body) == -1) {
					currentItem.setMhasParent(false);
					currentItem.setMhasChild(true);
					currentItem.setLevel(0);
				} else {
					currentItem.setMhasParent(true);
					currentItem.setMhasChild(false);
					currentItem.setLevel(1);//parent为-1代表为父节点，其他都为子节点
				}
				currentItem.setParent(Integer.parseInt(body));
			}
		});
		item.getChild("title").setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body){
				
				// With a null type, getIdentifier needs the type inside the body, as in
				// string/name. A name that does not resolve gives 0, getString then throws, and
				// the parse is aborted.
				int resinfo = getResources().getIdentifier(body, null, getPackageName());
				currentItem.setName(getString(resinfo));
			}
		});
		// try-with-resources closes the stream; any parse or lookup failure is rethrown unchecked,
		// so a malformed tele_config ends onCreate with an exception.
		try (InputStream in = this.getResources().openRawResource(R.raw.tele_config)) {
			Xml.parse(in, Xml.Encoding.UTF_8, domains.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return items;
	}
	

	/**
	 * Draws mParentList: ordinary groups in bold with an expand or collapse arrow, and children
	 * and the four action entries as indented plain rows.
	 */
	private class TreeViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public TreeViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		private int mIconCollapse = R.drawable.cameralist_rightopen_select;
		private int mIconExpand = R.drawable.cameralist_downopen_select ;

		@Override
		public int getCount() {
			return mParentList == null ? 0 : mParentList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// ViewHolder pattern: each inflated row's views are looked up once and cached in its
			// tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.changel_item, null);
				holder = new ViewHolder();
				holder.Expandicon = (ImageView) convertView.findViewById(R.id.changel_id);
				
				holder.deviceIcon = (ImageView) convertView.findViewById(R.id.changel_icon);
				holder.deviceName = (TextView) convertView.findViewById(R.id.changel_item_dname); // 设备名称
				holder.channelName = (TextView) convertView.findViewById(R.id.changel_item_cname); // 通道名称
				
				holder.channelIcon = (ImageView) convertView.findViewById(R.id.change_item_icon); //通道图标
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setVisibility(View.VISIBLE);
			final int level = mParentList.get(position).getLevel();
			
			// Default indent is level times 35 pixels; action and child rows override it below.
			holder.Expandicon.setPadding(level * EXPANDWIDTH, holder.Expandicon.getPaddingTop(),
					0, holder.Expandicon.getPaddingBottom());

			ListElement element = mParentList.get(position);
			// Recycled rows can carry another row's look, so icon visibility, text size, typeface
			// and background are reset before this row's look is applied.
			holder.channelIcon.setVisibility(View.GONE);
			holder.channelName.setTextSize(13);
			holder.channelName.setTypeface(null, Typeface.NORMAL);
			holder.deviceIcon.setVisibility(View.GONE);
			convertView.setBackgroundResource(0);
			// Top-level rows: ordinary groups get the bold title and the arrow, while the action
			// ids use the child look.
			if(!element.isMhasParent()) { 
				if(element.getId() != MOTION_DETECT && 
				   element.getId() != TIME_SECTION && 
				   element.getId() != STREAM && 
				   element.getId() != PASSWORD){
					convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
					holder.channelName.setVisibility(View.VISIBLE);
					holder.channelName.setText(element.getName());
					holder.channelName.setTextSize(18);
					holder.channelName.setTypeface(null, Typeface.BOLD);
					holder.deviceName.setVisibility(View.GONE);
					holder.Expandicon.setVisibility(View.VISIBLE);
					holder.Expandicon.setImageResource(element.isExpanded() ? mIconExpand : mIconCollapse); 
				} else {
				   convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				   holder.Expandicon.setPadding((level - 1) * EXPANDWIDTH, holder.Expandicon.getPaddingTop(), 
				    				                0, holder.Expandicon.getPaddingBottom());
				   // INVISIBLE rather than GONE keeps the arrow's space, so names stay aligned
				   // with the other rows.
				   holder.Expandicon.setVisibility(View.INVISIBLE);
				   holder.deviceIcon.setVisibility(View.GONE);
				   holder.deviceIcon.setImageResource(R.drawable.dss_channel);
				   holder.deviceName.setVisibility(View.VISIBLE);
				   holder.deviceName.setText(element.getName());
				   holder.channelName.setVisibility(View.GONE);
				}
			} else if(!element.isMhasChild()) {
				convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
				holder.Expandicon.setPadding((level-1) * EXPANDWIDTH, holder.Expandicon.getPaddingTop(), 
		                0, holder.Expandicon.getPaddingBottom());
				holder.Expandicon.setVisibility(View.INVISIBLE);
				holder.deviceIcon.setVisibility(View.GONE);
				holder.deviceIcon.setImageResource(R.drawable.dss_channel);
				holder.deviceName.setVisibility(View.VISIBLE);
				holder.deviceName.setText(element.getName());
				holder.channelName.setVisibility(View.GONE);
			}
						
			return convertView;
		}

		class ViewHolder {
			ImageView Expandicon;
			ImageView deviceIcon;
			ImageView channelIcon;
			TextView deviceName;
			TextView channelName;
		}

	}
	
	
	private void showMyDialog(final String errorTitle, final boolean exit) {
		// Posts to the UI thread and skips the dialog when the activity is finishing. The dialog
		// is not cancelable, so its confirm button is the only way out, and that button closes the
		// screen when exit is true.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TeleConfigListActivity.this.isFinishing()) {
					return;
				}
				try {
					hindProgressDialog();
					new AlertDialog.Builder(TeleConfigListActivity.this)
							.setTitle(R.string.common_msg_title).setMessage(errorTitle)
							.setCancelable(false).setPositiveButton(R.string.common_confirm,
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (exit) {
										exit();
									}
								}
							}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}


    @Override
    public void onGetEncodeConfig(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities, VideoStandar standar) {
    	
		// After the finishing check, ChannelConfigActivity is opened even when result is nonzero,
		// with the error toast shown first; the fetched config is not put in the intent.
		if (isFinishing()) {
			hindProgressDialog();
			return;
		}
    	if(result != 0){
    		hindProgressDialog();
    		showToast(ErrorHelper.getError(20003, TeleConfigListActivity.this));
       	}
    	Intent intent = new Intent();
    	intent.putExtra("deviceId", mDeviceId);
    	intent.setClass(TeleConfigListActivity.this, ChannelConfigActivity.class);
    	startActivity(intent);
    	overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    	hindProgressDialog();
	}
   
    @Override
    public void onSetEncodeConfig(int result) {
    	
    }
    
    @Override
    public void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities capabilities, VideoStandar standar, ArrayList<String> channelTitles) {
    	// The dialog is hidden first, so no path leaves it showing. The no-permission code is also
    	// nonzero, so its toast is followed by the generic one. ChannelConfigActivity opens
    	// whatever the result, with the channel titles as its only payload besides the device id.
    	hindProgressDialog();
		if (isFinishing()) {
			return;
		}else {
			if(result == -2147483623) {
	    		showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20003, TeleConfigListActivity.this));
	    	}
	    	if(result != 0){
	    		showToast(ErrorHelper.getError(20003, TeleConfigListActivity.this));
	       	}
		}

    	Intent intent = new Intent();
    	intent.putExtra("deviceId", mDeviceId);
    	intent.putStringArrayListExtra("channelNames", channelTitles);
    	intent.setClass(TeleConfigListActivity.this, ChannelConfigActivity.class);
    	startActivity(intent);
    	overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }
    
    @Override
    public void onSetEncodeConfigEX(int result) {

    }

	@Override
	public void OnQueryIOControlResult(int param1, int param2, Object command) {
		
	}

	@Override
	public void OnQueryNewSystemInfoResult(int param1, int param2, Object system) {
		
	}

	@Override
	public void onSetAlarmInfoConfig(int param1) {
		
	}

	@Override
	public void onGetAlarmInfoConfig(int result, LoginHandle handle, Integer alarminCount, Integer alarmoutCount, CFG_ALARMIN_INFO alarmInfo) {
		// Opens AlarmMotionActivity only on success, passing both channel counts, the fetched
		// alarm input info, the device type from the login handle and the flashlight capability
		// found earlier.
		if(isFinishing()){
			hindProgressDialog();
			return ;
		}
		
		hindProgressDialog();
		if (result != 0) {
			showToast(ErrorHelper.getError(20003, TeleConfigListActivity.this));
		} else {
			Intent intent = new Intent();
			intent.putExtra("deviceId", mDeviceId);
			intent.putExtra("dvrType", handle.dvrType);
			intent.putExtra("alarmInCount", alarminCount.intValue());
			intent.putExtra("alarmOutCount", alarmoutCount.intValue());
			intent.putExtra("alarmMotionInfo", alarmInfo);
			intent.putExtra("flashLightInfo", mHasFlash);
			intent.setClass(TeleConfigListActivity.this, AlarmMotionActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
		}

		
	}

	@Override
	public void OnGetMotionDetectResult(int iResult, LoginHandle loginHandle, int alarmoutChannel, CFG_MOTION_INFO motionDetect) {
		// A permission failure ends here. Any other failure clears motionDetect and still opens
		// the editor with a null config. Without a login handle there is no dvrType to pass, so
		// nothing opens.
		hindProgressDialog();
		if (isFinishing()) {
			return;
		}else if(iResult == -2147483623) {
    		showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20003, TeleConfigListActivity.this));
    		return ;
    	}else if(iResult != 0){
    		motionDetect = null;
    		showToast(ErrorHelper.getError(20003, TeleConfigListActivity.this));
       	}
		
		if(loginHandle == null) return;
		Intent intent = new Intent();
    	intent.putExtra("deviceId", mDeviceId);
    	intent.putExtra("dvrType", loginHandle.dvrType);
    	intent.putExtra("flashLightInfo", mHasFlash);
		intent.putExtra("motionDetect", motionDetect);
		intent.putExtra("alarmout_channel", alarmoutChannel);
		intent.setClass(TeleConfigListActivity.this, MotionDetectConfigActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	@Override
	public void OnGetBlindDetectResult(int iResult, LoginHandle loginHandle, int alarmoutChannel, CFG_SHELTER_INFO motionDetect) {
		// Same flow as OnGetMotionDetectResult for blind detection, but the permission toast omits
		// the error text and mHasFlash is not passed on.
		hindProgressDialog();
		if (isFinishing()) {
			return;
		}else if(iResult == -2147483623) {
    		showToast(getString(R.string.common_msg_no_permission));
    		return ;
    	}else if(iResult != 0){
    		motionDetect = null;
    		showToast(ErrorHelper.getError(20003, TeleConfigListActivity.this));
       	}
		
		if(loginHandle == null) return;
		Intent intent = new Intent();
    	intent.putExtra("deviceId", mDeviceId);
    	intent.putExtra("dvrType", loginHandle.dvrType);
		intent.putExtra("motionDetect", motionDetect);
		intent.putExtra("alarmout_channel", alarmoutChannel);
		intent.setClass(TeleConfigListActivity.this, BlindDetectConfigActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	@Override
	public void OnGetRecordPlanResult(int iResult, CFG_RECORD_INFO cfg_record_info) {
		// Opens the record plan editor only on success, passing a new record info whose weekly
		// table is shifted by one day.
		hindProgressDialog();
		if (isFinishing()) {
			return;
		} else if(iResult == -2147483623) {
    		showToast(getString(R.string.common_msg_no_permission) + "," + ErrorHelper.getError(20003, TeleConfigListActivity.this));
    		return ;
    	}else if(iResult != 0){
    		showToast(ErrorHelper.getError(20003, TeleConfigListActivity.this));
    		return ;
       	}
		// Copies the fields one by one into a new object, so the reordered table below is written
		// into the copy.
		CFG_RECORD_INFO mRecordInfo = new CFG_RECORD_INFO();
	    mRecordInfo.nChannelID = cfg_record_info.nChannelID;
		mRecordInfo.nPreRecTime = cfg_record_info.nPreRecTime;
		mRecordInfo.bRedundancyEn = cfg_record_info.bRedundancyEn;
		mRecordInfo.nStreamType = cfg_record_info.nStreamType;
        mRecordInfo.nProtocolVer = cfg_record_info.nProtocolVer;
        mRecordInfo.abHolidaySchedule = cfg_record_info.abHolidaySchedule;
        mRecordInfo.bHolidayEn = cfg_record_info.bHolidayEn;
		// Six holiday sections are copied in the same order.
		for(int i = 0; i < 6; i++ ){
			mRecordInfo.stuHolTimeSection[i] = cfg_record_info.stuHolTimeSection[i];
		}
		
		// device days start at Sunday; shift so Sunday comes last
		for(int i = 1; i < 7; i++ ){
			for(int j = 0; j < 6; j++){
				mRecordInfo.stuTimeSection[i-1][j] = cfg_record_info.stuTimeSection[i][j];
			}
		}
		// Device row 0 fills the last row and completes the shift: rows 1 to 6 went to rows 0 to 5
		// above, six sections each.
		for(int j = 0; j < 6; j++){
			mRecordInfo.stuTimeSection[6][j] = cfg_record_info.stuTimeSection[0][j];
		}
    	Intent intent = new Intent();
    	intent.putExtra("deviceId", mDeviceId);
    	intent.putExtra("deviceId", mDeviceId);
		intent.putExtra("recordPlan", mRecordInfo);
		intent.setClass(TeleConfigListActivity.this, RecordPlanConfigActivity.class);
   	    startActivity(intent);
	    overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	@Override
	public void OnSetNewDevConfigResult(int param1) {
		
	}

	@Override
	public void onGetNewDevConfigResult(int result, int type, Object obj) {
		// Only a CFG_FLASH_LIGHT result opens a screen; a success of any other type just hides the
		// progress dialog.
		hindProgressDialog();
		if (isFinishing()) {
			return;
		}else if(result != 0){
    		showToast(ErrorHelper.getError(20003, TeleConfigListActivity.this));
       	}else {
       		if(obj instanceof CFG_FLASH_LIGHT){
       			Intent intent = new Intent();
    	    	intent.putExtra("deviceId", mDeviceId);
    			intent.putExtra("flashLightInfo", (CFG_FLASH_LIGHT)obj);
    			intent.setClass(TeleConfigListActivity.this, FlashlightConfigActivity.class);
    			startActivity(intent);
    		    overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
       		}
       	}
	}

	@Override
	public void OnQueryAlarmCapsResult(int result, int channelCount, boolean hasFlash) {
		// On failure it shows a blocking dialog that closes this screen on confirm. On success, a
		// positive channelCount keeps the alarm group. Dropped items are removed from mAllList so
		// expanding their group no longer shows them, and the alarm group is also removed from the
		// visible rows. remove with a null item just returns false.
		hindProgressDialog();
		if (result != 0) {
			showMyDialog(ErrorHelper.getError(result, TeleConfigListActivity.this), true);
		} else {
			mHasAlarm = channelCount<=0 ? false : true;
			mHasFlash = hasFlash;
			// mHasPir starts false and is not set here, so the PIR item is removed after every
			// successful query.
			if(!mHasPir){
				mAllList.remove(mPirAlarm);
			}
			if(!mHasFlash){
				mAllList.remove(mFlashAlarm);
			}
			if(!mHasAlarm){
				mAllList.remove(mAlarm);
				mParentList.remove(mAlarm);
			}
			mAdapter.notifyDataSetChanged();

		}
		
	}


	@Override
	public void onQueryDiskInfo(int result, SDK_HARDDISK_STATE diskInfo) {
	    // On success it opens DiskStateActivity only when at least one disk is reported; a zero or
	    // negative dwDiskNum shows a no-disk toast instead.
	    hindProgressDialog();
	    if(result==0){
	        if (diskInfo.dwDiskNum <= 0) {
	            showToast(getString(R.string.hdd_report_no_disk));
	        }else{
	            Intent intent = new Intent(TeleConfigListActivity.this, DiskStateActivity.class);
		          intent.putExtra("deviceId", mDevice.getId());
		          intent.putExtra("disk_info", diskInfo);
	            startActivity(intent);
	        }
	    }else{
	        showToast(ErrorHelper.getError(20003, TeleConfigListActivity.this));
	    }
	}
	
	@Override
	public void timeSyncCallback(int result) {
	    // Only reports the outcome in a toast; nothing is opened.
	    hindProgressDialog();
	    if(result == 0){
            showToast(getResources().getString(R.string.sync_time_ok));
        }else{
            showToast(getResources().getString(R.string.sync_time_err));
        }
	}
	
	@Override
	public void OnGetTimeZoneResult(int result, CFG_NTP_INFO timezoneInfo) {
	    // Unlike the other callbacks, the error toast uses the task's own result code rather than
	    // 20003, and the id goes under the key deviceID.
	    hindProgressDialog();
	    if (result == 0) {
            Intent intent = new Intent(this, DeviceSelectTimeZoneActivity.class);
            intent.putExtra("TIMEZONE", timezoneInfo);
            intent.putExtra("deviceID", mDeviceId);
            startActivity(intent);
        } else {
            showToast(ErrorHelper.getError(result, this));
        }
	}


}
