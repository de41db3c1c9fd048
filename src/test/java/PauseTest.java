/*
 * Checks the panel that soft key -6 opens: play freezes under it, its selection wraps over three
 * actions, and these save, restart and end the MIDlet.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

/** Pause: the left soft key stops the game under a panel whose selection wraps, saves, replays and exits. */
public class PauseTest {

    private static void selects(int action) throws Exception {
        // Actions stack upward 15 pixels apart from row 296, so action 2 is read at (3, 266).
        Phone.waitFor("the selection at " + action, 2000, () -> Phone.screen().pixel(3, 296 - 15 * action) == 0xdd9205);
    }

    @Test
    public void panelPausesWrapsAndActs() throws Exception {
        MIDletZhu midlet = Phone.play();
        Phone.key(-6);
        Phone.shows("ffffff Geri");
        // Two snapshots 300 ms apart must match pixel for pixel, which shows the game no longer
        // moves under the panel.
        Thread.sleep(200);
        int[] paused = Phone.screen().pixels();
        Thread.sleep(300);
        assertArrayEquals(paused, Phone.screen().pixels());
        selects(0);
        Phone.press(Canvas.DOWN);
        selects(2);
        Phone.press(Canvas.UP);
        selects(0);
        Phone.press(Canvas.FIRE);
        Phone.waitFor("the save", 2000, () -> Phone.record(1).equals("100"));

        Phone.key(-6);
        Phone.hold(Canvas.DOWN);
        // The basket is moved to 240 so that a new game's start row of 200 shows the restart.
        Phone.waitFor("the basket at the bottom", 3000, () -> Phone.basket() == 240);
        Phone.release(Canvas.DOWN);

        Phone.key(-6);
        Phone.press(Canvas.UP);
        selects(1);
        Phone.press(Canvas.FIRE);
        Phone.waitFor("a new game", 2000, () -> Phone.basket() == 200 && Phone.screen().text.indexOf("Geri") < 0);

        Phone.key(-6);
        Phone.press(Canvas.UP);
        selects(2);
        Phone.press(Canvas.FIRE);
        Phone.waitFor("the end", 2000, () -> Phone.ended(midlet));
    }
}
