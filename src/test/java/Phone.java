import java.awt.Graphics2D;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.fail;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless host, hands it keys through the
 * device's own key path and paints what the phone shows.
 */
final class Phone {
    /** What the MIDlet handed to the device, one message a request. */
    static final Vector requests = new Vector();

    static MIDletZhu start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        final MIDletZhu before = MIDletZhu.getInstance();
        requests.removeAllElements();
        if (before == null) {
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable throwable) {
                    requests.addElement(text);
                }
            });
        }
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
                "--appclassloader", "system", "MIDletZhu"});
        waitFor("the splash", 5000, () -> MIDletZhu.getInstance() != before && current() instanceof SplashScreen);
        return MIDletZhu.getInstance();
    }

    static Displayable current() {
        return Display.getDisplay(MIDletZhu.getInstance()).getCurrent();
    }

    static boolean ended(MIDletZhu midlet) {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletZhu.getInstance()).getDisplayAccess();
    }

    /** Holds down the key of a game action (Canvas.UP, FIRE, ...) on the shown canvas. */
    static void hold(int gameAction) {
        display().keyPressed(((Canvas) current()).getKeyCode(gameAction));
    }

    static void release(int gameAction) {
        display().keyReleased(((Canvas) current()).getKeyCode(gameAction));
    }

    static void press(int gameAction) {
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    /** Presses and releases a key code, such as the soft keys -6 and -7. */
    static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** Paints the shown screen into a 240x320 image. */
    static Screen screen() {
        Screen screen = new Screen(new J2SEMutableImage(240, 320));
        display().paint(screen);
        return screen;
    }

    /** Waits until the painted screen shows a string, "ff0000 Basla" for one drawn in red. */
    static void shows(String text) throws Exception {
        waitFor(text, 5000, () -> screen().text.indexOf(text) >= 0);
    }

    static void waitFor(String what, long millis, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** A painted screen: its pixels, and each string drawn on it as "colour text" lines. */
    static final class Screen extends J2SEDisplayGraphics {
        final StringBuffer text = new StringBuffer();
        private final J2SEMutableImage image;

        Screen(J2SEMutableImage image) {
            super(clipped(image), image);
            this.image = image;
        }

        private static Graphics2D clipped(J2SEMutableImage image) {
            Graphics2D g = (Graphics2D) image.getImage().getGraphics();
            g.setClip(0, 0, 240, 320);
            return g;
        }

        public void drawString(String s, int x, int y, int anchor) {
            text.append(Integer.toHexString(getColor())).append(' ').append(s).append('\n');
            super.drawString(s, x, y, anchor);
        }

        int pixel(int x, int y) {
            int[] rgb = new int[1];
            image.getRGB(rgb, 0, 1, x, y, 1, 1);
            return rgb[0] & 0xffffff;
        }
    }
}
