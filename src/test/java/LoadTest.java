/*
 * Checks that a game saved by soft key -7 is loaded again through "Basla" and the intro's FIRE,
 * with its score and basket row.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Load: after a save, "Basla" and the intro's key bring the saved game back. */
public class LoadTest {

    @Test
    public void introKeyLoadsTheSavedGame() throws Exception {
        Phone.play();
        // Moving the basket from its start row, 200, to 80 lets the restored row show that it came
        // from the save.
        Phone.hold(Canvas.UP);
        Phone.waitFor("the basket at the top", 5000, () -> Phone.basket() == 80);
        Phone.release(Canvas.UP);
        int score = Phone.throwUntilScored();
        Phone.key(-7);
        Phone.shows("3366 Basla");
        Phone.press(Canvas.FIRE);
        Phone.shows("Başlıyor");
        Phone.press(Canvas.FIRE);
        Phone.waitFor("the saved game", 2000, () -> Phone.score() >= score);
        assertEquals(80, Phone.basket());
    }
}
