/*
 * Base class for clickable spans whose links are drawn without an underline. Subclasses supply
 * onClick, and the text keeps its normal color.
 */
package app.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NoUnderlineSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
