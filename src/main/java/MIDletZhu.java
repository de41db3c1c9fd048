/*
 * Runs the app's screen flow: startApp stores the instance and display, builds the game canvas
 * once and shows the splash screen, whose timeout or key press calls openMenu; the menu then calls
 * openGame or ends the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDletZhu extends MIDlet {
    private static MIDletZhu instance;
    private static Display display;
    private static MIDletZhu midlet;
    private ZhuGameCanvas gameScreen;
    private MenuScreen menuScreen;

    public static MIDletZhu getInstance() {
        return instance;
    }

    public MIDletZhu() {
    }

    protected void startApp() {
        instance = this;
        display = Display.getDisplay(this);
        midlet = this;

        gameScreen = new ZhuGameCanvas();
        display.setCurrent(new SplashScreen(this));

    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void quitApp() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
        midlet = null;
    }

    /**
     * Builds a new menu on every call; showMenu redisplays the most recently built one, so it
     * needs openMenu to have run first.
     */
    final void openMenu() {
        menuScreen = new MenuScreen(this);
        display.setCurrent(menuScreen);
    }

    final void openGame() {
        display.setCurrent(gameScreen);
    }

    public void showMenu() {
        display.setCurrent(menuScreen);
    }
}
