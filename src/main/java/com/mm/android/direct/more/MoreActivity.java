/*
 * Shows the "More" screen: three rows open other screens with a slide-in animation, and a fourth
 * turns password protection on or off in the private preferences file "dss_password". The check
 * image mirrors the stored "isOpen" flag. It is read once in onCreate and updated by
 * savePasswordProtect after each commit, so image and preferences agree only while every change
 * goes through that method. Turning protection on goes through a password dialog, while turning it
 * off clears the flag and the password at once.
 */
package com.mm.android.direct.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.about.HelpListActivity;
import com.mm.android.direct.about.UserExperienceActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.localsetting.LocalSettingActivity;

/**
 * "More" of the home screen: local settings, help, user experience, and the password protection that MainActivity
 * checks before it opens a push ("dss_password": "isOpen" 1 and the "password").
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Its selected state stands for protection being on, and onClick reads it to decide whether a
	 * tap turns protection off or asks for a password.
	 */
	private ImageView mPasswordCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_layout);

		ImageView back = (ImageView) findViewById(R.id.title_left_image);
		back.setBackgroundResource(R.drawable.title_btn_back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_center);
		title.setText(R.string.fun_more);

		findViewById(R.id.more_local_setting).setOnClickListener(this);
		findViewById(R.id.more_help).setOnClickListener(this);
		findViewById(R.id.more_user_experience).setOnClickListener(this);
		findViewById(R.id.more_password).setOnClickListener(this);
		mPasswordCheck = (ImageView) findViewById(R.id.more_password_checkbox);
		// A missing key reads as 0, so protection is off until a password has been saved once;
		// only the value 1 counts as on.
		mPasswordCheck.setSelected(getSharedPreferences("dss_password", MODE_PRIVATE).getInt("isOpen", 0) == 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes with the reverse slide animation. It returns true so the base class
		// does not handle the key as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		finish();
		// Called right after finish() so this pair replaces the default exit animation, mirroring
		// the forward pair used by open.
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			exit();
			break;
		case R.id.more_local_setting:
			open(LocalSettingActivity.class);
			break;
		case R.id.more_help:
			open(HelpListActivity.class);
			break;
		case R.id.more_user_experience:
			open(UserExperienceActivity.class);
			break;
		case R.id.more_password:
			// Tapping while on turns protection off at once with no confirmation. Tapping while
			// off only opens the dialog, and the state changes only when a non-empty password is
			// confirmed.
			if (mPasswordCheck.isSelected()) {
				savePasswordProtect(0, null);
			} else {
				askPassword();
			}
			break;
		default:
			break;
		}
	}

	private void open(Class<?> screen) {
		Intent intent = new Intent();
		intent.setClass(this, screen);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
	}

	/** Switching the protection on takes the password it will ask for; an empty one is refused. */
	private void askPassword() {
		final EditText input = new EditText(this);
		input.setHint(R.string.more_password_hint);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(R.string.more_password_set).setView(input)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = input.getText().toString();
						// An empty entry only shows a toast and saves nothing; the dialog still
						// closes as a positive button does, so the user must tap the row again.
						if (password.length() == 0) {
							showToast(R.string.more_password_empty);
							return;
						}
						savePasswordProtect(1, password);
					}
				}).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/** Switching it off keeps no password. */
	private void savePasswordProtect(int isOpen, String password) {
		SharedPreferences.Editor editor = getSharedPreferences("dss_password", MODE_PRIVATE).edit();
		editor.putInt("isOpen", isOpen);
		// onClick passes null only when switching off; any other string is stored as given under
		// "password".
		if (password == null) {
			editor.remove("password");
		} else {
			editor.putString("password", password);
		}
		// commit writes synchronously, so the image below is updated only after the new state is
		// on disk.
		editor.commit();
		mPasswordCheck.setSelected(isOpen == 1);
	}
}
