/*
 * Runs the first step of the flow: it shows the SSID of the current Wi-Fi connection, takes the
 * Wi-Fi password, and on Next hands both to Step2Fragment. When its view is created it marks step
 * 1 in the host SmartConfigActivity, and each onResume reloads the SSID. The last SSID seen is
 * kept in the dss_config shared preferences, so the password field is cleared when the phone has
 * joined a different network. Next moves on only while Wi-Fi is connected, passing the activity's
 * argument bundle extended with ssid and ssidPassword. The fragment swap goes on the back stack,
 * so back returns here.
 */
package com.mm.android.direct.smartconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class Step1Fragment extends BaseFragment implements View.OnClickListener {

	private TextView mSSIDTextView;

	private EditText mWIFIPsdEditText;

	private TextView mNextBtn;
	private ImageView mDisplayPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View stepView = inflater.inflate(R.layout.smartconfig_step1, container, false);

		mSSIDTextView = (TextView)stepView.findViewById(R.id.ssid);

		mNextBtn = (TextView)stepView.findViewById(R.id.next);
		mNextBtn.setOnClickListener(this);

		mDisplayPassword = (ImageView) stepView.findViewById(R.id.display_password);
		mDisplayPassword.setOnClickListener(this);

		mWIFIPsdEditText = (EditText)stepView.findViewById(R.id.wifi_pwd);
        // Rejects the whole insertion when the UTF-8 byte count of the text that stays plus the
        // inserted text's UTF-8 byte count exceeds 64. For example, 62 bytes typed plus a 3-byte
        // paste gives 65, so nothing is inserted.
        InputFilter inputFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart, int dend) {
                int value;
                try {
                    value = (dest.subSequence(0, dstart).toString()
                            + dest.subSequence(dend, dest.length()).toString()).getBytes("utf-8").length;
                    if((value + source.subSequence(start, end).toString().getBytes("utf-8").length) > 64) {
                        return "";
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // An encoding failure rejects the insertion rather than accepting text whose
                    // length could not be measured.
                    return "";
                }
                // Returning source unchanged accepts the whole insertion as typed.
                return source;
            }
        };
        mWIFIPsdEditText.setFilters(new InputFilter[]{inputFilter});

		return stepView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentActivity activity = getActivity();
		// The check covers a missing host or a different activity; the progress header exists only
		// in SmartConfigActivity.
		if(null != activity && activity instanceof SmartConfigActivity) {
			((SmartConfigActivity)activity).setStep(1);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The SSID is reloaded on every resume, so a network that was changed in system settings
		// while this step was in the background is picked up.
		getWIFIInfo();
	}

	/* 用途：获取当前连接的WIFI的SSID 参数说明：无 */
	private void getWIFIInfo() {
		SharedPreferences shp = getActivity().getApplicationContext()
				.getSharedPreferences("dss_config", Context.MODE_PRIVATE);

		String lastSsid = shp.getString("WIFISSID", "");

		ConnectivityManager connectManager = (ConnectivityManager) getActivity()
				.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// With no Wi-Fi connection the SSID is blanked and returns early, leaving the stored SSID
		// and the typed password unchanged.
		if (info.getState() != NetworkInfo.State.CONNECTED) {
			mSSIDTextView.setText("");
			return;
		}

		WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		String ssid = wifiInfo.getSSID();
		// getSSID wraps a UTF-8 network name in double quotes; stripping them makes the shown and
		// stored value the plain name.
		ssid = ssid.replaceAll("\"", "");
		if (wifiInfo != null) {
			mSSIDTextView.setText(ssid);
		}

		// 切换了WIFI时清空密码
		if (!lastSsid.equals(ssid)) {
			mWIFIPsdEditText.setText("");
		}

		// The SSID is stored after the comparison, so the next resume compares against this
		// network.
		SharedPreferences.Editor e = shp.edit();
		e.putString("WIFISSID", ssid);
		e.commit();

		if (wifiInfo != null) {
			List<ScanResult> list = wifiManager.getScanResults();
			if (list != null) {
				for (ScanResult scanResult : list) {
					if (scanResult.SSID.replaceAll("\"", "").equals(
							wifiInfo.getSSID().replaceAll("\"", ""))) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Uses this fragment's own fragment manager and adds the swap to the back stack so back
	 * returns to this step. It commits allowing state loss, so a click that arrives after state is
	 * saved does not throw.
	 */
	private void switchContent(Fragment fragment) {
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fragment_comment, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
        case R.id.next:
            if (!checkWIFI()) {
                return;
            }
            Step2Fragment fragment = new Step2Fragment();
            // This is the bundle built from the activity's intent extras; it is modified in place
            // and handed on, so Step2Fragment sees those extras plus ssid and ssidPassword. Only
            // the SSID is trimmed, and the password is passed exactly as typed.
            Bundle bundle = getArguments();
            bundle.putString("ssid",mSSIDTextView.getText().toString().trim());
            bundle.putString("ssidPassword",mWIFIPsdEditText.getText().toString());
            fragment.setArguments(bundle);

            switchContent(fragment);
            break;
        case R.id.display_password:
            // The cursor position is saved because changing the transformation method moves the
            // selection; it is restored afterwards.
            int index = mWIFIPsdEditText.getSelectionStart();
            // The eye icon's selected state tracks whether the password is currently shown.
            if (mDisplayPassword.isSelected()) {
                mDisplayPassword.setSelected(false);
                mWIFIPsdEditText.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
            } else {
                mDisplayPassword.setSelected(true);
                mWIFIPsdEditText.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
            }
            Selection.setSelection(mWIFIPsdEditText.getText(), index);
            break;
		}
	}

	private boolean checkWIFI() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Only the Wi-Fi network state counts, so a mobile-data connection does not allow moving
		// on.
		if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		showToast(R.string.smartconfig_msg_no_wifi);
		return false;
	}

	@Override
	public void handleMessage(Message msg) {

	}

}
