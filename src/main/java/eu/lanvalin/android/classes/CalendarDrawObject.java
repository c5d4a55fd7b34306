/*
 * Public text, rectangle and point shared by drawable calendar elements such as day cells.
 */
package eu.lanvalin.android.classes;

import android.graphics.PointF;
import android.graphics.RectF;

public class CalendarDrawObject {
	public String text;
	public RectF rect;
	public PointF point;
}
