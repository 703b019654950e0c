/*
 * Draws the favourites widget, which uses the random widget's layout but hides the favourite
 * button and fills its list from WidgetServiceFav. When the first instance is enabled, it
 * schedules a refresh of the favourite widgets and a start of ProcessWidgetActivity 1.5 seconds
 * later. Each update builds one set of views whose buttons broadcast FAV-suffixed actions to
 * MyWidgetIntentReceiver, then pushes it to every instance of this provider. The list intent is
 * keyed by the favourite request code ProcessWidgetActivity last chose.
 */
package com.bravero.diccionario;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RemoteViews;

import app.util.AppUtils;
import app.util.WidgetUpdater;

import app.res.ViewIds;
import app.res.LayoutIds;

public class WebWidgetProviderFav extends AppWidgetProvider {

    /**
     * Set to 1 once an update has pushed views. Nothing in this class resets it or reads it.
     */
    public int updated = 0;

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);

        // Runs on the calling thread's looper 1500 ms later, after onEnabled has returned.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                WidgetUpdater updater = new WidgetUpdater();
                updater.updateFavWidgets(context.getApplicationContext());

                // NEW_TASK is required because the context here is not an activity.
                Intent changePictureIntent = new Intent(context, ProcessWidgetActivity.class);
                changePictureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                changePictureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle data = new Bundle();
                data.putString("PALABRAWIDGETFAV", "RANDOMUSER");
                changePictureIntent.putExtras(data);

                context.startActivity(changePictureIntent);
            }

        }, 1500);


    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Get all ids
        ComponentName thisWidget = new ComponentName(context,
                getClass());
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // Returns without building views when this provider has no instances.
        if (allWidgetIds.length < 1) {
            // We have no instances of the widget
            return;
        }

        // Only one set of views is built, however many ids arrive. appWidgetIds[0] is passed on,
        // but updateWidget ignores it and updates every instance.
        if (appWidgetIds.length > 0) {


            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    LayoutIds.widget_demo);

            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_random, createChangePicturePendingIntent(context));
            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_share, createSharePendingIntent(context));
            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_dic, createOpenPendingIntent(context));
            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_clipboard, createClipboardPendingIntent(context));

            // The favourite button still gets a PendingIntent, but the next line hides it, so it
            // cannot be tapped in this widget.
            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_fav, createFavoritePendingIntent(context));
            remoteViews.setViewVisibility(ViewIds.widget_button_fav, View.GONE);

            Intent wordListIntent = new Intent(context, WidgetServiceFav.class);
            // favoriteRequestCode is 0 until ProcessWidgetActivity has taken the favourite path in
            // this process. A new value changes the data URI built below.
            wordListIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ProcessWidgetActivity.favoriteRequestCode);

            // When intents are compared, the extras are ignored, so we need to embed the extras
            // into the data so that the extras will not be ignored.
            wordListIntent.setData(Uri.parse(wordListIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(ProcessWidgetActivity.favoriteRequestCode, ViewIds.listViewWidget, wordListIntent);

            // Uses the favourite empty view rather than the random widget's.
            remoteViews.setEmptyView(ViewIds.listViewWidget, ViewIds.empty_view_fav);

            updateWidget(context, appWidgetIds[0], remoteViews);
            updated = 1;

        }

    }


    public static PendingIntent createClipboardPendingIntent(Context context) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        // The FAV suffix keeps these actions apart from the random widget's, so the two widgets'
        // request-code-0 PendingIntents do not match.
        configIntent.setAction(context.getPackageName() + ".intent.action.CLIPBOARDFAV");
        return getBroadcastPendingIntent(context, 0, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createFavoritePendingIntent(Context context) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        configIntent.setAction(context.getPackageName() + ".intent.action.FAVORITEFAV");
        return getBroadcastPendingIntent(context, 0, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createOpenPendingIntent(Context context) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        configIntent.setAction(context.getPackageName() + ".intent.action.OPENFAV");
        return getBroadcastPendingIntent(context, 0, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * With a flag of 0, an existing PendingIntent that matches this action is returned unchanged
     * and keeps its earlier extras.
     */
    public static PendingIntent createChangePicturePendingIntent(Context context) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        configIntent.setAction(context.getPackageName() + ".intent.action.CHANGE_PICTUREFAV");
        return getBroadcastPendingIntent(context, 0, configIntent,
                0);
    }


    public static PendingIntent createSharePendingIntent(Context context) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        configIntent.setAction(context.getPackageName() + ".intent.action.SHAREFAV");

        return getBroadcastPendingIntent(context, 0, configIntent,
                0);
    }


    /**
     * Adds FLAG_MUTABLE on Android 12 (API 31) and later, which require an explicit mutability
     * flag.
     */
    public static PendingIntent getBroadcastPendingIntent(Context context, int id, Intent intent, int flag) {

        int sdkVersion = Build.VERSION.SDK_INT;

        if (sdkVersion >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(context, id, intent, flag | PendingIntent.FLAG_MUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, id, intent, flag);
        }
    }


    /**
     * widgetNumber is not used; the views go to every instance of WebWidgetProviderFav by
     * component name.
     */
    public static void updateWidget(Context context, int widgetNumber, RemoteViews remoteViews) {

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName name = new ComponentName(context, WebWidgetProviderFav.class);
        manager.updateAppWidget(name, remoteViews);


    }


}
