/*
 * Stand-in for the device SDK's USER_INFO_NEW (com.company.NetSDK; the SDK is a JNI library that can't be had): a
 * user record of OperateUserInfoNew.
 */
package com.company.NetSDK;

import java.io.Serializable;

public class USER_INFO_NEW implements Serializable {
    public char[] name;
    public char[] passWord;
}
