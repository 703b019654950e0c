/*
 * Runs the main activity through Robolectric as a one-off program: the word, if given, goes in as
 * the PROCESS_TEXT extra, and the main looper is run in timed rounds so loading can settle. The
 * decor view is then drawn into an ARGB bitmap that is saved as a PNG, and its visible text is
 * printed in view-tree order.
 */
package start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrezo.diccionario.VentanaPrincipal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command, not a test (the test command skips this class): runs the app in Robolectric,
 * its host. Starts the launcher activity VentanaPrincipal, optionally with a word to look up
 * (-Dword=...), lets the looper run, writes a PNG of the screen to target/screen.png and prints
 * the text shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VentanaPrincipal.class);
        String word = System.getProperty("word", "");
        if (!word.isEmpty()) {
            intent.putExtra("PROCESS_TEXT", word);
        }
        VentanaPrincipal activity = Robolectric.buildActivity(VentanaPrincipal.class, intent).setup().get();
        // 40 rounds, each running main-looper tasks due within 100 ms of simulated time and then
        // sleeping 25 ms: 4000 ms of looper time and at least 1000 ms of wall time.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must have been laid out
        // by setup().
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The parent folder must already exist, or FileOutputStream throws.
        File png = new File(System.getProperty("screen.file", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        printText(root);
    }

    private static void printText(View view) {
        // A view that is not VISIBLE hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
