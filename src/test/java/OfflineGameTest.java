import static org.junit.Assert.*;

import org.junit.Test;

/** An offline hand against the computer players, from the menu keys to the payout. */
public class OfflineGameTest {

    @Test
    public void playsAnOfflineHandToThePayout() throws Exception {
        final Phone p = Phone.boot();
        p.press(-2);
        p.press(-5); // Offline
        p.openTable(-6); // Create
        TableState table = p.sitDown('3');
        assertEquals(3, p.screen.mySeat);
        assertEquals(50000, table.seatStacks[3]);
        p.press('1'); // post the blind now
        String text = p.playToPayout();
        assertTrue(text, text.contains("PLAYER posts") && text.contains(" wins "));
        // above the $500 brought when the player wins alone, below when it loses; a split pot may give back just what it put in
        boolean split = text.indexOf(" wins ") != text.lastIndexOf(" wins ");
        assertTrue(text, text.contains("PLAYER wins") ? split || table.seatStacks[3] > 50000 : table.seatStacks[3] < 50000);
        assertTrue(table.pot > 0);
        if (text.contains("The River") && table.seatCards[3][0] >= 0) {
            assertTrue(((int[][]) Phone.get(p.screen, "bestHandRanks"))[0][0] > 0);
        }
    }
}
