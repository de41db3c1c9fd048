import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Best score: after a lower second game, game over still shows the first, kept as record 3. */
public class BestScoreTest {

    @Test
    public void lowerSecondGameKeepsTheBest() throws Exception {
        Phone.play();
        Phone.throwUntilScored();
        Phone.endGame();
        int best = Phone.score();
        Phone.press(Canvas.LEFT);
        Phone.shows("ac021e Puan:\n");
        Phone.endGame();
        assertEquals(best, Phone.score());
        assertEquals(String.valueOf(best), Phone.record(3));
    }
}
