/*
 * Screen that offers two ways of adding an alarm box and hands the chosen one on to
 * AlarmBoxDetailActivity. onCreate inflates the layout, then wires the title back button and both
 * option rows to the single onClick handler. Each option row starts the detail screen with its own
 * type extra and an action extra of 1, while the back button just closes this screen.
 */
package com.mm.android.direct.boxmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class AddAlarmBoxActivity extends BaseActivity implements View.OnClickListener{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_box_add);
        initView();
    } 
    
    private void initView(){
        initTitle();
        findViewById(R.id.alarmbox_type_p2p).setOnClickListener(this);
        findViewById(R.id.alarmbox_type_smart_config).setOnClickListener(this);
    }
    
    private void initTitle(){
    	// 加载标题栏布局
        ImageView left = (ImageView) findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_manage_back_btn);
        left.setOnClickListener(this);
        TextView center = (TextView) findViewById(R.id.title_center);
        center.setText(R.string.dev_add_device);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
		super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.alarmbox_type_p2p:
			// 2 - 2 evaluates to 0, so the p2p row passes type 0 and the smart-config row below
			// passes type 5.
			gotoDetailPage(2 - 2);
			break;
		case R.id.alarmbox_type_smart_config:
			gotoDetailPage(5);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the type differs between the two callers; the action extra is fixed at 1 for both.
	 */
	private void gotoDetailPage(int type){
		Intent intent = new Intent(this,AlarmBoxDetailActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("action", 1);
		startActivity(intent);
	}
}
