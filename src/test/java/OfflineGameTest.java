import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** An offline hand against the computer players, from the menu keys to the payout. */
public class OfflineGameTest {

    @Test
    public void playsAnOfflineHandToThePayout() throws Exception {
        final Phone p = Phone.boot();
        p.press(-2);
        p.press(-5);
        p.waitFor(new Phone.Check() { public boolean ok() { return p.pixel(10, 60) == 0xFFFFFF; } }); // table options
        p.press(-6); // Create
        final Object panel = Phone.get(p.screen, "panelView");
        p.waitFor(new Phone.Check() { public boolean ok() { return Phone.get(p.screen, "tableState") != null && (Integer) Phone.get(panel, "mode") == 0; } });
        p.press('3');
        p.waitFor(new Phone.Check() { public boolean ok() { return (Integer) Phone.get(panel, "mode") == 2; } });
        p.press('#');
        p.waitFor(new Phone.Check() { public boolean ok() { return (Integer) Phone.get(panel, "mode") == 3; } });
        TableState table = (TableState) Phone.get(p.screen, "tableState");
        assertEquals(3, p.screen.mySeat);
        assertEquals(50000, table.seatStacks[3]);
        p.press('1'); // post the blind now

        Object view = Phone.get(p.screen, "tableView");
        List<String> log = new ArrayList<String>();
        int read = 0;
        long end = System.currentTimeMillis() + 150000;
        while (System.currentTimeMillis() < end && !joined(log).contains(" wins ")) {
            String[] lines = (String[]) Phone.get(view, "chatLines");
            int tail = (Integer) Phone.get(view, "chatTail");
            for (; read != tail; read = (read + 1) & 31) {
                log.add(lines[read]);
            }
            if ((Integer) Phone.get(panel, "mode") == 7) {
                p.press('2'); // check or call
            }
            Thread.sleep(50);
        }
        String text = joined(log);
        assertTrue(text, text.contains("PLAYER posts") && text.contains("The Flop") && text.contains(" wins "));
        assertNotEquals(50000, table.seatStacks[3]);
        assertTrue(table.handFlags > 0);
        if (text.contains("The River") && table.seatCards[3][0] >= 0) {
            assertTrue(((int[][]) Phone.get(p.screen, "bestHandRanks"))[0][0] > 0);
        }
    }

    static String joined(List<String> log) {
        StringBuilder b = new StringBuilder();
        for (String s : log) {
            b.append(s).append('\n');
        }
        return b.toString();
    }
}
