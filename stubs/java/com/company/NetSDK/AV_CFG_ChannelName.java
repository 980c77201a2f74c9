/*
 * Stand-in for the device SDK's channel title struct (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): a channel's name ("ChannelTitle"), read and written by the app's channel-name module.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_ChannelName implements Serializable {
    public String szName = "";
}
