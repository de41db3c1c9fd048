/*
 * Draws a three-item vertical menu over a background image and moves a highlighted selection with
 * the up and down game actions, wrapping at both ends. Fire acts on the selected index through the
 * MIDlet: index 0 switches to the game canvas, index 1 asks the platform to open a web address,
 * and index 2 ends the app. Layout values are fixed once in the constructor from the screen width.
 * paint reads them together with selectedIndex, which keyPressed changes before it requests a
 * repaint.
 */
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends Canvas
{
    private Image background;
    /**
     * Index into menuItems of the highlighted entry, kept within 0..menuItems.length-1 by the
     * wrap-around in keyPressed.
     */
    private int selectedIndex = 0;
    private MIDletZhu midlet;
    private String[] menuItems = new String[3];
    private final Font menuFont;
    /**
     * Scratch fields overwritten for each item during paint; they hold no state between repaints.
     */
    private String label;
    private int textX;
    private int textY;
    private int topOffset;
    private int lineSpacing;

    public static String siteUrl="http://games.example";
    public MenuScreen(MIDletZhu midlet)
    {
        this.setFullScreenMode(true);
        this.midlet = midlet;

        try
        {
            this.background = Image.createImage("/menubg.png");
        }
        catch (IOException ex)
        {
        }

        menuItems[0] = "Oyunu Başlat";
        menuItems[1] = "Daha Fazla";
        menuItems[2] = "Çıkış";
        
        // Screens narrower than 240 pixels get the small font with tighter spacing, and wider ones
        // the medium font. The left margin is 7 in both cases.
        if (this.getWidth() < 240) 
        {
            this.menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            this.topOffset = 5;
            this.lineSpacing = 18;
            this.textX = 7;
        } 
        else 
        {
            this.menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            this.topOffset = 15;
            this.lineSpacing = 25;
            this.textX = 7;
        }
    }

    protected final void paint(Graphics g)
    {
        g.drawImage(this.background, 0, 0, 0);
        // setColor stays in effect across draw calls, so the loop below sets a colour for every
        // item: one colour for the selected item and the default colour for the rest.
        g.setColor(16777215);
        g.setFont(this.menuFont);

        for (int i = 0; i < this.menuItems.length; ++i)
        {
            if (i == this.selectedIndex)
            {
                g.setColor(16711680);
            }
            else
            {
                g.setColor(16777215);
            }

            this.label = this.menuItems[i];
            // Items are stacked from the top, starting one spacing down. On a narrow screen
            // (spacing 18, offset 5) items 0, 1 and 2 sit at y = 23, 41 and 59. On a wider one
            // (25, 15) they sit at 40, 65 and 90.
            this.textY = (i + 1) * this.lineSpacing + this.topOffset;
            g.drawString(this.label, this.textX, this.textY, Graphics.TOP | Graphics.LEFT);
        }

    }

    protected final void keyPressed(int keyCode)
    {
        // Any other key only repaints.
        switch(this.getGameAction(keyCode))
        {
            case UP:
                --this.selectedIndex;

                // Moving up from the first item wraps to the last: 0 becomes -1 here, then 2 with
                // three items.
                if (this.selectedIndex < 0)
                {
                    this.selectedIndex = this.menuItems.length - 1;
                }
                break;
            case DOWN:
                ++this.selectedIndex;

                // Moving down past the last item wraps to the first: 2 becomes 3 here, then 0.
                if (this.selectedIndex > this.menuItems.length - 1)
                {
                    this.selectedIndex = 0;
                }
                break;
            case FIRE:
                // The break after the inner switch leaves this loop after a single pass, so each
                // fire press handles the selection once.
                while (true) 
                {
                    // Only indices 0..2 are reachable with the current menu items
                    switch (this.selectedIndex) 
                    {
                        case 0:
                            // Only changes the current Displayable; this menu object stays alive
                            // and can be shown again through showMenu.
                            this.midlet.openGame();
                            break;
                        case 1:
                            try 
                            {
                                // If the platform cannot handle the request, the exception is
                                // swallowed and the menu simply stays on screen.
                                this.midlet.platformRequest("http://games.example");
                                break;
                            } catch (ConnectionNotFoundException e) 
                            {
                                break;
                            }
                        case 2:
                            // Ends the app directly instead of through quitApp, so the static
                            // midlet field in MIDletZhu is left set.
                            this.midlet.destroyApp(true);
                            this.midlet.notifyDestroyed();
                            break;
                        case 3:
                            try 
                            {
                                this.midlet.platformRequest("http://link3.example");
                                break;
                            } catch (ConnectionNotFoundException e) 
                            {
                                break;
                            }
                        case 4:
                            try 
                            {
                                this.midlet.platformRequest("http://link4.example");
                                break;
                            } catch (ConnectionNotFoundException e) 
                            {
                                break;
                            }
                        case 5:
                            try 
                            {
                                this.midlet.platformRequest("http://link5.example");
                                break;
                            } catch (ConnectionNotFoundException e) 
                            {
                                break;
                            }
                        case 6:
                            try 
                            {
                                this.midlet.platformRequest("http://link6.example");
                                break;
                            } catch (ConnectionNotFoundException e) 
                            {
                                break;
                            }
                        case 7:
                            try 
                            {
                                this.midlet.platformRequest("http://link7.example");
                                break;
                            } catch (ConnectionNotFoundException e) 
                            {
                                break;
                            }
                        case 8:
                            try 
                            {
                                this.midlet.platformRequest(siteUrl);
                                break;
                            } catch (ConnectionNotFoundException e) 
                            {
                                break;
                            }
                        case 9:
                            this.midlet.destroyApp(true);
                            this.midlet.notifyDestroyed();
                            break;
                        default:
                            break;
                    }

                break;
                }
        }


        // Runs for every key, including fire, so the menu redraws even after a selection switches
        // screens.
        this.repaint();
    }
}
