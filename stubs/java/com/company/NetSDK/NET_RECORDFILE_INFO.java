/*
 * Stand-in for the device SDK's NET_RECORDFILE_INFO (com.company.NetSDK; the SDK is a JNI library that can't be
 * had): one record file (QueryRecordFile, downloads).
 */
package com.company.NetSDK;

import java.io.Serializable;

public class NET_RECORDFILE_INFO implements Serializable {
    public int ch;
    public int nRecordFileType;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
    public int size;
    public byte bImportantRecID;
    public byte bHint;
    public char[] filename = new char[128];
    public int driveno;
    public int startcluster;
}
