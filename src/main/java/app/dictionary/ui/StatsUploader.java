/*
 * Keeps the activity, the search logic and the store it is built with. uploadStats hands the
 * activity to WidgetUpdater.notifyPictureChange.
 */
package app.dictionary.ui;

import android.app.Activity;

import com.bravero.diccionario.BLogicaBuscar;

import app.util.WidgetUpdater;

/**
 * Runs after the main screen stars a word: the favourites widgets are told that the favourites
 * changed, as WidgetReceiver does after its own favourite add.
 */
public class StatsUploader {
    Activity activity;
    BLogicaBuscar searchLogic;
    WordHistory repository;

    public StatsUploader(Activity activity, BLogicaBuscar searchLogic, WordHistory repository) {
        this.activity = activity;
        this.searchLogic = searchLogic;
        this.repository = repository;
    }

    /**
     * Calls WidgetUpdater.notifyPictureChange with the activity and nothing else.
     */
    public void uploadStats() {
        WidgetUpdater.notifyPictureChange(activity);
    }
}
