/*
 * Stand-in for the device SDK's NET_CTRL_RESTORE_EXCEPT (com.company.NetSDK; the SDK is a JNI library that can't
 * be had): the restore-defaults control (ControlDevice 435): configs named in szCfgName ("A&&B") are kept.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_CTRL_RESTORE_EXCEPT implements Serializable {
    public byte[] szCfgName = new byte[0];
}
