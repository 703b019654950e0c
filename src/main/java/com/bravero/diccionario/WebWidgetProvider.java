/*
 * Draws the random-word home-screen widget and wires its buttons. When the first instance is
 * enabled, it waits 1.5 seconds, refreshes the web widgets and starts ProcessWidgetActivity to
 * render a word. Each update builds one layout whose five buttons send broadcasts with distinct
 * actions to MyWidgetIntentReceiver. The widget's list is fed by WidgetService and keyed by the
 * request code ProcessWidgetActivity last chose. updateWidget pushes the views to every instance
 * of this provider at once.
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
import android.util.Log;
import android.widget.RemoteViews;

import app.util.AppUtils;
import app.util.WidgetUpdater;

import app.res.ViewIds;
import app.res.LayoutIds;

public class WebWidgetProvider extends AppWidgetProvider {

    /**
     * Set to 1 after any update pass pushes views. Nothing in this class resets it or reads it.
     */
    public int updated = 0;

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);

        // The Handler is bound to the looper of the thread that calls onEnabled. The 1500 ms delay
        // runs the refresh and the activity start after this callback has returned.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {

                WidgetUpdater updater = new WidgetUpdater();
                updater.updateWebWidgets(context.getApplicationContext());

                // NEW_TASK is required because the context here is not an activity.
                Intent changePictureIntent = new Intent(context, ProcessWidgetActivity.class);
                changePictureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                changePictureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle data = new Bundle();
                data.putString("PALABRAWIDGET", "RANDOMUSER");
                changePictureIntent.putExtras(data);

                context.startActivity(changePictureIntent);
            }

        }, 1500);


    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.i("RANDOM", "PROVIDER");

        // Get all ids
        ComponentName thisWidget = new ComponentName(context,
                getClass());
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        // Returns without building views when this provider has no instances, even if ids were
        // passed in.
        if (allWidgetIds.length < 1) {
            // We have no instances of the widget
            return;
        }

        // Every pass builds identical views, and updateWidget sends them to all instances, so the
        // last pass decides what every instance shows.
        for (int widgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    LayoutIds.widget_demo);

            // All five PendingIntents use request code 0. They differ by action, so each button
            // gets its own PendingIntent instead of sharing one.
            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_random, createChangePicturePendingIntent(context));
            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_share, createSharePendingIntent(context));
            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_dic, createOpenPendingIntent(context));
            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_clipboard, createClipboardPendingIntent(context));
            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_fav, createFavoritePendingIntent(context));

            Intent wordListIntent = new Intent(context, WidgetService.class);
            // Both the widget id extra and the adapter id carry randomRequestCode, which is 0
            // until ProcessWidgetActivity has run in this process.
            wordListIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ProcessWidgetActivity.randomRequestCode);

            // When intents are compared, the extras are ignored, so we need to embed the extras
            // into the data so that the extras will not be ignored.
            wordListIntent.setData(Uri.parse(wordListIntent.toUri(Intent.URI_INTENT_SCHEME)));
            remoteViews.setRemoteAdapter(ProcessWidgetActivity.randomRequestCode, ViewIds.listViewWidget, wordListIntent);

            // The empty view is shown in place of the list while the adapter has no items.
            remoteViews.setEmptyView(ViewIds.listViewWidget, ViewIds.empty_view);

            updateWidget(context, widgetId, remoteViews);
            updated = 1;
        }

    }

    /**
     * Each builder targets MyWidgetIntentReceiver with an action made from the package name, such
     * as <package>.intent.action.CLIPBOARD. The action is the only thing that tells these
     * PendingIntents apart.
     */
    public static PendingIntent createClipboardPendingIntent(Context context) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        configIntent.setAction(context.getApplicationContext().getPackageName() + ".intent.action.CLIPBOARD");
        return getBroadcastPendingIntent(context, 0, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createFavoritePendingIntent(Context context) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        configIntent.setAction(context.getApplicationContext().getPackageName() + ".intent.action.FAVORITE");
        return getBroadcastPendingIntent(context, 0, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createOpenPendingIntent(Context context) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        configIntent.setAction(context.getApplicationContext().getPackageName() + ".intent.action.OPEN");
        return getBroadcastPendingIntent(context, 0, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createChangePicturePendingIntent(Context context) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        configIntent.setAction(context.getApplicationContext().getPackageName() + ".intent.action.CHANGE_PICTURE");
        // FLAG_UPDATE_CURRENT gives an existing pending intent for this action the current extra.
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ProcessWidgetActivity.randomRequestCode);
        return getBroadcastPendingIntent(context, 0, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createSharePendingIntent(Context context) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        configIntent.setAction(context.getApplicationContext().getPackageName() + ".intent.action.SHARE");

        return getBroadcastPendingIntent(context, 0, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Android 12 (API 31) and later reject a PendingIntent that sets neither FLAG_MUTABLE nor
     * FLAG_IMMUTABLE, so the mutable flag is added there. With a flag of 0 the result is
     * FLAG_MUTABLE alone.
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
     * widgetNumber is not used; the views are applied by component name to every instance of
     * WebWidgetProvider.
     */
    public static void updateWidget(Context context, int widgetNumber, RemoteViews remoteViews) {

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName name = new ComponentName(context, WebWidgetProvider.class);
        manager.updateAppWidget(name, remoteViews);


    }

}
