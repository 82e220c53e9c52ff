import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

import org.junit.Test;

/** The main menu's own jobs: start, Help, Settings, Best Hands and Exit. */
public class MenuJobsTest {

    @Test
    public void menuJobsWorkAndExitKeepsSettingsAndBestHands() throws Exception {
        final Phone p = Phone.boot("file");

        // Start: the menu, with wrap-around both ways
        assertEquals(0, p.menuRow());
        p.press(-1);
        assertEquals(5, p.menuRow());
        p.press(-2);
        assertEquals(0, p.menuRow());
        p.press(-2);
        assertEquals(1, p.menuRow());

        // Help opens the help form; Back returns to the menu
        p.press(-2);
        p.press(-5);
        p.waitFor(new Phone.Check() { public boolean ok() { return p.current() instanceof HelpForm; } });
        p.midlet.commandAction((Command) Phone.get(p.midlet, "backCommand"), p.current());
        p.waitFor(new Phone.Check() { public boolean ok() { return p.current() == p.screen && p.menuRow() == 0; } });

        // Settings: each option toggles with fire; a locked one (2, no sound loaded) does not
        int[] options = (int[]) Phone.get(p.screen, "optionValues");
        options[0] = 1;
        int[] toggled = {0, 1 - options[1], 1 - options[2], 1 - options[3]};
        p.press(-2);
        p.press(-2);
        p.press(-2);
        p.press(-5);
        Thread.sleep(300);
        assertEquals(-1, p.menuRow());
        for (int i = 0; i < 4; i++) {
            p.press(-5);
            p.press(-2);
        }
        assertArrayEquals(toggled, options);
        options[0] = 2;
        p.press(-5);
        assertEquals(2, options[0]);
        p.press(-7);
        p.waitFor(new Phone.Check() { public boolean ok() { return p.menuRow() == 0; } });

        // Best Hands opens over the whole screen and goes back to the menu
        p.screen.insertBestHand(6, new byte[]{0, 13, 26, 1, 14});
        for (int i = 0; i < 4; i++) {
            p.press(-2);
        }
        p.press(-5);
        p.waitFor(new Phone.Check() { public boolean ok() { return p.pixel(10, 300) == 0x00581C; } });
        p.press(-7);
        p.waitFor(new Phone.Check() { public boolean ok() { return p.menuRow() == 0; } });

        // Exit ends the MIDlet; the next start reads the settings and best hands back
        p.press(-1);
        p.press(-5);
        p.waitFor(new Phone.Check() { public boolean ok() { return !(p.current() instanceof GameScreen); } });
        Phone again = Phone.boot("file");
        assertNotSame(p.midlet, again.midlet);
        toggled[0] = 2;
        assertArrayEquals(toggled, (int[]) Phone.get(again.screen, "optionValues"));
        int[][] ranks = (int[][]) Phone.get(again.screen, "bestHandRanks");
        byte[][][] cards = (byte[][][]) Phone.get(again.screen, "bestHandCards");
        assertEquals(6, ranks[0][0]);
        assertArrayEquals(new byte[]{0, 13, 26, 1, 14}, cards[0][0]);
    }
}
