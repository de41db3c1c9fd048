import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The right soft key during play saves the game and opens the game's own menu. */
public class SaveTest {

    @Test
    public void rightSoftKeySavesAndOpensTheMenu() throws Exception {
        Phone.play();
        assertEquals("0", Phone.record(1));
        Phone.key(-7);
        Phone.shows("3366 Basla");
        assertEquals("100", Phone.record(1));
        assertTrue(Phone.record(2).length() > 40);
    }
}
