/*
 * Lists every group from GroupManager through FavoriteListAdapter, which calls onPlayGroup when a
 * group's play button is pressed. The list and the empty view are set once, when the view is
 * built. onPlayGroup swaps the host's content for a new LivePreviewFragment, but only when the
 * host is CCTVMainActivity.
 */
package com.mm.android.direct.favorite;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.preview.FavoriteListAdapter;
import com.mm.android.direct.preview.LivePreviewFragment;
import com.mm.android.direct.utility.UIUtility;
import com.mm.db.Group;
import com.mm.db.GroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite groups (CCTV side menu item 6). A group's play button opens the live view with the group's
 * channels ("gIds") and marks live view in the side menu. The title's left button opens the side menu.
 */
public class FavoriteListFragment extends BaseFragment implements FavoriteListAdapter.PlayGroupCallBack {
	private List<Group> mGroups;

	/**
	 * This fragment sends itself no messages, so the handler is empty.
	 */
	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favorite_list_fragment, container, false);
		TextView title = (TextView) rootView.findViewById(R.id.title_center);
		title.setText(R.string.fun_favorite);
		ImageView menu = (ImageView) rootView.findViewById(R.id.title_left_image);
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtility.showLeftMainMenu(FavoriteListFragment.this);
			}
		});

		// Read once per view creation; the list is not refreshed while shown.
		mGroups = GroupManager.instance().getAllGroups();
		FavoriteListAdapter adapter = new FavoriteListAdapter(getActivity(), mGroups);
		adapter.setCallBack(this);
		ListView list = (ListView) rootView.findViewById(R.id.favorite_list);
		list.setAdapter(adapter);
		// Decided once here, so it shows only if there were no groups when the view was built.
		rootView.findViewById(R.id.favorite_empty).setVisibility(mGroups.isEmpty() ? View.VISIBLE : View.GONE);
		return rootView;
	}

	@Override
	public void onPlayGroup(Group group) {
		// switchContent and setSelectedMenu belong to CCTVMainActivity, so a tap under any other
		// host does nothing.
		if (!(getActivity() instanceof CCTVMainActivity)) {
			return;
		}
		Fragment previewFrg = new LivePreviewFragment();
		Bundle bundle = new Bundle();
		// putIntegerArrayList takes an ArrayList, so the group's ids are copied into one.
		bundle.putIntegerArrayList("gIds", new ArrayList<Integer>(group.getChannelIds()));
		previewFrg.setArguments(bundle);
		CCTVMainActivity host = (CCTVMainActivity) getActivity();
		host.switchContent(previewFrg);
		host.setSelectedMenu(0, 0);
	}
}
