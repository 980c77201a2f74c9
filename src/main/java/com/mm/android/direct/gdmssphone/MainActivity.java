/*
 * Home screen that routes to the CCTV, door, alarm and more modules, either from button taps or
 * from intent extras. A push launch ("type" true and "msg" set) marks the door message read, may
 * first ask for a password through DialogActivity, then picks a module by the "source" extra. Any
 * other launch can jump straight to a module by the "Position" extra. Each module launch forwards
 * the current extras and then strips the push keys, so later taps don't replay the push.
 */
package com.mm.android.direct.gdmssphone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.door.DoorActivity;
import com.mm.android.direct.door.DoorCallActivity;
import com.mm.android.direct.door.eventmassage.DoorMessageManager;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.more.MoreActivity;
import com.mm.android.direct.utility.SharedPreferUtility;
import com.mm.android.direct.utility.UIUtility;
import com.mm.buss.login.LoginModule;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private View cctvBtn;
    private View doorBtn;
    private View boxBtn;
    private TextView moreBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        // Registered with the application so other code can reach the live home screen; onDestroy
        // clears it again.
        MyApplication.getInstance().setMainActivity(this);

        cctvBtn = findViewById(R.id.cctv_module_area);
        doorBtn = findViewById(R.id.door_module_area);
        boxBtn = findViewById(R.id.alarm_module_area);
        moreBtn = (TextView) findViewById(R.id.main_more);
        cctvBtn.setOnClickListener(this);
        doorBtn.setOnClickListener(this);
        boxBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);

        boolean result = getIntent().getBooleanExtra("type", false);
        String msg = getIntent().getStringExtra("msg");
        if (result && (msg != null)) {
            // The push id is the text before the first "::" (for example "42::door" gives "42"). A
            // message without "::" is used whole as the key.
            String[] allData = msg.split("::");
            final String pushId = allData[0];

            DoorMessageManager.instance().readMessageByKey(getApplicationContext(), pushId);
            checkOrPlay(msg);
        } else {
            // "MAIN" is accepted but starts nothing, so the home screen itself stays shown.
            final String position = getIntent().getStringExtra("Position");
            if (position != null) {
                if (position.equals("CCTV")) {
                    goCCTV();
                } else if (position.equals("DOOR")) {
                    goDoor();
                } else if (position.equals("ALARM")) {
                    goAlarm();
                } else if (position.equals("MAIN")) {
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Records that the home screen is the screen in front each time it comes back.
        SharedPreferUtility.setInMemoryPosition(getApplicationContext(), "MAIN");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().setMainActivity(null);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because goPushModule, the go methods and clearBundle all read
        // getIntent(), which would otherwise still return the launch intent.
        setIntent(intent);
        boolean result = getIntent().getBooleanExtra("type", false);
        String msg = getIntent().getStringExtra("msg");
        if (result && msg != null) {
            String[] allData = msg.split("::");
            final String pushId = allData[0];

            DoorMessageManager.instance().readMessageByKey(getApplicationContext(), pushId);
            checkOrPlay(msg);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent intent) {
        // Request code 0 is the password dialog started by checkOrPlay. Success marks the password
        // as checked and continues the push routing; any other result closes the screen and ends
        // the process.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                SharedPreferUtility.setPwdProtectIsChecked(getApplicationContext(), true);
                goPushModule();
            } else {
                finish();
                System.exit(0);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * The prompt is shown only when protection is on ("isOpen" == 1) and has not yet been passed.
     * Once it passes, onActivityResult stores the checked flag, so later pushes go straight to
     * goPushModule.
     */
    private void checkOrPlay(final String pushMsg) {
        SharedPreferences pwdProtect = getSharedPreferences("dss_password", MODE_PRIVATE);
        String password = pwdProtect.getString("password", null);
        int protect = pwdProtect.getInt("isOpen", 0);
        boolean isChecked = SharedPreferUtility.getPwdProtectIsChecked(getApplicationContext());

        if (protect == 1 && !isChecked) {
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("password", password);
            intent.putExtra("pushMsg", pushMsg);
            intent.setClass(this.getApplicationContext(), DialogActivity.class);
            startActivityForResult(intent, 0);
        } else {
            goPushModule();
        }
    }

    private void goPushModule() {
        // A source of 7 opens CCTV, 8 or 9 opens door, and 10 opens alarm; any other value,
        // including a missing one (0), opens nothing.
        int source = getIntent().getIntExtra("source", 0);
        if (source == 7) {
            goCCTV();
        } else if (source == 8 || source == 9) {
            goDoor();
        } else if (source == 10) {
            goAlarm();
        }
    }

    public void showCallView() {
        View callView = View.inflate(this, R.layout.door_call_layout, null);
        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Over other apps (SYSTEM_ALERT_WINDOW): from Android 8 apps may only add the overlay type.
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        mWindowManager.addView(callView, params);
    }

    private void goAlarm() {
        Intent intent = new Intent();
        intent.setClass(this, AlarmActivity.class);

        // Copies every current extra, including push data, to the module; clearBundle then removes
        // the push keys so a later button tap does not carry them again.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }

        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearBundle();
    }

    private void goCCTV() {
        Intent intent = new Intent();
        intent.setClass(this, CCTVMainActivity.class);

        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }

        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearBundle();
    }

    private void goDoor() {
        Intent intent = new Intent();
        intent.setClass(this, DoorActivity.class);

        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }

        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearBundle();
    }

    private void goMore() {
        Intent intent = new Intent();
        intent.setClass(this, MoreActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * Unlike the module launches, the extras are copied before the target class is set; the order
     * does not change the resulting intent.
     */
    private void goCall() {
        Intent intent = new Intent();

        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.setClass(this, DoorCallActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        clearBundle();
    }

    /**
     * Removes only the push-related keys; other extras such as "Position" stay on the intent.
     */
    private void clearBundle() {
        getIntent().removeExtra("type");
        getIntent().removeExtra("msg");
        getIntent().removeExtra("pushType");
        getIntent().removeExtra("source");
        getIntent().removeExtra("NoAnswerCall");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cctv_module_area: {
            // Every button is guarded the same way, so a quick second tap is ignored instead of
            // starting the module twice.
            if (UIUtility.isFastDoubleClick()) {
                return;
            }
            goCCTV();
        }
            break;
        case R.id.door_module_area: {
            if (UIUtility.isFastDoubleClick()) {
                return;
            }
            goDoor();
            break;
        }
        case R.id.alarm_module_area: {
            if (UIUtility.isFastDoubleClick()) {
                return;
            }
            goAlarm();
            break;
        }
        case R.id.main_more: {
            if (UIUtility.isFastDoubleClick()) {
                return;
            }
            goMore();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is fully consumed: it only opens a non-cancelable exit confirmation, and the
        // activity is never finished by the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setMessage(R.string.common_msg_exit_app)
                    .setTitle(R.string.common_msg_title).setCancelable(false)
                    .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exit();
                        }
                    }).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs out, stops the name service and cleans up the network SDK before finishing, then ends
     * the whole process.
     */
    private void exit() {
        LoginModule.instance().logOutAll();

        INameSolution.instance().stopPreLoginService();

        INetSDK.Cleanup();

        finish();
        System.exit(0);
    }
}
