/*
 * Stand-in for the player library's cell view (com.mm.uc.CellWindow; the player library can't be had): one cell of a
 * PlayWindow. The picture area stays blank (nothing is decoded); over it are the open, refresh and replay buttons
 * (a tap selects the cell, then raises IWindowListener.onControlClick), the wait progress, the toolbar text and the
 * record mark. The toolbar's images and flashing buttons and the picture tools are kept as state. When its camera
 * goes the cell is empty again: blank, no label, the open button shown.
 */
package com.mm.uc;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CellWindow extends FrameLayout {
    final int index;
    final View render;
    final View openBtn;
    final View refreshBtn;
    final View replayBtn;
    final ProgressBar waitProgress;
    final TextView toolbarText;
    final View recordMark;
    /** Toolbar slot -> image resource, slot -> visibility, flashing slots. */
    final Map<Integer, Integer> toolbarImages = new HashMap<Integer, Integer>();
    final Map<Integer, Integer> toolbarVisibility = new HashMap<Integer, Integer>();
    final Set<Integer> flashing = new HashSet<Integer>();
    boolean bitRateTextShown = true;
    /** The window's picture tools: e-zoom, PTZ (a swipe steers the camera), fisheye; the zoom factor. */
    boolean eZoom = true;
    boolean ptz;
    boolean fishEye;
    float scale = 1f;
    IWindowListener.Direction ptzDirection;

    CellWindow(Context context, final PlayWindow window, final int index) {
        super(context);
        this.index = index;
        setBackgroundColor(Color.DKGRAY);
        render = add(new View(context), Gravity.FILL);
        render.setBackgroundColor(Color.BLACK);
        render.setVisibility(INVISIBLE);
        openBtn = button(context, window, android.R.drawable.ic_input_add, IWindowListener.ControlType.Control_Open);
        refreshBtn = button(context, window, android.R.drawable.ic_popup_sync, IWindowListener.ControlType.Control_Reflash);
        replayBtn = button(context, window, android.R.drawable.ic_media_play, IWindowListener.ControlType.Control_Replay);
        refreshBtn.setVisibility(GONE);
        replayBtn.setVisibility(GONE);
        waitProgress = add(new ProgressBar(context), Gravity.CENTER);
        waitProgress.setVisibility(GONE);
        toolbarText = add(new TextView(context), Gravity.TOP | Gravity.LEFT);
        toolbarText.setTextColor(Color.WHITE);
        recordMark = add(new View(context), Gravity.TOP | Gravity.RIGHT);
        recordMark.setBackgroundColor(Color.RED);
        recordMark.getLayoutParams().width = 12;
        recordMark.getLayoutParams().height = 12;
        recordMark.setVisibility(GONE);
    }

    private <V extends View> V add(V view, int gravity) {
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    private View button(Context context, final PlayWindow window, int image, final IWindowListener.ControlType type) {
        ImageView button = add(new ImageView(context), Gravity.CENTER);
        button.setImageResource(image);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                window.controlClick(index, type);
            }
        });
        return button;
    }

    /** The cell once its camera goes: blank, no label, with its open button. */
    void empty() {
        render.setVisibility(INVISIBLE);
        hideWaitProgress();
        hideRefreshBtn();
        hideReplayBtn();
        showOpenBtn();
        toolbarText.setText("");
    }

    public void showOpenBtn() {
        openBtn.setVisibility(VISIBLE);
    }

    public void hideOpenBtn() {
        openBtn.setVisibility(GONE);
    }

    public void showRefreshBtn() {
        refreshBtn.setVisibility(VISIBLE);
    }

    public void hideRefreshBtn() {
        refreshBtn.setVisibility(GONE);
    }

    public void showReplayBtn() {
        replayBtn.setVisibility(VISIBLE);
    }

    public void hideReplayBtn() {
        replayBtn.setVisibility(GONE);
    }

    public void showWaitProgress() {
        waitProgress.setVisibility(VISIBLE);
    }

    public void hideWaitProgress() {
        waitProgress.setVisibility(GONE);
    }
}
