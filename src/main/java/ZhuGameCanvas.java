/*
 * Runs a balloon game in which screenState picks the screen: 0 logo, 1 menu, 2 intro, 3 loading a
 * save, 7 play and 9 game over. run() works on a background thread: it advances the current screen
 * each frame and requests a repaint. paint draws whatever screenState selects, and the key
 * handlers switch screens or set flags that the next frame reads. All game state sits in static
 * fields that both the platform's event calls and the game thread use. The player moves a basket
 * and fires obstacles at animals rising on balloons, and the game ends once seven animals reach
 * the top row.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The canvas is its own frame loop and its own command handler. The constructor hands this object
 * to gameThread, and commandAction answers the two commands added there.
 */
public final class ZhuGameCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Fixed at construction. Layout, spawn points and the line below screenHeight that falling
     * animals must pass all use these values.
     */
    private final int screenWidth, screenHeight;
    // oyun objeleri
    private final String[] sideLabels = new String[]{"BBB", "CCC", "DDDDD"};
    /**
     * Row i is drawn at y 53 + 30i. The balloon cursor in paint uses the same 30 px spacing, so it
     * sits beside the chosen row.
     */
    private final String[] menuItems = new String[]{"Basla", "Daha Fazlas\u0131", "\u00c7\u0131k\u0131\u015f"};
    /**
     * The constructor loads every image except backgroundImage. run loads backgroundImage when the
     * intro or a save load begins, and drops it, together with logoImage, once the menu shows.
     */
    private Image
            logoImage,
            obstacleImage,
            playerImage,
            basketImage,
            shieldImage,
            menuBackground,
            balloonImage,
            wolfImage,
            pigImage,
            backgroundImage,
            balloonWolfImage,
            animalLeftImage,
            animalRightImage;
    /**
     * Rebuilt each time score changes, so paint only draws it and never formats the number.
     */
    private static String scoreText;
    /**
     * Earned by knocking animals down or popping balloons. On the game-over screen, paint may
     * replace it with the stored best score.
     */
    private static int score;
    /**
     * activeCount is the highest index of an animal in play, 0 to 2, so every animal loop runs
     * while i <= activeCount. screenState holds the screen codes used in paint's switch.
     */
    private static byte
            activeCount,
            screenState;
    /**
     * settingsSelection wraps within 0..2. frameCounter counts frames up to 3 for
     * advanceAnimation, which cycles animFrameA through 0..2 and animFrameB through 0..1.
     * obstacleIndex names the obstacle that the next fire key launches.
     */
    private static byte
            menuSelection,
            settingsSelection,
            frameCounter,
            animFrameA,
            animFrameB,
            obstacleIndex;
    /**
     * Per animal: 0 walking in, 1 rising on its balloon, 2 knocked down and falling, 3 and 4
     * walking left or right along the top row, 5 standing on its slot. On the intro screen,
     * animalStates[0] also serves as the walkers' direction, where 3 means leftward.
     */
    private static byte[] animalStates = new byte[3];
    /**
     * Used only on the intro: the pig runs off the right edge, turns past screenWidth + 40 and
     * comes back beyond x -90.
     */
    private static int pigX;
    /**
     * The bottom-right corner of each animal sprite, which matches the BOTTOM | RIGHT anchor paint
     * uses. The collision tests subtract 12 to reach the sprite's centre.
     */
    private static int[] animalX = new int[3];
    private static int[] animalY = new int[3];
    /**
     * secondAnimalX is the intro's second walker. basketY is the basket's bottom edge, and a fired
     * obstacle takes basketY - 8 as its height.
     */
    private static int secondAnimalX, basketY;
    /**
     * The number of animals that have reached the top row. It indexes stageX for the next target;
     * 7 starts the end sequence and 8 marks the game as over.
     */
    private static byte stageIndex;
    /**
     * The loop condition of run(). It is false while the pause panel is shown, and paint reads it
     * to decide whether to draw that panel.
     */
    private static boolean running;
    // oyun logic
    private static int[] stageX = new int[9];
    /**
     * Four obstacles, each stored as {x, y}. An x of 200 means loaded at the basket, -20 means
     * idle, and any other x means in flight, moving 10 px left per frame. y is fixed when the
     * obstacle is fired.
     */
    private static int[][] obstacles = new int[4][2];
    /**
     * Counts toward the reload after a throw; updateThrow loads a new obstacle once it passes 45.
     */
    private static byte dropCounter;
    /**
     * True from the fire key until updateThrow loads the next obstacle; it blocks a second throw
     * until then.
     */
    private static boolean throwing;
    /**
     * Whether the balloon is drawn above the animal. It is set during the rise and cleared at the
     * top or when the balloon is hit.
     */
    private static boolean[] hasBalloon = new boolean[3];
    /**
     * Set when an obstacle strikes an animal that is not knocked down. Only paint reads it,
     * drawing a shield over the animal. It is cleared at the top, on a balloon hit or on arrival.
     */
    private static boolean[] hasShield = new boolean[3];
    /**
     * True while the animal may still rise. A hit clears it and sends the animal down the falling
     * branch.
     */
    private static boolean[] rising = new boolean[3];
    /**
     * Allows one score award per life: it is cleared on the first award and set again on respawn.
     */
    private static boolean[] scoring = new boolean[3];
    /**
     * The player's bottom-right corner. playerX also anchors stageX and moves right with it, and
     * playerY drops during the end sequence.
     */
    private static int playerX;
    private static int playerY;
    /**
     * The bottom edge of each balloon, kept 25 px above the animal while it rises. After a hit,
     * the balloon keeps moving up while the animal falls.
     */
    private static int[] balloonY = new int[3];
    /**
     * A random value from 5 to 32 per life. It sets the number of walk-in frames before the rise,
     * and also whether an obstacle knocks the animal down or gives it a shield.
     */
    private static byte[] animalTimer = new byte[3];
    /**
     * Frames walked so far; the rise begins once this exceeds animalTimer.
     */
    private static byte[] animalAge = new byte[3];
    /**
     * Set when the animal or its balloon is struck. It keeps the animal out of the rising branch
     * until respawn.
     */
    private static boolean[] hit = new boolean[3];
    /**
     * Gates the play keys. It is cleared while paused and during the end sequence.
     */
    private static boolean inputEnabled;
    /**
     * Set on key press and cleared on release or at a basket limit, so holding a key moves the
     * basket 8 px every frame.
     */
    private static boolean upHeld, downHeld;
    /**
     * Stored as record 1 and restored by the constructor. Apart from that stored value, this class
     * assigns only 100, so once set it stays set across restarts.
     */
    private static byte savedValue;

    /**
     * The thread currently allowed to run the loop. run() exits as soon as this field points at
     * another thread.
     */
    private Thread gameThread;
    /**
     * Opened and closed around each use, in the constructor, saveGame, the load screen and the
     * game-over paint.
     */
    private RecordStore recordStore = null;
    private Random random = new Random();
    /**
     * Used only for the low-memory check at the start of each loop pass.
     */
    private Runtime runtime = Runtime.getRuntime();
    /**
     * Both commands reach commandAction through the listener set in the constructor.
     */
    private final Command exitCommand = new Command("\u00c7\u0131k\u0131\u015f", Command.EXIT, 1);
    private final Command moreCommand = new Command("Daha Fazlas\u0131", Command.SCREEN, 2);

    /**
     * Loads the images, prepares the record store, sets start values and starts the game thread on
     * the intro screen (state 2).
     */
    ZhuGameCanvas() {
        // Full screen hands the soft keys to keyPressed, and the size is read after it.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        addCommand(exitCommand);
        addCommand(moreCommand);
        setCommandListener(this);
        // One catch covers every load. If an image or the store fails, the rest of this block is
        // skipped, which leaves the later images null and savedValue at 0.
        try {
            // load temel gorseller
            logoImage = Image.createImage("/zhu/res/logo.png");
            animalLeftImage = Image.createImage("/zhu/res/donghuazuo.png");
            animalRightImage = Image.createImage("/zhu/res/donghuayou.png");
            playerImage = Image.createImage("/zhu/res/shi.png");
            pigImage = Image.createImage("/zhu/res/xiaozhu.png");
            balloonWolfImage = Image.createImage("/zhu/res/qiqiulang.png");
            basketImage = Image.createImage("/zhu/res/zhu.png");
            balloonImage = Image.createImage("/zhu/res/qiqiu.png");
            wolfImage = Image.createImage("/zhu/res/delang.png");
            obstacleImage = Image.createImage("/zhu/res/jian.png");
            shieldImage = Image.createImage("/zhu/res/dun.png");
            menuBackground = Image.createImage("/zhu/res/menu.png");
                    
            // Records 1 and 2 are created on first launch so that later getRecord and setRecord
            // calls have a target, and the first game over adds the best score as record 3.
            recordStore = RecordStore.openRecordStore("recordlist", true);
            if (recordStore.getNumRecords() == 0) { // ilk kez aciliyor
                // savedValue is still 0 here, so record 1 starts as "0" and the intro starts a
                // fresh game.
                String savingValue = String.valueOf(savedValue);
                recordStore.addRecord(savingValue.getBytes(), 0, savingValue.getBytes().length);
                recordStore.addRecord("0".getBytes(), 0, 1);
            } else {
                // Restores the save flag; the stored text must parse as a byte.
                savedValue = Byte.parseByte(new String(recordStore.getRecord(1)));
            }
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
        // These are the same start values resetGame sets, with the intro as the first screen.
        running = true;
        screenState = 2;
        menuSelection = 2;
        playerX = 160;
        playerY = 40;
        inputEnabled = true;
        scoreText = "Puan:";
        // The second intro walker starts at the right edge and the pig 25 px beyond it, so both
        // are drawn just off the right side.
        secondAnimalX = screenWidth;
        basketY = 200;
        pigX = screenWidth + 25;
        // Every obstacle starts idle at x -20; obstacle 0 is loaded below.
        for (int i = 0; i < obstacles.length; i++) {
            obstacles[i][0] = -20;
        }
        // stageX[i] = 160 - 25 - 25i, which gives 135, 110, 85, ... down to -65 for the nine
        // slots.
        for (int i = 0; i < stageX.length; i++) {
            stageX[i] = playerX - 25 - (i * 25);
        }
        // Each animal starts at the bottom edge with its balloon 25 px above its base, so the
        // balloon is attached from the first frame of its rise.
        for (int i = 0; i < 3; i++) {
            animalY[i] = screenHeight;
            scoring[i] = true;
            rising[i] = true;
            balloonY[i] = (screenHeight - 25);
            // nextInt() % 28 lies in -27..27, so taking abs and adding 5 gives 5 to 32 walk-in
            // frames.
            animalTimer[i] = (byte) (Math.abs(random.nextInt() % 28) + 5);
        }
        // Obstacle 0 starts loaded at the basket, and obstacleIndex 0 already points at it for the
        // first throw.
        obstacles[0][0] = 200;
        obstacles[0][1] = (basketY - 8);
        // Started last, once every shared field holds its start value.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /* ---------------------------------- RESET THE GAME ------------------------------------ */
    private void resetGame() {
        // Returns every game field to its start value. screenState, running, savedValue and
        // settingsSelection are left to the caller, and no thread is started here.
        activeCount = 0;
        score = 0;
        obstacleIndex = 0;
        frameCounter = 0;
        dropCounter = 0;
        stageIndex = 0;
        menuSelection = 2;
        playerX = 160;
        playerY = 40;
        throwing = false;
        inputEnabled = true;
        upHeld = false;
        downHeld = false;
        secondAnimalX = screenWidth;
        basketY = 200;
        pigX = screenWidth + 25;

        scoreText = "Puan:";
        // After the reset only animal 0 is active; animals 1 and 2 wait at the bottom until a long
        // walk-in raises activeCount.
        for (int i = 0; i < 3; ++i) {
            animalX[i] = 0;
            animalY[i] = screenHeight;
            balloonY[i] = screenHeight - 25;
            rising[i] = true;
            hasBalloon[i] = false;
            hasShield[i] = false;
            scoring[i] = true;
            animalTimer[i] = (byte) (Math.abs(random.nextInt() % 28) + 5);
            animalAge[i] = 0;
            hit[i] = false;
            animalStates[i] = 0;
        }
        for (int i = 0; i < obstacles.length; i++) {
            obstacles[i][0] = -20;
        }
        for (int i = 0; i < stageX.length; i++) {
            stageX[i] = playerX - 25 - (i * 25);
        }
        obstacles[0][0] = 200;
        obstacles[0][1] = (basketY - 8);
    }

    /* ---------------------------------- RENDERING ------------------------------------ */
    protected final void paint(Graphics g) {
        // Clears to white first. The logo and menu screens then cover the whole screen with their
        // own fill.
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        switch (screenState) {
            case 0: // LOGO
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(logoImage, screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0xffffff);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.drawString("Tamam", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            case 1: // MENU
                g.setColor(0xf5c580);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(menuBackground, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                // The cursor balloon moves 30 px per step: menuSelection 2 puts it at y 50 beside
                // row 0, and 4 puts it at y 110 beside row 2.
                g.drawImage(balloonImage, 65, 50 + 30 * (menuSelection - 2), Graphics.TOP | Graphics.LEFT);
                g.setColor(0xff0000);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
                g.drawString("Tamam", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                g.setColor(0x003366);
                g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                for (int i = 0; i < menuItems.length; i++) {
                    g.drawString(menuItems[i], 92, 53 + i * 30, Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2: // DURUM
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(playerImage, playerX, playerY, Graphics.BOTTOM | Graphics.RIGHT);
                g.setColor(0xdd9205);
                g.fillRect(75, 120, 90, 30);
                g.setColor(0x640605);
                g.drawRect(75, 120, 90, 30);
                g.drawString("Ba\u015fl\u0131yor", screenWidth / 2, screenHeight / 2 - 20, Graphics.BOTTOM | Graphics.HCENTER);
                // The pig image shows only while animalStates[0] is 3, which is the leftward pass
                // of the intro.
                if (animalStates[0] == 3) {
                    g.drawImage(pigImage, pigX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                }
                // Both walkers use the same direction value, so they turn together. The second
                // uses animFrameB and offset 25 to show another part of the sheet.
                drawAnimal(g, pigX, screenHeight, animFrameA, 0, animalStates[0]);
                drawAnimal(g, secondAnimalX, screenHeight, animFrameB, 25, animalStates[0]);
                break;
            case 7: // OYUN
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xac021e);
                // The rope runs from y 40 down to the basket at basketY.
                g.fillRect(212, 40, 1, basketY - 40);
                // Anchored by its bottom-left corner at x 200, the same x that marks a loaded
                // obstacle.
                g.drawImage(basketImage, 200, basketY, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString(scoreText, screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
                g.setColor(0x003366);
                g.drawString(" ", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                // Once three animals have arrived, the player and the top row shift 4 px right on
                // every other animation step, as animFrameB alternates between 0 and 1.
                if (stageIndex > 2) {
                    g.drawImage(playerImage, playerX + (animFrameB << 2), playerY, Graphics.BOTTOM | Graphics.RIGHT);
                } else {
                    g.drawImage(playerImage, playerX, playerY, Graphics.BOTTOM | Graphics.RIGHT);
                }
                for (int i = 0; i < obstacles.length; i++) {
                    // Skips both sentinel x values: idle obstacles are not drawn, and a loaded
                    // obstacle is drawn by the next check.
                    if (obstacles[i][0] != 200 && obstacles[i][0] != -20) {
                        g.drawImage(obstacleImage, obstacles[i][0], obstacles[i][1], Graphics.BOTTOM | Graphics.LEFT);
                    }
                    // A loaded obstacle ignores its stored y and follows the basket.
                    if (obstacles[i][0] == 200) {
                        g.drawImage(obstacleImage, obstacles[i][0], basketY - 8, Graphics.BOTTOM | Graphics.LEFT);
                    }
                }
                // Draws one standing animal per arrival, in slots 0 to stageIndex - 1.
                if (stageIndex > 2) {
                    for (int i = 0; i < stageIndex; i++) {
                        drawAnimal(g, stageX[i] + (animFrameB << 2), 40, animFrameA, 0, (byte) 0);
                    }
                } else {
                    for (int i = 0; i < stageIndex; i++) {
                        drawAnimal(g, stageX[i], 40, animFrameA, 0, (byte) 0);
                    }
                }
                // Draws each animal by state. Walk-in and the top-row walks use the walking sheet,
                // while the rise and the fall use single images.
                for (int i = 0; i <= activeCount; i++) {
                    switch (animalStates[i]) {
                        case 0:
                            drawAnimal(g, animalX[i], animalY[i], animFrameA, 0, animalStates[i]);
                            break;
                        case 1:
                            g.drawImage(balloonWolfImage, animalX[i], animalY[i], Graphics.BOTTOM | Graphics.RIGHT);
                            break;
                        case 2:
                            g.drawImage(wolfImage, animalX[i], animalY[i], Graphics.BOTTOM | Graphics.RIGHT);
                            break;
                        case 3:
                        case 4:
                            drawAnimal(g, animalX[i], animalY[i], animFrameA, 0, animalStates[i]);
                            break;
                    }
                }
                // Drawn in a second pass so that shields and balloons sit on top of every animal.
                for (int i = 0; i <= activeCount; i++) {
                    if (hasShield[i]) {
                        g.drawImage(shieldImage, animalX[i], animalY[i], Graphics.BOTTOM | Graphics.RIGHT);
                    }
                    if (hasBalloon[i]) {
                        g.drawImage(balloonImage, animalX[i], balloonY[i], Graphics.BOTTOM | Graphics.RIGHT);
                    }
                }
                if (!running) {
                    g.setColor(0xf5c580);
                    g.fillRect(1, screenHeight - 65, 50, 50);
                    g.setColor(0x640605);
                    g.drawRect(1, screenHeight - 65, 50, 50);
                    g.setColor(0xcf6232);
                    g.fillRect(1, screenHeight - 15, 45, 15);
                    g.setColor(0xffffff);
                    g.drawString("Geri", 1, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                    g.setColor(0xdd9205);
                    // The highlight's top is at screenHeight - 31 - 15s, so selection 0 covers the
                    // lowest label and selection 2 the highest.
                    g.fillRect(2, (screenHeight - 31) - settingsSelection * 15, 48, 15);
                    g.setColor(0xffffff);
                    for (int i = sideLabels.length - 1; i >= 0; i--) {
                        g.drawString(sideLabels[i], 5, (screenHeight - 45) + i * 15, Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else {
                    g.setColor(0x003366);
                    g.drawString(" ", 1, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                }
                break;
            case 9: // GAME OVER
                // Runs on every paint of this screen. With only records 1 and 2 present, the score
                // becomes record 3. Otherwise a higher score replaces record 3, and a lower score
                // is replaced by the stored best so the label shows the best. After the first
                // paint, score equals the stored best, so later paints write nothing.
                try { // SCORE KONTROLU
                    recordStore = RecordStore.openRecordStore("recordlist", false);
                    if (recordStore.getNumRecords() == 2) {
                        String savingValue = String.valueOf(score);
                        recordStore.addRecord(savingValue.getBytes(), 0, savingValue.getBytes().length);
                    } else {
                        int storedBest = Integer.parseInt(new String(recordStore.getRecord(3)));
                        if (storedBest < score) {
                            String savingValue = String.valueOf(score);
                            recordStore.setRecord(3, savingValue.getBytes(), 0, savingValue.getBytes().length);
                        } else {
                            score = storedBest;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Closed in finally so the store is closed even after a failed read or write;
                    // a failure to close is ignored.
                    try {
                        recordStore.closeRecordStore();
                    } catch (Exception e) {
                    }
                }
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xf5c580);
                g.fillRect(62, 100, 116, 53);
                g.setColor(0x000000);
                g.drawString(new StringBuffer().append("En Y\u00fcksek Puan:").append(score).toString(), 65, 102, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x640605);
                g.drawRect(65, 120, 110, 30);
                g.drawRect(62, 100, 116, 53);
                g.drawString("Oyun Bitti.", screenWidth / 2, screenHeight / 2 - 20, Graphics.BOTTOM | Graphics.HCENTER);
                break;
        }
    }

    /**
     * Draws one 25 x 25 frame from a sprite sheet. It clips to a 25 px square whose bottom-right
     * corner is (x + offset, y) and slides the sheet left by frame * 25, so with offset 0, frames
     * 0..2 show columns 0..2. Both sheets are also drawn offset px higher, so offset 25 shows the
     * next row down. State 3 picks the left-facing sheet.
     */
    private void drawAnimal(Graphics g, int x, int y, int frame, int offset, byte state) {
        g.setClip(x - 25 + offset, y - 25, 25, 25);
        if (state == 3) {
            g.drawImage(animalLeftImage, x - 25 - frame * 25, y - 25 - offset, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(animalRightImage, x - 25 + offset - frame * 25, y - 25 - offset, Graphics.TOP | Graphics.LEFT);
        }
        // Restores the full-screen clip; without this, every later draw in paint would be cut to
        // this square.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /* ---------------------------------- KEY INPUTS ------------------------------------ */
    protected final void keyPressed(int key) {
        // Each screen handles its own keys and returns. Only the game-over keys and the
        // save-and-menu key fall through to the collection at the end.
        int gameAction = getGameAction(key);
        switch (screenState) {
            case 0: // LOGO
                // Fire or key code -7 moves from the logo to the menu.
                if (gameAction == FIRE || key == -7) {
                    screenState = 1;
                }
                return;
            case 1: // MENU
                // The selection wraps within 2..4, which is the menuItems index plus 2.
                if (gameAction == DOWN) {
                    if (menuSelection == 4) {
                        menuSelection = 2;
                    } else {
                        menuSelection++;
                    }
                    repaint();
                } else if (gameAction == UP) {
                    if (menuSelection == 2) {
                        menuSelection = 4;
                    } else {
                        menuSelection--;
                    }
                    repaint();
                }
                // Fire or key code -7 activates the selected row.
                if (gameAction == FIRE || key == -7) {
                    switch (menuSelection) {
                        case 2:
                            resetGame();
                            screenState = 2;
                            // Leaving a paused game with the right soft key ended the game
                            // thread, so the intro needs a new one.
                            if (running == false) {
                                running = true;
                                (gameThread = new Thread(this)).start();
                            }
                            break;
                        case 3:
                            try {
                                // Asks the platform to open MenuScreen.siteUrl. A
                                // ConnectionNotFoundException is ignored and the menu stays.
                                MIDletZhu.getInstance().platformRequest(MenuScreen.siteUrl);
                            } catch (ConnectionNotFoundException ex) {
                            }
                            break;
                        case 4:
                            // Stops the loop before quitting.
                            running = false;
                            MIDletZhu.quitApp();
                            break;
                    }
                }
                return;
            case 2: // DURUM
                // Once a game was saved (savedValue 100), the intro's key loads it in state 3.
                screenState = (byte) (savedValue == 100 ? 3 : 7);
                // animalStates[0] drove the intro walkers' direction, so it is cleared before the
                // first animal uses it in play.
                animalStates[0] = 0;
                repaint();
                return;
            case 7: // OYUN
                if (inputEnabled == true) {
                    if (gameAction == UP) {
                        upHeld = true;
                    } else if (gameAction == DOWN) {
                        downHeld = true;
                    }
                    // A throw needs input enabled and no reload pending.
                    if (gameAction == FIRE && inputEnabled == true && throwing == false) {
                        throwing = true;
                        // Moving the loaded obstacle from 200 to 199 hands it to moveObstacles,
                        // which steps it to 189, 179, and so on. After 22 steps it reaches -21 and
                        // is set to -20, which makes it idle. Its y is fixed now, at the basket's
                        // current height.
                        obstacles[obstacleIndex][0]--;
                        obstacles[obstacleIndex][1] = basketY - 8;
                    }
                    repaint();
                }
                // Pausing sets running false, which ends the run() loop. Resuming therefore has to
                // start a fresh thread, and an old one still asleep in its loop then stops.
                if (key == -6) { // OYUN AYARLARI
                    if (running == true) {
                        running = false;
                        inputEnabled = false;
                    } else {
                        running = true;
                        inputEnabled = true;
                        (gameThread = new Thread(this)).start();
                    }
                    repaint();
                }
                // Pause panel keys: DOWN and UP step settingsSelection with wrap, and FIRE runs
                // the highlighted action.
                if (running == false) {
                    if (gameAction == DOWN) {
                        // DOWN lowers the number, because selection 0 is the bottom row.
                        if (settingsSelection == 0) {
                            settingsSelection = 2;
                        } else {
                            settingsSelection--;
                        }
                    }
                    if (gameAction == UP) {
                        if (settingsSelection == 2) {
                            settingsSelection = 0;
                        } else {
                            settingsSelection++;
                        }
                    }
                    if (gameAction == FIRE) {
                        switch (settingsSelection) {
                            case 0: // KAYDET
                                // The flag is set first so that saveGame stores 100 as record 1.
                                savedValue = 100;
                                saveGame();
                                System.gc();
                                break;
                            case 1: // TEKRAR OYNA
                                // Replay resets the game and stays on the play screen.
                                resetGame();
                                screenState = 7;
                                running = true;
                                inputEnabled = true;
                                (gameThread = new Thread(this)).start();
                                System.gc();
                                break;
                            case 2: // CIKIS
                                running = false;
                                MIDletZhu.quitApp();
                                break;
                        }
                    }
                    repaint();
                }
                // Key code -7 saves and returns to the menu. If the game is not paused, the game
                // thread keeps running and drops the images on its next menu pass.
                if (key == -7) {
                    savedValue = 100;
                    saveGame();
                    screenState = 1;
                    repaint();
                    break;
                }
                return;
            case 9: // OYUN BITTI
                // LEFT plays again at once and RIGHT goes to the menu. The loop is still running
                // from the finished game, so no thread is started.
                if (gameAction == LEFT) {
                    resetGame();
                    screenState = 7;
                    repaint();
                }
                if (gameAction == RIGHT) {
                    resetGame();
                    screenState = 1;
                    repaint();
                }
                break;
            default:
                return;
        }
        System.gc();
    }

    protected final void keyReleased(int key) {
        // Releasing UP or DOWN stops the basket on the next frame; other keys are ignored.
        int gameAction = getGameAction(key);
        if (gameAction == UP) {
            upHeld = false;
        } else if (gameAction == DOWN) {
            downHeld = false;
        }
    }

    /* ---------------------------------- GAME LOOP ------------------------------------ */
    public final void run() {
        // Runs until the game is paused or quit, or until another thread is assigned to
        // gameThread. Only the intro and play screens sleep between passes, for 60 ms and 100 ms.
        while (running && gameThread == Thread.currentThread()) {
            try {
                // freeMemory is measured in bytes, so this collects only when fewer than 50 bytes
                // remain.
                if (runtime.freeMemory() < 50L) {
                    System.gc();
                }
                switch (screenState) {
                    case 0: // LOGO
                        break;
                    case 1: // MENU
                        // Drops the logo and the background while the menu is shown; the intro and
                        // load screens load the background again.
                        if (logoImage != null) {
                            logoImage = null;
                            System.gc();
                        }
                        if (backgroundImage != null) {
                            backgroundImage = null;
                        }
                        break;
                    case 2: // DURUM
                        if (backgroundImage == null) {
                            backgroundImage = Image.createImage("/zhu/res/beijing.png");
                        }
                        advanceAnimation();
                        // Leftward pass: the pig runs to x -90 and then turns. The second walker
                        // moves only once the pig is at mid-screen or further left, and stops at x
                        // 0.
                        if (animalStates[0] == 3) {
                            if (pigX >= -90) {
                                pigX -= 5;
                            } else {
                                animalStates[0] = 0;
                            }
                            if (secondAnimalX >= 0 && pigX <= screenWidth / 2) {
                                secondAnimalX -= 5;
                            }
                        } else {
                            // Rightward pass: from its start at screenWidth + 25, the pig takes
                            // four 5 px steps to screenWidth + 45, past the + 40 limit, and then
                            // turns.
                            if (pigX <= screenWidth + 40) {
                                pigX += 5;
                            } else {
                                animalStates[0] = 3;
                            }
                            if (secondAnimalX <= screenWidth)
                                secondAnimalX += 5;
                        }
                        repaint();
                        Thread.sleep(60);
                        break;
                    // Loads the saved game. The reads must match saveGame's writes field for
                    // field, and a failed read leaves screenState at 3, so the load runs again on
                    // the next pass.
                    case 3: // KAYDEDILMIS DURUMDAN YUKLE
                        try {
                            recordStore = RecordStore.openRecordStore("recordlist", false);
                            
                            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(2)));
                            activeCount = dis.readByte();
                            score = dis.readInt();
                            // saveGame is only called on the play screen, so this sets screenState
                            // to 7 and the next pass continues from the save.
                            screenState = dis.readByte();
                            dropCounter = dis.readByte();
                            obstacleIndex = dis.readByte();
                            stageIndex = dis.readByte();
                            menuSelection = dis.readByte();
                            playerX = dis.readInt();
                            playerY = dis.readInt();
                            throwing = dis.readBoolean();
                            basketY = dis.readInt();
                            for (int i = 0; i < obstacles.length; i++) {
                                for (int j = 0; j < obstacles[i].length; j++) {
                                    obstacles[i][j] = dis.readInt();
                                }
                            }
                            for (int i = 0; i < 3; i++) {
                                animalX[i] = dis.readInt();
                                animalY[i] = dis.readInt();
                                balloonY[i] = dis.readInt();
                                rising[i] = dis.readBoolean();
                                hasBalloon[i] = dis.readBoolean();
                                hasShield[i] = dis.readBoolean();
                                scoring[i] = dis.readBoolean();
                                animalTimer[i] = dis.readByte();
                                animalAge[i] = dis.readByte();
                                hit[i] = dis.readBoolean();
                                animalStates[i] = dis.readByte();
                            }
                            scoreText = new StringBuffer().append("Puan:").append(score).toString();
                        } catch (Exception ex) {
                        }
                        inputEnabled = true;
                        // Loads the background here if the menu had dropped it.
                        if (backgroundImage == null) {
                            backgroundImage = Image.createImage("/zhu/res/beijing.png");
                            repaint();
                        }
                        break;
                    case 7: // OYUN
                        // Each play frame runs the animation step, the basket move, the throw and
                        // reload, the obstacle flight and the animals, then repaints.
                        advanceAnimation();
                        if (upHeld == true) {
                            // basketY is kept within 80..240 in 8 px steps. A held key is released
                            // at either limit.
                            if (basketY <= 80) {
                                upHeld = false;
                            } else {
                                basketY -= 8;
                            }
                        }
                        if (downHeld == true) {
                            if (basketY >= 240) {
                                downHeld = false;
                            } else {
                                basketY += 8;
                            }
                        }
                        // An obstacle removed by a hit is set to -25 in updateAnimals and reset to
                        // -20 by moveObstacles on the following frame.
                        updateThrow();
                        moveObstacles();
                        updateAnimals();
                        repaint();
                        Thread.sleep(100);
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    private static void advanceAnimation() {
        // Steps the frames on every third call. animFrameA goes 0, 1, 2, 0 and animFrameB goes 0,
        // 1, 0, each wrapping by being set to -1 before the increment.
        if (++frameCounter == 3) {
            if (animFrameA == 2) {
                animFrameA = -1;
            }
            if (animFrameB == 1) {
                animFrameB = -1;
            }
            animFrameB++;
            animFrameA++;
            frameCounter = 0;
        }
    }

    private static void moveObstacles() {
        // Moves every in-flight obstacle 10 px left. Loaded (200) and idle (-20) obstacles stay
        // put, and any x below -20 is set back to -20 so it counts as idle.
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacles[i][0] > -20 && obstacles[i][0] != 200) {
                obstacles[i][0] -= 10;
            } else if (obstacles[i][0] < -20) {
                obstacles[i][0] = -20;
            }
        }
    }

    private static void updateThrow() {
        // While a throw is pending, each of the four loop passes adds 1 to dropCounter, so from 0
        // it reaches 44 after eleven frames; in the twelfth it becomes 45, then 46, and the third
        // pass reloads. A reload puts the first idle obstacle at 200 and makes it the next one
        // fired; if none is idle, the check repeats. Finding an obstacle already at 200 ends the
        // throw at once.
        if (throwing) {
            for (int i = 0; i < obstacles.length; i++) {
                if (obstacles[i][0] == 200) {
                    throwing = false;
                    return;
                }
                if (dropCounter > 45) {
                    for (byte b = 0; b < obstacles.length; b++) {
                        if (obstacles[b][0] <= -20) {
                            obstacles[b][0] = 200;
                            dropCounter = 0;
                            obstacleIndex = b;
                            throwing = false;
                            break;
                        }
                    }
                } else {
                    dropCounter++;
                }
            }
        }
    }

    private void updateAnimals() {
        // Moves each active animal one step through its life: walk in, rise on the balloon, then
        // either fall when hit or walk to the next top-row slot, and respawn. The end sequence
        // also runs here.
        for (byte i = 0; i <= activeCount; i++) {
            // At stage 7 the player sinks 10 px per frame until below basketY. The game thread
            // itself then sleeps one second before switching to game over.
            if (stageIndex == 7) {
                inputEnabled = false;
                // With three active animals this runs three times per frame, so the player sinks
                // 30 px per frame.
                if (playerY <= basketY) {
                    playerY += 10;
                } else {
                    try {
                        Thread.sleep(1000);
                        // stageIndex 8 sends the remaining iterations, and all later calls, to the
                        // empty branch.
                        stageIndex = 8;
                        screenState = 9;
                    } catch (Exception e) {}
                }
            } else if (stageIndex > 6) { //DUMMY STATE
            } else if (animalX[i] == stageX[stageIndex] && animalY[i] == 40) { // YENI TOPU YOK ET
                // An animal standing on its target slot counts as arrived. It respawns at the
                // bottom, and stageIndex moves the target to the next slot.
                balloonY[i] = screenHeight - 25;
                animalStates[i] = 0;
                // From the third arrival on, the slots and the player shift 10 px right; that is
                // five shifts in all, so playerX goes from 160 to 210.
                if (stageIndex >= 2) {
                    for (int j = 0; j < stageX.length; j++) {
                        stageX[j] = stageX[j] + 10;
                    }
                    playerX += 10;
                }
                stageIndex++;
                animalTimer[i] = (byte) (Math.abs(random.nextInt() % 28) + 5);
                animalAge[i] = 0;
                animalX[i] = 0;
                animalY[i] = screenHeight;
                hasShield[i] = false;
                scoring[i] = true;
            } else if (animalTimer[i] < animalAge[i]) {
                // hasBalloon turns on when the balloon is 25 px above the animal. That holds from
                // spawn, where the balloon is at screenHeight-25 and the animal at screenHeight.
                if (balloonY[i] + 25 == animalY[i]) {
                    hasBalloon[i] = true;
                }
                // Tests each obstacle against the animal and then against its balloon. A break
                // stops at the first knockdown or popped balloon, while a shield lets the loop go
                // on.
                for (int j = 0; j < obstacles.length; j++) {
                    // Compares the squared distance from a point 5 px left of and 1 px above the
                    // obstacle's anchor to the sprite's centre, which is 12 px up and left of its
                    // bottom-right corner. 458 allows about 21 px. For example, offsets of 15 and
                    // 15 give 450, a hit, while 16 and 15 give 481, a miss.
                    if (458 >= ((obstacles[j][0] - 5) - (animalX[i] - 12)) * ((obstacles[j][0] - 5) - (animalX[i] - 12)) + ((obstacles[j][1] - 1) - (animalY[i] - 12)) * ((obstacles[j][1] - 1) - (animalY[i] - 12))) {
                        // animalTimer is fixed when the animal spawns. So one animal is either
                        // always knocked down (timers 8, 12, ... 32) or always gets a shield from
                        // every obstacle that touches it.
                        if (animalTimer[i] % 4 == 0) {
                            // Knockdown: the animal falls (state 2), scores 10 points once per
                            // life, and the obstacle is removed.
                            hit[i] = true;
                            rising[i] = false;
                            animalStates[i] = 2;
                            if (scoring[i] == true) {
                                score += 10;
                                scoreText = new StringBuffer().append("Puan:").append(score).toString();
                                scoring[i] = false;
                            }
                            obstacles[j][0] = -25; // ENGELI KALDIR
                            break;
                        } else { // KALKAN EKLE
                            // Shield: the obstacle is used up, but the animal keeps rising.
                            hasShield[i] = true;
                            obstacles[j][0] = -25; // ENGELI KALDIR
                        }
                    }
                    // The same distance test, measured against the balloon's centre instead of the
                    // animal's.
                    if (458 >= ((obstacles[j][0] - 5) - (animalX[i] - 12)) * ((obstacles[j][0] - 5) - (animalX[i] - 12)) + ((obstacles[j][1] - 1) - (balloonY[i] - 12)) * ((obstacles[j][1] - 1) - (balloonY[i] - 12))) { // TOPU EKSILT
                        // A balloon hit ends the rise whatever animalTimer is, and scores 3 points
                        // once per life.
                        hit[i] = true;
                        rising[i] = false;
                        hasBalloon[i] = false;
                        hasShield[i] = false;
                        animalStates[i] = 2;
                        if (scoring[i]) {
                            score += 3;
                            scoreText = new StringBuffer().append("Puan:").append(score).toString();
                            scoring[i] = false;
                        }
                        break;
                    }
                }
                if (hit[i] != true && rising[i] == true) { // TOP YUKSELIYOR
                    animalStates[i] = 1;
                    // The balloon climbs 5 px a frame until its y goes below 0, and the animal
                    // hangs 25 px below it.
                    if (balloonY[i] >= 0) {
                        balloonY[i] -= 5;
                        animalY[i] = balloonY[i] + 25;
                    }
                    // If the 5 px steps skip past 40, animalY is held at 40 while balloonY keeps
                    // dropping. Once balloonY is below 0 it stops, animalY stays at exactly 40 and
                    // the walk branch runs. If the steps land on 40, the walk begins at once.
                    if (animalY[i] <= 40) {
                        if (animalY[i] < 40) {
                            animalY[i] = 40;
                        } else { // GERI DONUS
                            // Reaching the top drops the balloon and shield. The animal then walks
                            // 5 px a frame toward stageX[stageIndex], snaps onto it once within 5
                            // px, and is counted as arrived on the next call.
                            hasBalloon[i] = false;
                            hasShield[i] = false;
                            if (Math.abs(stageX[stageIndex] - animalX[i]) > 5) {
                                if (stageX[stageIndex] < animalX[i]) {
                                    animalStates[i] = 3;
                                    animalX[i] -= 5;
                                }
                                if (stageX[stageIndex] > animalX[i]) {
                                    animalStates[i] = 4;
                                    animalX[i] += 5;
                                }
                            } else {
                                animalStates[i] = 5;
                                animalX[i] = stageX[stageIndex];
                            }
                        }
                    }
                } else {
                    // Respawn needs the animal at least 25 px below the screen and its balloon at
                    // or above y 0. For example, on a 320 px screen an animal hit at y 150 with
                    // its balloon at 125 reaches 350 after 20 fall steps, and the next call
                    // respawns it; its balloon had passed 0 after 13 steps.
                    if (animalY[i] >= screenHeight + 25 && balloonY[i] <= 0) { // YENI ESYA DEGISIYOR
                        balloonY[i] = screenHeight - 25;
                        animalTimer[i] = (byte) (Math.abs(random.nextInt() % 28) + 5);
                        animalAge[i] = 0;
                        animalX[i] = 0;
                        animalY[i] = screenHeight;
                        scoring[i] = true;
                        hit[i] = false;
                        hasBalloon[i] = false;
                        animalStates[i] = 0;
                        rising[i] = true;
                    } else { // TOP DUSUYOR
                        animalY[i] += 10;
                        balloonY[i] -= 10;
                    }
                }
            } else {
                // Walk-in moves 5 px a frame for animalTimer+1 frames, so the rise starts at x 30
                // to 165 for timers 5 to 32.
                animalX[i] += 5;
                ++animalAge[i];
                // animalAge stops at animalTimer+1, so only an animal with a timer of 19 or more
                // brings in another, once, on the step that takes animalAge to 20. activeCount caps
                // at 2, so at most three animals are active.
                if (animalAge[i] == 20 && activeCount < 2) {
                    ++activeCount;
                }
            }
        }
    }

    private void saveGame() {
        // Writes the whole game as one 115-byte record: 23 bytes of single values, 32 for the four
        // obstacles and 20 per animal, in the order the load screen reads them. Any exception is
        // swallowed.
        try {
            recordStore = RecordStore.openRecordStore("recordlist", false);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeByte(activeCount);
            dos.writeInt(score);
            dos.writeByte(screenState);
            dos.writeByte(dropCounter);
            dos.writeByte(obstacleIndex);
            dos.writeByte(stageIndex);
            dos.writeByte(menuSelection);
            dos.writeInt(playerX);
            dos.writeInt(playerY);
            dos.writeBoolean(throwing);
            dos.writeInt(basketY);

            // Obstacles are written row by row as x then y: four pairs of ints.
            for (int i = 0; i < obstacles.length; i++) {
                for (int j = 0; j < obstacles[i].length; j++) {
                    dos.writeInt(obstacles[i][j]);
                }
            }
            for (int i = 0; i < 3; i++) {
                dos.writeInt(animalX[i]);
                dos.writeInt(animalY[i]);
                dos.writeInt(balloonY[i]);
                dos.writeBoolean(rising[i]);
                dos.writeBoolean(hasBalloon[i]);
                dos.writeBoolean(hasShield[i]);
                dos.writeBoolean(scoring[i]);
                dos.writeByte(animalTimer[i]);
                dos.writeByte(animalAge[i]);
                dos.writeBoolean(hit[i]);
                dos.writeByte(animalStates[i]);
            }
            // Record ids follow the order records are added, so a store that has only record 1
            // gets a placeholder record 2 before setRecord(2) can work.
            if (recordStore.getNumRecords() == 1) {
                String savingValue = String.valueOf(0);
                recordStore.addRecord(savingValue.getBytes(), 0, savingValue.getBytes().length);
            }
            // Record 2 holds the save. It is written before record 1, so the flag is stored only
            // after the game data has been written.
            recordStore.setRecord(2, baos.toByteArray(), 0, baos.toByteArray().length);
            baos.close();
            dos.close();
            String savingValue = String.valueOf(savedValue);
            recordStore.setRecord(1, savingValue.getBytes(), 0, savingValue.getBytes().length);
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * The exit command calls showMenu on the MIDlet instance. Any other command, which here can
     * only be moreCommand, asks the platform to open MenuScreen.siteUrl.
     */
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd == exitCommand)
            MIDletZhu.getInstance().showMenu();
        else
            try {
                MIDletZhu.getInstance().platformRequest(MenuScreen.siteUrl);
            } catch (ConnectionNotFoundException ex) {
            }
    }

}
