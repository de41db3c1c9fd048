/*
 * Walks the game's own menu, reached by soft keys -6 then -7 from play: its marker wraps both ways
 * over three items, item 1 hands the site URL to the device, item 0 leads through the intro back
 * to play, and item 2 ends the MIDlet.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The game's own menu, left from a paused game: its marker wraps over three items, which start, link and end. */
public class GameMenuTest {

    private static void marks(int item) throws Exception {
        // Items sit 30 pixels apart from row 55, so item 2's marker is read at (70, 115).
        Phone.waitFor("the marker at item " + item, 2000, () -> Phone.screen().pixel(70, 55 + 30 * item) == 0xe61e3c);
    }

    @Test
    public void markerWrapsAndItemsAct() throws Exception {
        MIDletZhu midlet = Phone.play();
        Phone.key(-6);
        Phone.key(-7);
        Phone.shows("3366 Basla");
        marks(0);
        Phone.press(Canvas.UP);
        marks(2);
        Phone.press(Canvas.DOWN);
        marks(0);
        Phone.press(Canvas.DOWN);
        marks(1);
        Phone.press(Canvas.FIRE);
        Phone.waitFor("the URL request", 2000, () -> Phone.requests.toString().indexOf(MenuScreen.siteUrl) >= 0);

        Phone.press(Canvas.UP);
        marks(0);
        Phone.press(Canvas.FIRE);
        Phone.shows("Başlıyor");
        Phone.press(Canvas.FIRE);
        Phone.shows("ac021e Puan:");

        Phone.key(-7);
        Phone.press(Canvas.UP);
        marks(2);
        Phone.press(Canvas.FIRE);
        Phone.waitFor("the end", 2000, () -> Phone.ended(midlet));
    }
}
