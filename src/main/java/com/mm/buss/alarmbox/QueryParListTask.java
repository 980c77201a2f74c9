/*
 * Collects every wireless device registered on a device, 20 per query, and passes the list to the
 * listener along with the device id and an error code.
 */
package com.mm.buss.alarmbox;

import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_GET_WIRELESS_DEVICE_STATE;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.base.BaseTask;
import com.mm.db.Device;

import java.util.ArrayList;
import java.util.List;

public class QueryParListTask extends BaseTask {

    private List<NET_WIRELESS_DEVICE_INFO> mPartList;
    private OnQueryParListListener mListener;

    public QueryParListTask(Device dev, OnQueryParListListener listener) {
        mLoginDevice = dev;
        mListener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... strings) {
        Log.i("info", "login ok");
        mPartList = getPartList(loginHandle, 20);
        // An empty list is treated like a failed query, so a device with no parts is reported with
        // GetLastError.
        if (mPartList == null || mPartList.size() == 0) {
            return INetSDK.GetLastError();
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null) {
            // The device id is passed so the listener can tell which device the list belongs to.
            mListener.onQueryParListResult(result, mLoginDevice.getId(), mPartList);
        }
    }

    /**
     * Paging starts at index 0 and advances by nQueryNum, pageSize parts a page. It stops when a
     * query fails or a page comes back short.
     */
    private List<NET_WIRELESS_DEVICE_INFO> getPartList(LoginHandle loginHandle, int pageSize) {
        NET_GET_WIRELESS_DEVICE_STATE parState = new NET_GET_WIRELESS_DEVICE_STATE(pageSize);
        boolean ret = false;
        parState.nStartIndex = 0;
        List<NET_WIRELESS_DEVICE_INFO> tempList = new ArrayList<NET_WIRELESS_DEVICE_INFO>();
        // The loop stops at the first false from QueryDevState; entries collected from earlier
        // pages are kept and returned.
        while ((ret = INetSDK.QueryDevState(loginHandle.handle,
                5497, parState, 1000 * 10))) {
            for (int i = 0; i < parState.nRetQueryNum; i++) {
                // Only the first nRetQueryNum entries of pstuDeviceInfo are filled for this page.
                tempList.add(parState.pstuDeviceInfo[i]);
            }

            // A short page is the last one; the next page gets its own entries.
            if (parState.nRetQueryNum < parState.nQueryNum) {
                break;
            }
            // Example with page size 20: queries start at 0, 20 and 40; if the third returns 7
            // entries, the loop stops with 47.
            int next = parState.nStartIndex + parState.nQueryNum;
            parState = new NET_GET_WIRELESS_DEVICE_STATE(pageSize);
            parState.nStartIndex = next;
        }
        return tempList;
    }

    public interface OnQueryParListListener {
        void onQueryParListResult(int errCode, int deviceId, List<NET_WIRELESS_DEVICE_INFO> partList);
    }

}
