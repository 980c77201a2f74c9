package com.mm.buss.remotedevice;

import com.company.NetSDK.CFG_REMOTE_DEVICES;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.params.RemoteDeviceInfo;

import java.util.List;

/**
 * The cameras connected to a recorder, from its "RemoteDevice" config. Blocking: call it off the UI
 * thread.
 */
public class RemoteDeviceModule {
	private static RemoteDeviceModule mModule;

	public static synchronized RemoteDeviceModule instance() {
		if (mModule == null) {
			mModule = new RemoteDeviceModule();
		}
		return mModule;
	}

	/** Adds the device's cameras to cameras; 0, or the login's or the SDK's error. */
	public int getCameras(Device device, List<RemoteDeviceInfo> cameras) {
		LoginHandle login = LoginModule.instance().getLoginHandle(device);
		if (login.handle == 0) {
			return login.errorCode;
		}
		CFG_REMOTE_DEVICES devices = new CFG_REMOTE_DEVICES();
		char[] buffer = new char[32 * 1024];
		int result = 0;
		if (INetSDK.GetNewDevConfig(login.handle, "RemoteDevice", -1, buffer, buffer.length, new Integer(0), 5000)
				&& INetSDK.ParseData("RemoteDevice", buffer, devices, null)) {
			for (int i = 0; i < devices.nCount; i++) {
				cameras.add(new RemoteDeviceInfo(devices.stuDevices[i].szDeviceType, devices.stuDevices[i].nChannel));
			}
		} else {
			result = INetSDK.GetLastError();
		}
		LoginManager.instance().release(String.valueOf(device.getId()));
		return result;
	}
}
