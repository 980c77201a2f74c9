/*
 * Holds the start and end of a playback time range and turns calendar and time-picker picks into
 * listener calls. The calendar is opened with showCalendarPopwindow. selectStartDate or
 * selectEndDate then opens the matching time picker and closes the calendar. selectStartTime or
 * selectEndTime stores the final value and closes the picker. clickItem opens a channel with
 * whatever range is stored, and validEndTime checks that range before playback. All three
 * listeners are optional, and each call skips the ones that are not set.
 */
package com.mm.android.direct.playbackcontrol;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playbackinterface.IOpenChannel;
import com.mm.android.direct.playbackinterface.IPopwindowStates;
import com.mm.android.direct.playbackinterface.ITimeStates;
import com.mm.db.Channel;
import com.mm.logic.utility.TimeUtils;

import java.util.Date;

public class PlaybackTabController
{
    /**
     * TYPE_START picks the start calendar in showCalendarPopwindow; any other value, TYPE_End
     * included, picks the end calendar.
     */
    public final static int TYPE_START = 1;
    public final static int TYPE_End = 2;
    private Date mStartTime;
    private Date mEndTime;
    private ITimeStates mITimeStates;
    private IPopwindowStates mIPopwindowStates;
    private IOpenChannel mIOpenChannel;
    
    public void setITimeStates(ITimeStates iTimeStates)
    {
        mITimeStates = iTimeStates;
    }

    public void setIPopwindowStates(IPopwindowStates iPopwindowStates)
    {
        mIPopwindowStates = iPopwindowStates;
    }

    public void setIOpenChannel(IOpenChannel iOpenChannel)
    {
        mIOpenChannel = iOpenChannel;
    }

    public void setStartTime(Date startTime)
    {
        mStartTime = startTime;
    }

    public void setEndTime(Date endTime)
    {
        mEndTime = endTime;
    }
    
    public Date getStartTime()
    {
        return mStartTime;
    }
    
    public Date getEndTime()
    {
        return mEndTime;
    }
    
    public void showCalendarPopwindow(int timeType)
    {
        if (mIPopwindowStates == null)
        {
            return;
        }
        if (timeType == TYPE_START)
        {
            mIPopwindowStates.onShowStartCalendar(mStartTime);
        }
        else
        {
            mIPopwindowStates.onShowEndCalendar(mEndTime);
        }
    }
    
    /**
     * The start time is stored and reported to the time listener before the popup listener is
     * checked, so it changes even when no popup listener is set; the start time picker opens
     * before the calendar is dismissed.
     */
    public void selectStartDate(Date date)
    {
        mStartTime = TimeUtils.clonDate(date);
        if(mITimeStates!=null)
        {
            mITimeStates.onStartTimeChanged(mStartTime);
        }
        if (mIPopwindowStates == null)
        {
            return;
        }
        mIPopwindowStates.onShowStartTimepicker(mStartTime);
        mIPopwindowStates.onDismissCalendar();
    }
    
    /**
     * Unlike the start date, the end date is not stored here: mEndTime changes, and the time
     * listener is told, only when selectEndTime confirms the picker.
     */
    public void selectEndDate(Date date)
    {
        if (mIPopwindowStates == null)
        {
            return;
        }
        mIPopwindowStates.onShowEndTimepicker(TimeUtils.clonDate(date));
        mIPopwindowStates.onDismissCalendar();
    }
    
    public void selectStartTime(Date date, String timeStr)
    {
        Date initDate = date;
    
        mStartTime = TimeUtils.clonDate(initDate);
        if(mITimeStates!=null)
        {
            mITimeStates.onStartTimeChanged(mStartTime);
        }
        if (mIPopwindowStates == null)
        {
            return;
        }
        mIPopwindowStates.onDismissTimePicker();
    }
    
    public void selectEndTime(Date date, String timeStr)
    {
        Date initDate = date;
    	
        mEndTime = TimeUtils.clonDate(initDate);
        if(mITimeStates!=null)
        {
            mITimeStates.onEndDateChanged(mEndTime);
        }
        if (mIPopwindowStates == null)
        {
            return;
        }
        mIPopwindowStates.onDismissTimePicker();
    }

    public void clickItem(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        ExpandableListAdapter adapter = parent.getExpandableListAdapter();
        // Children of the list's adapter must be Channel objects, or this cast throws.
        Channel child = (Channel)adapter.getChild(groupPosition, childPosition);
        if(mIOpenChannel!=null)
        {
            // The range passed on is whatever was last stored and may still be null if no time was
            // ever set.
            mIOpenChannel.openChannel(child, mStartTime, mEndTime);
        }
    }

    /**
     * Both times must be set, since compareTo dereferences them. Equal or reversed times fail
     * first; otherwise the span may be at most 600 seconds for "playpitcure" and 259200 seconds
     * (72 hours) for any other type.
     */
    public boolean validEndTime(String playType)
    {
        boolean isPicture = "playpitcure".equals(playType);
        
        int errorResourceid = 0;
        
        if(mStartTime.compareTo(mEndTime) >= 0)
        {
            errorResourceid = R.string.playback_time_invalid;
        }	
        else 
        {
            if(isPicture)
            {
                // Integer division truncates, so a span of 600.9 seconds counts as 600 and passes,
                // while 10:00:00 to 10:10:01 gives 601 and fails.
                if((mEndTime.getTime() - mStartTime.getTime())/1000 > 10*60)
                {
                    errorResourceid = R.string.pb_picture_time_invalid;
                }
            }
            else
            {
                if ((mEndTime.getTime() - mStartTime.getTime())/1000 > 72 * 60 * 60)
                {
                    errorResourceid = R.string.playback_time_too_long;
                }
            }
        }
        // Android resource ids are never 0, so 0 means no check failed; a valid range returns
        // without calling the listener.
        if(errorResourceid==0)
        {
            return true;
        }
        if(mITimeStates!=null)
        {
            mITimeStates.onInvalid(errorResourceid);
        }
        return false;
    }
}
