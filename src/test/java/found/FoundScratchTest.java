package found;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spannable;
import android.view.View;
import android.widget.FrameLayout;
import androidx.test.core.app.ApplicationProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class FoundScratchTest {
    @Test
    public void scratch() {
        Context c = ApplicationProvider.getApplicationContext();
        com.bravero.utilidades.MyWebHTML v = new com.bravero.utilidades.MyWebHTML(c);
        v.loadHtml("<h1>hola</h1><p>x <img src=\"diccionariob\"/></p>", new app.html.ImageGetter(v));
        assertTrue(v.getText() instanceof Spannable);
        System.out.println("TEXT=" + v.getText());
        v.setText(new android.text.SpannableStringBuilder("abc"));
        assertTrue(v.getText() instanceof Spannable);
        icons.IconFactory d = icons.IconFactory.builder().beginConfig().withBorder(1).endConfig().buildMarker("", 0xff00ff00);
        icons.IconFactory d2 = icons.IconFactory.builder().beginConfig().endConfig().iconBuilder().build("A", 0xff336699);
        Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        d2.setBounds(0,0,96,96); d2.draw(new Canvas(b));
        System.out.println("PIX=" + Integer.toHexString(b.getPixel(48, 10)));
        colors.WordIndex w = app.util.ThemeColors.palette;
        assertEquals(w.getColor("AB"), w.getColor("AB"));
        final boolean[] ran = {false};
        FrameLayout f = new FrameLayout(c);
        app.widget.ViewUtils.runWhenLaidOut(f, () -> ran[0] = true);
        f.measure(100, 100); f.layout(0,0,100,100);
        assertTrue(ran[0]);
        app.model.WordEntry e = new app.model.WordEntry();
        e.setContent("c"); assertEquals("c", e.getHtml());
        e.setHeaderHtml("h"); assertEquals("h", e.getShareHtml());
    }
}
