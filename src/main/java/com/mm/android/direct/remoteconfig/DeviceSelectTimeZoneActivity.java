/*
 * Lets the user pick a city and pushes its time zone to a device. initData reads the CFG_NTP_INFO
 * passed as "TIMEZONE" and a "deviceID", then preselects the row whose city matches the current
 * zone. Each row tap records the chosen city, and saving writes that city's name and zone index
 * into the same CFG_NTP_INFO before running SetTimeZoneTask. The result callback closes the screen
 * on success and keeps it open on failure.
 */
package com.mm.android.direct.remoteconfig;

import android.os.Bundle;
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

public class DeviceSelectTimeZoneActivity extends BaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, SetTimeZoneTask.SetTimeZoneResult {

	private ListView mTimeZoneList;
	private TimeZoneAdapter mTimeZoneAdapter;
	/**
	 * Row to preselect. Because a City's id is its list position, it doubles as the adapter
	 * position.
	 */
	private int mAreaIndex;

	private CFG_NTP_INFO mTimezone;
	/**
	 * Stays null until a row is tapped; the initial preselection does not set it.
	 */
	private CityHelper.City currentCity;
	private Device mDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.device_settings_choose_timezone);
		super.onCreate(savedInstanceState);
		// initData must run before initUI, which hands the adapter created here to the list.
		initData();
		initUI();
		initUIData();
	}

	private void initData() {
		List<CityHelper.City> cityList = CityHelper.getHelper().getCityList(this);
		mTimeZoneAdapter = new TimeZoneAdapter(this, cityList);
		mTimezone = (CFG_NTP_INFO) getIntent().getSerializableExtra("TIMEZONE");
		// -1 means no ID was passed, and mDevice then stays null.
		int deviceID = getIntent().getIntExtra("deviceID", -1);
		if (deviceID != -1){
			mDevice = DeviceManager.instance().getDeviceByID(deviceID);
		}
		mAreaIndex = 0;

		// The last city with the device's zone index wins, unless an earlier one's name and the
		// stored description contain one another. For example, if cities 3 and 7 share the index
		// and only city 3's name matches, the loop stops at 3; with no name match it ends at 7.
		// With no index match the first row is used.
		if (mTimezone != null) {
			for (CityHelper.City city : cityList) {
				if (mTimezone.emTimeZoneType == city.getTimeZoneIndex()) {
					mAreaIndex = city.id;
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

		ImageView save = (ImageView) findViewById(R.id.title_right_image);
		save.setVisibility(View.VISIBLE);
		save.setBackgroundResource(R.drawable.title_save_btn);
		save.setOnClickListener(this);

		mTimeZoneList = (ListView) findViewById(R.id.time_zone_list);
		mTimeZoneList.setAdapter(mTimeZoneAdapter);
		mTimeZoneList.setOnItemClickListener(this);
	}

	private void initUIData() {
		// setCurPosition marks the row as chosen, and setSelection scrolls the list to it.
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
	

	private void saveTimeZone() {
		// Saving requires a row tap, even when a row was preselected on entry.
		if (currentCity == null){
			showToast(R.string.empty_timezone);
			return;
		}
		showProgressDialog(R.string.common_msg_wait, false);
		// The description holds exactly the name bytes in the default charset, zero-terminated.
		Arrays.fill(mTimezone.szTimeZoneDesc, (byte) 0);
		// At most length-1 bytes are copied, so after the fill the last byte is always zero. For
		// example, a 10-byte name in a 64-byte array copies all 10 bytes.
		System.arraycopy(currentCity.name.getBytes(), 0, mTimezone.szTimeZoneDesc, 0,
				Math.min(currentCity.name.getBytes().length, mTimezone.szTimeZoneDesc.length - 1));
		mTimezone.emTimeZoneType = currentCity.getTimeZoneIndex();
		// The task receives the edited mTimezone and reports back to onSetTimeZoneResult on this
		// activity.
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
		// 0 means the device accepted the setting; any other value is treated as failure.
		if (0 == resultFlg) {
			showToast(R.string.time_zone_sync_ok);
			finish();
		}else{
			// On failure the screen stays open, so the user can retry.
			showToast(R.string.time_zone_sync_err);
		}
	}

}
