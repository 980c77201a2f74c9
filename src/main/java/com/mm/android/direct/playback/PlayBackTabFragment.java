/*
 * Hosts the playback tab. It inflates a title bar with video and photo tabs, then swaps a child
 * fragment into the content area: a PlaybackFragment for recorded video or a
 * PlaybackPictureFragment for pictures. The first resume after creation opens the video tab and
 * passes on the "Split" value from this fragment's own arguments. currentFragment tracks the shown
 * child so activity results can be forwarded to it, and the title bar is hidden whenever the
 * screen is landscape.
 */
package com.mm.android.direct.playback;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.playbackimage.PlaybackPictureFragment;
import com.mm.android.direct.playbackinterface.PlaybackOpenDevicesList;
import com.mm.android.direct.utility.UIUtility;
import com.mm.android.direct.widget.Configure;

public class PlayBackTabFragment extends BaseFragment{
	private RelativeLayout titleLayout;
	private Button back;
	private Button videoTag;
	private Button photoTag;
	private Button manage;
	private Button mLeftEx;
	private View rootView;
	/**
	 * Static, so one listener is shared by every instance of this fragment and outlives each of
	 * them; setOpenDeviceListListener replaces it.
	 */
	private static PlaybackOpenDevicesList mListener = null;
	/**
	 * Set in onCreate and cleared on the first onResume, so the video child is created once per
	 * fragment creation and later resumes keep whichever tab was left open.
	 */
	private boolean bFirst = false;
	/**
	 * Passed to PlaybackFragment; overwritten from the "Split" argument whenever arguments are
	 * present.
	 */
	private int split = 4;
	Fragment currentFragment;
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Buttons are matched by identity against the fields bound in initTitle. The tab
			// buttons ignore clicks on an already selected tab, so the child fragment is not
			// rebuilt.
			if (back == v) {
				UIUtility.showLeftMainMenu(PlayBackTabFragment.this);
				CCTVMainActivity.instance.setSelectedMenu(0, 2);
			}
			else if (manage == v) {
				if(mListener != null){
					mListener.openDevicesList();
				}
			} else if (videoTag == v) {
				if (!videoTag.isSelected()) {
					showVideoFragment();
				}
			} else if (photoTag == v) {
				if (!photoTag.isSelected()) {
					// Switching to the photo tab hides mLeftEx and shows the back button;
					// showVideoFragment changes neither of them.
					mLeftEx.setVisibility(View.GONE);
					back.setVisibility(View.VISIBLE);
					showPhotoFragment();
				}
			}
		}
	};
	@Override
	public void handleMessage(Message msg) {
	}
	
	
	public static void setOpenDeviceListListener(PlaybackOpenDevicesList temp){
		mListener = temp;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bFirst = true;
		if(getArguments() != null){
		 // Bundle.getInt returns 0 when the key is absent, so arguments without "Split" set split
		 // to 0 rather than keeping 4.
		 split = getArguments().getInt("Split");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.localfile_grid, container, false);
		initTitle();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (bFirst) {
			showVideoFragment();
			bFirst = false;
		}
	}

	private void initTitle() {
		titleLayout = (RelativeLayout) rootView.findViewById(R.id.localfile_top);
		back = (Button) rootView.findViewById(R.id.title_back);
		mLeftEx = (Button) rootView.findViewById(R.id.title_select);
		videoTag = (Button) rootView.findViewById(R.id.tag_video);
		photoTag = (Button) rootView.findViewById(R.id.tag_photo);
		manage = (Button) rootView.findViewById(R.id.manage);
		manage.setBackgroundResource(R.drawable.title_dev_list_btn);
		manage.setOnClickListener(onClickListener);
		back.setOnClickListener(onClickListener);
		videoTag.setOnClickListener(onClickListener);
		photoTag.setOnClickListener(onClickListener);
		// The initial title visibility comes from the raw display size, and onConfigurationChanged
		// handles later rotations. For example, a 1920x1080 display counts as landscape and hides
		// the title bar.
		Resources resources = getActivity().getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// remember the screen density scale
		Configure.screenDensity = dm.density;
		if (width > height) {
			titleLayout.setVisibility(View.GONE);
		} else {
			titleLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showVideoFragment() {
		manage.setVisibility(View.VISIBLE);
		videoTag.setSelected(true);
		photoTag.setSelected(false);

		// A new child instance is built on every switch, and replace() removes the previous child
		// from the fragment_content container.
		currentFragment = new PlaybackFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("Split", split);
		currentFragment.setArguments(bundle);
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_content, currentFragment).commit();

	}

	private void showPhotoFragment() {
		manage.setVisibility(View.GONE);
		videoTag.setSelected(false);
		photoTag.setSelected(true);
		currentFragment = new PlaybackPictureFragment();
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_content, currentFragment).commit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result only to the child held in currentFragment; before the first child is
		// shown, nothing is forwarded.
		if (currentFragment instanceof PlaybackFragment) {
			((PlaybackFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
		} else if (currentFragment instanceof PlaybackPictureFragment) {
			((PlaybackPictureFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		System.out.println("xzh...ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED");
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		 // Applies the same landscape rule as initTitle when the hosting activity receives the
		 // rotation without being recreated.
		 if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			 titleLayout.setVisibility(View.GONE);
	        }else{
	        	titleLayout.setVisibility(View.VISIBLE);
	        }
	}
}
