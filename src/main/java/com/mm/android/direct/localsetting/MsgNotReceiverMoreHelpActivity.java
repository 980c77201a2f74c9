/*
 * Shows a static help page for messages that are not received. Its only behaviour is a visible
 * back image in the title bar that closes the page.
 */
package com.mm.android.direct.localsetting;

import android.os.Bundle;
import android.view.View;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

public class MsgNotReceiverMoreHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_not_receiver_more_help);
        initView();
    }

    private void initView() {
        View back = findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_back_btn_s);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to the screen that started this page, such as the tip screen.
                finish();
            }
        });
    }
}
