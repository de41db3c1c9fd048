import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Play: the basket moves within its limits, throws, reloads, and a hit scores. */
public class PlayTest {

    @Test
    public void basketMovesThrowsAndScores() throws Exception {
        Phone.play();
        assertEquals(200, Phone.basket());
        Phone.hold(Canvas.DOWN);
        Phone.waitFor("the basket at the bottom", 3000, () -> Phone.basket() == 240);
        Thread.sleep(300);
        assertEquals(240, Phone.basket());
        Phone.release(Canvas.DOWN);
        Phone.hold(Canvas.UP);
        Phone.waitFor("the basket at the top", 5000, () -> Phone.basket() == 80);
        Thread.sleep(300);
        assertEquals(80, Phone.basket());
        Phone.release(Canvas.UP);

        // The loaded obstacle covers the basket's upper part until it is thrown.
        assertEquals(0x1e1e1e, Phone.screen().pixel(205, 60));
        Phone.press(Canvas.FIRE);
        Phone.waitFor("the throw", 1000, () -> Phone.screen().pixel(205, 60) == 0xa0643c);
        Phone.waitFor("the reload", 3000, () -> Phone.screen().pixel(205, 60) == 0x1e1e1e);

        int score = Phone.throwUntilScored();
        assertTrue(score == 3 || score == 10);
    }
}
