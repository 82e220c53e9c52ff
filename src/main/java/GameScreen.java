/*
 * Runs the poker client's full-screen interface on a single game thread. `run` first loads images,
 * fonts, sounds and the stored user data. It then loops over a main menu that opens online or
 * offline sessions, help, settings and the best-hands list until `running` is cleared. Every
 * screen draws into the private `screenBuffer` through `graphics` and polls `pendingKey`, which
 * `keyPressed` and `keyReleased` set. A session starts a `ControllerThread` and blocks in
 * `showMessage` until public methods such as `setupTable`, `setLobbyTables` or `attachHand` clear
 * `dialogOpen`. During play the `queue…` methods write into a 128-slot ring buffer that `playHand`
 * drains into `TableState` and the two views, and `serializeState`/`loadState` keep settings and
 * best hands as bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements `Runnable` so that `gameThread`, built in the constructor, runs `run()`. The thread
 * is only created here, so the owner has to start it.
 */
public class GameScreen extends GameCanvas implements Runnable {

    /**
     * Holds the last key code from `keyPressed`, and `keyReleased` resets it to 0. Most screens
     * compare it with a local `lastKey` so a held key acts only once. Several screens also write 0
     * here before they start waiting.
     */
    private int pendingKey;
    /**
     * Every layout coordinate and the size of `screenBuffer` assume this fixed 240 by 320 area.
     */
    private final int screenWidth = 240;
    private final int screenHeight = 320;

    // Basic flags and configuration
    public boolean running = true;      // Keeps the whole app running
    public boolean autoConnect = false;
    public boolean autoBlind;       // Set when the own blinds are posted at the next request
    public final int tableSize = 3;
    public final int startMode = 0;
    public final int defaultChoice = 2;

    /**
     * Used for the command listener, the help screen and the final exit call in `run`.
     */
    private MobilePoker midlet;
    private Command backCommand;         // Shown while a message screen is open
    private ControllerThread connection; // Online client or offline game logic
    private TableScreen tableView;
    private PokerTableView panelView;
    private FontRenderer fontSheet;
    private Graphics graphics; // GameCanvas double buffering graphics
    // Drawn by paint: the phone host makes a new GameCanvas buffer at each full-screen switch
    private final Image screenBuffer = Image.createImage( screenWidth, screenHeight );
    /**
     * Created in the constructor with this object as its `Runnable`. Starting it runs `loadAssets`
     * and then the main menu loop.
     */
    public Thread gameThread;
    private Random random = new Random(System.currentTimeMillis());
    public Font smallFont, normalFont, titleFont;

    private final int backgroundColor = 0x581C, borderColor = 0x3110, shadowColor = 0xA1BEA1, highlightColor = 0x9933; // Colors

    /**
     * The order must match the `switch` in `run` and the six precomputed positions in
     * `menuLabelX`.
     */
    private final String[] menuItems = {"Online", "Offline", "Help", "Settings", "Best Hands", "Exit"};

    // Strings used in this screen
    private final String[] uiStrings = {"Back", "Enter your PIN", "code to proceed", "OK", "Table Options",
                                       "Get list", "Create", "Cancel", "Online balance", "Offline balance",
                                       "The Flop", "The Turn", "The River", "Small Blind", "Big Blind", "Blind", "No", "Connection broken.", "Try to reconnect?"};
    /**
     * Each name lines up by index with `optionValues`. Index 0 controls sound, 1 the four-color
     * deck, 2 chat and 3 the offline timer.
     */
    private final String[] optionNames = {"Sound effects", "4-color deck", "Receive chat", "Offline timeout"};
    private final String[] tableSettingNames = {"Max players", "Limit", "Currency"}; // Labels in table setup screen
    private final String[] handRankNames = {"high card", "a pair", "two pair", "three of a kind", "a straight",
                                           "a flush", "a full house", "four of a kind", "a straight flush", "a royal straight flush"}; // Names of hand ranks
    private String[][] filterOptions = { // Choices shown in the table setup screen
        {"2", "5", "10", "Any"},
        {"$1-2", "$2-4", "$5-10", "$10-20", "$50-100", "Any"},
        {"Play", "Real", "Any"}};
    private int[] limits;  // Limits offered in the table setup screen
    private int[] limitCurrencies;  // Currency bits allowed for each limit
    /**
     * Passed to `setupTable` for offline play. The final -1 sits in the slot that `setupTable`
     * labels "Any", so it never gets a bet-range label of its own.
     */
    private final int[] offlineLimits = {100, 200, 500, 1000, 5000, -1};
    /**
     * Every offline limit carries only bit 1, which matches `currencyBits[0]`, the only currency
     * offered offline.
     */
    private final int[] offlineLimitCurrencies = {1, 1, 1, 1, 1, 1};
    /**
     * Indexed by column 0 of `savedSettings`. The final -1 goes with the "Any" label.
     */
    private final int[] maxPlayerOptions = {2, 5, 10, -1};
    /**
     * Indexed by column 2 of `savedSettings` and sent with `requestTables`. The final -1 goes with
     * the "Any" label.
     */
    private final int[] currencyCodes = {0, 1, -1};
    /**
     * Masks tested against `limitCurrencies` in the table setup screen. The last value, 3, has
     * both bits set, so with "Any" a limit is kept if it has either bit.
     */
    private final int[] currencyBits = {1, 2, 3};
    private final int[] menuLabelX = new int[6];  // Precalculated x locations of menu entries

    /**
     * A value of 0 means off and 1 means on. A value of 2 locks the option: `showSettings` refuses
     * to toggle it and draws its label in the third color. `run` sets 2 for sound when loading
     * fails.
     */
    private int[] optionValues = {1, 0, 1, 1};

    /**
     * Row 0 is online and row 1 is offline. Column 0 indexes `maxPlayerOptions` and column 2
     * indexes `currencyCodes`. Column 1 holds a limit amount rather than an index, so the online
     * default of 500 is a limit value.
     */
    private int[][] savedSettings = {{3, 500, 0}, {2, 100, 0}}; // Shown in table setup screen

    // Login information
    public int userId, sessionId, pinCode;

    public int messageY; // Y position of the next message line
    /**
     * `userName` is read from `userinfo.dat` in `loadAssets`. `playHand` compares it with the seat
     * names to find `mySeat`.
     */
    public String userName, clientCode;

    /**
     * The deadline from `queueOwnTurn` or `requestBlind`. It is handed to the panel's timed
     * prompts when events 27 and 28 are shown.
     */
    private long actionTimeout;
    /**
     * Filled with the 16 bytes that follow the user id in `userinfo.dat`.
     */
    public byte[] userToken = new byte[16];

    // Various helper flags used internally
    private boolean tableReady = false, dialogOpen = false, lobbyDirty, handRunning, actionPending;
    /**
     * `isOnline` selects which best-hands list `insertBestHand` writes to. `sessionOver` ends the
     * loop in `runSession`.
     */
    private boolean isOnline, sessionOver;

    /**
     * The lobby entry of the table being played. It is null while the player is still choosing,
     * and `runSession` uses that null to stay in table setup and the lobby.
     */
    private PlayerEntry currentTable;
    private TableState tableState; // Holds current table state like who is sitting where
    /**
     * Replaced as a whole by `setLobbyTables`. `addTable`, `removeTable` and `setTablePlayers`
     * edit it in place and set `lobbyDirty` so the lobby redraws.
     */
    private Vector lobbyTables;

    private ImageLoader resourceLoader = new ImageLoader(); // Loads image sets from resource packs

    private SoundPlayer soundPlayer;
    /**
     * Sound indexes used by `play()` follow this order: 0 check, 1 call, 2 raise, 3 fold, 4 card,
     * 5 alert, 6 win. `soundMimeTypes` must stay parallel to this array.
     */
    private final String[] soundFiles = {"/check.mid", "/call.mid", "/raise.mid", "/fold.mid", "/card.mid", "/alert.mid", "/win.mid"};
    private final String[] soundMimeTypes = {"audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi"};
    /**
     * Both balances are in cents, as `formatMoney` expects. The table's `currencyType` of 1
     * selects `realBalance`, and any other value selects `playBalance`.
     */
    private int realBalance, playBalance;

    /**
     * The event code of the last own action that was queued, or -1 after another seat acts. The
     * `queue…` methods use it to drop a repeated own action.
     */
    private int lastActionCode;
    /**
     * `mySeat` is -1 while not seated. `preselection` is 0 for none, or 1 to 3 for the advance
     * actions tested in event 27, with `preselectionLimit` as the amount bound.
     */
    public int mySeat, preselection, preselectionLimit;

    // Circular queue of table events waiting to be shown
    private int[][] eventQueue = new int[128][3];
    /**
     * The two indexes are equal when the queue is empty. Both wrap with `& 127`, and only
     * `playHand` advances `eventReadIndex`.
     */
    private int eventReadIndex, eventWriteIndex;
    private int[][] bestHandRanks = new int[2][7];       // Best hands, offline and online
    /**
     * Five card bytes per slot, parallel to `bestHandRanks`. Only slots 0 to 5 are saved and
     * shown. Slot 6 only takes the entry that `insertBestHand` pushes out of the top six.
     */
    private byte[][][] bestHandCards = new byte[2][7][5];

    // Constructor called by MIDlet
    public GameScreen(MobilePoker midlet, Command backCommand) {
        // `false` keeps key events flowing to `keyPressed` and `keyReleased`, which feed
        // `pendingKey`.
        super( false );

        setFullScreenMode( true );

        this.midlet = midlet;
        this.backCommand = backCommand;
        // Every screen draws through this `Graphics` into `screenBuffer`, and `paint` copies that
        // buffer to the display.
        graphics = screenBuffer.getGraphics();

        smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        normalFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
        titleFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );
        // Command events go to the midlet, including the `backCommand` added by `showMessage`.
        setCommandListener( midlet );

        // The thread is created but not started, so `run` does nothing until the owner starts
        // `gameThread`.
        gameThread = new Thread( this );
    }

    /**
     * Loads everything the screens and views need, in a fixed order. The intro image is drawn
     * first, then the font sheet and image packs, then the sound player, then the user files. At
     * the end it sleeps until at least 3.5 seconds have passed since it began.
     */
    private void loadAssets() {
        // Used to show the loading screen in at least this amount of time
        final long introPauseEnd = System.currentTimeMillis() + 3500;
        int i;

        try {
            graphics.setColor( backgroundColor );
            graphics.fillRect( 0, 0, screenWidth, screenHeight );
            Image introImage = null;
            introImage = Image.createImage( "/intro.png" );
            graphics.drawImage( introImage, 12, 72, Graphics.TOP | Graphics.LEFT );
            introImage = null;
            // Any failure while loading or drawing the intro is ignored, which leaves just the
            // filled background.
            flushGraphics();
        } catch (Exception e) {
        }

        // Calculate texts locations
        for (i = 0; i < 6; ++i) {
            // Centers each label. For example, a label 60 pixels wide on the 240-pixel screen
            // starts at x = (240 - 60) / 2 = 90.
            menuLabelX[i] = (screenWidth - titleFont.stringWidth( menuItems[i] )) / 2;
        }

        try {
            // If `font.png` cannot be loaded, `fontSheet` stays null and is still passed to both
            // views.
            fontSheet = new FontRenderer( Image.createImage( "/font.png" ) );
        } catch (Exception e) {
        }

        // Load image sets from the resource packs
        Image[] avatarImages = new Image[10];
        // Each pack fills its array starting at index 0. The array sizes are the most images each
        // view can receive.
        resourceLoader.loadImages( "/avatars.pig", avatarImages, 0 );
        Image[] tableImages = new Image[30];
        resourceLoader.loadImages( "/tablepieces.pig", tableImages, 0 );
        Image[] halosImages = new Image[10];
        resourceLoader.loadImages( "/halos.pig", halosImages, 0 );

        // The views get the same `graphics`, so everything they draw lands in `screenBuffer` too.
        tableView = new TableScreen( this, fontSheet, smallFont, titleFont, graphics, avatarImages, halosImages, tableImages );

        Image[] panelImages = new Image[16];
        resourceLoader.loadImages( "/panelgrfx.pig", panelImages, 0 );

        panelView = new PokerTableView( this, fontSheet, graphics, panelImages );
        soundPlayer = new SoundPlayer( soundFiles, soundMimeTypes );
        // The player starts here, and `run` asks `isLoaded()` right after this method returns.
        soundPlayer.start();

        try {
            // The layout read here is an int user id, 16 token bytes, an int session id, then up
            // to 16 bytes of name. A missing or short resource throws into the empty catch, which
            // leaves the rest of the fields (including `userName`) at their defaults.
            InputStream in = getClass().getResourceAsStream("/userinfo.dat");
            DataInputStream dataIn = new DataInputStream(in);
            userId = dataIn.readInt();

            for (i = 0; i < 16; ++i) {
                userToken[i] = dataIn.readByte();
            }

            sessionId = dataIn.readInt();
            // Read username
            byte[] usernameBytes = new byte[16];
            // `read` returns at most 16 bytes, or -1 at the end of the stream. Only a positive
            // count becomes the name, decoded with the platform's default charset.
            int bytesRead = dataIn.read(usernameBytes);

            if (bytesRead > 0) {
                userName = new String(usernameBytes, 0, bytesRead);
            } else {
                userName = "Homer";
            }
            in.close();

            // Read the client code
            in = getClass().getResourceAsStream("/clientcode.dat");
            dataIn = new DataInputStream(in);
            dataIn.readInt();
            bytesRead = dataIn.read(usernameBytes);

            if (bytesRead > 0) {
                clientCode = new String(usernameBytes, 0, bytesRead);
            }
            in.close();
            usernameBytes = null;
            in = null;
        } catch (Exception e) {
        }

        // Sleeps only when more than 100 ms of the pause remain. For example, if loading took 3000
        // ms, the thread sleeps about 500 ms more.
        if (introPauseEnd > System.currentTimeMillis() + 100) {
            try {
                Thread.sleep( introPauseEnd - System.currentTimeMillis() );
            } catch (Exception e) {
            }
        }
    }

    // Game thread's method that does everything
    public void run() {
        // Must come first, because the menu, views and `soundPlayer` used below are all created
        // inside `loadAssets`.
        loadAssets(); // Startup loading

        // A value of 2 locks the sound option in `showSettings`. `runSession` then also leaves
        // sound off, because it enables sound only for the value 1.
        if (!soundPlayer.isLoaded()) {
            optionValues[ 0 ] = 2; // Sounds not available, sound option is locked
        }

        // Start showing main screen
        while (running) {
            // The returned index follows `menuItems`. `showMainMenu` returns -1 when `running`
            // drops, which matches no case, so the loop ends.
            switch (showMainMenu()) {
                case 0:
                    runSession( true );
                    break;
                case 1:
                    runSession( false );
                    break;
                case 2:
                    midlet.showHelp();
                    break;
                case 3:
                    showSettings();
                    break;
                case 4:
                    showBestHands();
                    break;
                case 5:
                    running = false;
                    break;
            }
        }
        // Reached only after Exit or `stopGame`. It stops the sound player before asking the
        // midlet to exit.
        soundPlayer.shutdown();
        midlet.exitIfRunning();
    }

    // Thread call to stop everything
    public void stopGame()
    {
        // Every screen loop and the outer loop in `run` test `running`, so this ends the game
        // thread after its current screen returns.
        running = false;
    }

    // Displays main menu and asks user to make a selection
    private int showMainMenu() {
        // Index of the last entry, Exit. It sets the wrap-around for the up and down keys.
        final int lastEntry = 5;
        int selected = -1;
        int row = 0;
        // Starts equal to the select key code, so a select key still held from an earlier screen
        // does not pick an entry at once.
        int lastKey = -5;
        Image selectionImage = null;
        Image menuSegment = null;

        try {
            graphics.setColor( backgroundColor );
            graphics.fillRect( 0, 0, screenWidth, screenHeight );
            Image menuImage = null;
            // Bottom menu has separate image
            menuImage = Image.createImage( "/menu.png" );
            graphics.drawImage( menuImage, 8, 216, Graphics.TOP | Graphics.LEFT );
            menuImage = null;

            selectionImage = Image.createImage( "/selection.png" );
            menuSegment = Image.createImage( "/menusegment.png" );
        } catch (Exception e) {
        }

        graphics.setFont( titleFont );

        while (running && selected < 0) {
            if (pendingKey != lastKey) { // Don't repeat same key twice
                lastKey = pendingKey;

                if (lastKey == -5) {
                    selected = row;
                } else if (lastKey == -1) {
                    // Adding `lastEntry` and taking the result modulo 6 steps back one row without
                    // going negative. Row 0 becomes (0 + 5) % 6 = 5, the Exit row.
                    row = (row + lastEntry) % (lastEntry + 1);
                } else if (lastKey == -2) {
                    // Steps down one row, so row 5 wraps to (5 + 1) % 6 = 0.
                    row = (row + 1) % (lastEntry + 1);
                }
            }

            graphics.setColor( backgroundColor );
            // Clear previous frame
            graphics.fillRect( 0, 0, screenWidth, 216 );

            for (int i = 0; i < 6; ++i) {
                graphics.drawImage( menuSegment, 43, 26 + i * 31, Graphics.TOP | Graphics.LEFT );
            }

            // The selection image is drawn after the six segments, so it covers the segment of the
            // current row. The row spacing is 31 pixels.
            graphics.drawImage( selectionImage, 36, 26 + row * 31, Graphics.TOP | Graphics.LEFT );

            for (int i = 0; i < 6; ++i) {

                if (i == row) {
                    graphics.setColor( 0xFFFFFF );
                } else {
                    graphics.setColor( 0x000000 );
                }
                graphics.drawString( menuItems[i], menuLabelX[i], 28 + i * 31, Graphics.TOP | Graphics.LEFT );
            }
            // A 100 ms poll: the menu redraws and checks `pendingKey` about ten times a second.
            flushGraphics();
            try {
                Thread.sleep( 100 );
            } catch (InterruptedException e) {
            }
        }
        return selected;
    }

    // Settings screen with check boxes
    private void showSettings() {
        int row = 0;
        // Starts at the select key code for the same reason as in `showMainMenu`: a select key
        // still held from before does not toggle the first option.
        int lastKey = -5;
        int blinkState = 0;
        int screenOpen = 1;
        Sprite checkboxes = null;
        // Indexed by the option value, so a locked option (value 2) gets the third color.
        int[] colors = {0xFFFFFF, 0xFFFFFF, 0x888888};

        try {
            // Cut into 30 by 30 frames. The frame shown for each option is its value in
            // `optionValues`.
            checkboxes = new Sprite( Image.createImage( "/checkboxes.png" ), 30, 30 );
        } catch (Exception e) {
        }

        // Row i sits at y = 58 + 35i, so the fourth option (i = 3) is at y 163.
        final int firstEntryY = 43 + 15;
        final int entrySpacing = 35;

        graphics.setColor( backgroundColor );
        graphics.fillRect( 0, 0, screenWidth, screenHeight );

        graphics.setColor( 0xFFFFFF );
        graphics.setFont( titleFont );
        graphics.drawString( menuItems[ 3 ], (screenWidth - titleFont.stringWidth( menuItems[ 3 ] )) / 2, 23, Graphics.TOP | Graphics.LEFT );
        graphics.drawString( uiStrings[ 0 ], screenWidth - 1 - titleFont.stringWidth( uiStrings[ 0 ] ), screenHeight - titleFont.getHeight(), Graphics.TOP | Graphics.LEFT );

        graphics.setFont( normalFont );
        // The full list is drawn once. The loop below repaints only the checkbox area of the
        // current row.
        for (int i = 0; i < optionNames.length; i++) {
            checkboxes.setPosition( 20, firstEntryY + i * entrySpacing );
            checkboxes.setFrame( optionValues[ i ] );
            checkboxes.paint( graphics );

            graphics.setColor( colors[ optionValues[ i ] ] );
            graphics.drawString( optionNames[ i ], 61, firstEntryY + 5 + i * entrySpacing, Graphics.TOP | Graphics.LEFT );
        }

        while (running && screenOpen != 0) {
            ++blinkState;

            graphics.setColor( backgroundColor );
            // Clears the box area and its highlight frame before the checkbox is redrawn. Without
            // this, the blinking frame would stay on screen.
            graphics.fillRect( 18, firstEntryY - 2 + row * entrySpacing, 34, 34 );

            checkboxes.setPosition( 20, firstEntryY + row * entrySpacing );
            checkboxes.setFrame( optionValues[ row ] );
            checkboxes.paint( graphics );

            if (pendingKey != lastKey) {
                lastKey = pendingKey;
                // Toggles between 0 and 1 only. A locked value of 2 ignores the select key.
                if (lastKey == -5 && optionValues[ row ] < 2) {
                    optionValues[ row ] = 1 - optionValues[ row ];
                } else if (lastKey == -1) {
                    if (--row < 0) {
                        row = optionNames.length - 1;
                    }
                } else if (lastKey == -2) {
                    ++row;
                    if (row == optionNames.length) {
                        row = 0;
                    }
                } else if (lastKey == -7) {
                    // Closing keeps the changed values in `optionValues`. They persist only
                    // through `serializeState`.
                    screenOpen = 0;
                }
            }
            // Bit 1 of the counter changes every two frames. The frame is therefore drawn on two
            // 100 ms frames and left off on the next two.
            if ((blinkState & 2) == 0) {
                graphics.setColor( 0xFFFFFF );
                graphics.drawRect( 18, firstEntryY - 2 + row * entrySpacing, 33, 33 );
                graphics.drawRect( 19, firstEntryY - 1 + row * entrySpacing, 31, 31 );
            }
            flushGraphics();
            try {
                Thread.sleep( 100 );
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Shows one of the two best-hands lists at a time. It redraws the list only after each key
     * press, swaps lists on -6 and closes on -7.
     */
    private void showBestHands() {
        int row = 0;
        int screenOpen = 1;
        // Indexes 0 and 1 are the titles for `row`. Index `row + 2` is the soft key label naming
        // the other list, so the offline list (row 0) shows "Online".
        String[] handTitles = {"Best Offline Hands", "Best Online Hands", "Online", "Offline"};
        Sprite cards = null;
        // Opens on the online list when its top rank is higher than the offline one.
        if (bestHandRanks[ 1 ][ 0 ] > bestHandRanks[ 0 ][ 0 ]) {
            row = 1;
        }

        try {
            // The sheet is cut into 10 by 13 frames. Frames 0 to 51 are rank faces by suit, and
            // frames from 52 on are suit symbols.
            cards = new Sprite( Image.createImage( "/panelcards.png" ), 10, 13 );
        } catch (IOException e) {
        }

        while (running && screenOpen != 0) {
            graphics.setColor( backgroundColor );
            graphics.fillRect( 0, 0, screenWidth, screenHeight );

            graphics.setColor( 0xFFFFFF );
            graphics.setFont( titleFont );
            graphics.drawString( handTitles[ row ], (screenWidth - titleFont.stringWidth( handTitles[ row ] )) / 2, 8, Graphics.TOP | Graphics.LEFT );
            graphics.drawString( uiStrings[ 0 ], screenWidth - 1 - titleFont.stringWidth( uiStrings[ 0 ] ), screenHeight - titleFont.getHeight(), Graphics.TOP | Graphics.LEFT );
            graphics.drawString( handTitles[ row + 2 ], 1, screenHeight - titleFont.getHeight(), Graphics.TOP | Graphics.LEFT );

            for (int j = 0; j < 6; j++) {
                // Slots with rank 0 or below are skipped, and this includes slots never filled.
                if (bestHandRanks[ row ][ j ] > 0) {
                    graphics.drawString( (j + 1) + ".", 32, 50 + j * 32, Graphics.TOP | Graphics.LEFT );
                    for (int i = 0; i < 5; i++) {
                        // Two overlapping white rectangles, one wider and one taller, give the
                        // card outline its stepped corners.
                        graphics.fillRect( 60 + i * 24, 49 + j * 32, 22, 26 );
                        graphics.fillRect( 61 + i * 24, 48 + j * 32, 20, 28 );

                        // A card byte encodes suit * 13 + rank. For example, 27 gives suit 2, rank
                        // 1 and face frame 27.
                        int cardSuit = bestHandCards[ row ][ j ][ i ] / 13;
                        int cardFrame = 13 * cardSuit;
                        int cardRank = bestHandCards[ row ][ j ][ i ] % 13;
                        // Remap suit frames when the 4-color deck is off
                        if (optionValues[ 1 ] == 0) {
                            if (cardSuit == 0) {
                                cardSuit = 4;
                                cardFrame = 39;
                            } else if (cardSuit == 1) {
                                cardSuit = 5;
                                cardFrame = 26;
                            }
                        }

                        cards.setFrame( cardFrame + cardRank );
                        cards.setPosition( 62 + i * 24, 50 + j * 32 );
                        cards.paint( graphics );

                        cards.setFrame( cardSuit + 52 );
                        cards.setPosition( 70 + i * 24, 65 + j * 32 );
                        cards.paint( graphics );
                    }
                }
            }
            flushGraphics();
            // Clearing the key first means the inner loop waits for a new key press before it
            // redraws or acts.
            pendingKey = 0;
            while (running && screenOpen != 0 && pendingKey == 0) {
                try {
                    Thread.sleep( 100 );
                } catch (InterruptedException e) {
                }
            }
            if (pendingKey == -6) {
                row = 1 - row;
            } else if (pendingKey == -7) {
                screenOpen = 0;
            }
        }
    }

    // Asks for table options
    private boolean runTableSetup(boolean isOnline) {
        int row = 0;
        // Together with the clear of `pendingKey` below, a 0 here lets the first new key press
        // act.
        int lastKey = 0;
        int blinkState = 0;
        boolean tableSetupOpen = true;
        int screenOpen = 1;
        int[] selected = new int[ tableSettingNames.length ];
        int[] optionCounts = new int[ tableSettingNames.length ];
        Image fieldImage = null;

        final int firstEntryY = 43 + 15;
        final int entrySpacing = 35;

        try {
            fieldImage = Image.createImage( "/field.png" );
        } catch (Exception e) {
        }

        graphics.setColor( backgroundColor );
        graphics.fillRect( 0, 0, screenWidth, screenHeight );

        graphics.setColor( 0xFFFFFF );
        graphics.setFont( titleFont );
        graphics.drawString( uiStrings[ 4 ], (screenWidth - titleFont.stringWidth( uiStrings[ 4 ] )) / 2, 20, Graphics.TOP | Graphics.LEFT );
        graphics.drawString( uiStrings[ 0 ], screenWidth - 1 - titleFont.stringWidth( uiStrings[ 0 ] ), screenHeight - titleFont.getHeight(), Graphics.TOP | Graphics.LEFT );
        graphics.drawString( uiStrings[ isOnline ? 5 : 6 ], 1, screenHeight - titleFont.getHeight(), Graphics.TOP | Graphics.LEFT );

        graphics.setFont( normalFont );
        graphics.drawString( uiStrings[ isOnline ? 8 : 9 ], (screenWidth - normalFont.stringWidth( uiStrings[ isOnline ? 8 : 9 ] )) / 2, 190, Graphics.TOP | Graphics.LEFT );
        graphics.drawString( "Real: " + formatMoney( realBalance ), (screenWidth - normalFont.stringWidth( "Real: " + formatMoney( realBalance ) )) / 2, 210, Graphics.TOP | Graphics.LEFT );
        graphics.drawString( "Play: " + formatMoney( playBalance ), (screenWidth - normalFont.stringWidth( "Play: " + formatMoney( playBalance ) )) / 2, 230, Graphics.TOP | Graphics.LEFT );

        graphics.setFont( normalFont );
        graphics.setColor( 0xFFFFFF );
        for (int i = 0; i < tableSettingNames.length; i++) {
            graphics.drawString( tableSettingNames[ i ], screenWidth / 2, firstEntryY + 7 + i * entrySpacing, Graphics.TOP | Graphics.LEFT );
            // Copies the saved indexes. Column 1 holds an amount rather than an index and is
            // replaced by the lookup just below.
            selected[ i ] = savedSettings[ isOnline ? 0 : 1 ][ i ];
            optionCounts[ i ] = filterOptions[ i ].length - (isOnline ? 0 : 1); // Skip the "Any" option that is not used offline
        }
        if (!isOnline) {
            // Offline play offers only the first currency.
            optionCounts[ 2 ] = 1;
        }

        // The default is the last entry, "Any". The saved limit is stored as an amount, not an
        // index, so it is looked up in limits.
        selected[ 1 ] = limits.length - 1;
        // When several limits match, the last one wins. When none match, the index stays at the
        // last entry. For example, an offline saved limit of 100 gives index 0.
        for (int i = 0; i < limits.length; ++i) {
            if (limits[ i ] == savedSettings[ isOnline ? 0 : 1 ][ 1 ]) {
                selected[ 1 ] = i;
            }
        }
        pendingKey = 0;
        while (running && screenOpen != 0) {
            ++blinkState;
            graphics.setClip( 0, 0, screenWidth, screenHeight );
            for (int i = 0; i < tableSettingNames.length; i++) {
                graphics.drawImage( fieldImage, 6, firstEntryY + i * entrySpacing, Graphics.TOP | Graphics.LEFT );
            }
            graphics.setColor( 0x000000 );
            // The clip limits option text to the 91-pixel field starting at x 13. Text is centered
            // on x 58.
            graphics.setClip( 13, 0, 91, screenHeight );
            for (int i = 0; i < tableSettingNames.length; i++) {
                if (normalFont.stringWidth( filterOptions[ i ][ selected[ i ] ] ) < 91) {
                    graphics.setFont( normalFont );
                    graphics.drawString( filterOptions[ i ][ selected[ i ] ], 58 - normalFont.stringWidth( filterOptions[ i ][ selected[ i ] ] ) / 2, firstEntryY + 7 + i * entrySpacing, Graphics.TOP | Graphics.LEFT );
                } else {
                    // Use smaller font if option text could not fit
                    graphics.setFont( smallFont );
                    graphics.drawString( filterOptions[ i ][ selected[ i ] ], 58 - smallFont.stringWidth( filterOptions[ i ][ selected[ i ] ] ) / 2, firstEntryY + 9 + i * entrySpacing, Graphics.TOP | Graphics.LEFT );
                }
            }
            graphics.setClip( 0, 0, screenWidth, screenHeight );

            if (pendingKey != lastKey) {
                lastKey = pendingKey;
                if (lastKey == -5 || lastKey == -4) {
                    // Moves forward with wrap-around. For example, with five offline limits, index
                    // 4 goes to 0.
                    selected[ row ] = (selected[ row ] + 1) % optionCounts[ row ];
                    // Skip limits not offered in the chosen currency
                    while ((row == 1 || row == 2) && (limitCurrencies[ selected[ 1 ] ] & currencyBits[ selected[ 2 ] ]) == 0) {
                        selected[ 1 ] = (selected[ 1 ] + 1) % optionCounts[ 1 ];
                    }
                } else if (lastKey == -3) {
                    // Adding the count before subtracting 1 keeps the modulo from going negative,
                    // so index 0 goes to count - 1.
                    selected[ row ] = (selected[ row ] + optionCounts[ row ] - 1) % optionCounts[ row ];
                    while ((row == 1 || row == 2) && (limitCurrencies[ selected[ 1 ] ] & currencyBits[ selected[ 2 ] ]) == 0) {
                        selected[ 1 ] = (selected[ 1 ] + optionCounts[ 1 ] - 1) % optionCounts[ 1 ];
                    }
                } else if (lastKey == -1) {
                    if (--row < 0) {
                        row = tableSettingNames.length - 1;
                    }
                } else if (lastKey == -2) {
                    ++row;
                    if (row == tableSettingNames.length) {
                        row = 0;
                    }
                } else if (lastKey == -7 || lastKey == -6) {
                    // -6 confirms and -7 goes back. Both close the screen and save the selections.
                    tableSetupOpen = lastKey == -6;
                    screenOpen = 0;
                }
            }
            if ((blinkState & 2) == 0) {
                graphics.setColor( 0xFFFFFF );
                graphics.drawRect( 7, firstEntryY + 1 + row * entrySpacing, 102, 33 );
                graphics.drawRect( 8, firstEntryY + 2 + row * entrySpacing, 100, 31 );
            }
            flushGraphics();
            try {
                Thread.sleep( 100 );
            } catch (InterruptedException e) {
            }
        }
        for (int i = 0; i < tableSettingNames.length; i++) {
            savedSettings[ isOnline ? 0 : 1 ][ i ] = selected[ i ];
        }
        // The limit column is stored as the amount, not the index, so it still maps correctly if a
        // later `setupTable` changes the list. Choosing "Any" offline stores -1.
        savedSettings[ isOnline ? 0 : 1 ][ 1 ] = limits[ selected[ 1 ] ];

        return tableSetupOpen;
    }

    // Asks for the numeric PIN code
    private int readPin() {
        int pos = 0;
        int pinValue = 0;
        int screenOpen = 1;
        // Starts at the select key code, so a held select key does not confirm an empty PIN at
        // once.
        int lastKey = -5;
        // The nine stars cap the PIN at nine digits, so the largest value, 999999999, still fits
        // in an int.
        char[] stars = {'*', '*', '*', '*', '*', '*', '*', '*', '*'};
        int[] pinDigits = new int[ stars.length ];

        graphics.setColor( backgroundColor );
        graphics.fillRect( 0, 0, screenWidth, screenHeight );

        graphics.setColor( 0xFFFFFF );
        graphics.setFont( titleFont );
        graphics.drawString( uiStrings[ 1 ], (screenWidth - titleFont.stringWidth( uiStrings[ 1 ] )) / 2, 37, Graphics.TOP | Graphics.LEFT );
        graphics.drawString( uiStrings[ 2 ], (screenWidth - titleFont.stringWidth( uiStrings[ 2 ] )) / 2, 62, Graphics.TOP | Graphics.LEFT );

        final int pinBoxWidth = titleFont.charWidth( '*' ) * stars.length + 2;
        final int pinBoxHeight = titleFont.getHeight();

        graphics.drawString( uiStrings[ 0 ], screenWidth - 1 - titleFont.stringWidth( uiStrings[ 0 ] ), screenHeight - titleFont.getHeight(), Graphics.TOP | Graphics.LEFT );
        graphics.drawString( uiStrings[ 3 ], 1, screenHeight - titleFont.getHeight(), Graphics.TOP | Graphics.LEFT );
        // Three offset rectangles in different colors draw a bevelled frame around the entry box.
        graphics.setColor( borderColor );
        graphics.drawRect( (screenWidth - pinBoxWidth) / 2 - 2, 100, pinBoxWidth + 2, pinBoxHeight + 2 );
        graphics.setColor( shadowColor );
        graphics.drawRect( (screenWidth - pinBoxWidth) / 2 - 1, 101, pinBoxWidth + 2, pinBoxHeight + 2 );
        graphics.setColor( 0x000000 );
        graphics.drawRect( (screenWidth - pinBoxWidth) / 2 - 1, 101, pinBoxWidth + 1, pinBoxHeight + 1 );

        while (running && screenOpen != 0) {
            graphics.setColor( 0xFFFFFF );
            // The box interior is cleared every frame, so a deleted digit's star disappears.
            graphics.fillRect( (screenWidth - pinBoxWidth) / 2, 102, pinBoxWidth, pinBoxHeight );

            if (pendingKey != lastKey) {
                lastKey = pendingKey;
                // Builds the number from the digits entered. For example, 0, 4, 2 gives 42,
                // because leading zeros are lost. With no digits the result is 0, and `runSession`
                // treats 0 as not logging in.
                if (lastKey == -5 || lastKey == -6) {
                    pinValue = 0;
                    for (int i = 0; i < pos; i++) {
                        pinValue = pinValue * 10 + pinDigits[ i ];
                    }
                    screenOpen = 0;
                } else if (lastKey == -3 || lastKey == -8) {
                    // Either of these key codes deletes the last digit. With no digits entered it
                    // does nothing.
                    if (pos > 0) {
                        --pos;
                    }
                } else if (lastKey >= '0' && lastKey <= '9' && pos < pinDigits.length) {
                    pinDigits[ pos++ ] = lastKey - '0';
                } else if (lastKey == -7) {
                    screenOpen = 0;
                }
            }

            if (pos > 0) {
                graphics.setColor( 0x000000 );
                graphics.drawChars( stars, 0, pos, (screenWidth - pinBoxWidth) / 2 + 1, 102, Graphics.TOP | Graphics.LEFT );
            }
            flushGraphics();
            try {
                Thread.sleep( 100 );
            } catch (InterruptedException e) {
            }
        }

        return pinValue;
    }

    // Serializes settings and best hands for saving
    public byte[] serializeState() {
        // Only an initial capacity. The output is 4 + 2 × (1 + 4 + 1) + 2 × 6 × (4 + 5) = 124
        // bytes.
        final int stateBufferSize = 200;

        ByteArrayOutputStream stateData = new ByteArrayOutputStream( stateBufferSize );
        DataOutputStream dataOut;

        try {
            dataOut = new DataOutputStream( stateData );

            for (int i = 0; i < 4; i++) {
                dataOut.writeByte( optionValues[ i ] );
            }
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 3; j++) {
                    if (j != 1) {
                        // Columns 0 and 2 are small indexes and fit in one byte each. Column 1 is
                        // a limit amount such as 500, or -1, so it is written as an int.
                        dataOut.writeByte( savedSettings[ i ][ j ] );
                    } else {
                        dataOut.writeInt( savedSettings[ i ][ j ] );
                    }
                }
            }
            for (int i = 0; i < 2; i++) {
                // Only slots 0 to 5 are written. Slot 6 is the overflow slot used by
                // `insertBestHand`.
                for (int j = 0; j < 6; j++) {
                    dataOut.writeInt( bestHandRanks[ i ][ j ] );
                    for (int k = 0; k < 5; k++) {
                        dataOut.writeByte( bestHandCards[ i ][ j ][ k ] );
                    }
                }
            }

        } catch (Exception e) {
        }
        // On an exception, the bytes written up to that point are still returned.
        return stateData.toByteArray();
    }

    // Restores settings and best hands saved by serializeState
    public void loadState(byte[] stateData) {
        ByteArrayInputStream stateBuffer = new ByteArrayInputStream( stateData );
        DataInputStream dataIn;
        try {
            dataIn = new DataInputStream( stateBuffer );
            for (int i = 0; i < 4; i++) {
                optionValues[ i ] = dataIn.readByte();
            }
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 3; j++) {
                    if (j != 1) {
                        savedSettings[ i ][ j ] = dataIn.readByte();
                    } else {
                        savedSettings[ i ][ j ] = dataIn.readInt();
                    }
                }
            }

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 6; j++) {
                    bestHandRanks[ i ][ j ] = dataIn.readInt();
                    for (int k = 0; k < 5; k++) {
                        bestHandCards[ i ][ j ][ k ] = (byte) dataIn.readByte();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // Inserts a hand into the sorted best hands list
    public void insertBestHand(int handRank, byte[] handCards) {
        int pos = 6;
        int opt = isOnline ? 1 : 0;
        // Starting at 6 lets the lowest of the top six move into slot 6, which is then overwritten
        // or ignored.
        while (pos > 0 && bestHandRanks[ opt ][ pos - 1 ] < handRank) {
            bestHandRanks[ opt ][ pos ] = bestHandRanks[ opt ][ pos - 1 ];

            for (int c = 0; c < 5; ++c) {
                bestHandCards[ opt ][ pos ][ c ] = bestHandCards[ opt ][ pos - 1 ][ c ];
            }
            --pos;
        }
        bestHandRanks[ opt ][ pos ] = handRank;

        for (int c = 0; c < 5; ++c) {
            bestHandCards[ opt ][ pos ][ c ] = handCards[ c ];
        }
    }

    /**
     * Runs an online or offline session. It asks for a PIN when needed, starts a connection, loops
     * through table setup and the lobby until a table is joined, then plays. After a break it
     * offers to reconnect and repeats until `sessionOver` is set.
     */
    private void runSession(boolean isOnline) {
        this.isOnline = isOnline;

        // Sound is on only for option value 1, so both off (0) and locked (2) keep it silent.
        soundPlayer.setEnabled( optionValues[0] == 1 );

        currentTable = null;
        sessionOver = false;
        eventReadIndex = 0;
        // Resetting both indexes empties the event queue left from a previous session.
        eventWriteIndex = 0;

        while (!sessionOver) {
            mySeat = -1;
            if (isOnline) {
                panelView.setTimerVisible( true );

                // The PIN is asked for once and kept in `pinCode` for later sessions and
                // reconnects.
                if (pinCode == 0) {
                    pinCode = readPin();
                }

                // Try connect online
                tableReady = false;
                // A PIN of 0, from back or an empty entry, ends the session without connecting.
                if (pinCode > 0) {
                    connection = new GameClient( this );
                    connection.start();
                    // Blocks the game thread until `dialogOpen` is cleared, for example by
                    // `setupTable` or `disconnect`.
                    showMessage( "Trying to connect ..." );
                } else {
                    sessionOver = true;
                }
            } else {
                panelView.setTimerVisible( optionValues[ 3 ] == 1 );

                connection = new GameThread( this );
                connection.start();
                // Offline play starts with no real money and 50000 cents ($500) of play money.
                // Called directly, this sets `tableReady` without any waiting.
                setupTable( 0, 50000, offlineLimits, offlineLimitCurrencies );
            }

            // Set after a reconnect when a table was already joined. The `true` marks the join as
            // a return, and the last argument passes the chat option.
            if (tableReady && currentTable != null) {
                // Already seated at a table, go straight back to it
                connection.joinTable( currentTable.tableId, true, optionValues[ 2 ] == 1 );
                showMessage( "Returning to table ..." );
            }

            // Table setup and lobby until a table is chosen
            while (tableReady && currentTable == null) {
                if (runTableSetup( isOnline )) {
                    int mode = isOnline ? 0 : 1;
                    // The third setting indexes currencyCodes and the first indexes
                    // maxPlayerOptions. The limit is passed as an amount.
                    connection.requestTables( currencyCodes[ savedSettings[ mode ][ 2 ] ], maxPlayerOptions[ savedSettings[ mode ][ 0 ] ], savedSettings[ mode ][ 1 ] );
                    if (isOnline) {
                        // Waits until `setLobbyTables` or another release clears the dialog.
                        showMessage( "Getting tables ..." );
                    }
                } else {
                    // Go to main menu
                    sessionOver = true;
                    connection.disconnect();
                    tableReady = false;
                }
                // Skipped after backing out, because that clears `tableReady`.
                if (tableReady && currentTable == null) {
                    showLobby();
                }
            }

            if (tableReady) {
                // Game loop
                playHand();
            }

            if (!sessionOver) {
                // Any exit that did not set `sessionOver` asks whether to reconnect. A yes runs
                // the loop again with the same PIN and `currentTable`.
                waitForConfirm();
            }
        }

        // Wipe previous table data.
        connection = null;
        // Drops the table state, so the next session gets fresh data from `attachTable` or
        // `attachHand`.
        tableState = null;
    }

    // Asks whether to reconnect after the connection broke
    private void waitForConfirm() {
        boolean act = true;

        graphics.setColor( 0 );
        graphics.fillRect( 0, 245, screenWidth, 75 );
        graphics.setColor( 0xFFFFFF );
        graphics.drawLine( 0, 245, screenWidth, 245 );
        graphics.setFont( normalFont );
        for (int i = 0; i < 2; i++) {
            graphics.drawString( uiStrings[ 17 + i ], (screenWidth - normalFont.stringWidth( uiStrings[ 17 + i ] )) / 2, 255 + i * 20, Graphics.TOP | Graphics.LEFT );
        }
        graphics.setFont( titleFont );
        graphics.drawString( uiStrings[ 16 ], screenWidth - 1 - titleFont.stringWidth( uiStrings[ 16 ] ), screenHeight - titleFont.getHeight(), Graphics.TOP | Graphics.LEFT );
        graphics.drawString( uiStrings[ 3 ], 1, screenHeight - titleFont.getHeight(), Graphics.TOP | Graphics.LEFT );
        flushGraphics();

        while (act) {
            try {
                Thread.sleep( 150 );
            } catch (InterruptedException e) {
            }
            if (pendingKey == -6 || pendingKey == -7) {
                sessionOver = pendingKey == -7;
                act = false;
            }
        }
    }

    // Shows the table list and lets the user pick one
    private void showLobby() {
        int i, t;
        // Fourteen rows of 19 pixels fill the 266 pixels between the 36-pixel header and the
        // 18-pixel footer, since 36 + 266 = 302 = 320 - 18.
        final int entryHeight = 19;
        final int visibleRows = 14;
        int startRow = 0;
        int selectedRow = 0, row, rowY, maxStart;
        int selectedTable = -1;
        int lastKey;

        Image lobbyHeader = null;
        Image headerPart = null;
        Image footerPart = null;
        Image[] clipArrows = new Image[8];

        boolean act = true;

        int[] bgColors = {0xFFFFFF, 0xE5E5E5};
        String[] entryModeTexts = {"P", "R"};

        // Clears the key so the key that confirmed table setup does not act in the lobby.
        pendingKey = 0;
        try {
            lobbyHeader = Image.createImage( "/lobbyheader.png" );
            // One sheet is sliced into three parts. The top 36 rows are the header, the next 18
            // are the footer, and eight 12 by 6 arrow frames sit at y 54.
            headerPart = Image.createImage( lobbyHeader, 0, 0, screenWidth, 36, 0 );
            footerPart = Image.createImage( lobbyHeader, 0, 36, screenWidth, 18, 0 );

            for (t = 0; t < 8; t++) {
                clipArrows[ t ] = Image.createImage( lobbyHeader, t * 12, 54, 12, 6, 0 );
            }
            lobbyHeader = null;
        } catch (Exception e) {
        }

        graphics.drawImage( headerPart, 0, 0, Graphics.TOP | Graphics.LEFT );
        graphics.drawImage( footerPart, 0, screenHeight - 18, Graphics.TOP | Graphics.LEFT );

        graphics.setFont( normalFont );
        graphics.setColor( 0xFFFFFF );
        graphics.drawString( "Back", screenWidth - 1 - normalFont.stringWidth( "Back" ), screenHeight - 19, Graphics.TOP | Graphics.LEFT );
        graphics.setFont( smallFont );

        // Forces the first draw. The table list methods also set this flag from outside the loop.
        lobbyDirty = true;
        while (act) {
            // No edge detection here, so a held key repeats once every 150 ms poll.
            lastKey = pendingKey;

            if (lastKey == -7) {
                act = false;
            } else if (lastKey == -1 && selectedRow > 0) {
                selectedRow--;
                lobbyDirty = true;
            } else if (lastKey == -2) {
                selectedRow++;
                lobbyDirty = true;
            }

            // Pulls the selection back to the last row when the list shrinks. An empty list keeps
            // row 0.
            if (selectedRow >= lobbyTables.size() && selectedRow != 0) {
                selectedRow = lobbyTables.size() - 1;
                if (selectedRow < 0) {
                    selectedRow = 0;
                }
                lobbyDirty = true;
            }
            // Limits scrolling so the last page stays full. For example, with 20 tables,
            // `startRow` is at most 20 - 14 = 6.
            if (startRow > lobbyTables.size() - visibleRows) {
                startRow = lobbyTables.size() - visibleRows;
                if (startRow < 0) {
                    startRow = 0;
                }
                lobbyDirty = true;
            }
            // Scrolls to keep the selection visible. For example, selecting row 14 while
            // `startRow` is 0 moves `startRow` to 14 - 14 + 1 = 1.
            if (selectedRow < startRow) {
                startRow = selectedRow;
                lobbyDirty = true;
            } else if (selectedRow >= startRow + visibleRows) {
                startRow = selectedRow - visibleRows + 1;
                lobbyDirty = true;
            }

            // Picking works only on an existing row, so pressing select on an empty list does
            // nothing.
            if (lastKey == -5 && lobbyTables.size() > selectedRow) {
                selectedTable = selectedRow;
                act = false;
            }

            if (lobbyDirty) {
                rowY = 36;
                row = startRow;
                for (i = 0; i < visibleRows; i++) {
                    if (row == selectedRow) {
                        graphics.setColor( highlightColor );
                    } else {
                        // Stripes alternate by screen row rather than list row, so the pattern
                        // stays fixed while scrolling.
                        graphics.setColor( bgColors[ i & 1 ] );
                    }
                    graphics.fillRect( 0, rowY, screenWidth, entryHeight );
                    if (row < lobbyTables.size()) {
                        PlayerEntry entry = (PlayerEntry) lobbyTables.elementAt( row );
                        graphics.setColor( row == selectedRow ? 0xFFFFFF : 0x000000 );
                        String playerCount = entry.playerCount + "/" + entry.maxPlayers;
                        String betRange = formatBetRange( entry.smallBlind );
                        // The table name is clipped to the first 75 pixels so it cannot run into
                        // the mode column.
                        graphics.setClip( 0, 0, 75, screenHeight );
                        graphics.drawString( entry.tableName, 2, rowY + 1, Graphics.TOP | Graphics.LEFT );
                        // Tables with currency type 1 have their text drawn a second time one
                        // pixel to the right, so their row looks bold.
                        if (entry.currencyType == 1) {
                            graphics.drawString( entry.tableName, 3, rowY + 1, Graphics.TOP | Graphics.LEFT );
                        }
                        graphics.setClip( 0, 0, screenWidth, screenHeight );
                        // `entryModeTexts` is indexed by `currencyType`, so the type must be 0 or
                        // 1.
                        graphics.drawString( entryModeTexts[ entry.currencyType ], 93 - smallFont.stringWidth( entryModeTexts[ entry.currencyType ] ) / 2, rowY + 1, Graphics.TOP | Graphics.LEFT );
                        graphics.drawString( playerCount, 131 - smallFont.stringWidth( playerCount ) / 2, rowY + 1, Graphics.TOP | Graphics.LEFT );
                        graphics.drawString( betRange, screenWidth - 2 - smallFont.stringWidth( betRange ), rowY + 1, Graphics.TOP | Graphics.LEFT );

                        if (entry.currencyType == 1) {
                            graphics.drawString( entryModeTexts[ entry.currencyType ], 94 - smallFont.stringWidth( entryModeTexts[ entry.currencyType ] ) / 2, rowY + 1, Graphics.TOP | Graphics.LEFT );
                            graphics.drawString( playerCount, 132 - smallFont.stringWidth( playerCount ) / 2, rowY + 1, Graphics.TOP | Graphics.LEFT );
                            graphics.drawString( betRange, screenWidth - 3 - smallFont.stringWidth( betRange ), rowY + 1, Graphics.TOP | Graphics.LEFT );
                        }
                    }
                    rowY += entryHeight;
                    ++row;
                }
                // The upper arrow frame shows how many rows are hidden above: frames 0 to 3, where
                // 3 means three or more.
                graphics.drawImage( clipArrows[ startRow < 3 ? startRow : 3 ], 157, 305, Graphics.TOP | Graphics.LEFT );

                maxStart = lobbyTables.size() - visibleRows;
                if (maxStart < 0) {
                    maxStart = 0;
                }
                // maxStart is the largest scroll start. The lower arrow uses frames 4 to 6 within
                // three rows of the end and frame 7 otherwise. With 20 tables maxStart is 6, so
                // startRow 6 gives frame 4 and startRow 0 gives frame 7.
                graphics.drawImage( clipArrows[ startRow > maxStart - 3 ? maxStart - startRow + 4 : 7 ], 157, 313, Graphics.TOP | Graphics.LEFT );
                lobbyDirty = false;
                flushGraphics();
            }
            try {
                Thread.sleep( 150 );
            } catch (InterruptedException e) {
            }
        }
        // Joining marks the entry as `currentTable` and waits in `showMessage` until `attachHand`
        // or `showEntryFailed` closes it. Backing out returns with `currentTable` still null, so
        // `runSession` goes back to table setup.
        if (selectedTable >= 0) {
            currentTable = (PlayerEntry) lobbyTables.elementAt( selectedTable );
            connection.joinTable( currentTable.tableId, false, optionValues[ 2 ] == 1 );

            showMessage( "Entering table ..." );
        }
    }

    // Removes a table from the lobby list
    public void removeTable(int tableId) {

    	int i;
        for (i = 0; i < lobbyTables.size(); i++) {
            if (((PlayerEntry) lobbyTables.elementAt( i )).tableId == tableId) {
                lobbyTables.removeElementAt( i );
                i = 10000; // Stops the loop
            }
        }
        lobbyDirty = true;
    }

    /**
     * Updates the player count of the first entry with this id. The lobby shows it on its next
     * redraw.
     */
    public void setTablePlayers(int tableId, int playerCount) {

    	int i;
        for (i = 0; i < lobbyTables.size(); i++) {
            PlayerEntry entry = (PlayerEntry) lobbyTables.elementAt( i );
            if (entry.tableId == tableId) {
                entry.playerCount = playerCount;
                i = 10000; // Stops the loop
            }
        }
        lobbyDirty = true;
    }

    /**
     * Keeps the list in descending `sortOrder` by inserting before the first entry with a lower
     * value. For example, order values 9, 7, 3 with a new 7 insert at index 2, giving 9, 7, 7, 3.
     * A new entry with the lowest value is appended.
     */
    public void addTable(int tableId, int currencyType, String tableName, int limit, int playerCount, int maxPlayers) {
        final int count = lobbyTables.size();

        int i, insertAt;
        i = 0;

        PlayerEntry newEntry = new PlayerEntry(tableId, currencyType, tableName, limit, playerCount, maxPlayers);
        insertAt = -1;
        for (i = 0; i < count; i++) {
            if (((PlayerEntry) lobbyTables.elementAt( i )).sortOrder < newEntry.sortOrder) {
                insertAt = i;
                i = 10000;
            }
        }
        if (insertAt < 0) {
            lobbyTables.addElement( newEntry );
        } else {
            lobbyTables.insertElementAt( newEntry, insertAt );
        }
        lobbyDirty = true;
    }

    // Shows a message screen and waits until it is closed
    private void showMessage(String initText) {
        setFullScreenMode( false );
        addCommand( backCommand );
        dialogOpen = true;

        messageY = 10;
        graphics.setColor( 0 );
        graphics.fillRect( 0, 0, screenWidth, screenHeight );
        graphics.setColor( 0xFFFFFF );

        graphics.setFont( normalFont );
        graphics.drawString( initText, 5, messageY, Graphics.TOP | Graphics.LEFT );
        flushGraphics();
        while (dialogOpen) {
            try {
                Thread.sleep( 150 );
            } catch (InterruptedException e) {
            }
        }

        removeCommand( backCommand );
        setFullScreenMode( true );
    }

    // Ends the session and closes the message screen
    public void disconnect() {
        sessionOver = true;
        connection.disconnect();
        dialogOpen = false;
    }

    // Appends text to the message screen
    public void appendMessage(String newText) {
        // Ignored once the message screen has closed. Lines are never wrapped or scrolled.
        if (dialogOpen) {
            messageY += 25;
            graphics.drawString( newText, 5, messageY, Graphics.TOP | Graphics.LEFT );
            flushGraphics();
        }
    }

    /**
     * Runs the table screen in 70 ms frames. Each frame passes the key to both views, animates
     * them and flushes the screen. When the pacing time allows, it also takes one queued event and
     * applies it to `tableState` and the views. It returns after `handRunning` is cleared and then
     * disconnects.
     */
    private void playHand() {
    	// Both are reset by each new-hand event. Case 13 counts blinds into them, and case 1 reads
    	// `smallBlindSeat`.
    	int smallBlindSeat = -1;
    	int blindsPosted = 0;
    	int seat, waitTime;

        long nextEventTime = 0;
        handRunning = true;
        autoBlind = false;
        actionPending = true;

        // Who am I?
        for (int z = 0; z < 10; z++) {
            // Finds the own seat by name, and if several seats match, the last one wins.
            // `tableState` must already be attached.
            if (tableState.seatNames[ z ] != null && tableState.seatNames[ z ].compareTo( userName ) == 0) {
                mySeat = z;
            }
        }

        // Set up components.
        tableView.setFourColorDeck( optionValues[ 1 ] == 1 );
        tableView.setModel( tableState );
        panelView.setFourColorDeck( optionValues[ 1 ] == 1 );
        // The panel receives the balance of the table's currency: real for type 1, play otherwise.
        panelView.beginHand( currentTable, tableState, currentTable.currencyType == 1 ? realBalance : playBalance, optionValues[ 0 ], isOnline );

        // Sitting out: the stack goes back to the balance
        if (mySeat >= 0) {
            // Status 2 means sitting out. The stack is credited back to the balance, and a buy-in
            // prompt is shown instead of the action menu.
            if (tableState.seatStatus[ mySeat ] == 2) {
                if (currentTable.currencyType == 1) {
                    realBalance += tableState.seatStacks[ mySeat ];
                } else {
                    playBalance += tableState.seatStacks[ mySeat ];
                }
                panelView.setMenuRowActive( false );
                actionPending = false;
                panelView.showBuyInPrompt( currentTable.currencyType == 1 ? realBalance : playBalance );
            } else {
                panelView.setMenuRowActive( true );
            }
        }

        long frameStartTime;
        int action, amount;
        while (handRunning) {
            // The target end of this frame. It also serves as the current time for event pacing.
            frameStartTime = System.currentTimeMillis() + 70;
            tableView.handleKey( pendingKey );
            panelView.handleKey( pendingKey );

            // Animate views.
            tableView.update();
            panelView.tick();

            flushGraphics();

            // Process event queue but wait a moment in between
            if (eventReadIndex != eventWriteIndex && frameStartTime > nextEventTime) {
                action = eventQueue[ eventReadIndex ][ 0 ];
                seat = eventQueue[ eventReadIndex ][ 1 ];
                amount = eventQueue[ eventReadIndex ][ 2 ];
                // The default gap of 400 ms between events. Cases that set `nextEventTime =
                // frameStartTime` let the next event run on the next frame.
                nextEventTime = frameStartTime + 400;

                switch (action) {
                    case 0: // New hand
                        // For this event, the `seat` field carries the hand number.
                        tableState.lastHandNumber = tableState.handNumber;

                        tableView.addChatLine( "Hand #" + seat, 2 );
                        tableState.reset( seat );
                        panelView.clearHand();
                        tableView.redraw();
                        blindsPosted = 0;
                        smallBlindSeat = -1;
                        break;

                    case 1: // Next street
                        preselection = 0;

                        // Street 1 is the blinds round, which case 13 relies on. For streets 3 to
                        // 5, `7 + street` selects "The Flop", "The Turn" or "The River".
                        ++tableState.street;

                        for (int i = 0; i < 10; i++) {
                            tableState.seatActed[ i ] = false;
                        }

                        // From street 3 on, action counts from the dealer seat. On street 2 it
                        // counts from the seat recorded as `smallBlindSeat`.
                        if (tableState.street > 2) {
                            tableState.lastActedSeat = tableState.dealerSeat;
                            tableView.addChatLine( uiStrings[ 7 + tableState.street ], 2 );
                        } else if (tableState.street == 2) {
                            tableState.lastActedSeat = smallBlindSeat;
                        }

                        tableView.updateActiveSeat();
                        panelView.refreshBetOptions();
                        break;

                    case 10: // Call
                        // An amount of 0 or less is shown as a timeout and marks the seat all in,
                        // without moving any chips.
                        if (amount > 0) {
                            soundPlayer.play( 1 );

                            tableView.addChatLine( tableState.seatNames[ seat ] + " calls", 0 );

                            // The call is capped by the stack. For example, with a stack of 30,
                            // `betToMatch` 100 and a seat bet of 20, only min(30, 80) = 30 moves.
                            final int callAmount = Math.min( tableState.seatStacks[ seat ], tableState.betToMatch - tableState.seatBets[ seat ] );

                            tableState.seatStacks[ seat ] -= callAmount;
                            tableState.seatBets[ seat ] += callAmount;
                            tableView.showAction( seat, 4 );

                            panelView.refreshBetOptions();
                        } else {
                            tableState.seatAllIn[ seat ] = true;
                            tableView.addChatLine( tableState.seatNames[ seat ] + " timed out", 0 );
                        }
                        break;

                    case 11: // Check
                        soundPlayer.play( 0 );

                        tableView.addChatLine( tableState.seatNames[ seat ] + " checks", 0 );
                        tableView.showAction( seat, 3 );
                        panelView.refreshBetOptions();
                        break;

                    case 12: // Fold
                        soundPlayer.play( 3 );

                        tableView.addChatLine( tableState.seatNames[ seat ] + " folds", 0 );
                        // The value -2 marks the seat's two cards as gone, the same as after a
                        // hand is cleared.
                        tableState.seatCards[ seat ][ 0 ] = -2;
                        tableState.seatCards[ seat ][ 1 ] = -2;
                        tableView.showAction( seat, 0 );

                        if (seat == mySeat) {
                            panelView.clearHoleCards();
                        }

                        panelView.refreshBetOptions();
                        break;

                    case 13: { // Blind, bet or raise
                        soundPlayer.play( 2 );

                        // The chips moved are capped by the stack, while `amount` still decides
                        // the blind label and the amount to match.
                        int betAmount = Math.min( amount, tableState.seatStacks[ seat ] );
                        // On the first street, amounts go in as blinds. Below, equal to or above
                        // limit selects the label at uiStrings 13, 14 or 15.
                        if (tableState.street == 1) {
                            int blindLabel;
                            if (amount < tableState.limit) {
                                blindLabel = 13;
                            } else if (amount == tableState.limit) {
                                blindLabel = 14;
                            } else {
                                blindLabel = 15;
                            }
                            // On a short-stacked blind, the full posted amount still becomes the
                            // amount to match.
                            tableState.betToMatch = Math.max( amount, betAmount );
                            tableView.addChatLine( tableState.seatNames[ seat ] + " posts " + uiStrings[ blindLabel ], 0 );
                            tableState.seatBets[ seat ] += betAmount;
                            tableState.seatStacks[ seat ] -= betAmount;
                            tableView.showAction( seat, -1 );
                            ++blindsPosted;
                            // The seat posting the second blind is kept. Case 1 makes it
                            // lastActedSeat when street 2 begins.
                            if (blindsPosted == 2) {
                                smallBlindSeat = seat;
                            }
                        } else if (tableState.betToMatch == tableState.seatBets[ seat ]) {
                            tableState.betToMatch += betAmount;
                            tableView.addChatLine( tableState.seatNames[ seat ] + " bets " + formatMoney( betAmount ), 0 );
                            tableState.seatBets[ seat ] += betAmount;
                            tableState.seatStacks[ seat ] -= betAmount;
                            tableView.showAction( seat, 5 );

                        } else {
                            // `amount` is added on top of the seat's current bet, and the new
                            // total becomes the amount to match. For example, a seat bet of 100
                            // plus 300 gives "raises to $4".
                            tableState.seatBets[ seat ] += betAmount;
                            tableState.betToMatch = tableState.seatBets[ seat ];
                            tableView.addChatLine( tableState.seatNames[ seat ] + " raises to " + formatMoney( tableState.seatBets[ seat ] ), 0 );
                            tableState.seatStacks[ seat ] -= betAmount;
                            tableState.seatBets[ seat ] = tableState.betToMatch;
                            tableView.showAction( seat, 1 );
                        }

                        panelView.setBet( tableState.betToMatch );
                        panelView.refreshBetOptions();
                        break;
                    }

                    case 14: // All in
                        tableView.addChatLine( tableState.seatNames[ seat ] + " is All In", 0 );

                        // Only a seat not already all in moves its whole stack into the bet. If
                        // the total is larger than `betToMatch`, it raises that amount too.
                        if (!tableState.seatAllIn[ seat ]) {
                            soundPlayer.play( 2 );

                            tableState.seatBets[ seat ] += tableState.seatStacks[ seat ];
                            tableState.seatStacks[ seat ] = 0;

                            if (tableState.seatBets[ seat ] > tableState.betToMatch) {
                                tableState.betToMatch = tableState.seatBets[ seat ];
                            }

                        }

                        tableState.seatAllIn[ seat ] = true;
                        tableView.showAction( seat, 2 );

                        panelView.refreshBetOptions();
                        break;

                    case 20: // Winner: hand rank in the high bits, seat in the low four bits
                        // The encoded value is seat + rank * 16, built by queuePayouts. The low
                        // four bits give the seat and the rest gives the rank. For example, seat 3
                        // with rank 2 arrives as 35, giving seat 3 and "two pair". A rank of -1
                        // arrives as -13; -13 & 15 is 3 and (-13 - 3) / 16 is -1, so a negative
                        // rank survives and selects the message without a hand name.
                        action = (seat - (seat & 0x0F)) / 16;
                        seat = seat & 0x0F;
                        String winText;

                        if (seat == mySeat) {
                            soundPlayer.play( 6 );
                        }
                        // Display winning message
                        if (action >= 0) {
                            winText = tableState.seatNames[ seat ] + " wins " + formatMoney( amount ) + " with " + handRankNames[ action ];
                            tableView.addChatLine( winText, 0 );
                            panelView.showMessage( winText, false );
                        } else {
                            winText = tableState.seatNames[ seat ] + " wins " + formatMoney( amount );
                            tableView.addChatLine( winText, 0 );
                            panelView.showMessage( winText, false );
                        }
                        // The winnings go straight to the stack. A zero gap lets the next payout
                        // show on the next frame.
                        tableState.seatStacks[ seat ] += amount;
                        tableView.redrawSeatChips( seat, amount );
                        nextEventTime = frameStartTime;
                        break;

                    case 21: // Deal a card
                        soundPlayer.play( 4 );
                        nextEventTime = frameStartTime;
                        // A negative seat means a community card. `queueDealCard` passes the seat
                        // through unchanged.
                        if (seat < 0) {
                            // Community card goes to the first free board slot
                            int freeSpace = 0;

                            // Board slots are -1 when empty (see case 32), so this finds the first
                            // free slot. Five board cards must not already be dealt.
                            while (tableState.boardCards[ freeSpace ] >= 0) {
                                ++freeSpace;
                            }

                            tableState.boardCards[ freeSpace ] = amount;

                            // Panel card slots 0 and 1 are hole cards, and slots 2 to 6 are the
                            // board.
                            panelView.setCard( 2 + freeSpace, amount );
                            tableView.drawCard( -1, freeSpace, amount );
                            // Full board: record the own hand among the best hands
                            if (freeSpace == 4) {
                                if (mySeat >= 0 && tableState.seatCards[ mySeat ][ 0 ] >= 0) {
                                    final int handRank = AiPlayer.evaluateHand( tableState.seatCards[ mySeat ], tableState.boardCards, 5 );
                                    insertBestHand( handRank, AiPlayer.selectFiveCards( tableState.seatCards[ mySeat ], tableState.boardCards, handRank ) );
                                }
                            }
                        } else {
                            // Deal hole cards.
                            int cardIndex = 0;

                            // The first card is already there, this is the second one
                            if ((amount < 0 && tableState.seatCards[ seat ][ 0 ] == -1)
                            || (amount >= 0 && tableState.seatCards[ seat ][ 0 ] >= 0 && tableState.seatCards[ seat ][ 0 ] != amount)) {
                                // This is the second card. For example, a seat holding {12, -2}
                                // that receives 40 gets it in slot 1. The same known card dealt
                                // again overwrites slot 0.
                                cardIndex = 1;
                                // Cards dealt after street 4 add 600 ms of delay and redraw the
                                // seat.
                                if (tableState.street > 4) {
                                    nextEventTime += 600;
                                    tableView.drawSeat( seat );
                                }
                            }
                            tableState.seatCards[ seat ][ cardIndex ] = amount;

                            tableView.drawCard( seat, cardIndex, amount );

                            if (seat == mySeat) {
                                panelView.setCard( cardIndex, amount );
                            }
                        }
                        break;

                    case 25: // Pot at the end of a betting round
                        // The pot total arrives in the `seat` field. Clearing the seat bets and
                        // the amount to match starts the next betting round from zero.
                        tableState.pot = seat;

                        for (int i = 0; i < 10; i++) {
                            tableState.seatBets[ i ] = 0;
                        }

                        tableState.betToMatch = 0;

                        panelView.setPot( seat );
                        panelView.setBet( 0 );
                        break;

                    case 26: // Dealer button moves to another seat
                        // A sitting-out own player passed by the button gets the menu back
                        if (tableState.dealerSeat >= 0 && mySeat >= 0 && tableState.seatStatus[ mySeat ] == 2) {
                            // Walks the seats strictly between the previous and the new dealer
                            // seat, wrapping at 10. For example, going from seat 8 to seat 2
                            // visits 9, 0 and 1. If the own seat is among them, the own player
                            // gets actions back.
                            int q = (tableState.dealerSeat + 1) % 10;
                            while (q != seat) {
                                if (q == mySeat) {
                                    actionPending = true;
                                }
                                q = (q + 1) % 10;
                            }
                        }
                        // The button moves only after the walk above has been made from the old
                        // dealer seat.
                        tableState.dealerSeat = seat;
                        tableView.moveDealerButton( seat );
                        nextEventTime = frameStartTime;
                        break;

                    case 27: // Own turn
                        lastActionCode = -1;
                        // A preselected action (1, 2 or 3) with its limit in preselectionLimit is
                        // taken at once when it applies. Otherwise the choice is shown with the
                        // timer. Here seat carries the call amount and amount the raise amount, as
                        // queued by queueOwnTurn.
                        if (preselection == 1
                                || (preselection == 2 && preselectionLimit >= seat)
                                || (preselection == 3 && preselectionLimit >= amount)) {
                            // A preselected action is taken at once
                            if (preselection == 1 && seat > 0) {
                                resolveTurnAction( 0, 0 );
                            } else if (preselection == 3) {
                                resolveTurnAction( 2, amount );
                            } else{
                                resolveTurnAction( 1, seat );
                            }
                        } else {
                            // If the table view is in state 3, its previous state is restored
                            // before the prompt appears.
                            if (tableView.getScreenState() == 3) {
                                selectPage( tableView.getPreviousScreenState() );
                            }
                            soundPlayer.play( 5 );
                            panelView.showTimedChoice( seat, amount, actionTimeout );
                        }
                        break;

                    // Shows the timed prompt for posting the blind. The `seat` field carries the
                    // blind amount queued by `requestBlind`.
                    case 28:
                        lastActionCode = -1;
                        soundPlayer.play( 3 );
                        if (tableView.getScreenState() == 3) {
                            selectPage( tableView.getPreviousScreenState() );
                        }
                        panelView.showTimedBlind( seat, actionTimeout );
                        break;

                    // `queuePayouts` queues this with amount 1 (passes false) for stages 7 down to
                    // -1. `queuePot` queues it with 0 (passes true) for seats 0 to 7.
                    case 30:
                        tableView.setChipStage( seat, amount == 0 );
                        nextEventTime = frameStartTime;
                        break;

                    // Holds the winners on screen for 1.5 seconds before the cards are cleared.
                    case 31:
                        nextEventTime = frameStartTime + 1500;
                        break;

                    case 32: // Clear cards after the hand
                        // Hole cards are reset to -2 and board slots to -1. Case 21 relies on
                        // these values to place the next cards.
                        tableState.activeSeat = -1;
                        for (int i = 0; i < 10; i++) {
                            for (int j = 0; j < 2; j++) {
                                tableState.seatCards[i][j] = -2;
                            }
                        }
                        for (int i = 0; i < 5; i++) {
                            tableState.boardCards[ i ] = -1;
                        }
                        panelView.clearHand();
                        tableView.refreshTable();
                        break;

                    case 35: // Stack brought to the table
                        // The stack is set directly. For the own seat the same amount is taken
                        // from the matching balance. Then either the blind prompt is shown or the
                        // player sits in with the blind posted.
                        tableState.seatStacks[ seat ] = amount;

                        tableView.drawSeat( seat );
                        if (seat == mySeat) {
                            if (currentTable.currencyType == 1) {
                                realBalance -= amount;
                            } else {
                                playBalance -= amount;
                            }
                            if (actionPending) {
                                panelView.showBlindPrompt();
                            } else {
                                sitIn( true );
                            }
                        }
                        break;

                    case 36: // Player left
                        tableState.seatStatus[ seat ] = 0;

                        tableView.announceLeave( seat );
                        panelView.refreshIfIdle();
                        // The own seat leaving ends both the hand loop and the session, so
                        // `runSession` does not offer to reconnect.
                        if (mySeat == seat) {
                            handRunning = false;
                            sessionOver = true;
                        }
                        break;

                    case 37: // Player sat down
                        // A new sitter starts with no bet and sitting out (status 2). `takeSeat`
                        // queues this with a stack of 0.
                        tableState.seatBets[ seat ] = 0;
                        tableState.seatStacks[ seat ] = amount;
                        tableState.seatStatus[ seat ] = 2;

                        tableView.announceSitDown( seat );

                        panelView.refreshIfIdle();
                        break;

                    case 38: // Seat status
                        tableState.seatStatus[ seat ] = amount;
                        tableView.announceSitIn( seat );

                        if (mySeat == seat) {
                            // Status 1 drops the sit-in row and sets autoBlind, so the next
                            // own blind request is posted at once. Any other status returns the
                            // stack to the balance.
                            if (amount == 1) {
                                panelView.clearBetMenuSelection();
                                autoBlind = true;
                            } else {
                                if (currentTable.currencyType == 1) {
                                    realBalance += tableState.seatStacks[ mySeat ];
                                } else {
                                    playBalance += tableState.seatStacks[ mySeat ];
                                }
                                panelView.setMenuRowActive( false );
                                actionPending = false;
                                if (isOnline) {
                                    if (tableState.seatStacks[ mySeat ] == 0) {
                                        panelView.showBuyInPrompt( currentTable.currencyType == 1 ? realBalance : playBalance );
                                    } else {
                                        panelView.showSitInPrompt();
                                    }
                                }
                            }

                        }
                        break;

                    // The rake amount arrives in the `seat` field.
                    case 50:
                        panelView.setRake( seat );
                        break;
                }
                // Wraps from 127 back to 0, the same ring arithmetic as `queueEvent`.
                eventReadIndex = (eventReadIndex + 1) & 127;
            }

            // The time left in the 70 ms frame, with a floor of 10 ms. For example, a frame that
            // used 30 ms sleeps 40 ms.
            waitTime = (int) (frameStartTime - System.currentTimeMillis());

            try {
            	if(waitTime < 10){
            		Thread.sleep(10);
            	}
            	else{
            		Thread.sleep(waitTime);
            	}
            } catch (InterruptedException e) {
            }
        }

        // Ends the connection whenever the hand loop stops. `connection` must still be set.
        connection.disconnect();
    }

    public void stopHand() {
        // `playHand` leaves its loop after the current frame and then disconnects.
        handRunning = false;
    }

    // The game thread and the connection thread both queue events, so writers take turns.
    private synchronized void queueEvent(int action, int seat, int amount) {
        eventQueue[eventWriteIndex][0] = action;
        eventQueue[eventWriteIndex][1] = seat;
        eventQueue[eventWriteIndex][2] = amount;
        // `& 127` equals `% 128` for these non-negative indexes, so slot 127 is followed by slot
        // 0.
        eventWriteIndex = (eventWriteIndex + 1) & 127;
    }

    public void setSoundEnabled(boolean enabled) {
        soundPlayer.setEnabled( enabled );
    }

    public void selectPage(int page) {
        // Keeps the table view and the panel menu on the same page.
        tableView.setScreenState( page );
        panelView.selectMenuPage( page );
    }

    public void startHand(int handNumber) {
        // The hand number travels in the `seat` field and is read back by case 0.
        queueEvent( 0, handNumber, 0 );
    }

    public void nextStreet() {
        queueEvent( 1, 0, 0 );
    }

    // Own actions already shown are not queued twice
    public void queueCall(int seat, int amount) {
        if (seat == mySeat) {
            if (lastActionCode != 10) {
                queueEvent( 10, seat, amount );
            }
            lastActionCode = 10;
        } else {
            lastActionCode = -1;
            queueEvent( 10, seat, amount );
        }
    }

    /**
     * Same duplicate rule as `queueCall`, with code 11.
     */
    public void queueCheck(int seat) {
        if (seat == mySeat) {
            if (lastActionCode != 11) {
                queueEvent( 11, seat, 0 );
            }
            lastActionCode = 11;
        } else {
            lastActionCode = -1;
            queueEvent( 11, seat, 0 );
        }
    }

    /**
     * Same duplicate rule as `queueCall`, with code 12.
     */
    public void queueFold(int seat) {
        if (seat == mySeat) {
            if (lastActionCode != 12) {
                queueEvent( 12, seat, 0 );
            }
            lastActionCode = 12;
        } else {
            lastActionCode = -1;
            queueEvent( 12, seat, 0 );

        }
    }

    /**
     * Same duplicate rule as `queueCall`, with code 13. The argument order is amount first, then
     * seat.
     */
    public void queueBet(int amount, int seat) {
        if (seat == mySeat) {
            if (lastActionCode != 13) {
                queueEvent( 13, seat, amount );
            }
            lastActionCode = 13;
        } else {
            lastActionCode = -1;
            queueEvent( 13, seat, amount );
        }
    }

    /**
     * Same duplicate rule as `queueCall`, with code 14.
     */
    public void queueAllIn(int seat) {
        if (seat == mySeat) {
            if (lastActionCode != 14) {
                queueEvent( 14, seat, 0 );
            }
            lastActionCode = 14;
        } else {
            lastActionCode = -1;
            queueEvent( 14, seat, 0 );
        }
    }

    /**
     * Each payout row holds the amount, the seat and the hand rank. For example, {1500, 3, 2}
     * queues event 20 with 3 + 2 × 16 = 35 and amount 1500. After the payouts come chip stages 7
     * down to -1, the pause and the card clear.
     */
    public void queuePayouts(int[][] payouts, int payoutCount) {
        for (int i = 0; i < payoutCount; i++) {
            queueEvent( 20, payouts[ i ][ 1 ] + payouts[ i ][ 2 ] * 16, payouts[ i ][ 0 ] );
        }
        for (int q = 7; q >= -1; q--) {
            queueEvent( 30, q, 1 );
        }
        queueEvent( 31, 0, 0 );
        queueEvent( 32, 0, 0 );
    }

    // May be hole card or community card.
    public void queueDealCard(int card, int seat) {
        // The card goes in the `amount` field. A negative seat deals it to the board.
        queueEvent( 21, seat, card );
    }

    // Deals two hole cards to every seat in the mask, the own cards face up
    public void queueDealToSeats(int seatMask, int[] cards) {
        final int TWO_CARDS = 2;
        // Dealing starts at the seat after the dealer seat and goes twice around the ten seats,
        // one card per pass. Bit n of the mask selects seat n, so a mask of 5 deals to seats 0 and
        // 2.
        int index = tableState.dealerSeat;

        for (int j = 0; j < TWO_CARDS; j++) {
            for (int c = 0; c < 10; c++) {
                index = (index + 1) % 10;
                if ((seatMask & (1 << index)) != 0) {
                    // Only the own seat gets real card values, taken from `cards[0]` and then
                    // `cards[1]`. Other seats get -1, a hidden card. For example, with the dealer
                    // on seat 8 and mask 5, the order is seat 0, seat 2, seat 0, seat 2.
                    if (index == mySeat) {
                        queueEvent( 21, index, cards[j] );
                   } else {
                        queueEvent( 21, index, -1 );
                    }
                }
            }
        }
    }

    public void queuePot(int pot) {
        // The pot goes in the `seat` field, followed by a chip-stage event for each of seats 0 to
        // 7.
        queueEvent( 25, pot, 0 );

        for (int seatNumber = 0; seatNumber < 8; ++seatNumber) {
            queueEvent( 30, seatNumber, 0 );
        }
    }

    public void queueDealerButton(int seat) {
        queueEvent( 26, seat, 0 );
    }

    public void queueSetChips(int seat, int amount) {
        queueEvent( 35, seat, amount );
    }

    public void queueLeave(int seat) {
        // A negative seat stops the hand and the session right away instead of going through the
        // queue.
        if (seat >= 0) {
            queueEvent( 36, seat, 0 );
        } else {
            handRunning = false;
            sessionOver = true;
        }
    }

    public void queueSitDown(int seat, String name, int amount) {
        // The name is stored at once, before the queued sit-down event is shown, so the event's
        // chat lines can use it.
        tableState.seatNames[seat] = name;
        queueEvent( 37, seat, amount );
    }

    public void queueStatus(int seat, int status) {
        queueEvent( 38, seat, status );
    }

    public void queueOwnTurn(int callAmount, int raiseAmount, long deadline) {
        // The deadline is stored when queued. The call and raise amounts travel in the event for
        // case 27.
        actionTimeout = deadline;
        queueEvent( 27, callAmount, raiseAmount );
    }

    /**
     * Only blind requests for the own seat are handled, and all others are ignored.
     */
    public void requestBlind(int amount, int seat, long deadline) {
        if (seat == mySeat) {
            actionTimeout = deadline;
            // With autoBlind set, the own request is answered with action 2 (post) and no prompt
            // is shown.
            if (autoBlind) {
                connection.act( 2 );
            } else {
                queueEvent( 28, amount, 0 );
            }
        }
    }

    public void playTurnSound() {
        soundPlayer.play( 5 );
    }

    public void queueRake(int rake) {
        queueEvent( 50, rake, 0 );
    }

    public void showPot(int pot) {
        panelView.setPot( pot );
    }

    // 0 = fold; 1 = call; 2 = raise
    public void resolveTurnAction(int action, int amount) {
        // A 0 never equals an event code, so the own action below is always queued even if the
        // same kind was queued last.
        lastActionCode = 0;
        if (action == 0) {
            queueFold( mySeat );
        } else if (amount >= tableState.seatStacks[ mySeat ]) {
            // All in.
            queueAllIn( mySeat );
        } else if (action == 1) {
            // Check or call
            if (amount == 0) {
                queueCheck( mySeat );
            } else {
                queueCall( mySeat, amount );
            }
        } else {
            // Raise
            queueBet( amount, mySeat );
        }
        panelView.returnToIdle();
        // The connection receives the original action code, even when the event shown was a check
        // or an all-in.
        connection.act( action );

    }

    public void sendPreselection() {
        // Sends the current preselection together with the street and the limit.
        connection.preselect( preselection, tableState.street, preselectionLimit );
    }

    /**
     * Stores the balances and limit lists for table setup and builds the limit labels. For
     * example, offline limits 100, 500 and 5000 give "$1-2", "$5-10" and "$50-100". The last limit
     * always gets the label "Any".
     */
    public void setupTable(int realBalance, int playBalance, int[] limits, int[] limitCurrencies) {
        this.realBalance = realBalance;
        this.playBalance = playBalance;
        this.limits = limits;
        this.limitCurrencies = limitCurrencies;
        filterOptions[ 1 ] = new String[ limits.length ];
        for (int i = 0; i < limits.length - 1; i++) {
            filterOptions[ 1 ][ i ] = formatBetRange( limits[ i ] );
        }
        filterOptions[ 1 ][ limits.length - 1 ] = "Any";
        // Set last, so the waiting game thread finds the options ready.
        tableReady = true;
        dialogOpen = false;
    }

    public void attachTable(PlayerEntry tableEntry, TableState tableState) {
        // `playHand` reads this state, so it must be set before play starts.
        currentTable = tableEntry;
        this.tableState = tableState;
    }

    public void attachHand(TableState tableState) {
        this.tableState = tableState;
        // Releases the game thread waiting in `showMessage` once the table state is in place.
        dialogOpen = false;
    }

    public void showEntryFailed() {
        // Clearing `currentTable` sends `runSession` back to table setup. The 2-second sleep runs
        // on the caller's thread before the message closes.
        currentTable = null;
        appendMessage( "Could not enter." );
        try {
            Thread.sleep( 2000 );
        } catch (InterruptedException e) {
        }
        dialogOpen = false;
    }

    public void clearMySeat() {
        // Marks the player as not seated, so `requestLeave` leaves right away and own-action
        // checks no longer match.
        mySeat = -1;
    }

    /**
     * The amount is in cents. Whole dollars print without decimals, so 50000 gives "$500".
     * Otherwise a point goes before the last two digits, so 1234 gives "$12.34" and 50 gives
     * "$0.50".
     */
    public String formatMoney(int cents) {
        StringBuffer buffer = new StringBuffer( 15 );
        buffer.append( '$' );
        if (cents == 0) {
            buffer.append( '0' );
        } else if (cents % 100 == 0) {
            buffer.append( cents / 100 );
        } else {
            // Amounts under a dollar are padded to at least three digits before the point goes in.
            // For example, 5 becomes "$005" and then "$0.05".
            if (cents < 100) {
                buffer.append( '0' );
            }
            if (cents < 10) {
                buffer.append( '0' );
            }
            buffer.append( cents );
            buffer.insert( buffer.length() - 2, '.' );
        }
        return buffer.toString();
    }

    // Format a range between small and big blind
    public String formatBetRange(int smallBlindCents) {
        StringBuffer buffer = new StringBuffer( 15 );
        buffer.append( '$' );
        if (smallBlindCents > 99) {
            buffer.append( smallBlindCents / 100 );
        } else {
            buffer.append( '0' );
            buffer.append( '.' );
            if (smallBlindCents < 10) {
                buffer.append( '0' );
            }
            buffer.append( smallBlindCents );
        }
        buffer.append( '-' );
        if (smallBlindCents > 49) {
            buffer.append( smallBlindCents / 50 );
        } else {
            buffer.append( '0' );
            buffer.append( '.' );
            if (smallBlindCents < 5) {
                buffer.append( '0' );
            }
            buffer.append( 2 * smallBlindCents );
        }
        return buffer.toString();
    }

    public void requestLeave() {
        // Not seated: the hand and session end here without asking the connection.
        if (mySeat == -1) {
            handRunning = false;
            sessionOver = true;
        } else {
            connection.leaveTable();
        }
    }

    public void takeSeat(int seat) {
        // The seat and name are set before the connection is asked. The queued sit-down event
        // shows the seat with a stack of 0.
        mySeat = seat;
        tableState.seatNames[seat] = userName;
        queueEvent( 37, seat, 0 );
        connection.sitDown( seat );
    }

    public void buyIn(int amount) {
        connection.buyIn( amount );
    }

    public void sitIn(boolean postBlind) {
        connection.sitIn( postBlind );
    }

    public void setAutoBlind(boolean autoBlind) {
        this.autoBlind = autoBlind;
        connection.setAutoBlind( autoBlind );
    }

    public void askBuyIn() {
        // Prompts with the balance of the current table's currency, so `currentTable` must be set.
        panelView.showBuyInPrompt( currentTable.currencyType == 1 ? realBalance : playBalance );
    }

    public void setBalance(int balance) {
        // Updates the balance for the table's currency, then shows the buy-in prompt with it.
        if (currentTable.currencyType == 1) {
            realBalance = balance;
        } else {
            playBalance = balance;
        }
        panelView.showBuyInPrompt( balance );
    }

    public void setLobbyTables(Vector lobbyTables) {
        // Replaces the whole list and releases the game thread waiting in `showMessage`.
        this.lobbyTables = lobbyTables;
        dialogOpen = false;
    }

    public void clearTableReady() {
        // Stops the setup and lobby loop in `runSession` and skips `playHand`.
        tableReady = false;
    }

    // User typed something in chat screen.
    public void sendChat(String text) {
        // Shows the text locally in chat style 1 at once, before sending it.
        tableView.addChatLine( text, 1 );

        connection.sendChat( text );
    }

    public void showPlayerChat(int seat, String message) {
        // Messages for an empty seat are dropped.
        if (tableState.seatNames[ seat ] != null) {
            tableView.addChatLine( "<" + tableState.seatNames[ seat ] + "> " + message, 1 );
        }
    }

    public void showStatus(String message) {
        tableView.addChatLine( message, 0 );
    }

    public void paint(Graphics g) {
        // Draws the shared back buffer that every screen renders into.
        g.drawImage( screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT );
    }

    public void keyPressed(int key) {
        // Runs on the display thread. The game thread picks the value up on its next poll.
        pendingKey = key;
    }

    public void keyReleased(int key) {
        // Releasing any key clears the value, even if it was not the last key pressed.
        pendingKey = 0;
    }
}
