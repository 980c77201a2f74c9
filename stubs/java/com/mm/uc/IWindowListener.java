/*
 * Stand-in for the player library's window events (com.mm.uc.IWindowListener; the player library can't be had), as
 * the app's play controls implement them, with the enums they name. The PlayWindow stand-in raises the selection,
 * control, page, split, size, double-tap, long-press, move and slip (PTZ) events; the others are declared for the
 * implementers only.
 */
package com.mm.uc;

public interface IWindowListener {
    enum Direction {
        Up, Down, Left, Right, Left_up, Left_down, Right_up, Right_down
    }

    enum ZoomType {
        ZOOM_IN, ZOOM_OUT
    }

    /** The buttons on a cell: open a channel, refresh a failed one, replay a stopped one. */
    enum ControlType {
        Control_Open, Control_Reflash, Control_Replay
    }

    /** No event of the library's own is used by the app. */
    enum EventType {
    }

    void onWindowSelected(int index);

    void onWindowUnSelected(int index);

    /** The newly selected window first, then the one selected before (the same after a tap on it again). */
    void onSelectWinIndexChange(int newIndex, int oldIndex);

    void onControlClick(int index, ControlType type);

    void onPageChange(int currentPage, int pageCount, int pageCellNumber);

    void onNoMorePage(boolean isNextPage);

    /** splitNumber cells per page, now on currentPage of pageCount. */
    void onSplitNumber(int splitNumber, int currentPage, int pageCount, int cellCount);

    void onMaximineWindowSize(int index, int width, int height);

    void onResumeWindowSize(int index, int width, int height);

    /** cellNumber: the cells on the page; true when the listener has handled the double tap. */
    boolean onWindowDBClick(int index, int cellNumber);

    /** true when the listener refuses the long press (no move follows). */
    boolean onWindowLongPressBegin(int index, Direction direction);

    boolean onWindowLongPressing(int index, Direction direction);

    boolean onWindowLongPressEnd(int index, Direction direction);

    boolean onWindowLongPressed(int index);

    void onMoveWindowBegin(int index);

    /** x, y: the finger on the screen. */
    void onMovingWindow(int index, float x, float y);

    boolean onMoveWindowEnd(int index, float x, float y);

    void onSwapCell(int fromIndex, int toIndex);

    void onSlippingBegin(Direction direction);

    void onSlippingEnd(Direction direction);

    boolean onDirectionEvent(Direction direction);

    boolean onEvent(EventType type, String arg1, String arg2);

    boolean onTranslateBegin(int index);

    void onTranslate(int index, float dx, float dy);

    boolean onTranslateEnd(int index);

    void onEZoomBegin(int index);

    void onEZooming(int index, float scale);

    void onEZoomEnd(int index);

    void onPTZZoomBegin(int index);

    void onPTZZooming(int index, float scale);

    void onPTZZoomEnd(int index, ZoomType type);

    void onSurfaceCreated(CellWindow cell, int index);

    void onSurfaceChanged(CellWindow cell, int index);

    void onSlideTimeStart();

    void onSlideTimeing(float offset);

    void onSlideTimeEnd();
}
