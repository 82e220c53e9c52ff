import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots MobilePoker on the headless phone host and drives it as a player does. */
class Phone {
    MobilePoker midlet;
    GameScreen screen;

    static Phone boot() throws Exception {
        return boot("memory");
    }

    static Phone boot(final String rms) throws Exception {
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[]{"--rms", rms, "--appclassloader", "system",
                        "--device", "org/microemu/device/large/device.xml", "MobilePoker"});
            }
        }).start();
        Phone p = new Phone();
        for (int i = 0; i < 600 && !(p.current() instanceof GameScreen && MIDletBridge.getCurrentMIDlet() != before); i++) {
            Thread.sleep(100);
        }
        p.midlet = (MobilePoker) MIDletBridge.getCurrentMIDlet();
        p.screen = (GameScreen) p.current();
        p.waitFor(new Check() { public boolean ok() { return p.pixel(38, 27) == 0x993300; } }); // menu drawn
        return p;
    }

    /** Reads the MIDlet's own display only: Display.getDisplay here could race the MIDlet's first call and make a second display. */
    Displayable current() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        DisplayAccess d = m instanceof MobilePoker ? MIDletBridge.getMIDletAccess(m).getDisplayAccess() : null;
        return d == null ? null : d.getCurrent();
    }

    void press(int key) throws InterruptedException {
        screen.keyPressed(key);
        Thread.sleep(250);
        screen.keyReleased(key);
        Thread.sleep(250);
    }

    void keys(String keys) throws InterruptedException {
        for (char c : keys.toCharArray()) {
            press(c);
        }
    }

    /** The RGB of one pixel of the game screen's buffer. */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((Image) get(screen, "screenBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** The main menu row the selection is drawn on, or -1. */
    int menuRow() {
        for (int r = 0; r < 6; r++) {
            if (pixel(38, 27 + 31 * r) == 0x993300) {
                return r;
            }
        }
        return -1;
    }

    Object panel() {
        return get(screen, "panelView");
    }

    int panelMode() {
        return (Integer) get(panel(), "mode");
    }

    void waitForMode(final int mode) throws Exception {
        waitFor(new Check() { public boolean ok() { return panelMode() == mode; } });
    }

    /** From the table options (the white fields shown) to the seat picker of the table. */
    void openTable(int softKey) throws Exception {
        waitFor(new Check() { public boolean ok() { return pixel(10, 60) == 0xFFFFFF; } });
        press(softKey);
        waitFor(new Check() { public boolean ok() { return get(screen, "tableState") != null && panelMode() == 0; } });
    }

    /** From the table options (online), Get list, then joins the first table listed. */
    void joinFirstListed() throws Exception {
        waitFor(new Check() { public boolean ok() { return pixel(10, 60) == 0xFFFFFF; } });
        press(-6);
        waitFor(new Check() { public boolean ok() { return get(screen, "lobbyTables") != null && !(Boolean) get(screen, "dialogOpen"); } });
        Thread.sleep(500);
        press(-5);
        waitFor(new Check() { public boolean ok() { return get(screen, "tableState") != null && panelMode() == 0; } });
    }

    /** Picks a seat, confirms the amount offered with #, and waits for "POST BLIND NOW?". */
    TableState sitDown(char seat) throws Exception {
        press(seat);
        waitForMode(2);
        press('#');
        waitForMode(3);
        return (TableState) get(screen, "tableState");
    }

    /** Checks or calls on each own turn until the payout is logged, every winner's line of it; returns the table log. */
    String playToPayout() throws Exception {
        Object view = get(screen, "tableView");
        StringBuilder log = new StringBuilder();
        int read = 0;
        long end = System.currentTimeMillis() + 150000;
        for (boolean paid = false; !paid && System.currentTimeMillis() < end; ) {
            // a split pot's other winners (event 20) follow the first one on the next frames
            paid = log.indexOf(" wins ") >= 0 && ((int[][]) get(screen, "eventQueue"))[(Integer) get(screen, "eventReadIndex")][0] != 20;
            String[] lines = (String[]) get(view, "textLines");
            for (int tail = (Integer) get(view, "textTail"); read != tail; read = (read + 1) & 31) {
                log.append(lines[read]).append('\n');
            }
            if (panelMode() == 7) {
                press('2');
            }
            Thread.sleep(50);
        }
        return log.toString();
    }

    interface Check {
        boolean ok() throws Exception;
    }

    void waitFor(Check c) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (c.ok()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
