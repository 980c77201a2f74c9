/*
 * Stand-in for the device SDK's CFG_ENCODE_INFO (com.company.NetSDK; the SDK is a JNI library that can't be had):
 * a channel's encode config ("Encode"): 3 main and 3 extra streams.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class CFG_ENCODE_INFO implements Serializable {
    public CFG_VIDEOENC_OPT[] stuMainStream = new CFG_VIDEOENC_OPT[3];
    public CFG_VIDEOENC_OPT[] stuExtraStream = new CFG_VIDEOENC_OPT[3];

    public CFG_ENCODE_INFO() {
        for (int i = 0; i < 3; i++) {
            stuMainStream[i] = new CFG_VIDEOENC_OPT();
            stuExtraStream[i] = new CFG_VIDEOENC_OPT();
        }
    }
}
