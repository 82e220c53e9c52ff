import static org.junit.Assert.*;

import org.junit.Test;

/** Online play against the stand-in server on this machine (the port in connectstring.dat). */
public class OnlineGameTest {

    @Test
    public void playsAnOnlineHandChatsLeavesOnItsTurnAndJoinsAgain() throws Exception {
        final StandInServer server = new StandInServer(7410, 1234);
        server.start();
        try {
            final Phone p = Phone.boot();
            p.press(-5); // Online
            p.keys("1234");
            p.press(-5);
            p.joinFirstListed();
            assertEquals(2, ((java.util.Vector<?>) Phone.get(p.screen, "lobbyTables")).size()); // the play-money tables
            TableState table = p.sitDown('3');
            assertEquals(10000, table.seatStacks[3]); // the table's maximum buy-in, $100
            p.press('1'); // post the blind
            String text = p.playToPayout();
            assertTrue(text, text.contains("PLAYER posts") && text.contains("<HOUSE> WELCOME") && text.contains(" wins "));
            assertTrue(table.seatCards[3][0] >= 0 || text.contains("PLAYER folds"));

            // chat window: row 6 of the table menu, letters by multi-tap, sent with the left soft key
            for (int i = 0; i < 3; i++) {
                p.press(-2);
            }
            p.press(-5);
            p.waitFor(new Phone.Check() { public boolean ok() { return (Integer) Phone.get(Phone.get(p.screen, "tableView"), "screenState") == 3; } });
            p.keys("44");
            p.press('3');
            p.press(-6);
            p.waitFor(new Phone.Check() { public boolean ok() { return server.chatLines.size() > 0; } });
            assertEquals("hd", server.chatLines.get(0));
            p.press(-7);

            // Leave on the own turn: the last row; the server folds the seat, and a table can be joined again
            p.waitForMode(7);
            long turn = System.currentTimeMillis();
            p.press(-2);
            p.press(-5);
            p.waitFor(new Phone.Check() { public boolean ok() { return p.menuRow() == 0; } });
            Thread.sleep(Math.max(0, turn + 23000 - System.currentTimeMillis())); // past the left turn's deadline
            p.press(-5); // Online
            p.joinFirstListed();
            p.press('3');
            p.waitForMode(2);
        } finally {
            server.stop();
        }
    }
}
