/*
 * Lets the user pick a picture as a map, place channel markers on it, pan and pinch-zoom it, and
 * save the map and its marker layout to a local SQLite database. Loading a saved map runs from
 * onCreate through InitData and InitEmapView, then a delayed InsertEditEmap. That call decodes the
 * image, fits it with InsertEmap and makeImgSuitSize, and turns an "id,x,y::id,x,y" description
 * into markers through addChannelView. Each marker keeps its screen position in WindowParam start,
 * center and end points, and its map-relative position in xInParent and yInParent.
 * EmapTouchListener and the per-marker touch listeners keep both in step with mEmapViewCenter and
 * mCurrentScale. Unsaved edits are parked in UIUtility static fields and a temp JPEG in onDestroy,
 * and InitData picks them up again until exit() clears them.
 */
package com.mm.android.direct.emap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.gdmssphone.DeviceListActivity;
import com.mm.android.direct.gdmssphone.DialogActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.SDCardUtil;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.Configure;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The activity is also the click listener of every marker view; onClick acts on taps only in View
 * mode.
 */
public class EMapManagerActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The map image view is inserted at child index 0 of mEmapLayout, so markers added later draw
	 * above it; clearBitmap relies on this by removing children from index 1 onward.
	 */
	private ImageView mEmapView;
	/**
	 * This is the fit-to-layout matrix built by makeImgSuitSize; a pinch that ends below mScale
	 * snaps the image back to it.
	 */
	private Matrix mEmapViewMatrix;
	/**
	 * Screen coordinates of the displayed map's centre, shifted by every committed pan and zoom.
	 * It is null until makeImgSuitSize runs, and the layout touch listener ignores events while it
	 * is null.
	 */
	private Point mEmapViewCenter;
	/**
	 * The fit scale computed by makeImgSuitSize, which is also the smallest zoom a pinch is
	 * allowed to end at.
	 */
	private float mScale;
	/**
	 * The scale after the last finished gesture, used to convert between map-relative marker
	 * positions and pixels.
	 */
	private float mCurrentScale;
	private AbsoluteLayout mEmapLayout;
	private SQLiteDatabase mDataBase;
	/**
	 * Set while a marker is being dragged, so that the layout touch listener skips the same
	 * gesture instead of also panning the map.
	 */
	private boolean mMoveChannel;
	/**
	 * Becomes true only when InsertEmap has placed a bitmap; the add buttons do nothing while it
	 * is false.
	 */
	private boolean mCanAddChannel;
	private TextView mTitleText;
	private RelativeLayout mTitleLayout;
	private ImageView mRightImg;
	private Bitmap mBitmap;
	/**
	 * A null name means the map has never been named, so saving first opens the naming dialog.
	 */
	private String mCurrentName = null;
	private String mCurrentPathName = null;
	private boolean mIsPortrait = true;// portrait: true, landscape : false
	/**
	 * True when creating a new map; false makes onCreate load a saved or cached image.
	 */
	private boolean mIsAdd = true;
	/**
	 * Whether the delete drop zone is currently shown; only showHideDelete toggles it.
	 */
	private boolean mIsLongClick = false;
	/**
	 * Blocks starting a second child activity while one is pending; each onActivityResult branch
	 * for a dialog clears it.
	 */
	private boolean mIsOpenDialog;
	/**
	 * Set by exit() so that onDestroy does not cache the editing state for the next creation.
	 */
	private boolean mAPPExit = false;
	/**
	 * Marks that the naming dialog was opened by a save, so its result also switches the screen
	 * back to View mode.
	 */
	private boolean mIsSave = false;
	/**
	 * Row id in the emap table, or -1 for a map not yet stored; saveEMap inserts in the first case
	 * and updates in the second.
	 */
	private int mEmapId = -1;
	private int mScreenHeight = 0;
	private int mScreenWidth = 0;
	/**
	 * In portrait this holds the bottom menu height, which is subtracted when the vertical map
	 * centre is computed; it stays 0 in landscape.
	 */
	private int mExtHeight = 0;
	/**
	 * Drop target for deleting a dragged marker; its tag is "0" while idle and "1" while armed by
	 * a marker hovering over it.
	 */
	private ImageView mDeleteView;
//canvas size
	private final int maxScaleSize = 16 * 1024 * 1024;
    /**
     * A picked image whose decoded size exceeds this many bytes is decoded again with a
     * power-of-two sample size.
     */
    private final int maxInitBitmapSize = 3 * 1024 * 1024;

    //menu layout
	private LinearLayout mMenuLayout;
	private ImageView mChooseBtn;
	private ImageView mAddBtn;
	private ImageView mRenameBtn;
	private ImageView mDeleteBtn;
	

	private LinearLayout mMenuLayoutHor;
	private ImageButton mEditBtn;
	private ImageButton mChooseBtnHor;
	private ImageButton mAddBtnHor;
	private ImageButton mDeleButtonHor;
	
	/**
	 * One element per marker view, in the order the markers were added; mCurrentId indexes the
	 * selected one.
	 */
	private ArrayList<EmapChannelElement> mChannelList;	
	/**
	 * Marker size in pixels, measured from the bound-and-chosen icon; 0 means not yet measured.
	 */
	private int mChannelViewWidth;
	private int mChannelViewHeight;
	/**
	 * Index into mChannelList of the selected marker; it is reset to 0 after a delete.
	 */
	private int mCurrentId;
	/**
	 * Four icons, bound or unbound times normal or chosen: the selected marker shows a chosen icon
	 * and all others a normal one.
	 */
	private static final int UNBINDRES_NOR = R.drawable.map_body_channeluntach_n;
	private static final int BINDRES_NOR = R.drawable.map_body_channeltach_n;	
	private static final int UNBINDRES_CHOSE = R.drawable.map_body_channeluntach_h;
	private static final int BINDRES_CHOOSE = R.drawable.map_body_channeltach_h;
	/**
	 * 53 dp converted to pixels. It is the width of the landscape drop zone and the vertical
	 * offset added or removed when converting marker positions in landscape.
	 */
	private static final int MENUHEIFHT = (int)(53 * Configure.screenDensity);	


	/**
	 * Starts in Edit; InitEmapView switches to View when a name exists and the cached edit flag is
	 * false.
	 */
	private Mode mMode = Mode.Edit;
    private Activity mActivity;
    private static final String DATABASENAME = "devicechannel.db";
    private ProgressDialog mProgressDialog;
    private Handler mHandler = new Handler();
    
    /**
     * Request codes for startActivityForResult, each handled by its own case in onActivityResult.
     */
    private static final int OPENDEVICE = 101;
    private static final int OPENNAMEDIALOG = 102;
    private static final int OPENRENAMEDIALOG = 103;
    
    /**
     * Temporary copy of the map image on external storage, used to carry the image across activity
     * recreation.
     */
    private static final String TMP_PIC_PATH = SDCardUtil.getSDCardPath() + "/temp/temp.jpg";
    
    private static final int PHOTO_PICKED_WITH_DATA = 3021;//gallery
    
    /**
     * In View mode a tapped marker opens live video; in Edit mode markers can be added, moved and
     * deleted.
     */
    private enum Mode{
		View, Edit
	}
    
    /**
     * The list exists before onCreate, so onDestroy and the listeners never see it null.
     */
    public EMapManagerActivity(){
    	mChannelList = new ArrayList<EmapChannelElement>();
    	mCurrentId = 0;
    	
    }
    
    /**
     * The layout and all listeners are set up before super.onCreate is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.emap_manager);
    	InitData();
    	InitEmapView();
    	// InsertEmap sizes the map from the layout's measured width and height, which are set only
    	// by a layout pass, so the load is posted 500 ms later instead of running inline.
    	if(!mIsAdd){// show progress while the saved map is loaded
    		mProgressDialog = ProgressDialog.show(mActivity, mActivity.getString(R.string.common_msg_wait), 
    				mActivity.getString(R.string.common_msg_opening));
    		mProgressDialog.setCancelable(false);
    		mHandler.postDelayed(new Runnable() {
    			
    			@Override
    			public void run() {
    				InsertEditEmap();
    			}
    		}, 500);
    	}
		super.onCreate(savedInstanceState);	
    }
    
    /**
     * Unless exit() ran, caches the current map so the next creation can restore it. The temp
     * image is written only when it does not already exist. Markers are joined as "id,x,y"
     * separated by "::", so markers 5 at (0.1, -0.2) and 7 at (0.0, 0.3) give
     * "5,0.1,-0.2::7,0.0,0.3". An empty list stores null. clear() then closes the database and
     * recycles the bitmap.
     */
    @Override
    protected void onDestroy() {
    	if(!mAPPExit){
    		File fileTemp = new File(TMP_PIC_PATH);
    		if(fileTemp.exists() || UIUtility.saveBitmapToSDCard(mBitmap, TMP_PIC_PATH)){		
    			StringBuilder desc = null;       
    			for(int i = 0; i < mChannelList.size(); i++){
    				EmapChannelElement element = mChannelList.get(i);
    				if(i == 0){
    					desc = new StringBuilder();
    					desc.append(element.channelId + "," + element.channelParam.xInParent + "," + element.channelParam.yInParent);
    				}else{
    					desc.append("::" + element.channelId + "," + element.channelParam.xInParent + "," + element.channelParam.yInParent);
    				}
    			}   			
    			UIUtility.mDesc = desc == null ? null : desc.toString();
    			UIUtility.mId = mEmapId;
    			UIUtility.mName = mCurrentName;
    			UIUtility.mPathName = mCurrentPathName;
    			// Recording the mode lets the next InitEmapView reopen the map in the same mode.
    			if(mMode == Mode.Edit){
    				UIUtility.mBEdit = true;
    			}else{
    				UIUtility.mBEdit = false;
    			}    			
    		}

    	}   	
    	clear();
    	dismissDialog();
		super.onDestroy();
    }
    
    
    
    /**
     * Builds the map image view with a matrix scale type so gestures can transform it. It records
     * the raw bitmap size and bytes per pixel for the zoom memory limit, puts the view under all
     * markers, enables adding markers and fits the image to the layout.
     */
    private void InsertEmap(){ 	
    	mEmapView = new ImageView(this);
    	mEmapView.setScaleType(ImageView.ScaleType.MATRIX);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.FILL_PARENT, 0, 0);
		mEmapView.setLayoutParams(layoutParams);
		mEmapView.setImageBitmap(mBitmap);
		emapBitmapWidth = mBitmap.getWidth();
		emapBitmapHeight = mBitmap.getHeight();
		Bitmap.Config emapConfig = mBitmap.getConfig();
		if(emapConfig != null){
			// Bytes per pixel: ALPHA_8 is 1, ARGB_4444 and RGB_565 are 2, and ARGB_8888 or an
			// unknown or missing config counts as 4.
			switch (emapConfig){
				case ALPHA_8:
					emapRGBAType = 1.0f;
					break;
				case ARGB_4444:
				case RGB_565:
					emapRGBAType = 2.0f;
					break;
				case ARGB_8888:
					emapRGBAType = 4.0f;
					break;
				default:
					emapRGBAType = 4.0f;
					break;
			}
		}else{
			emapRGBAType = 4.0f;
		}
		mEmapLayout.addView(mEmapView, 0);
		mCanAddChannel = true;		
		makeImgSuitSize(mEmapLayout.getMeasuredWidth(), mEmapLayout.getMeasuredHeight());
    }
    
    /**
     * Opens the channel database, reads orientation and the intent extras "add", "id" and "name",
     * then lets the UIUtility cache override them. Finally it measures the marker icon.
     */
    private void InitData(){
    	mActivity = this;
    	mDataBase = openOrCreateDatabase(DATABASENAME, MODE_PRIVATE, null);
    	getScreenMode();
    	mIsAdd = getIntent().getBooleanExtra("add", true);
    	mEmapId = mActivity.getIntent().getIntExtra("id",-1);
    	mCurrentName = mActivity.getIntent().getStringExtra("name");
    	File fileTemp = new File(TMP_PIC_PATH);
    	// A cached description or a leftover temp image turns a new-map launch into a reload, so
    	// state that onDestroy cached on recreation is restored rather than lost.
    	if((UIUtility.mDesc != null || fileTemp.exists()) && mIsAdd){
    		mIsAdd = false;
    	}
    	if(UIUtility.mId != -1){
    		mEmapId = UIUtility.mId;
    	}
    	if(UIUtility.mName != null){
    		mCurrentName = UIUtility.mName;
    	}
    	if(UIUtility.mPathName != null){
    		mCurrentPathName = UIUtility.mPathName;
    	}
    	if(mChannelViewWidth == 0){
    		int[] size = getIconSize(BINDRES_CHOOSE);
			mChannelViewWidth = size[0];
			mChannelViewHeight = size[1];
       }
    }
    
    /**
     * A square or tall display counts as portrait; for example 720x1280 gives portrait and sets
     * mExtHeight to the menu height, while 1280x720 leaves it at 0.
     */
    private void getScreenMode(){
		Display display = getWindowManager().getDefaultDisplay();
		mScreenWidth   =  display.getWidth();
		mScreenHeight   =  display.getHeight();
		mIsPortrait = mScreenWidth <= mScreenHeight;
		if(mIsPortrait){		
			mExtHeight = MENUHEIFHT;
		}
    }
    
    /**
     * Fixes the mode, wires the title and both menus, and shows the portrait bottom menu or the
     * landscape side menu. In landscape the title bar is hidden, and the edit button's tag records
     * the state: "0" is viewing and "1" is editing. A new map in Edit mode opens the gallery
     * automatically.
     */
    private void InitEmapView(){
    	mTitleLayout = (RelativeLayout)findViewById(R.id.emap_title);
    	if(mCurrentName != null){
    		if(UIUtility.mBEdit){
    			mMode = Mode.Edit;
    		}else{
    			mMode = Mode.View;
    		}
    	}
    	
		ImageView leftView = (ImageView) findViewById(R.id.title_left_image);	
		leftView.setBackgroundResource(R.drawable.title_btn_back);
		leftView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				exit();								
			}
		});
   		mTitleText = (TextView)findViewById(R.id.title_center);
		mRightImg =(ImageView)findViewById(R.id.title_right_image);
		mRightImg.setVisibility(View.VISIBLE);
		if(mMode == Mode.View){
    		mTitleText.setText(mCurrentName);
    		mRightImg.setBackgroundResource(R.drawable.title_btn_modify);  		
    	}else{
    		// In Edit mode the title reads as unnamed even when a name is known; the name is shown
    		// again after saving or renaming.
    		mTitleText.setText(R.string.emap_unnamed);
    		mRightImg.setBackgroundResource(R.drawable.title_save_btn);  		
    	}
		
		mRightImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onRightBtnClick(mCurrentName); 								
			}
		}); 
		
		mEmapLayout = (AbsoluteLayout)findViewById(R.id.emap_layout);
		EmapTouchListener emapTouchListner = new EmapTouchListener();
		mEmapLayout.setOnTouchListener(emapTouchListner);
		mEmapLayout.setLongClickable(true);
		
		//portrait menu
		mMenuLayout = (LinearLayout)findViewById(R.id.emap_function);
		mChooseBtn = (ImageView)findViewById(R.id.emap_chooseBtn);

		mChooseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPickPhotoFromGallery();
				
			}
		});
		mAddBtn = (ImageView)findViewById(R.id.emap_addBtn); 
		mAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCanAddChannel && !mIsOpenDialog){
					
					// The new marker's bottom-centre tip lands on the map centre (x is centre
					// minus half the width, y is centre minus the full height). Channel id -1
					// marks it unbound, which makes addChannelView open the device list at once.
					addChannelView(mEmapViewCenter.x - mChannelViewWidth/2,
							mEmapViewCenter.y - mChannelViewHeight, -1, 0, 0, UNBINDRES_CHOSE);
				}				
			}
		});
		mRenameBtn = (ImageView)findViewById(R.id.emap_renameBtn);
		mRenameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openRenameDialog(mCurrentName);

				
				
			}
		});
		
		mDeleteBtn = (ImageView)findViewById(R.id.emap_deleteBtn);
		mDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteChannelView(false);
			}
		});
		mDeleteView = (ImageView)findViewById(R.id.emap_delete);
		
		//landscape menu
		mMenuLayoutHor = (LinearLayout)findViewById(R.id.emap_function_hor);
		mEditBtn = (ImageButton)findViewById(R.id.emap_editBtn_hor);
		mEditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tag "0" enters Edit mode and reveals the landscape edit buttons; tag "1" means
				// editing is already on, so the press saves instead.
				if (v.getTag().equals("0")) {
					v.setTag("1");
					mChooseBtnHor.setVisibility(View.VISIBLE);
					mAddBtnHor.setVisibility(View.VISIBLE);
					mDeleButtonHor.setVisibility(View.VISIBLE);
					mEditBtn.setImageResource(R.drawable.emap_save);
					channgeMode();
				} else {
					onRightBtnClick(mCurrentName);
				}
			}
		});
		mChooseBtnHor = (ImageButton)findViewById(R.id.emap_chooseBtn_hor);
		mChooseBtnHor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPickPhotoFromGallery();
			}
		});
		mAddBtnHor = (ImageButton)findViewById(R.id.emap_addBtn_hor);
		mAddBtnHor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCanAddChannel && !mIsOpenDialog) {
					addChannelView(mEmapViewCenter.x - mChannelViewWidth/2,
							mEmapViewCenter.y - mChannelViewHeight, -1, 0, 0, UNBINDRES_CHOSE);
				}					
			}
		});
		mDeleButtonHor = (ImageButton)findViewById(R.id.emap_deleteBtn_hor);
		mDeleButtonHor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				deleteChannelView(false);
			}
		});
		
		if(mIsPortrait){
			mMenuLayout.setVisibility(View.VISIBLE);
			mMenuLayoutHor.setVisibility(View.GONE);
		}else{
			mMenuLayout.setVisibility(View.GONE);
			mMenuLayoutHor.setVisibility(View.VISIBLE);
			 mTitleLayout.setVisibility(View.GONE);
			 if(mMode == Mode.Edit){
				 mChooseBtnHor.setVisibility(View.VISIBLE);
				 mAddBtnHor.setVisibility(View.VISIBLE);
				 mDeleButtonHor.setVisibility(View.VISIBLE);
				 mEditBtn.setImageResource(R.drawable.emap_save);
				 mEditBtn.setTag("1");
			 }
		}
		// In View mode the portrait menu stays hidden whatever the orientation.
		if(mMode == Mode.View){
			mMenuLayout.setVisibility(View.GONE);
		}else{
			File fileTemp = new File(TMP_PIC_PATH);
			// The gallery opens on its own only for a genuinely new map that has neither a cached
			// description nor a temp image.
			if(UIUtility.mDesc == null || !fileTemp.exists()){//autopop if new
				if(mIsAdd){				
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							doPickPhotoFromGallery();
						}
					}, 500);	
				}
			}		
		}
    }
    
    /**
     * Dropping the reference after dismissing lets later checks see that no progress dialog is
     * showing.
     */
    private void dismissDialog() {
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
    
    
    /**
     * Loads a saved map. The image comes from the intent's "path", or from the temp image plus the
     * cached path name when that extra is absent. On OutOfMemoryError it retries with sample size
     * 5. If no bitmap results, the dialog is closed and the map stays empty. Otherwise it inserts
     * the image and recreates the markers from the description.
     */
    private void InsertEditEmap(){
    	String strPath = mActivity.getIntent().getStringExtra("path");
    	mCurrentPathName = strPath;
		if(strPath == null){
			strPath = TMP_PIC_PATH;
			if(UIUtility.mPathName != null){
				mCurrentPathName = UIUtility.mPathName;
			}
		}
		try {
			mBitmap = BitmapFactory.decodeFile(strPath);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			if(mBitmap != null){
				mBitmap.recycle();
			}
			BitmapFactory.Options bitmapOptions=new BitmapFactory.Options();
			bitmapOptions.inSampleSize=5;
			mBitmap = BitmapFactory.decodeFile(strPath,bitmapOptions);	
		}
		if(mBitmap == null){
			if(mProgressDialog != null && mProgressDialog.isShowing()){	
				try {
					dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();	
				}
			}
			return;				
		}else{
			InsertEmap();
			// A cached description from onDestroy wins over the one passed in the intent.
			String strDesc = UIUtility.mDesc;
			try {
				if(strDesc == null){
					strDesc = mActivity.getIntent().getStringExtra("desc");
				}
				if(strDesc != null){
					// For the node "5,0.1,-0.2" with centre x 360, bitmap width 1000,
					// mCurrentScale 0.72 and marker width 40, x = 360 + 0.1*1000*0.72 - 20 = 412.
					// The y uses the height the same way, minus the full marker height.
					String[] channelNodes = strDesc.split("::");
					for(String channelNode : channelNodes){
						String[] channelInfo = channelNode.split(",");
						int channelId = Integer.parseInt(channelInfo[0]);
						// Markers whose channel id no longer exists in the channels table are
						// dropped rather than recreated.
						if(!checkChannelId(channelId)){//block the device sdcard deleted
							continue;
						}
						double xInParent = Double.parseDouble(channelInfo[1]);
						double yInParent = Double.parseDouble(channelInfo[2]);
						int x = (int)(mEmapViewCenter.x + xInParent * mBitmap.getWidth() * mCurrentScale - mChannelViewWidth/2);
						// Landscape adds the menu offset back, which is the inverse of the
						// subtraction applied when a marker's position is stored on drop.
						int menuHeight = mIsPortrait ? 0 : MENUHEIFHT;
						int y = (int)(mEmapViewCenter.y + yInParent * mBitmap.getHeight() * mCurrentScale - mChannelViewHeight + menuHeight);
						addChannelView(x, y, channelId, xInParent, yInParent, BINDRES_CHOOSE);
					}
				}
				dismissDialog();
			} catch (Exception e) {
				// A malformed node stops parsing of the remaining markers; the finally block still
				// closes the dialog.
				Log.d("aa", "EMap finish dialog exception");
			}finally{
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					try {
						dismissDialog();		
					} catch (Exception e) {
						e.printStackTrace();	
					}										
				}
			}
				
		}	
	}
	
	
	
	/**
	 * Returns true only when the channels table has at least one row with this id. It returns
	 * false when the database is not open or the query throws. The id is an int, so the
	 * concatenated SQL holds only digits and a sign.
	 */
	private boolean checkChannelId(int channelId) {
	    boolean bRet = false;    
	    if(mDataBase != null)
	    {   	      
	        //数据从数据库中的表中获取，跟数据库标识字段同步                
	        Cursor cursor = null;
	        String strSql = "SELECT count(*) FROM channels WHERE id = "+channelId+" ";
	        try {
	        	cursor = mDataBase.rawQuery(strSql, null);
		        
				while(cursor.moveToNext()){
					int num = cursor.getInt(0);
					if(num > 0){
						bRet = true;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				if (cursor != null && !cursor.isClosed()) 
				{
					cursor.close();
					cursor = null;
				}	    
			}	          	           
	    }
	    else{
	    	return bRet;
	    }

		return bRet;
		
	}

	/**
	 * Raw bitmap width, height and bytes per pixel, captured by InsertEmap for the zoom memory
	 * estimate.
	 */
	private float emapBitmapWidth;
	private float emapBitmapHeight;
	private float emapRGBAType;



	/**
	 * Passes the ids of all markers that are already bound as "openChannels" and opens the device
	 * list. The OPENDEVICE result then binds the selected marker.
	 */
	private void openDeviceList(){ 
		if(!mIsOpenDialog){
			ArrayList<Integer> channelList = new ArrayList<Integer>();
			for(int i = 0; i < mChannelList.size(); i++){
				if(mChannelList.get(i) != null && mChannelList.get(i).channelId != -1){
					channelList.add(mChannelList.get(i).channelId);
				}			
			}
			
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("openChannels", channelList);
			intent.putExtra("type", "emap");
			intent.putExtra("source", "emap");
			intent.setClass(mActivity, DeviceListActivity.class);
		 	startActivityForResult(intent, OPENDEVICE);
		 	mIsOpenDialog = true;
			
		}	 	
	}
    
    /**
     * Without an app that handles the pick intent, a toast is shown and nothing else changes.
     */
    private void doPickPhotoFromGallery() {
           	try
           	{
           		Intent intent = getPhotoPickIntent2();
           		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
           	} catch (ActivityNotFoundException e)
           	{
           		Toast.makeText(getApplicationContext(), "no gallery", Toast.LENGTH_LONG).show();
           	}            	
	}
    
    /**
     * GET_CONTENT with the openable category asks for an image whose result URI can be opened as a
     * stream, which decodeUri needs.
     */
    private Intent getPhotoPickIntent2() 
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		return intent;
	}
    
	/**
	 * Each call opens a new stream, so decoding twice needs two calls. The stream is closed even
	 * when decoding throws. Null options decode at full size. FileNotFoundException from opening
	 * the URI propagates to the caller.
	 */
	private Bitmap decodeUri(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
		InputStream in = resolver.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
	/**
	 * Dispatches on the request code. Every dialog case clears mIsOpenDialog, whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode,  int resultCode,  Intent data) {
		switch(requestCode){
		case PHOTO_PICKED_WITH_DATA:{
			if(data == null || "".equals(data)){
				break;
			}
			// The old image view and bitmap are discarded before decoding; existing markers stay
			// in mChannelList and on screen.
			channgeBitmap();
			Uri fileUri = data.getData();  
			ContentResolver resolver = getContentResolver();

			try {  
				mBitmap = decodeUri(resolver, fileUri, null);
				if(mBitmap == null){
					showToast(R.string.emap_image_invalid);
					break;
				}else{
					// Each doubling of inSampleSize divides the pixel count by 4, hence the shift
					// by 2. A 4000x3000 ARGB_8888 image is 48,000,000 bytes, then 12,000,000 at
					// sample 2, then 3,000,000 at sample 4, which is under 3,145,728, so it is
					// decoded as 1000x750.
					int bitmapSize = mBitmap.getRowBytes() * mBitmap.getHeight();
					int radio = 1;
					while(bitmapSize > maxInitBitmapSize){
						radio = radio << 1;
						bitmapSize = bitmapSize >> 2;
					}
					// The full-size bitmap was decoded only to measure it, so it is recycled
					// before the subsampled decode.
					mBitmap.recycle();
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = radio;
					try {
						mBitmap = decodeUri(resolver, fileUri, options);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} 
			}catch (OutOfMemoryError e) {
				e.printStackTrace();
				if(mBitmap != null){
					mBitmap.recycle();
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 5;
				try {
					mBitmap = decodeUri(resolver, fileUri, options);
				}
				catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
				catch(OutOfMemoryError error) {
					error.printStackTrace();
				}
			}catch (FileNotFoundException e) {  
				e.printStackTrace();
			}
			if(mBitmap == null){
				showToast(R.string.emap_image_invalid);
			}else{
				// For an already saved map, its JPEG is replaced by the new image. The temp image
				// is deleted so the next onDestroy writes a fresh copy.
				if(mCurrentPathName != null){
					UIUtility.DeleteFolder(mCurrentPathName);
					UIUtility.saveBitmapToSDCard(mBitmap, mCurrentPathName);
				}
				UIUtility.DeleteFolder(TMP_PIC_PATH);
				InsertEmap();			
			}
			break;	
		}	
		
		case OPENDEVICE:{
			mIsOpenDialog = false;
			// A successful pick binds the selected marker to the returned channel and shows the
			// bound-and-chosen icon.
			if(resultCode== RESULT_OK) {
				int channelId = data.getIntExtra("channelId",-1);
				if(!mChannelList.isEmpty()){
					mChannelList.get(mCurrentId).channelId = channelId;
					mChannelList.get(mCurrentId).channelView.setImageResource(BINDRES_CHOOSE);
				}											
			}else if(resultCode != 1){
				EmapChannelElement element = mChannelList.get(mCurrentId);
				if(element != null && element.channelId == -1){
					deleteChannelView(false);
				}
			}						
			break;
		}
		
		case OPENNAMEDIALOG:{
			mIsOpenDialog = false;
			if(resultCode== RESULT_OK) {
				if(data != null && (!"".equals(data))){
					String emapName = data.getStringExtra("emapName");
					// saveEMap stores the map under the entered name. When the dialog came from a
					// save, the landscape buttons are reset and the screen leaves Edit mode.
					saveEMap(emapName);
				}
				if(mIsSave){
					mIsSave = false;
					mEditBtn.setTag("0");
					mChooseBtnHor.setVisibility(View.INVISIBLE);
					mAddBtnHor.setVisibility(View.INVISIBLE);
					mDeleButtonHor.setVisibility(View.INVISIBLE);
					mEditBtn.setImageResource(R.drawable.emap_edit);
					channgeMode();				
				}		
			}					    					
			break;
		}
		
		case OPENRENAMEDIALOG:{
			mIsOpenDialog = false;
			if(resultCode== RESULT_OK) {
				if(data != null && (!"".equals(data))){
					String emapName = data.getStringExtra("emapName");
					// Renaming changes only the in-memory name and the title; the database row
					// takes the new name on the next save.
					mCurrentName = emapName;
					mTitleText.setText(emapName);
				}				
			}
			break;
		}
		
		default:
			break;
				
		}
		super.onActivityResult(requestCode, resultCode, data);
	
	}
	
	/**
	 * For a new map, writes the bitmap to a file on external storage and inserts a row with name,
	 * path and description, then reads back the new id. For an existing row, updates name,
	 * description and path. Either way the title and mCurrentName take the given name.
	 */
	private void saveEMap(String userEnterName){		
		if(mEmapId == -1){//存DB文件名,赋mEmapId
			String strPathTrue = mActivity.getPackageName();
			int index = strPathTrue.lastIndexOf(".");
			// substring(index) keeps the dot, so the folder is the last package segment with a
			// leading dot.
			String strTrue = strPathTrue.substring(index);
			Date now = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			String dateStr = formatter.format(now);
			// The name is followed by a 14-digit yyyyMMddHHmmss timestamp, so saving the same name
			// twice gives different files.
			mCurrentPathName = SDCardUtil.getSDCardPath() + "/" + strTrue + "/emap/" + userEnterName + dateStr + ".jpg";				
			boolean bSaveSuccess = UIUtility.saveBitmapToSDCard(mBitmap, mCurrentPathName);
			if(bSaveSuccess){
				SQLiteStatement insertStmt = mDataBase.compileStatement("insert into emap(name,path,desc) values(?,?,?)");					
				// Uses the same "id,x,y::..." format that InsertEditEmap parses and onDestroy
				// caches.
				StringBuilder desc = null;  
				for(int i = 0; i < mChannelList.size(); i++){
					EmapChannelElement element = mChannelList.get(i);
					if(i == 0){
						desc = new StringBuilder();
						desc.append(element.channelId + "," + element.channelParam.xInParent + "," + element.channelParam.yInParent);
					}else{
						desc.append("::" + element.channelId + "," + element.channelParam.xInParent + "," + element.channelParam.yInParent);
					}
					
				}  			
				insertStmt.bindString(1, userEnterName);
				insertStmt.bindString(2, mCurrentPathName);
				insertStmt.bindString(3, desc == null ? null : desc.toString());
				insertStmt.executeInsert();
				
				// After the insert, sqlite_sequence holds the emap table's latest AUTOINCREMENT
				// value, which is the id of the row just added.
				Cursor cursor = mDataBase.rawQuery("SELECT seq FROM  sqlite_sequence WHERE name = ?" , new String[]{ "emap" } );
				int emapSeq = -1;
				while(cursor.moveToNext()){
					emapSeq = cursor.getInt(0);
				}
				mEmapId = emapSeq;
				cursor.close();
			}else{
				showToast(R.string.emap_save_failed);
			}
			
		}else{
			// The path is rewritten with mCurrentPathName, so a path changed by picking a new
			// image is stored too.
			SQLiteStatement updateStatement = mDataBase.compileStatement("update emap set name = ?, desc = ? ,path = ? where id = ?");
			StringBuilder desc = null;    			
			for(int i = 0; i < mChannelList.size(); i++){
				EmapChannelElement element = mChannelList.get(i);
				if(i == 0){
					desc = new StringBuilder();
					desc.append(element.channelId + "," + element.channelParam.xInParent + "," + element.channelParam.yInParent);
				}else{
					desc.append("::" + element.channelId + "," + element.channelParam.xInParent + "," + element.channelParam.yInParent);
				}
				
			}  
			updateStatement.bindString(1, userEnterName);
			updateStatement.bindString(2, desc == null ? null : desc.toString());
			updateStatement.bindString(3, mCurrentPathName);
			updateStatement.bindLong(4, mEmapId);
			updateStatement.executeInsert();
		}
		if(userEnterName == null){
			mTitleText.setText(mCurrentName);
		}else{
			mTitleText.setText(userEnterName);
		}
		mCurrentName = userEnterName;
    	
	}
		
	
	
	/**
	 * In Edit mode, a save is refused while any marker is unbound, no bitmap is loaded or there
	 * are no markers. An unnamed map opens the naming dialog with mIsSave set. A named map leaves
	 * Edit mode and is saved at once. In View mode the press only switches to Edit.
	 */
	private void onRightBtnClick(String emapName) {
		if(mMode == Mode.Edit){
			for(EmapChannelElement element : mChannelList){
				if(element.channelId == -1){
					showToast(R.string.emap_channel_notbind);
					return;
				}
			}
			if(mBitmap == null || mChannelList.isEmpty()){
				showToast(R.string.emap_channel_notbind);
				return;
			}
			if(emapName == null){
				if(!mIsOpenDialog){
					mIsSave = true;
					Intent intent = new Intent();
					intent.putExtra("type", 3);
					intent.putExtra("name", emapName);
					intent.setClass(getApplicationContext(), DialogActivity.class);
					startActivityForResult(intent, OPENNAMEDIALOG);
					mIsOpenDialog = true; 
				}			
			}else{
				mEditBtn.setTag("0");
				mChooseBtnHor.setVisibility(View.INVISIBLE);
				mAddBtnHor.setVisibility(View.INVISIBLE);
				mDeleButtonHor.setVisibility(View.INVISIBLE);
				mEditBtn.setImageResource(R.drawable.emap_edit);
				channgeMode();
				saveEMap(emapName);
			}
		}else if(mMode == Mode.View){
			channgeMode();
		}  
		
	}
	
	/**
	 * Uses the same dialog type as naming, but its result goes through OPENRENAMEDIALOG, which
	 * only renames in memory.
	 */
	private void openRenameDialog(String emapName){
		Intent intent = new Intent();
		intent.putExtra("type", 3);
		intent.putExtra("name", emapName);
		intent.setClass(getApplicationContext(), DialogActivity.class);
		startActivityForResult(intent, OPENRENAMEDIALOG);
		mIsOpenDialog = true; 
	}
	
	
	
    /**
     * Toggles between View and Edit, swapping the title button icon and, in portrait, showing or
     * hiding the bottom menu; callers handle the landscape buttons themselves.
     */
    private void channgeMode() {
		if(mMode == Mode.View){
    		mRightImg.setBackgroundResource(R.drawable.title_save_btn);
    		mMode = Mode.Edit; 
    		if(mIsPortrait){
    			mMenuLayout.setVisibility(View.VISIBLE);
    		}
    	}else{
    		mRightImg.setBackgroundResource(R.drawable.title_btn_modify);
    		mMode = Mode.View;
    		if(mIsPortrait){
    			mMenuLayout.setVisibility(View.GONE);
    		}
    	}
	}

	/**
	 * Removes the selected marker's view and element, then selects the first remaining marker with
	 * the matching chosen icon. A drag delete also hides the drop zone. Exceptions are printed and
	 * swallowed, and an empty list is left untouched.
	 */
	private void deleteChannelView(boolean isDragDelete) {
		if(!mChannelList.isEmpty()){
			try {
				mEmapLayout.removeView(mChannelList.get(mCurrentId).channelView);
				mChannelList.remove(mCurrentId);
				if(!mChannelList.isEmpty()){
					mCurrentId = 0;
					int resId = UNBINDRES_CHOSE;
					if(mChannelList.get(mCurrentId).channelId != -1){
						resId = BINDRES_CHOOSE;
					}						
					mChannelList.get(mCurrentId).channelView.setImageResource(resId);
				}
				if(isDragDelete){
					showHideDelete();
				}
								
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * When hidden, it shows the drop zone in place of the menu: in portrait a full-width strip of
	 * title height plus 10 near the bottom, in landscape a MENUHEIFHT-wide column at the right
	 * edge. When shown, it hides the zone, restores the menu and disarms the zone.
	 */
	private void showHideDelete() {
		if(mIsLongClick){
			mDeleteView.setVisibility(View.GONE);
			if(mIsPortrait){
				mMenuLayout.setVisibility(View.VISIBLE);
			}else{
				mMenuLayoutHor.setVisibility(View.VISIBLE);
			}
			mIsLongClick = false;
			if(mDeleteView.getTag().equals("1")){
				mDeleteView.setTag("0");
				mDeleteView.setBackgroundResource(R.drawable.popwindow_bg);	
			}
		}else{
			AbsoluteLayout.LayoutParams params = null;
			if(mIsPortrait){
				params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, mTitleLayout.getHeight() + 10, 0, mScreenHeight - 10 - mTitleLayout.getHeight()*2);
				mMenuLayout.setVisibility(View.GONE);
			}else{
				params = new AbsoluteLayout.LayoutParams(MENUHEIFHT, AbsoluteLayout.LayoutParams.FILL_PARENT, mScreenWidth - MENUHEIFHT, 0);
				mMenuLayoutHor.setVisibility(View.GONE);
			}				
			mDeleteView.setLayoutParams(params);
			mDeleteView.setVisibility(View.VISIBLE);
			mDeleteView.bringToFront();
			mIsLongClick = true;			
		}
	}

	/**
	 * Creates a marker view, clamps its position into the displayed map with a 5 px margin and
	 * adds it to the layout. It records the marker in mChannelList. An unbound marker (id -1)
	 * opens the device list immediately.
	 */
	private void addChannelView(int x, int y, int channelId, final double xInScale, final double yInScale, int imgId){
		ImageView channelView = new ImageView(this);
		channelView.setPadding(1, 1, 1, 1);
		channelView.setImageResource(imgId);
		if(mChannelViewWidth == 0){
			int[] size = getIconSize(BINDRES_CHOOSE);
			mChannelViewWidth = size[0];
			mChannelViewHeight = size[1];
		}
		float bitmapWidth = mBitmap.getWidth() * mCurrentScale;
		float bitmapHeight = mBitmap.getHeight() * mCurrentScale;
		
		int emapLeft = (int)(mEmapViewCenter.x - bitmapWidth / 2);
		int emapRight = (int)(mEmapViewCenter.x + bitmapWidth / 2);
		int emapTop = (int)(mEmapViewCenter.y - bitmapHeight / 2);
		int emapButtom = (int)(mEmapViewCenter.y + bitmapHeight / 2);
		// With map centre (360,600), a 1000x800 bitmap at scale 0.5 and a 40x50 marker, the map
		// spans x 110..610 and y 400..800. A request of x 50 becomes 115, and y 790 becomes
		// 800-50-5 = 745.
		int targetLeft = x, targetTop = y;
		
		if(targetLeft < emapLeft){
			targetLeft = emapLeft + 5;
		}
		if(targetLeft > emapRight - mChannelViewWidth){
			targetLeft = emapRight - mChannelViewWidth - 5;
		}
		if(targetTop > emapButtom - mChannelViewHeight){
			targetTop = emapButtom - mChannelViewHeight - 5;
		}
		if(targetTop < emapTop){
			targetTop = emapTop + 5;
		}
		channelView.setOnClickListener(this);
		// The long-click handler returns false in both cases, so it never consumes the event.
		channelView.setOnLongClickListener(new View.OnLongClickListener() {	
			@Override
			public boolean onLongClick(View arg0) {
				if(mMode == Mode.View){
					return false;
				}
				
				return false;
			}
		});
		
		// Drags one marker in Edit mode. It ignores touches while loading or without a bitmap, and
		// always returns false so click handling still runs.
		channelView.setOnTouchListener(new View.OnTouchListener(){
			int clickX = 0;
			int clickY = 0;	
			int destX, destY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {		
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						return false;
					}
					if(mBitmap == null){
						showToast(R.string.emap_image_invalid);
						return false;
					} 
					if(mMode == Mode.View){
						return false;
					}
					int nDragNone = (event.getAction()) & MotionEvent.ACTION_MASK;
					switch(nDragNone){
					case MotionEvent.ACTION_DOWN:
						
					case MotionEvent.ACTION_POINTER_DOWN:
						// A second finger is ignored here and the marker keeps its state.
						if(event.getPointerCount() > 1){
							break;// touch listener 跟under image
						}
						// Raw screen coordinates are used because the view itself moves during the
						// drag, which would shift view-relative coordinates.
						clickX = (int) event.getRawX();
						clickY = (int) event.getRawY();
						mMoveChannel = true;
						
						// Touching another marker moves the selection to it: the old one gets its
						// normal icon and the touched one its chosen icon.
						if(v != mChannelList.get(mCurrentId).channelView){
							int emapResId = mChannelList.get(mCurrentId).channelId != -1 ? BINDRES_NOR : UNBINDRES_NOR;
							mChannelList.get(mCurrentId).channelView.setImageResource(emapResId);
							for(int i = 0; i < mChannelList.size(); i++){
								if(mChannelList.get(i).channelView == v){
									int channelResId = mChannelList.get(i).channelId != -1 ? BINDRES_CHOOSE : UNBINDRES_CHOSE;
									mChannelList.get(i).channelView.setImageResource(channelResId);									
									mCurrentId = i;
									break;
								}
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if(mMoveChannel){
							// The finger offset is added to the stored start point; for a start of
							// (200,300) and a move of +30,-10 the marker is drawn at (230,290),
							// enlarged 1.5 times while dragged.
							int destXTmp = (int) (event.getRawX() - clickX);
							int destYTmp = (int) (event.getRawY() - clickY);
							destX = (mChannelList.get(mCurrentId).channelParam.start.x + destXTmp);
							destY = (mChannelList.get(mCurrentId).channelParam.start.y + destYTmp);
							mChannelList.get(mCurrentId).channelView.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(mChannelViewWidth * 1.5), (int)(mChannelViewHeight * 1.5), destX, destY));
							// While the drop zone is shown it is armed once the marker reaches it:
							// the marker's top passes the zone's top minus an icon height in
							// portrait, or its left passes screenWidth - 70 - icon width in
							// landscape.
							if(mIsLongClick){
								Drawable dragTop = mActivity.getResources().getDrawable(R.drawable.map_body_channeluntach_h);
				
								if(mIsPortrait){
									int top = mScreenHeight - 10 - mTitleLayout.getHeight()*2 - dragTop.getIntrinsicHeight();
									if(destY >= top){
										if(mDeleteView.getTag().equals("0")){
											mChannelList.get(mCurrentId).channelView.bringToFront();
											mDeleteView.setTag("1");
											mDeleteView.setBackgroundResource(R.drawable.popwindow_bg_red);	
										}			
									}else{
										if(mDeleteView.getTag().equals("1")){
											mDeleteView.setTag("0");
											mDeleteView.setBackgroundResource(R.drawable.popwindow_bg);	
										}									
									}
								}else{
									int right = mScreenWidth - 70 - dragTop.getIntrinsicWidth();
									if(destX >= right){
										if(mDeleteView.getTag().equals("0")){
											mChannelList.get(mCurrentId).channelView.bringToFront();
											mDeleteView.setTag("1");
											mDeleteView.setBackgroundResource(R.drawable.popwindow_bg_red);	
										}	
									}else{
										if(mDeleteView.getTag().equals("1")){
											mDeleteView.setTag("0");
											mDeleteView.setBackgroundResource(R.drawable.popwindow_bg);	
										}
									}
								}	
							}
							
						}	
						break;
					case MotionEvent.ACTION_UP:
						
					case MotionEvent.ACTION_POINTER_UP:
						// On release an armed zone deletes the marker. Otherwise the drop is
						// accepted only if the marker lies fully inside the image bounds, read
						// from the image matrix (translation at [2],[5], scale at [0],[4]).
						if(mMoveChannel){
							mMoveChannel = false;
							if(mDeleteView.getTag().equals("1")){
								deleteChannelView(true);
							}else{
								if(mIsLongClick){
									showHideDelete();
								}
								Matrix imageViewMatrix = mEmapView.getImageMatrix();
								float[] matrixValue = new float[9];
								imageViewMatrix.getValues(matrixValue);
								Drawable emapBg = mActivity.getResources().getDrawable(R.drawable.map_body_channeluntach_h);
								int emapLeft = (int)(matrixValue[2]);
								int emapRight = (int)(matrixValue[2] + mBitmap.getWidth() * matrixValue[0]) - emapBg.getIntrinsicWidth();
					            int emapTop = (int)(matrixValue[5]);
					            int emapButtom = (int)(matrixValue[5] + mBitmap.getHeight() * matrixValue[4]) - emapBg.getIntrinsicHeight();	 
					            if((destX > emapLeft) && (destX <emapRight) && (destY > emapTop) && (destY < emapButtom)){					            	
					            	mChannelList.get(mCurrentId).channelParam.start.x = destX;
					            	mChannelList.get(mCurrentId).channelParam.start.y = destY;
					            	mChannelList.get(mCurrentId).channelParam.center.x = destX + mChannelViewWidth/2;
					            	mChannelList.get(mCurrentId).channelParam.center.y = destY + mChannelViewHeight/2;
					            	mChannelList.get(mCurrentId).channelParam.end.x = destX + mChannelViewWidth;
					            	mChannelList.get(mCurrentId).channelParam.end.y = destY + mChannelViewHeight;
					            	mChannelList.get(mCurrentId).channelView.setLayoutParams(new AbsoluteLayout.LayoutParams(mChannelViewWidth, mChannelViewHeight, destX, destY));
						        	destX = 0;
						        	destY = 0;
					                // The relative position uses the marker's centre x and bottom
					                // edge, measured from the map centre over the scaled size.
					                // With start (400,500), a 40x50 marker, centre (360,600) and a
					                // scaled map of 500x400, x = (420-360)/500 = 0.12 and y =
					                // (550-600)/400 = -0.125 in portrait.
					                double xInParent = ((mChannelList.get(mCurrentId).channelParam.start.x + mChannelList.get(mCurrentId).channelParam.end.x)/2
					                		- mEmapViewCenter.x);	
					                int menuHeight = mIsPortrait ? 0 : MENUHEIFHT;
					                double yInParent = (mChannelList.get(mCurrentId).channelParam.end.y - mEmapViewCenter.y - menuHeight);	                
					                mChannelList.get(mCurrentId).channelParam.xInParent = xInParent/(mBitmap.getWidth() * mCurrentScale);	                
					                mChannelList.get(mCurrentId).channelParam.yInParent = yInParent/(mBitmap.getHeight() * mCurrentScale);
					                
					            }else{
					            	// dropped outside the map: return to the last position
					            	int startX = mChannelList.get(mCurrentId).channelParam.start.x;
					            	int startY = mChannelList.get(mCurrentId).channelParam.start.y;
					            	mChannelList.get(mCurrentId).channelView.setLayoutParams(new AbsoluteLayout.LayoutParams(mChannelViewWidth, mChannelViewHeight, startX, startY));
					            }
							}
						}					
						break;
					case MotionEvent.ACTION_CANCEL:
						break;
					}

					return false;
			}
		});

		// The selection index is derived from the layout's child count taken before the new view
		// is added. Every existing marker is reset to its normal icon so that only the new one
		// shows a chosen icon.
		int index = mEmapLayout.getChildCount();
		mCurrentId = index - 2;
		for(int i = 0; i < mChannelList.size(); i++){
			int nor = mChannelList.get(i).channelId != -1 ? BINDRES_NOR : UNBINDRES_NOR;
			mChannelList.get(i).channelView.setImageResource(nor);

		}
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(mChannelViewWidth, mChannelViewHeight, targetLeft, targetTop);
		mEmapLayout.addView(channelView, index, layoutParams);
		if(channelId == -1){
			channelView.setImageResource(UNBINDRES_CHOSE);
			openDeviceList();
		}else{
			channelView.setImageResource(BINDRES_CHOOSE);
		}			

		EmapChannelElement channelElement = new EmapChannelElement();
		channelElement.channelView = channelView;
		Point start = new Point(targetLeft, targetTop);
		Point end = new Point(targetLeft + mChannelViewWidth, targetTop + mChannelViewHeight);
		Point center = new Point(targetLeft + mChannelViewWidth/2, targetTop + mChannelViewHeight/2);
		// Markers added from the buttons carry (0,0) as relative position until their first
		// accepted drop.
		WindowParam param = new WindowParam(xInScale, yInScale, start, center, end);
		channelElement.channelParam = param;
		channelElement.channelId = channelId;
		mChannelList.add(channelElement);	
	}
	
	

	/**
	 * Measures a drawable by decoding it; if decoding fails, the returned size is {0, 0}.
	 */
	private int[] getIconSize(int imgId) {
    	int[] size = new int[2];
    	Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgId);
    	if(bitmap != null){
			size[0] = bitmap.getWidth();
			size[1] = bitmap.getHeight();
		}
    	return size;    	
    }

    /**
     * Pans and pinch-zooms the map. The matrix is built from savedMatrix, which is captured at
     * gesture start, plus the offsets of the current gesture. Marker views follow live through
     * layout params, but stored marker points and mEmapViewCenter change only when the gesture is
     * committed on release or when a second finger lands.
     */
    class EmapTouchListener implements View.OnTouchListener {
    	
    	static final int NONE = 0;
    	static final int DRAG = 1;
    	static final int ZOOM = 2;
    	Matrix matrix = new Matrix();
    	Matrix savedMatrix = new Matrix();
    	
    	float startX;
		float startY;
		float desx;
		float desy;
		int mode = NONE;
		float preScale;
		
		

    	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(mProgressDialog != null && mProgressDialog.isShowing()){
				return false;
			}
			if(mBitmap == null){
				showToast(R.string.emap_image_invalid);
				return false;
			}
			// During a marker drag, or before any map is fitted, the map does not react.
			if(mMoveChannel || mEmapViewCenter == null){
				return false;
			}
			ImageView image = mEmapView;
			
			int nFlag = (event.getAction()) & MotionEvent.ACTION_MASK;
			switch(nFlag)
			{
			
			
			case MotionEvent.ACTION_DOWN:
				
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger ends a pan, so its offset is added to the stored centre and points first.
				if(nFlag == MotionEvent.ACTION_POINTER_DOWN && mode == DRAG){
					mEmapViewCenter.x += desx;
					mEmapViewCenter.y += desy;
					for(int i = 0; i < mChannelList.size(); i++){
						mChannelList.get(i).channelParam.start.x += desx;
						mChannelList.get(i).channelParam.center.x += desx;
						mChannelList.get(i).channelParam.end.x += desx;
						mChannelList.get(i).channelParam.start.y += desy;
						mChannelList.get(i).channelParam.center.y += desy;
						mChannelList.get(i).channelParam.end.y += desy;
					}
				}
				desx = 0;
				desy = 0;
				// One pointer means DRAG and two or more mean ZOOM; with more than two, no start
				// values are taken.
				if(event.getPointerCount() <= 1){
					mode = DRAG;
				} else {
					mode = ZOOM;
				}
				if(event.getPointerCount() > 2){
					break;// touch listener 跟under image
				}
				if(mode == DRAG) {
					savedMatrix.set(image.getImageMatrix());
					startX = event.getX();
					startY = event.getY();
				} else if (mode == ZOOM) {
					// The start distance, midpoint and scale are fixed for the whole pinch, and
					// Zoomscale resets to 1 so a release without movement commits no change.
					ZoomStartdis = spacing(event);
					midPoint(event);
					savedMatrix.set(image.getImageMatrix());
					float [] scale = new float [9];
					savedMatrix.getValues(scale);
					preScale = scale[0];
					Zoomscale = 1;
				}
				break;
				
			case MotionEvent.ACTION_UP:
				
			case MotionEvent.ACTION_POINTER_UP:
				if(event.getPointerCount() > 2){
					break;// touch listener 跟under image
				}
				if(mode == ZOOM) {
					float[] matrixValue = new float[9];
					matrix.getValues(matrixValue);
					// A pinch ending below the fit scale snaps back to the fit matrix, recentres
					// the map and recomputes every marker from its relative position, clamped as
					// in addChannelView.
					if(mScale > matrixValue[0]){
						matrix.set(mEmapViewMatrix);
						Rect emapRect = new Rect();
						mEmapLayout.getGlobalVisibleRect(emapRect);
						int emapCenterX = (emapRect.left + emapRect.right)/2;
						int emapCenterY = (emapRect.top + emapRect.bottom - mExtHeight)/2;
						mEmapViewCenter.x = emapCenterX;
						mEmapViewCenter.y = emapCenterY;
						int childCount = mChannelList.size();
						float bitmapWidth = mBitmap.getWidth() * mScale;
						float bitmapHeight = mBitmap.getHeight() * mScale;
						int emapLeft = (int)(emapCenterX - bitmapWidth / 2);
						int emapRight = (int)(emapCenterX + bitmapWidth / 2);
						int emapTop = (int)(emapCenterY - bitmapHeight / 2);
						int emapButtom = (int)(emapCenterY + bitmapHeight / 2);
						for (int i = 0; i < childCount; i++) {
							int targetLeft = (int)(mChannelList.get(i).channelParam.xInParent * bitmapWidth + mEmapViewCenter.x - mChannelViewWidth/2);
							int menuHeight = mIsPortrait ? 0 : MENUHEIFHT;
							int targetTop = (int)(mChannelList.get(i).channelParam.yInParent * bitmapHeight + mEmapViewCenter.y - mChannelViewHeight + menuHeight);
							if(targetLeft < emapLeft){
								targetLeft = emapLeft + 5;
							}
							if(targetLeft > emapRight - mChannelViewWidth){
								targetLeft = emapRight - mChannelViewWidth - 5;
							}
							if(targetTop > emapButtom - mChannelViewHeight){
								targetTop = emapButtom - mChannelViewHeight - 5;
							}
							if(targetTop < emapTop){
								targetTop = emapTop + 5;
							}	
							
							mChannelList.get(i).channelParam.start.x = targetLeft;
							mChannelList.get(i).channelParam.start.y = targetTop;
							mChannelList.get(i).channelParam.center.x = targetLeft + mChannelViewWidth/2;
							mChannelList.get(i).channelParam.center.y = targetTop + mChannelViewHeight/2;
							mChannelList.get(i).channelParam.end.x = targetLeft + mChannelViewWidth;
							mChannelList.get(i).channelParam.end.y = targetTop + mChannelViewHeight;
							
							mChannelList.get(i).channelView.setLayoutParams(new AbsoluteLayout.LayoutParams(mChannelViewWidth, mChannelViewHeight, targetLeft, targetTop));
						}
						mCurrentScale = mScale;
					}else{
						// Otherwise the zoom is committed: the scale is multiplied, and the centre
						// and marker starts are scaled about the pinch midpoint. For centre x 360,
						// midX 400 and factor 2, the new centre x is (360-400)*2+400 = 320.
						mCurrentScale = mCurrentScale * Zoomscale;
						mEmapViewCenter.x = (int)((mEmapViewCenter.x - midX) * Zoomscale + midX);
						mEmapViewCenter.y = (int)((mEmapViewCenter.y - midY) * Zoomscale + midY);
						
						int childCount = mChannelList.size();
						for (int i = 0; i < childCount; i++) {
							// The extra half-width and full-height terms move the unscaled marker
							// so that its bottom-centre tip lands on the scaled point, since the
							// marker icon itself keeps its size.
							int targetLeft = (int)(((mChannelList.get(i).channelParam.start.x - midX) * Zoomscale + midX
									+ mChannelViewWidth*(Zoomscale - 1) / 2) );
							int targetTop = (int)(((mChannelList.get(i).channelParam.start.y - midY) * Zoomscale + midY
									+ mChannelViewHeight*(Zoomscale - 1)));	
							mChannelList.get(i).channelParam.start.x = targetLeft;
							mChannelList.get(i).channelParam.start.y = targetTop;
							mChannelList.get(i).channelParam.center.x = targetLeft + mChannelViewWidth/2;
							mChannelList.get(i).channelParam.center.y = targetTop + mChannelViewHeight/2;
							mChannelList.get(i).channelParam.end.x = targetLeft + mChannelViewWidth;
							mChannelList.get(i).channelParam.end.y = targetTop + mChannelViewHeight;
						}
					} 
				}
				
				// Commits the pan by adopting the view's current matrix and adding the last offset
				// to the centre and to every stored marker point.
				if(mode == DRAG) {
					matrix.set(image.getImageMatrix());
					mEmapViewCenter.x += desx;
					mEmapViewCenter.y += desy; 
					int childCount = mChannelList.size();
					for(int i = 0; i < childCount; i++){
						mChannelList.get(i).channelParam.start.x += desx;
						mChannelList.get(i).channelParam.center.x += desx;
						mChannelList.get(i).channelParam.end.x += desx;
						mChannelList.get(i).channelParam.start.y += desy;
						mChannelList.get(i).channelParam.center.y += desy;
						mChannelList.get(i).channelParam.end.y += desy;
					}
				}
				mode = NONE;	
				image.setImageMatrix(matrix);
				break;
				
			case MotionEvent.ACTION_MOVE:
				if(mBitmap == null){
					
				}else if(((mode == DRAG && mCurrentScale == mScale))){
					
				}else{
					// Offsets are measured from the gesture's start, not incrementally, which is
					// why the matrix is reset to savedMatrix on every move.
					desx = event.getX() - startX;		
					desy = event.getY() - startY;
					if(mode == DRAG) {
						matrix.set(savedMatrix);
						float [] matrixValue = new float [9];
						savedMatrix.getValues(matrixValue);
						// In landscape a map narrower than the layout cannot move sideways.
						if(!mIsPortrait && mBitmap.getWidth() * matrixValue[0] < mEmapLayout.getWidth()){
							desx = 0;
						}
					//current matrixValue[2],matrixValue[5]
						if((matrixValue[2] <= 1) && (desx >= 0)){
							if(desx > -matrixValue[2]){
								//emapview <= layout
								desx = -matrixValue[2];
							}
							if(matrixValue[2] >= mEmapLayout.getLeft()){
								desx = 0;
							}
						}else if((desx <= 0)){
							if(-desx > (matrixValue[2] + mBitmap.getWidth() * matrixValue[0] - mEmapLayout.getWidth())){				
								if(mEmapLayout.getWidth() >= mBitmap.getWidth() * matrixValue[0]){
									desx = mEmapLayout.getWidth() - mBitmap.getWidth() * matrixValue[0] - matrixValue[2];
								}else{
									desx = mEmapLayout.getWidth() - mBitmap.getWidth() * matrixValue[0] - matrixValue[2];
								}
							}
							if((matrixValue[2] + mBitmap.getWidth() * matrixValue[0] <= mEmapLayout.getRight())){
								desx = 0;
							}
						}

						// Vertical clamp: dragging down is blocked once the top edge is at or
						// below the layout top, and dragging up once the bottom edge is at or
						// above the layout bottom. Otherwise the offset is limited so the edge
						// stops at the boundary.
						if((matrixValue[5] >= mEmapLayout.getTop() && desy >= 0)
								|| matrixValue[5] + mBitmap.getHeight() * matrixValue[4] <= mEmapLayout.getBottom() && desy <= 0){
							desy = 0;
						}else if(matrixValue[5] <= 0 && desy >= 0){
							if(desy > -matrixValue[5]){
								desy = -matrixValue[5];						
							}						
						}else if(desy <= 0){
							if(-desy > (matrixValue[5] + mBitmap.getHeight() * matrixValue[4] - mEmapLayout.getHeight())){
								if(mEmapLayout.getHeight() >= mBitmap.getHeight() * matrixValue[4]){
									desy = mEmapLayout.getHeight() - mBitmap.getHeight() * matrixValue[4] - matrixValue[5];
								}else{
									desy = mEmapLayout.getHeight() - mBitmap.getHeight() * matrixValue[4] - matrixValue[5];
								}	
							}								
						}						

						matrix.postTranslate(desx, desy);
	
						int childCount =mChannelList.size();
						for(int i = 0; i < childCount; i++){
							// Markers move with the map from their stored starts; the starts
							// themselves change only when the pan is committed.
							int targetLeft = (int)(mChannelList.get(i).channelParam.start.x + desx);
							int targetTop = (int)(mChannelList.get(i).channelParam.start.y + desy);
							mChannelList.get(i).channelView.setLayoutParams(new AbsoluteLayout.LayoutParams(mChannelViewWidth, mChannelViewHeight, targetLeft, targetTop));
						}
						
					} else if (mode == ZOOM) {			
						ZoomEnddis = spacing(event);
						// For a 1000x800 ARGB_8888 map (3,200,000 bytes) at preScale 2 and a
						// distance ratio of 3, the estimate is 19,200,000, above 16,777,216. That
						// step is skipped and the previous Zoomscale remains.
						float imageSize = emapBitmapWidth * emapBitmapHeight * emapRGBAType;
						if((imageSize * ZoomEnddis / ZoomStartdis * preScale) > maxScaleSize){
							break;
						}
						Zoomscale = ZoomEnddis / ZoomStartdis;
						matrix.set(savedMatrix);
						// Scaling around the pinch midpoint keeps the point between the fingers
						// fixed on screen.
						matrix.postScale(Zoomscale, Zoomscale, midX, midY);
						int childCount =mChannelList.size();
						for(int i = 0; i < childCount; i++){
							int targetLeft = (int)(((mChannelList.get(i).channelParam.start.x - midX) * Zoomscale + midX
									+ mChannelViewWidth * (Zoomscale - 1) / 2) );
							int targetTop = (int)(((mChannelList.get(i).channelParam.start.y - midY) * Zoomscale + midY
									+ mChannelViewHeight*(Zoomscale - 1)));									
							mChannelList.get(i).channelView.setLayoutParams(new AbsoluteLayout.LayoutParams(mChannelViewWidth, mChannelViewHeight, targetLeft, targetTop));															
						}
					}
					
					image.setImageMatrix(matrix);
				}			
				break;
			}
			return true;
		}
		/**
		 * Finger distances at the start and now, their ratio for the current pinch, and the pinch
		 * centre fixed at gesture start.
		 */
		private float ZoomStartdis, ZoomEnddis, Zoomscale, midX, midY;

	    /**
	     * Euclidean distance between the first two pointers; for (100,100) and (400,500) it is
	     * 500. The event must hold at least two pointers.
	     */
	    private float spacing(MotionEvent event) {
	       float x = event.getX(0) - event.getX(1);
	       float y = event.getY(0) - event.getY(1);
	       return (float) Math.sqrt(x * x + y * y);
	    }

	    /**
	     * Stores the average of the first two pointers' positions as the pinch centre.
	     */
	    private void midPoint(MotionEvent event) {
	       midX = event.getX(0) + event.getX(1);
	       midY = event.getY(0) + event.getY(1);
	       midX /= 2;
	       midY /= 2;
	    }

    }

    
    /**
     * Picks the smaller of the two axis ratios so the whole image fits, then centres it. For a
     * 720x1000 layout and a 1000x800 image, the ratios are 0.72 and 1.25, giving scale 0.72, a
     * 720x576 image and a vertical offset of 212. The map centre comes from the layout's global
     * visible rect, lifted by mExtHeight in portrait.
     */
    private void makeImgSuitSize(int width, int height) {

		float height0 = mEmapView.getDrawable().getIntrinsicHeight();
		float width0 = mEmapView.getDrawable().getIntrinsicWidth();
		float scaleX = width  / width0;
	    float scaleY = height / height0;
	    
	    if(scaleX < scaleY)
	    	mScale = scaleX;
	    else
	    	mScale = scaleY;
	    mCurrentScale = mScale;
	    float newWidth = mScale * width0;
	    float newHeight = mScale * height0;
	    mEmapViewMatrix = null;
	    mEmapViewMatrix = new Matrix();
	    mEmapViewMatrix.postScale(mScale, mScale, 0.5f, 0.5f);
	    mEmapViewMatrix.postTranslate((width - newWidth)/2.0f, (height - newHeight)/2.0f);	    
	    mEmapView.setImageMatrix(mEmapViewMatrix);
	    int emapCenterX = 0;
	    int emapCenterY = 0;
	    Rect emapRect = new Rect();
	    mEmapLayout.getGlobalVisibleRect(emapRect);
	    emapCenterX = (emapRect.left + emapRect.right) / 2;
	    emapCenterY = (emapRect.top + emapRect.bottom - mExtHeight) / 2;  
	    mEmapViewCenter = new Point(emapCenterX, emapCenterY); 
	}

	// clears the cached editing state and closes the screen
	private void exit() {
		// Resets the static cache and deletes the temp image, so the next launch starts fresh.
		// mAPPExit stops onDestroy from caching this state again.
		mAPPExit = true;
		UIUtility.mDesc = null;
		UIUtility.mId = -1;
		UIUtility.mName = null;
		UIUtility.mPathName = null;
		UIUtility.mBEdit = false;
		UIUtility.DeleteFolder(TMP_PIC_PATH);
		setResult(RESULT_OK);
		mActivity.finish();
	}    
	
	/**
	 * Called from onDestroy; closes the channel database and releases the map and all markers.
	 */
	private void clear(){
		if(mDataBase != null && mDataBase.isOpen()){
			mDataBase.close();			
			mDataBase = null;
		}
		clearBitmap();
	}
	
	/**
	 * Removes every layout child above index 0, recycles the bitmap and resets all fit and marker
	 * state. The marker size resets to 0, so addChannelView measures it again.
	 */
	private void clearBitmap(){	
		if(mEmapLayout != null){
			int childCount = mEmapLayout.getChildCount();
			mEmapLayout.removeViews(1, childCount -1);
		}
		if(mEmapView != null){
			mEmapView.setImageResource(0);
			mEmapView.setImageBitmap(null);
			mEmapView = null;
		}
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
		mEmapViewMatrix = null;
		mMoveChannel = false;
		mCanAddChannel = false;
		mScale = 0;
		mCurrentScale = 0;
		mEmapViewCenter = null;
		mChannelViewWidth = 0;
		mChannelViewHeight = 0;
		mCurrentId = 0;
		if(mChannelList != null){
			mChannelList.clear();
		}
		
		System.gc();		
	}
	
	/**
	 * Unlike clearBitmap, this removes the map view itself but keeps markers, the list and the
	 * icon size; InsertEmap later adds a new map view at index 0.
	 */
	private void channgeBitmap(){
		if(mEmapView != null){
			mEmapLayout.removeView(mEmapView);
			mEmapView.setImageResource(0);
			mEmapView.setImageBitmap(null);
			mEmapView = null;
		}
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
		mEmapViewMatrix = null;
		mMoveChannel = false;
		mCanAddChannel = false;
		mScale = 0;
		mCurrentScale = 0;
		mEmapViewCenter = null;
	}
	
	/**
	 * In View mode a tapped marker opens EMapRealPlayActivity with its channel id; in Edit mode
	 * taps are ignored so drags can be handled instead.
	 */
	@Override
	public void onClick(View v) {
		if(mMode == Mode.Edit){
			return;
		}
		for(int i = 0; i < mChannelList.size(); i++){		
			if(mChannelList.get(i).channelView == v){
				int channelId = mChannelList.get(i).channelId;
				Intent intent = new Intent();
				intent.putExtra("channel_id", channelId);
				intent.setClass(this, EMapRealPlayActivity.class);
				startActivity(intent);				
				break;			
			}
			
		}
	}

	@Override
	public boolean onKeyDown(int nKey, KeyEvent event){
		// Back goes through exit(), so leaving this way discards the cached editing state instead
		// of keeping it.
		if(nKey == KeyEvent.KEYCODE_BACK){
			exit();
			return true;
		}
		return super.onKeyDown(nKey, event);	
	}
    
}
