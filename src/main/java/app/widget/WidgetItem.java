/*
 * Plain holder for one widget row's title, content text and image.
 */
package app.widget;

import android.graphics.Bitmap;

public class WidgetItem {
	public String title;
	public String content;
	public Bitmap image;
}
