/*
 * Stand-in for the component SDK's login details (com.mm.Component.Login; the component library can't be had): what
 * LoginManager logs in with and what INameSolution pre-logs in. address is the host, or the serial of a P2P device.
 */
package com.mm.Component.Login;

public class LoginInfo {
    public String deviceId;
    public String address;
    public int port;
    public String userName;
    public String password;
    public boolean p2p;
}
