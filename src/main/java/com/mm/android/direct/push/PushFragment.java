/*
 * Shows the alarm-management screen with two entries, one opening PushMessageActivity and one
 * opening DevicePushActivity, plus a title bar whose left icon opens the main side menu. onCreate
 * reads the isPushEvent flag from the arguments, and onCreateView, after building the views, uses
 * it to go straight to PushMessageActivity with those same arguments.
 */
package com.mm.android.direct.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

public class PushFragment extends BaseFragment {
    private View mEventListBtn;
    private View mPushConfigBtn;
    /**
     * Set only from the isPushEvent argument in onCreate; stays false when there are no arguments
     * or the key is absent.
     */
    private boolean mIsPushEvent;
    /**
     * Cached in onCreate and used by the click handlers to build intents and apply transitions.
     */
    private Activity mActivity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(false);
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        Bundle args = getArguments();
        if (null != args) {
            mIsPushEvent = args.getBoolean("isPushEvent", false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.push_fragment_layout, container, false);
        InitUI(contentView);
        // The arguments are copied whole into the intent, so the message screen receives what the
        // push carried. The flag is never cleared, so each new view creation for this fragment
        // starts the activity again.
        if (mIsPushEvent) {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            intent.setClass(mActivity, PushMessageActivity.class);
            startActivity(intent);
        }

        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void InitUI(View contentView) {
        initTitle(contentView);
        // Both entries reuse one item layout, so their text and icon are looked up by the same ids
        // inside each entry's own view rather than in contentView.
        mEventListBtn = contentView.findViewById(R.id.event_list);
        TextView eventListVideoDesc = (TextView) mEventListBtn.findViewById(R.id.device_item_desc);
        ImageView eventListIcon = (ImageView) mEventListBtn.findViewById(R.id.device_icon);
        mPushConfigBtn = contentView.findViewById(R.id.push_config);
        TextView pushConfigVideoDesc = (TextView) mPushConfigBtn.findViewById(R.id.device_item_desc);
        ImageView pushConfigIcon = (ImageView) mPushConfigBtn.findViewById(R.id.device_icon);
        eventListVideoDesc.setText(R.string.fun_event_list);
        eventListIcon.setBackgroundResource(R.drawable.push_body_alarmmessage);
        pushConfigVideoDesc.setText(R.string.fun_push_config);
        pushConfigIcon.setBackgroundResource(R.drawable.push_body_pushsetting);
        mEventListBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mActivity, PushMessageActivity.class);
                startActivity(intent);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });

        mPushConfigBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(mActivity, DevicePushActivity.class);
                startActivity(intent);
                mActivity.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
            }
        });

    }

    private void initTitle(View contentView) {
        RelativeLayout title = (RelativeLayout) contentView.findViewById(R.id.title);
        ImageView left = (ImageView) title.findViewById(R.id.title_left_image);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the side menu and marks the matching menu entry through the main
                // activity's static instance, which must exist when the icon is tapped.
                UIUtility.showLeftMainMenu(PushFragment.this);
                CCTVMainActivity.instance.setSelectedMenu(0, 1);
            }
        });

        ImageView right = (ImageView) title.findViewById(R.id.title_right_image);
        // INVISIBLE rather than GONE keeps the icon's space, so the centred title stays in place.
        right.setVisibility(View.INVISIBLE);
        TextView centre = (TextView) title.findViewById(R.id.title_center);
        centre.setText(R.string.fun_alarm_manager);
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
