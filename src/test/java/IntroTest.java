/*
 * Checks that the start menu's first item opens an intro that moves by itself, and that FIRE there
 * leads to the game canvas.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** The intro: it runs after "Oyunu Başlat", and a key starts play. */
public class IntroTest {

    @Test
    public void introRunsUntilAKeyStartsPlay() throws Exception {
        Phone.menu();
        Phone.press(Canvas.FIRE);
        Phone.shows("Başlıyor");
        // Any pixel that differs from this snapshot counts as the intro moving.
        int[] before = Phone.screen().pixels();
        Phone.waitFor("the intro to move", 5000, () -> !Arrays.equals(before, Phone.screen().pixels()));
        Phone.press(Canvas.FIRE);
        Phone.shows("ac021e Puan:\n");
        assertTrue(Phone.current() instanceof ZhuGameCanvas);
    }
}
