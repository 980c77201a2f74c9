/*
 * Lists the parts of the first alarm box known to DeviceManager. On a background thread it gets
 * the box's login handle from LoginModule and asks the device for its code-ID count. It then
 * requests a list of that size and turns each entry into an AlarmPart named by its serial number,
 * carrying the entry's enable flag. The listener receives the list, or null when no box exists, on
 * the UI thread.
 */
package com.mm.buss.alarmbox;

import android.os.AsyncTask;
import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CODEID_INFO;
import com.company.NetSDK.NET_GET_CODEID_COUNT;
import com.company.NetSDK.NET_GET_CODEID_LIST;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.login.LoginModule;
import com.mm.db.AlarmBoxDevice;
import com.mm.db.AlarmPart;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class GetAlarmBoxChildsTask extends AsyncTask<Void,Void,ArrayList<AlarmPart>>{

	GetChildFininshListener mListener;

	public static interface GetChildFininshListener {
		public void callbackResult(ArrayList<AlarmPart> boxMap);
	}

	public GetAlarmBoxChildsTask(GetChildFininshListener listener) {
		mListener = listener;
	}

	@Override
	protected ArrayList<AlarmPart> doInBackground(Void... params) {
		// Only the first device returned by getAllDevice(2) is used, and it is cast to
		// AlarmBoxDevice.
		List<Device> boxList = DeviceManager.instance().getAllDevice(2);
		if (boxList == null || boxList.size() == 0) {
			// Returns null rather than an empty list, so the listener must handle null.
			return null;
		}

		AlarmBoxDevice curBoxDevice = (AlarmBoxDevice) boxList.get(0);
		ArrayList<AlarmPart> partList = new ArrayList<AlarmPart>();
		LoginHandle handle = LoginModule.instance().getLoginHandle(
				curBoxDevice);

		NET_GET_CODEID_COUNT code = new NET_GET_CODEID_COUNT();
		boolean ret = INetSDK.QueryDevState(handle.handle,
				5484, code, 5000);
		// A count of 0 yields an empty list. The first query's boolean result is not checked; only
		// the count it filled in is used.
		if (code.nCodeIDCount == 0) {
		} else {
			NET_GET_CODEID_LIST code2 = new NET_GET_CODEID_LIST(
					code.nCodeIDCount);
			// The second query is sized by the count from the first, through the
			// NET_GET_CODEID_LIST constructor.
			ret = INetSDK.QueryDevState(handle.handle,
					5485, code2, 5000);
			if (ret) {
				for (NET_CODEID_INFO info : code2.pstuCodeIDInfo) {
					AlarmPart part = new AlarmPart();
					// The serial number serves as both display name and serial. trim strips
					// leading and trailing characters up to U+0020, which includes NUL padding.
					part.setName(new String(info.szSerialNumber).trim());
					part.setSnName(new String(info.szSerialNumber).trim());

					part.setEnable(info.bEnable);
					partList.add(part);
					Log.i("waylen", info.bEnable + "");
				}
			}
		}



		return partList;
	}

	@Override
	protected void onPostExecute(ArrayList<AlarmPart> result) {

		super.onPostExecute(result);

		// The listener is called without a null check, and it receives null when no box was found.
		mListener.callbackResult(result);
	}

}
