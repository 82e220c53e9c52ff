/*
 * Draws a ten-seat poker table on a 176x220 MIDP screen in four modes: a wide table view that
 * scrolls sideways, a compact table view, a scrollable chat list, and a log with a text input
 * line. Game events such as bindGameState, redrawSeat, startSeatTimer, selectSeat and setDealPhase
 * paint into two offscreen images, tableBuffer (wide) and chatBuffer (compact), and set dirty
 * flags. update() runs once per frame and copies only the buffer of the current screen when its
 * flag is set. It then overlays the moving parts: the gliding dealer button, chips sliding toward
 * the pot and timed action bubbles. addChatMessage feeds two 32-slot ring buffers that handleKey
 * scrolls and edits, and bindGameState must run before any method that reads gameState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Primary table UI screen.
 * Screen list:
 *  - Wide table view, scrolled sideways.
 *  - Compact table view.
 *  - Chat list, scrollable.
 *  - Log of bold messages with a text input line.
 * Offscreen buffers are redrawn only when an event changes them.
 * Screen offsets of various elements are defined for every table seat.
 */
public class PokerTableScreen {

    //fellow class references
    private PokerCanvas tableHost;
    /**
     * Fits names into char buffers and draws those buffers; every seat name and stack amount on
     * both table views goes through it.
     */
    private ChatLog chatLog;
    /**
     * Shared game model, read and partly written here (lastActor, hasActed, activeSeat, stacks,
     * bets); null until bindGameState runs.
     */
    private GameState gameState;
    private Font chatFont;
    private Font buttonFont;
    // screen controller
    public int getCurrentScreen()
    {
        return currentScreen;
    }
    public int getPreviousScreen()
    {
        return previousScreen;
    }
    /**
     * Values of currentScreen; selectSeat treats any value below SCREEN_CHAT as one of the two
     * table views.
     */
    private static final short   SCREEN_TABLE       =  0;
    private static final short   SCREEN_CAKE        =  1;
    private static final short   SCREEN_CHAT        =  2;
    private static final short   SCREEN_LOG         =  3;

    private final int           stateEmpty         =  0;
    private final int           stateSeated        =  1;
    private final int           stateWaiting       =  2;
    private final int           stateActive        =  3;

    //screen size
    private final int           screenWidth        =176;
    private final int           screenHeight       =220;

    //local offsets
    private final int           rowSpacing         = 13;
    private final int           lineHeight         = 12;
    private final int           chipRowHeight      = 14;
    /**
     * y of the line above the input bar; the log list is cleared and clipped to this height, and
     * the input box sits below it.
     */
    private final int           bottomBarY         =184; //text box

    //various
    private final int[]     betChipValues =
    {1,5,25,100,500,2500,10000,50000};
    /**
     * The left label is drawn only while the local player has a seat; the right one is always
     * drawn.
     */
    private final String[]      buttonLabels =
    {"Speak","Back"};

    /**
     * tableColor paints list backgrounds and the wipes on chatBuffer; highlightColor paints the
     * scroll thumb; activeColor sits behind the pending input character.
     */
    private final int           tableColor         = 0x00581C;
    private final int           highlightColor     = 0x94B652;
    private final int           activeColor        = 0x00CC00;

    //image temporary bufers
    private Image   feltImage;
    private Image   suitSymbolImage;
    private Sprite  cardSprite;
    private Sprite  actionSprite;
    private Image   pieceImage;
    /**
     * One per seat: the felt behind the seat with the avatar drawn on top, so drawing it also
     * repaints the background around the avatar.
     */
    private Image[] avatarImages = new Image[10];
    private Image   haloImage;
    /**
     * Graphics of the real screen; all direct drawing and the blits of both buffers go through it.
     */
    private Graphics screenGraphics;
    /**
     * 256 pixels wide against a 176-pixel screen, so the wide view scrolls by at most 256 - 176 =
     * 80 pixels, which is why scroll targets are clamped to 0..-80.
     */
    private Image   tableBuffer;
    /**
     * Compact view buffer, 176x171; its wipes use fillRect with the color set in the constructor
     * rather than the felt image.
     */
    private Image   chatBuffer;
    private Graphics tableGraphics;
    private Graphics chatGraphics;

    //general stuff
    private int currentScreen;
    /**
     * Screen shown before the last setScreen call; the log's back key returns to it through the
     * host.
     */
    private int previousScreen;
    private int frameCounter;
    private String[]            seatNames;

    // sprite indexes in tablepieces.png
    private static final int     SPR_BACKSMALL      = 0; // card frame
    /**
     * Sprite indexes 2 to 7 hold suit symbols, chosen in drawBetChips; index 18 + barFrame (1 to
     * 3) is the seat frame.
     */
    private static final int     SPR_BACKBIG        = 1; // edge of the covered first card
    private static final int     SPR_UNKNOWN        = 8; // face-down card, wide view
    private static final int     SPR_DEALER         = 9; // dealer button, wide view
    private static final int     SPR_CHIP1          =10; // one chip sprite per value follows
    private static final int     SPR_STATUSALL      =17; // seat frames follow, 1 to 3
    private static final int     SPR_HEADCARDB      =21; // face-down card, compact view
    private static final int     SPR_DEALER_SMALL   =22; // dealer button, compact view
    private static final int     SPR_CHIPMARKER     =23; // chip marker, compact view
    private static final int     SPR_UP             =24; // scroll arrows
    private static final int     SPR_DOWN           =25;
    private static final int     SPR_LEFT           =26;
    private static final int     SPR_RIGHT          =27;
    private static final int     SPR_TIMER          =29; // action bubble
    /**
     * Source rectangle of each sprite index in tablepieces.png, 30 entries for indexes 0 to 29;
     * drawSprite clips to the width and height and shifts the sheet by the offsets.
     */
    private final int[]     spriteOffsetX =
    { 0,17, 35,42,49 ,56,35, 42, 63,63, 0, 5,10,15,20,25,30,35, 86,86, 98, 73,73,81, 40,40,46,50, 98,114 };
    private final int[]     spriteOffsetY =
    { 0, 0,  0, 0, 0, 0, 8,  8,  0,12,19,19,19,19,19,19,19,19,  0,12,  0,  0, 9,0, 18,21,19,19, 12, 0 };
    private final int[]     spriteWidth   =
    {17,18,  7, 7, 7, 7, 7, 7, 10,10, 5, 5, 5, 5, 5, 5, 5, 5, 12,12, 12,  7, 8,5,  6, 6, 4, 4, 16, 29 };
    private final int[]     spriteHeight  =
    {19,19,  8, 8, 8, 8, 8, 8, 12, 9, 5, 5, 5, 5, 5, 5, 5, 5, 12,12, 12,  9, 8,5,  3, 3, 5, 5, 10, 15 };

    /**
     * Rectangle of each seat's avatar inside avatars.png, used once in the constructor to cut
     * avatarImages.
     */
    private final int[]     avatarSrcX =
    { 0,45,82,117,155,46,98,153,98,1 };
    private final int[]     avatarSrcY =
    { 0, 0, 0,  0,  0,46,82, 56,44,50 };
    private final int[]     avatarWidth =
    { 45,37,35,38,38,52,48,38,55,45 };
    private final int[]     avatarHeight =
    { 50,46,42,44,56,65,40,39,38,64 };
    /**
     * Where each seat's halo lies inside halos.png and its size; redrawSeat clips to this size to
     * show one halo.
     */
    private final int[]     haloOffsetX =
    { 0,40,79,115,154,43,79,127,79,0 };
    private final int[]     haloOffsetY =
    { 0, 0, 0,  0,  0,44,80, 53,41,45 };
    private final int[]     haloWidth =
    { 40,39,36,39,38,36,38,39,48,43 };
    private final int[]     haloHeight =
    { 45,44,41,44,56,62,41,39,39,58 };
    /**
     * Top-left of each avatar in the wide buffer; the constructor also uses it to copy the felt
     * behind the avatar.
     */
    private final int[]     avatarX =
    {  1, 58,111, 158, 218, 204, 155, 109,49,  0 };
    private final int[]     avatarY =
    { 25, 10, 10,   5,  20,  81, 115, 114,117, 84 };
    /**
     * Rectangle around a seat's panel that redrawSeat repaints with felt before drawing the seat
     * again.
     */
    private final int[]     panelClipX =
    { 0, 54,105,157,215,204,155,108,48,  0 };
    private final int[]     panelClipY =
    {12,  0,  0,  0,  10, 80,114,113,114, 83 };
    private final int[]     panelClipWidth =
    {54,51,52,58,41,52,49,47,60,48 };
    private final int[]     panelClipHeight =
    {64,56,52,49,67,69,41,42,41,65};
    /**
     * x of the halo in the wide buffer; its y is avatarY - 1.
     */
    private final int[]     haloX =
    { 5, 57, 111, 157,218,220, 166, 108, 48,  0 };
    /**
     * Second felt wipe per seat, covering the area where its cards are drawn.
     */
    private final int[]     cardAreaX =
    { 34,64,111, 158, 196  , 195, 159, 116, 68,  32 };
    private final int[]     cardAreaY =
    { 56,51, 51,  51,  57  ,  85,  91,  91, 89,  84 };
    private final int[]     cardAreaWidth =
    { 26,37,  37 , 37,  25  ,  26,  26, 27, 27,  25 };
    private final int[]     cardAreaHeight =
    { 24,17,  16 , 16,  24  ,  24,  21, 21, 22,  25 };
    /**
     * Action bubble position in the wide view, in buffer coordinates; paintTable adds
     * scrollOffsetX.
     */
    private final int[]     timerX =
    { 2, 59, 110, 163, 220  ,  227, 173, 111, 47,  0 };
    private final int[]     timerY =
    { 10, 0,  0,  0,   10  ,   70, 100, 100,100, 70 };

    /**
     * Arrays with eleven entries use this index for the pot or board; seatBetFrames uses it for
     * the pot's chip piles.
     */
    private static final int BET_POT=  10; // pot index, after the ten seats
    /**
     * Chip stack position in the wide view, index 10 for the pot; also the start and end points of
     * the chip slide.
     */
    public final int[]     bubbleX =
                      { 34,64,111, 158, 211, 211, 159, 116,68,  32, 78 };
    public final int[]     bubbleY =
                      { 67,51, 51,  51,  66,  88, 101, 100,99, 84,  74 };
    /**
     * Face-down hole card position in the wide view; the second card is shifted by (5, 3).
     */
    public final int[]     betX =
                      { 45,75,122, 169, 196, 196, 170, 128, 80, 42 };
    public final int[]     betY =
                      { 65,53, 52,  52 , 57  , 94 , 96 , 97, 96, 94 };
    /**
     * Dealer button position in the wide view; also the end point of its glide.
     */
    public final int[]     sideX =
                      { 48,91,138, 184 , 196 , 199 , 159 , 117, 69, 43 };
    public final int[]     sideY =
                      { 56,53, 53,  53 ,  72 ,  85 ,  91 ,  91, 89, 84 };
    /**
     * Face-up card position in the wide view; for index 10 it is the first board card, with the
     * others 18 pixels apart.
     */
    public final int[]     potX =
                      {11,62,115,  165 , 220 , 223 , 165 , 114, 62,  1, 92 };
    public final int[]     potY =
                      {32,18, 19,   17 , 31  , 93  , 115 , 115,114, 95,69 };
    /**
     * Name line position in the wide view; the stack amount is drawn 6 pixels lower.
     */
    public final int[]     chipTextX =
                      { 0,54,105,  162 , 215 , 214 , 161 , 108, 56,  0 };
    public final int[]     chipTextY =
                      {12, 0,  0,  0   , 10  , 120,  139 , 139, 139,121 };
    //as they sit
    private final int[]     seatHandLimits =
    { 50,48,50 ,50  ,40 ,40 ,40 ,42 ,50 ,45 };
    /**
     * Chip marker position in the compact view, index 10 for the pot; also the start and end
     * points of the compact chip slide.
     */
    public final int[]     stackX =
                      {14,40,76,110, 152, 146, 124, 88,54, 27, 42 };
    public final int[]     stackY =
                      {72,58,58, 58,  69,  96, 104,104,104, 98, 79 };
    /**
     * Face-down hole card position in the compact view; the second card is shifted by (3, 2).
     */
    public final int[]     markerX =
                      {23,56,93, 127, 142, 154, 112, 76,41, 16 };
    public final int[]     markerY =
                      {61,58,58,  58,  60,  85, 102,102,102, 92 };
    /**
     * Dealer button position in the compact view.
     */
    public final int[]     seatCardX =
                      {24,48,85, 119, 143, 145, 120, 85,49, 27 };
    public final int[]     seatCardY =
                      {73,67,66,  65 ,  72,   87, 95 ,95 ,95, 89 };
    /**
     * Face-up card position in the compact view, index 10 for the board; clearPot also uses the
     * pot entry as the top of its wipe.
     */
    public final int[]     potCardX =
                      { -1,35,72,110,146, 145, 110 , 74, 36,-1, 52 };
    public final int[]     potCardY =
                      { 37,29,29 ,29,  39,  106 , 120, 119,119,106,75 };
    /**
     * Name and stack text position in the compact view; redrawSeat clears 50x13 here, matching the
     * 50-pixel fit of seatStatusBuffers.
     */
    public final int[]     nameX =
                      {  0,37,73,108, 140, 140 ,  104, 69, 34, 0 };
    public final int[]     nameY =
                      { 14, 0,14 , 0,  14, 142,  156, 142, 156,143 };
    /**
     * Position of the seat frame sprite in the compact view.
     */
    public final int[]     cardStatusX =
                      {   4,44,82, 119, 160, 160, 119, 82, 44, 4 };
    public final int[]     cardStatusY =
                      {  56,43,43,  43,  56, 102, 116, 116, 116,102 };
    /**
     * Corner of the 32x35 area that redrawSeat clears in the compact view.
     */
    private final int[]     chipLabelX =
                      {  -1,35,72, 110, 146, 145, 110 , 74, 36,-1};
    private final int[]     chipLabelY =
                      {  37,29,29 ,29 ,  39,  93 , 107, 107, 107,93};
    /**
     * Action bubble position in the compact view, with no scroll offset.
     */
    private final int[]     actionX =
                      {  -1,36,73, 109, 148, 148, 109, 73, 36,-1 };
    private final int[]     actionY =
                      {  36,26,26 ,26 ,  36,  85 , 99, 99,  99,85};

    //chip positions on the way from each seat to the pot, one per deal phase
    private int[][] seatCardXs  = new int[10][8];
    /**
     * Eight steps per seat from its chip stack toward the pot, indexed by dealPhase: seatCardXs/Ys
     * run from bubbleX/Y in the wide view, and potCardXs/Ys run from stackX/Y in the compact view.
     * Step 0 is the seat itself and step 7 stops short of the pot.
     */
    private int[][] seatCardYs  = new int[10][8];
    private int[][] potCardXs   = new int[10][8];
    private int[][] potCardYs   = new int[10][8];

    //text buffers of every seat
    private char[][] seatNameBuffers  = new char[10][15];
    /**
     * Wide-view name, compact-view name and the formatted stack, all filled for drawText; the
     * stack text needs at most 8 chars including '\0', which fits the 10 allocated.
     */
    private char[][] seatStatusBuffers = new char[10][15];
    private char[][] seatStackBuffers = new char[10][10];
    /**
     * Horizontal position of tableBuffer on the screen (0 down to -80); paintTable moves it 6
     * pixels per frame toward targetScrollX.
     */
    private int scrollOffsetX;
    private int targetScrollX;
    /**
     * Seat holding the dealer button, or -1 before a button is placed.
     */
    private int selectedSeat = -1;
    /**
     * Current position of the button while it glides, in the wide view (movingSeat) and the
     * compact view (movingChip).
     */
    private int movingSeatX;
    private int movingSeatY;
    /**
     * -1 when no chips slide; 0 to 7 selects the step in the slide arrays, so any other value
     * would index past them.
     */
    private int dealPhase;
    private int movingChipX;
    private int movingChipY;
    /**
     * Set while the dealer button glides; both animate methods finish it, and either one drawing
     * the button at its seat into both buffers clears it.
     */
    private boolean chipAnimating;
    private boolean showHandStrength;

    /**
     * Ring buffers of 32 lines: head is the oldest line and tail the next free slot, so the count
     * is (tail + 32 - head) & 31. When tail catches head, head advances, which keeps at most 31
     * lines.
     */
    private String[]    chatMessages = new String[32];
    private String[]    tableMessages = new String[32];
    private int head;
    private int tail;
    private int tabHead;
    private int tabTail;
    /**
     * Number of lines between head and the top row shown, in the chat and the log.
     */
    private int chatScroll;
    private int tabScroll;
    /**
     * CT_ style of each ring slot, read by drawMessageList.
     */
    private int[]       chatFlags = new int[32];
    private int[]       tabFlags = new int[32];

    // Chat messages use circular buffers of 32 lines; the chat list shows
    // 12 rows, the log 14.
    private final int   chatRows   = 12;
    /**
     * Type of messages stored in rolling buffers.
     */
    private static final int CT_NONE            = 0; // plain, chat only
    /**
     * Only this style is copied into the log ring.
     */
    private static final int CT_BETWEEN_HANDS   = 1; // bold, also logged
    private static final int CT_SMALL_BLIND     = 2; // indented behind a line
    /**
     * For each seat and the pot (index 10): 4 piles of up to 3 chip value indexes. A 0 ends a
     * pile, and [i][0][0] > 0 is the test for whether a seat has chips to draw or slide.
     */
    private byte[][][]  seatBetFrames = new byte[11][4][3];
    /**
     * actionSprite frame shown in the seat's bubble, or -1 for none; seatTimerEnd is the time in
     * milliseconds when it expires.
     */
    private int[]       seatTimerFrame = new int[10];
    private long[]      seatTimerEnd = new long[10];
    /**
     * Clock read at the start of each update and used for bubble expiry.
     */
    private long nowMillis;
    /**
     * When non-zero, update marks both table views dirty once this time passes, so an expired
     * bubble is erased even when nothing else changes.
     */
    private long nextRepaintTime;

    /**
     * Committed input characters; typing stops once their width reaches 166 pixels.
     */
    private char[]      inputBuffer = new char[100];
    private int inputLength;
    private char pendingChar ;  //temporary character
    private int cycleIndex   ;  //pending chars iteration
    private int charTimeout  ;  //how many frames until the pending char is committed
    private int lastKey      ;  //filter input to detect changes
    /**
     * Key that came before the current one, compared with the next key to decide whether a pending
     * character cycles or is committed.
     */
    private int keyRepeatCode;
    //characters cycled by each number key
    private final char[][] keypadChars =
    {
        {'+' , '-' , '0'},
        {' ' , '.' , '1' , '?','!',','},
        {'a' , 'b' , 'c' , '2'},
        {'d' , 'e' , 'f' , '3'},
        {'g' , 'h' , 'i' , '4'},
        {'j' , 'k' , 'l' , '5'},
        {'m' , 'n' , 'o' , '6'},
        {'p' , 'q' , 'r' , 's' , '7'},
        {'t' , 'u' , 'v' , '8'},
        {'w' , 'x' , 'y' , 'z' , '9'}
    };

    //screen updates
    private boolean logDirty;
    /**
     * Set by events and cleared by the painting code: chatDirty for the chat list, logDirty for
     * the log list.
     */
    private boolean chatDirty;
    /**
     * tableDirty repaints the wide view and handDirty the compact view; paintTable sets tableDirty
     * again while scrolling or animating, which keeps frames coming.
     */
    private boolean tableDirty;
    private boolean handDirty;
    /**
     * Redraws the input line of the log screen.
     */
    private boolean inputDirty;

    /**
     * Loads the images, builds the per-seat avatar composites, precomputes the chip slide paths
     * and creates both buffers; bindGameState must still run before drawing.
     */
    public PokerTableScreen(PokerCanvas host, ChatLog log, Font chatFont,
                            Font buttonFont, Graphics g)
    {
        this.tableHost = host;
        this.chatLog = log;
        this.chatFont = chatFont;
        this.buttonFont = buttonFont;
        this.screenGraphics = g;

        try
        {
            // Loaded through the host; the felt doubles as the background of the wide buffer and
            // the eraser for its wipes.
            feltImage = tableHost.loadImage("/emptytable.png");
            suitSymbolImage = tableHost.loadImage("/symboltable.png");
            cardSprite = new Sprite(Image.createImage("/tablecards.png"), 9, 8);
            actionSprite = new Sprite(Image.createImage("/actions.png"), 21, 5);
            // Asks for garbage collection before the larger sheets are loaded.
            System.gc();
            pieceImage = Image.createImage("/tablepieces.png");
            Image avatars = Image.createImage ("/avatars.png");
            for (int s=0; s<10; s++)
            {
                // The felt is drawn shifted by the avatar's table position so the right piece of
                // background fills the image, and the avatar is drawn over it.
                avatarImages[s] = Image.createImage (avatarWidth[s], avatarHeight[s]);
                Graphics avatarGrahpics = (avatarImages[s]).getGraphics ();
                avatarGrahpics.drawImage (feltImage, -avatarX[s],-avatarY[s], 0);
                avatarGrahpics.drawImage (avatars, -avatarSrcX[s],-avatarSrcY[s], 0);
            }
            // Drops the only reference to the sheet so the collection that follows can reclaim it.
            avatars = null;
            System.gc();
            haloImage = Image.createImage("/halos.png");
        }
        catch (Exception e)
        {
        }

        //interpolate chip positions between each seat and the pot
        for (int i=0; i<10; i++)
        {
            for (int k=0; k<8; k++)
            {
                // Linear step k of 8 from the seat to the pot, with integer division: seat 0 at k
                // = 4 gives 34 + 4 * (78 - 34) / 8 = 56.
                seatCardXs[i][k] = bubbleX[i] +  (k * (bubbleX[10] - bubbleX[i]) ) / 8;
                seatCardYs[i][k] = bubbleY[i] +  (k * (bubbleY[10] - bubbleY[i]) ) / 8;
                potCardXs[i][k]  = stackX[i]  +  (k * (stackX[10] - stackX[i]  ) ) / 8;
                potCardYs[i][k]  = stackY[i]  +  (k * (stackY[10] - stackY[i]  ) ) / 8;
            }
        }
        // 256x155, wide enough for all ten seats; the screen shows 176 of those pixels at a time.
        tableBuffer = Image.createImage(256, 155);
        tableGraphics = tableBuffer.getGraphics();
        chatBuffer  = Image.createImage(176, 171);
        chatGraphics = chatBuffer.getGraphics();
        // The fillRect wipes on chatGraphics use the current color, which is set to the table
        // color here.
        chatGraphics.setColor(tableColor);
    }
    /**
     * Draws one piece of tablepieces.png and resets the clip of the target.
     */
    public void drawSprite(int index, int x, int y, Graphics g)
    {
        // Clips to the sprite's size at (x, y) and draws the whole sheet shifted by the sprite's
        // offsets, so only that piece shows. For example, index 9 clips to 10x9 and draws the
        // sheet at (x - 63, y - 12).
        g.setClip(x , y , spriteWidth [index] , spriteHeight [index]);
        // Restores the full clip, picking the size by which buffer g is; any other Graphics gets
        // the 176x220 screen size.
        g.drawImage(pieceImage, x - spriteOffsetX [index] , y - spriteOffsetY [index] , 0);
        //reset clip to full target
        if (g.equals(tableGraphics))   g.setClip(0 , 0 , 256 , 155);
        else if (g.equals(chatGraphics))     g.setClip(0 , 0 , 176 , 171);
        else g.setClip(0 , 0 , 176 , 220);
    }

    /**
     * Loads a new hand of poker, repaints graphics on offscreen buffers.
     */
    public void bindGameState(GameState gameState)
    {
        // seatNames holds the same array as playerNames.
        this.gameState = gameState;
        seatNames = this.gameState.playerNames;
        // Switches to the wide view without touching previousScreen.
        currentScreen = SCREEN_TABLE;

        //refresh background
        tableGraphics.drawImage(feltImage, 0, 0, 0);
        // Fills the compact buffer with the table color, then draws the suit symbol artwork.
        chatGraphics.fillRect(0,0 ,176, 171);
        chatGraphics.drawImage(suitSymbolImage, 1, 41, 0);


        // The moving positions start equal to the button's seat, so no glide runs until selectSeat
        // moves it.
        selectedSeat = this.gameState.dealerSeat;
        if (selectedSeat >= 0)
        {
            movingSeatX = sideX[selectedSeat];
            movingSeatY = sideY[selectedSeat];
            movingChipX = seatCardX[selectedSeat];
            movingChipY = seatCardY[selectedSeat];
            drawSprite(SPR_DEALER, movingSeatX, movingSeatY, tableGraphics);
            drawSprite(SPR_DEALER_SMALL, movingChipX, movingChipY, chatGraphics);
        }

        //community cards
        for (int i=0; i<5; i++)
        {
            // Seat -1 makes drawBetChips draw board card i; negative entries are left empty.
            if (this.gameState.boardCards[i] >= 0)
                drawBetChips(-1, i, this.gameState.boardCards[i]);
        }
        if (this.gameState.pot > 0)
        {   //pot chips
            // The pot uses the largest-chips-first split rather than one pile per betting unit.
            fillBetChips(BET_POT, this.gameState.pot, false);
            drawBetChipStacks(BET_POT, bubbleX[BET_POT], bubbleY[BET_POT], tableGraphics);
            drawChipMarkers(BET_POT, stackX[BET_POT], stackY[BET_POT], chatGraphics);
        }

        // Seats only, never the pot entry: only the first slot of each pile is cleared, because
        // drawing stops at the first 0.
        for (int i=0; i < 10; i++)
        {   // reset bet piles
            for (int k=0; k < 4; k++)
                seatBetFrames[i][k][0] = 0;
            // Hides any bubble left from the previous hand.
            seatTimerFrame[i] = -1;
            // Seats with state 0 are not drawn and keep whatever the felt redraw left.
            if (gameState.seatStates[i] > 0)
                refreshSeat(i);
        }

        // reset animation
        scrollOffsetX  = 0;
        // Stops any scroll, the button glide and the chip slide from the previous hand.
        targetScrollX  = 0;
        chipAnimating  = false;

        // start empty chat & log
        head = 0; tail = 0;
        // Empties both rings; old strings stay in the arrays but lie outside head..tail and are
        // never drawn.
        tabHead = 0; tabTail = 0;
        chatScroll = 0; tabScroll =  0;
        inputLength = 0;

        // -1 stops the chip slide overlay in paintTable and paintChat.
        dealPhase = -1; //disabled animation

        //repaint
        chatDirty  = true;
        // All views are marked for a full repaint on the next update.
        logDirty   = true;
        tableDirty = true;
        handDirty  = true;
    }
    /**
     * Called when a new player is sitting down.
     */
    public void onSitDown(int seat)
    {
        // Only the local player's own seat pulls the wide view toward it.
        if (seat == tableHost.mySeat)
            scrollToSeat(seat);
        addChatMessage(gameState.playerNames[seat]+" sits down", CT_NONE);
        // refreshSeat copies the name again before drawing, unlike onSitIn, which only redraws.
        refreshSeat(seat);
    }
    /**
     * Player sitting in or out.
     */
    public void onSitIn(int seat)
    {
        // State 1 is reported as sitting in and any other state as sitting out.
        if (gameState.seatStates[seat] == 1) //just back
            addChatMessage(gameState.playerNames[seat]+" sits in", CT_NONE);
        else
            addChatMessage(gameState.playerNames[seat]+" sits out", CT_NONE);
        redrawSeat(seat);
    }
    /**
     * Player leaving the table.
     */
    public void onLeave (int seat)
    {
        // Clears the seat's chips and zeroes its stack and bet in the shared gameState before
        // redrawing.
        addChatMessage(gameState.playerNames[seat] + " leaves", CT_NONE);
        for (int k=0; k<4; k++)
            seatBetFrames[seat][k][0] = 0;
        gameState.stacks[seat] = 0;  // empty his stack
        gameState.bets[seat] = 0;  // and bet
        redrawSeat(seat);
    }
    /**
     * Copy new players name, bet etc. to local buffers.
     */
    private void refreshSeat(int seat)
    {
        // The wide-view name is fitted to seatHandLimits[seat] pixels and the compact name to 50
        // pixels, the width that redrawSeat clears.
        chatLog.fitText(gameState.playerNames[seat], seatNameBuffers[seat], seatHandLimits[seat]);
        chatLog.fitText(gameState.playerNames[seat], seatStatusBuffers[seat], 50);
        // Bets are split one pile per betting unit, as in startSeatTimer.
        fillBetChips(seat, gameState.bets[seat], true);
        redrawSeat(seat);
    }
    /**
     * Refreshes all elements of players seat.
     */
    public void redrawSeat(int seat)
    {
        // wipe panel
        tableGraphics.setClip(panelClipX[seat], panelClipY[seat], panelClipWidth[seat], panelClipHeight[seat]);
        // Clips are set before each wipe so the full-size felt draw repaints only the panel and
        // the card area; the full clip is restored afterwards.
        tableGraphics.drawImage(feltImage, 0, 0, 0);
        tableGraphics.setClip(cardAreaX[seat], cardAreaY[seat], cardAreaWidth[seat], cardAreaHeight[seat]);
        tableGraphics.drawImage(feltImage, 0, 0, 0);
        tableGraphics.setClip(0 , 0 , 256 , 155);
        //wipe compact view
        chatGraphics.setClip (chipLabelX[seat], chipLabelY[seat], 32 , 35);
        // The compact wipe fills with the table color, then redraws the suit artwork inside the
        // same clip, since this area can overlap it.
        chatGraphics.fillRect(chipLabelX[seat], chipLabelY[seat], 32 , 35);
        chatGraphics.drawImage(suitSymbolImage, 1, 41, 0);
        chatGraphics.setClip (0 , 0 , 176 , 171);
        //wipe text rows
        chatGraphics.fillRect(markerX[seat] , markerY[seat] , 10 , 11);
        // Clears the face-down card, chip marker, dealer button and text spots of the compact
        // view, all with the color set in the constructor.
        chatGraphics.fillRect(stackX[seat] , stackY[seat] , 9 , 9);
        chatGraphics.fillRect(seatCardX[seat] , seatCardY[seat] , 8 , 8);
        chatGraphics.fillRect(nameX[seat] , nameY[seat] , 50 , 13);

        // Seats with state 0 stay wiped; the button below is still drawn for them.
        if (gameState.seatStates[seat] > 0)
        {   //avatar
            tableGraphics.drawImage(avatarImages[seat], avatarX[seat], avatarY[seat], 0);
            // Seat frame: 1 normal, 3 for the seat to act (which also gets a halo), 2 for state 2.
            // The state 2 check comes last, so an acting seat in state 2 shows frame 2 with a
            // halo.
            int barFrame = 1;
            if (gameState.activeSeat == seat)
            {   //player to act gets a halo
                tableGraphics.setClip(haloX[seat], avatarY[seat] - 1, haloWidth [seat], haloHeight[seat]);
                tableGraphics.drawImage(haloImage, haloX[seat] - haloOffsetX[seat] , avatarY[seat] - haloOffsetY[seat] - 1, 0);
                tableGraphics.setClip(0 , 0 , 256 , 155);
                barFrame=3;
            }

            if (gameState.seatStates[seat] == 2)
            {
                barFrame = 2;
            }
            // SPR_STATUSALL + barFrame picks sprite 18, 19 or 20.
            drawSprite(SPR_STATUSALL+barFrame, cardStatusX[seat], cardStatusY[seat], chatGraphics);

            // barFrame is passed on to drawText as its last argument.
            chatLog.drawText(seatNameBuffers[seat], chipTextX[seat], chipTextY[seat], tableGraphics, barFrame);

            // The stack is formatted again on each redraw, so stack changes show without
            // refreshSeat.
            formatMoney(seatStackBuffers[seat], gameState.stacks[seat]);
            chatLog.drawText(seatStackBuffers[seat], chipTextX[seat], chipTextY[seat] + 6, tableGraphics, barFrame);
            //in compact view
            chatLog.drawText(seatStatusBuffers[seat], nameX[seat], nameY[seat], chatGraphics, barFrame);
            chatLog.drawText(seatStackBuffers[seat], nameX[seat], nameY[seat] + 6, chatGraphics, barFrame);

            // First hole card -1 draws two face-down cards, 0 or more draws them face up, and
            // anything below -1 draws no cards.
            if (gameState.holeCards[seat][0] == -1)
            {   //player holds face-down cards
                drawSprite(SPR_UNKNOWN, betX[seat], betY[seat], tableGraphics);
                drawSprite(SPR_UNKNOWN, betX[seat] + 5, betY[seat] + 3, tableGraphics);
                drawSprite(SPR_HEADCARDB, markerX[seat], markerY[seat], chatGraphics);
                drawSprite(SPR_HEADCARDB, markerX[seat] + 3, markerY[seat] + 2, chatGraphics);
            }
            else if (gameState.holeCards[seat][0] >= 0)
            {
                drawBetChips(seat, 0, gameState.holeCards[seat][0]);
                drawBetChips(seat, 1, gameState.holeCards[seat][1]);
            }
            // The piles drawn here come from the last fillBetChips for the seat; only the bet
            // amount decides whether they are drawn.
            if (gameState.bets[seat] > 0)
            {   //chips in front of the seat
                drawBetChipStacks(seat, bubbleX[seat], bubbleY[seat], tableGraphics);
                drawChipMarkers(seat, stackX[seat], stackY[seat], chatGraphics);
            }
        }
        //dealer button
        if (selectedSeat == seat && ! chipAnimating)
        {
            // Skipped while the button glides; the animation draws it into the buffers when it
            // arrives.
            drawSprite(SPR_DEALER, sideX[seat], sideY[seat], tableGraphics);
            drawSprite(SPR_DEALER_SMALL, seatCardX[seat], seatCardY[seat], chatGraphics);
        }

        tableDirty = true;
        handDirty = true;
    }
    /**
     * Scrolls the wide view so that the seat's avatar is visible.
     */
    public void scrollToSeat(int seat)
    {
        // Scrolls only when the avatar is within 3 pixels of an edge of the visible part, which
        // spans buffer x from -scrollOffsetX to -scrollOffsetX + 176.
        if (seat >= 0)
            if (avatarX[seat] < 3 - scrollOffsetX ||
                    avatarX[seat] + avatarWidth [seat] + 3 > screenWidth - scrollOffsetX)
            {
                // Centers the avatar, then clamps. Seat 4 (x 218, width 38) gives 88 - 218 - 19 =
                // -149, clamped to -80. Seat 0 (x 1) gives 65, clamped to 0.
                targetScrollX = (screenWidth / 2) - (avatarX[seat]) - (avatarWidth[seat] / 2) ;
                if (targetScrollX > 0) targetScrollX = 0;
                else if (targetScrollX < -80) targetScrollX = -80;
                tableDirty = true;
            }
    }
    /**
     * Finds the next seat to act after the last actor.
     */
    public void advanceTurn()
    {
        // Does nothing before the first action of a round; lastActor must be set by startSeatTimer
        // first.
        if (gameState.lastActor >= 0)
        {
            // Seats are skipped if their first hole card is below -1, if they acted and already
            // match a current bet above zero, or if they are all in. k counts the seats checked so
            // the loop ends after ten.
            int n = (gameState.lastActor + 1) % 10;  // start after the last actor
            int k  = 0;
            while (k < 10 && (gameState.holeCards[n][0] < -1 ||
                              (gameState.hasActed[n] && gameState.bets[n] > 0 && gameState.bets[n] == gameState.currentBet) ||
                              gameState.allIn[n]) ) {
                n = (n + 1) % 10;
                k++;
            }
            // With no seat left, or when the seat found already acted while nothing has been bet,
            // no seat is active (-1).
            if (k == 10)
                n = -1;
            else if (gameState.bets[n] == 0 && gameState.currentBet == 0 && gameState.hasActed[n])
                n = -1;
            gameState.activeSeat = n;
            // The new active seat is redrawn so it shows its halo and frame 3.
            if (n >= 0)
                redrawSeat(n);
            scrollToSeat(gameState.activeSeat);
        }
    }
    public void setShowHandStrength( boolean s )
    {
        showHandStrength = s;
    }
    /**
     * Draws a card of a seat (index 0 or 1) or of the board (seat below 0)
     * on both offscreen views. A negative card is drawn face down.
     */
    public void drawBetChips(int seat, int index, int card)
    {
        // Card c maps to sprite frame c and suit sprite 2 + c / 13, so 40 gives frame 40 and suit
        // 5. When showHandStrength is false, cards below 13 move to frame c + 39 and cards 13 to
        // 25 to frame c + 13, both with suit sprite + 4: 5 gives frame 44 and suit 6.
        int stack = 0;
        int suit = 0;
        //set card params
        if (card >= 0)
        {
            stack = card;
            suit = 2 + card / 13;
            if (!showHandStrength)
            {
                if (stack < 13 ) {
                    stack += 39;
                    suit += 4;
                }
                else if (stack < 13*2) {
                    stack += 13;
                    suit += 4;
                }
            }
        }
        if (seat >=0)
        {
            // Face-down cards use separate sprites, and the second one is offset so it overlaps
            // the first.
            if (card < 0) {
                if (index == 0) {
                    drawSprite(SPR_UNKNOWN, betX[seat], betY[seat], tableGraphics);
                    drawSprite(SPR_HEADCARDB, markerX[seat], markerY[seat], chatGraphics);
                }
                else {
                    drawSprite(SPR_UNKNOWN, betX[seat] + 5, betY[seat] + 3, tableGraphics);
                    drawSprite(SPR_HEADCARDB, markerX[seat] + 3, markerY[seat] + 2, chatGraphics);
                }
            }
            else
            {   //second card overlaps the first one
                // A face-up card is drawn as a frame, the card sprite inset by (1, 2) and the suit
                // at (8, 10). The second card first draws an edge sprite at (14, 3), then its own
                // frame 15 pixels right and 3 down.
                int x = potX[seat];
                int y = potY[seat];
                if (index == 0) {
                    drawSprite(SPR_BACKSMALL, x, y, tableGraphics);
                }
                else {
                    drawSprite(SPR_BACKBIG, x + 14, y + 3, tableGraphics);
                    x += 15;
                    y += 3;
                }
                drawSprite(SPR_BACKSMALL, x, y, tableGraphics);
                cardSprite.setFrame(stack);
                cardSprite.setPosition(x + 1, y + 2);
                cardSprite.paint(tableGraphics);
                drawSprite(suit, x + 8, y + 10, tableGraphics);

                // Same layout again for the compact view at its own position.
                int i = potCardX[seat];
                int j = potCardY[seat];
                if (index == 0) {
                    drawSprite(SPR_BACKSMALL, i, j, chatGraphics);
                }
                else {
                    drawSprite(SPR_BACKBIG, i + 14, j + 3, chatGraphics);
                    i += 15;
                    j += 3;
                }
                drawSprite(SPR_BACKSMALL, i, j, chatGraphics);
                cardSprite.setFrame(stack);
                cardSprite.setPosition(i + 1, j + 2);
                cardSprite.paint(chatGraphics);
                drawSprite(suit, i + 8, j + 10, chatGraphics);
            }
        }
        else
        {
            // Board card index 0 to 4 steps 18 pixels right from the board origin; index 4 lands
            // at 92 + 72 = 164 in the wide view.
            int x = potX[BET_POT] + 18 * index;
            int y = potY[BET_POT];
            drawSprite(SPR_BACKSMALL, x, y, tableGraphics);
            cardSprite.setFrame(stack);
            cardSprite.setPosition(x + 1, y + 2);
            cardSprite.paint(tableGraphics);
            drawSprite(suit, x + 8, y + 10, tableGraphics);

            int i = potCardX[BET_POT] + 18 * index;
            int j = potCardY[BET_POT];
            drawSprite(SPR_BACKSMALL, i, j, chatGraphics);
            cardSprite.setFrame(stack);
            cardSprite.setPosition(i + 1, j + 2);
            cardSprite.paint(chatGraphics);
            drawSprite(suit, i + 8, j + 10, chatGraphics);
        }
        tableDirty = true;
        handDirty = true;
    }
    /**
     * Shows the action of a seat for a second and moves the turn on.
     */
    public void startSeatTimer(int seat, int stage)
    {
        // stage is the actionSprite frame; the bubble shows for 1000 ms, and nextRepaintTime makes
        // update repaint when that ends.
        seatTimerFrame[seat] = stage;
        seatTimerEnd[seat] = System.currentTimeMillis() + 1000;
        nextRepaintTime = seatTimerEnd[seat];
        fillBetChips(seat, gameState.bets[seat], true);
        // Records the actor before advanceTurn, which starts its search from lastActor.
        gameState.lastActor = seat;
        gameState.hasActed[seat] = true;
        if (tableHost.mySeat == seat)
        {
            // When the acting seat is the local player's, the host's street is reset to 0.
            tableHost.street = 0;
        }

        // advanceTurn runs first so activeSeat has moved on and this seat is redrawn without its
        // halo.
        advanceTurn();
        redrawSeat(seat);
    }
    /**
     * Splits an amount into up to 4 piles of at most 3 chips each.
     * Each value is a chip value index.
     * Forced split uses one pile per betting unit.
     */
    private void fillBetChips(final int seat, int seatBet, boolean forceGreedy)
    {
        // Every pile starts empty, so a bet of zero or less draws nothing.
        for (int i=0; i < 4; i++)
            seatBetFrames [seat][i][0] = 0;

        if (forceGreedy)
        {
            // One pile per betting unit: smallBet, doubled from bettingRound 4 on. At most 4 piles
            // are filled, and any amount beyond them is not shown.
            int moneyValuess = gameState.smallBet;
            if (gameState.bettingRound >= 4)
                moneyValuess += moneyValuess;
            int j1 = 0;
            while (seatBet > 0 && j1<4)
            {
                int bet = seatBet;
                // Each pile takes the largest chips that fit, at most three. With a unit of 100, a
                // bet of 250 gives piles [100], [100] and [25, 25]. A pile whose amount needs more
                // than three chips shows only three.
                if (bet > moneyValuess) bet = moneyValuess;
                // Because the smallest chip value is 1, index stops at 0 or above for any positive
                // amount.
                int index = 7;
                int k2 = 0;
                while (k2 < 3 && bet > 0)
                {
                    while (betChipValues[index] > bet) index--;
                    seatBetFrames[seat][j1][k2++] = (byte)index;
                    bet -= betChipValues[index];
                }
                // Ends the pile early when fewer than three chips were used.
                if (k2 < 3)
                    seatBetFrames [seat][j1][k2] = 0;
                seatBet -= moneyValuess;
                j1++;
            }
        }
        else
        {   //largest chips first over all piles
            // a only goes down, so chip values never increase across the 12 slots. A pot of 3130
            // gives [2500, 500, 100], [25, 5] and two empty piles.
            int a = 7;
            for (int i1 = 0; i1 < 4; i1++)
            {
                for (int j = 0; j < 3; j++)
                {
                    if (seatBet > 0)
                    {
                        while (betChipValues[a] > seatBet) a--;
                        seatBetFrames [seat][i1][j] = (byte)a;
                        seatBet -= betChipValues[a];
                    }
                    else
                        seatBetFrames [seat][i1][j] = 0;
                }
            }
        }
    }
    /**
     * Draws all chip stacks of a seat or pot.
     */
    private void drawBetChipStacks(final int seat, int i, int j,
                                   Graphics g)
    {
        for (int k=0; k < 4; k++)
        {
            // Piles form a 2x2 grid: odd k moves 5 pixels right, k of 2 or 3 moves 4 pixels down;
            // each chip in a pile sits 1 pixel above the one before.
            int l  = i + 5 * (k&1);
            int k2 = j + 2 + 2 * (k&2);
            for (int i1 = 0; i1 < 3; i1++)
            {
                // The first 0 ends the pile, whatever follows it.
                if (seatBetFrames [seat][k][i1] <= 0) break;
                drawSprite(SPR_CHIP1 + seatBetFrames [seat][k][i1],  l,  k2 - i1, g);
            }
        }
    }
    /**
     * Draws stack markers in 2x2 matrix.
     */
    private void drawChipMarkers( final int seat, int x, int y, Graphics g)
    {
        // One marker per non-empty pile, spaced 4 pixels across and 4 down.
        for (int i=0; i < 4; i++)
        {
            if (seatBetFrames [seat][i][0] > 0)
                drawSprite(SPR_CHIPMARKER, x + 4 * (i&1), y + ( 2 * (i&2)), g);
        }
    }
    /**
     * Runs the same redraw and pot wipe as clearPot.
     */
    public void repaintAll()
    {
        clearPot();
    }
    /**
     * Clears bets of all seats and the board cards.
     */
    public void clearPot()
    {
        // Only seated seats have their first pile slot cleared, which is the test the slide and
        // the deal phase code use.
        for (int i=0; i<10; i++)
        {
            if (gameState.seatStates[i]>0)
            {
                seatBetFrames[i][0][0] = 0;
                redrawSeat(i);
            }
        }
        // Repaints the board and pot area of both views: 89x19 with felt in the wide view and
        // 99x19 with the table color in the compact view.
        tableGraphics.setClip(potX[BET_POT], potY[BET_POT], 89, 19);
        tableGraphics.drawImage(feltImage, 0, 0, 0);
        tableGraphics.setClip(0, 0, 256, 155);

        chatGraphics.fillRect((stackX[BET_POT]), potCardY[BET_POT], 99, 19);
    }

    public void selectSeat(int seat)
    {
        // The button glides only when a previous seat exists and a table view is shown; otherwise
        // it jumps. The old button is erased in every screen. The moving positions stay at the old
        // seat and act as the start point.
        if (selectedSeat >= 0)
        {
            tableGraphics.setClip(sideX[selectedSeat], sideY[selectedSeat], 10, 9);
            tableGraphics.drawImage(feltImage, 0, 0, 0);
            tableGraphics.setClip(0, 0, 256, 155);
            chatGraphics.fillRect(seatCardX[selectedSeat], seatCardY[selectedSeat], 8, 8);
        }
        // SCREEN_TABLE and SCREEN_CAKE are 0 and 1, the two views that run the glide.
        if (selectedSeat >= 0 && currentScreen < SCREEN_CHAT)
        {   //animate the button to the new seat
            chipAnimating = true;
        }
        else
        {
            drawSprite(SPR_DEALER, sideX[seat], sideY[seat], tableGraphics);
            drawSprite(SPR_DEALER_SMALL, seatCardX[seat], seatCardY[seat], chatGraphics);
            movingSeatX = sideX[seat];
            movingSeatY = sideY[seat];
            movingChipX = seatCardX[seat];
            movingChipY = seatCardY[seat];
            chipAnimating = false;
        }
        tableDirty = true;
        handDirty = true;
        // Set last, because the erase above needs the previous seat.
        selectedSeat = seat;
    }
    public void setDealPhase(int d, boolean state)
    {
        // d must be -1 or 0 to 7, because paintTable and paintChat index the slide arrays with it.
        dealPhase = d;
        if (state)
        {
            // Phase 0 erases each seat's chips from both buffers, so only the sliding copies drawn
            // each frame remain visible.
            if (d == 0)
            {
                for (int i=0; i<10; i++)
                {
                    if (seatBetFrames[i][0][0] > 0)
                    {
                        tableGraphics.setClip(bubbleX[i], bubbleY[i], 10, 11);
                        tableGraphics.drawImage(feltImage, 0, 0, 0);
                        tableGraphics.setClip(0, 0, 256, 155);
                        chatGraphics.fillRect(stackX[i], stackY[i], 9, 9);
                    }
                }
            }
            else if (d == 7)
            {
                // Final phase: erases the old pot chips, rebuilds the pot piles from
                // gameState.pot, draws them, stops the slide and clears the seats' first slots so
                // they no longer slide or count as having chips.
                tableGraphics.setClip(bubbleX[BET_POT], bubbleY[BET_POT], 10, 11);
                tableGraphics.drawImage(feltImage, 0, 0, 0);
                tableGraphics.setClip(0, 0, 256, 155);
                chatGraphics.fillRect(stackX[BET_POT],stackY[BET_POT],9,9);
                fillBetChips(BET_POT, gameState.pot, false);
                drawBetChipStacks(BET_POT, bubbleX[BET_POT], bubbleY[BET_POT], tableGraphics);
                drawChipMarkers(BET_POT, stackX[BET_POT], stackY[BET_POT], chatGraphics);
                dealPhase = -1;
                for (int i=0; i<10; i++)
                {
                    seatBetFrames [i][0][0] = 0;
                }
            }
        }
        else if (d == 7)
        {
            // Without state, phase 7 only erases the pot chips.
            tableGraphics.setClip(bubbleX[BET_POT], bubbleY[BET_POT], 10, 11);
            tableGraphics.drawImage(feltImage, 0, 0, 0);
            tableGraphics.setClip(0, 0, 256, 155);
            chatGraphics.fillRect(stackX[BET_POT],stackY[BET_POT],9,9);
        }
        else if (d == -1)
        {
            // Without state, -1 puts the seats' chips back into both buffers and leaves the slide
            // off.
            for (int i=0; i<10; i++)
            {
                if (seatBetFrames [i][0][0] > 0)
                {
                    drawBetChipStacks(i, bubbleX[i], bubbleY[i], tableGraphics);
                    drawChipMarkers(i, stackX[i], stackY[i], chatGraphics);
                }
            }
        }
        tableDirty = true;
        handDirty =  true;
    }
    public void setSeatCards(int seat, int amount)
    {
        // Only the piles and the scroll target change; nothing is drawn into the buffers here.
        fillBetChips(seat, amount, false);
        scrollToSeat(seat);
    }
    public void setScreen(int s)
    {
        // previousScreen is saved before the switch so the log's back key can return to it.
        previousScreen = currentScreen;
        currentScreen = s;
        switch (currentScreen)
        {
        case SCREEN_LOG:     //input bar with soft key labels
            // The log screen's input bar is drawn straight onto the screen once: a table-color
            // band from bottomBarY + 1 to the bottom edge, a line at bottomBarY, a box 2 pixels
            // lower and the soft key labels on the last row.
            screenGraphics.setColor(tableColor);
            screenGraphics.fillRect(0, bottomBarY+1, screenWidth, screenHeight-bottomBarY);
            screenGraphics.setColor(0);
            screenGraphics.drawLine( 0, bottomBarY, screenWidth, bottomBarY);
            screenGraphics.drawRect( 0, bottomBarY+2, screenWidth-1, 19);
            screenGraphics.setColor(0xFFFFFF);
            screenGraphics.setFont(buttonFont);
            if (tableHost.mySeat >= 0)
                screenGraphics.drawString(buttonLabels[0], 1, screenHeight
                                          - buttonFont.getHeight() + 2, 0);
            screenGraphics.drawString(buttonLabels[1],
                                      screenWidth-1-buttonFont.stringWidth(buttonLabels[1]),
                                      screenHeight - buttonFont.getHeight() + 2, 0);
            break;
        default:
            break;
        }
        // Every flag is set so the new screen repaints fully; any pending character is dropped
        // without being committed.
        tableDirty  = true;
        handDirty   = true;
        chatDirty   = true;
        logDirty    = true;
        inputDirty  = true;
        pendingChar = 0;
    }
    // key codes below are raw device key codes
    public void handleKey( int keyCode )
    {
        // Key codes are the raw device codes handled below: -1, -2, -3, -4, -6, -7, -8 and the
        // number keys.
        switch (currentScreen)
        {
        case SCREEN_TABLE:
            // In the wide view, -3 and -4 move the scroll target 6 pixels, clamped to 0..-80;
            // paintTable performs the move.
            if (keyCode == -3)
            {
                targetScrollX = scrollOffsetX + 6;
                if (targetScrollX > 0) targetScrollX = 0;
                tableDirty = true;
            }
            else if (keyCode == -4)
            {
                targetScrollX = scrollOffsetX - 6;
                if (targetScrollX < -80) targetScrollX = -80;
                tableDirty = true;
            }
            break;
        case SCREEN_CHAT:
            if (keyCode == -4)
            {
                if (chatScroll > 0) {
                    chatScroll--;
                    chatDirty = true;
                }
            }
            else if (keyCode == -3)
            {
                // Scrolls down only while rows remain below the last one shown: with 20 lines,
                // chatScroll stops at 8.
                if (chatScroll + chatRows < (tail + 32 - head & 31)) {
                    chatScroll++;
                    chatDirty = true;
                }
            }
            break;
        case SCREEN_LOG:
            // Codes equal to the previous one and code 0 are ignored here, so holding a key types
            // once. Pressing the same key again only reaches this point when another code, such as
            // 0, came in between.
            if (keyCode != lastKey && keyCode != 0)
            {
                if (pendingChar != 0)
                {
                    // Multi-tap entry: a different key commits the pending character and falls
                    // through to start a new one. The same key replaces it with the next character
                    // of that key, wrapping round. Keys 2, 2 and then 3 commit 'b' and leave 'd'
                    // pending.
                    if (keyRepeatCode != keyCode)
                    {   // another key commits the pending character
                        inputBuffer[inputLength++] = pendingChar;
                        pendingChar = 0;
                    }
                    else
                    {   // same key cycles through its characters
                        cycleIndex ++;
                        // keyCode - KEY_NUM0 selects the row of keypadChars; a pending character
                        // only comes from a number key, so the row is one of the ten.
                        if (cycleIndex >= keypadChars[keyCode - Canvas.KEY_NUM0].length)
                            cycleIndex = 0;
                        pendingChar = keypadChars[keyCode - Canvas.KEY_NUM0][cycleIndex];
                        // Each cycle restarts the countdown of 20 update calls before the
                        // character is committed.
                        charTimeout = 20;
                    }
                }
                // New characters and deletions need a seat and no pending character; the 166-pixel
                // check stops typing before the input box is full.
                if (pendingChar == 0 && tableHost.mySeat >= 0)   // free to type something
                {
                    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 &&
                            chatFont.charsWidth(inputBuffer, 0, inputLength) < 166 )
                    {
                        cycleIndex  = 0;
                        pendingChar = keypadChars[keyCode - Canvas.KEY_NUM0][0];
                        charTimeout = 20;                     //frames before the pending char is committed
                    }
                    else if ((keyCode == -3 || keyCode == -8) && inputLength > 0)
                    {
                        inputLength--;
                    }
                }

                keyRepeatCode = keyCode;
                inputDirty = true;

                if (keyCode == -7)
                {   //back
                    // -7 hands control back to the host with the screen shown before the log.
                    tableHost.onSeatChanged(previousScreen);
                }
                else if (keyCode == -6 && inputLength > 0)
                {
                    // -6 sends the committed text and clears it; a pending character is not
                    // included.
                    tableHost.sendChat(new String (inputBuffer ,0 ,inputLength));
                    inputLength = 0;
                }
            }
            // -1 and -2 scroll the log outside the repeat filter, so repeated codes keep
            // scrolling; the limit uses 14 rows.
            if (keyCode == -1)
            {
                if (tabScroll > 0) {
                    tabScroll--;
                    logDirty = true;
                }
            }
            else if (keyCode == -2)
            {
                if (tabScroll + (chatRows+2) < (tabTail + 32 - tabHead & 31)) {
                    tabScroll++;
                    logDirty = true;
                }
            }
        }
        // Updated on every screen, so the repeat filter also sees keys pressed outside the log.
        lastKey = keyCode;
    }

    /**
     * Called once per frame: forces a repaint when a bubble expires, then draws only the current
     * screen and only when its flag is set.
     */
    public void update()
    {
        frameCounter++;
        nowMillis = System.currentTimeMillis();
        // nextRepaintTime is 0 when no bubble is waiting to expire.
        if (nextRepaintTime != 0 && nextRepaintTime < nowMillis)
        {
            nextRepaintTime = 0;
            tableDirty = true;
            handDirty = true;
        }

        switch (currentScreen)
        {
        case SCREEN_TABLE:
            if (tableDirty) paintTable();
            break;
        case SCREEN_CAKE:
            if (handDirty) paintChat();
            break;
        case SCREEN_CHAT:
            // The flag is cleared here because drawMessageList does not clear it.
            if (chatDirty) drawMessageList(chatMessages, chatFlags, head, chatScroll, tail,
                                               155, chatRows, false);
            chatDirty = false;
            break;
        case SCREEN_LOG:
            if (logDirty) drawMessageList(tableMessages, tabFlags, tabHead, tabScroll, tabTail,
                                               bottomBarY, chatRows+2, true);
            logDirty = false;

            // Counts frames down and commits the pending character when the count reaches zero;
            // the same key pressed before then cycles it instead.
            if (charTimeout > 0)
            {
                charTimeout--;
                if (charTimeout == 0 && pendingChar != 0)    //time limit expired
                {
                    inputBuffer[inputLength++] = pendingChar; //append temporary character
                    inputDirty = true;
                    pendingChar = 0;
                }
            }
            // The box is drawn only for a seated player: committed text in black, then either the
            // pending character in white on green or a cursor line after the text.
            if (inputDirty && tableHost.mySeat >= 0)    //input prompt
            {
                screenGraphics.setColor(0xFFFFFF);
                screenGraphics.fillRect(1, bottomBarY+3,screenWidth-2, 18);

                screenGraphics.setFont(chatFont);
                screenGraphics.setColor(0x000000);
                screenGraphics.drawChars(inputBuffer, 0, inputLength, 2, bottomBarY+4, 0);
                int idx = 2+chatFont.charsWidth(inputBuffer, 0, inputLength);
                if (pendingChar != 0)
                {   //highlighted pending character
                    screenGraphics.setColor(activeColor);
                    screenGraphics.fillRect(idx-1, bottomBarY+3, chatFont.charWidth(pendingChar)+1,
                                            18);
                    screenGraphics.setColor(0xFFFFFF);
                    screenGraphics.drawChar(pendingChar, idx, bottomBarY+4, 0);
                }
                else
                    screenGraphics.drawLine(idx, bottomBarY+4, idx, bottomBarY+18);
                inputDirty = false;
            }
            break;
        default:
            break;
        }
    }


    public void addChatMessage(String string, int style)
    {
        String chopped = null;
        // Lines wider than 169 pixels are cut at the last space whose prefix is narrower than 169;
        // the rest after that space is added as a separate line with the same style. A line with
        // no such space is kept whole.
        if (chatFont.stringWidth(string) > 169)
        {   //if given message is longer than window width, find some place to chop it
            int cut = -1; //cutting position
            int n = string.indexOf(' '); //search space
            while (n >= 0)
            {
                if (chatFont.substringWidth( string , 0 , n ) < 169) {
                    cut = n; //set safe position
                    n = string.indexOf( ' ' , n + 1 );
                }
                else
                    break;
            }
            if (cut >= 0)
            {
                chopped = string.substring( cut + 1 ); //part that won't fit the window
                string = string.substring( 0 , cut );
            }
        }

        chatMessages[tail] = string;
        chatFlags[tail] = style;
        // When the ring is full, the oldest line is dropped and chatScroll goes down by one, so
        // the same rows stay in view.
        tail = (tail + 1) & 31;
        if (tail == head) {
            head = (head + 1) & 31;
            if (chatScroll > 0)
                chatScroll--;
        }
        // If the view showed the last rows before this insert, it moves down to show the new one.
        // With a full ring of 31 lines and chatScroll 19, the drop makes it 18, which equals 31 -
        // 12 - 1, so it returns to 19.
        int span = tail + 32 - head & 31;    //keep following the newest line
        if (chatScroll == span - chatRows - 1)
            chatScroll = span - chatRows;
        chatDirty = true;

        if (style == CT_BETWEEN_HANDS)
        {
            // Bold lines also go into the log ring, which follows with 14 rows; each continuation
            // line is logged in turn through the recursive call.
            tableMessages[tabTail] = string;
            tabFlags[tabTail] = style;
            tabTail = (tabTail + 1) & 31;
            if (tabTail == tabHead) {
                tabHead = (tabHead + 1) & 31;
                if (tabScroll > 0)
                    tabScroll--;
            }
            span = tabTail + 32 - tabHead & 31;
            if (tabScroll == span - (chatRows+2) - 1)
                tabScroll = span - (chatRows+2);
            logDirty = true;
        }

        if (chopped != null)      //rest goes on the next line
            addChatMessage(chopped, style);
    }

    /**
     * Moves the dealer button toward its seat in the wide view.
     */
    private void animateSeatMove()
    {
        // Moves 5 pixels per axis per frame and snaps once within 5, so the glide ends exactly on
        // the seat. Arrival is checked only after the y axis snaps, with x already in place.
        if (movingSeatX < sideX[selectedSeat] - 5)
            movingSeatX += 5;
        else if (movingSeatX > sideX[selectedSeat] + 5)
            movingSeatX -= 5;
        else movingSeatX = sideX[selectedSeat];
        if (movingSeatY < sideY[selectedSeat] - 5)
            movingSeatY += 5;
        else if (movingSeatY > sideY[selectedSeat] + 5)
            movingSeatY -= 5;
        else
        {
            movingSeatY = sideY[selectedSeat];
            if (movingSeatX == sideX[selectedSeat])
            {   //arrived, draw into the buffers
                // On arrival the button is drawn into both buffers, so the compact view needs no
                // animation of its own.
                chipAnimating = false;
                drawSprite(SPR_DEALER, movingSeatX, movingSeatY, tableGraphics);
                drawSprite(SPR_DEALER_SMALL, seatCardX[selectedSeat], seatCardY[selectedSeat], chatGraphics);
            }
        }
        // The wide view stays dirty so the glide continues next frame; the button is drawn
        // straight onto the screen, shifted by the scroll.
        tableDirty = true;
        drawSprite(SPR_DEALER, movingSeatX + scrollOffsetX, movingSeatY, screenGraphics);
    }
    /**
     * Moves the dealer button toward its seat in the compact view.
     */
    private void animateChipMove()
    {
        // Same stepping for the compact view, with the same arrival drawing into both buffers.
        if (movingChipX < seatCardX[selectedSeat] - 5)
            movingChipX += 5;
        else if (movingChipX > seatCardX[selectedSeat] + 5)
            movingChipX -= 5;
        else movingChipX = seatCardX[selectedSeat];
        if (movingChipY < seatCardY[selectedSeat] - 5)
            movingChipY += 5;
        else if (movingChipY > seatCardY[selectedSeat] + 5)
            movingChipY -= 5;
        else
        {
            movingChipY = seatCardY[selectedSeat];
            if (movingChipX == seatCardX[selectedSeat])
            {   //arrived, draw into the buffers
                chipAnimating = false;
                drawSprite(SPR_DEALER, sideX[selectedSeat], sideY[selectedSeat], tableGraphics);
                drawSprite(SPR_DEALER_SMALL, movingChipX, movingChipY, chatGraphics);
            }
        }
        handDirty = true;
        drawSprite(SPR_DEALER_SMALL, movingChipX, movingChipY, screenGraphics);
    }

    /**
     * Clears its flag first, then sets it again while scrolling continues. Steps of 6 toward the
     * target snap once within 6: scrolling from 0 to -80 passes -6, -12 ... -78, then snaps to
     * -80.
     */
    private void paintTable()
    {
        tableDirty = false;
        if (scrollOffsetX <= targetScrollX - 6)
        {
            scrollOffsetX += 6;
            tableDirty = true;
        }
        else if (scrollOffsetX >= targetScrollX + 6)
        {
            scrollOffsetX -= 6;
            tableDirty = true;
        }
        else scrollOffsetX = targetScrollX;

        // The overlays below are drawn over the copied buffer each frame and never written into
        // it.
        screenGraphics.drawImage(tableBuffer, scrollOffsetX, 0, 0);

        if (chipAnimating) animateSeatMove();

        //chips moving to the pot
        if (dealPhase >= 0)
        {
            // Seats that still have chips are drawn at step dealPhase of their slide.
            for (int i=0; i < 10; i++)
            {
                if (seatBetFrames[i][0][0] > 0)
                {
                    drawBetChipStacks(i, seatCardXs[i][dealPhase] + scrollOffsetX, seatCardYs[i][dealPhase], screenGraphics);
                }
            }
        }
        //action bubbles
        for (int i=0; i<10; i++)
        {
            if (seatTimerFrame[i] >= 0)
            {
                // Expired bubbles are switched off here, so they stop being drawn from the next
                // frame.
                if (seatTimerEnd[i] < nowMillis)
                    seatTimerFrame[i] = -1;
                else
                {
                    drawSprite(SPR_TIMER, timerX[i] + scrollOffsetX, timerY[i], screenGraphics);
                    actionSprite.setFrame(seatTimerFrame[i]);
                    actionSprite.setPosition(timerX[i] + scrollOffsetX + 4, timerY[i] + 3);
                    actionSprite.paint(screenGraphics);
                }
            }
        }
    }

    private void paintChat()
    {
        handDirty = false;
        // The compact view has no scrolling; it copies the buffer, then draws the button glide,
        // chip markers sliding toward the pot and the action bubbles.
        screenGraphics.drawImage(chatBuffer, 0, 0, 0);

        if (chipAnimating) animateChipMove();
        if (dealPhase >= 0)
        {
            for (int i=0; i < 10; i++)
            {
                if (seatBetFrames[i][0][0] > 0)
                {
                    drawChipMarkers(i, potCardXs[i][dealPhase], potCardYs[i][dealPhase], screenGraphics);
                }
            }
        }
        for (int i=0; i<10; i++)
        {
            if (seatTimerFrame[i] >= 0)
            {
                if (seatTimerEnd[i] < nowMillis)
                    seatTimerFrame[i] = -1;
                else
                {
                    drawSprite(SPR_TIMER, actionX[i], actionY[i], screenGraphics);
                    actionSprite.setFrame(seatTimerFrame[i]);
                    actionSprite.setPosition(actionX[i] + 4, actionY[i] + 3);
                    actionSprite.paint(screenGraphics);
                }
            }
        }
    }

    // writes the amount in cents as "$12.34", with K or M for large values, ending in '\0'
    private void formatMoney(char[] result, int value)
    {
        // Values are in cents. From 1000000 the value is divided by 1000 with K, and again with M
        // if it is still that large. Cents show only below 100000 after that scaling, and only
        // when not zero. Examples: 12345 gives "$123.45", 1200 gives "$12", 123456 gives "$1234",
        // 1000000 gives "$10K".
        int cents = 0;
        int symbol = 0;
        int n = value;
        if (n >= 1000000)
        {
            n /= 1000;
            symbol = 'K' ;
            if (n >= 1000000)
            {
                n /= 1000;
                symbol = 'M' ;
            }
        }
        if (n < 100000)
            cents = n % 100;
        n /= 100;

        result[0] = '$' ;
        // index first counts the digits (starting at 2, one more per digit after the first); the
        // digits are then written backward into positions 1 up to index - 1. For 123, index
        // becomes 4 and '1', '2', '3' go in positions 1 to 3.
        int index = 2;
        int j = n;
        while (j > 9)
        {
            index++;
            j /= 10;
        }
        j = n;
        int pos = index;
        while (pos > 1) {
            pos--;
            result[pos] = (char)('0' + j % 10);
            j /= 10;
        }
        if (cents > 0)
        {
            result[index++] = '.' ;
            result[index++] = (char)('0' + (cents / 10));
            result[index++] = (char)('0' + (cents % 10));
        }
        if (symbol != 0)
            result[index++] = (char)symbol;
        // drawText reads up to this terminator, because the buffer is longer than the text.
        result[index] = '\0' ;
    }

    /**
     * Draws up to rowsCount lines, 13 pixels apart, from slot top + offset until bottom, over a
     * cleared area 170 pixels wide. It then draws a scroll bar on the right 6 pixels, with arrows
     * chosen by br.
     */
    private void drawMessageList(String[] strings, int[] flags, int top, int offset, int bottom,
                                 int clipHeight, int rowsCount, boolean br)
    {
        screenGraphics.setFont(chatFont);
        screenGraphics.setColor(tableColor);
        screenGraphics.fillRect(0, 0, 170, clipHeight);
        screenGraphics.setColor(0xFFFFFF);
        int y = -1;
        int rowIndex = 0;
        int i = top + offset & 31;
        while (rowIndex < rowsCount && i != bottom)
        {
            // Bold lines are drawn twice, 1 pixel apart; CT_SMALL_BLIND lines draw a rule and then
            // the text at x 62.
            if (flags[i] == CT_NONE || flags[i] == CT_BETWEEN_HANDS)
                screenGraphics.drawString(strings[i], 0, y, 0);
            if (flags[i] == CT_BETWEEN_HANDS)
                screenGraphics.drawString(strings[i], 0, y - 1, 0);   //drawn twice for bold
            else if (flags[i] == CT_SMALL_BLIND)
            {
                screenGraphics.drawLine(0, y + 6, 60, y + 6);
                screenGraphics.drawString(strings[i], 62, y, 0);
            }
            i = i + 1 & 31;
            rowIndex++;
            y += 13;
        }
        screenGraphics.setColor(0);
        //scroller bar
        screenGraphics.fillRect( screenWidth - 6, 0, 6, clipHeight);
        // The log gets up and down arrows and the chat list gets left and right arrows, matching
        // the keys that scroll each list.
        if (br)
        {
            drawSprite(SPR_UP,   screenWidth - 6 , 2,                 screenGraphics);
            drawSprite(SPR_DOWN, screenWidth - 6 , clipHeight - 4, screenGraphics);
        }
        else
        {
            drawSprite(SPR_LEFT,  screenWidth - 5, 1,                 screenGraphics);
            drawSprite(SPR_RIGHT, screenWidth - 5, clipHeight - 6, screenGraphics);
        }
        // The thumb spans the hidden lines above and below in proportion. With 24 lines, offset 6,
        // 12 rows shown and height 155, the top is 7 + 6 * 141 / 24 = 42 and the bottom is 148 -
        // 35 = 113.
        if (top != bottom) {
            screenGraphics.setColor(highlightColor);
            int barTop = 7 + offset * (clipHeight - 14) / (bottom + 32 - top & 31);
            int barBottom = clipHeight - 7 - ((bottom + 32 - i & 31)
                                                               * (clipHeight - 14) / (bottom + 32 - top & 31));
            screenGraphics.fillRect(screenWidth - 5, barTop, 4, barBottom - barTop);
        }
    }
}
