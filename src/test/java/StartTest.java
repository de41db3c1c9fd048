/*
 * Checks the splash, which leaves on a key or by itself, and the start menu, whose highlight wraps
 * over three items that open the game, hand the site URL to the device and end the MIDlet.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the splash, then the start menu and its three items. */
public class StartTest {

    @Test
    public void splashOpensTheMenuOnAKeyOrAfterThreeSeconds() throws Exception {
        Phone.menu();

        // A second start, timed from here, checks that the splash stays for at least 2.5 s with no
        // key and then opens the menu.
        long started = System.currentTimeMillis();
        Phone.start();
        assertEquals(0x283c8c, Phone.screen().pixel(120, 160));
        Phone.waitFor("the menu with no key", 5000, () -> Phone.current() instanceof MenuScreen);
        assertTrue(System.currentTimeMillis() - started >= 2500);
    }

    @Test
    public void upAndDownMoveTheHighlightAndWrap() throws Exception {
        Phone.menu();
        // The highlighted item is drawn in ff0000; UP from the first item wraps to "Çıkış", and
        // DOWN from there wraps back to it.
        Phone.shows("ff0000 Oyunu Başlat");
        Phone.press(Canvas.UP);
        Phone.shows("ff0000 Çıkış");
        Phone.press(Canvas.DOWN);
        Phone.shows("ff0000 Oyunu Başlat");
        Phone.press(Canvas.DOWN);
        Phone.shows("ff0000 Daha Fazla");
    }

    @Test
    public void startShowsTheGame() throws Exception {
        Phone.menu();
        Phone.press(Canvas.FIRE);
        Phone.waitFor("the game", 2000, () -> Phone.current() instanceof ZhuGameCanvas);
    }

    @Test
    public void moreHandsTheSiteToTheDevice() throws Exception {
        Phone.menu();
        // DOWN from the first item reaches "Daha Fazla", whose FIRE leaves the menu on screen.
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Phone.waitFor("the URL request", 2000, () -> Phone.requests.toString().indexOf(MenuScreen.siteUrl) >= 0);
        assertTrue(Phone.current() instanceof MenuScreen);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        MIDletZhu midlet = Phone.menu();
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);
        Phone.waitFor("the end", 2000, () -> Phone.ended(midlet));
    }
}
