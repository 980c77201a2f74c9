package com.mm.buss.prelogin;

import com.mm.Component.NameSolution.INameSolution;
import com.mm.buss.login.LoginModule;
import com.mm.db.Device;
import com.mm.db.DeviceManager;

/**
 * Hands the stored devices (video devices, door stations, alarm panels) to the P2P service, which keeps the P2P ones
 * to link ahead of use.
 */
public class PreLoginModule {

	private static final PreLoginModule INSTANCE = new PreLoginModule();

	public static PreLoginModule instance() {
		return INSTANCE;
	}

	public void setPreLoginDevice() {
		for (int type = 0; type <= 2; type++) {
			for (Device device : DeviceManager.instance().getAllDevice(type)) {
				INameSolution.instance().updatePreLoginDevice(LoginModule.instance().getLoginInfo(device));
			}
		}
	}
}
