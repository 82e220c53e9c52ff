import static org.junit.Assert.*;

import org.junit.Test;

/** A buy-in below the table's minimum or above the balance is refused and asked for again; then the panel shows wide amounts. */
public class BuyInTest {

    @Test
    public void refusesABuyInOutsideTheMinimumAndTheBalance() throws Exception {
        final Phone p = Phone.boot();
        p.press(-2);
        p.press(-5);
        p.openTable(-6);
        final Object panel = p.panel();
        p.press('5');
        p.waitForMode(2);
        TableState table = (TableState) Phone.get(p.screen, "tableState");
        assertEquals(500, table.minBuyIn); // the minimum buy-in, $5

        // "$500" is offered; "$4" is below the minimum, "$5000" above the balance
        for (String amount : new String[]{"4", "5000"}) {
            for (int i = 0; i < 3; i++) {
                p.press(-8);
            }
            p.keys(amount);
            p.press('#');
            assertEquals(2, p.panelMode());
            assertEquals("$500", new String((char[]) Phone.get(panel, "inputBuffer"), 0, 4));
            assertEquals(0, table.seatStacks[5]);
        }
        p.press('#');
        p.waitForMode(3);
        assertEquals(50000, table.seatStacks[5]);

        // a wide pot and rake push the footer labels left; the panel draws them and goes on
        final PokerTableView view = (PokerTableView) panel;
        view.setPot(12345);
        view.setBet(0);
        view.setRake(125);
        p.waitFor(new Phone.Check() { public boolean ok() { return !(Boolean) Phone.get(view, "redrawFooter"); } });
    }
}
