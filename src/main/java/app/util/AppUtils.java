/*
 * Static helpers used across the app: dialogs, one shared progress dialog, toasts, sharing images
 * and backups, HTTP GET and POST, string preferences, color math and rendering a view to a bitmap.
 * The helpers that take an Activity and show dialogs or toasts hand their work to the main thread,
 * so worker threads may call them while that Activity is alive. showProgress stores its dialog in
 * the static progressDialog and dismissProgress later closes and clears it, so the two are meant
 * to be called in that order. Each share helper first writes or copies its file into the cache's
 * image folder, then passes a FileProvider content URI with read permission to a chooser. The four
 * preference helpers all use the same private preferences file.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import lombok.SneakyThrows;

import org.jsoup.Jsoup;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import app.activity.SearchFragment;
import app.dictionary.ui.Theme;
import app.model.ResultCallback;
import app.model.WordEntry;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.StringIds;

public class AppUtils {

    public static String scheme = "spcxdic://";
    /**
     * Used by httpGet and httpPost to decode the response body.
     */
    static String charset = "UTF-8";
    /**
     * Holds only the dialog most recently opened by showProgress. It is set and cleared only
     * inside runnables that run on the main thread.
     */
    private static ProgressDialog progressDialog;

    /**
     * Builds a fixed path in the app cache directory, so each caller that writes there replaces
     * the previous image.
     */
    public static String getBitmapCachePath(Context cx) {
        return cx.getCacheDir() + "/bitmap.jpg";
    }

    public static String getFavBitmapCachePath(Context cx) {
        return cx.getCacheDir() + "/bitmapfav.jpg";
    }

    /**
     * Returns the installed package's versionCode as text, or "0" when the package lookup fails.
     */
    public static String getVersionCode(final Context context) {
        String cuVersionCode = "0";
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            cuVersionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return cuVersionCode;
    }


    /**
     * Does nothing when no dialog is held or the held one is already hidden. Clearing the
     * reference lets the next showProgress start fresh.
     */
    public static void dismissProgress(final Activity activity) {

        runOnMainThread(new Runnable() {
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }, activity);
    }

    /**
     * Both buttons go to the same listener, which tells them apart by its which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static void showConfirmDialog(final String title, final String msg, final Activity activity,
                                         final DialogInterface.OnClickListener listener) {
        runOnMainThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.dialogTheme);
                builder.setTitle(title).setMessage(msg).setPositiveButton(activity.getString(StringIds.respuesta_afirmativa), listener).setNegativeButton(activity.getString(StringIds.respuesta_negativa), listener).show();
            }
        }, activity);
    }

    /**
     * The search (positive), cancel (negative) and play (neutral) buttons all call listener, so it
     * must switch on which to know the choice.
     */
    public static void showSearchPrompt(final String title, final String msg, final Activity activity,
                                        final DialogInterface.OnClickListener listener, final DialogInterface.OnClickListener listenerBtPlay) {
        runOnMainThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.dialogTheme);
                builder.setTitle(title).setMessage(msg).setPositiveButton(activity.getString(StringIds.hint_buscar), listener).setNegativeButton(activity.getString(StringIds.txtWinCancel), listener);
                builder.setNeutralButton(activity.getString(StringIds.pregunta_play), listener);
                builder.show();
            }

        }, activity);
    }

    /**
     * Positive means external backup, neutral means internal backup and negative cancels. All
     * three go to lBackupSelection, which switches on which.
     */
    public static void showBackupDialog(final Activity activity, final DialogInterface.OnClickListener lBackupSelection) {
        runOnMainThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity, Theme.dialogTheme);
                builder.setTitle(activity.getString(StringIds.txtExport))
                        .setMessage(activity.getString(StringIds.msgBackUpFavQues))
                        .setPositiveButton(activity.getString(StringIds.strRespaldoExterno),
                                lBackupSelection)
                        .setNegativeButton(activity.getString(StringIds.txtWinCancel),
                                lBackupSelection);
                builder.setNeutralButton(activity.getString(StringIds.strRespaldoInterno), lBackupSelection);
                builder.show();

            }
        }, activity);
    }

    /**
     * Uses the same button layout as showBackupDialog, so one listener design can serve both:
     * positive is external, neutral is internal, negative cancels.
     */
    public static void showRestoreDialog(final Activity activity, final DialogInterface.OnClickListener lBackupSelection) {
        runOnMainThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        activity, Theme.dialogTheme);
                builder.setTitle(activity.getString(StringIds.txtRestore))
                        .setMessage(activity.getString(StringIds.msgRestoreFavQues))
                        .setPositiveButton(activity.getString(StringIds.strRespaldoExterno), lBackupSelection)
                        .setNegativeButton(activity.getString(StringIds.txtWinCancel), lBackupSelection);
                builder.setNeutralButton(activity.getString(StringIds.strRespaldoInterno), lBackupSelection);
                builder.show();
            }
        }, activity);
    }

    /**
     * Posts an ImageChoiceTask to the UI thread. items must hold WordEntry objects, because the
     * task iterates them as such, and callback receives the entry the user taps.
     */
    public static void showImagePicker(String title, String msg, List items, Activity activity, ResultCallback callback) {
        activity.runOnUiThread(new ImageChoiceTask(activity, items, callback, title));
    }

    /**
     * Styles the view, then forces it to a fixed pixel size so it can be drawn with known bounds.
     */
    public static void measureHtmlView(WindowManager wm, Context c, HtmlTextView v) {
        v.setBackgroundResource(DrawableIds.background);
        v.setTextColor(c.getResources().getColor(ColorIds.negro));
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        int margin_in_dp = 30;  // change this to the desired margin size
        // Converts dp to pixels: at density 2.0 the 30 dp padding becomes 60 px on each side.
        int margin_in_px = (int) (margin_in_dp * c.getResources().getDisplayMetrics().density);
        v.setPadding(margin_in_px, margin_in_px, margin_in_px, margin_in_px);
        Point size = new Point();

        // Box of 300 by 120 dp, scaled to pixels: at density 2.0 it becomes 600 by 240 px.
        size.x = 300;
        size.y = 120;
        size.x = (int) (size.x * c.getResources().getDisplayMetrics().density);
        size.y = (int) (size.y * c.getResources().getDisplayMetrics().density);

        // The larger side always becomes the width and the smaller the height, so the box stays
        // landscape: 600 by 240 px gives width 600 and height 240.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec((size.x < size.y ? size.y : size.x), View.MeasureSpec.EXACTLY);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec((size.x >= size.y ? size.y : size.x), View.MeasureSpec.EXACTLY);

        // EXACTLY specs make the measured size equal the box. Pinning min and max width keeps
        // later layouts at that size, and layout at (0,0) gives the view those bounds.
        v.measure(measuredWidth, measuredHeight);
        v.setMaxWidth(v.getMeasuredWidth());
        v.setMinWidth(v.getMeasuredWidth());
        v.setMinHeight(v.getMeasuredHeight());
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

    }

    /**
     * The file is copied into the fixed cache share file first, so the URI (authority is the
     * package name plus ".provider") points at that copy. The read grant lets the receiving app
     * open it, and NEW_TASK on both intents lets a non-Activity context start the chooser. The
     * extra text is a link built from the package name.
     */
    public static void shareImageFile(Context context, String file) {
        File f = new File(file);
        f = new File(copyFileToShareCache(context, f));
        Uri xUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", f);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, xUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        intent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(intent, "Share with");
        chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    /**
     * The probe intent has only the text/plain type. The method returns true at the first
     * resolving activity whose package name contains the translator package string, and false
     * otherwise.
     */
    public static boolean isTranslateAvailable(Context c) {
        boolean lTranslate = false;
        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        PackageManager manager = c.getPackageManager();
        List<ResolveInfo> list = manager.queryIntentActivities(sendIntent, 0);
        for (ResolveInfo ri : list) {
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("com.google.android.apps.translate")) {
                lTranslate = true;
                break;
            }
        }
        return lTranslate;
    }

    /**
     * Writes the bitmap as a JPEG at quality 20 to cache/image/Imagen_Share.jpg and creates the
     * folder if needed. The path is returned even when bitmap is null or the write fails, so the
     * file there may be missing or older.
     */
    public static String saveBitmapToCache(Context context, Bitmap bitmap) {

        Log.i("saveBitmapTmp", "capture1");
        File sharePicturesFile = new File(context.getCacheDir(), "image/");
        sharePicturesFile.mkdirs();
        File sharePictureFile = new File(context.getCacheDir(), "image/" + "Imagen_Share" + ".jpg");
        sharePictureFile.deleteOnExit();
        if (bitmap != null) {
            try {
                FileOutputStream oStream = new FileOutputStream(sharePictureFile);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 20 /* 0 - 100 */, oStream);
                oStream.flush();
                oStream.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        Log.i("saveBitmapTmp", "capture fin");
        return sharePictureFile.getAbsolutePath();
    }

    /**
     * Copies fSource into the same fixed share file that saveBitmapToCache uses, and copyStream
     * closes both streams. The path is returned even when fSource is null or the copy fails.
     */
    public static String copyFileToShareCache(Context context, File fSource) {
        File sharePicturesFile = new File(context.getCacheDir(), "image/");
        sharePicturesFile.mkdirs();
        File sharePictureFile = new File(context.getCacheDir(), "image/" + "Imagen_Share" + ".jpg");
        sharePictureFile.deleteOnExit();
        if (fSource != null) {
            try {
                FileOutputStream oStream = new FileOutputStream(sharePictureFile);

                copyStream(new FileInputStream(fSource), oStream);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return sharePictureFile.getAbsolutePath();
    }

    /**
     * Copies backupDic.bak from the app data directory into cache/image/ and offers it through a
     * chooser titled with the export string. It returns false only when that copy fails, for
     * example when no backup exists. Errors after the copy are logged and the result is still
     * true.
     */
    public static boolean shareBackupDatabase(final Context context) {
        // save this file to cache first
        try {
            String datadir = context.getApplicationInfo().dataDir;

            File fSource = new File(datadir, "backupDic.bak");
            File sharePictureFile = new File(context.getCacheDir(), "image/backupDic.bak");
            try {
                new File(context.getCacheDir(), "image/").mkdirs();

                FileOutputStream oStream = new FileOutputStream(sharePictureFile);
                AppUtils.copyStream(new FileInputStream(fSource), oStream);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            Uri xUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", sharePictureFile);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, xUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "backupDic.bak");
            shareIntent.setType("text/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(StringIds.txtExport));
            context.startActivity(chooserIntent);
        } catch (Exception er) {
            er.printStackTrace();
        }
        return true;
    }


    public static boolean listInstalledApps(Context context) {
        context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        return false;
    }

    /**
     * Writes the data from the source {@link java.io.InputStream}
     * to the target {@link java.io.OutputStream}, then closes both
     *
     * @param is input stream
     * @param os output stream
     */
    @SneakyThrows
    public static void copyStream(InputStream is, OutputStream os) {
        // Copies in 1024-byte chunks until read returns -1. Only bytesRead bytes are written
        // because the last chunk may fill the buffer only partly. Both streams are closed after,
        // also when the copy fails.
        try (InputStream in = is; OutputStream out = os) {
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buf)) != -1) {
                out.write(buf, 0, bytesRead);
            }
        }
    }

    /**
     * Scales each RGB channel by factor and keeps alpha. With factor 0.8, red 200 becomes 160.
     * Math.max keeps channels from going below 0 when factor is negative.
     */
    public static int darkenColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    /**
     * The intent's action is the app package name. The class is the package name plus "." plus
     * name, so name must be relative to the package root: "SettingsActivity" becomes
     * "<package>.SettingsActivity".
     */
    public static Intent createActivityIntent(Context context, String name) {
        Intent i = new Intent(context.getApplicationContext().getPackageName());
        i.setClassName(context.getPackageName(), context.getPackageName() + "." + name);
        return i;
    }

    /**
     * Returns false when there is no active network (null) or the active one is neither connected
     * nor connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves each channel toward 255 by factor, computing channel*(1-factor) + 255*factor, and
     * keeps alpha. Red 100 with factor 0.5 gives 50 + 127.5, truncated to 177. A factor of 1 gives
     * 255 in every channel.
     */
    public static int lightenColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return Color.argb(a,
                (int) ((r * (1 - factor) / 255.0f + factor) * 255.0f),
                (int) ((g * (1 - factor) / 255.0f + factor) * 255.0f),
                (int) ((b * (1 - factor) / 255.0f + factor) * 255.0f));
    }

    /**
     * Reads from the private "DICCIONARIO2" preferences file (mode 0) and returns "" when the key
     * is absent.
     */
    public static String getStringPref(Context c, String name) {
        SharedPreferences lPreferences = c.getSharedPreferences("DICCIONARIO2", 0);
        return lPreferences.getString(name, "");
    }

    /**
     * Same preferences file as getStringPref, but a missing key returns def.
     */
    public static String getStringPrefOrDefault(Context c, String name, String def) {
        SharedPreferences lPreferences = c.getSharedPreferences("DICCIONARIO2", 0);
        return lPreferences.getString(name, def);
    }

    /**
     * Uses a 3 second connect timeout. Any response code other than 200 throws a RuntimeException
     * that carries the code. Otherwise the body is decoded as UTF-8 and returned.
     */
    public static String httpGet(String urlStr, String params) throws IOException {
        String response = "";
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url
                .openConnection();
        conn.setConnectTimeout(3000);
        conn.setRequestMethod("GET");
        // Opening the output would turn the request into a POST, so only a non-empty body does.
        if (params != null && params.length() > 0) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes());
            out.flush();
        }
        try {
            // Reading the response code sends the request and waits for the reply.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("Fallo : HTTP codigo error : "
                        + conn.getResponseCode());
            }
            try (BufferedReader isr = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), AppUtils.charset))) {
                char[] buf = new char[1024];
                StringBuilder chStr = new StringBuilder();
                int num;
                // Reads until read returns -1 at the end of the stream, appending only the num
                // characters actually filled.
                while ((num = isr.read(buf)) > 0) {
                    chStr.append(buf, 0, num);
                }
                response = chStr.toString();
            }
        } finally {
            // Disconnects in finally, so the connection is released both after a bad status code
            // and after a read error.
            conn.disconnect();
        }
        return response;
    }

    /**
     * Same response handling as httpGet. setDoOutput is always on, which keeps the method POST.
     * When params is null no body is written.
     */
    public static String httpPost(String urlStr, String params)
            throws IOException {
        String response = "";
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(3000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        if (params != null) {
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes());
            out.flush();
        }
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException("Fallo : HTTP codigo error : "
                        + conn.getResponseCode());
            }
            try (BufferedReader isr = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), AppUtils.charset))) {
                char[] buf = new char[1024];
                StringBuilder chStr = new StringBuilder();
                int num;
                while ((num = isr.read(buf)) > 0) {
                    chStr.append(buf, 0, num);
                }
                response = chStr.toString();
            }
        } finally {
            conn.disconnect();
        }
        return response;
    }


    /**
     * Returns silently for a null entry, null HTML, HTML under 5 characters, or visible text under
     * 5 characters. Otherwise the plain text goes to the clipboard, labelled with the app name,
     * and a "Copy" toast is shown.
     */
    public static void copyDefinitionToClipboard(Context context, WordEntry word) {
        if (word == null) {
            return;
        }
        if (word.getHtml() == null) {
            return;
        }
        if (word.getHtml().length() < 5) {
            return;
        }

        // Jsoup's text() drops tags and collapses whitespace, so "<b>casa</b>: vivienda" becomes
        // "casa: vivienda".
        String text = Jsoup.parse(word.getHtml()).text();

        if(text == null){
            return;
        }
        if(text.length() < 5){
            return;
        }
        try {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(context.getResources().getString(StringIds.app_name), text);
            clipboard.setPrimaryClip(clip);
            showToast(context, "Copy");
        }catch (Exception e) {

        }

    }

    /**
     * On the main looper the runnable runs at once, before this method returns. On any other
     * thread it is queued through runOnUiThread, which is the only use of activity.
     */
    public static void runOnMainThread(Runnable runnable, Activity activity) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * apply() removes the key in memory at once and writes it to disk in the background.
     */
    public static void removePref(Context c, String name) {
        SharedPreferences pref = c.getSharedPreferences("DICCIONARIO2", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(name);
        editor.apply();
    }

    /**
     * aHtml must not be null. The result is true only when the page has the dictsite meta tag, has
     * none of the error markers (not-found text, server path, 404, "Warning", "[endif]") and is at
     * least 10 characters long. Any "Warning" substring rejects the page, even inside a
     * definition.
     */
    public static boolean isValidDefinitionPage(String aHtml) {
        return (!aHtml.contains("<h2>No se ha encontrado una definicion</h2>")
                && !aHtml
                .contains("<h2>No se ha encontrado una definicion</h2>")
                && !aHtml.contains("No se ha encontrado una definicion") && (aHtml
                .contains("<meta name=\"dictsite\" content=\"dictsite\">"))
                && (!aHtml.contains("siteuser/public_html/"))
                && (!aHtml.contains("404 - PAGE NOT FOUND"))
                && (!aHtml.contains("Warning"))
                && (!aHtml.contains("[endif]")) && (aHtml.length() >= 10));

    }

    /**
     * Runs the same marker and length checks as isValidDefinitionPage but does not require the
     * dictsite meta tag, so it also accepts bare text fragments.
     */
    public static boolean isValidDefinitionText(String aHtml) {
        return (!aHtml.contains("<h2>No se ha encontrado una definicion</h2>")
                && !aHtml
                .contains("<h2>No se ha encontrado una definicion</h2>")
                && !aHtml.contains("No se ha encontrado una definicion")
                && (!aHtml.contains("siteuser/public_html/"))
                && (!aHtml.contains("404 - PAGE NOT FOUND"))
                && (!aHtml.contains("Warning"))
                && (!aHtml.contains("[endif]")) && (aHtml.length() >= 10));
    }

    /**
     * Stores the value in the same "DICCIONARIO2" file. apply() writes it to disk in the
     * background.
     */
    public static void savePref(Context c, String name, String value) {
        SharedPreferences pref = c.getSharedPreferences("DICCIONARIO2", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, value);
        editor.apply();
    }

    /**
     * The dialog is built directly rather than posted, so it must be called on the UI thread, and
     * it uses the default dialog theme. OK passes the current text, possibly empty, to callback.
     * Cancel closes the dialog without calling callback.
     */
    public static void showInputDialog(Context context, String prompt,
                                       final ResultCallback callback, String defaultValue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(prompt);

        // Set up the input
        final EditText input = new EditText(context);

        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        // Prefills the field only when defaultValue is non-empty, so null leaves it blank.
        if (StringUtils.isNotEmpty(defaultValue)) {
            input.setText(defaultValue);
        }

        // Set up the buttons
        builder.setPositiveButton(context.getString(StringIds.txtAceptar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(input.getText().toString());
                    }
                });
        builder.setNegativeButton(context.getString(StringIds.text_pop_cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }

    /**
     * On API 23 and later the text goes out as ACTION_PROCESS_TEXT with language extras from "es"
     * to "en". Older versions send it as plain ACTION_SEND text.
     */
    public static void translateText(Context context, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {  // 23
            sendIntent.setAction(Intent.ACTION_PROCESS_TEXT);
            sendIntent.putExtra(Intent.EXTRA_PROCESS_TEXT, text);
            sendIntent.putExtra("key_language_from",
                    "es");
            sendIntent.putExtra("key_language_to", "en");

        } else {
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        }
        PackageManager manager = context.getPackageManager();
        // Starts the intent once for each resolving activity whose package name contains the
        // translator package string. When none match, nothing happens.
        List<ResolveInfo> list = manager.queryIntentActivities(sendIntent, 0);
        for (ResolveInfo ri : list) {
            String packageName = ri.activityInfo.packageName;
            if (packageName.contains("com.google.android.apps.translate")) {
                sendIntent.setComponent(new ComponentName(ri.activityInfo.packageName,
                        ri.activityInfo.name));
                context.startActivity(sendIntent);
            }
        }
    }

    public static void noOp(String text) {

    }

    /**
     * Logs the label with the current epoch milliseconds under the tag "TIME", so timings can be
     * compared from the log.
     */
    public static void logTime(String label) {
        Log.i("TIME", label + " " + System.currentTimeMillis());
    }

    /**
     * Shows a single neutral "Aceptar" button that dismisses the dialog. setCancelable(true) also
     * lets back close it.
     */
    public static void showMessageDialog(final String title, final String msg, final Activity activity) {
        runOnMainThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, Theme.dialogTheme);
                builder.setMessage(msg)
                        .setTitle(title)
                        .setCancelable(true)
                        .setNeutralButton("Aceptar",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        dialog.dismiss();
                                    }
                                });

                AlertDialog alert11 = builder.create();
                alert11.show();

            }
        }, activity);
    }

    /**
     * When SearchFragment.speechMode is 1, this call only resets it to 0 and shows nothing. The
     * dialog cannot be cancelled by back. With showCancel, the extra button only dismisses the
     * dialog, and progressDialog keeps pointing at it until dismissProgress runs. If creating the
     * dialog throws, the reference is cleared.
     */
    public static void showProgress(final Activity activity, final int strResId, final boolean showCancel) {

        runOnMainThread(new Runnable() {
            public void run() {
                try {
                    if (SearchFragment.speechMode == 1) {
                        SearchFragment.speechMode = 0;
                        return;
                    }
                    progressDialog = new ProgressDialog(activity, Theme.dialogTheme);
                    progressDialog.setMessage(activity.getString(strResId));
                    progressDialog.setCancelable(false);
                    if (showCancel) {
                        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(StringIds.text_pop_cancelar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                    progressDialog.show();
                } catch (Exception ex) {
                    progressDialog = null;
                    ex.printStackTrace();
                }
            }
        }, activity);
    }

    /**
     * Posts the short toast to the main thread, so worker threads can call it.
     */
    public static void showToastOnMain(final Activity activity, final String text) {
        runOnMainThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        }, activity);

    }


    /**
     * Shows the toast on the calling thread, which therefore needs a Looper, normally the main
     * thread.
     */
    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The caller owns the returned stream and must close it.
     */
    public static InputStream openAsset(Context context, String file) throws IOException {
        return context.getResources().getAssets().open(file);
    }


    /**
     * This is an instance method, so callers need an AppUtils object. It renders ht at its natural
     * size, saves it as a JPEG in the fixed share file and offers it through a chooser with a read
     * grant.
     */
    public void shareHtmlView(Context context, HtmlTextView ht) {
        String file = saveBitmapToCache(context, renderViewToBitmap(ht));
        File f = new File(file);
        Uri xUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", f);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.putExtra(Intent.EXTRA_STREAM, xUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooserIntent = Intent.createChooser(shareIntent, "Share with");
        context.startActivity(chooserIntent);
    }

    /**
     * UNSPECIFIED specs let the view take its natural size, and layout gives it those bounds. The
     * bitmap is taken from the drawing cache before the cache is disabled and destroyed.
     */
    public Bitmap renderViewToBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache(true);

        Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
        return b;
    }

}
