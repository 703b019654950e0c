/*
 * Handles widget broadcasts, the boot broadcast and the random-word notification broadcast,
 * choosing a branch by the intent action. Widget actions are the package name followed by
 * ".intent.action." and a suffix, and since the suffixes differ and are compared with equals, at
 * most one branch runs per call. The branches open the app or ProcessWidgetActivity with a word or
 * marker extra, share a cached image, copy or favorite the last random entry, or ask WidgetUpdater
 * to redraw list widgets. For the random-word action, a search object reports a word through a
 * callback, which wakes the screen and posts a notification whose tap opens the app on that word.
 */
package app.dictionary.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.RemoteViews;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppUtils;
import app.util.StringUtils;
import app.util.WidgetUpdater;
import app.model.ResultCallback;
import app.model.WordEntry;

import com.bravero.diccionario.BLogicaBuscar;
import com.bravero.diccionario.ProcessWidgetActivity;
import com.bravero.diccionario.WebWidgetProvider;
import com.bravero.diccionario.WebWidgetProviderSingle;

import java.io.File;
import java.util.List;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

abstract public class WidgetReceiver extends BroadcastReceiver {
    /**
     * Set from each onReceive call. The random-word callbacks read it later through
     * WidgetReceiver.this.
     */
    Context context;
    BLogicaBuscar searcher;
    /**
     * Static, so ids keep growing across receiver instances in one process. Because of the
     * pre-increment, the first notification gets id 1 and the second gets id 2, so a new one never
     * replaces an earlier one.
     */
    static int notificationCounter;
    private NotificationManager notificationManager;
    /**
     * Created on first use by the branches that read entries.
     */
    WordHistory store;

    /**
     * Builds the tap action. It opens the launch activity with the word under "PALABRAWIDGET" and
     * the current time in milliseconds under "SECUENCIAL". With FLAG_UPDATE_CURRENT, a later
     * notification for the same word replaces the stored extras with the newer time.
     */
    private PendingIntent createPendingIntent(Context c, String newWord) {
        PendingIntent contentIntent;
        Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());

        Bundle b = new Bundle();
        b.putString("PALABRAWIDGET", newWord);
        b.putLong("SECUENCIAL", System.currentTimeMillis());
        intent.putExtras(b);
        // From API 31 a PendingIntent must declare FLAG_MUTABLE or FLAG_IMMUTABLE. The word is
        // the request code, so each word's notification keeps its own extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            contentIntent = PendingIntent.getActivity(c.getApplicationContext(), newWord.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        else
            contentIntent = PendingIntent.getActivity(c.getApplicationContext(), newWord.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return contentIntent;
    }

    /**
     * Registers the channel only when no channel with that id exists; otherwise it changes nothing
     * and just returns the id. A new channel gets high importance, public lock-screen visibility,
     * no sound, no lights, and vibration enabled with a pattern of a single zero.
     */
    private String createChannel(Context context, String channelID, String channelName) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context.getApplicationContext());
        if (notificationManager.getNotificationChannel(channelID) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.setVibrationPattern(new long[]{0});
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return channelID;
    }

    /**
     * Before API 20 it uses isScreenOn instead of isInteractive. Only when the screen is off does
     * it take a dim wake lock with ACQUIRE_CAUSES_WAKEUP, which turns the screen on. acquire(3000)
     * lets the lock go by itself after 3000 ms, so no release call is needed.
     */
    public void wakeScreen(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenOn = pm.isInteractive();    // check if screen is on
        } else {
            screenOn = pm.isScreenOn();
        }
        if (!screenOn) {
            @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "myApp:notificationLock");
            wl.acquire(3000); //set your time in milliseconds
        }
    }

    /**
     * Posts a notification titled with the word and a fixed string as its text. The tap opens the
     * app on the word through createPendingIntent, and auto-cancel removes the notification after
     * the tap.
     */
    public void showRandomWordNotification(Context context, String newWord) {
        String NOTIFICATION_CHANNEL_ID = "info.coldcode.diccionariolibrary.NotificationId";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Checks whether operating system is Oreo or higher. Don’t call this line if below Oreo.
            // From API 26 the builder's channel id must name an existing channel, so the channel
            // is ensured before building.
            createChannel(context, NOTIFICATION_CHANNEL_ID, "Default");
        }

        int importance;
        // Chooses the value passed to setPriority by API level: IMPORTANCE_HIGH from API 24,
        // IMPORTANCE_MIN from 16 to 23, and PRIORITY_DEFAULT below 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            importance = NotificationManager.IMPORTANCE_MIN;
        } else {
            importance = Notification.PRIORITY_DEFAULT;    //deprecated in API 26
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder
                (context.getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(DrawableIds.ic_launcher)
                .setContentTitle(newWord)
                .setContentText("" + context.getString(StringIds.palabra_aleatoria))
                .setContentIntent(createPendingIntent(context, newWord))
                .setAutoCancel(true)
                .setVibrate(new long[]{0, 400, 200, 400})
                .setPriority(importance);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Public visibility lets the full title and text show on the lock screen.
            mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        Notification notification = mBuilder.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context.getApplicationContext());
        notificationManager.notify(++notificationCounter, notification);
    }

    /**
     * Keeps the context and the notification manager in fields, then tests the action against each
     * branch in turn.
     */
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Built before the action is read, so even the boot branch creates it when the field is
        // empty.
        if (searcher == null)
            searcher = new BLogicaBuscar(this.context, true, true);

        // appWidgetId is 0 when the intent has none. Only the three favorite branches use it, to
        // redraw that widget.
        int widgetId = intent.getIntExtra("appWidgetId", 0);

        // After boot it only restores the notification schedule, and it returns before any widget
        // branch is tested.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            SettingsActivity.scheduleNotification(this.context);
            return;
        }
        AppUtils.noOp("INICIO" + intent.getAction());
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.LIST")) {
            // Stores the current time in milliseconds, as text, under "RANDONTIME".
            AppUtils.savePref(this.context, "RANDONTIME", String.valueOf(System.currentTimeMillis()));
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.CHANGE_PICTURE")) {
            // When the "VERSION" preference is null or empty, the app's launch screen opens;
            // otherwise ProcessWidgetActivity starts with "RANDOMUSER" under "PALABRAWIDGET". A
            // receiver's context is not an activity, so the activity starts here carry
            // FLAG_ACTIVITY_NEW_TASK.
            String version = AppUtils.getStringPref(context, "VERSION");
            if (version == null || "".equals(version)) {
                Intent intentl = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
                intentl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentl);
            } else {
                Intent intentl = new Intent(context, ProcessWidgetActivity.class);
                intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle b = new Bundle();
                b.putString("PALABRAWIDGET", "RANDOMUSER");
                intentl.putExtras(b);
                context.startActivity(intentl);
            }
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.NOTIFY_RANDOM_WORD")) {
            AppUtils.noOp("NOTIFY_RANDOM_WORD");
            // A new search object is used instead of the searcher field, so the listeners set
            // below are attached to this request's object only.
            final BLogicaBuscar logic = new BLogicaBuscar(this.context, true, true);
            // On success, the reported word wakes the screen and is posted as a notification.
            logic.setResultListener(new ResultCallback() {
                @Override
                public Object onResult(Object word) {
                    String newWord = (String) word;
                    AppUtils.noOp("NOTIFY por notificación " + newWord);
                    wakeScreen(WidgetReceiver.this.context);
                    showRandomWordNotification(WidgetReceiver.this.context, newWord);
                    return null;
                }
            });
            // On error, when a lemma list exists, another plain random word is requested, so the
            // search repeats until a word is found. Without a lemma list, nothing more happens
            // after the error.
            logic.setErrorListener(new ResultCallback() {
                @Override
                public Object onResult(Object word) {
                    AppUtils.noOp("NOTIFY no existe " + (String) word);
                    // ir de nuevo a por una palabra que exista
                    if (Theme.hasLemmaList)
                        logic.showRandomWordPlain();
                    return null;
                }
            });
            // Theme.hasLemmaList chooses between the two request methods.
            if (Theme.hasLemmaList)
                logic.showRandomWordPlain();
            else
                logic.showRandomWord();
            // The next notification is scheduled every time this branch runs, whichever listener
            // fires.
            SettingsActivity.scheduleNotification(context);
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.CHANGE_WORD")) {
            // Opens ProcessWidgetActivity with the "SINGLEWIDGET" marker.
            Intent intentl = new Intent(context, ProcessWidgetActivity.class);
            intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle b = new Bundle();
            b.putString("SINGLEWIDGET", "SINGLEWIDGET");
            intentl.putExtras(b);
            context.startActivity(intentl);
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.SHARE")) {
            // Shares the cached widget image when its file exists; otherwise a toast reports that
            // there is no data. Any exception from the check or the share is printed and dropped.
            String path = AppUtils.getBitmapCachePath(this.context);
            try {
                if (new File(path).exists()) {
                    AppUtils.shareImageFile(this.context, path);
                } else {
                    AppUtils.showToast(this.context, this.context.getString(StringIds.widgetNoData));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.CLIPBOARD")) {
            // Reads the last random entry with "" as the second argument, while CLIPBOARDFAV
            // passes "FAV", and copies its definition to the clipboard.
            if (store == null)
                store = new WordHistory(this.context);
            WordEntry entry = store.loadLastRandom(this.context, "");
            AppUtils.copyDefinitionToClipboard(this.context, entry);
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.FAVORITE")) {
            if (store == null)
                store = new WordHistory(this.context);
            // The last random entry gets the current time as its timestamp before it is added as a
            // favorite.
            WordEntry myEntry = store.loadLastRandom(this.context, "");

            try {
                myEntry.timestamp = System.currentTimeMillis();
                // The favorites are read with "%" before the add, so the branch can tell whether
                // this is the first favorite.
                List favoritesBefore = store.getEntriesInFolder(this.context, "%");
                store.addFavorite(myEntry, true);
                // Lights the star on the widget layout and updates only the widget whose id came
                // with the intent.
                RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widget_demo);
                views.setImageViewResource(ViewIds.widget_button_fav, DrawableIds.btn_star_big_on);
                WebWidgetProvider.updateWidget(context.getApplicationContext(), widgetId, views);
                // Cuando añado el primero notifica el cambio
                if (favoritesBefore == null || favoritesBefore.isEmpty())
                    WidgetUpdater.notifyPictureChange(this.context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Does the same as FAVORITE, but redraws the single-word widget layout through
        // WebWidgetProviderSingle.
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.FAVORITESINGLE")) {
            if (store == null)
                store = new WordHistory(this.context);
            WordEntry myEntry = store.loadLastRandom(this.context, "");

            try {
                myEntry.timestamp = System.currentTimeMillis();
                List favoritesBefore = store.getEntriesInFolder(this.context, "%");
                store.addFavorite(myEntry, true);
                RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.single_widget_demo);
                views.setImageViewResource(ViewIds.widget_button_fav, DrawableIds.btn_star_big_on);
                WebWidgetProviderSingle.updateWidget(context.getApplicationContext(), widgetId, views);
                // Cuando añado el primero notifica el cambio
                if (favoritesBefore == null || favoritesBefore.isEmpty())
                    WidgetUpdater.notifyPictureChange(this.context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.OPENSINGLE")) {
            if (store == null)
                store = new WordHistory(this.context);
            // Opens the app on the last random entry, with the current time under "SECUENCIAL" so
            // each launch carries new extras.
            WordEntry entry = store.loadLastRandom(this.context, "");
            try {
                entry.timestamp = System.currentTimeMillis();
                Intent intentl = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
                Bundle b = new Bundle();
                // Opens the app on lookupText, falling back to word when lookupText is empty.
                b.putString("PALABRAWIDGET", StringUtils.isNotEmpty(entry.lookupText) ? entry.lookupText : entry.word);
                b.putLong("SECUENCIAL", System.currentTimeMillis());
                intentl.putExtras(b);
                context.startActivity(intentl);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.OPEN")) {
            // Opens the launch activity with an empty extras bundle.
            Intent intentl = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
            intentl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle b = new Bundle();
            intentl.putExtras(b);
            context.startActivity(intentl);
        }


        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.LISTFAV")) {
            // Records the current time under "RANDONTIME", as the LIST branch does.
            AppUtils.savePref(this.context, "RANDONTIME", String.valueOf(System.currentTimeMillis()));
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.CHANGE_PICTUREFAV")) {
            // Runs the same "VERSION" check as CHANGE_PICTURE, but ProcessWidgetActivity gets the
            // "FAVWIDGET" marker.
            String version = AppUtils.getStringPref(context, "VERSION");
            if (version == null || "".equals(version)) {
                Intent intentl = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
                intentl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentl);
            } else {
                Intent intentl = new Intent(context, ProcessWidgetActivity.class);
                intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle b = new Bundle();
                b.putString("FAVWIDGET", "FAVWIDGET");
                intentl.putExtras(b);
                context.startActivity(intentl);
            }
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.SHAREFAV")) {
            // Works like SHARE but for the favorites image, with its own toast when the file is
            // absent.
            String path = AppUtils.getFavBitmapCachePath(this.context);
            try {
                if (new File(path).exists()) {
                    AppUtils.shareImageFile(this.context, path);
                } else {
                    AppUtils.showToast(this.context.getApplicationContext(), this.context.getString(StringIds.widgetNoFav));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.CLIPBOARDFAV")) {
            if (store == null)
                store = new WordHistory(this.context);
            // Reads the last random entry with "FAV" as the second argument and copies its
            // definition.
            WordEntry myEntry = store.loadLastRandom(this.context, "FAV");
            AppUtils.copyDefinitionToClipboard(this.context, myEntry);
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.FAVORITEFAV")) {
            // Shows a "Favorite" toast and lights the star on the widget. Nothing is written to
            // the store in this branch.
            if (searcher == null)
                searcher = new BLogicaBuscar(this.context, true, true);
            AppUtils.showToast(this.context, "Favorite");
            RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widget_demo);
            views.setImageViewResource(ViewIds.widget_button_fav, DrawableIds.btn_star_big_on);
            WebWidgetProvider.updateWidget(context.getApplicationContext(), widgetId, views);
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.OPENFAV")) {
            // Opens the app's launch activity with no extras.
            Intent intentl = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
            intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentl);
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.CHANGE_PICTURELISTAFAV")) {
            // With a version stored, the list widgets are redrawn for the folder named in the
            // "CARPETA" extra; without one, the app opens instead.
            String version = AppUtils.getStringPref(context, "VERSION");
            if (version == null || "".equals(version)) {
                Intent intentl = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
                intentl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentl);
            } else {
                WidgetUpdater updater = new WidgetUpdater();
                String folder = intent.getStringExtra("CARPETA");
                updater.updateListWidgets(context, folder);
            }
        }
        if (intent.getAction().equals(this.context.getPackageName() + ".intent.action.ABRIRPARAMETRO")) {
            // A non-empty "CARPETA" extra redraws the list widgets for that folder. Otherwise the
            // app opens on the "PALABRAWIDGET" text, with "SECUENCIAL" set to the current time.
            String text = intent.getStringExtra("PALABRAWIDGET");
            String folder = intent.getStringExtra("CARPETA");
            if (StringUtils.isNotEmpty(folder)) {
                WidgetUpdater updater = new WidgetUpdater();
                updater.updateListWidgets(context, folder);
            } else {
                Intent intentl = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
                Bundle b = new Bundle();
                b.putString("PALABRAWIDGET", text);
                b.putLong("SECUENCIAL", System.currentTimeMillis());
                intentl.putExtras(b);
                context.startActivity(intentl);
            }
        }
    }
}
