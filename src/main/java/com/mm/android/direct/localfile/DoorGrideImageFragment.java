/*
 * Door flavour of the image grid: BaseImageFragment does the listing and selection from "door/"
 * with the cloud disk off. This class adds an edit button in the host activity's title bar and a
 * bottom menu with delete and select-all. The base class calls the notify hooks to keep those
 * icons in step with edit mode, selection and enablement, and the clicks are routed back to the
 * base actions.
 */
package com.mm.android.direct.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.utility.UIUtility;

public class DoorGrideImageFragment extends BaseImageFragment implements
		View.OnClickListener {
	private ImageView mEditBtn;
	private ImageView mDeleteBtn;
	private ImageView mSelectBtn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initTitle();
		return view;
	}

	private void initTitle() {
		// The button lives in the activity's root view, not in this fragment's view, so the host
		// layout must contain title_right_image.
		mEditBtn = (ImageView) UIUtility.getRootView(getActivity()).findViewById(
				R.id.title_right_image);
		mEditBtn.setVisibility(View.VISIBLE);
		mEditBtn.setBackgroundResource(R.drawable.localfile_manage_btn);
		mEditBtn.setOnClickListener(this);
	}

	@Override
	protected String getFilePath() {
		return "door/";
	}

	@Override
	protected View initBottomView() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater
				.inflate(R.layout.door_localfile_manage_menu, null);
		mDeleteBtn = (ImageView) view
				.findViewById(R.id.localfile_manage_delete);
		mDeleteBtn.setOnClickListener(this);
		mSelectBtn = (ImageView) view.findViewById(R.id.localfile_manage_select);
		mSelectBtn.setOnClickListener(this);
		return view;
	}

	@Override
	protected boolean getCloudDiskEnable() {
		return false;
	}

	@Override
	protected void notifyEditMode(boolean isEdit) {
		// In edit mode the edit button shows the cancel drawable and the title's back button is
		// hidden; leaving edit mode restores both.
		if (isEdit) {
			mEditBtn.setBackgroundResource(R.drawable.door_palyback_title_cancel);
			UIUtility.getRootView(getActivity()).findViewById(R.id.title_left_image).setVisibility(View.INVISIBLE);
		} else {
			mEditBtn.setBackgroundResource(R.drawable.localfile_manage_btn);
			UIUtility.getRootView(getActivity()).findViewById(R.id.title_left_image).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void notifySeleteAll(boolean isAll) {
		mSelectBtn.setSelected(isAll);
	}

	@Override
	protected void notifyBottomMenuEnable(boolean enable) {
		// Delete is enabled only when the base class reports it may be.
		UIUtility.setEnabled(mDeleteBtn, enable);
	}


	@Override
	public void onClick(View v) {
		// Title button toggles edit mode, delete removes via deleteFiles, and select calls
		// selectAll.
		switch (v.getId()) {
		case R.id.title_right_image:
			onEditClick();
			break;
		case R.id.localfile_manage_delete:
			deleteFiles();
			break;
		case R.id.localfile_manage_select:
			selectAll();
			break;
		}
	}


}
