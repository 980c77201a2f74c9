/*
 * Stand-in for the device SDK's CFG_COMMGLOBAL_INFO (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): an alarm panel's arming config ("CommGlobal"): scenes home, away, custom.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_COMMGLOBAL_INFO implements Serializable {
    public boolean bEnable;
    public int emCurrentScene;
    public CFG_SCENE_INFO[] stuScense = new CFG_SCENE_INFO[3];

    /** Each scene gets room for n alarm-input channels. */
    public CFG_COMMGLOBAL_INFO(int n) {
        for (int i = 0; i < stuScense.length; i++) {
            stuScense[i] = new CFG_SCENE_INFO();
            stuScense[i].pnAlarmInChannels = new int[n];
        }
    }
}
