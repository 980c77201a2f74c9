package com.mm.android.direct.emap;

/**
 * Where a channel icon sits on the e-map: its bottom-centre offset from the map centre as a fraction of the shown map
 * (xInParent, yInParent), and its top-left, centre and bottom-right corners on the screen.
 */
public class WindowParam {
	public double xInParent;
	public double yInParent;
	public Point start;
	public Point center;
	public Point end;

	public WindowParam(double xInParent, double yInParent, Point start, Point center, Point end) {
		this.xInParent = xInParent;
		this.yInParent = yInParent;
		this.start = start;
		this.center = center;
		this.end = end;
	}
}
