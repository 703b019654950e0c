/*
 * Robolectric tests that register each home-screen widget with the shadow AppWidgetManager, send
 * its buttons' PendingIntents, idle the main looper so the receiver runs, then read the results
 * back from WordHistory, the clipboard, toasts, started activities and the rows inflated from the
 * RemoteViewsServices' factories. All new-word buttons go through renderNewWord, which follows the
 * receiver into ProcessWidgetActivity and waits for it to finish before anything is checked.
 * Within a test each step relies on state the previous one left, such as the stored last random
 * word or a new favourite, so the order of presses matters.
 */
package com.bravero.diccionario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import app.dictionary.ui.WordHistory;
import app.model.EntryType;
import app.model.WordEntry;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppUtils;
import app.util.StringUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** The four home-screen widgets, driven through their providers, the receiver and the services. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    private Application context;
    /**
     * Shadow of the app's AppWidgetManager: createWidget registers a provider with a layout and
     * returns the new widget id, and getViewFor gives that widget's current view.
     */
    private ShadowAppWidgetManager widgets;
    /**
     * Reads and writes the favourites, folders and last random word that the assertions check.
     */
    private WordHistory history;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        history = new WordHistory(context);
    }

    /** Sends a widget button's intent and lets the receiver run. */
    private void press(PendingIntent button) throws Exception {
        button.send();
        // Idling runs everything posted to the main looper, so the receiver's work is done before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Removes and returns the oldest recorded activity start, or null when there is none, so
        // each call consumes one start.
        return shadowOf(context).getNextStartedActivity();
    }

    /**
     * Presses a widget's new-word button and runs the ProcessWidgetActivity that the receiver starts
     * until it has finished. The engine's random pick reads a window of the small bundled index
     * that can yield no word or one that is not found, leaving the activity unfinished; the
     * button is then pressed again, as a user would.
     */
    private void renderNewWord(PendingIntent button, boolean random) throws Exception {
        // Twenty presses at most; only random mode ever loops back, since a favourite run either
        // finishes or fails on its first pass.
        for (int attempt = 0; attempt < 20; attempt++) {
            press(button);
            Intent intent = nextStarted();
            assertEquals(ProcessWidgetActivity.class.getName(), intent.getComponent().getClassName());
            ProcessWidgetActivity activity = Robolectric.buildActivity(ProcessWidgetActivity.class, intent).setup().get();
            // An empty lastQuery means the random pick produced no word; that activity is
            // abandoned and the button pressed again.
            if (random && !StringUtils.isNotEmpty(activity.searchLogic.lastQuery)) continue;
            // Idling alone may not finish the activity, so this idles and sleeps 5 ms in turn
            // until it finishes or 5000 ms of wall time pass.
            long end = System.currentTimeMillis() + 5000;
            while (!activity.isFinishing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            if (activity.isFinishing()) return;
            // Reached only when the deadline passed: fatal for a favourite, while a random word
            // that was not found leads to another press.
            assertTrue("a favourite is always found", random);
        }
        throw new AssertionError("no random word was rendered");
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The one image row of an image widget's list, or null when the list is empty. */
    private Bitmap listedImage(RemoteViewsService service) {
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
        if (factory.getCount() == 0) return null;
        assertEquals(1, factory.getCount());
        // apply inflates the RemoteViews into a real view under a throwaway FrameLayout parent;
        // the casts require the row root to be an ImageView holding a BitmapDrawable.
        ImageView row = (ImageView) factory.getViewAt(0).apply(context, new FrameLayout(context));
        return ((BitmapDrawable) row.getDrawable()).getBitmap();
    }

    private View favoriteRow(RemoteViewsService.RemoteViewsFactory factory, int position) {
        return factory.getViewAt(position).apply(context, new FrameLayout(context));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void randomWidgetShowsTheRenderedWordAndItsButtonsAct() throws Exception {
        widgets.createWidget(WebWidgetProvider.class, LayoutIds.widget_demo);
        assertNull(listedImage(Robolectric.setupService(WidgetService.class)));

        renderNewWord(WebWidgetProvider.createChangePicturePendingIntent(context), true);

        // The rendered word is stored as the last random word, and the button checks below are
        // measured against it.
        WordEntry shown = history.loadLastRandom(context, "");
        assertNotNull(shown);
        Bitmap image = listedImage(Robolectric.setupService(WidgetService.class));
        Set<Integer> colours = new HashSet<>();
        // Samples every second pixel in both directions, a quarter of them: a 200 by 100 image
        // gives 100 by 50, so 5000 samples. More than two distinct colours tells drawn text apart
        // from a blank or two-tone image.
        for (int x = 0; x < image.getWidth(); x += 2) {
            for (int y = 0; y < image.getHeight(); y += 2) colours.add(image.getPixel(x, y));
        }
        assertTrue("the definition is drawn, not a blank image", colours.size() > 2);

        press(WebWidgetProvider.createClipboardPendingIntent(context));
        assertTrue(clipboardText().contains(shown.word));

        assertFalse(history.isFavorite(context, shown.word));
        press(WebWidgetProvider.createFavoritePendingIntent(context));
        assertTrue(history.isFavorite(context, shown.word));

        press(WebWidgetProvider.createOpenPendingIntent(context));
        assertEquals(context.getPackageName() + ".VentanaPrincipal", nextStarted().getComponent().getClassName());
    }

    @Test
    public void favoritesWidgetShowsARandomFavouriteOnlyWhenThereIsOne() throws Exception {
        widgets.createWidget(WebWidgetProviderFav.class, LayoutIds.widget_demo);

        // With no favourites yet, favourite mode must still finish on the first press; it leaves
        // the list empty and makes the share button show the widgetNoFav toast.
        renderNewWord(WebWidgetProviderFav.createChangePicturePendingIntent(context), false);
        assertNull(listedImage(Robolectric.setupService(WidgetServiceFav.class)));
        press(WebWidgetProviderFav.createSharePendingIntent(context));
        assertEquals(context.getString(StringIds.widgetNoFav), ShadowToast.getTextOfLatestToast());

        WordEntry gato = new WordEntry();
        gato.word = "gato";
        history.addFavorite(gato, true);
        // Once gato is a favourite, the same button yields an image row and writes the favourite
        // bitmap cache file.
        renderNewWord(WebWidgetProviderFav.createChangePicturePendingIntent(context), false);

        assertNotNull(listedImage(Robolectric.setupService(WidgetServiceFav.class)));
        assertTrue(new File(AppUtils.getFavBitmapCachePath(context)).exists());
        press(WebWidgetProviderFav.createClipboardPendingIntent(context));
        assertTrue(clipboardText().contains("Mamífero felino"));
    }

    @Test
    public void favoritesListWidgetOpensFoldersAndWords() throws Exception {
        WordEntry folder = new WordEntry();
        folder.word = "Animales";
        folder.timestamp = 1600000000000L;
        history.addFolder(folder);
        WordEntry perro = new WordEntry();
        perro.word = "perro";
        // A favourite's folder field names a folder by its timestamp between backslashes:
        // timestamp 1600000000000 gives the path \1600000000000\, each \\ in the literal being one
        // backslash.
        perro.folder = "\\1600000000000\\";
        history.addFavorite(perro, false);
        WordEntry luna = new WordEntry();
        luna.word = "luna";
        history.addFavorite(luna, true);
        widgets.createWidget(WebWidgetProviderListaFav.class, LayoutIds.widget_lista);

        RemoteViewsService.RemoteViewsFactory root =
                Robolectric.setupService(WidgetServiceListaFav.class).onGetViewFactory(new Intent());
        // At the root only the folder and luna are listed; perro sits inside the folder.
        assertEquals(2, root.getCount());
        Set<String> names = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            View row = favoriteRow(root, i);
            names.add(text(row, ViewIds.txt_nombre));
            String letter = text(row, ViewIds.txt_firstletter);
            // A word row shows its upper-case first letter, so luna gives L, while a folder row
            // shows an empty one.
            assertEquals(text(row, ViewIds.txt_nombre).equals("luna") ? "L" : "", letter);
        }
        assertEquals(new HashSet<>(Arrays.asList("Animales", "luna")), names);

        // A folder row's click carries its path under "CARPETA"; the list then shows that folder.
        Intent open = new Intent().putExtra("CARPETA", "\\1600000000000\\");
        RemoteViewsService.RemoteViewsFactory inside =
                Robolectric.setupService(WidgetServiceListaFav.class).onGetViewFactory(open);
        // Inside the folder, row 0 leads back up and is titled with strCarpetaAnterior, and row 1
        // is perro.
        assertEquals(2, inside.getCount());
        assertEquals(context.getString(StringIds.strCarpetaAnterior), text(favoriteRow(inside, 0), ViewIds.txt_nombre));
        assertEquals("perro", text(favoriteRow(inside, 1), ViewIds.txt_nombre));

        // A word row's click opens the app on that word.
        Intent word = AppUtils.createActivityIntent(context, "MyWidgetIntentReceiver")
                .setAction(context.getPackageName() + ".intent.action.ABRIRPARAMETRO")
                .putExtra("PALABRAWIDGET", "perro");
        // The broadcast built above goes to the component for MyWidgetIntentReceiver with the
        // ABRIRPARAMETRO action; the receiver is expected to start an activity that keeps the
        // PALABRAWIDGET word.
        context.sendBroadcast(word);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("perro", nextStarted().getStringExtra("PALABRAWIDGET"));
    }

    @Test
    public void singleWidgetShowsTheLastRandomWordAndItsButtonsAct() throws Exception {
        int id = widgets.createWidget(WebWidgetProviderSingle.class, LayoutIds.single_widget_demo);

        renderNewWord(WebWidgetProviderSingle.createActionPendingIntent(context, "CHANGE_WORD", id), true);
        String word = history.loadLastRandom(context, "").word;
        assertEquals(word, text(widgets.getViewFor(id), ViewIds.txtTituloPalabra));
        // A widget added after the word was rendered is expected to show the same stored word at
        // once, without a new-word press of its own.
        int second = widgets.createWidget(WebWidgetProviderSingle.class, LayoutIds.single_widget_demo);
        assertEquals(word, text(widgets.getViewFor(second), ViewIds.txtTituloPalabra));

        press(WebWidgetProviderSingle.createActionPendingIntent(context, "FAVORITESINGLE", id));
        assertTrue(history.isFavorite(context, word));
        ImageView star = widgets.getViewFor(id).findViewById(ViewIds.widget_button_fav);
        // The shadow records which drawable resource the star image came from; after favouriting
        // it must be btn_star_big_on.
        assertEquals(DrawableIds.btn_star_big_on, shadowOf(star.getDrawable()).getCreatedFromResId());

        press(WebWidgetProviderSingle.createActionPendingIntent(context, "OPENSINGLE", id));
        assertEquals(word, nextStarted().getStringExtra("PALABRAWIDGET"));
    }
}
