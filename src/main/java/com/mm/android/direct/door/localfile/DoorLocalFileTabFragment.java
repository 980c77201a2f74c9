/*
 * Switches between a video list and an image list of local door files, placing one child fragment
 * at a time into fragment_content. It borrows the hosting activity's title bar: it hides the
 * centre title and shows a pair of tab buttons there. It also hides the fragment's own tab strip,
 * though that strip still gets click listeners. onCreateView must run getViewElement before
 * showVideoFragment, because the show methods use the view fields it assigns. mIsVideo records
 * which child is showing, and onClick reads it so that tapping the tab already shown does nothing.
 */
package com.mm.android.direct.door.localfile;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.utility.UIUtility;

public class DoorLocalFileTabFragment extends BaseFragment  implements View.OnClickListener{
   
    private ImageView mTitleLeft;
    private ImageView mTitleRight;
    private Button mTitleTabVideo;
    private Button mTitleTabImage;

    private View mTabVideo;
    private View mTabImage;
    
    /**
     * Read by onClick to skip a replacement when the tapped tab is already shown; set by both show
     * methods.
     */
    private boolean mIsVideo=true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.door_recordfragment, container, false);
        // Must come before showVideoFragment, which dereferences the title and tab fields assigned
        // here.
        getViewElement(view);
        showVideoFragment();
        return view;
    }
    
    private void getViewElement(View view){
        // The title bar is taken from the activity's root view, not from the inflated layout, so
        // it must exist in the hosting activity's layout.
        View titleView= UIUtility.getRootView(getActivity()).findViewById(R.id.title);
        
        titleView.findViewById(R.id.title_center).setVisibility(View.GONE);
        
        mTitleRight=(ImageView)titleView.findViewById(R.id.title_right_image);
        mTitleRight.setVisibility(View.VISIBLE);
        
        mTitleLeft=(ImageView)titleView.findViewById(R.id.title_left_image);
        titleView.findViewById(R.id.door_tag).setVisibility(View.VISIBLE);
        
        mTitleTabVideo= (Button) titleView.findViewById(R.id.door_tag_video);
        mTitleTabImage= (Button) titleView.findViewById(R.id.door_tag_photo);
        mTitleTabVideo.setOnClickListener(this);
        mTitleTabImage.setOnClickListener(this);
        
        // The in-layout tab strip is hidden, but its two tabs still get this fragment as their
        // click listener below.
        view.findViewById(R.id.tab).setVisibility(View.GONE);
        mTabVideo=view.findViewById(R.id.tab_video);
        mTabImage=view.findViewById(R.id.tab_image);
        mTabVideo.setOnClickListener(this);
        mTabImage.setOnClickListener(this);
        
    }
    
    
    
    private void showVideoFragment(){
        mTitleTabVideo.setSelected(true);
        mTitleTabImage.setSelected(false);
        
        mTitleLeft.setVisibility(View.VISIBLE);
        
        mTabVideo.setSelected(true);
        mTabImage.setSelected(false);
        
        mTitleRight.setBackgroundResource(R.drawable.localfile_manage_btn);
        
        // Each switch builds a new child, and replace drops whichever child was in
        // fragment_content; the child fragment manager ties that child to this fragment's
        // lifecycle.
        DoorGrideVideoFragment fragment=new DoorGrideVideoFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commit();
        
        mIsVideo=true;
        
    }
    private void showImageFragment(){
        mTitleTabVideo.setSelected(false);
        mTitleTabImage.setSelected(true);
        
        mTitleLeft.setVisibility(View.VISIBLE);
        
        mTabVideo.setSelected(false);
        mTabImage.setSelected(true);
        
        mTitleRight.setBackgroundResource(R.drawable.localfile_manage_btn);
        
        DoorGrideImageFragment fragment=new DoorGrideImageFragment();
        
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commit();

        mIsVideo=false;

       
    }
    
    @Override
    public void handleMessage(Message msg) {}

    @Override
    public void onClick(View v) {
        // Each tab is reachable by two ids, one in the title bar and one in the layout, and both
        // ids of a pair lead to the same action.
        switch(v.getId()){
        case R.id.tab_video:
        case R.id.door_tag_video:
            if(mIsVideo){
                return;
            }
            showVideoFragment();
            break;
        case R.id.tab_image:
        case R.id.door_tag_photo:
            // The image branch only switches when video is showing, so tapping the image tab while
            // images are shown does nothing.
            if(mIsVideo){
                showImageFragment();
            }
            break;
        }
    }


}
