/*
 * Drives VentanaPrincipal, held as a MainActivity, under Robolectric with native graphics: it
 * types words, taps menus, dialogs, list items and definition text, then checks the screen and the
 * shared WordHistory store. Lookups, favourites reloads and saves finish off the main thread, so
 * each step waits through until, which advances the main looper's fake clock and sleeps real time
 * in turns. start runs before each test and waits for the history adapter and an empty root
 * favourites folder. Each private helper wraps one user action together with the waiting that
 * action needs.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrezo.diccionario.VentanaPrincipal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dictionary.ui.FavoritesFragment;
import app.dictionary.ui.Theme;
import app.dictionary.ui.WordHistory;
import app.model.WordEntry;
import app.res.StringIds;
import app.res.ViewIds;

/** The main screen's jobs, run from the launcher activity as its user runs them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;
    private WordHistory store;

    @Before
    public void start() {
        // setup runs create, start and resume, so the activity is on screen when a test begins.
        activity = Robolectric.buildActivity(VentanaPrincipal.class).setup().get();
        // The store is a static of MainActivity, so the test reads the same instance the screen
        // writes.
        store = MainActivity.favoritesStore;
        until(() -> activity.historyFragment.adapter != null);
        // No words: the root folder must start empty, with no reload thread still running.
        favouritesShow();
    }

    private static void until(BooleanSupplier done) {
        // Up to 500 rounds of 50 ms fake time plus 10 ms real sleep, about 25 fake seconds; the
        // sleep lets worker threads progress while the looper runs what they post.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Checking once more turns a timeout into a test failure.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until no favourites reload runs (each one is a thread of its own, and an older one may
     * end after a newer one) and the open folder lists these words, in this order.
     */
    private void favouritesShow(String... words) {
        // A short head start so a reload thread just started from the main thread shows up in the
        // thread scan below.
        try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Any thread with a frame in a nested or anonymous class of FavoritesFragment counts
            // as a running reload; the $ limits the match to those classes.
            for (Thread thread : Thread.getAllStackTraces().keySet())
                for (StackTraceElement frame : thread.getStackTrace())
                    if (frame.getClassName().startsWith(FavoritesFragment.class.getName() + "$")) return false;
            // Idle again so results posted by a thread that just ended reach the adapter before it
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> listed = new ArrayList<>();
            for (WordEntry entry : store.favoriteEntries) listed.add(entry.word);
            ListAdapter adapter = list(ViewIds.lista_favoritos).getAdapter();
            // Both the store's list and the adapter must match, since the store can change before
            // the view does; with no words this checks for an empty folder.
            return adapter != null && adapter.getCount() == words.length && listed.equals(Arrays.asList(words));
        });
    }

    private String shown() {
        return activity.searchFragment.definitionView.getText().toString();
    }

    /** Types the word and presses Enter, releasing the key once the definition is shown. */
    private void lookUp(String word, String expected) {
        EditText field = activity.findViewById(ViewIds.edit_search);
        field.setText(word);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        until(() -> shown().contains(expected));
        // The key up is sent only once the definition is shown, as after a real press.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a word of the shown definition, which opens the word popup. */
    static View tapWord(MainActivity activity, String word) {
        TextView view = activity.searchFragment.definitionView;
        // Two characters into the word, so the touch lands inside it rather than on its edge; the
        // word must be in the text, or indexOf's -1 gives offset 1.
        int offset = view.getText().toString().indexOf(word) + 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout coordinates are relative to the text area, so padding is added to reach view
        // coordinates; y is the middle of the line.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up 20 ms later at the same spot make a tap, not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Robolectric records popups on the application shadow; waiting for isShowing covers a
        // popup created but not yet shown.
        until(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null
                && shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        // Static and taking the activity so OnlineLookupTest can tap words too.
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    private void menu(int id) {
        // Clicks the item as the options menu would, then drains work posted by its handler.
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Assumes the latest dialog's custom view is the EditText itself; types into it and confirms.
     */
    private void answer(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        ok();
    }

    private void ok() {
        // Idling after the click lets work the dialog posted to the main looper run.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sorts the history by name with the dialog's button that carries the given label. */
    private void sortHistoryByName(int label) {
        menu(ViewIds.MnuOrderHist);
        // Item 1 of the sort list is the by-name choice; the order is then picked by label,
        // checking the text of both buttons rather than relying on which one holds it.
        shadowOf(dialog()).clickOnItem(1);
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE})
            if (activity.getString(label).equals(dialog().getButton(button).getText().toString()))
                dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    private int bg(int id) {
        // Assumes a plain ColorDrawable background; any other drawable throws ClassCastException.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void startShowsThreeThemedTabsAndTheirMenus() {
        android.widget.LinearLayout tabs = activity.findViewById(ViewIds.lyCabecera1);
        // Three tab headers; the middle one is checked by the page it selects, not by its text.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Buscar", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Favoritos", ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, activity.pager.getCurrentItem());
        Menu menu = new RoboMenu(activity);
        // The menu is built into a RoboMenu directly, without showing the activity's own menu.
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(ViewIds.MnuOrderHist));
        // Tab colours come from the static theme settings read at start.
        assertEquals(Color.parseColor(MainActivity.themeSettings.barColor), bg(ViewIds.tab2));
    }

    @Test
    public void typedWordShowsDefinitionWithSynonymsAndLandsInHistory() {
        // The expected text doubles as the wait condition for the definition.
        lookUp("alegre", "Que siente o muestra");
        assertTrue(shown().contains("contento"));
        // Enter's key up leaves the definition shown, not the suggestion list.
        assertEquals(View.VISIBLE, activity.searchFragment.webContainer.getVisibility());
        assertEquals(View.GONE, list(ViewIds.lsdefiniciones).getVisibility());
        // The history save runs apart from the display, so both the store and the list adapter are
        // waited for.
        until(() -> store.existsInHistory(activity, "alegre", true) && list(ViewIds.lista_historial).getAdapter().getCount() == 1);
    }

    @Test
    public void suggestionTapShowsItsDefinition() {
        ((EditText) activity.findViewById(ViewIds.edit_search)).setText("cas");
        ListView suggestions = list(ViewIds.lsdefiniciones);
        until(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getCount() == 1);
        shadowOf(suggestions).performItemClick(0);
        until(() -> shown().contains("Edificio hecho"));
    }

    @Test
    public void randomWordShowsAnEntry() throws InterruptedException {
        // The current result must be set, the page longer than 20 characters and the word saved to
        // history; a short or empty page does not count.
        BooleanSupplier shownAndSaved = () -> MainActivity.searchLogic.currentResult != null && shown().length() > 20
                && store.existsInHistory(activity, MainActivity.searchLogic.currentResult.word, true);
        // With the small bundled index a random window now and then holds no whole record: ask again.
        for (int i = 0; i < 20 && !shownAndSaved.getAsBoolean(); i++) {
            // Each round presses the random-word item again, then polls up to 40 times.
            menu(ViewIds.MnuOpc2);
            for (int j = 0; j < 40 && !shownAndSaved.getAsBoolean(); j++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        }
        until(shownAndSaved);
    }

    @Test
    public void wordPopupSavesColouredFavouriteAndHighlightsIt() {
        lookUp("gato", "felino");
        // The popup's orange action saves the tapped word as a favourite in that colour.
        tapWord(activity, "felino").findViewById(ViewIds.view_action_mode_popup_orange).performClick();
        assertEquals(Theme.colorOrange, store.getFavorite(activity, "felino").color);
        // The highlight comes later, so the spans are polled; any BackgroundColorSpan in the
        // orange colour passes.
        until(() -> {
            Spanned text = (Spanned) activity.searchFragment.definitionView.getText();
            for (BackgroundColorSpan span : text.getSpans(0, text.length(), BackgroundColorSpan.class))
                if (span.getBackgroundColor() == Color.parseColor(Theme.colorOrange)) return true;
            return false;
        });
    }

    @Test
    public void speakUsesTextToSpeechAndRecogniserResultSearches() {
        lookUp("gato", "felino");
        tapWord(activity, "felino").findViewById(ViewIds.view_action_mode_hablar).performClick();
        // The popup's speak action hands the tapped word to TextToSpeech.
        assertEquals("felino", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        activity.findViewById(ViewIds.btnSpeak).performClick();
        // The speak button starts speech recognition for a result, not as a plain activity.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        ArrayList<String> heard = new ArrayList<>();
        heard.add("Perro");
        // The recogniser's answer is capitalised; the assertion still expects the lowercase word's
        // definition.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        until(() -> shown().contains("fiel a las personas"));
    }

    @Test
    public void starSavesShownWordInOpenFolder() {
        // Tab 2 is favourites, opened at the root.
        activity.selectTab(2);
        menu(ViewIds.MnuNewFolderFav);
        answer("Animales");
        // The new folder is the root's only entry.
        favouritesShow("Animales");
        shadowOf(list(ViewIds.lista_favoritos)).performItemClick(0);
        // Inside a new folder the only entry is the back item, labelled strCarpetaAnterior.
        favouritesShow(back());
        // The path is taken from the activity, so the test does not depend on its exact form.
        String folder = activity.getCurrentFolder();
        assertEquals("Animales", ((TextView) activity.findViewById(ViewIds.txt_header)).getText().toString());

        lookUp("perro", "fiel");
        // The star on a shown word saves it into the folder open in the favourites tab, not the
        // root.
        activity.findViewById(ViewIds.img_favorito).performClick();
        assertEquals(folder, store.getFavorite(activity, "perro").folder);
        // The star's image switches to the theme's on icon.
        assertEquals(Theme.starOnIcon, shadowOf(((android.widget.ImageView) activity.findViewById(ViewIds.img_favorito)).getDrawable()).getCreatedFromResId());
        // The saved word is listed after the back item.
        favouritesShow(back(), "perro");
    }

    @Test
    public void historyTabLooksUpSortsTakesNotesAndClears() {
        lookUp("alegre", "alegría");
        lookUp("perro", "fiel");
        activity.selectTab(1);
        ListView history = list(ViewIds.lista_historial);
        until(() -> history.getAdapter().getCount() == 2);
        // Descending by name puts perro first; ascending then puts alegre first.
        sortHistoryByName(StringIds.txtOrderDesc);
        assertEquals("perro", store.historyEntries.get(0).word);
        sortHistoryByName(StringIds.txtOrderAsc);
        assertEquals("alegre", store.historyEntries.get(0).word);

        // Long press on position 1, which holds perro after the ascending sort, opens the note
        // dialog.
        history.getOnItemLongClickListener().onItemLongClick(history, null, 1, 1);
        answer("ladra");
        // The test expects perro, looked up last, at index 0 of the fecha order.
        assertEquals("ladra", store.getHistoryEntries(activity, false, "fecha").get(0).note);

        // Tapping a history entry switches the pager to the search tab and looks the word up.
        shadowOf(history).performItemClick(1);
        assertEquals(0, activity.pager.getCurrentItem());
        until(() -> shown().contains("fiel"));

        // MnuOpc7 then OK on its dialog empties history; both store and adapter must end empty.
        menu(ViewIds.MnuOpc7);
        ok();
        assertEquals(0, store.getHistoryEntries(activity, true, "fecha").size());
        assertEquals(0, history.getAdapter().getCount());
    }

    @Test
    public void favouritesFoldersOpenGoBackChangeIconAndMoveEntries() {
        WordEntry cat = new WordEntry();
        cat.word = "gato";
        // Added straight to the store with no folder, the word is expected at the root.
        store.addFavorite(cat, true);
        activity.selectTab(2);
        menu(ViewIds.MnuNewFolderFav);
        answer("Animales");
        ListView favs = list(ViewIds.lista_favoritos);
        // The store changed outside the UI, so the list is reloaded by hand.
        activity.refreshFavoritesList();
        // Folders are listed before words.
        favouritesShow("Animales", "gato");

        favs.getOnItemLongClickListener().onItemLongClick(favs, null, 0, 0);
        // Context item 3 on a folder opens a list whose item 12 is expected to set the icon to
        // ic_flame.
        activity.onContextItemSelected(new RoboMenuItem(3));
        shadowOf(dialog()).clickOnItem(12);
        favouritesShow("Animales", "gato");
        assertEquals("ic_flame", store.getFolders(activity, "\\").get(0).icon);

        favs.getOnItemLongClickListener().onItemLongClick(favs, null, 1, 1);
        // Context item 2 on a word opens a list whose item 0 moves it into Animales, leaving only
        // the folder at the root.
        activity.onContextItemSelected(new RoboMenuItem(2));
        shadowOf(dialog()).clickOnItem(0);
        favouritesShow("Animales");

        shadowOf(favs).performItemClick(0);
        // Opening the folder shows the back item and the moved word, whose folder matches the open
        // path.
        favouritesShow(back(), "gato");
        assertEquals(activity.getCurrentFolder(), store.getFavorite(activity, "gato").folder);
        // The back item at position 0 returns to the root, whose path is a single backslash.
        shadowOf(favs).performItemClick(0);
        assertEquals("\\", activity.getCurrentFolder());
        favouritesShow("Animales");
    }

    private String back() {
        return activity.getString(StringIds.strCarpetaAnterior);
    }

    @Test
    public void themeSwitchRecoloursEveryTab() {
        menu(ViewIds.MnuOpc3);
        // MnuOpc3 opens the theme list; item 1 stores "1" under TEMA.
        shadowOf(dialog()).clickOnItem(1);
        // Waits for the history adapter again before any colour is read.
        until(() -> activity.historyFragment.adapter != null);
        assertEquals("1", app.util.AppUtils.getStringPref(activity, "TEMA"));
        // Expected colours come from a fresh Theme for "1", so the test follows that theme's
        // values.
        Theme dark = new Theme("1");
        assertEquals(Color.parseColor(dark.barColor), bg(ViewIds.tab1));
        assertEquals(Color.parseColor(dark.barColor), bg(ViewIds.tab2));
        assertEquals(Color.parseColor(dark.backgroundColor), bg(ViewIds.tab3));
        assertEquals(Color.parseColor(dark.contentTextColor), activity.searchFragment.definitionView.getCurrentTextColor());
    }

    @Test
    public void backupThenRestoreBringsHistoryAndFavouritesBack() {
        lookUp("gato", "felino");
        WordEntry sun = new WordEntry();
        sun.word = "sol";
        store.addFavorite(sun, true);
        // MnuOpc4 plus OK writes a backup, confirmed by the success toast.
        menu(ViewIds.MnuOpc4);
        ok();
        assertEquals(activity.getString(StringIds.msgBackupSuccess), ShadowToast.getTextOfLatestToast());

        // Clearing in the store empties both lists, so the restore has to bring them back.
        store.clearHistory();
        store.clearFavorites();
        // MnuOpc6 plus OK restores from that backup.
        menu(ViewIds.MnuOpc6);
        ok();
        assertEquals(activity.getString(StringIds.msgRestoreSuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(store.existsInHistory(activity, "gato", true));
        assertTrue(store.isFavorite(activity, "sol"));
        // The history tab must also show the restored entry, not only the store hold it.
        until(() -> list(ViewIds.lista_historial).getAdapter().getCount() == 1);
    }
}
