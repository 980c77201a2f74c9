/*
 * Holds the main and sub stream encoding values that SetStreamTask copies into a device's first
 * main and first extra stream. It implements Serializable, and each field has a plain getter and
 * setter with no validation.
 */
package com.mm.android.direct.devicemanager;

import java.io.Serializable;

public class StreamValueBean implements Serializable {

    /**
     * SetStreamTask does not read this field; it always writes both the main and the sub values.
     */
    private int streamType;

    private int bitRate_main;
    /**
     * Float; SetStreamTask derives the main stream's I-frame interval as twice this value.
     */
    private float frameRate_main;
    private int nWidth_main;
    private int nHeight_main;

    /**
     * The sub fields go to stuExtraStream[0]; any left unset stay 0 and are written to the device
     * as 0.
     */
    private int bitRate_sub;
    private float frameRate_sub;
    private int nWidth_sub;
    private int nHeight_sub;

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    
    public int getBitRate_main() {
        return bitRate_main;
    }

    public void setBitRate_main(int bitRate_main) {
        this.bitRate_main = bitRate_main;
    }

    public float getFrameRate_main() {
        return frameRate_main;
    }

    public void setFrameRate_main(float frameRate_main) {
        this.frameRate_main = frameRate_main;
    }

    public int getnWidth_main() {
        return nWidth_main;
    }

    public void setnWidth_main(int nWidth_main) {
        this.nWidth_main = nWidth_main;
    }

    public int getnHeight_main() {
        return nHeight_main;
    }

    public void setnHeight_main(int nHeight_main) {
        this.nHeight_main = nHeight_main;
    }

    public int getBitRate_sub() {
        return bitRate_sub;
    }

    public void setBitRate_sub(int bitRate_sub) {
        this.bitRate_sub = bitRate_sub;
    }

    public float getFrameRate_sub() {
        return frameRate_sub;
    }

    public void setFrameRate_sub(float frameRate_sub) {
        this.frameRate_sub = frameRate_sub;
    }

    public int getnWidth_sub() {
        return nWidth_sub;
    }

    public void setnWidth_sub(int nWidth_sub) {
        this.nWidth_sub = nWidth_sub;
    }

    public int getnHeight_sub() {
        return nHeight_sub;
    }

    public void setnHeight_sub(int nHeight_sub) {
        this.nHeight_sub = nHeight_sub;
    }


}
