package com.bravero.diccionario;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViewsService;

import java.io.File;

import app.util.AppUtils;
import app.widget.ListRemoteViewsFactory;

/**
 * Fills the favourites widget's list with the image rendered for the last random favourite; no
 * image yet gives an empty list.
 */
public class WidgetServiceFav extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        File image = new File(AppUtils.getFavBitmapCachePath(getApplicationContext()));
        Bitmap bitmap = image.exists() ? BitmapFactory.decodeFile(image.getPath()) : null;
        return new ListRemoteViewsFactory(getApplicationContext(), intent, bitmap);
    }
}
