/*
 * Hosts a video tab and a photo tab, each a child fragment created by showTab and kept in
 * mCurrentFragment. The title's edit button forwards to that child's onEditClick. The children
 * call back through notifyEditMode to onEditMode, which swaps the edit button's picture, hides the
 * menu button and locks the tabs while editing. Each child's bottom bar has select-all and delete
 * buttons that reach its base class's select and delete steps.
 */
package com.mm.android.direct.localfile;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

/**
 * The CCTV local files (side menu): the recordings and the snapshots kept under the snapshot folder, in a video and
 * a photo tab. The title's right button enters and leaves edit mode of the tab shown.
 */
public class LocalFileFragment extends BaseFragment {

	private Button mMenuButton;
	private Button mVideoTab;
	private Button mPhotoTab;
	private Button mEditButton;
	private Fragment mCurrentFragment;

	/**
	 * This fragment handles no messages.
	 */
	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.localfile_grid, container, false);
		mMenuButton = (Button) view.findViewById(R.id.title_back);
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(LocalFileFragment.this);
			}
		});
		mVideoTab = (Button) view.findViewById(R.id.tag_video);
		mPhotoTab = (Button) view.findViewById(R.id.tag_photo);
		mEditButton = (Button) view.findViewById(R.id.manage);
		// The text is cleared so only the background picture shows.
		mEditButton.setText("");
		mEditButton.setBackgroundResource(R.drawable.localfile_manage_btn);
		View.OnClickListener tabListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the tab already shown does nothing, so its child is not recreated.
				if (!v.isSelected()) {
					showTab(v == mVideoTab);
				}
			}
		};
		mVideoTab.setOnClickListener(tabListener);
		mPhotoTab.setOnClickListener(tabListener);
		mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each child type has its own onEditClick, so the shown child is matched by type;
				// both reach toggleEdit.
				if (mCurrentFragment instanceof VideoFragment) {
					((VideoFragment) mCurrentFragment).onEditClick();
				} else if (mCurrentFragment instanceof ImageFragment) {
					((ImageFragment) mCurrentFragment).onEditClick();
				}
			}
		});
		// The video tab is shown first.
		showTab(true);
		return view;
	}

	private void showTab(boolean video) {
		mVideoTab.setSelected(video);
		mPhotoTab.setSelected(!video);
		// A new child is built on each switch, so the tab switched to starts out of edit mode with
		// nothing ticked.
		mCurrentFragment = video ? new VideoFragment() : new ImageFragment();
		// replace removes the previous child from the content area.
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_content, mCurrentFragment).commit();
	}

	/** In edit mode the edit button shows the cancel picture; the menu button and the tabs wait. */
	void onEditMode(boolean isEdit) {
		// The cancel picture stands for leaving edit mode.
		mEditButton.setBackgroundResource(isEdit ? R.drawable.door_palyback_title_cancel : R.drawable.localfile_manage_btn);
		// INVISIBLE rather than GONE keeps the title's layout in place.
		mMenuButton.setVisibility(isEdit ? View.INVISIBLE : View.VISIBLE);
		// Locking the tabs keeps a switch from replacing the child while it is in edit mode.
		mVideoTab.setEnabled(!isEdit);
		mPhotoTab.setEnabled(!isEdit);
	}

	/** The recordings of the CCTV devices (snapshot/video/). */
	public static class VideoFragment extends BaseVideoFragment implements View.OnClickListener {
		private ImageView mSelectBtn;
		private ImageView mDeleteBtn;

		@Override
		protected String getFilePath() {
			// The empty key lists the files directly under snapshot/ and snapshot/video/.
			return "";
		}

		@Override
		protected View initBottomView() {
			// Inflated without a parent; the grid base class adds it to its own root with its own
			// layout.
			View v = getActivity().getLayoutInflater().inflate(R.layout.door_localfile_manage_menu, null);
			mDeleteBtn = (ImageView) v.findViewById(R.id.localfile_manage_delete);
			mDeleteBtn.setOnClickListener(this);
			mSelectBtn = (ImageView) v.findViewById(R.id.localfile_manage_select);
			mSelectBtn.setOnClickListener(this);
			return v;
		}

		@Override
		protected boolean getCloudDiskEnable() {
			// No cloud disk is offered.
			return false;
		}

		/**
		 * Assumes the fragment is hosted inside LocalFileFragment, whose onEditMode it calls.
		 */
		@Override
		protected void notifyEditMode(boolean isEdit) {
			((LocalFileFragment) getParentFragment()).onEditMode(isEdit);
		}

		@Override
		protected void notifySeleteAll(boolean isSelectAll) {
			// The select-all button shows as selected only while every file is ticked.
			mSelectBtn.setSelected(isSelectAll);
		}

		@Override
		protected void notifyBottomMenuEnable(boolean enable) {
			// Delete is enabled only while at least one file is ticked.
			UIUtility.setEnabled(mDeleteBtn, enable);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.localfile_manage_select) {
				// These are BaseVideoFragment's names for toggleSelectAll and deleteSelected.
				onSelectAllClick();
			} else if (v.getId() == R.id.localfile_manage_delete) {
				deleteSelectedFiles();
			}
		}
	}

	/** The snapshots of the CCTV devices (snapshot/). */
	public static class ImageFragment extends BaseImageFragment implements View.OnClickListener {
		private ImageView mSelectBtn;
		private ImageView mDeleteBtn;

		@Override
		protected String getFilePath() {
			return "";
		}

		@Override
		protected View initBottomView() {
			View v = getActivity().getLayoutInflater().inflate(R.layout.door_localfile_manage_menu, null);
			mDeleteBtn = (ImageView) v.findViewById(R.id.localfile_manage_delete);
			mDeleteBtn.setOnClickListener(this);
			mSelectBtn = (ImageView) v.findViewById(R.id.localfile_manage_select);
			mSelectBtn.setOnClickListener(this);
			return v;
		}

		@Override
		protected boolean getCloudDiskEnable() {
			return false;
		}

		@Override
		protected void notifyEditMode(boolean isEdit) {
			((LocalFileFragment) getParentFragment()).onEditMode(isEdit);
		}

		/**
		 * Same rule as the video tab: selected only while every file is ticked.
		 */
		@Override
		protected void notifySeleteAll(boolean isSelectAll) {
			mSelectBtn.setSelected(isSelectAll);
		}

		@Override
		protected void notifyBottomMenuEnable(boolean enable) {
			UIUtility.setEnabled(mDeleteBtn, enable);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.localfile_manage_select) {
				// BaseImageFragment names these steps selectAll and deleteFiles; they reach the
				// same toggleSelectAll and deleteSelected as the video tab.
				selectAll();
			} else if (v.getId() == R.id.localfile_manage_delete) {
				deleteFiles();
			}
		}
	}
}
