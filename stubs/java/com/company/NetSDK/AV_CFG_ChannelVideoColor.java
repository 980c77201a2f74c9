/*
 * Stand-in for the device SDK's AV_CFG_ChannelVideoColor (com.company.NetSDK; the SDK is a JNI library that can't
 * be had): a channel's video colour config ("VideoColor").
 */
package com.company.NetSDK;

import java.io.Serializable;

public class AV_CFG_ChannelVideoColor implements Serializable {
    public AV_CFG_VideoColor[] stuColor = { new AV_CFG_VideoColor() };
}
