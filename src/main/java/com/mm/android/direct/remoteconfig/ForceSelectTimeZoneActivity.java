/*
 * Forces the user to pick a time zone for a device before leaving the screen. The back arrow is
 * hidden and the back key is ignored, so the only exit is saving. The matching and preselection of
 * the received CFG_NTP_INFO are the same as in DeviceSelectTimeZoneActivity. Saving always runs
 * SetTimeZoneTask, even when no row was tapped. The result is then reported to the caller as
 * result code 1000 or 1001, and the screen finishes in both cases.
 */
package com.mm.android.direct.remoteconfig;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_NTP_INFO;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.buss.querystate.SetTimeZoneTask;
import com.mm.db.Device;
import com.mm.db.DeviceManager;
import com.mm.logic.utility.StringUtility;

import java.util.Arrays;
import java.util.List;

public class ForceSelectTimeZoneActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SetTimeZoneTask.SetTimeZoneResult {

	private ListView mTimeZoneList;
	private TimeZoneAdapter mTimeZoneAdapter;
	private int mAreaIndex;

	private CFG_NTP_INFO mTimezone;
	private CityHelper.City currentCity;
	private Device mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.device_settings_choose_timezone);
		super.onCreate(savedInstanceState);
		initData();
		initUI();
		initUIData();
	}

	private void initData() {
		List<CityHelper.City> cityList = CityHelper.getHelper().getCityList(this);
		mTimeZoneAdapter = new TimeZoneAdapter(this, cityList);
		mTimezone = (CFG_NTP_INFO) getIntent().getSerializableExtra("TIMEZONE");
		int deviceID = getIntent().getIntExtra("deviceID", -1);
		if (deviceID != -1){
			mDevice = DeviceManager.instance().getDeviceByID(deviceID);
		}
		mAreaIndex = 0;
		// Logs the description received from the device before matching it against city names.
		Log.e("时区描述", StringUtility.byteArray2String(mTimezone.szTimeZoneDesc));

		// The last city with the device's zone index wins, unless a city's name and the stored
		// description contain one another, which stops the search. With no index match the first
		// row stays selected.
		if (mTimezone != null) {
			for (CityHelper.City city : cityList) {
				if (mTimezone.emTimeZoneType == city.getTimeZoneIndex()) {
					mAreaIndex = city.id;
					Log.e("城市描述", city.name);
					if (StringUtility.byteArray2String(mTimezone.szTimeZoneDesc).contains(city.name) || city.name.contains(StringUtility.byteArray2String(mTimezone.szTimeZoneDesc))){
						break;
					}
				}
			}
		}
	}

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.cloud_add_device_time_zone);
		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_back_btn_s);
		back.setOnClickListener(this);
		// The back arrow is hidden, so its click case in onClick cannot be reached from the UI.
		back.setVisibility(View.GONE);

		
		ImageView save = (ImageView) findViewById(R.id.title_right_image);
		save.setVisibility(View.VISIBLE);
		save.setBackgroundResource(R.drawable.title_save_btn);
		save.setOnClickListener(this);

		mTimeZoneList = (ListView) findViewById(R.id.time_zone_list);
		mTimeZoneList.setAdapter(mTimeZoneAdapter);
		mTimeZoneList.setOnItemClickListener(this);
	}

	private void initUIData() {
		mTimeZoneAdapter.setCurPosition(mAreaIndex);
		mTimeZoneList.setSelection(mAreaIndex);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.title_right_image:
			saveTimeZone();
			break;
		}

	}
	/**
	 * Swallows the back key, so the screen can only close through onSetTimeZoneResult.
	 */
	@Override
	public void onBackPressed() {}
	private void saveTimeZone() {
		showProgressDialog(R.string.common_msg_wait, false);
		// With no row tapped, the configuration is sent back to the device exactly as it was
		// received.
		if (null != currentCity) {
			Arrays.fill(mTimezone.szTimeZoneDesc, (byte) 0);
			// Copies at most length-1 bytes into the zeroed array, so the description always stays
			// zero-terminated.
			System.arraycopy(currentCity.name.getBytes(), 0, mTimezone.szTimeZoneDesc, 0,
					Math.min(currentCity.name.getBytes().length, mTimezone.szTimeZoneDesc.length - 1));
			Log.e("保存时区描述", StringUtility.byteArray2String(mTimezone.szTimeZoneDesc));
			mTimezone.emTimeZoneType = currentCity.getTimeZoneIndex();
		}
		SetTimeZoneTask task = new SetTimeZoneTask(mDevice, mTimezone, this);
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mTimeZoneAdapter.setCurPosition(position);
		mTimeZoneAdapter.notifyDataSetChanged();
		currentCity = mTimeZoneAdapter.getCurCity();
	}

	@Override
	public void onSetTimeZoneResult(int resultFlg) {
		hindProgressDialog();
		if (0 == resultFlg) {
			showToast(R.string.time_zone_sync_ok);
			// 1000 tells the caller that the device accepted the zone, and 1001 that it did not.
			setResult(1000);
			finish();
		}else{
			showToast(R.string.time_zone_sync_err);
			setResult(1001);
			finish();
		}
	}

}
