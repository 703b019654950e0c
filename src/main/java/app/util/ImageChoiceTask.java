/*
 * Shows, on the thread that runs it, a list dialog of word entries with icons. ImageChoiceListener
 * then passes the tapped entry to the callback. Titles and drawable ids are collected into
 * parallel arrays in list order, so a row index always matches the same position in items.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import app.dictionary.ui.Theme;
import app.model.ResultCallback;
import app.model.WordEntry;
import app.widget.IconArrayAdapter;

class ImageChoiceTask implements Runnable {
    final Activity activity;
    final List items;
    final ResultCallback callback;
    final String title;

    ImageChoiceTask(Activity activity, List items, ResultCallback callback, String title) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
        this.title = title;
    }

    @Override
    public void run() {
        Resources res = activity.getResources();
        List<WordEntry> list = items;
        List<String> titles = new ArrayList<>();
        List<Integer> iconIds = new ArrayList<>();

        for (WordEntry wordItem : list) {
            // String concatenation turns a null word into the text "null" instead of failing.
            titles.add(wordItem.word + "");
            String drawableName = wordItem.icon;

            // getIdentifier returns 0 when no drawable has that name.
            int resId = res.getIdentifier(drawableName, "drawable", activity.getPackageName());
            iconIds.add(resId);
        }
        final String[] titleArray = titles.toArray(new String[]{});

        final Integer[] iconIdArray = iconIds.toArray(new Integer[]{});

        IconArrayAdapter adapter = new IconArrayAdapter(activity, titleArray, iconIdArray);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.dialogTheme);
        builder.setAdapter(adapter, new ImageChoiceListener(this));
        final AlertDialog alert = builder.create();
        alert.setTitle(title);

        alert.show();
    }
}
