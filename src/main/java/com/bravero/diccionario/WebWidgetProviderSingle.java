/*
 * On each widget update, reads the last random word once, then builds RemoteViews showing it with
 * the star reset to off and four tap targets, each a broadcast PendingIntent from
 * createActionPendingIntent. The open button and the title share the OPENSINGLE action.
 * updateWidget then pushes those views to every instance of this provider that the widget manager
 * knows.
 */
package com.bravero.diccionario;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.dictionary.ui.WordHistory;
import app.model.WordEntry;
import app.util.AppUtils;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

/**
 * Single-word widget: the last random word as a title, with buttons for a new word (CHANGE_WORD),
 * favourite (FAVORITESINGLE) and open in the app (OPENSINGLE), all handled by the widget receiver.
 */
public class WebWidgetProviderSingle extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Read once before the loop, so every instance gets the same word.
        WordEntry last = new WordHistory(context).loadLastRandom(context, "");

        for (int widgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    LayoutIds.single_widget_demo);

            // With no saved random word, the title keeps whatever text the layout declares.
            if (last != null && last.word != null) {
                remoteViews.setTextViewText(ViewIds.txtTituloPalabra, last.word);
            }
            // The star is always drawn off here, whatever the word's favourite state.
            remoteViews.setImageViewResource(ViewIds.widget_button_fav, DrawableIds.btn_star_big_off);

            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_random, createActionPendingIntent(context, "CHANGE_WORD", widgetId));
            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_fav, createActionPendingIntent(context, "FAVORITESINGLE", widgetId));
            remoteViews.setOnClickPendingIntent(ViewIds.widget_button_dic, createActionPendingIntent(context, "OPENSINGLE", widgetId));
            // The title is a second tap target for opening the word.
            remoteViews.setOnClickPendingIntent(ViewIds.txtTituloPalabra, createActionPendingIntent(context, "OPENSINGLE", widgetId));

            updateWidget(context, widgetId, remoteViews);
        }
    }

    /**
     * A broadcast to MyWidgetIntentReceiver with the action package + ".intent.action." + name and
     * the widget id, which is also the request code, so each placed widget keeps its own intents.
     */
    public static PendingIntent createActionPendingIntent(Context context, String name, int widgetId) {
        Intent configIntent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        // The action tells the receiver which button was pressed; intents that differ in action
        // are distinct PendingIntents, so the actions sharing one request code do not replace each
        // other.
        configIntent.setAction(context.getPackageName() + ".intent.action." + name);
        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // FLAG_UPDATE_CURRENT keeps a matching PendingIntent but replaces its extras, so the
        // widget id in it stays current.
        return WebWidgetProvider.getBroadcastPendingIntent(context, widgetId, configIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Applies the views to every placed instance of this provider.
     */
    public static void updateWidget(Context context, int widgetNumber, RemoteViews remoteViews) {

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // The ids come from the manager for this provider's component, covering every placed
        // instance.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WebWidgetProviderSingle.class));
        manager.updateAppWidget(ids, remoteViews);
    }

}
