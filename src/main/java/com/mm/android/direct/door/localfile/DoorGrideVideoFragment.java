/*
 * Shows the door video recordings in a grid by pointing BaseVideoFragment at the "door/" folder,
 * with mode "door" and cloud disk turned off. It puts an edit button in the host activity's title
 * bar and adds a bottom menu with select-all and delete. The overridden notify hooks show edit
 * mode, select-all state and whether delete is allowed. Clicks are routed back to the base
 * fragment's onEditClick, onSelectAllClick and deleteSelectedFiles.
 */
package com.mm.android.direct.door.localfile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.localfile.BaseVideoFragment;
import com.mm.android.direct.utility.UIUtility;

public class DoorGrideVideoFragment extends BaseVideoFragment implements View.OnClickListener{
    private ImageView mEditBtn;
    private ImageView mSelectBtn;
    private ImageView mDeleteBtn;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The edit button lives in the host activity's title bar, so it is found through the
        // activity root view rather than the fragment's own view.
        initTitle();
        return view;
    }
    
    private void initTitle() {
        mEditBtn = (ImageView) UIUtility.getRootView(getActivity()).findViewById(R.id.title_right_image);
        mEditBtn.setVisibility(View.VISIBLE);
        mEditBtn.setBackgroundResource(R.drawable.localfile_manage_btn);
        mEditBtn.setOnClickListener(this);
    }
    
    @Override
    protected String getFilePath() {
        return "door/";
    }
    
    @Override
    protected String getMode() {
        return "door";
    }

    @Override
    protected View initBottomView(){
        LayoutInflater flater = getActivity().getLayoutInflater();
        View v =flater.inflate(R.layout.door_localfile_manage_menu, null);
        mDeleteBtn =(ImageView)v.findViewById(R.id.localfile_manage_delete);
        mDeleteBtn.setOnClickListener(this);
        mSelectBtn =(ImageView)v.findViewById(R.id.localfile_manage_select);
        mSelectBtn.setOnClickListener(this);
        return v;
    }

    @Override
    protected void notifyEditMode(boolean isEdit){
        // While editing, the edit button shows a cancel drawable and the title's back image is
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
    protected void notifySeleteAll(boolean isSelectAll) {
        mSelectBtn.setSelected(isSelectAll);
    }
    
    @Override
    protected void notifyBottomMenuEnable(boolean enable) {
        UIUtility.setEnabled(mDeleteBtn, enable);
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Unlike the image grid, select-all here calls onSelectAllClick and delete calls
        // deleteSelectedFiles.
        switch (id) {
        case R.id.title_right_image:
            onEditClick();
            break;
        case R.id.localfile_manage_select:
            onSelectAllClick();
            break;
        case R.id.localfile_manage_delete:
            deleteSelectedFiles();
            break;
        default:
            break;
        }
    }
    
    @Override
    protected boolean getCloudDiskEnable() {
        return false;
    }
}
