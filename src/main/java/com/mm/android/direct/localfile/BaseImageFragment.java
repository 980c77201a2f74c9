package com.mm.android.direct.localfile;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * The snapshots kept on the phone: the .jpg files under {@code <SD>/snapshot/<getFilePath()>}. A tap shows the
 * picture; edit mode ticks and deletes.
 */
public abstract class BaseImageFragment extends LocalFileGridFragment {

	@Override
	String getFolder() {
		return getSnapshotFolder();
	}

	@Override
	String getSuffix() {
		return ".jpg";
	}

	@Override
	String getThumbnail(File file) {
		return file.getPath();
	}

	/** Shows the picture over the screen; a tap closes it. */
	@Override
	void openFile(File file) {
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(image, new ViewGroup.LayoutParams(-1, -1));
		dialog.show();
	}

	protected void onEditClick() {
		toggleEdit();
	}

	protected void selectAll() {
		toggleSelectAll();
	}

	protected void deleteFiles() {
		deleteSelected();
	}
}
