/*
 * Defers work that needs a view's final size until layout, running it at once when a layout has
 * finished and none is pending.
 */
package app.widget;

import android.view.View;

public class ViewUtils {

    /**
     * Runs the action now when the view is already laid out, else once, after its next layout.
     */
    public static void runWhenLaidOut(final View view, final Runnable action) {
        // isLaidOut alone is not enough: a view with a layout requested may still change size, so
        // that case waits for the coming pass.
        if (view.isLaidOut() && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed before running so the action fires only once, even if it triggers
                // another layout itself.
                v.removeOnLayoutChangeListener(this);
                action.run();
            }
        });
    }
}
