/*
 * Maps each img source that android.text.Html meets to the app drawable of that name, using the
 * Context of the TextView given at construction.
 */
package app.html;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/** Resolves an img src as the name of one of the app's drawables. */
public class ImageGetter implements Html.ImageGetter {
    private final TextView view;

    public ImageGetter(TextView view) {
        this.view = view;
    }

    @Override
    public Drawable getDrawable(String source) {
        Context context = view.getContext();
        int id = context.getResources().getIdentifier(source, "drawable", context.getPackageName());
        // getIdentifier gives 0 when the package has no drawable of that name, so an unknown
        // source returns null instead of reaching getDrawable.
        if (id == 0) return null;
        Drawable drawable = context.getResources().getDrawable(id, context.getTheme());
        // The image span is drawn at the drawable's bounds, so without this the image would have
        // empty bounds; a 48x24 drawable gets 0,0,48,24.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }
}
