/*
 * Stand-in for the component SDK's login handle (com.mm.Component.Login.LoginHandle; the component library can't be
 * had): a device session as LoginManager hands it out. handle 0 means the login failed, with the SDK's errorCode.
 */
package com.mm.Component.Login;

public class LoginHandle {
    public long handle;
    public int errorCode;
    public int dvrType;
    public int channelNumber;
    public String deviceId;
}
