/*
 * Shows only local placeholders: a grey centred label that replaces the container's children, or a
 * dialog titled Anuncio with a close button.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK (banner and interstitial), which no registry serves: it shows plain
 * placeholders labelled as ads, loads nothing and counts nothing.
 */
public class AdStandIn {

    /** Fills the banner container with a small placeholder for the given ad unit. */
    public static void showBanner(ViewGroup container, String adUnitId) {
        if (container == null) return;
        TextView label = new TextView(container.getContext());
        label.setText("Anuncio · " + adUnitId);
        label.setTextSize(11);
        label.setTextColor(Color.DKGRAY);
        label.setBackgroundColor(Color.parseColor("#e0e0e0"));
        label.setGravity(Gravity.CENTER);
        label.setPadding(8, 12, 8, 12);
        container.removeAllViews();
        container.addView(label, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows a full-screen-ad placeholder for the given ad unit that the user closes. */
    public static void showInterstitial(Activity activity, String adUnitId) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle("Anuncio")
                .setMessage(String.valueOf(adUnitId))
                .setPositiveButton("Cerrar", null)
                .show();
    }
}
