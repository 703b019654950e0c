/*
 * Runs the activity against a local DictionaryServer, started on port 0 so the system picks a free
 * port, using the same key as BLogicaBuscar. The dict.server system property points the app at it
 * and is cleared after each test. The server's log records each request as a line such as "report
 * selfi" or "missing zzqxw", and the tests count those lines. The final test checks
 * AppUtils.httpGet alone against a bare HttpServer.
 */
package app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.bravero.diccionario.BLogicaBuscar;
import com.ralrezo.diccionario.VentanaPrincipal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.res.StringIds;
import app.res.ViewIds;
import app.util.AppUtils;
import dictserver.DictionaryServer;

/** The online path of SearchFragment (lookup and reports) against the server stand-in on a free local port. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineLookupTest {
    private ActivityController<VentanaPrincipal> controller;
    private MainActivity activity;
    private DictionaryServer server;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(VentanaPrincipal.class).setup();
        activity = controller.get();
        server = new DictionaryServer(0, BLogicaBuscar.key, DictionaryServer.data(null));
        // Set after setup and before any lookup, so each lookup in a test goes to this server.
        System.setProperty("dict.server", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stop() {
        System.clearProperty("dict.server");
        server.stop();
    }

    private static void until(BooleanSupplier done) {
        // 300 rounds of 50 ms fake time and 10 ms real sleep, shorter than MainActivityTest's 500.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean shows(String text) {
        return activity.searchFragment.definitionView.getText().toString().contains(text);
    }

    private void lookUp(String word) {
        EditText field = activity.findViewById(ViewIds.edit_search);
        field.setText(word);
        // Only a key down is sent; the lookup starts on it.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private int logged(String entry) {
        int n = 0;
        // Counts a copy, since server threads may add lines while the loop runs.
        for (String line : new ArrayList<String>(server.log))
            if (line.equals(entry)) n++;
        return n;
    }

    private void report() {
        // The report link shows only after a result; clicking it opens a dialog, accepted with the
        // positive button.
        until(() -> activity.searchFragment.reportWordView.isShown());
        activity.searchFragment.reportWordView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void wordMissingLocallyShowsServerDefinitionAndReportNamesIt() {
        // A word of the page before is selected; the server's page then replaces that page.
        lookUp("casa");
        until(() -> shows("Edificio hecho para que vivan"));
        MainActivityTest.tapWord(activity, "Edificio");
        lookUp("selfi");
        until(() -> shows("Fotografía que una persona se hace a sí misma"));
        // A pause and resume must leave the server's definition on screen.
        controller.pause().resume();
        until(() -> shows("Fotografía que una persona se hace a sí misma"));
        report();
        // Exactly one report line names the word the server supplied.
        until(() -> logged("report selfi") == 1);
    }

    @Test
    public void unknownWordShowsNotFoundAndIsReported() {
        lookUp("zzqxw");
        // A word the server lacks too shows the not-found text and is logged once as missing.
        until(() -> shows(activity.getString(StringIds.txtNotFoundDef)) && logged("missing zzqxw") == 1);
    }

    @Test
    public void foundWordIsReportedOnceAndThanked() {
        lookUp("casa");
        until(() -> shows("Edificio hecho para que vivan"));
        String thanks = activity.getString(StringIds.strThanksReport);
        for (int i = 0; i < 2; i++) {
            // Resetting toasts makes each round wait for its own thank-you.
            ShadowToast.reset();
            report();
            until(() -> thanks.equals(ShadowToast.getTextOfLatestToast()));
            // Time for a second request to arrive, were one sent.
            try { Thread.sleep(300); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idle();
            // Still 1 in the second round: reporting the same word again sends nothing.
            assertEquals(1, logged("report casa"));
        }
        // The word is found, so no missing request is sent.
        assertEquals(0, logged("missing casa"));
    }

    @Test
    public void httpGetAsksWithAGet() throws Exception {
        List<String> methods = new ArrayList<String>();
        HttpServer probe = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records each request's method and answers with a 2-byte OK body.
        probe.createContext("/", ex -> {
            methods.add(ex.getRequestMethod());
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("OK".getBytes());
            ex.close();
        });
        probe.start();
        try {
            // httpGet with an empty second argument returns the body text.
            assertEquals("OK", AppUtils.httpGet("http://127.0.0.1:" + probe.getAddress().getPort() + "/", ""));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            probe.stop(0);
        }
        assertEquals(Arrays.asList("GET"), methods);
    }
}
