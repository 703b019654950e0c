/*
 * Refreshes the app's home-screen widgets for four provider classes. Each update method asks
 * AppWidgetManager for the ids bound to one provider, returns early when there are none, then
 * builds fresh RemoteViews per id and pushes them with updateAppWidget. Three methods bind a list
 * through a RemoteViewsService intent and notify the list view; the single-word widget sets its
 * text directly. notifyPictureChange broadcasts a custom action instead.
 */
package app.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import app.model.WordEntry;
import app.dictionary.ui.WordHistory;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;
import com.bravero.diccionario.ProcessWidgetActivity;
import com.bravero.diccionario.WebWidgetProvider;
import com.bravero.diccionario.WebWidgetProviderFav;
import com.bravero.diccionario.WebWidgetProviderListaFav;
import com.bravero.diccionario.WebWidgetProviderSingle;
import com.bravero.diccionario.WidgetService;
import com.bravero.diccionario.WidgetServiceFav;
import com.bravero.diccionario.WidgetServiceListaFav;

public class WidgetUpdater {

    public static void notifyPictureChange(Context context) {
        // The action is the package name plus a fixed suffix, so the receiver must filter on that
        // exact string.
        Intent intent = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver");
        intent.setAction(context.getApplicationContext().getPackageName() + ".intent.action.CHANGE_PICTUREFAV");

        context.sendBroadcast(intent);
    }

    public void updateWebWidgets(Context context) {
        RemoteViews remoteViews;

        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, WebWidgetProvider.class);
        int[] allWidgetIds = wm.getAppWidgetIds(thisWidget);

        if (allWidgetIds.length < 1) {
            return; // no hay widgets activos
        }

        // This one request code stands in for the widget id for every widget of this provider,
        // both in the service intent and in notifyAppWidgetViewDataChanged.
        int rc = ProcessWidgetActivity.randomRequestCode;

        for (int i = 0; i < allWidgetIds.length; i++) {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.widget_demo);
            // The star is reset to its off image on each refresh.
            remoteViews.setImageViewResource(ViewIds.widget_button_fav, DrawableIds.btn_star_big_off);

            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, rc);
            // Intents that differ only in extras count as equal to the system, so copying the
            // whole intent into its data URI makes each one distinct and keeps a cached adapter
            // factory from being reused.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))); //necesario para que se cree cada vez un nuevo objeto con diferente value

            remoteViews.setRemoteAdapter(ViewIds.listViewWidget, intent);
            wm.notifyAppWidgetViewDataChanged(rc, ViewIds.listViewWidget);
            wm.updateAppWidget(allWidgetIds[i], remoteViews);
        }
    }

    public void updateFavWidgets(Context context) {
        RemoteViews remoteViews;

        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, WebWidgetProviderFav.class);
        int[] allWidgetIds = wm.getAppWidgetIds(thisWidget);

        if (allWidgetIds.length < 1) {
            return; // no hay widgets activos
        }

        int rc = ProcessWidgetActivity.favoriteRequestCode;

        for (int i = 0; i < allWidgetIds.length; i++) {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.widget_demo);

            Intent intent = new Intent(context, WidgetServiceFav.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, rc);
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))); //necesario para que se cree cada vez un nuevo objeto con diferente value

            remoteViews.setRemoteAdapter(ViewIds.listViewWidget, intent);
            // Favorite widgets use the same layout as the web widget but hide the star button.
            remoteViews.setViewVisibility(ViewIds.widget_button_fav, View.GONE);
            wm.notifyAppWidgetViewDataChanged(rc, ViewIds.listViewWidget);
            wm.updateAppWidget(allWidgetIds[i], remoteViews);
        }
    }

    public void updateListWidgets(Context context, String folder) {
        RemoteViews remoteViews;

        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, WebWidgetProviderListaFav.class);
        int[] allWidgetIds = wm.getAppWidgetIds(thisWidget);

        if (allWidgetIds.length < 1) {
            return; // no hay widgets activos
        }

        // Unlike the other lists, each widget passes its own id, and the current time in the
        // options extra makes the data URI differ on every call, so the service rebuilds even for
        // the same folder, which reaches it under the "CARPETA" key.
        for (int i = 0; i < allWidgetIds.length; i++) {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.widget_lista);

            Intent intent = new Intent(context, WidgetServiceListaFav.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, allWidgetIds[i]);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, System.currentTimeMillis());
            Bundle bundle = new Bundle();
            bundle.putString("CARPETA", folder);
            intent.putExtras(bundle);

            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))); //necesario para que se cree cada vez un nuevo objeto con diferente value

            remoteViews.setRemoteAdapter(ViewIds.listViewWidget, intent);
            remoteViews.setViewVisibility(ViewIds.widget_button_fav, View.GONE);
            wm.notifyAppWidgetViewDataChanged(allWidgetIds[i], ViewIds.listViewWidget);
            wm.updateAppWidget(allWidgetIds[i], remoteViews);
        }
    }

    public void updateSingleWidget(Context context) {
        RemoteViews remoteViews;

        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, WebWidgetProviderSingle.class);
        int[] allWidgetIds = wm.getAppWidgetIds(thisWidget);

        if (allWidgetIds.length < 1) {
            return; // no hay widgets activos
        }

        for (int i = 0; i < allWidgetIds.length; i++) {
            remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.single_widget_demo);
            remoteViews.setImageViewResource(ViewIds.widget_button_fav, DrawableIds.btn_star_big_off);

            // A new WordHistory is created and queried for each widget, and the loaded entry's
            // word becomes the title text; no click intents are set here.
            WordHistory palabrasBBDD = new WordHistory(context);
            WordEntry result = palabrasBBDD.loadLastRandom(context, "");
            remoteViews.setTextViewText(ViewIds.txtTituloPalabra, result.word);

            wm.updateAppWidget(allWidgetIds[i], remoteViews);
        }
    }
}
