/*
 * Adds nothing to AutoCompleteTextView; its three constructors mirror the platform's so the view
 * can be built in code or inflated from XML, with or without a default style attribute.
 */
package com.bravero.diccionario;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The search field: a text field with a drop-down of suggestions, used from layouts.
 */
public class EditAutoComplete extends AutoCompleteTextView {

    public EditAutoComplete(Context context) {
        super(context);
    }

    public EditAutoComplete(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditAutoComplete(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
