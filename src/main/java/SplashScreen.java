/*
 * Shows a splash image until a key press or a three-second wait ends, then hands control to the
 * menu; an image wider than the screen is scaled down first. A background thread waits on this
 * object's monitor, and the synchronized key handler takes the same lock. With the started flag,
 * this means the menu is opened at most once.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements Runnable {
    private final MIDletZhu midlet;
    private Image splash;
    private volatile boolean started = false;

    public SplashScreen(MIDletZhu midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        try {
            splash = Image.createImage("/splash.png");
            int originalWidth = splash.getWidth();
            int originalHeight = splash.getHeight();

            int newWidth = originalWidth;
            int newHeight = originalHeight;

            // Only downscales and keeps the aspect ratio. For example, a 360x200 image on a
            // 240-wide screen becomes 240x133, since 240*200/360 = 133 with integer division.
            if (originalWidth > getWidth()) {
                newWidth = getWidth();
                newHeight = newWidth * originalHeight / originalWidth;
            }

            if (newWidth != originalWidth || newHeight != originalHeight) {
                splash = scaleImage(splash, newWidth, newHeight);
            }

            new Thread(this).start();
        } catch (IOException e) {
            // Ignore
        }
        new Thread(this).start();
    }

    public final void run() {
        synchronized (this) {
            try {
                // Waits up to 3000 ms; the lock is held again once the wait returns, so skipSplash
                // runs under the same monitor as keyPressed.
                wait(3000);
            } catch (InterruptedException e) {
                // Ignore
            }
            skipSplash();
        }
    }

    public final void paint(Graphics g) {
        final int screenWidth = getWidth();
        final int screenHeight = getHeight();

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.drawImage(splash, 0, 0, 0);
    }

    public final synchronized void keyPressed(int keyCode) {
        skipSplash();
    }

    private void skipSplash() {
        // The flag makes a later timeout or key press a no-op after the menu has been opened.
        if (!started) {
            started = true;
            midlet.openMenu();
        }
    }

    private static Image scaleImage(Image src, int dstWidth, int dstHeight) {
        final int srcWidth = src.getWidth();
        final int srcHeight = src.getHeight();
        final int[] srcPixels = new int[srcWidth * srcHeight];
        src.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);

        final int[] dstPixels = new int[dstWidth * dstHeight];

        for (int y = 0; y < dstHeight; y++) {
            final int dstRow = y * dstWidth;
            // Nearest-neighbour sampling: destination row y reads source row y*srcHeight/dstHeight
            // and column x reads x*srcWidth/dstWidth. With 360 source and 240 destination columns,
            // x=2 reads source column 3.
            final int srcRow = (y * srcHeight / dstHeight) * srcWidth;
            for (int x = 0; x < dstWidth; x++) {
                dstPixels[dstRow + x] = srcPixels[srcRow + (x * srcWidth / dstWidth)];
            }
        }

        // The alpha flag keeps the transparency read by getRGB.
        return Image.createRGBImage(dstPixels, dstWidth, dstHeight, true);
    }
}
