/*
 * Reuses WidgetService's decode-and-factory path, swapping only the cached image path for the
 * favourites one.
 */
package com.bravero.diccionario;

import app.util.AppUtils;

/**
 * Fills the favourites widget's list with the image rendered for the last random favourite; no
 * image yet gives an empty list.
 */
public class WidgetServiceFav extends WidgetService {

    @Override
    protected String imagePath() {
        return AppUtils.getFavBitmapCachePath(getApplicationContext());
    }
}
