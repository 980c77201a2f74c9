package com.mm.android.direct.emap;

/**
 * A point on the e-map screen, in pixels.
 */
public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
