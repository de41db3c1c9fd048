import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Game over: the seventh animal in the queue ends the game; LEFT replays, RIGHT opens the game's menu. */
public class GameOverTest {

    @Test
    public void seventhArrivalEndsTheGame() throws Exception {
        Phone.play();
        Phone.endGame();
        Phone.press(Canvas.LEFT);
        Phone.shows("ac021e Puan:\n");
        Phone.endGame();
        Phone.press(Canvas.RIGHT);
        Phone.shows("3366 Basla");
    }
}
