/*
 * Builds and runs the dictionary's main screen. onCreate reads the theme preference and puts a new
 * store and search logic into static fields. It then fills a ViewPager with the search, history
 * and favourites fragments as pages 0, 1 and 2, and adds a row of tab labels in the same order.
 * Selecting a page repaints the tabs, updates the folder header and rebuilds the options menu,
 * whose items are passed on to the fragment of the open page. Theme changes go through applyTheme,
 * and backup and restore go through HistoryBackup and then refill favoritesStore.
 */
package app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bravero.diccionario.BLogicaBuscar;

import java.util.List;

import ads.AdStandIn;
import app.dictionary.ui.FavoritesFragment;
import app.dictionary.ui.HistoryFragment;
import app.dictionary.ui.TabPagerAdapter;
import app.dictionary.ui.Theme;
import app.dictionary.ui.WordHistory;
import app.model.EntryType;
import app.model.WordEntry;
import app.res.LayoutIds;
import app.res.MenuIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppUtils;
import app.util.HistoryBackup;

/**
 * The main screen: three pages (search, history, favourites) with their tab headers, the options
 * menu of the open page, the theme switch, backup and restore, and the ad placeholders. The
 * fragments read the shared state from the static fields.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Set in both onCreate and onResume, so when more than one instance exists it names the one
     * created or resumed last.
     */
    public static MainActivity activeInstance;
    /** The current theme; a light one until an activity reads the preference. */
    public static Theme themeSettings = new Theme("0");
    /**
     * Holds history as well as favourites; every onCreate replaces it with a new store.
     */
    public static WordHistory favoritesStore;
    /**
     * Built with this activity; its fast index is loaded once in onCreate, and its preferences are
     * reloaded on every resume.
     */
    public static BLogicaBuscar searchLogic;
    /** True while a restore runs, so the favourites page does not load half-restored data. */
    public static boolean restoringBackup;

    /**
     * This class never assigns either ad unit id; it only passes them on to AdStandIn.
     */
    protected String bannerAdUnitId;
    protected String interstitialAdUnitId;

    ViewPager pager;
    SearchFragment searchFragment;
    HistoryFragment historyFragment;
    FavoritesFragment favoritesFragment;
    TextView header;
    /**
     * Holds one TextView per page, in page order; paintScreen relies on child index i being page
     * i.
     */
    LinearLayout tabRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are built anew below; restored copies would not be the ones held here.
        super.onCreate(null);
        activeInstance = this;
        // Must run before paintScreen and before the fragments are built, because both read the
        // static themeSettings.
        loadTheme(AppUtils.getStringPrefOrDefault(this, "TEMA", "0"));
        // The store and the search logic are in place before the fragments are created, so the
        // pages find them when they read the static fields.
        favoritesStore = new WordHistory(this);
        searchLogic = new BLogicaBuscar(this, false);
        searchLogic.loadFastIndex();
        // The layout must be set before any findViewById below, or those calls find no views.
        setContentView(LayoutIds.main);

        header = findViewById(ViewIds.txt_header);
        tabRow = findViewById(ViewIds.lyCabecera1);
        pager = findViewById(ViewIds.pager);
        searchFragment = new SearchFragment();
        historyFragment = new HistoryFragment();
        favoritesFragment = new FavoritesFragment();
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of addFragment fixes the page numbers that selectTab, onCreateOptionsMenu and
        // updateHeader use: 0 search, 1 history, 2 favourites.
        adapter.addFragment(searchFragment);
        adapter.addFragment(historyFragment);
        adapter.addFragment(favoritesFragment);
        // All three pages stay alive, so the others can refresh them and recolour them.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(adapter);

        // Same order as the pages, so the tab built in loop step i selects page i.
        int[] titles = {StringIds.tab_buscar, StringIds.tab_historial, StringIds.tab_favoritos};
        for (int i = 0; i < titles.length; i++) {
            // Inflated without attaching, so that addView below adds it exactly once while the
            // layout params still come from tabRow.
            TextView tab = (TextView) getLayoutInflater().inflate(LayoutIds.custom_tab, tabRow, false);
            tab.setText(titles[i]);
            // A final copy of i, because the anonymous listener cannot capture the changing loop
            // variable.
            final int page = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(page);
                }
            });
            tabRow.addView(tab);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // paintScreen marks the new tab, updateHeader shows the folder name only on page
                // 2, and invalidateOptionsMenu makes onCreateOptionsMenu inflate the menu of the
                // new page.
                paintScreen();
                updateHeader();
                invalidateOptionsMenu();
            }
        });
        // The listener fires only when the page changes, so the first painting, with page 0
        // marked, has to be done here.
        paintScreen();
        AdStandIn.showBanner((ViewGroup) findViewById(ViewIds.banner), bannerAdUnitId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeInstance = this;
        // Settings may have changed while another screen was open.
        searchLogic.loadPreferences();
        // While the search page has no view yet, none of the three pages is refreshed; only that
        // page's view is checked.
        if (searchFragment.getView() != null) {
            // The text size is stored as a string with a default of "7"; a value that is not a
            // number makes Integer.valueOf throw.
            searchFragment.setTextSizeLevel(Integer.valueOf(AppUtils.getStringPrefOrDefault(this, "LETRATAMANIO", "7")));
            historyFragment.refreshAdapter();
            favoritesFragment.refresh();
        }
    }

    /** Keeps the new intent, so SearchFragment.processIntent sees its shared or widget word. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent that getIntent returns, so later reads see the new one and not the
        // one that started the activity.
        setIntent(intent);
    }

    /**
     * Replaces the static Theme object, so a fragment that keeps the old reference keeps the old
     * colours until it is handed the new one, as applyTheme does.
     */
    void loadTheme(String tema) {
        themeSettings = new Theme(tema);
        // Only "0" gets the light dialog style; "1", "2" and any other value get the dark one.
        Theme.dialogTheme = "0".equals(tema) ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Dialog_Alert;
    }

    /** Stores the theme ("0" light, "1" dark, "2" night) and recolours every page. */
    public void applyTheme(String tema) {
        // Saved first, so the preference matches what showThemeDialog later marks as checked.
        AppUtils.savePref(this, "TEMA", tema);
        loadTheme(tema);
        paintScreen();
        // loadTheme created a new Theme object, so each fragment is given it before it recolours
        // its views and reloads its list, and the rows pick up the new colours.
        searchFragment.theme = themeSettings;
        searchFragment.applyTheme();
        historyFragment.theme = themeSettings;
        historyFragment.applyBackgroundColor();
        historyFragment.loadHistory();
        favoritesFragment.theme = themeSettings;
        favoritesFragment.applyBackground();
        // Reloads the folder that is open now, so the user stays in the same place after the theme
        // change.
        favoritesFragment.loadFolder(favoritesFragment.getCurrentFolder());
    }

    /** Colours the tab row, the header and the empty-list texts; the open tab is marked. */
    void paintScreen() {
        // Color.parseColor throws on a malformed string; every Theme colour is a "#rrggbb" value
        // or one of the ThemeColors constants.
        int textColor = Color.parseColor(themeSettings.textColor);
        ((View) pager.getParent()).setBackgroundColor(Color.parseColor(themeSettings.backgroundColor));
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            TextView tab = (TextView) tabRow.getChildAt(i);
            tab.setTextColor(textColor);
            // The open tab gets barColor and the others get the background; in the light theme the
            // open tab is "#eeeeee" on white.
            tab.setBackgroundColor(Color.parseColor(i == pager.getCurrentItem() ? themeSettings.barColor : themeSettings.backgroundColor));
        }
        header.setTextColor(textColor);
        int[] emptyViews = {ViewIds.empty_view_historial, ViewIds.empty_view_fav};
        for (int id : emptyViews) {
            // An empty-list view is null while its page has no view, and it is then skipped.
            TextView empty = findViewById(id);
            if (empty != null) empty.setTextColor(textColor);
        }
    }

    public void selectTab(int index) {
        // When the index differs from the open page, the pager calls onPageSelected, which
        // repaints the screen and changes the menu.
        pager.setCurrentItem(index);
    }

    public String getCurrentFolder() {
        return favoritesFragment.getCurrentFolder();
    }

    public void refreshHistoryList() {
        historyFragment.refreshAdapter();
    }

    /** Reloads the open folder, which shows favourites added elsewhere. */
    public void refreshFavoritesList() {
        if (favoritesFragment.getView() != null)
            favoritesFragment.loadFolder(favoritesFragment.getCurrentFolder());
    }

    /** Shows the name of the open favourites folder above the favourites page. */
    public void updateHeader() {
        // The header name comes from the folder rows in the parent path whose own path, folder
        // plus timestamp plus a backslash, equals the open path. A row with folder "\\" and
        // timestamp 123 matches the open path "\\123\\".
        String path = favoritesFragment.getCurrentFolder();
        String name = null;
        if (!FavoritesFragment.isRoot(path)) {
            List<WordEntry> folders = favoritesStore.getFolders(this, FavoritesFragment.buildParentPath(path));
            for (WordEntry folder : folders) {
                // Every row is checked, so if more than one row matches, the last one gives the
                // name.
                if (path.equals(folder.folder + folder.timestamp + "\\")) name = folder.word;
            }
        }
        // At the root, or with no match, name stays null, which clears the text.
        header.setText(name);
        // Shown only on the favourites page and only when a folder name was found.
        header.setVisibility(name != null && pager.getCurrentItem() == 2 ? View.VISIBLE : View.GONE);
    }

    /** Puts the text in the search field and looks it up. */
    public void startLookup(String text, WordEntry entry) {
        // The text is written into the field first, so the field shows the word being looked up.
        searchFragment.setSearchText(text);
        searchFragment.search(text, entry);
    }

    /** The height of the views above the pages. */
    public int getAvailableHeight() {
        // getTop is measured from the pager's parent, so this is the height above the pages only
        // within that parent.
        return pager.getTop();
    }

    public void showInterstitialAd() {
        AdStandIn.showInterstitial(this, interstitialAdUnitId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int page = pager.getCurrentItem();
        // Picks the menu of the open page; invalidateOptionsMenu on each page change makes this
        // run again.
        getMenuInflater().inflate(page == 0 ? MenuIds.principal : page == 1 ? MenuIds.mnhistorial : MenuIds.mnfavoritos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each handled item returns true to mark the selection as consumed; any other id goes to
        // the superclass.
        if (id == ViewIds.MnuOpc1) {
            startActivity(new Intent(this, com.ralrezo.diccionario.SettingsActivity.class));
        } else if (id == ViewIds.MnuOpc2) {
            // Switches to the search page first, so the random word appears on the page the user
            // is looking at.
            selectTab(0);
            searchLogic.showRandomWord();
        } else if (id == ViewIds.MnuOpc3) {
            showThemeDialog();
        } else if (id == ViewIds.MnuOpc4) {
            showBackup();
        } else if (id == ViewIds.MnuOpc6) {
            showRestore();
        } else if (id == ViewIds.MnuOrderHist) {
            historyFragment.showSortDialog();
        } else if (id == ViewIds.MnuOpc7) {
            historyFragment.showClearDialog();
        } else if (id == ViewIds.MnuNewFolderFav) {
            favoritesFragment.createFolder();
        } else if (id == ViewIds.MnuOrderFavs) {
            favoritesFragment.showSortDialog();
        } else if (id == ViewIds.MnuOpc8) {
            favoritesFragment.askClearFavorites();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** The favourites page's context menu: 1 notes, 2 move, 3 folder icon. */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            favoritesFragment.editNotes();
        } else if (item.getItemId() == 2) {
            favoritesFragment.moveFavorite();
        } else if (item.getItemId() == 3) {
            favoritesFragment.pickFolderIcon();
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    void showThemeDialog() {
        // The item index is the theme value: index 0 is "0" light, 1 is "1" dark and 2 is "2"
        // night, and String.valueOf(which) turns it back into that value.
        CharSequence[] names = {getString(StringIds.tema_claro), getString(StringIds.tema_oscuro), getString(StringIds.tema_darknigth)};
        // The stored theme marks the checked item; a preference that is not a number makes
        // parseInt throw.
        int current = Integer.parseInt(AppUtils.getStringPrefOrDefault(this, "TEMA", "0"));
        new AlertDialog.Builder(this, Theme.dialogTheme).setSingleChoiceItems(names, current, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the theme is applied, so it is not left open over
                // the recoloured screen.
                dialog.dismiss();
                applyTheme(String.valueOf(which));
            }
        }).show();
    }

    /** Positive: backup copied to external storage; neutral: the internal backup is shared. */
    void showBackup() {
        AppUtils.showBackupDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel does nothing; both other buttons first write the backup and only then
                // export or share it.
                if (which == DialogInterface.BUTTON_NEGATIVE) return;
                try {
                    // The backup holds the whole history in ascending date order and every
                    // favourite and folder, because "%" matches every folder path.
                    new HistoryBackup().saveBackup(MainActivity.this, favoritesStore.getHistoryEntries(MainActivity.this, true, "fecha"),
                            favoritesStore.getEntriesInFolder(MainActivity.this, "%"));
                } catch (Exception e) {
                    // The backup could not be written, so nothing is exported or shared.
                    e.printStackTrace();
                    AppUtils.showToast(MainActivity.this, getString(StringIds.msgBackupDenied));
                    return;
                }
                // Neutral shares the backup file; positive exports it, and the export result picks
                // the message.
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    AppUtils.shareBackupDatabase(MainActivity.this);
                } else if (HistoryBackup.exportBackup(MainActivity.this)) {
                    AppUtils.showToast(MainActivity.this, getString(StringIds.msgBackupSuccess));
                } else {
                    AppUtils.showToast(MainActivity.this, getString(StringIds.msgBackupDenied));
                }
            }
        });
    }

    /** Positive: from the external copy; neutral: from the internal backup. */
    void showRestore() {
        AppUtils.showRestoreDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel does nothing, and restoringBackup is not touched.
                if (which == DialogInterface.BUTTON_NEGATIVE) return;
                // Set before any data changes; the finally block clears it even when loading or
                // restore throws.
                restoringBackup = true;
                // The message stays "not found" unless restore ran. An exception also leaves this
                // message, after its stack trace is printed.
                int message = StringIds.msgBackupNotFound;
                try {
                    // Only the positive button calls restoreBackup before loading; the neutral
                    // button loads straight away.
                    if (which == DialogInterface.BUTTON_POSITIVE) HistoryBackup.restoreBackup(MainActivity.this);
                    HistoryBackup backup = new HistoryBackup();
                    List<WordEntry> history = backup.loadHistory(MainActivity.this);
                    List<WordEntry> favorites = backup.loadFavorites(MainActivity.this);
                    // Either list may be null; restore replaces only the ones that were loaded.
                    if (history != null || favorites != null) {
                        restore(history, favorites);
                        message = StringIds.msgRestoreSuccess;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    restoringBackup = false;
                }
                AppUtils.showToast(MainActivity.this, getString(message));
                // Runs whatever the outcome. It reloads history, returns the favourites page to
                // the root "\\", and with the root open updateHeader hides the header.
                historyFragment.loadHistory();
                favoritesFragment.loadFolder("\\");
                updateHeader();
            }
        });
    }

    /** Replaces the store's history and favourites with the restored ones. */
    void restore(List<WordEntry> history, List<WordEntry> favorites) {
        if (history != null) {
            // Cleared first, then refilled. addToHistory keeps each entry's non-zero timestamp, so
            // the restored dates survive.
            favoritesStore.clearHistory();
            for (WordEntry entry : history) favoritesStore.addToHistory(entry);
        }
        if (favorites != null) {
            // Folder rows are added as folders with their stored timestamp, which their paths
            // depend on. Word rows go through addFavorite, which skips a word already added
            // earlier in the same list and puts a word with no folder in the root.
            favoritesStore.clearFavorites();
            for (WordEntry entry : favorites) {
                if (EntryType.CARPETA.toString().equals(entry.type)) favoritesStore.addFolder(entry);
                else favoritesStore.addFavorite(entry, false);
            }
        }
    }
}
