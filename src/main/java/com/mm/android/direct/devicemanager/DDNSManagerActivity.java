/*
 * Lets the user sign in to a device-listing account on one of several server types, then copies
 * that account's devices into the local device store. The saved name, password and server type are
 * read from the "dss_config" preferences on create, and only the name is shown in the form. Each
 * login writes them back, then a worker thread fetches the device list, inserts devices it does
 * not already hold, and posts a result code to mHandler. The handler records the login flags and
 * finishes on success. The back key, the title icon or a "back" broadcast all leave through
 * exit(), which also releases the dialog and the receiver.
 */
package com.mm.android.direct.devicemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.gdmssphone.OEMConfig;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class DDNSManagerActivity extends BaseActivity {
	private EditText mUserName, mPassword;
	private Button mLoginBtn, mModifyBtn, mLogoutBtn;
	private TextView mRegisterBtn, mFindBtn, mUserTextView;
	
	private String mDDNSName, mDDNSPassword;
	/**
	 * Server type, used as an index into types (0 to 2), or 4 when loginDDNS classes an e-mail
	 * style name as its own type; 4 is always displayed as index 0.
	 */
	private int mDDNSDeviceType;
	private CheckBox mAutoBox;
	private final static int GETDEVICES = 100;
	private List<Device> mDeviceList = new ArrayList<Device>();
	/**
	 * Worker started by getDDNSDeviceList. A new one only starts after the previous one is joined,
	 * and exit() interrupts it.
	 */
	private Thread mRefreshThread;
	private Spinner mDeviceSpinner;
	
	private View mLoginLayout;
	private View mManagerLayout;
	
	/**
	 * Server type labels: two entries when OEMConfig reports the OS-version flag as "true",
	 * otherwise three, so index 2 exists only in the second case.
	 */
	private String[] types;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UIUtility.checkInit(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ddns_manager);
		initDDNSAccount();
		initUI();
		// The receiver registered here is released by clear(), from exit() or onDestroy.
		Register();
		
		// initUI has already shown the login form, so a true "accountManger" extra replaces it
		// with the manager view.
		boolean accountManger = false;
		if(getIntent().getExtras() != null) {
			accountManger = getIntent().getExtras().getBoolean("accountManger", false); 
		}
		
		if(accountManger) {
			showAccountManager();
		}
	}
	
	@Override
	protected void onDestroy() {
		clear();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mUserName.setError(null);
		mUserName.clearFocus();
		mPassword.clearFocus();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so the default back handling does not also run after
		// exit().
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Return results to the caller
			this.setResult(Activity.RESULT_OK, null);
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * clear() runs again from onDestroy after finish(), but both of its steps test and null their
	 * field, so the second call does nothing.
	 */
	private void exit(){
		if(mRefreshThread!=null && mRefreshThread.isAlive()) {
			mRefreshThread.interrupt();
			mRefreshThread = null;
		}
		clear();
		finish();	
	}
	
	private void Register(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("back");
		mBroadcast = new Broadcast();
		registerReceiver(mBroadcast, filter);
	}
	
	private void unRegister(){
		if (mBroadcast!=null) {
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
	}
	
	/**
	 * With nothing saved, these give an empty name and password and server type 0.
	 */
	private void initDDNSAccount() {
		SharedPreferences sharedPref = this.getSharedPreferences("dss_config",
                Context.MODE_PRIVATE);
		mDDNSName = sharedPref.getString("ddnsName", "");
        mDDNSPassword = sharedPref.getString("ddnsPassword", "");
        mDDNSDeviceType = sharedPref.getInt("ddnsType", 0);
	}
	
	private TextView ddnsServerText;
	private TableRow ddnsServerRow;
	private Animation mAnimationLeft, mAnimationRight;
	private ImageView mLeftImage;
	private void initUI(){
		ddnsServerText = (TextView) findViewById(R.id.ddns_service_text);
		ddnsServerRow = (TableRow) findViewById(R.id.ddns_server_row);
		ddnsServerRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ddnsServerType();
			}
		});
		
		// Left slide is played when the manager view appears, right slide when the login form
		// returns.
		mAnimationLeft = AnimationUtils.loadAnimation(this,R.anim.slide_left);
		mAnimationRight = AnimationUtils.loadAnimation(this,R.anim.slide_right);
		
		mLeftImage = (ImageView)findViewById(R.id.title_left_image);
		mLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
		mLeftImage.setVisibility(View.VISIBLE);
		mLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK, null);
				exit();
				finish();
			}
		});
		
		TextView titleCenter = (TextView)findViewById(R.id.title_center);
		titleCenter.setText(R.string.ddns_dev_ddns);
		
		mLoginLayout = findViewById(R.id.login_layout);
		
		mUserName = (EditText) findViewById(R.id.ddns_username);
		mUserName.setText(mDDNSName);
		mPassword = (EditText) findViewById(R.id.ddns_password);
		
		mAutoBox = (CheckBox) findViewById(R.id.auto_login);
		mFindBtn = (TextView) findViewById(R.id.find_password);
		mFindBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findPassword();
			}
		});
		mLoginBtn = (Button) findViewById(R.id.ddns_login);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loginDDNS();
			}
		});
		
		mRegisterBtn = (TextView) findViewById(R.id.ddns_register);
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goRegisiter();
			}
		});
		
		mDeviceSpinner = (Spinner) mLoginLayout.findViewById(R.id.spinner_device);
		if(OEMConfig.instance().getIsOSVersion().equals("true")){
			types = new String[]{
					getString(R.string.ddns_p2p),
					getString(R.string.ddns_quick)};
		}
		else{
			types = new String[]{
					getString(R.string.ddns_p2p),
					getString(R.string.ddns_quick),
					getString(R.string.ddns_dahua)};
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mDeviceSpinner.setAdapter(adapter);
		// Type 4 has no label of its own. For example, a saved 4 selects index 0 and shows the
		// first label.
		int type = mDDNSDeviceType == 4 ? 0 : mDDNSDeviceType; 
		mDeviceSpinner.setSelection(type);
		ddnsServerText.setText(types[type]);
		
		mManagerLayout = findViewById(R.id.modify_layout);
		
		mLogoutBtn = (Button) findViewById(R.id.login_out);
		mLogoutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logging out clears both login flags and the typed password. The saved name and
				// password stay in the preferences.
				SharedPreferences sharedPref = DDNSManagerActivity.this.getSharedPreferences("dss_config",
	                    Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putBoolean("ddnsAutoLogin", false);
				editor.putBoolean("ddnsLogined", false);
				editor.commit();
				
				mPassword.setText("");
				
				showLogin(true);
			}
		});
		mModifyBtn = (Button) findViewById(R.id.edit_password);
		mModifyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});
		
		if(type==0||type == 4){
			mModifyBtn.setVisibility(View.GONE);
		}
		
		mUserTextView = (TextView) findViewById(R.id.ddns_username_text);
		setUserNameStyle();
		
		showLogin(false);
	}
	
	private void setUserNameStyle() {
		// Types 0 and 4 take a plain user name: no e-mail hint, and the find-password and register
		// links are greyed out and made unclickable. Every other type expects an e-mail address
		// and enables both links.
		if (mDDNSDeviceType == 0 || mDDNSDeviceType == 4) {
			mUserTextView.setText(getString(R.string.ddns_register_username_user));
			mUserName.setHint("");
			mFindBtn.setClickable(false);
			mFindBtn.setTextColor(getResources().getColor(R.color.common_list_text18_gray2));
			mRegisterBtn.setClickable(false);
			mRegisterBtn.setTextColor(getResources().getColor(R.color.common_list_text18_gray2));

		} else {
			mUserTextView.setText(getString(R.string.ddns_register_username));
			mUserName.setHint("xxx@xxx.com");
			mFindBtn.setClickable(true);
			mFindBtn.setTextColor(getResources().getColor(R.color.colour_nav_black_n));
			mRegisterBtn.setClickable(true);
			mRegisterBtn.setTextColor(getResources().getColor(R.color.colour_nav_black_n));
		}
	}
	/**
	 * Preselects the current type, with 4 shown as 0. Picking an entry stores its index, so a 4
	 * becomes 0 here until loginDDNS derives it again.
	 */
	private void ddnsServerType(){
		int x = mDDNSDeviceType == 4 ? 0 : mDDNSDeviceType;
		new AlertDialog.Builder(this).setTitle(R.string.ddns_device).setSingleChoiceItems(types, x, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDDNSDeviceType = which;
				ddnsServerText.setText(types[which]);
				setUserNameStyle();
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * startActivity throws when no app can handle the view intent. The error is caught and shown
	 * as a toast.
	 */
	private void openBrowser(String url) {
		Uri uri = Uri.parse(url);  
		Intent it  = new  Intent(Intent.ACTION_VIEW, uri);     
		try {
			startActivity(it); 
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.common_msg_unknow_error), 2000).show();
		}
	}
	
	private void goRegisiter() {
		String url = "";
		// Type 1 opens the first service's page. Every other type, including 0 and 4, opens the
		// second.
		if (mDDNSDeviceType == 1) {
			url = "http://www.service-one.example/users/registerLink";
		} else {
			url = "http://www.service-two.example/users/registerLink";
		}
		openBrowser(url);
	}
	
	private void findPassword() {
		String url = "";
		if (mDDNSDeviceType == 1) {
			url = "http://www.service-one.example/users/getpass";
		} else {
			url = "http://www.service-two.example/users/getpass";
		}
		openBrowser(url);
	}
	
	private void modifyPassword() {
		String url = "";
		if (mDDNSDeviceType == 1) {
			url = "http://www.service-one.example";
		} else {
			url = "http://www.service-two.example";
		}
		openBrowser(url);
	}
	
	/**
	 * Lets another screen close this one by broadcasting the "back" action.
	 */
	private class Broadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("back")){
				exit();
			}
		}
	}
	
	private Broadcast mBroadcast;
	
	/**
	 * Only an empty trimmed name is rejected; an empty password is sent as is. All three values
	 * are saved before fetching, so they persist even when the login fails.
	 */
	private void loginDDNS() {
		mDDNSName = mUserName.getText().toString().trim();
		if (mDDNSName.length() == 0) {
			mUserName.setError(getString(R.string.cloud_disk_account_null));
			mUserName.requestFocus();
			return;
		}
		mDDNSPassword = mPassword.getText().toString().trim();
		
		// An e-mail style account on any other server type is treated as type 4
		if (mDDNSDeviceType!=2 && mDDNSDeviceType!=1 && mDDNSName.contains("@")) {
			// For example, type 0 with name "a@b" becomes 4, while type 1 or 2 with the same name
			// keeps its type.
			mDDNSDeviceType = 4;
		}
		
		SharedPreferences sharedPref = this.getSharedPreferences("dss_config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("ddnsName", mDDNSName);
		editor.putString("ddnsPassword", mDDNSPassword);
		editor.putInt("ddnsType", mDDNSDeviceType);
		editor.commit();
		
		getDDNSDeviceList();
	}
	
	/**
	 * The progress dialog cannot be cancelled, so it stays up until the worker dismisses it or
	 * clear() runs.
	 */
	private void getDDNSDeviceList() {
		mProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_title), getString(R.string.common_msg_wait));
		mProgressDialog.setCancelable(false);
		// Captured in a local so the worker dismisses the dialog it was started with, even after
		// mProgressDialog is nulled by clear().
		final ProgressDialog progressDialog = mProgressDialog;
		// Blocks the UI thread until any earlier worker has ended, so two workers never fill
		// mDeviceList at once.
		waitThreadJoin();
		mRefreshThread = new Thread() {
			@Override
            public void run() {
				// getDeviceListByAccount fills the cleared list, and its return code reaches the
				// handler in arg1.
				mDeviceList.clear();
				int ret = LoginModule.instance().getDeviceListByAccount(mDDNSName, mDDNSPassword, mDDNSDeviceType, mDeviceList);
				for (Device device : mDeviceList) {
					// A device is inserted only when its name is new and its IP and port pair is
					// new as well, so a repeated login does not add it twice.
					if(!DeviceManager.instance().isNameExist(device.getDeviceName(), 0) 
							&& !DeviceManager.instance().isDevExist(device.getIp(), String.valueOf(device.getPort()), 0)){
						DeviceManager.instance().insertCloudDevice(device, getString(R.string.remote_chn_num), getString(R.string.fun_alarm_out));
					}
				}
				Message msg = new Message();
				msg.what = GETDEVICES;
				msg.arg1 = ret;			
				mHandler.sendMessage(msg);
				progressDialog.dismiss();
			}
		};
		mRefreshThread.start();
	}
	
	private Handler mHandler = new Handler() {//处理handler消息
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the activity has begun finishing are dropped.
			if(isFinishing()) return;
			switch (msg.what) {
				case GETDEVICES:
					// Timeout is the default text. A code other than 0, -1, 1 or 2 keeps it,
					// commits no flag change and leaves the form open; for example, 3 shows the
					// timeout toast.
					int ret = R.string.common_msg_request_timeout;
					SharedPreferences sharedPref = DDNSManagerActivity.this.getSharedPreferences("dss_config",
			                Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					boolean auto = mAutoBox.isChecked();
					// 0 means success: auto-login follows the checkbox, the logged-in flag is set,
					// and the screen closes with RESULT_OK.
					if(msg.arg1==0){
						editor.putBoolean("ddnsAutoLogin", auto);
						editor.putBoolean("ddnsLogined", true);
						editor.commit();
						setResult(Activity.RESULT_OK); 
						finish();
					}
					else{
						switch (msg.arg1) {
						case -1:
							editor.putBoolean("ddnsAutoLogin", false);
							editor.putBoolean("ddnsLogined", false);
							ret = R.string.common_msg_request_timeout;
							break;
						// 1 means the login worked but the account has no devices. The flags are
						// saved as for success, the toast is shown, and the screen still closes
						// with RESULT_OK.
						case 1:
							editor.putBoolean("ddnsAutoLogin", auto);
							editor.putBoolean("ddnsLogined", true);
							ret = R.string.ddns_empty_dev;
							break;
						// 2 clears both flags and shows the login error text, and the form stays
						// open for another try.
						case 2:
							editor.putBoolean("ddnsAutoLogin", false);
							editor.putBoolean("ddnsLogined", false);
							ret = R.string.common_msg_pwd_modify_login_error;
							break;
						}
						editor.commit();
						
						showToast(ret);
						if(ret == R.string.ddns_empty_dev){
							setResult(Activity.RESULT_OK); 
		    				finish();
						}
					}
					break;
			}
		}
	};
	
	private void showAccountManager() {
		mLoginLayout.setVisibility(View.GONE);
		mManagerLayout.setVisibility(View.VISIBLE);
		mManagerLayout.startAnimation(mAnimationLeft);
	}
	
	/**
	 * The animation plays only when flag is true, so the first display in initUI appears without
	 * one.
	 */
	private void showLogin(boolean flag) {
		mLoginLayout.setVisibility(View.VISIBLE);
		if(flag) {
			mLoginLayout.startAnimation(mAnimationRight);
		}
		mManagerLayout.setVisibility(View.GONE);
	}

	/**
	 * If the join is interrupted, the reference is kept and the next call waits on it again.
	 */
	private void waitThreadJoin() {
		if (mRefreshThread != null) {
			try {
				mRefreshThread.join();
				mRefreshThread = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void clear(){
		dismissDialog();
		unRegister();

	}
	
	private void dismissDialog(){
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
