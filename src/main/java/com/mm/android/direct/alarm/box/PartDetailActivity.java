package com.mm.android.direct.alarm.box;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragmentActivity;

/**
 * A part's detail screen (extra "alarmPartInfo"): PartEditFragment, or the live view of the linked channel in its
 * place. PartEditFragment hands over its unsaved edits (setBundle) before it opens the live view, and gets them back
 * when the live view returns to it. The fragment answers 152 when the part was deleted.
 */
public class PartDetailActivity extends BaseFragmentActivity {

	/** The name of the channel last picked for the link, shown while the channel is not stored here. */
	public String mChannelName = "";

	/** The arguments of the edit fragment: the intent's extras, then what the fragment handed over. */
	private Bundle mBundle;

	/** What the screen shows: View.NO_ID the edit fragment, else the type of the device previewed (0, 1). */
	private int mContentType = View.NO_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_part_detail);
		mBundle = getIntent().getExtras();
		if (savedInstanceState == null) {
			switchContent(new PartEditFragment(), View.NO_ID);
		} else {
			mContentType = savedInstanceState.getInt("contentType", View.NO_ID);
			mBundle = savedInstanceState.getBundle("partBundle");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("contentType", mContentType);
		outState.putBundle("partBundle", mBundle);
	}

	public void setBundle(Bundle bundle) {
		mBundle = bundle;
	}

	/**
	 * Shows fragment in place of the current one; type is the previewed device's type, View.NO_ID for the edit
	 * fragment. An edit fragment without arguments gets the part as last handed over.
	 */
	public void switchContent(Fragment fragment, int type) {
		if (fragment instanceof PartEditFragment && fragment.getArguments() == null) {
			fragment.setArguments(mBundle);
		}
		mContentType = type;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, fragment);
		transaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from the live view goes back to the part, as the live view's own back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK && mContentType != View.NO_ID) {
			switchContent(new PartEditFragment(), View.NO_ID);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
