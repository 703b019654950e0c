/*
 * Stand-in for the HtmlTextView library view (org.sufficientlysecure.htmltextview), which the
 * registries do not serve. Own code with only the members the app calls: a TextView that renders
 * HTML with android.text.Html, keeps its text Spannable and lets clickable spans take taps.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
        init();
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A movement method makes TextView keep a Spannable buffer and routes taps to ClickableSpans.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setHtml(String html) {
        setHtml(html, null);
    }

    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // No tag handler is given, so tags the library's own handler renders, such as tables and
        // code, get only android.text.Html's handling.
        setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null),
                BufferType.SPANNABLE);
    }
}
