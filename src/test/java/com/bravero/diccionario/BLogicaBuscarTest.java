/*
 * Runs the dictionary engine BLogicaBuscar on the bundled asset data. A lookup runs as a task that
 * reports to the result or the error callback; the test collects those calls in two lists and runs
 * the main looper until one of them fills, then reads the HTML of currentResult. Further tests
 * cover the suggestion adapter, a random word, synonyms and antonyms, abbreviations, and the
 * reader that inflates the compressed data in chunks.
 */
package com.bravero.diccionario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;



import app.util.ChunkHeader;
import app.util.ChunkedInputStream;
import app.model.ResultCallback;
import app.res.StringIds;
import app.util.AppUtils;
import app.util.CachingInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dictionary engine on the bundled data, created as MainActivity creates it. */
@RunWith(RobolectricTestRunner.class)
public class BLogicaBuscarTest {

    /**
     * The application, used for assets and strings.
     */
    private Context context;
    private BLogicaBuscar logic;
    /**
     * Arguments passed to the result callback, the word that was found.
     */
    private final List<Object> found = new ArrayList<>();
    /**
     * Arguments passed to the error callback, the word that was not found.
     */
    private final List<Object> missing = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        logic = new BLogicaBuscar(context, false);
        // The index is loaded before any lookup or suggestion query.
        logic.loadFastIndex();
        logic.setResultListener(new ResultCallback() {
            @Override
            public Object onResult(Object result) {
                found.add(result);
                // The return value is not used by the tests.
                return null;
            }
        });
        logic.setErrorListener(new ResultCallback() {
            @Override
            public Object onResult(Object result) {
                missing.add(result);
                return null;
            }
        });
    }

    /** Runs the lookup task and the main looper until one of the listeners has been called. */
    private String lookup(String word) throws InterruptedException {
        found.clear();
        missing.clear();
        logic.startLookup(word, null);
        waitForListener();
        // A null return means no definition was produced, as when the error callback fired.
        return logic.currentResult == null ? null : logic.currentResult.getHtml();
    }

    private void waitForListener() throws InterruptedException {
        // A 10 s real-time deadline; on timeout both lists stay empty and the assertions that
        // follow fail.
        long end = System.currentTimeMillis() + 10000;
        while (found.isEmpty() && missing.isEmpty() && System.currentTimeMillis() < end) {
            // idle runs the callbacks the lookup task has posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void lookupFindsWordWhoseDefinitionSpansTwoChunks() throws Exception {
        String html = lookup("ciudad");
        assertEquals("ciudad", found.get(0));
        // The HTML is passed as the failure message so a mismatch shows the whole result.
        assertTrue(html, html.startsWith("<title>ciudad</title>"));
        assertTrue(html, html.contains("tareas no agrícolas.</p>"));
    }

    @Test
    public void variantsReachTheirHeadword() throws Exception {
        // plural and feminine forms
        assertTrue(lookup("gatas").startsWith("<title>gato</title>"));
        // plural in -es of an accented word
        assertTrue(lookup("árboles").startsWith("<title>árbol</title>"));
        // missing accent, on the first letter
        assertTrue(lookup("arbol").startsWith("<title>árbol</title>"));
    }

    @Test
    public void wordNotInTheDataGoesToTheErrorListener() throws Exception {
        assertNull(lookup("ornitorrinco"));
        assertEquals("ornitorrinco", missing.get(0));
        assertTrue(found.isEmpty());
    }

    @Test
    public void suggestionsListWordsStartingWithTheTypedText() {
        // "Can" matches words starting with "can" regardless of case, in index order.
        assertEquals(Arrays.asList("canción", "cantar"), words(logic.adapter.runQueryOnBackgroundThread("Can")));
        // an empty field lists the whole index, as far as the native size says it reaches
        List<String> all = words(logic.adapter.runQueryOnBackgroundThread(""));
        // The whole index is 57 words, ending with "zapato".
        assertEquals(57, all.size());
        assertEquals("zapato", all.get(56));
    }

    private static List<String> words(Cursor cursor) {
        List<String> words = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column 1 of the suggestion cursor holds the word.
            words.add(cursor.getString(1));
        }
        return words;
    }

    @Test
    public void randomWordShowsAnEntry() throws Exception {
        // A random start in the last records of the index yields an empty word and no lookup,
        // so a few tries are allowed.
        for (int i = 0; i < 20 && found.isEmpty(); i++) {
            // Up to 20 tries, stopping once the result callback has been called.
            logic.showRandomWord();
            waitForListener();
        }
        assertNotNull(logic.currentResult);
        String html = logic.currentResult.getHtml();
        assertTrue(html, html.startsWith("<title>") && html.contains("</p>"));
    }

    @Test
    public void synonymsAndAntonymsAreAppended() throws Exception {
        String html = lookup("alegre");
        assertTrue(html, html.contains("<b>" + context.getString(StringIds.strSinonimo) + "</b> alegre, contento"));
        assertTrue(html, html.contains(".<b> " + context.getString(StringIds.strAntonimo) + " </b> triste"));
    }

    @Test
    public void abbreviationsFoundInADefinitionHaveAMeaning() throws Exception {
        assertTrue(lookup("alegre").contains("<i>adj.</i>"));
        // Asked for "adj" without its dot, the abbreviation comes back with the dot and its
        // meaning; a plain word gives null.
        assertArrayEquals(new String[] {"adj.", "Adjetivo."}, logic.getShortcutDefinition(context, "adj"));
        assertNull(logic.getShortcutDefinition(context, "alegre"));
    }

    @Test
    public void dictzipReaderInflatesAcrossAChunkBoundary() throws Exception {
        // The whole asset can also be read as plain gzip, which gives the first three 2048-byte
        // blocks of text to compare against.
        byte[] all = new byte[3 * 2048];
        try (DataInputStream plain = new DataInputStream(new GZIPInputStream(AppUtils.openAsset(context, "bcoddc.otfe")))) {
            plain.readFully(all);
        }
        InputStream asset = AppUtils.openAsset(context, "bcoddc.otfe");
        CachingInputStream term = new CachingInputStream(asset);
        ChunkedInputStream reader = new ChunkedInputStream(term);
        ChunkHeader header = reader.readHeader();
        // The header lists five chunk offsets.
        assertEquals(5, header.chunkOffsets().length);
        // from the start of the second chunk to the middle of the third
        term.seek(header.chunkOffsets()[1]);
        byte[] read = new byte[header.chunkLength() + 100];
        reader.readFully(read);
        reader.close();
        byte[] expected = new byte[read.length];
        // The expected bytes start one chunk length into the text and run 100 bytes into the next
        // chunk.
        System.arraycopy(all, header.chunkLength(), expected, 0, read.length);
        assertArrayEquals(expected, read);

        // A source shorter than a block gives its own bytes, then its end.
        CachingInputStream small = new CachingInputStream(new ByteArrayInputStream(new byte[100]));
        // Asked for 512 bytes, the 100-byte source yields all 100 at once.
        assertEquals(100, small.read(new byte[512], 0, 512));
        assertEquals(-1, small.read(new byte[512], 0, 512));
    }
}
