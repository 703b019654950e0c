/*
 * Drives the settings screen, the daily word alarm, text handed in by other apps and the quick
 * definition screen through real Robolectric lifecycles, then checks what they leave behind: saved
 * preferences, scheduled alarms, posted notifications and started intents. Lookups finish on
 * background threads and post back to the main looper, so the tests poll with waitFor and until,
 * which advance that looper's clock until a condition holds. The expectations rest on the bundled
 * dictionary data, for example "gato" having a definition containing "felino" and "perro" one
 * containing "fiel". Each test gets the application and its alarm manager afresh in setUp.
 */
package app.dictionary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.ralrezo.diccionario.DefinicionRapidaActivity;
import com.ralrezo.diccionario.ProcessText;
import com.ralrezo.diccionario.VentanaPrincipal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.activity.MainActivity;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppUtils;

/** Settings, the daily word notification, text from other apps and the quick definition (jobs 11-14). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAndSharingTest {
    /**
     * The Robolectric application, used for preferences, system services and the shadow queue of
     * started activities.
     */
    private Application app;
    /**
     * The system alarm manager, whose shadow is read to see which alarm the code under test armed
     * or cancelled.
     */
    private AlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
    }

    /**
     * Polls a condition, each round moving the main looper's clock 50 ms ahead and sleeping 10 ms
     * of real time so background threads can post their results. With 300 rounds that is at most
     * 15 s of looper time and about 3 s of real sleep.
     */
    private static boolean waitFor(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            // idleFor runs every task that falls due within the window, including delayed posts,
            // not just those queued now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The interrupt is wrapped so the loop and its BooleanSupplier callers need not
            // declare a checked exception.
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // The condition is checked once more after the loop, so one met during the last round
        // still counts.
        return done.getAsBoolean();
    }

    /**
     * Fails the test when the condition is not met within 300 rounds.
     */
    private static void until(BooleanSupplier done) {
        assertTrue(waitFor(done, 300));
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Settings written on one screen must reach a main screen created afterwards.
     */
    @Test
    public void settingsAreReadBackByTheMainScreen() {
        ActivityController<com.ralrezo.diccionario.SettingsActivity> settings =
                Robolectric.buildActivity(com.ralrezo.diccionario.SettingsActivity.class).setup();
        Activity a = settings.get();
        ((SeekBar) a.findViewById(ViewIds.seekBarLetra)).setProgress(13);
        ((Switch) a.findViewById(ViewIds.checkHighFavs)).setChecked(false);
        ((Switch) a.findViewById(ViewIds.checkShowDate)).setChecked(false);
        // Pausing is what finishes the settings screen, and the main screen built next sees the
        // new values.
        settings.pause();
        assertTrue(a.isFinishing());

        // A fresh main screen, so the values below are read back rather than left over from the
        // settings screen.
        MainActivity main = Robolectric.buildActivity(VentanaPrincipal.class).setup().get();
        TextView definition = main.findViewById(ViewIds.webview1);
        // A seek bar progress of 13 is expected to give a 23 sp definition text; applyDimension
        // turns 23 sp into pixels with the test display's metrics, compared within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 23, app.getResources().getDisplayMetrics()),
                definition.getTextSize(), 0.01f);
        // searchLogic is static on MainActivity, so it holds the flags loaded by the screen just
        // created.
        assertFalse(MainActivity.searchLogic.highFavorites);
        assertFalse(MainActivity.searchLogic.showDate);
    }

    /**
     * The alarm is armed or cancelled only when the settings screen is paused.
     */
    @Test
    public void notificationSwitchAndTimeArmOrCancelTheDailyAlarm() {
        ActivityController<com.ralrezo.diccionario.SettingsActivity> settings =
                Robolectric.buildActivity(com.ralrezo.diccionario.SettingsActivity.class).setup();
        Activity a = settings.get();
        ((Switch) a.findViewById(ViewIds.swShowNotificaciones)).setChecked(true);
        // Turning notifications on asks for the notification permission; only the first requested
        // permission is checked.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        // An hour ago: the alarm moves to tomorrow.
        Calendar at = Calendar.getInstance();
        // Near midnight the calendar rolls back a day, and adding a day later still gives the next
        // time the chosen hour and minute occur.
        at.add(Calendar.HOUR_OF_DAY, -1);
        // The picker holds only hours and minutes, so seconds and milliseconds are zeroed to match
        // the alarm's whole-minute trigger.
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Tapping the time field opens a TimePickerDialog, which is picked up as the latest
        // dialog.
        a.findViewById(ViewIds.txtTimeRandom).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time is stored as hour, colon and two-digit minute with no padding on the hour, e.g.
        // "9:05".
        assertEquals(at.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", at.get(Calendar.MINUTE)),
                AppUtils.getStringPref(app, "HoraAleatoria"));
        settings.pause();

        // peekNextScheduledAlarm gives the earliest pending alarm.
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The chosen time has already passed today, so the alarm falls tomorrow: at 14:20, picking
        // 13:20 gives tomorrow 13:20:00.000.
        at.add(Calendar.DATE, 1);
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());
        // The intent saved in the alarm's PendingIntent says which receiver and action the alarm
        // delivers.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.ralrezo.diccionario.MyWidgetIntentReceiver", fired.getComponent().getClassName());
        assertEquals("com.ralrezo.diccionario.intent.action.NOTIFY_RANDOM_WORD", fired.getAction());

        // Switched off, leaving the screen cancels it.
        settings = Robolectric.buildActivity(com.ralrezo.diccionario.SettingsActivity.class).setup();
        ((Switch) settings.get().findViewById(ViewIds.swShowNotificaciones)).setChecked(false);
        settings.pause();
        // No alarm is left pending, so pausing with the switch off cancelled the one armed above.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void bootArmsTheAlarmWhichPostsTheRandomWordNotification() {
        // The flag is saved as the string "true".
        AppUtils.savePref(app, "MostrarNotificaciones", "true");
        // The broadcast goes to the app's boot receiver, and idling the looper lets it run before
        // the alarm is checked.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);

        // The random pick may land on no word (it reads a window of the index); the re-armed alarm
        // then tries again, as on the next day.
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Up to five firings, each waiting up to 60 rounds for a notification.
        for (int i = 0; i < 5 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            // Firing delivers the alarm's intent; the next peek then sees the alarm the receiver
            // armed again.
            shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
            waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 60);
        }
        // The title carries the chosen word and the text the fixed random-word label.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        String word = n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        assertEquals(app.getString(StringIds.palabra_aleatoria), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel must exist, or it would not be shown on newer Android
        // versions.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // Re-armed for the next day.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        // Its tap opens the app on that word, which the main screen looks up.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(VentanaPrincipal.class.getName(), open.getComponent().getClassName());
        // The word travels in the PALABRAWIDGET extra, which the main screen reads into its search
        // field.
        assertEquals(word, open.getStringExtra("PALABRAWIDGET"));
        // The system hands the activity a copy of the notification's intent.
        MainActivity main = Robolectric.buildActivity(VentanaPrincipal.class, new Intent(open)).setup().get();
        // The main screen puts the word into its search field once it has handled the extra.
        until(() -> text(main, ViewIds.edit_search).equals(word));

        // A later word gets a notification of its own, and each one still opens its own word.
        for (int i = 0; i < 20 && titles(nm).size() < 2; i++) {
            // The count is taken before firing so the wait below looks for a newly posted
            // notification.
            int posted = shadowOf(nm).getAllNotifications().size();
            shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
            waitFor(() -> shadowOf(nm).getAllNotifications().size() > posted, 60);
        }
        assertEquals(2, titles(nm).size());
        // Each notification's tap intent must carry its own title's word, so an older notification
        // does not open the newest word.
        for (Notification each : shadowOf(nm).getAllNotifications())
            assertEquals(each.extras.getCharSequence(Notification.EXTRA_TITLE).toString(),
                    shadowOf(each.contentIntent).getSavedIntent().getStringExtra("PALABRAWIDGET"));
    }

    /**
     * Collects the distinct titles of every posted notification, so repeats of one word count
     * once.
     */
    private static Set<String> titles(NotificationManager nm) {
        Set<String> titles = new HashSet<>();
        for (Notification each : shadowOf(nm).getAllNotifications())
            titles.add(each.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return titles;
    }

    @Test
    public void sharedOrSelectedTextOpensTheAppOnIt() {
        // Text shared as plain text from another app.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "gato");
        // Only create is run: ProcessText forwards the text and finishes within onCreate.
        Activity a = Robolectric.buildActivity(ProcessText.class, send).create().get();
        assertTrue(a.isFinishing());
        // The forwarded intent is taken from the application's queue of started activities.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VentanaPrincipal.class.getName(), next.getComponent().getClassName());
        assertEquals("gato", next.getStringExtra("PROCESS_TEXT"));
        // The forwarded intent is handed straight to a main screen, which looks the word up and
        // shows its definition.
        MainActivity main = Robolectric.buildActivity(VentanaPrincipal.class, next).setup().get();
        until(() -> text(main, ViewIds.webview1).contains("felino"));
        assertEquals("gato", text(main, ViewIds.edit_search));

        // The text-selection menu hands its text the same way.
        Intent select = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "perro");
        // A text selection arrives as ACTION_PROCESS_TEXT and is forwarded in the same
        // PROCESS_TEXT extra.
        Robolectric.buildActivity(ProcessText.class, select).create();
        assertEquals("perro", shadowOf(app).getNextStartedActivity().getStringExtra("PROCESS_TEXT"));
    }

    /**
     * Builds the intent the text-selection menu sends for the given word.
     */
    private Intent selected(String word) {
        return new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, word);
    }

    @Test
    public void quickDefinitionShowsStarsSharesAndOpensTheWord() throws Exception {
        // The quick definition screen looks the word up as soon as it is set up.
        DefinicionRapidaActivity a = Robolectric.buildActivity(DefinicionRapidaActivity.class, selected("gato")).setup().get();
        until(() -> text(a, ViewIds.webDefinicion).contains("felino"));
        // The progress bar is hidden once the definition has been shown.
        assertEquals(View.GONE, a.findViewById(ViewIds.progressBar).getVisibility());

        // The star button saves the word as a favourite, checked through a new WordHistory that
        // reads the stored favourites.
        a.findViewById(ViewIds.widget_button_fav).performClick();
        assertTrue(new WordHistory(app).isFavorite(app, "gato"));

        // The share button opens a ShareDialog whose card holds the word and an image span.
        a.findViewById(ViewIds.widget_button_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        TextView card = share.findViewById(ViewIds.webShare);
        assertTrue(card.getText().toString().contains("gato"));
        ImageSpan[] images = ((Spanned) card.getText()).getSpans(0, card.getText().length(), ImageSpan.class);
        // The first image span must name the source "diccionariob" and have a drawable loaded for
        // it.
        assertEquals("diccionariob", images[0].getSource());
        assertNotNull(images[0].getDrawable());
        // Confirming closes the dialog, writes the card as a JPEG in the cache and starts a
        // chooser.
        share.findViewById(ViewIds.button1).performClick();
        assertFalse(share.isShowing());

        File image = new File(app.getCacheDir(), "image/Imagen_Share.jpg");
        byte[] jpeg = Files.readAllBytes(image.toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Native graphics mode lets the card be drawn into a real bitmap, so the saved image is as
        // wide as the card.
        assertEquals(card.getWidth(), shot.getWidth());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a content URI from the app's provider
        // authority.
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ralrezo.diccionario.provider", stream.getAuthority());

        // The dictionary button opens the main screen on the same word and closes the quick
        // screen.
        a.findViewById(ViewIds.widget_button_dic).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(VentanaPrincipal.class.getName(), open.getComponent().getClassName());
        assertEquals("gato", open.getStringExtra("PROCESS_TEXT"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void quickDefinitionOfAMissingWordShowsNotFoundAndStarsNothing() {
        // A word not in the bundled data shows the not-found text.
        DefinicionRapidaActivity a = Robolectric.buildActivity(DefinicionRapidaActivity.class, selected("xilofonista")).setup().get();
        String notFound = app.getString(StringIds.txtNotFoundDef);
        until(() -> text(a, ViewIds.webDefinicion).contains(notFound));
        // With nothing found, the star and share buttons neither store the word nor open a dialog.
        a.findViewById(ViewIds.widget_button_fav).performClick();
        a.findViewById(ViewIds.widget_button_share).performClick();
        assertFalse(new WordHistory(app).isFavorite(app, "xilofonista"));
        // Robolectric resets dialog tracking between tests, so null means this test showed no
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void quickDefinitionLooksUpANewSelectionAndOpensWithoutOne() {
        ActivityController<DefinicionRapidaActivity> quick =
                Robolectric.buildActivity(DefinicionRapidaActivity.class, selected("gato")).setup();
        until(() -> text(quick.get(), ViewIds.webDefinicion).contains("felino"));
        // A new selection delivered to the running screen is looked up and replaces the shown
        // definition.
        quick.newIntent(selected("perro"));
        until(() -> text(quick.get(), ViewIds.webDefinicion).contains("fiel"));

        // An intent with no text does not close the screen.
        Activity empty = Robolectric.buildActivity(DefinicionRapidaActivity.class,
                new Intent(Intent.ACTION_PROCESS_TEXT)).setup().get();
        assertFalse(empty.isFinishing());
    }
}
