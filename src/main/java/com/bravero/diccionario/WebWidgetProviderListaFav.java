/*
 * Draws the favourites list widget: a list fed by WidgetServiceListaFav, one button that shows
 * another favourite and one that opens the dictionary, with the share, clipboard and favourite
 * buttons hidden. When the first instance is enabled, it schedules a refresh of the favourite
 * widgets and a start of ProcessWidgetActivity 1.5 seconds later. Each update gives the list a
 * click template that broadcasts ABRIRPARAMETRO to MyWidgetIntentReceiver for taps on list items.
 * Views are pushed by component name to every instance of this provider.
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

public class WebWidgetProviderListaFav extends AppWidgetProvider {

    /**
     * Set to 1 after any update pass. Nothing in this class resets it or reads it.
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
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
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

        // Each pass pushes its views to all instances through updateWidget, so the last id's pass
        // decides what every instance shows.
        for (int widgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    LayoutIds.widget_lista);

            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_random, createChangePicturePendingIntent(context));
            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_dic, createOpenPendingIntent(context));

            // These three buttons get no PendingIntent here and are hidden, so only the random and
            // dictionary buttons respond.
            remoteViews.setViewVisibility(ViewIds.widget_button_fav, View.GONE);
            remoteViews.setViewVisibility(ViewIds.widget_button_share, View.GONE);
            remoteViews.setViewVisibility(ViewIds.widget_button_clipboard, View.GONE);

            Intent wordListIntent = new Intent(context, WidgetServiceListaFav.class);
            wordListIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ProcessWidgetActivity.favoriteRequestCode);
            // When intents are compared, the extras are ignored, so we need to embed the extras
            // into the data so that the extras will not be ignored.
            wordListIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, System.currentTimeMillis());

            // The timestamp extra differs on every pass, so the data URI differs too, even when
            // favoriteRequestCode has not changed. The adapter intent therefore never equals the
            // one from the previous update.
            wordListIntent.setData(Uri.parse(wordListIntent.toUri(Intent.URI_INTENT_SCHEME)));

            remoteViews.setEmptyView(ViewIds.listViewWidget, ViewIds.empty_view_fav);

            // Click template for the list items

            Intent itemClickIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
            itemClickIntent.setAction(context.getPackageName() + ".intent.action.ABRIRPARAMETRO");

            itemClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            // FLAG_MUTABLE is needed so the system can merge each item's fill-in intent into the
            // template; here it is added on every API level. All instances share the same request
            // code 0 and action, so they share one PendingIntent, and FLAG_UPDATE_CURRENT leaves
            // it carrying the widget id from the latest pass.
            PendingIntent itemClickTemplate = PendingIntent.getBroadcast(context, 0,
                    itemClickIntent, PendingIntent.FLAG_UPDATE_CURRENT
                            | PendingIntent.FLAG_MUTABLE);

            remoteViews.setPendingIntentTemplate(ViewIds.listViewWidget, itemClickTemplate);
            // The adapter is keyed by favoriteRequestCode, which is 0 until ProcessWidgetActivity
            // has taken the favourite path in this process.
            remoteViews.setRemoteAdapter(ProcessWidgetActivity.favoriteRequestCode, ViewIds.listViewWidget, wordListIntent);

            createChangePicturePendingIntent(context);

            updateWidget(context, widgetId, remoteViews);
            updated = 1;
        }

    }


    public static PendingIntent createOpenPendingIntent(Context context) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        // The favourites widget builds OPENFAV with the same call and request code, so both
        // widgets resolve to one PendingIntent for this action.
        configIntent.setAction(context.getPackageName() + ".intent.action.OPENFAV");
        return getBroadcastPendingIntent(context, 0, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * With a flag of 0, an existing matching PendingIntent is returned unchanged and keeps its
     * earlier extras.
     */
    public static PendingIntent createChangePicturePendingIntent(Context context) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        configIntent.setAction(context.getPackageName() + ".intent.action.CHANGE_PICTURELISTAFAV");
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
     * widgetNumber is not used; the views go to every instance of WebWidgetProviderListaFav by
     * component name.
     */
    public static void updateWidget(Context context, int widgetNumber, RemoteViews remoteViews) {

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName name = new ComponentName(context, WebWidgetProviderListaFav.class);
        manager.updateAppWidget(name, remoteViews);


    }


}
