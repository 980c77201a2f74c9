package com.mm.android.direct.alarm.eventmanager;

import com.mm.db.Messages;

/**
 * Pairs a stored Messages record with a channel name for display. Plain holder with no checks.
 */
public class MessageBean {
    
    private Messages mMessage;
    private String mChannelName;
    /**
     * @return the mMessage
     */
    public Messages getmMessage() {
        return mMessage;
    }
    /**
     * @param mMessage the mMessage to set
     */
    public void setmMessage(Messages mMessage) {
        this.mMessage = mMessage;
    }
    /**
     * @return the mChannelName
     */
    public String getmChannelName() {
        return mChannelName;
    }
    /**
     * @param mChannelName the mChannelName to set
     */
    public void setmChannelName(String mChannelName) {
        this.mChannelName = mChannelName;
    }

}
