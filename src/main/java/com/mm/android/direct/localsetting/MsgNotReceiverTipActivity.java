/*
 * Helps the user allow background message delivery with two toggles: one for ignoring battery
 * optimization and one for notification permission. Tapping a toggle flips its look at once and
 * opens the matching system settings page. On API 23 and above, onResume then resets each toggle
 * from the real system state when the user comes back. isNotificationEnabled reads the
 * notification permission through NotificationManagerCompat on API 24 and above, and through a
 * reflective AppOpsManager query below that. A third link opens the more-help page.
 */
package com.mm.android.direct.localsetting;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationManagerCompat;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MsgNotReceiverTipActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The selected state of each image shows whether the related system setting is on.
     */
    private ImageView mBatteryBetter;
    private ImageView mNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_not_receiver_tip);
        initView();
    }

    private void initView() {
        mBatteryBetter = (ImageView) findViewById(R.id.battery_better);
        mNotification = (ImageView) findViewById(R.id.msg_notification);
        findViewById(R.id.msg_more_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MsgNotReceiverTipActivity.this, MsgNotReceiverMoreHelpActivity.class);
                startActivity(intent);
            }
        });
        mBatteryBetter.setOnClickListener(this);
        mNotification.setOnClickListener(this);

        View back = findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_back_btn_s);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs both toggles on every resume, so a change made in system settings shows up after
        // returning. Below API 23 the toggles keep whatever state the taps gave them.
        final String packageName = getPackageName();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // true means this package is exempt from the system's battery optimizations.
            boolean b = powerManager.isIgnoringBatteryOptimizations(packageName);
            if (b) {
                mBatteryBetter.setSelected(true);
            } else {
                mBatteryBetter.setSelected(false);
            }
            if (isNotificationEnabled()) {
                mNotification.setSelected(true);
            } else {
                mNotification.setSelected(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.battery_better:
                batterybetter();
                break;
            case R.id.msg_notification:
                notification();
                break;
        }
    }

    private void notification() {
        // Flipped before the settings page opens; the next onResume replaces it with the real
        // state.
        mNotification.setSelected(!mNotification.isSelected());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            gotoSet();
        }
    }

    private void batterybetter() {
        mBatteryBetter.setSelected(!mBatteryBetter.isSelected());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            startActivity(intent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean isNotificationEnabled() {
        // From API 24 the support library reports whether the user allows notifications for this
        // app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return NotificationManagerCompat.from(this).areNotificationsEnabled();
        } else {
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = getApplicationInfo();
            String pkg = getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass;
            // 通过反射调用隐藏的 checkOpNoThrow 查询通知权限
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the argument to get is ignored and the value is read
                // from the class.
                int value = (int) opPostNotificationValue.get(Integer.class);
                // Only MODE_ALLOWED counts as enabled; any other mode gives false.
                return ((int) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager
                        .MODE_ALLOWED);
            } catch (Exception e) {
                // Any reflection failure is logged and reported as notifications disabled.
                e.printStackTrace();
            }
            return false;
        }
    }

    private void gotoSet() {
        Intent mIntent = new Intent();
        // Each branch targets a different settings page depending on the API level.
        if (Build.VERSION.SDK_INT >= 26) {
            mIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
            mIntent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {
            mIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            //这种方案适用于 API21——25，即 5.0——7.1 之间的版本可以使用
            mIntent.putExtra("app_package", getPackageName());
            mIntent.putExtra("app_uid", getApplicationInfo().uid);

        } else {
            //其他版本直接跳转应用详情设置页面
            mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // The oldest path opens this app's details page, addressed by a package: URI built
            // from its package name.
            mIntent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        // NEW_TASK starts the settings page in its own task.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
    }
}
