/*
 * Screen listing alarm hosts in a pull-to-refresh list, with two controls that open
 * AddAlarmBoxActivity. Views and the adapter are created once in onCreate. Every onResume
 * refreshes the adapter and then shows either the empty-state panel or the list depending on the
 * adapter count, so the screen is re-evaluated whenever it returns to the foreground.
 */
package com.mm.android.direct.boxmanager;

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

/**
 * 主机列表
 * 
 */
public class AlarmboxListActivity extends BaseActivity implements View.OnClickListener {

    Activity mActivity;
    PullToRefreshListView mListView;

    LinearLayout mNoInfoView;
    ImageView mAddView;
    TextView mTitleCenter;
    ImageView mTitleLeft;
    ImageView mTitleRight;

    AlarmBoxAdapter mAdapter;
    PopupWindow mPopupWindow;
    AlarmBoxDevice mCurAlarmBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.alarmbox_list_view);

        // initView creates mAdapter here, before onResume calls refreshData on it.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.refreshData();
        showTips();
    }

    private void initView() {
        initTitle();
        mListView = (PullToRefreshListView) findViewById(R.id.alarmBox_list);
        mNoInfoView = (LinearLayout) findViewById(R.id.alarmbox_no_info);
        mAddView = (ImageView) findViewById(R.id.add_btn);
        mAddView.setOnClickListener(this);

        // The adapter receives this activity, null and the list view, and is refreshed on each
        // resume rather than filled here.
        mAdapter = new AlarmBoxAdapter(this, null, mListView);
        mListView.setAdapter(mAdapter);
    }

    private void initTitle() {
        mTitleLeft = (ImageView) findViewById(R.id.title_left_image);
        mTitleLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
        mTitleLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlarmboxListActivity.this.finish();
            }
        });
        mTitleRight = (ImageView) findViewById(R.id.title_right_image);
        mTitleRight.setBackgroundResource(R.drawable.title_add_btn);
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setOnClickListener(this);

        mTitleCenter = (TextView) findViewById(R.id.title_center);
        mTitleCenter.setText(R.string.fun_alarm_box);
    }

    private void showTips() {
        // Exactly one of the empty-state panel and the list is visible, chosen by whether the
        // adapter currently holds any item.
        if (mAdapter.getCount() == 0) {
            mNoInfoView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mNoInfoView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        // The add_btn image and the title-bar right icon share this branch and both open
        // AddAlarmBoxActivity; any other view ID is ignored.
        switch (v.getId()) {
        case R.id.add_btn:
        case R.id.title_right_image:
            startActivity(new Intent(this, AddAlarmBoxActivity.class));
            break;

        default:
            break;
        }
    }
}
