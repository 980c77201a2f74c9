/*
 * Lists the stored alarm boxes in a pull-to-refresh list, with an empty-state panel shown instead
 * when there are none. The title bar's left image closes the screen, and both the title's right
 * image and the in-page add button open AddAlarmBoxActivity. onCreate wires the views once. Each
 * onResume reloads the adapter and then picks list or panel, so a box added on the next screen
 * shows up on return.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.widget.PullToRefreshListView;
import com.mm.db.AlarmBoxDevice;

public class AlarmboxListActivity extends BaseActivity implements View.OnClickListener {
    Activity mActivity;
    PullToRefreshListView mListView;
    AlarmBoxAdapter mAdapter;
    PopupWindow mPopupWindow;
    AlarmBoxDevice mCurAlarmBox;
    LinearLayout mNoInfoView;
    ImageView mAddView;
    ImageView mTitleRight;
    ImageView mTitleLeft;
    TextView mTitleCenter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmbox_list_view);
        initView();
    }

    public void onResume() {
        super.onResume();
        mAdapter.refreshData();
        showTips();
    }

    private void initView() {
        initTitle();
        this.mListView = ((PullToRefreshListView) findViewById(R.id.alarmBox_list));
        this.mNoInfoView = ((LinearLayout) findViewById(R.id.alarmbox_no_info));
        this.mAddView = ((ImageView) findViewById(R.id.add_btn));
        this.mAddView.setOnClickListener(this);

        // Null goes where BoxManagerFragment passes itself as the AlarmboxActionListener, so this
        // screen registers no edit or delete callbacks with the adapter.
        this.mAdapter = new AlarmBoxAdapter(this, null, this.mListView);
        this.mListView.setAdapter(this.mAdapter);
    }

    private void initTitle() {
        this.mTitleLeft = ((ImageView) findViewById(R.id.title_left_image));
        this.mTitleLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
        this.mTitleLeft.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                finish();
            }
        });
        this.mTitleRight = ((ImageView) findViewById(R.id.title_right_image));
        this.mTitleRight.setBackgroundResource(R.drawable.title_add_btn);
        // 0 is View.VISIBLE, so the add image in the title is shown.
        this.mTitleRight.setVisibility(0);
        this.mTitleRight.setOnClickListener(this);
        this.mTitleCenter = ((TextView) findViewById(R.id.title_center));
        this.mTitleCenter.setText(R.string.fun_alarm_box);
    }

    private void showTips() {
        // This must run after refreshData so that getCount reflects the reloaded data. A count of
        // zero shows the no-info panel and hides the list (8 is View.GONE); otherwise the reverse.
        if (0 == this.mAdapter.getCount()) {
            this.mNoInfoView.setVisibility(0);
            this.mListView.setVisibility(8);
        } else {
            this.mNoInfoView.setVisibility(8);
            this.mListView.setVisibility(0);
        }
    }

    public void onClick(View v)
    {
        int id = v.getId();
        // Both views register this activity as their listener, so both lead to the same add
        // screen.
        if ((id == R.id.add_btn) || (id == R.id.title_right_image))
            startActivity(new Intent(this, AddAlarmBoxActivity.class));
    }
}
