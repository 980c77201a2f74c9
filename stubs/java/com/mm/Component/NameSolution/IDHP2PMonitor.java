/*
 * Stand-in for the component SDK's P2P monitor interface (com.mm.Component.NameSolution; the component library
 * can't be had): INameSolution reports each P2P link it makes.
 */
package com.mm.Component.NameSolution;

public interface IDHP2PMonitor {
    void onP2PFinish(String strDevID, String strDevIP, int iDevPort, String strClientIP, int iClientPort, int iLinkType,
            int mapPortTimes, long mapPortStartTime, long mapPortEndTime);

    void onGetPolicy(String strDevID, int policyType);
}
