/*
 * Starts a StandInServer that expects PIN 1234, then enters 4321. It waits until the server has
 * counted one refused login and the screen's pinCode is back to 0. It then checks that no table is
 * ready, and that cancelling returns to the first menu row.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/** The stand-in server refuses a wrong PIN; the client says so, and Cancel returns to the menu. */
public class WrongPinTest {

    @Test
    public void refusesAWrongPin() throws Exception {
        final StandInServer server = new StandInServer(7410, 1234);
        server.start();
        try {
            final Phone p = Phone.boot();
            p.press(-5);
            p.keys("4321");
            p.press(-5);
            p.waitFor(new Phone.Check() { public boolean ok() { return server.refusedLogins == 1 && p.screen.pinCode == 0; } });
            assertFalse((Boolean) Phone.get(p.screen, "tableReady"));
            p.midlet.commandAction((Command) Phone.get(p.midlet, "cancelCommand"), p.screen);
            p.waitFor(new Phone.Check() { public boolean ok() { return p.menuRow() == 0; } });
        } finally {
            server.stop();
        }
    }
}
