/*
 * Checks WordHistory, the store behind history, favourites and their folders: the lists it holds
 * in memory (historyEntries, favoriteEntries) must stay in step with what it writes, as a second
 * WordHistory on the same context reads back. Folders are favourites of type CARPETA, and a
 * folder's path is its parent's path plus its own timestamp and a backslash, so words and
 * subfolders name their place by path. The tests also cover sort orders, the last random word kept
 * per key, picking a random favourite, and a backup round trip through HistoryBackup.
 */
package app.dictionary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.model.EntryType;
import app.model.WordEntry;
import app.util.HistoryBackup;

/** The rules the history and favourites screens and the widgets rest on. */
@RunWith(RobolectricTestRunner.class)
public class WordHistoryTest {
    /**
     * The Robolectric application, passed to every store call.
     */
    private Context ctx;
    /**
     * A new store per test, whose held lists are checked alongside freshly read ones.
     */
    private WordHistory store;

    @Before
    public void open() {
        ctx = RuntimeEnvironment.getApplication();
        store = new WordHistory(ctx);
    }

    /**
     * Builds a bare entry with only a word and a timestamp, leaving type, folder, note and colour
     * unset.
     */
    private static WordEntry entry(String word, long time) {
        WordEntry e = new WordEntry();
        e.word = word;
        e.timestamp = time;
        return e;
    }

    /**
     * Creates and stores a folder inside the path given in `in`; the folder with timestamp 111 at
     * the root gets the path "\\111\\", and 222 inside it "\\111\\222\\".
     */
    private WordEntry folder(String name, long time, String in) {
        WordEntry f = entry(name, time);
        f.type = EntryType.CARPETA.toString();
        f.folder = in;
        store.addFolder(f);
        return f;
    }

    /**
     * Joins the words with single spaces so an order can be checked against one string.
     */
    private static String words(List<WordEntry> list) {
        StringBuilder b = new StringBuilder();
        for (WordEntry e : list) b.append(e.word).append(' ');
        return b.toString().trim();
    }

    @Test
    public void historyAddExistsRemoveClearKeepTheHeldListInStep() {
        WordEntry casa = entry("Casa", 1000);
        store.addToHistory(casa);
        store.addToHistory(entry("perro", 2000));
        // existsInHistory with its flag set finds "Casa" for "casa", while isInHistory matches
        // only the exact case.
        assertTrue(store.existsInHistory(ctx, "casa", true));
        assertFalse(store.isInHistory(ctx, "casa"));
        assertTrue(store.isInHistory(ctx, "Casa"));
        assertEquals(2, store.historyEntries.size());

        store.removeFromHistory(casa);
        assertFalse(store.isInHistory(ctx, "Casa"));
        assertEquals("perro", words(store.historyEntries));
        // A second store reads the removal back, so it was written and not only applied to the
        // held list.
        assertEquals("perro", words(new WordHistory(ctx).getHistoryEntries(ctx, true, "fecha")));

        store.clearHistory();
        assertTrue(store.historyEntries.isEmpty());
        assertTrue(store.getHistoryEntries(ctx, true, "fecha").isEmpty());
    }

    @Test
    public void historySortsByDateAndByNameBothWays() {
        store.addToHistory(entry("barco", 3000));
        store.addToHistory(entry("árbol", 1000));
        store.addToHistory(entry("casa", 2000));
        // "fecha" sorts by timestamp: ascending gives 1000, 2000, 3000, that is árbol casa barco.
        assertEquals("árbol casa barco", words(store.getHistoryEntries(ctx, true, "fecha")));
        assertEquals("barco casa árbol", words(store.getHistoryEntries(ctx, false, "fecha")));

        // Sort key and direction are plain fields that getSortedHistory reads.
        store.historySortKey = "nombre";
        store.historySortAscending = true;
        List<WordEntry> held = store.historyEntries;
        // getSortedHistory sorts the held list in place and returns that same instance.
        assertSame(held, store.getSortedHistory());
        // árbol sorts before barco, so the accented letter is ordered like a plain a.
        assertEquals("árbol barco casa", words(held));
        store.historySortAscending = false;
        store.getSortedHistory();
        assertEquals("casa barco árbol", words(held));
    }

    @Test
    public void notesAreStored() {
        WordEntry casa = entry("casa", 1000);
        store.addToHistory(casa);
        casa.note = "mi nota";
        // updateHistoryEntry writes the changed note of an entry already in the history.
        store.updateHistoryEntry(casa);
        assertEquals("mi nota", store.getHistoryEntries(ctx, true, "fecha").get(0).note);

        WordEntry sol = entry("sol", 1000);
        store.addFavorite(sol, true);
        sol.note = "brilla";
        store.updateFavorite(sol);
        assertEquals("brilla", store.getFavorite(ctx, "sol").note);
    }

    @Test
    public void favouriteKeepsItsColourGoesToRootWithoutFolderAndIsNotAddedTwice() {
        WordEntry sol = entry("sol", 1000);
        sol.color = "#FFFF0000";
        store.addFavorite(sol, false);
        // Adding an existing word again is ignored: the first entry keeps its colour and only one
        // favourite exists.
        store.addFavorite(entry("sol", 2000), true);

        WordEntry stored = store.getFavorite(ctx, "sol");
        assertEquals("#FFFF0000", stored.color);
        // A favourite stored without a folder lands at the root path "\\".
        assertEquals("\\", stored.folder);
        // "%" lists favourites from every folder.
        assertEquals(1, store.getEntriesInFolder(ctx, "%").size());
        assertNull(store.getFavorite(ctx, "luna"));
    }

    @Test
    public void foldersListWithBackEntryMoveAndRemoveWithContents() {
        WordEntry animals = folder("animales", 111, "\\");
        String animalsPath = "\\111\\";
        WordEntry cats = folder("gatos", 222, animalsPath);
        WordEntry tiger = entry("tigre", 5);
        tiger.folder = "\\111\\222\\";
        store.addFavorite(tiger, false);
        WordEntry dog = entry("perro", 6);
        store.addFavorite(dog, true);

        List<WordEntry> inAnimals = store.getEntriesInFolder(ctx, animalsPath);
        // A subfolder's list starts with a back entry whose folder is the parent's path, here the
        // root.
        assertEquals(EntryType.CARPETA_VOLVER.toString(), inAnimals.get(0).type);
        assertEquals("\\", inAnimals.get(0).folder);
        assertEquals("gatos", words(inAnimals.subList(1, inAnimals.size())));
        assertEquals(EntryType.CARPETA_VOLVER.toString(), store.getEntriesInFolder(ctx, "\\111\\222\\").get(0).type);
        // The root has no back entry; its folder comes before its word.
        assertEquals("animales perro", words(store.getEntriesInFolder(ctx, "\\")));
        assertEquals("animales", words(store.getFolders(ctx, "\\")));

        // a word moves out of the open folder's list into another folder
        store.favoriteEntries = store.getEntriesInFolder(ctx, "\\");
        WordEntry heldDog = store.favoriteEntries.get(1);
        // Moving the held word out of the open folder also removes it from the held list.
        store.updateEntryCategory(heldDog, animalsPath);
        assertEquals("animales", words(store.favoriteEntries));
        // subList starts at 1 to skip the back entry.
        assertEquals("gatos perro", words(store.getEntriesInFolder(ctx, animalsPath).subList(1, 3)));

        // a folder moved to the root takes what it holds along
        store.updateEntryCategory(cats, "\\");
        assertEquals("tigre", words(store.getEntriesInFolder(ctx, "\\222\\").subList(1, 2)));

        // removing a folder removes its contents, in the database and the held list
        store.favoriteEntries = store.getEntriesInFolder(ctx, "\\");
        WordEntry heldAnimals = null;
        for (WordEntry e : store.favoriteEntries) if ("animales".equals(e.word)) heldAnimals = e;
        // Removing animales removes perro, which was moved into it, but not tigre, which left with
        // gatos.
        store.deleteFavoriteEntry(heldAnimals);
        assertEquals("gatos", words(store.favoriteEntries));
        assertFalse(store.isFavorite(ctx, "perro"));
        assertTrue(store.isFavorite(ctx, "tigre"));

        store.clearFavorites();
        assertTrue(store.favoriteEntries.isEmpty());
        assertTrue(store.getEntriesInFolder(ctx, "%").isEmpty());
    }

    @Test
    public void sortPutsBackEntryAndFoldersBeforeWords() {
        List<WordEntry> list = new ArrayList<WordEntry>();
        list.add(entry("abeja", 1));
        WordEntry f = entry("zeta", 9);
        f.type = EntryType.CARPETA.toString();
        list.add(f);
        WordEntry back = entry("..", 0);
        back.type = EntryType.CARPETA_VOLVER.toString();
        list.add(back);
        list.add(entry("bote", 2));
        // Back entries come first, then folders, then words in the chosen order; zeta, timestamp
        // 9, precedes words in both directions.
        assertEquals(".. zeta bote abeja", words(WordHistory.sortEntries(list, false, "nombre")));
        assertEquals(".. zeta abeja bote", words(WordHistory.sortEntries(list, true, "fecha")));
    }

    @Test
    public void lastRandomIsKeptPerKeyWithItsDefinition() {
        WordEntry day = entry("casa", 1);
        day.setHtml("<b>casa</b> edificio");
        // Each key keeps its own last random word, and saving again under a key replaces it.
        store.saveLastRandom(ctx, "", day);
        store.saveLastRandom(ctx, "FAV", entry("sol", 2));
        store.saveLastRandom(ctx, "", entry("mesa", 3));

        assertEquals("mesa", store.loadLastRandom(ctx, "").word);
        // A new store reads the saved entry back.
        WordEntry fav = new WordHistory(ctx).loadLastRandom(ctx, "FAV");
        assertEquals("sol", fav.word);
        store.saveLastRandom(ctx, "FAV", day);
        // The stored definition HTML is kept along with the word.
        assertEquals("<b>casa</b> edificio", store.loadLastRandom(ctx, "FAV").getHtml());

        // Clearing one key leaves the other key's entry in place.
        store.clearLastRandom(ctx, "FAV");
        assertNull(store.loadLastRandom(ctx, "FAV"));
        assertEquals("mesa", store.loadLastRandom(ctx, "").word);
    }

    @Test
    public void randomFavouriteDiffersFromThePreviousOne() {
        // With no favourites there is nothing to pick.
        assertNull(store.getRandomEntry(ctx, null));
        store.addFavorite(entry("sol", 1), true);
        // A single favourite is returned even when it is the previous one.
        assertEquals("sol", store.getRandomEntry(ctx, entry("sol", 1)).word);
        // The folder is there to show that folders are never picked.
        folder("carpeta", 7, "\\");
        store.addFavorite(entry("luna", 2), true);
        WordEntry previous = store.getRandomEntry(ctx, null);
        // With two favourites, each pick differs from the last, so they alternate.
        for (int i = 0; i < 10; i++) {
            WordEntry next = store.getRandomEntry(ctx, previous);
            assertNotEquals(previous.word, next.word);
            assertEquals(EntryType.FAVORITO.toString(), next.type);
            previous = next;
        }
    }

    @Test
    public void backupRoundTripKeepsHistoryFoldersAndTheirContents() throws Exception {
        // A full millisecond timestamp, to check the whole long value survives the round trip.
        store.addToHistory(entry("casa", 1516463588000L));
        folder("animales", 111, "\\");
        WordEntry tiger = entry("tigre", 5);
        tiger.folder = "\\111\\";
        tiger.note = "felino";
        store.addFavorite(tiger, false);

        HistoryBackup backup = new HistoryBackup();
        // "%" passes every folder and favourite to the backup along with the history.
        backup.saveBackup(ctx, store.getHistoryEntries(ctx, true, "fecha"), store.getEntriesInFolder(ctx, "%"));
        assertTrue(HistoryBackup.exportBackup(ctx));
        backup.deleteBackup(ctx);
        // The store is emptied so that what is read afterwards comes only from the backup.
        store.clearHistory();
        store.clearFavorites();

        HistoryBackup.restoreBackup(ctx);
        WordHistory restored = new WordHistory(ctx);
        // Entries are re-added as the screens would: folders through addFolder, words through
        // addFavorite.
        for (WordEntry e : backup.loadHistory(ctx)) restored.addToHistory(e);
        for (WordEntry e : backup.loadFavorites(ctx)) {
            if (EntryType.CARPETA.toString().equals(e.type)) restored.addFolder(e);
            else restored.addFavorite(e, false);
        }
        assertEquals(1516463588000L, restored.getHistoryEntries(ctx, true, "fecha").get(0).timestamp);
        assertEquals("animales", words(restored.getFolders(ctx, "\\")));
        List<WordEntry> inAnimals = restored.getEntriesInFolder(ctx, "\\111\\");
        // Index 1 skips the folder's back entry.
        assertEquals("tigre", inAnimals.get(1).word);
        assertEquals("felino", inAnimals.get(1).note);
    }
}
