/*
 * Loads the chosen folder's entries when the factory is created, so the list reflects the store at
 * that moment, and passes them to FavoritesRemoteViewsFactory.
 */
package com.bravero.diccionario;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import java.util.List;

import app.dictionary.ui.WordHistory;
import app.util.StringUtils;
import app.widget.FavoritesRemoteViewsFactory;

/**
 * Fills the favourites-list widget with the folders and words of the folder named by the intent's
 * "CARPETA" extra, the root folder when there is none.
 */
public class WidgetServiceListaFav extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Context context = getApplicationContext();
        String folder = intent.getStringExtra("CARPETA");
        List entries = new WordHistory(context).getEntriesInFolder(context,
                StringUtils.isNotEmpty(folder) ? folder : "\\");
        return new FavoritesRemoteViewsFactory(context, intent, entries);
    }
}
