/*
 * Page that lists an alarm box's parts with per-mode switches, reading the box and the mode from
 * the arguments "alarmBoxInfo" and "mode". initView reloads the box's parts by its IP from
 * AlarmPartManager. switchContent then calls refresh, which copies cached mode states from a
 * hosting BoxModeSettingActivity into each part before handing the list to BoxModeChildAdapter.
 * getChilds returns the adapter's list, which carries any toggles the user made.
 */
package com.mm.android.direct.alarm.box;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.AlarmPartManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BoxModeFragment extends BaseFragment {
	BoxModeChildAdapter mAdapter;
	AlarmBoxDevice mCurAlarmBox;

	TextView mNoInfo;
	ListView mListView;
	SharedPreferences mPrefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.alarmbox_mode_content, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mPrefs=PreferenceManager.getDefaultSharedPreferences(getActivity());
		mListView = (ListView) view.findViewById(R.id.child_device_list);
		mAdapter = new BoxModeChildAdapter(getActivity());
		Bundle argu = getArguments();
		mCurAlarmBox=(AlarmBoxDevice) argu.getSerializable("alarmBoxInfo");
		AlarmBoxHelper.AlarmBoxMode mode=(AlarmBoxHelper.AlarmBoxMode) argu.getSerializable("mode");
		// The adapter is first filled with the parts the box arrived with; the reload below
		// replaces them, and refresh then rebinds the adapter to the new list.
		mAdapter.updateData(mCurAlarmBox.getChildDevices(), mode);
		mListView.setAdapter(mAdapter);
		mNoInfo = (TextView) view.findViewById(R.id.child_no_info);
		ArrayList<AlarmPart> allAlarmParts = AlarmPartManager
				.instance().getAlarmPartByType(mCurAlarmBox.getIp());
		mCurAlarmBox.setChildDevices(allAlarmParts);
		switchContent(argu);
	}
	


	private void switchContent(Bundle data) {
		AlarmBoxHelper.AlarmBoxMode mode = (AlarmBoxHelper.AlarmBoxMode) data.getSerializable("mode");
		refresh(mCurAlarmBox.getChildDevices(), mode);
		switch (mode) {
		case HOME:
			// The label gets the mode's literal name, not a string resource.
			mNoInfo.setText("home");
			break;
		case OUTSIDE:
			mNoInfo.setText("outside");
			break;
		case CUSTOM:
			mNoInfo.setText("custom");
			break;
		default:
			break;
		}

	}

	public void refresh(ArrayList<AlarmPart> list, AlarmBoxHelper.AlarmBoxMode mode) {
		
		FragmentActivity activity=getActivity();
		// Cached states apply only when the fragment is hosted by BoxModeSettingActivity;
		// elsewhere the parts keep the mode states they were loaded with.
		if(activity instanceof BoxModeSettingActivity){
			HashMap<String,Integer> modeMap=((BoxModeSettingActivity) activity).getCacheByMode(mode);
			if(mCurAlarmBox.getChildDevices()!=null){
				for(AlarmPart p:mCurAlarmBox.getChildDevices()){
					// Each part's state is looked up by its serial name in the cache map for this
					// mode.
					p.setModeState(modeMap.get(p.getSnName()));
				}
			}
		}
		// The adapter is bound to the box's own part list, so switch edits land on the same
		// objects mCurAlarmBox holds.
		mAdapter.updateData(mCurAlarmBox.getChildDevices(),mode);

	}

	@Override
	public void handleMessage(Message message) {

	}

	public ArrayList<AlarmPart> getChilds() {
		return mAdapter.getChilds();
	}
}
