/*
 * Decodes the cached image once when the list factory is made and hands the bitmap, or null, to
 * ListRemoteViewsFactory; subclasses change only imagePath to show another cached image.
 */
package com.bravero.diccionario;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViewsService;

import java.io.File;

import app.util.AppUtils;
import app.widget.ListRemoteViewsFactory;

/**
 * Fills the random-word widget's list with the image that ProcessWidgetActivity rendered for the
 * last random word; no image yet gives an empty list.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        File image = new File(imagePath());
        // A missing file skips decoding; decodeFile also returns null for a file it cannot decode.
        Bitmap bitmap = image.exists() ? BitmapFactory.decodeFile(image.getPath()) : null;
        return new ListRemoteViewsFactory(getApplicationContext(), intent, bitmap);
    }

    /** The rendered image of the last random word. */
    protected String imagePath() {
        return AppUtils.getBitmapCachePath(getApplicationContext());
    }
}
