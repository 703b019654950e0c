/*
 * Settings screen that loads stored preferences into a font-size seek bar, highlight and date
 * switches, a notification switch and a time picker, and writes them back when the screen pauses.
 * Preferences are kept as strings through AppUtils, with booleans and numbers parsed on read.
 * scheduleNotification reads the saved notification time and enabled flag and sets or cancels an
 * alarm broadcast; onPause calls it after saveSettings so the alarm follows the values just
 * stored, then finishes the activity, so leaving the screen always closes it. The picked time is
 * saved at once, the other values only in onPause.
 */
package app.dictionary.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.activity.MainActivity;
import androidx.core.app.ActivityCompat;
import app.res.LayoutIds;
import app.res.ViewIds;
import app.util.AppUtils;

public abstract class SettingsActivity extends Activity {

    TextView fontSizeText;
    SeekBar fontSeekBar;
    int fontSize;
    Switch highHistSwitch, highFavsSwitch;
    TextView highHistText, highFavsText;
    TextView dateListText;
    Switch showNotifSwitch, showDateSwitch;
    TextView timeText;

    TextView notifyTimeLabel;
    TextView notifyLabel;
    TimePickerDialog timePicker;

    /**
     * Finds the next occurrence of the "HoraAleatoria" time, default "07:00": today at that hour
     * and minute with zero seconds, moved one day ahead when the current time is already past it.
     * With 07:00, at 09:15 the alarm goes to tomorrow 07:00, at 06:00 to today 07:00.
     */
    public static void scheduleNotification(Context context) {

        Intent intent = AppUtils.createActivityIntent(context.getApplicationContext(), "MyWidgetIntentReceiver");

        String time = AppUtils.getStringPrefOrDefault(context, "HoraAleatoria", "07:00");
        // The stored time must split on ":" into two integers, or parseInt throws.
        String[] timePartes = time.split(":");

        Calendar calendar = Calendar.getInstance();
        Calendar calendarAux = Calendar.getInstance();

        calendarAux.setTimeInMillis(System.currentTimeMillis());

        calendarAux.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timePartes[0]));
        calendarAux.set(Calendar.MINUTE, Integer.parseInt(timePartes[1]));
        calendarAux.set(Calendar.SECOND, 0);

        calendarAux.set(Calendar.MILLISECOND, 0);

        intent.setAction(context.getApplicationContext().getPackageName() + ".intent.action.NOTIFY_RANDOM_WORD");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);


        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is passed
        // there; the same request code and intent each call let cancel remove an alarm set by an
        // earlier call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // calendar holds the current time; a time exactly equal to the target stays on today.
        if (calendar.after(calendarAux)) {
            AppUtils.noOp("SIGUIENTE DIA");
            calendarAux.add(Calendar.DATE, 1);
        }
        String notificar = AppUtils.getStringPrefOrDefault(context, "MostrarNotificaciones", "false");
        if (Boolean.parseBoolean(notificar)) {
            // Any earlier alarm is cancelled first. On Android 8 and above the alarm fires once
            // and may run while idle, and onPause sets it again each time; below that it repeats
            // daily from the first time.
            alarmManager.cancel(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendarAux.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendarAux.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }

        } else {
            alarmManager.cancel(pendingIntent);
        }

        AppUtils.noOp("CONFIGURADO " + notificar + " " + time);
    }


    /**
     * Turns "H:MM" into a 12-hour display string with the pattern "hh.mm aa"; "19:05" gives "07.05
     * PM" in an English locale. The input must split into two integer parts.
     */
    public String formatTime(String time) {
        String[] timePartes = time.split(":");
        Calendar calendarAux;
        calendarAux = Calendar.getInstance();
        calendarAux.setTimeInMillis(System.currentTimeMillis());
        calendarAux.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timePartes[0]));
        calendarAux.set(Calendar.MINUTE, Integer.parseInt(timePartes[1]));
        SimpleDateFormat sdf = new SimpleDateFormat("hh.mm aa");
        return sdf.format(calendarAux.getTime());
    }

    /**
     * Each value is stored as a string; fontSize is the seek bar progress, not the text size in
     * sp.
     */
    public void saveSettings() {
        AppUtils.savePref(SettingsActivity.this, "MostrarNotificaciones", String.valueOf(showNotifSwitch.isChecked()));
        AppUtils.savePref(getApplicationContext(), "LETRATAMANIO", String.valueOf(fontSize));
        AppUtils.savePref(getApplicationContext(), "highFavs", String.valueOf(highFavsSwitch.isChecked()));
        AppUtils.savePref(getApplicationContext(), "highHist", String.valueOf(highHistSwitch.isChecked()));
        AppUtils.savePref(getApplicationContext(), "ShowDate", String.valueOf(showDateSwitch.isChecked()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_settings);


        ScrollView aboutApp = findViewById(ViewIds.lyAbout);
        TextView titulo = findViewById(ViewIds.txtTituloAbout);
        timeText = findViewById(ViewIds.txtTimeRandom);
        dateListText = findViewById(ViewIds.txtMostrarFechaLista);

        // MainActivity.themeSettings must be set before this screen opens; its colour strings tint
        // the labels and the about panel.
        titulo.setTextColor(Color.parseColor(MainActivity.themeSettings.textColor));
        aboutApp.setBackgroundColor(Color.parseColor(MainActivity.themeSettings.backgroundColor));


        fontSizeText = findViewById(ViewIds.txtTamanioLetra);
        highHistText = findViewById(ViewIds.txtResaltarHist);
        highFavsText = findViewById(ViewIds.txtResaltarFavs);

        notifyTimeLabel = findViewById(ViewIds.lblShotNotifyTime);
        notifyLabel = findViewById(ViewIds.lblShotNotify);
        fontSizeText.setTextColor(Color.parseColor(MainActivity.themeSettings.textColor));
        highHistText.setTextColor(Color.parseColor(MainActivity.themeSettings.textColor));
        highFavsText.setTextColor(Color.parseColor(MainActivity.themeSettings.textColor));
        notifyLabel.setTextColor(Color.parseColor(MainActivity.themeSettings.textColor));
        notifyTimeLabel.setTextColor(Color.parseColor(MainActivity.themeSettings.textColor));
        timeText.setTextColor(Color.parseColor(MainActivity.themeSettings.textColor));
        dateListText.setTextColor(Color.parseColor(MainActivity.themeSettings.textColor));

        showNotifSwitch = findViewById(ViewIds.swShowNotificaciones);
        showDateSwitch = findViewById(ViewIds.checkShowDate);


        // With no stored value the highlight switches start on, and the date and notification
        // switches off.
        boolean highFavs = Boolean.parseBoolean(AppUtils.getStringPrefOrDefault(this, "highFavs", "true"));
        boolean highHist = Boolean.parseBoolean(AppUtils.getStringPrefOrDefault(this, "highHist", "true"));
        boolean showDate = Boolean.parseBoolean(AppUtils.getStringPrefOrDefault(getApplicationContext(), "ShowDate", "false"));

        String notificationTime = AppUtils.getStringPrefOrDefault(this, "HoraAleatoria", "07:00");


        timeText.setText(formatTime(notificationTime));


        showNotifSwitch.setChecked(Boolean.parseBoolean(AppUtils.getStringPrefOrDefault(this, "MostrarNotificaciones", "false")));
        // Turning the switch on from Android 12 asks for the notification permission on Android 13
        // and above when it is missing, otherwise for the exact alarm permission; both use request
        // code 101, and the switch state is saved as it stands in onPause.
        showNotifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (b && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The notification permission exists from Android 13 on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                    } else {
                        if (ContextCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.SCHEDULE_EXACT_ALARM) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(SettingsActivity.this, new String[]{Manifest.permission.SCHEDULE_EXACT_ALARM}, 101);
                        }
                    }
                }

            }
        });


        fontSeekBar = findViewById(ViewIds.seekBarLetra);

        highHistSwitch = findViewById(ViewIds.checkHighHist);
        highHistSwitch.setChecked(highHist);

        highFavsSwitch = findViewById(ViewIds.checkHighFavs);
        highFavsSwitch.setChecked(highFavs);

        showDateSwitch.setChecked(showDate);


        // Registered before setProgress so restoring the stored value runs onProgressChanged and
        // sets fontSize; otherwise onPause would save 0. The preview size is progress plus 10 sp,
        // so 0 to 17 maps to 10 to 27 sp.
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                fontSize = i;
                fontSizeText.setTextSize((i + 10));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Default progress is 7, a 17 sp preview; a stored value must parse as an int.
        int storedFontSize = Integer.valueOf(AppUtils.getStringPrefOrDefault(this, "LETRATAMANIO", String.valueOf(7)));

        fontSeekBar.setMax(17);
        fontSeekBar.setProgress(storedFontSize);


        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time = AppUtils.getStringPrefOrDefault(SettingsActivity.this, "HoraAleatoria", "07:00");
                String[] timePartes = time.split(":");
                int hora = Integer.parseInt(timePartes[0]);
                int minutos = Integer.parseInt(timePartes[1]);

                // Opens in 12-hour mode at the saved time; onTimeSet saves "H:MM" with the minute
                // padded, so 7 and 5 give "7:05", which formatTime and scheduleNotification both
                // parse.
                timePicker = new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hours, int i1) {
                        String time = hours + ":" + String.format("%02d", i1);
                        timeText.setText(formatTime(time));
                        AppUtils.savePref(SettingsActivity.this, "HoraAleatoria", time);

                    }
                }, hora, minutos, false);
                timePicker.show();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // saveSettings must run first, as it writes MostrarNotificaciones that
        // scheduleNotification then reads.
        saveSettings();
        scheduleNotification(SettingsActivity.this);
        finish();
    }
}
