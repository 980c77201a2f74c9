/*
 * Dialog-style activity that picks a date and then a start and end time, returning them as int
 * extras. The confirm button drives two steps. The first press stores the date and swaps the date
 * picker for the time pickers; the second reads both times, requires the end to be after the start
 * and returns RESULT_OK. Cancel returns RESULT_CANCELED. In picture mode the end is capped at ten
 * minutes after the start, both while editing through paired listeners and again on confirm.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class DateActivity extends BaseActivity
{
  private static final int TIMESEC = 10;
  private DatePicker mDatePick;
  private TimePicker mTimeEnd;
  private TimePicker mTimeStart;
  private LinearLayout mTimeLayout;
  private boolean mIsPicture;
  private int mYear;
  private int mMonth;
  private int mDay;
  private int mStartHour;
  private int mStartMinute;
  private int mEndHour;
  private int mEndMinute;
  private TimePicker.OnTimeChangedListener mStartTimeListener;
  private TimePicker.OnTimeChangedListener mEndTimeListener;
  /**
   * No-op listener swapped in while one picker edits the other, so those programmatic changes do
   * not trigger the other listener back.
   */
  private TimePicker.OnTimeChangedListener mNullTimeListener;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    requestWindowFeature(3);
    setContentView(R.layout.date_widgets);
    
    this.mIsPicture = getIntent().getBooleanExtra("picture", false);
    getWindow().setFeatureDrawableResource(3, android.R.drawable.ic_dialog_info);
    
    this.mDatePick = ((DatePicker)findViewById(R.id.datePicker));
    this.mTimeLayout = ((LinearLayout)findViewById(R.id.time_layout));
    this.mTimeStart = ((TimePicker)findViewById(R.id.timePicker));
    this.mTimeStart.setIs24HourView(true);
    this.mTimeEnd = ((TimePicker)findViewById(R.id.timePicker2));
    this.mTimeEnd.setIs24HourView(true);
    this.mTimeStart.setFocusable(true);
    this.mTimeStart.setFocusableInTouchMode(true);
    this.mTimeEnd.setFocusable(true);
    this.mTimeEnd.setFocusableInTouchMode(true);
    // Keeps the end time within 10 minutes after the start time
    this.mStartTimeListener = new TimePicker.OnTimeChangedListener()
    {
      // For example, with the end at 9:30, moving the start to 9:00 gives diff 30, so the end
      // becomes 9:10; with the end at 8:50 the diff is -10, so the end becomes 9:00. A diff of 1
      // to 10 leaves the end alone. The end listener is muted during these edits because
      // setCurrentHour and setCurrentMinute fire it.
      public void onTimeChanged(TimePicker picker, int hour, int minute)
      {
        int endTotal = DateActivity.this.mTimeEnd.getCurrentHour().intValue() * 60 + DateActivity.this.mTimeEnd.getCurrentMinute().intValue();
        int startTotal = hour * 60 + minute;
        int diff = endTotal - startTotal;
        DateActivity.this.mTimeEnd.setOnTimeChangedListener(DateActivity.this.mNullTimeListener);
        if (diff > 10)
        {
          startTotal += 10;
          DateActivity.this.mTimeEnd.setCurrentHour(Integer.valueOf(startTotal / 60));
          DateActivity.this.mTimeEnd.setCurrentMinute(Integer.valueOf(startTotal % 60));
        }
        else if (diff <= 0)
        {
          DateActivity.this.mTimeEnd.setCurrentHour(Integer.valueOf(hour));
          DateActivity.this.mTimeEnd.setCurrentMinute(Integer.valueOf(minute));
        }
        DateActivity.this.mTimeEnd.setOnTimeChangedListener(DateActivity.this.mEndTimeListener);
      }
    };
    // Keeps the start time within 10 minutes before the end time
    this.mEndTimeListener = new TimePicker.OnTimeChangedListener()
    {
      // For example, with the start at 9:30, moving the end to 10:00 gives diff 30, so the start
      // becomes 9:50; moving the end to 9:00 pulls the start back to 9:00.
      public void onTimeChanged(TimePicker picker, int hour, int minute)
      {
        int endTotal = hour * 60 + minute;
        int startTotal = DateActivity.this.mTimeStart.getCurrentHour().intValue() * 60 + DateActivity.this.mTimeStart.getCurrentMinute().intValue();
        int diff = endTotal - startTotal;
        DateActivity.this.mTimeStart.setOnTimeChangedListener(DateActivity.this.mNullTimeListener);
        if (diff > 10)
        {
          startTotal = endTotal - 10;
          DateActivity.this.mTimeStart.setCurrentHour(Integer.valueOf(startTotal / 60));
          DateActivity.this.mTimeStart.setCurrentMinute(Integer.valueOf(startTotal % 60));
        }
        else if (diff <= 0)
        {
          DateActivity.this.mTimeStart.setCurrentHour(Integer.valueOf(hour));
          DateActivity.this.mTimeStart.setCurrentMinute(Integer.valueOf(minute));
        }
        DateActivity.this.mTimeStart.setOnTimeChangedListener(DateActivity.this.mStartTimeListener);
      }
    };
    this.mNullTimeListener = new TimePicker.OnTimeChangedListener()
    {
      public void onTimeChanged(TimePicker picker, int hour, int minute) {}
    };
    try
    {
      // By default the end hour is now and the start hour is one hour earlier, floored at hour 0
      // with minute 0 at midnight.
      Time now = new Time();
      now.setToNow();
      this.mTimeEnd.setCurrentHour(Integer.valueOf(now.hour));
      this.mTimeStart.setCurrentHour(Integer.valueOf(Math.max(now.hour - 1, 0)));
      if (now.hour == 0) {
        this.mTimeStart.setCurrentMinute(Integer.valueOf(0));
      }
      // In picture mode the start is ten minutes before now, 600000 ms, but not before midnight.
      // Going through Time handles crossing an hour.
      if (this.mIsPicture)
      {
        long millis = now.toMillis(true);
        millis -= 600000L;
        now.set(millis);
        // For example, at 00:05 subtracting ten minutes gives 23:55; 23 is greater than the end
        // hour 0, so the start becomes 00:00.
        if (now.hour > this.mTimeEnd.getCurrentHour().intValue())
        {
          this.mTimeStart.setCurrentHour(Integer.valueOf(0));
          this.mTimeStart.setCurrentMinute(Integer.valueOf(0));
        }
        else
        {
          this.mTimeStart.setCurrentHour(Integer.valueOf(now.hour));
          this.mTimeStart.setCurrentMinute(Integer.valueOf(now.minute));
        }
      }
      if (this.mIsPicture)
      {
        // The listeners are attached only after the initial times are set, so setting up the
        // pickers does not trigger the clamping.
        this.mTimeStart.setOnTimeChangedListener(this.mStartTimeListener);
        this.mTimeEnd.setOnTimeChangedListener(this.mEndTimeListener);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    final Button confirmButton = (Button)findViewById(R.id.date_ok);
    confirmButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // 0 is View.VISIBLE and 8 is View.GONE: on the first press the date picker is still
        // visible.
        if (0 == DateActivity.this.mDatePick.getVisibility())
        {
          DateActivity.this.mDatePick.setVisibility(8);
          DateActivity.this.mTimeLayout.setVisibility(0);
          DateActivity.this.mYear = DateActivity.this.mDatePick.getYear();
          // DatePicker months are 0-based, so 1 is added.
          DateActivity.this.mMonth = (DateActivity.this.mDatePick.getMonth() + 1);
          DateActivity.this.mDay = DateActivity.this.mDatePick.getDayOfMonth();
          DateActivity.this.setTitle(DateActivity.this.getTitleStr(R.string.pb_pick_time));
        }
        else
        {
          DateActivity.this.mTimeStart.clearFocus();
          DateActivity.this.mTimeEnd.clearFocus();
          DateActivity.this.mTimeStart.invalidate();
          DateActivity.this.mTimeEnd.invalidate();
          
          DateActivity.this.mStartHour = DateActivity.this.mTimeStart.getCurrentHour().intValue();
          DateActivity.this.mStartMinute = DateActivity.this.mTimeStart.getCurrentMinute().intValue();
          DateActivity.this.mEndHour = DateActivity.this.mTimeEnd.getCurrentHour().intValue();
          DateActivity.this.mEndMinute = DateActivity.this.mTimeEnd.getCurrentMinute().intValue();
          // When validation fails a toast is shown and the dialog stays open on the time step.
          if (!DateActivity.this.ValidForInput())
          {
            DateActivity.this.showToast(R.string.pb_time_restrict);
            return;
          }
          if (DateActivity.this.mIsPicture)
          {
            // For example, 9:00 to 9:45 becomes 9:00 to 9:10; a span of ten minutes or less is
            // kept.
            int startTotal = DateActivity.this.mStartHour * 60 + DateActivity.this.mStartMinute;
            int diff = DateActivity.this.mEndHour * 60 + DateActivity.this.mEndMinute - startTotal;
            if (diff > 10)
            {
              startTotal += 10;
              DateActivity.this.mEndHour = (startTotal / 60);
              DateActivity.this.mEndMinute = (startTotal % 60);
            }
          }
          Intent intent = new Intent();
          intent.putExtra("year", DateActivity.this.mYear);
          intent.putExtra("month", DateActivity.this.mMonth);
          intent.putExtra("day", DateActivity.this.mDay);
          
          intent.putExtra("startHour", DateActivity.this.mStartHour);
          intent.putExtra("startMinute", DateActivity.this.mStartMinute);
          intent.putExtra("endHour", DateActivity.this.mEndHour);
          intent.putExtra("endMinute", DateActivity.this.mEndMinute);
          // -1 is RESULT_OK.
          DateActivity.this.setResult(-1, intent);
          DateActivity.this.finish();
        }
        ((InputMethodManager)DateActivity.this.getSystemService("input_method")).hideSoftInputFromWindow(confirmButton.getWindowToken(), 2);
      }
    });
    Button cancelButton = (Button)findViewById(R.id.date_cancel);
    cancelButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // 0 is RESULT_CANCELED.
        DateActivity.this.setResult(0);
        DateActivity.this.finish();
      }
    });
  }
  
  /**
   * Accepts only an end strictly later than the start on the same day; for example 9:50 to 10:05
   * passes through hourDiff 1, while 10:05 to 10:05 fails.
   */
  private boolean ValidForInput()
  {
    int hourDiff = this.mEndHour - this.mStartHour;
    int minuteDiff = this.mEndMinute - this.mStartMinute;
    
    if ((hourDiff > 0) || ((hourDiff == 0) && (minuteDiff > 0))) {
      return true;
    }
    return false;
  }
  
  // Pads the title with backspace characters up to 15 bytes
  private String getTitleStr(int resId)
  {
    String str = getString(resId);
    
    // Length is counted in bytes of the platform default charset, so multi-byte characters count
    // more than one; a 9-byte title gets 6 backspaces.
    int padding = 15 - str.getBytes().length;
    if (padding <= 0) {
      return str;
    }
    for (int j = 0; j < padding; j++) {
      str = str + "\b";
    }
    return str;
  }
}
