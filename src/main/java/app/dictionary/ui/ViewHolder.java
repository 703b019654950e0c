/*
 * Holds the child views of one history row so adapters look them up once per inflated view and
 * reuse them from the view's tag.
 */
package app.dictionary.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    TextView nameText;
    TextView dateText;
    TextView noteText;
    ImageView iconView;
    ImageView highlightView;
    ImageView removeButton;
    View separator;
}
