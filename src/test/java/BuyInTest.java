import static org.junit.Assert.*;

import org.junit.Test;

/** A buy-in below the table's minimum or above the balance is refused and asked for again. */
public class BuyInTest {

    @Test
    public void refusesABuyInOutsideTheMinimumAndTheBalance() throws Exception {
        final Phone p = Phone.boot();
        p.press(-2);
        p.press(-5);
        p.waitFor(new Phone.Check() { public boolean ok() { return p.pixel(10, 60) == 0xFFFFFF; } });
        p.press(-6);
        final Object panel = Phone.get(p.screen, "panelView");
        p.waitFor(new Phone.Check() { public boolean ok() { return Phone.get(p.screen, "tableState") != null && (Integer) Phone.get(panel, "mode") == 0; } });
        p.press('5');
        p.waitFor(new Phone.Check() { public boolean ok() { return (Integer) Phone.get(panel, "mode") == 2; } });
        TableState table = (TableState) Phone.get(p.screen, "tableState");
        assertEquals(500, table.potSize); // the minimum buy-in, $5

        // "$500" is offered; "$4" is below the minimum, "$5000" above the balance
        for (String amount : new String[]{"4", "5000"}) {
            for (int i = 0; i < 3; i++) {
                p.press(-8);
            }
            p.keys(amount);
            p.press('#');
            assertEquals(2, ((Integer) Phone.get(panel, "mode")).intValue());
            assertEquals("$500", new String((char[]) Phone.get(panel, "inputBuffer"), 0, 4));
            assertEquals(0, table.seatStacks[5]);
        }
        p.press('#');
        p.waitFor(new Phone.Check() { public boolean ok() { return (Integer) Phone.get(panel, "mode") == 3; } });
        assertEquals(50000, table.seatStacks[5]);
    }
}
