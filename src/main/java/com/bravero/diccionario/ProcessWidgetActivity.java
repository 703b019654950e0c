/*
 * Renders a dictionary entry off-screen into an HTML text view, saves it as a PNG for the
 * home-screen widgets, and then closes. onCreate reads the widget id and the favourite flag, and
 * each onResume runs loadContent. loadContent either asks the search logic for a random word or
 * picks a random entry from the favourites history. The search logic's result listener then calls
 * finishUpdate, which formats the result, renders and saves the image, refreshes the matching
 * widgets and records the time. The widget providers read the static request codes set here when
 * they bind their list adapters.
 */
package com.bravero.diccionario;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.dictionary.ui.WordHistory;

import app.util.AppUtils;
import app.util.StringUtils;
import app.util.WidgetUpdater;

import app.html.ImageGetter;

import app.model.ResultCallback;
import app.model.WordEntry;

import java.io.File;
import java.io.FileOutputStream;

import org.sufficientlysecure.htmltextview.HtmlTextView;

// Renders a dictionary entry off-screen and stores it as the widget image.
public class ProcessWidgetActivity extends Activity {

    /**
     * Created lazily in loadContent. Its currentResult holds the entry being shown, and both the
     * favourite path and finishUpdate replace it in place.
     */
    public BLogicaBuscar searchLogic;

    Context context = this;

    /**
     * Stays 0 when no extras arrive. AppWidgetManager.INVALID_APPWIDGET_ID is also 0, so
     * setWidgetResult sets no result in either case.
     */
    int appWidgetId;
    boolean favoriteWidget = false, singleWidget = false;

    /**
     * Each load sets the matching code to a value from 0 to 999; for example, Math.random() of
     * 0.4567 gives 456. The providers pass it as the adapter id and embed it in the list intent's
     * data, so a new value makes that intent compare unequal to the previous one.
     */
    public static int randomRequestCode, favoriteRequestCode;

    private HtmlTextView htmlView;

    private WindowManager windowManager;

    FrameLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window takes no touches and keeps the keyboard hidden, since the activity only
        // renders and exits.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

        }

        // A flag is set only when its extra equals its own key, for example FAVWIDGET="FAVWIDGET".
        // Any other value, or a missing extra, leaves it false.
        String widgetFlag = getIntent().getStringExtra("FAVWIDGET");

        if (widgetFlag != null && widgetFlag.equals("FAVWIDGET")) {
            favoriteWidget = true;
        }

        widgetFlag = getIntent().getStringExtra("SINGLEWIDGET");

        if (widgetFlag != null && widgetFlag.equals("SINGLEWIDGET")) {
            singleWidget = true;
        }

        windowManager = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        // The view uses the application context. Its FrameLayout is never set as the content view,
        // so nothing here puts it on screen.
        if (htmlView == null) {
            htmlView = new HtmlTextView(getApplicationContext());
        }

        layout = new FrameLayout(this);
        layout.addView(htmlView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the activity starts a new lookup and draws a new
        // request code.
        loadContent();
    }


    private void loadContent() {
        // Called before the lookup starts, so the view is prepared before finishUpdate renders
        // into it.
        AppUtils.measureHtmlView(windowManager, getApplicationContext(), htmlView);

        if (searchLogic == null) {
            searchLogic = new BLogicaBuscar(this, true, true);
        }

        if (!favoriteWidget) {

            randomRequestCode = (int) (Math.random() * 1000);

            // The listener's favorite field is always false. Random words therefore go to the
            // regular bitmap path and history key "", and they refresh the web and single widgets.
            searchLogic.setResultListener(new ResultCallback() {
                boolean favorite = false;

                @Override
                public Object onResult(Object data) {
                    finishUpdate(favorite);
                    return null;

                }

            });

            searchLogic.showRandomWord();

        } else {

            favoriteRequestCode = (int) (Math.random() * 1000);

            final WordHistory history = new WordHistory(this);
            // Stores the shown entry as the last favourite under "FAV" before rendering, so the
            // next run passes it to getRandomEntry.
            searchLogic.setResultListener(new ResultCallback() {
                @Override
                public Object onResult(Object data) {

                    history.saveLastRandom(context, "FAV", searchLogic.currentResult);

                    finishUpdate(true);
                    finish();
                    return null;

                }
            });



            // The last shown favourite is read first and handed to getRandomEntry, and the entry
            // it returns becomes the current result.
            final WordEntry recentRandomWord = history.loadLastRandom(context, "FAV");

            searchLogic.currentResult = history.getRandomEntry(context, recentRandomWord);


            // An entry with no word cannot be looked up, so it is handled the same way as an empty
            // favourites list.
            if (searchLogic.currentResult != null && StringUtils.isNotEmpty(searchLogic.currentResult.word)) {

                searchLogic.startLookup(searchLogic.currentResult.word, null);


            } else {

                //if there are no images/list of words in fav history delete

                String favPath = AppUtils.getFavBitmapCachePath(context);
                // If the cached favourite image exists, it is deleted and the saved last favourite
                // is cleared with it. The favourite widgets are refreshed whether or not the file
                // existed.
                File favBitmap = new File(favPath);
                if (favBitmap.exists()) {

                    WordHistory favHistory = new WordHistory(context);
                    favHistory.clearLastRandom(context, "FAV");

                    favBitmap.delete();
                }

                WidgetUpdater updater = new WidgetUpdater();
                updater.updateFavWidgets(context);

                finish();
            }

        }

    }

    /**
     * Reached from the search listeners. Any Throwable from formatting, rendering or saving is
     * printed, so the activity still reaches finish. On the favourite path the listener then calls
     * finish a second time.
     */
    public void finishUpdate(boolean favorite) {

        searchLogic.currentResult = searchLogic.formatResult(searchLogic.currentResult);

        try {
            if (htmlView != null && searchLogic != null && searchLogic.currentResult != null &&
                    searchLogic.currentResult.getHtml() != null) {

                htmlView.setHtml(searchLogic.currentResult.getHtml(), new ImageGetter(htmlView));

                // The image is saved before the result is set, and both happen only when there is
                // HTML to show.
                saveWidgetImage(favorite);
                setWidgetResult();

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the HTML view into a bitmap and writes it as PNG to the favourite or the regular cache
     * path. A favourite then refreshes only the favourite widgets. A random word is first stored
     * as the last random entry under key "", and then the web and single widgets are refreshed.
     */
    public void saveWidgetImage(boolean favorite) {

        try {

            AppUtils utils = new AppUtils();
            Bitmap b = utils.renderViewToBitmap(htmlView);

            String path = favorite ? AppUtils.getFavBitmapCachePath
                    (context) : AppUtils.getBitmapCachePath(context);

            File f = new File(path);
            FileOutputStream fos;

            fos = new FileOutputStream(f);

            // PNG is lossless, so Android ignores the quality argument of 0. The file is closed
            // also when compressing fails.
            try {
                b.compress(Bitmap.CompressFormat.PNG, 0, fos);
            } finally {
                fos.close();
            }
            // recycle frees the pixel memory at once, so b must not be used after this line.
            b.recycle();

            if (favorite) {
                WidgetUpdater updater = new WidgetUpdater();
                updater.updateFavWidgets(context);
            } else {
                WordHistory history = new WordHistory(context);
                history.saveLastRandom(this.context, "", searchLogic.currentResult);

                WidgetUpdater updater = new WidgetUpdater();
                updater.updateWebWidgets(context);

                new WidgetUpdater().updateSingleWidget(context);
            }

        } catch (IllegalArgumentException | NullPointerException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            try {
                t.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            }
        }


        try {
            // The catches above print the error and carry on, so the timestamp is written after a
            // failed save as well. A favourite run writes key RANDONTIMEFAV and a random run
            // writes RANDONTIME.
            AppUtils.savePref(getApplicationContext(), "RANDONTIME" + (favorite ? "FAV" : ""), String.valueOf(System.currentTimeMillis()));

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sets RESULT_OK with the widget id only when the activity was started with a positive widget
     * id.
     */
    public void setWidgetResult() {

        if (appWidgetId > 0) { //come from widgets only
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
        }

    }

}
