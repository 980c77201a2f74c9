/*
 * Lets the user pick camera channels, grouped under their devices, along with a query time range
 * and a record type, and hands the choice back to the calling screen as an activity result. The
 * intent extras openChannels, type and source steer it: source picks the title, which channels
 * load and which extras come back, while type chooses between returning one channel per tap and
 * ticking several before a confirm button. initData builds mAllList (every row), mParentList
 * (heading and device rows) and mShowList (visible rows). getViewElement must run after initData,
 * because it uses the controller and counts ticked rows that initData prepares. A tick on a
 * channel is pushed to its device's state and to other rows with the same channel id, while start
 * and end times pass through PlaybackTabController, which gets this activity as its time, popup
 * and channel listener.
 */
package com.mm.android.direct.gdmssphone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.direct.devicemanager.DeviceTypeActivity;
import com.mm.android.direct.gdmssphone.ListElement.SELECT_STATE;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.playbackcontrol.PlaybackTabController;
import com.mm.android.direct.playbackinterface.IOpenChannel;
import com.mm.android.direct.playbackinterface.IPopwindowStates;
import com.mm.android.direct.playbackinterface.ITimeStates;
import com.mm.android.direct.playbackview.CalendarPopupWindow;
import com.mm.android.direct.playbackview.TimePickerPopupWindow;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.CustomListView;
import com.mm.db.Channel;
import com.mm.db.ChannelManager;
import com.mm.db.DBHelper;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceListPlaybackActivity extends BaseActivity implements ITimeStates, IPopwindowStates, IOpenChannel,OnClickListener,CalendarPopupWindow.onStatueChanedListener,TimePickerPopupWindow.onTimeChanedListener {

    /**
     * Id of the single heading row; the click handler and the adapter both stop early on a row
     * with this id.
     */
    private static final int TITLE = -4; 
    /**
     * Parent value given to the heading and device rows; channel rows use their device id as
     * parent instead.
     */
    private static final int DEVICE = -2;
    private static final int GROUP  = -3;
    /**
     * Request code for the add-device screen opened from the title's right button;
     * onActivityResult handles it apart from all other requests.
     */
    private static final int ADDDEVICELOCAL = 100;
    /**
     * When the add-device screen returns this code, this screen finishes with RESULT_FIRST_USER
     * and forwards that screen's data unchanged.
     */
    public static final int RESULT_STARTPREVIEW = 101;
    /**
     * Preferences key that records whether the multi-playback guide overlay still has to be shown.
     */
    private static final String  IS_FIRST_MULTI_PLAYBACK = "first_multi_playback";

    /**
     * Values of the source extra. Only live keeps channels that carry a preview number and shows
     * the add-device button; live and emap return a channel for preview, playback and playpitcure
     * return one with a time range.
     */
    public static final String SOURCE_LIVE="live";
    public static final String SOURCE_EMAP="emap";
    public final static String SOURCE_PLAYPITCURE = "playpitcure";
    public final static String SOURCE_PLAYBACK = "playback";
	/**
	 * Values of the type extra: multiopen shows check boxes and a confirm button, singleopen hides
	 * the button so a channel tap returns at once.
	 */
	public static final String TYPE_MULTI = "multiopen";
	public static final String TYPE_SINGLE = "singleopen";
    
    /**
     * Channel ids already open in the caller, from the openChannels extra; these rows start
     * ticked, and in single mode tapping one shows an already-open dialog instead of returning it.
     */
    private ArrayList<Integer> mOpendList = null;
    private SharedPreferences mGuidConfig;
    private SharedPreferences.Editor mGuidEditor;
    private View mGuideMultiPlaybackLayout;
    private ImageView mGuideImage;
    private String mType;
    private String mSource;


    /**
     * Cached child views of one device_item row, kept as the row's tag so a recycled row skips the
     * findViewById calls.
     */
    class ViewHolder {
        ImageView maginIcon;
        ImageView leftIcon;
        TextView  title;
        ImageView checkIcon;
        TextView titleEx;
    }

    /**
     * Rows the adapter currently draws, in display order; a subset of mAllList that grows and
     * shrinks as devices expand and collapse.
     */
    private ArrayList<ListElement> mShowList = new ArrayList<ListElement>();
    /**
     * Heading and device rows only; used to find a channel's parent and the device that is
     * currently expanded.
     */
    private ArrayList<ListElement> mParentList = new ArrayList<ListElement>();
    /**
     * Every row: the heading, then each device followed by its channels. Tick states live on these
     * elements, and mShowList shares the same objects.
     */
    private ArrayList<ListElement> mAllList = new ArrayList<ListElement>();
    private MyAdapter mAdapter;
    private View.OnClickListener mCBoxClickListener;
    /**
     * Row tapped last; onActivityResult reads it to fill in the returned channel extras.
     */
    private ListElement mCurrentElement;
    private CustomListView mListView;
    private ImageView mNormalRecordBtn;
    private ImageView mMotionRecordBtn; 
    private ImageView mAlarmRecordBtn;
    private ImageView mAllRecordBtn;
    private TextView mTextStartPreview;
    private LinearLayout mBtnStartPreview;
    
    // For Playback
    private TextView mStartTimeText;
    private TextView mEndTimeText;
    
    private PlaybackTabController mController;
    private CalendarPopupWindow mCalendarPopupWindow;
    private TimePickerPopupWindow mTimePickerPopupWindow;
    /**
     * Set when the confirm button is tapped while no channel is ticked.
     */
    private boolean mHasStartPreview = false; // /get channelIDs,but no data.
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this order is required by
        // Android.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.device_channel_list_playback);
        getWindow().setBackgroundDrawable(null);
        // The extras are read before initData, which ticks rows from the open list and filters
        // channels by source.
        mOpendList = getIntent().getIntegerArrayListExtra("openChannels");
        mType = getIntent().getStringExtra("type");
        mSource = getIntent().getStringExtra("source");
        initData();
        getViewElement();
    }

    @Override
	protected void onResume() {
		super.onResume();
	}
    
    /**
     * Empties and drops the three lists and the current row. The adapter is notified while
     * getCount can only see null, so it reports zero rows. Each list is null-checked, so a second
     * call, such as onDestroy after a result path has already cleared, does nothing; no list may
     * be touched after this runs.
     */
    private void clear(){
    	if(mShowList != null){
    		mShowList.clear();
    		mShowList = null;
    		if(mAdapter != null){
    			mAdapter.notifyDataSetChanged();
    		}
    	}
    	if(mAllList != null){
    		mAllList.clear();
    		mAllList = null;
    	}
    	if(mParentList != null){
    		mParentList.clear();
    		mParentList = null;
    	}
    	mCurrentElement = null;
    	System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A RESULT_OK with data from the picker's own requests is handled here, using the row last clicked.
    	// The add-device screens (ADDDEVICELOCAL) refresh the list on OK and pass RESULT_STARTPREVIEW on, below.
    	if (requestCode != ADDDEVICELOCAL && resultCode == RESULT_OK && data != null) {
    		// For Playback
    		Device device = DeviceManager.instance().getDeviceByChannelID(mCurrentElement.getId());
    		// A channel whose device is not found falls back to playback type 1.
    		int subType = (device!=null)?device.getPlaybackType():1;
    		data.putExtra("subType", subType);
    		data.putExtra("channelId", mCurrentElement.getId());
            data.putExtra("channelNum", mCurrentElement.getNum());
            data.putExtra("channelName", mCurrentElement.getName());
            data.putExtra("deviceName", mCurrentElement.getParentName());

            // The caller receives the other screen's data with this channel's fields added, as
            // RESULT_OK.
            setResult(RESULT_OK, data);
            clear();
            finish();
    	}else if (requestCode == ADDDEVICELOCAL) {
			if (resultCode == RESULT_STARTPREVIEW) {
				setResult(RESULT_FIRST_USER, data);
				clear();
				finish();
			}else if(resultCode == RESULT_OK){
				// Rebuilds the rows from the database so that a newly added device appears. The
				// new elements start collapsed, and mShowList again holds only the heading and the
				// devices.
				initData();
				mAdapter.notifyDataSetChanged();
			}
    	}
    }

    private void initData() {
    	// The controller is built on the first call only: the refresh after a device is added keeps it and its times.
    	if (mController == null) mController = new PlaybackTabController();
    	mController.setITimeStates(this);
    	mController.setIPopwindowStates(this);
    	mController.setIOpenChannel(this);
    	
        // Clearing first keeps rows from doubling when this runs again after a device has been
        // added.
        mShowList.clear();
        mAllList.clear();
        mParentList.clear();

        List<Device> deviceList = null;
        List<Channel> chnList = null;
        deviceList = DeviceManager.instance().getAllDevice(0);
        ListElement deviceAllEl = null;
       
        // Add a list to manage the channels without preview number
        // so as to put those on the bottom of others.

        deviceAllEl = new ListElement(TITLE, -1, getString(R.string.playback_device), false, true, DEVICE, null, 0, false ,1,0,-1); 
        // The heading goes into all three lists, so it is drawn first and is also found when
        // parents are looked up.
        mShowList.add(deviceAllEl);
        mAllList.add(deviceAllEl);
        mParentList.add(deviceAllEl);
        
        for (Device device : deviceList) {
            // Device rows go into all three lists and so are visible from the start; their
            // channels go only into mAllList and appear when the device is expanded.
            ListElement devElement = new ListElement(device.getId(), -1, device.getDeviceName(), false, true, DEVICE, null, 0, false ,1,0,-1);
            mShowList.add(devElement);
            mAllList.add(devElement);
            mParentList.add(devElement);
            chnList = ChannelManager.instance().getChannelsByDid(device.getId());

            List<ListElement> zeroChnsList = new ArrayList<ListElement> ();
            for (Channel chn : chnList) {
                ListElement chnEl =new ListElement(chn.getId(), chn.getNum(), chn.getName(), true, false, device.getId(),
                		device.getDeviceName(), 1, false, 1, 0, -1);

                // A channel starts ticked exactly when its id is in the caller's open list.
                if (isChannelSelected(chn.getId())) {
                	chnEl.setSelectState(SELECT_STATE.ALL_SELECTED);
                } else {
                	chnEl.setSelectState(SELECT_STATE.NO_SELECTED);
                }
                int pNum = chn.getPreviewNo();

                // A preview number other than -1 keeps the channel only for the live source; for
                // every other source the channel is skipped and never reaches mAllList.
                if(-1!=pNum){
                	if(!SOURCE_LIVE.equals(mSource)){
                		continue;
                	}
                	chnEl.setPreviewNum(pNum);
                	mAllList.add(chnEl);
                }else{
                	zeroChnsList.add(chnEl);
                }
            }
            mAllList.addAll(zeroChnsList);
            // The device state is set only after all of its channels are in mAllList, and it is
            // counted from those without a preview number, so ticked numbered channels never make
            // a device look ticked.
            SELECT_STATE deviceState = getParentSelectedState(device.getId(), 0);
            devElement.setSelectState(deviceState);
        }
    }

    private void getViewElement() {
    	// For Playback
        mStartTimeText = (TextView) findViewById(R.id.start_time_text);
        mStartTimeText.setOnClickListener(this);
        mEndTimeText = (TextView) findViewById(R.id.end_time_text);
        mEndTimeText.setOnClickListener(this);
        
        // Calendar
    	mCalendarPopupWindow = new CalendarPopupWindow(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	// Both popups take focus and close on an outside touch; an empty BitmapDrawable background
    	// is the usual way to let a PopupWindow react to touches outside it.
    	mCalendarPopupWindow.setOnStatueChangeListener(this);
    	mCalendarPopupWindow.setFocusable(true);
    	mCalendarPopupWindow.setOutsideTouchable(true);
    	mCalendarPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    	
        // TimePicker
    	mTimePickerPopupWindow = new TimePickerPopupWindow(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	mTimePickerPopupWindow.setOnStatueChangeListener(this);
    	mTimePickerPopupWindow.setFocusable(true);
    	mTimePickerPopupWindow.setOutsideTouchable(true);
    	mTimePickerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    	
    	Date queryStartDate = null;
    	// The end time is now with seconds set to zero. The start time is one minute earlier for
    	// the snapshot source and one hour earlier otherwise. For example, 10:25:37 gives a start
    	// of 10:24:00 or 09:25:00 and an end of 10:25:00.
    	Date currentDate=new Date();
    	currentDate.setSeconds(0);

    	if(SOURCE_PLAYPITCURE.equals(mSource)){
    		queryStartDate = TimeUtils.addDate(currentDate, Calendar.MINUTE, -1);
    	}else {
    		//play back set default is starttime is 1hour before.
    		queryStartDate = TimeUtils.addDate(currentDate, Calendar.HOUR_OF_DAY, -1);
    	}
        
        queryStartDate.setSeconds(0);
        // The controller owns the query range; the confirm button and channel taps read it back
        // through getStartTime and getEndTime.
        mController.setStartTime(queryStartDate);
        mController.setEndTime(currentDate);

        // For Playback
        mNormalRecordBtn = (ImageView) findViewById(R.id.normal_checkbox);
        mAlarmRecordBtn = (ImageView) findViewById(R.id.alarm_checkbox);
        mMotionRecordBtn = (ImageView) findViewById(R.id.motion_checkbox);
        mAllRecordBtn = (ImageView) findViewById(R.id.all_checkbox);
        // Defaults leave normal off and motion and all on. getRecordFileType checks all first, so
        // it returns -1 until the user picks another type.
        mNormalRecordBtn.setSelected(false);
        mMotionRecordBtn.setSelected(true);
        mNormalRecordBtn.setOnClickListener(this);
        mAlarmRecordBtn.setOnClickListener(this);
        mMotionRecordBtn.setOnClickListener(this);
        mAllRecordBtn.setOnClickListener(this);
    	mAllRecordBtn.setSelected(true);
        View playbackTimezoneView = findViewById(R.id.playback_type_layout);
        // The record-type row is hidden for the snapshot source, which queries only the last
        // minute by default.
        if(SOURCE_PLAYPITCURE.equals(mSource)){
        	playbackTimezoneView.setVisibility(View.GONE);
        }else{
        	playbackTimezoneView.setVisibility(View.VISIBLE);
        }

        ImageView left_img = (ImageView) findViewById(R.id.title_left_image);
        left_img.setBackgroundResource(R.drawable.title_btn_back);
        left_img.setVisibility(View.INVISIBLE);

        findViewById(R.id.title_left_image).setVisibility(View.GONE);
        TextView titleText = (TextView) findViewById(R.id.title_center);
        if(mSource.equals(SOURCE_PLAYPITCURE)){
        	titleText.setText(R.string.commom_snapshot);
        }else{
        	titleText.setText(R.string.common_dev_list);
        }
        ImageView titleRight = (ImageView) findViewById(R.id.title_right_image);
        titleRight.setBackgroundResource(R.drawable.title_add_btn);

        findViewById(R.id.title_right_image).setVisibility(View.GONE);
        mListView = (CustomListView) findViewById(R.id.list_tree);
        mListView.setFocusable(false);
        mAdapter = new MyAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new DevcieItemClickListener());

        // The back button is shown again here; it finishes without setting any result.
        left_img.setVisibility(View.VISIBLE);
        left_img.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleRight.setVisibility(View.VISIBLE);
        // Opens the add-device screen with ADDDEVICELOCAL, so that its result takes the add-device
        // branch of onActivityResult.
        titleRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceListPlaybackActivity.this, DeviceTypeActivity.class);
                startActivityForResult(intent, ADDDEVICELOCAL);
                overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });

        // The add-device button stays only for the live source.
        if(!SOURCE_LIVE.equals(mSource)){
        	titleRight.setVisibility(View.INVISIBLE);
        }
        mBtnStartPreview = ((LinearLayout) findViewById(R.id.start_parent));
        mTextStartPreview = ((TextView) findViewById(R.id.start_preview));
        // Distinct ticked channel ids, at this point only those that initData ticked from the open
        // list.
        int mConfirmChnNum = getSelectedChannels().size();
        String sStartPreview = null;
        if (SOURCE_PLAYBACK.equals(mSource)) {
        	sStartPreview = getString(R.string.pb_start_play) + "(" + mConfirmChnNum + ")";
        }else{
        	sStartPreview = getString(R.string.dev_start_preview) + "(" + mConfirmChnNum + ")";
        }
        mTextStartPreview.setText(sStartPreview);

		if(mType != null && mType.equals(TYPE_MULTI)){
			// The guide overlay and the confirm button belong to multi mode only.
			mGuideMultiPlaybackLayout = findViewById(R.id.guide_multi_playback);
			mGuideImage = (ImageView)findViewById(R.id.multi_playback);
			if(isZh()){
				mGuideImage.setImageResource(R.drawable.help1);
			}else{
				mGuideImage.setImageResource(R.drawable.help1_english);
			}
			mGuideMultiPlaybackLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mGuidEditor.putBoolean(IS_FIRST_MULTI_PLAYBACK, false);
					mGuidEditor.commit();
					mGuideMultiPlaybackLayout.setVisibility(View.GONE);

				}
			});
			// The overlay shows until it is tapped once; that tap stores false under
			// IS_FIRST_MULTI_PLAYBACK in the preview_guide preferences, so later visits skip it.
			mGuidConfig = DeviceListPlaybackActivity.this.getSharedPreferences("preview_guide", 0);
			mGuidEditor = mGuidConfig.edit();
			if(mGuidConfig.getBoolean(IS_FIRST_MULTI_PLAYBACK, true)){
				mGuideMultiPlaybackLayout.setVisibility(View.VISIBLE);
			}else{
				mGuideMultiPlaybackLayout.setVisibility(View.GONE);
			}
			
			mBtnStartPreview.setVisibility(View.VISIBLE);
			// trick: no channel has selected,set the button invalide
			if (mConfirmChnNum == 0) {
				// The changeAlpha animation dims the disabled button; updateConfirnText enables it
				// again and clears the animation once a channel is ticked.
				mBtnStartPreview.setEnabled(false);
				mBtnStartPreview.setAnimation(UIUtility.changeAlpha());
			}
		}
		if (mType != null && mType.equals(TYPE_SINGLE)) {
			// In single mode a channel tap returns at once, so the confirm button is not needed.
			mBtnStartPreview.setVisibility(View.GONE);
		}
		mBtnStartPreview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//check endTime > starttime? true,false;
				boolean isValid = mController.validEndTime(mSource);
				if(!isValid){
					return;
				}
				
            	// Zero ticked channels only sets the flag; more than four shows a toast. A multi
            	// playback result therefore carries one to four channel ids, for example three
            	// ticked rows send three ids in gIds.
            	ArrayList<Integer> chns = getSelectedChannels();
            	int size = chns.size();
            	if(size == 0){
            		mHasStartPreview = true;
            		return;
            	}
        		
            	if(size>4){
            		showToast(R.string.playback_channel_maxnum);
            		return;
            	}
            	
        		Intent intent = new Intent();
                intent.putIntegerArrayListExtra("gIds", chns);
    			intent.putExtra("playbackType", getRecordFileType()); // 回放的录像类型
    			intent.putExtra("startTime", mController.getStartTime());
    			intent.putExtra("endTime", mController.getEndTime());
				// RESULT_FIRST_USER marks a multi-channel result, apart from the RESULT_OK that a
				// single channel tap returns.
				setResult(RESULT_FIRST_USER, intent);
				clear();
				finish();
			}
		});
    }

    @Override
    protected void onDestroy() {
    	// The database helper is closed before the lists are dropped.
    	DBHelper.instance().close();
    	clear();
    	super.onDestroy();
    	System.gc();
    }

    /**
     * Toggles one row and spreads the change. Unticking always works. Ticking a device needs its
     * countable channels plus the ticked total to stay at or under 256: with 250 ticked and 8
     * counted channels the sum is 258, so the toast appears and nothing changes. Ticking a channel
     * that has a preview number first unticks that device's zero channels. The limit is then
     * checked for that one channel, and the device state and other copies of the id are refreshed
     * afterwards.
     */
    private void upDateChannelState(ListElement element){
        // A row without a parent is a device, so its children are changed through
        // syncPrarentElement.
        if(!element.isMhasParent()){	
        	if (isSelected(element)) {
            	element.setSelectState(SELECT_STATE.NO_SELECTED);
            	syncPrarentElement(element);
            } else if(getChildCount(element)+getSelectedChannels().size()<=256){
            	element.setSelectState(SELECT_STATE.ALL_SELECTED);
            	syncPrarentElement(element);
            } else {
            	showToast(R.string.preview_atmost_open_max_camera);
            }
        }else{
            if (isSelected(element)) {//remove,clear
            	element.setSelectState(SELECT_STATE.NO_SELECTED);
            } else {//add
            	if(element.previewNum != -1){//any zero-chns have been selected,clear them
            		checkZeroChannelHasSelectedById(element.getId());
            	}
            	
            	if(getSelectedChannels().size()+1<=256){
            		element.setSelectState(SELECT_STATE.ALL_SELECTED);
            	} else {
            		showToast(R.string.preview_atmost_open_max_camera);
            	}
            }

            refreshParentStatus(element);
            refreshSameChannel(element);
        }

        // The label and the list are redrawn for every outcome, including a refused tick.
        updateConfirnText();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Enables the confirm button only while at least one channel is ticked and writes the count
     * into its label; three ticked in the playback source gives the play text followed by (3).
     */
    private void updateConfirnText(){
    	int mConfirmChnNum = getSelectedChannels().size();
    	if(mConfirmChnNum==0){//disable
			mBtnStartPreview.setEnabled(false);
			mBtnStartPreview.setAnimation(UIUtility.changeAlpha());
    	}else{
    		mBtnStartPreview.setEnabled(true);
    		mBtnStartPreview.clearAnimation();
    	}
    	
    	String sStartPlay = null;
    	if (SOURCE_PLAYBACK.equals(mSource)) {
    		sStartPlay = getString(R.string.pb_start_play) + "(" + mConfirmChnNum + ")";
        }else{
        	sStartPlay = getString(R.string.dev_start_preview) + "(" + mConfirmChnNum + ")";
        }
        mTextStartPreview.setText(sStartPlay);
    }
    
    /**
     * Pushes a device's new state to its children in mAllList that share its favourite value:
     * ALL_SELECTED ticks them, anything else unticks them. A child with a preview number changes
     * only when the device has just been unticked, so ticking a device never ticks numbered
     * channels. Once the loop ends, each changed child syncs its copies through
     * refreshSameChannel.
     */
    private void syncPrarentElement(ListElement element){
    	List<ListElement> siblingList = new ArrayList<ListElement>();
    	boolean valid;
    	for(ListElement ele:mAllList){
    		valid = true;
    		int currentType = element.getIsFavorite();
    		if (element.getId() == ele.getParent() 
    				&& ele.getIsFavorite() == currentType) {
    			if(ele.previewNum != -1){//if this child is zero-chn,and this came from last-group,shall be no change
					valid = !isSelected(element);
    			}
    			
    			if(valid){
	    			ele.setSelectState(getChildStateByParentState(element));
	    			siblingList.add(ele);
	    		}
    		}
    	}
    	
    	for(ListElement ele:siblingList){
    		refreshSameChannel(ele);
    	}
    }

    /**
	* @Function: refreshSameChannel
	* @Description: 当更改任一通道的状态时候，其他分组下的该通道也需要同步更改。
	*/
    private void refreshSameChannel(ListElement element){
    	// Copies are matched by id, skipping the element itself and rows that have children, and
    	// each copy's own parent state is recomputed.
    	for(ListElement ele:mAllList){
    		if (element != ele
    				&& element.getId() == ele.getId()) {
    			if(!ele.isMhasChild()){
    				ele.setSelectState(element.getSelectState());
    				refreshParentStatus(ele);
    			}
    		}
    	}
    }
    
    /**
     * Recomputes a row's parent from the parent id and favourite value; a row whose parent is not
     * in mParentList is left alone.
     */
    private void refreshParentStatus(ListElement element){
    	// update parent state
        int pid = element.getParent();
        ListElement parentEle = getParentById(element);
        if(null==parentEle){
        	return;
        }
        
        SELECT_STATE ptState = getParentSelectedState(pid, element.getIsFavorite());
        parentEle.setSelectState(ptState);
    }
    
    /**
     * Counts children with the same favourite value and no preview number; upDateChannelState uses
     * this count for the 256 limit, so numbered channels are not counted.
     */
    private int getChildCount(ListElement element){
    	int cnt = 0;
    	int currentType = 0;
    	for(ListElement ele:mAllList){
    		currentType = element.getIsFavorite();
    		if (element.getId() == ele.getParent()
    				&& currentType == ele.getIsFavorite()
    				) {
    			if(ele.previewNum == -1){
	    			cnt++;
	    		}
    		}
    	}
    	
    	return cnt;
    }
    
    /**
     * Children of one parent id and favourite value, without preview numbers;
     * getParentSelectedState treats the size of this list as the full count.
     */
    private ArrayList<ListElement> getChildElements(int groupId, int type) {
    	ArrayList<ListElement> child = new ArrayList<ListElement>();
        for (ListElement ele : mAllList) {
            if (groupId == ele.getParent() 
            		&& type == ele.getIsFavorite()) {
            	if(ele.previewNum == -1){//if this channel has preview-number,it shall be only displayed on livelist;shall not be accounted in this parent.
            		child.add(ele);
            	}
            }
        }
        return child;
    }

    /**
     * Linear search of the open list for one channel id.
     */
    private boolean isChannelSelected(int channelID){
    	for(int it:mOpendList){
    		if(it == channelID){
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Derives a device state from its countable children: none ticked gives NO_SELECTED, some
     * gives HALF_SELECTED, all give ALL_SELECTED. For example 2 of 5 ticked is HALF_SELECTED. With
     * no countable children the count is 0 and the result is NO_SELECTED.
     */
    private SELECT_STATE getParentSelectedState(int pid, int type) {
        ArrayList<ListElement> group = getChildElements(pid,type);
        int selectedCount = 0;
        for (ListElement inGroup : group) {
            if (inGroup.getParent() == pid 
            		&& inGroup.getIsFavorite() == type) {
            	if(!inGroup.isMhasChild()){
	            	if(inGroup.previewNum == -1){
	            		if(isSelected(inGroup)){
	            			selectedCount++;
	            		}
	            	}
            	}
            }
        }

        if (selectedCount == 0) {
            return SELECT_STATE.NO_SELECTED;
        }

        if (selectedCount > 0 && selectedCount < group.size()) {
            return SELECT_STATE.HALF_SELECTED;
        }

        return SELECT_STATE.ALL_SELECTED;
    }
    
    /**
     * Returns the first heading or device row whose id and favourite value match the row's parent,
     * or null.
     */
    private ListElement getParentById(ListElement ele) {
    	for(ListElement par:mParentList){
    		if (par.getId() == ele.getParent()
					&& par.getIsFavorite() == ele.getIsFavorite()) {
				return par;
			}
    	}
    	return null;
    }
    
    //group to state of it's child: all-selected stays all-selected, anything else becomes un-selected.
    private SELECT_STATE getChildStateByParentState(ListElement element) {
        SELECT_STATE deviceState = element.getSelectState();

        if (deviceState == SELECT_STATE.ALL_SELECTED) {
            return SELECT_STATE.ALL_SELECTED;
        } else {
            return SELECT_STATE.NO_SELECTED;
        }
    }
    
    /**
     * Only ALL_SELECTED counts as ticked, so upDateChannelState treats a half-ticked device as
     * unticked and ticks all of its channels on the next tap.
     */
    private boolean isSelected(ListElement element) {
        return element.getSelectState() == SELECT_STATE.ALL_SELECTED;
    }

    /**
    	 * @Function: checkZeroChannelHasSelectedById
    	 * @Description:
    	 * look over zero-channels of parent,find them result if they have been selected ,clear them and refresh parent status
    	 * @Input id is any channel-id is have select ed
    	 */
    private void checkZeroChannelHasSelectedById(int id){
    	// Returns quietly when the channel's device is unknown. Otherwise it unticks each matching
    	// childless row and syncs its copies; the caller refreshes the tapped channel's device
    	// afterwards.
    	Device currentDev = DeviceManager.instance().getDeviceByChannelID(id);
		if(null==currentDev){
			return;
		}
		
    	List<Channel> list = ChannelManager.instance().getZeroChannelsByDid(currentDev.getId());
    	for(ListElement inAll:mAllList){
    		for(Channel chn: list){
	            if (chn.getId() == inAll.getId()) {
	            	if(!inAll.isMhasChild()){
	            		inAll.setSelectState(SELECT_STATE.NO_SELECTED);
	            		refreshSameChannel(inAll);
	            	}
	            }
    		}
    	}
    }
    
    /**
     * Rows with children and rows whose favourite value is 1 are skipped. Because one channel can
     * be listed more than once, a channel ticked under two rows still yields its id only once.
     */
    private  ArrayList<Integer> getSelectedChannels() {
        ArrayList<Integer> chns = new ArrayList<Integer>();
        for (ListElement ele : mAllList) {
            if (!ele.isMhasChild() && isSelected(ele) && ele.getIsFavorite()!=1//processing channel-number only.
            		) {
            	if(!chns.contains(ele.getId())){//the same channel may be listed more than once
            		chns.add(ele.getId());
            	}
            }
        }
        return chns;
    }
    
    /**
     * @Function: getRecordFileType
     * @Description: For PlayBack
     */
    private int getRecordFileType() {

    	// The buttons are checked in the fixed order all, normal, alarm, motion, and the first
    	// selected one wins. With none selected, the all button is selected again and -1 is
    	// returned, so the result is always -1, 0, 1 or 2.
    	if(mAllRecordBtn.isSelected()) {
        	return -1; //常规和报警
        }else if (mNormalRecordBtn.isSelected()) {
        	return 0;
        } else if (mAlarmRecordBtn.isSelected()) {
        	return 1;
        } else if (mMotionRecordBtn.isSelected()) {
        	return 2; //支持移动帧查询
        } else {
        	mAllRecordBtn.setSelected(true);
        	return -1;
        }
    }

    /**
     * @Fields mCBoxClickListener : checkbox点击事件处理
     */
    class CBoxClickListener implements OnClickListener {

        /**
         * The row whose check icon was bound to this listener in getView; the adapter binds a new
         * listener each time it draws, so a recycled view toggles the row it now shows.
         */
        private ListElement listElement;

        public CBoxClickListener(ListElement listElement) {
            super();
            this.listElement = listElement;
        }

        public void onClick(View v) {
        	upDateChannelState(listElement);
        }
    }

    class DevcieItemClickListener implements OnItemClickListener {

        /**
         * Device rows expand or collapse. Channel rows are ticked in multi mode or returned at
         * once otherwise, and both need a valid time range first.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
            // Repeated taps that come too quickly are ignored.
            if(UIUtility.isFastDoubleClick()){
                return;
            }
            // Stored before the heading check, because onActivityResult reads the tapped row
            // later.
            mCurrentElement = mShowList.get(position);
            if (mCurrentElement.getId() == TITLE) {
                return;
            }
            //find the expanded one.
            ListElement collapsedOne = null;
            // Only the first expanded row in mParentList is remembered.
            for(ListElement ele:mParentList){
            	if(ele.isExpanded()){
            		collapsedOne = ele;
            		break;
            	}
            }
            
            // 点击的分组
            if (mCurrentElement.isMhasChild()) {
                // 收起当前展开的分组
                if (mCurrentElement.isExpanded()) {
                    mCurrentElement.setExpanded(false);
                    
                    ArrayList<ListElement> temp = new ArrayList<ListElement>();

                    // Removes the run of rows after the device that are at a deeper level,
                    // stopping at the first row at the same or a shallower level, which is the
                    // next device.
                    for (int i = position+1; i < mShowList.size(); i++) {
                        if (mCurrentElement.getLevel() < mShowList.get(i).getLevel()) {
                            temp.add(mShowList.get(i));
                        } else {
                            break;
                        }
                    }
                    mShowList.removeAll(temp);
                    mAdapter.notifyDataSetChanged();
                }

                // 展开新分组
                else {
                    mCurrentElement.setExpanded(true);
                    int lev = mCurrentElement.getLevel() + 1;
                    // Walking mAllList backwards and inserting each child at position+1 leaves the
                    // children in mAllList order under the device. Index 0, the heading, is never
                    // checked. The level set here is what the collapse step compares later.
                    for (int i = mAllList.size() - 1; i > 0; i--) {

                        int currentType = mCurrentElement.getIsFavorite();
                        if (mCurrentElement.getId() == mAllList.get(i).getParent()
                        		&& mAllList.get(i).getIsFavorite() == currentType) {
                             mAllList.get(i).setLevel(lev);
                             mAllList.get(i).setExpanded(false);
                             mShowList.add(position + 1, mAllList.get(i));
                         }
                    }
                }
                //已经展开的鼠标点击到另外一个地方导致收起.
                 if(null!=collapsedOne&&collapsedOne.isExpanded()&&!collapsedOne.isMhasParent()&&!mCurrentElement.isMhasParent()){
                	 // Opening a different device collapses the one that was open before; its
                	 // index is looked up again, because the rows inserted above may have moved
                	 // it.
                	 if(collapsedOne!=mCurrentElement){
                		collapsedOne.setExpanded(false);
	                    position = mShowList.indexOf(collapsedOne);
	                    ArrayList<ListElement> temp = new ArrayList<ListElement>();
	                    for (int i = position+1; i < mShowList.size(); i++) {
	                        if (collapsedOne.getLevel() < mShowList.get(i).getLevel()) {
	                            temp.add(mShowList.get(i));
	                        } else {
	                            break;
	                        }
	                    }
	                    mShowList.removeAll(temp);
                	 }
                }
                
                //for channel-list,try to find this element and set it to first line.
                for(ListElement ele:mShowList){
                	// The tapped device's index is looked up again, since the collapse may have
                	// shifted it, and the list scrolls it to the top.
                	if(mCurrentElement==ele){
                		int i = mShowList.indexOf(ele);
                		 mListView.setSelection(i);
                		 break;
                	}
                }
                mAdapter.notifyDataSetInvalidated();
                
            }
            // 点击的通道项
            else {

                // Channel taps are refused while the controller reports the time range as invalid.
                if (!mController.validEndTime(mSource)) {
					return;
				}
                
                // For Multi Playback
				if (mType != null && mType.equals(TYPE_MULTI)) {
					upDateChannelState(mCurrentElement);
				} else {
	                //if channel is open return
	                for (Integer channelId : mOpendList) {
	                	// In single mode, an already open channel shows a dialog; for the emap
	                	// source the dialog says the channel is already bound.
	                	if(channelId == mCurrentElement.getId()){
	                		int resId = R.string.preview_chn_already_open;
	                		if (mSource != null && mSource.equals("emap")) {
								resId = R.string.emap_chn_already_bind;
							}
		                	new AlertDialog.Builder(DeviceListPlaybackActivity.this).setTitle(R.string.common_msg_title).setMessage(resId).setCancelable(false)
		                    .setPositiveButton(R.string.common_confirm, null).show();
		                	return;
	                	}
	                }

	                // For a channel with a preview number, the tap is ignored without any message
	                // if one of its zero channels is already open.
	                if(mCurrentElement.previewNum != -1){
						int channelId = mCurrentElement.getId();
	                	List<Channel> list = ChannelManager.instance().getZeroChannelsByCid(channelId);
	                	// zero-channel already in the open list? return
	                	for(Integer channelId2:mOpendList){
	                		for(Channel zChn : list){
	                			if(zChn.getId() == channelId2){
	                				return;
	                			}
	                		}
	                	}
                	}
	                // Live and emap return the channel id, number, name and device name. Playback
	                // and snapshot return the picture flag, the id, the record type and the time
	                // range. Any other source returns nothing.
	                if (SOURCE_LIVE.equals(mSource) || "emap".equals(mSource)) {

						Intent intent = new Intent();
						intent.putExtra("channelId", mCurrentElement.getId());
						intent.putExtra("channelNum", mCurrentElement.getNum());
						intent.putExtra("channelName", mCurrentElement.getName());
						intent.putExtra("deviceName", mCurrentElement.getParentName());
						setResult(RESULT_OK, intent);
						clear();
						finish();

					} else if (SOURCE_PLAYBACK.equals(mSource) || SOURCE_PLAYPITCURE.equals(mSource)) {
						
						boolean is_picture = SOURCE_PLAYPITCURE.equals(mSource);
						
						Intent intent = new Intent();
						intent.putExtra("picture", is_picture);
						intent.putExtra("channelId", mCurrentElement.getId());
	        			intent.putExtra("playbackType", getRecordFileType()); // 回放的录像类型
	        			intent.putExtra("startTime", mController.getStartTime());
	        			intent.putExtra("endTime", mController.getEndTime());
						setResult(RESULT_OK, intent);
						clear();
						finish();
					}
				}
            }
        }
    }

    /**
     * Draws mShowList rows in three forms: the heading, a device with an expand arrow, or a
     * channel whose check box is shown only in multi mode.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        // res
        private int mCollapseIcon = R.drawable.cameralist_rightopen_select;
        private int mExpandIcon = R.drawable.cameralist_downopen_select;
        private int mChannelIcon = R.drawable.cameralist_camera1_select;
        private int mSelectedIcon = R.drawable.cameralist_body_check_h;
        private int mHalfSelectedIcon = R.drawable.cameralist_body_checkhalf_n;
        private int mUnSelectedIcon = R.drawable.cameralist_body_check_n;
        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // Reports zero rows once clear has set the list to null.
            return mShowList == null ? 0 : mShowList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each call first resets every view property to its default, because a recycled view keeps
         * whatever the previous row set.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.device_item, null);
                holder = new ViewHolder();
                
                holder.maginIcon = (ImageView) convertView.findViewById(R.id.device_magin);
                holder.leftIcon = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.title = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.checkIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
                holder.titleEx = (TextView) convertView.findViewById(R.id.device_item_desc_ex);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ListElement item = mShowList.get(position);
            holder.title.setText(item.getName());
            mCBoxClickListener = new CBoxClickListener(item);
            holder.checkIcon.setOnClickListener(mCBoxClickListener);
            // default status
            holder.maginIcon.setVisibility(View.GONE);
            holder.leftIcon.setVisibility(View.VISIBLE);
            holder.leftIcon.setPadding(0, holder.leftIcon.getPaddingTop(), 0, holder.leftIcon.getPaddingBottom());
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(getResources().getColorStateList(R.color.camerlist_text_selector));
            holder.titleEx.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);
            int pdTB = getResources().getDimensionPixelOffset(R.dimen.device_item_top_padding);
            int pdLR = getResources().getDimensionPixelOffset(R.dimen.device_item_left_padding);
            convertView.setPadding(pdLR, pdTB, pdLR, pdTB);

            // title
            if (item.getId() == TITLE) {
                // The heading row has no icon or check box and uses its own background, so it
                // returns before the device and channel branches.
                holder.leftIcon.setVisibility(View.GONE);
                holder.title.setText(item.getName());
                holder.title.setTextColor(Color.BLACK);
                holder.checkIcon.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.cameralist_body_listdividebg_h);
                convertView.setPadding(pdLR/2, 0, 0, 0);
                return convertView;
            }

            // 分组
            if (!item.isMhasParent()) {
                // Device rows never show a check box; the arrow icon follows the expanded flag.
                holder.checkIcon.setVisibility(View.GONE);
                if (item.isExpanded()) {
                    holder.leftIcon.setBackgroundResource(mExpandIcon);
                } else {
                    holder.leftIcon.setBackgroundResource(mCollapseIcon);
                }
                
            } 
            else {
                // channels

            	if (mType != null && mType.equals(TYPE_MULTI)) {
					holder.checkIcon.setVisibility(View.VISIBLE);
				}else{
                	holder.checkIcon.setVisibility(View.GONE);
                }
                holder.maginIcon.setVisibility(View.INVISIBLE);	//LinearLayout left-side-mark
                holder.leftIcon.setBackgroundResource(mChannelIcon);
                
                 // Rows with favourite value 1 also show the name of the channel's device in the
                 // second text line.
                 if(item.getIsFavorite()==1){
                		Device d = DeviceManager.instance().getDeviceByChannelID(item.getId());
                		if(null!=d){
                			holder.titleEx.setVisibility(View.VISIBLE);
                			holder.titleEx.setText(d.getDeviceName());
                		}
                }
            }

            // Maps the tick state to the check icon; any other state draws as unticked.
            switch(item.getSelectState()){
            case NO_SELECTED:
            	holder.checkIcon.setBackgroundResource(mUnSelectedIcon);
            	break;
            case ALL_SELECTED:
            	holder.checkIcon.setBackgroundResource(mSelectedIcon);
            	break;
            case HALF_SELECTED:
            	holder.checkIcon.setBackgroundResource(mHalfSelectedIcon);
            	break;
            default:
            	holder.checkIcon.setBackgroundResource(mUnSelectedIcon);
            }
            return convertView;
        }

    }


    //***********************For Playback*****************************
    @Override
    public void onShowStartCalendar(Date date ) {
        // Tag 1 marks the start field and tag 2 the end field; onCalendarConform reads the tag
        // back to decide which date to set.
        mCalendarPopupWindow.showAtLocation(UIUtility.getRootView(this), Gravity.BOTTOM, 0, 0);
        mCalendarPopupWindow.getContentView().setTag(1);
        mCalendarPopupWindow.setSelectedDate(date);
    }

    @Override
    public void onShowEndCalendar(Date date) {
        mCalendarPopupWindow.showAtLocation(UIUtility.getRootView(this), Gravity.BOTTOM, 0, 0);
        mCalendarPopupWindow.getContentView().setTag(2);
        mCalendarPopupWindow.setSelectedDate(date);
    }

    @Override
    public void onDismissCalendar() {
        if(mCalendarPopupWindow!=null && mCalendarPopupWindow.isShowing()) {
            mCalendarPopupWindow.dismiss();
        }
    }

    @Override
    public void onShowStartTimepicker(Date date) {
        // Tag 1 marks the start field and tag 2 the end field, for onTimePickerConform.
        mTimePickerPopupWindow.showAtLocation(UIUtility.getRootView(this), Gravity.BOTTOM, 0, 0);
        mTimePickerPopupWindow.getContentView().setTag(1);
        mTimePickerPopupWindow.setSelectedDate(date);
    }

    @Override
    public void onShowEndTimepicker(Date date) {
        mTimePickerPopupWindow.showAtLocation(UIUtility.getRootView(this), Gravity.BOTTOM, 0, 0);
        mTimePickerPopupWindow.getContentView().setTag(2);
        mTimePickerPopupWindow.setSelectedDate(date);
    }

    @Override
    public void onDismissTimePicker() {
        if(mTimePickerPopupWindow!=null && mTimePickerPopupWindow.isShowing()) {
            mTimePickerPopupWindow.dismiss();
        }
    }

    @Override
    public void onInvalid(int msgid) {
    	// Shows the message the controller passes when a chosen time is rejected.
    	showToast(msgid);
    }

    @Override
	public void onStartDateChanged(Date date) {
		// Times are shown to the minute, matching the zeroed seconds of the default range.
		mStartTimeText.setText(TimeUtils.Date2String(date, "yyyy-MM-dd HH:mm"));
	}

	@Override
	public void onEndDateChanged(Date date) {
		mEndTimeText.setText(TimeUtils.Date2String(date, "yyyy-MM-dd HH:mm"));
	}
    
    @Override
    public void onStartTimeChanged(Date time) {
    	mStartTimeText.setText(TimeUtils.Date2String(time, "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onEndTimeChanged(Date time) {
    	mEndTimeText.setText(TimeUtils.Date2String(time, "yyyy-MM-dd HH:mm"));
    }

    @Override
	public void openChannel(Channel channel, Date startTime, Date endTime) {
    	
	}

	@Override
	public void onClick(View v) {
		// The start and end labels open the calendar through the controller with 1 or 2. The four
		// record-type buttons act as one group: tapping an unselected button clears the others and
		// flips that button on. Tapping a selected button clears it and flips all, or flips normal
		// when the tapped button is all.
		switch(v.getId()) {
		case R.id.start_time_text: //查询录像 开始时间
			mController.showCalendarPopwindow(1);
			break;
		
		case R.id.end_time_text: //查询录像 结束时间
			mController.showCalendarPopwindow(2);
			break;
			
		case R.id.all_checkbox: //全部录像
			if(mAllRecordBtn.isSelected()) {
				UIUtility.setSelected(false, mAllRecordBtn, mAlarmRecordBtn, mMotionRecordBtn);
				switchCheckBox(mNormalRecordBtn);
			} else {
				UIUtility.setSelected(false, mNormalRecordBtn, mAlarmRecordBtn, mMotionRecordBtn);
				switchCheckBox(mAllRecordBtn);
			}
			break;
			
		case R.id.normal_checkbox: //普通录像
			if(mNormalRecordBtn.isSelected()) {
				UIUtility.setSelected(false, mNormalRecordBtn, mAlarmRecordBtn, mMotionRecordBtn);
				switchCheckBox(mAllRecordBtn);
			} else {
				UIUtility.setSelected(false, mAllRecordBtn, mAlarmRecordBtn, mMotionRecordBtn);
				switchCheckBox(mNormalRecordBtn);
			}
			break;
			
		case R.id.alarm_checkbox: //报警录像
			if(mAlarmRecordBtn.isSelected()) {
				UIUtility.setSelected(false, mNormalRecordBtn, mAlarmRecordBtn, mMotionRecordBtn);
				switchCheckBox(mAllRecordBtn);
			} else {
				UIUtility.setSelected(false, mAllRecordBtn, mNormalRecordBtn, mMotionRecordBtn);
				switchCheckBox(mAlarmRecordBtn);
			}
			break;
			
		case R.id.motion_checkbox: //移动侦测
			if(mMotionRecordBtn.isSelected()) {
				UIUtility.setSelected(false, mNormalRecordBtn, mAlarmRecordBtn, mMotionRecordBtn);
				switchCheckBox(mAllRecordBtn);
			} else {
				UIUtility.setSelected(false, mAllRecordBtn, mNormalRecordBtn, mAlarmRecordBtn);
				switchCheckBox(mMotionRecordBtn);
			}
			break;
		}
	}
	
	private boolean isZh() {  
        Locale locale = getResources().getConfiguration().locale;   
        String language = locale.getLanguage();  
        if (language.endsWith("zh")){  
            return true;  
        }else {    
            return false;
        }  
    } 
	
	private void switchCheckBox(View checkBox){
		// Flips rather than sets, so the outcome depends on the button's state before the tap.
		UIUtility.setSelected(!checkBox.isSelected(), checkBox);
	}

	@Override
	public void onTimePickerConform(Date date) {
		if(mTimePickerPopupWindow == null || mTimePickerPopupWindow.getContentView() == null) {
			return;
		}
		// Any tag other than 1 is treated as the end field; the source is passed along to the
		// controller with the time.
		int type = (Integer) mTimePickerPopupWindow.getContentView().getTag();
		if(type==1) {
			mController.selectStartTime(date, mSource);
		} else {
			mController.selectEndTime(date, mSource);
		}
	}

	@Override
	public void onCalendarConform(Date date) {
		if(mCalendarPopupWindow == null || mCalendarPopupWindow.getContentView() == null) {
			return;
		}
		// Same tag rule as the time picker, but only the date is passed.
		int type = (Integer) mCalendarPopupWindow.getContentView().getTag();
		if(type==1) {
			mController.selectStartDate(date);
		} else {
			mController.selectEndDate(date);
		}
	}
   //****************************************************************
}
