/*
 * HtmlTextView subclass whose constructors mirror the view's so it can be inflated from layouts;
 * loadHtml only forwards to setHtml with the caller's image getter.
 */
package com.bravero.utilidades;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * The definition view: HTML text whose images come from the given getter.
 */
public class MyWebHTML extends HtmlTextView {

    public MyWebHTML(Context context) {
        super(context);
    }

    public MyWebHTML(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebHTML(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadHtml(String html, Html.ImageGetter imageGetter) {
        setHtml(html, imageGetter);
    }
}
