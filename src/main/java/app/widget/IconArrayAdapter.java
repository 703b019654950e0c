/*
 * Array adapter for dialog item lists that shows an icon at the start of each item's text,
 * matching icons to items by index.
 */
package app.widget;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class IconArrayAdapter extends ArrayAdapter{

	private List icons;

	public IconArrayAdapter(Context context, String[] objects, Integer[] icons) {
		super(context, android.R.layout.select_dialog_item, objects);
		// icons needs at least as many entries as objects, or getView throws for the extra
		// positions.
		this.icons = Arrays.asList(icons);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView textView = v.findViewById(android.R.id.text1);
		// Relative drawables, from API 17, place the icon at the start side, so it moves to the
		// right in right-to-left layouts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			textView.setCompoundDrawablesRelativeWithIntrinsicBounds((Integer) icons.get(position), 0, 0, 0);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds((Integer) icons.get(position), 0, 0, 0);
		}
		// 12dp is converted to pixels for the screen density, e.g. 24 px at density 2.0.
		textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
		return v;
	}
}
