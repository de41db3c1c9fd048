import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.fail;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless host, presses the phone's
 * buttons as a user does and paints what the phone shows. The game keeps its state in statics, so
 * a test class that plays gets a JVM of its own (see the pom) and plays once.
 */
final class Phone {
    /** What the MIDlet handed to the device, one message a request. */
    static final Vector requests = new Vector();

    static MIDletZhu start() throws Exception {
        System.setProperty("java.awt.headless", "true");
        MIDletZhu before = MIDletZhu.getInstance();
        requests.removeAllElements();
        if (before == null) {
            Message.addListener((level, title, text, throwable) -> requests.addElement(text));
        }
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
                "--appclassloader", "system", "MIDletZhu"});
        waitFor("the splash", 5000, () -> MIDletZhu.getInstance() != before && current() instanceof SplashScreen);
        return MIDletZhu.getInstance();
    }

    /** Starts the MIDlet and leaves the splash with a key. */
    static MIDletZhu menu() throws Exception {
        MIDletZhu midlet = start();
        press(Canvas.FIRE);
        waitFor("the menu", 2000, () -> current() instanceof MenuScreen);
        return midlet;
    }

    /** "Oyunu Başlat" on the start menu, then a key at the intro. */
    static MIDletZhu play() throws Exception {
        MIDletZhu midlet = menu();
        press(Canvas.FIRE);
        shows("Başlıyor");
        press(Canvas.FIRE);
        shows("ac021e Puan:");
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(MIDletZhu.getInstance()).getCurrent();
    }

    static boolean ended(MIDletZhu midlet) {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    /** The phone's button for a key code, such as the soft keys -6 and -7. */
    private static J2SEButton button(int keyCode) {
        Enumeration buttons = DeviceFactory.getDevice().getButtons().elements();
        while (true) {
            J2SEButton button = (J2SEButton) buttons.nextElement();
            if (button.getKeyCode() == keyCode) {
                return button;
            }
        }
    }

    private static J2SEInputMethod keypad() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    /** Holds down the button of a game action (Canvas.UP, FIRE, ...). */
    static void hold(int gameAction) {
        keypad().buttonPressed(button(((Canvas) current()).getKeyCode(gameAction)), '\0');
    }

    static void release(int gameAction) throws InterruptedException {
        keypad().buttonReleased(button(((Canvas) current()).getKeyCode(gameAction)), '\0');
        Thread.sleep(100);
    }

    static void press(int gameAction) throws InterruptedException {
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    /**
     * Presses and releases the button of a key code, such as the soft keys -6 and -7. The phone
     * hands the release on 50 ms later, so this waits for it as a user's press would.
     */
    static void key(int keyCode) throws InterruptedException {
        keypad().buttonPressed(button(keyCode), '\0');
        keypad().buttonReleased(button(keyCode), '\0');
        Thread.sleep(100);
    }

    /** Paints the shown screen into a 240x320 image. */
    static Screen screen() {
        Screen screen = new Screen(new J2SEMutableImage(240, 320));
        MIDletBridge.getMIDletAccess(MIDletZhu.getInstance()).getDisplayAccess().paint(screen);
        return screen;
    }

    /** Waits until the painted screen shows a string, "ff0000 Basla" for one drawn in red. */
    static void shows(String text) throws Exception {
        waitFor(text, 5000, () -> screen().text.indexOf(text) >= 0);
    }

    /** The basket's bottom on the game screen: the row below its lowest pixel. */
    static int basket() {
        Screen screen = screen();
        int y = 319;
        while (y > 0 && screen.pixel(205, y) != 0xa0643c) {
            y--;
        }
        return y + 1;
    }

    /** The number after "Puan:" on the game or game-over screen, else 0. */
    static int score() {
        String text = screen().text.toString();
        int at = text.indexOf("Puan:") + 5;
        if (at == 4) {
            return 0;
        }
        String score = text.substring(at, text.indexOf('\n', at));
        return score.length() == 0 ? 0 : Integer.parseInt(score);
    }

    /**
     * Throws whenever the basket is loaded until a hit scores; the game is random. The score is
     * read every 20 ms and FIRE pressed at every tenth read, so that two hits a frame apart are
     * not read as one.
     */
    static int throwUntilScored() throws Exception {
        int fire = ((Canvas) current()).getKeyCode(Canvas.FIRE);
        int[] reads = new int[1];
        int[] score = new int[1];
        waitFor("a hit", 60000, () -> {
            if (reads[0]++ % 10 == 0) {
                keypad().buttonPressed(button(fire), '\0');
                keypad().buttonReleased(button(fire), '\0');
            }
            return (score[0] = score()) > 0;
        });
        return score[0];
    }

    private static Field game(String name) throws Exception {
        Field field = ZhuGameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Shortcut: six animals are taken as queued, with the queue and the player moved on as the
     * third to sixth arrivals move them, then the seventh to arrive ends the game.
     */
    static void endGame() throws Exception {
        int[] stageX = (int[]) game("stageX").get(null);
        for (int i = 0; i < stageX.length; i++) {
            stageX[i] += 40;
        }
        game("playerX").setInt(null, game("playerX").getInt(null) + 40);
        game("stageIndex").setByte(null, (byte) 6);
        waitFor("the game over", 60000, () -> screen().text.indexOf("Oyun Bitti.") >= 0);
    }

    static String record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("recordlist", false);
        try {
            return new String(store.getRecord(id));
        } finally {
            store.closeRecordStore();
        }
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

    /** A painted screen: its pixels, and each string drawn on it as a "colour text" line. */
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

        int[] pixels() {
            int[] rgb = new int[240 * 320];
            image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
            return rgb;
        }

        int pixel(int x, int y) {
            return pixels()[y * 240 + x] & 0xffffff;
        }
    }
}
