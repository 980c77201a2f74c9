/*
 * Shows a screen for adding an alarm box, with a back button in the title bar and two choices that
 * each open AlarmBoxDetailActivity in add mode. The activity is its own click listener, so onClick
 * routes by view id either to finish() or to gotoDetailPage with a type code.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class AddAlarmBoxActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_box_add);
        initView();
    }

    private void initView() {
        initTitle();
        findViewById(R.id.alarmbox_type_p2p).setOnClickListener(this);
        findViewById(R.id.alarmbox_type_smart_config).setOnClickListener(this);
    }

    private void initTitle() {
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_manage_back_btn);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.dev_add_device);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The p2p choice passes type 0 and the smart-config choice passes type 5. Ids other than the
     * three wired in initView fall through the switch and do nothing.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.alarmbox_type_p2p:
                gotoDetailPage(0);
                break;
            case R.id.alarmbox_type_smart_config:
                gotoDetailPage(5);
                break;
        }
    }

    /**
     * Both extras go to the detail page: the type code chosen in onClick, and ADD_ACTION under
     * "action", which is the value that tells it apart from EDIT_ACTION.
     */
    private void gotoDetailPage(int type) {
        Intent i = new Intent(this, AlarmBoxDetailActivity.class);
        i.putExtra("type", type);
        i.putExtra("action", AlarmBoxHelper.ADD_ACTION);
        startActivity(i);
    }
}
