/*
 * Draws and runs the lower part of the 128x160 table screen. It has a row of up to seven cards, an
 * info area on the left, a chip footer and a scrolling settings menu in the right column. The info
 * area shows one screen at a time: seat picker, buy-in entry, blind choice, in-turn options, a
 * timed action popup or a wrapped message. The public show and set methods store values, choose
 * screenMode and set dirty flags. update(), called repeatedly, then moves the menu scroll on,
 * repaints only the dirty regions, and runs the turn timer, which plays an alert and sends a
 * default action when time runs out. onKey turns key codes into menu toggles, seat picks, amount
 * typing and PokerCanvas action calls. showTable must run before anything that reads tableState or
 * tableRules, because only showTable assigns them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TablePanel
{
    /** Setting numbers */
    public final int	rowSound		= 0;		//Sound
    public final int	rowReady		= 2;		//Sit in/out, I'm ready
    public final int	rowPostBlind	= 3;		//Manual/auto blind, Post blind now
    public final int	rowBet			= 4;		//Bet, Check
    public final int	rowFold			= 6;		//Fold
    public final int	rowCheck		= 7;		//Check
    public final int	rowCallAny		= 8;		//Call Any
    public final int	rowLeave		= 9;		//Leave
    public final int	rowSitOut		= 10;		//Sit out
    

    /** Seat states */
    private final int	stateEmpty		= 0;
	private final int	stateFilled		= 1;
	private final int	stateBusy		= 2;
	private final int	stateDone		= 3;
    
    /**
     * Full screen size; drawMenu restores the clip to this rectangle after drawing its rows.
     */
    private final int	panelWidth		= 128;		//Width/height of board panel
    private final int	panelHeight		= 160;
    
    /**
     * 160 - 40 = 120, the info zone top used by panel modes 0 and 1.
     */
    private final int	panelTop		= panelHeight - 40;			//Top of board panel in menu
    private final int	cardSpacing		= panelWidth / 4;			//Spacing between cards
    private final int	cellHeight		= 13;						//Height of cell
    /**
     * The menu column takes the remaining 128 - 92 = 36 pixels, enough for the 35-wide menu button
     * frames.
     */
    private final int	sideWidth		= 92;						//Width of info area left of the menu
    /**
     * 160 - 8 = 152; the footer background slice is cellHeight - 5 = 8 pixels tall, so it fills
     * the last rows of the screen.
     */
    private final int	footerTop		= panelHeight - 8;			//Top of the chip footer
    private final int	footerTextY		= footerTop + 1;
    private final int	padding			= 8;
    private final int	lineHeight		= 13;
    
    private final int		highlightColor = 0x9900cc;
    
    /**
     * Looked up by fixed index in drawScreen, showTable, showSitInPrompt and onKey, so reordering
     * entries changes which text appears; the null slots are never indexed.
     */
    private final String[]	messages =
	{
		"PICK A SEAT", "TABLE IS FULL", "NOT ENOUGH MONEY TO JOIN THE GAME",
		null, "HOW MUCH MONEY DO", "YOU WANT TO USE?", "",
		"SELECT SIT IN TO ENTER THE GAME", null, "WAITING FOR THE NEXT HAND TO START",
		null, "IN-TURN OPTIONS", "POST BLIND NOW?", "YES", "WAIT", "POST", "BLIND?", "REALLY", "FOLD?"
    };

    private PokerCanvas gameController;
    private FontSheet	textRenderer;
    private Graphics	graphics;
    private TableState	tableState;
    private TableInfo	tableRules;
    
    
    /**
     * The amount is written by writeAmount starting at index 4, right after the four-character
     * prefix, and ends with a '\0'; the 16-char buffer leaves room for the longest formatted
     * amount.
     */
    private char[]		chipsText = "POT$            ".toCharArray();	//Amount of chips
    private char[]		betText = "BET$            ".toCharArray();	//Bet amount
    /**
     * Prefix is five characters, so setPotAmount writes from offset 5.
     */
    private char[]		potText = "RAKE$           ".toCharArray();		//Pot amount
    /**
     * Entries 0-4 are fixed labels; entries 5 and 6 keep the leading '$' and receive callMin and
     * raiseMin from writeAmount at offset 1.
     */
    private char[][]	optionLabels = new char[][] { "CHECK/\0".toCharArray(), "FOLD\0".toCharArray(), "CALL\0".toCharArray(),
			"BET/\0".toCharArray(), "RAISE\0".toCharArray(), "$           ".toCharArray(), "$           ".toCharArray() };	//Menu items
    /**
     * Holds '$' at index 0 followed by typed digits; amountLength counts the '$', and because
     * typing stops at 11, index 11 always stays '\0'.
     */
    private char[]		amountInput = new char[12];						//Amount input box
	/**
	 * One entry per menu row (0 sound, 1 sit in, 2 auto post, 3-6 panel modes, 7 leave); -1 hides
	 * the row from drawing and cursor movement, 0 and 1 pick the off/on button frame.
	 */
	private int[]		menuState = new int[8];
    /**
     * Rows 1 and 2 start hidden and row 3 (panel mode 0) starts selected; showTable copies these
     * before it applies the music and mode flags.
     */
    private final int[]	menuDefaults = new int[] { 0, -1, -1, 1, 0, 0, 0, 0 };
    /**
     * scrollStep indexes scrollSteps during an animation; scrollDirection is -1 up, +1 down and 0
     * when the menu is at rest.
     */
    private int			scrollStep;
    private int			scrollDirection;
    private int			amountLength;					//Position in amount input
    private int			typedAmount;					//Amount typed by the player
	private int			menuCursor;						//Selected menu row
    private int			lastKey;						//Last pressed key
    private int			screenMode;						//Current menu screen
    /**
     * Set by showTable to the money passed in and by showAmount to the suggested amount; it caps
     * the buy-in typed on screen 2. Amounts are in hundredths, as showAmount divides by 100 for
     * display.
     */
    private int			currentBet;						//Largest amount the player can bring
    private int			callMin;						//Minimum call size
    private int			raiseMin;						//Minimum raise size
    private int			pendingAction;					//Current pending move
    private int			pendingAmount;					//Current pending bet
    private int			panelY;							//Position of info zone
    private int			panelBottom;					//Position of board panel
    /**
     * Milliseconds from System.currentTimeMillis; 0 means no timer is running and update skips the
     * timer block.
     */
    private long		timeoutDeadline	= 0;			//When the move times out
    private long		warnDeadline	= 0;			//When to play warning sound
    /**
     * Pixel offsets per animation frame. update increments scrollStep before drawing, so frames
     * show 3..13, and offset 13 with the old cursor matches offset 0 with the new one (13 =
     * cellHeight), which keeps the scroll seamless.
     */
    private final int[]	scrollSteps		= { 0, 3, 6, 9, 11, 13 };	//Scroll positions
    /**
     * Slots 0-1 are the player's hole cards and 2-6 the board cards; each value is suit * 13 +
     * rank, and -1 leaves the slot empty.
     */
    private int[]		cardValues		= new int[7];		//Current card values
    private boolean		dirtyInfo;						//Info panel needs update
    private boolean		dirtySeats;						//Card row needs update
    private boolean		dirtyFooter;					//Chip display needs update
    private boolean		dirtyMenu;						//Menu options need update
    private boolean		fourColor;						//Four color deck?
    private boolean		timerEnabled;					//Show the turn timer?
    private boolean		panelVisible;					//Draw the whole board?
    
    //Frames side by side in one row of /panelgrfx.png: big button, three key boxes, two panel cards, three action icons, seven labels
    private final int[]	frameX = new int[] { 0, 28, 39, 50, 61, 73, 85, 109, 133, 157, 181, 205, 229, 253, 277, 301 };
    /**
     * Each frameX is the previous frameX plus the previous width (61 + 12 = 73), so changing one
     * width means shifting every later x.
     */
    private final int[]	frameY = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private final int[]	frameWidth = new int[] { 28, 11, 11, 11, 12, 12, 24, 24, 24, 24, 24, 24, 24, 24, 24, 24 };
    private final int[]	frameHeight = new int[] { 21, 13, 13, 13, 10, 10, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };
    /**
     * Ten seat buttons laid out as a loop: seats 0-4 run left to right on the top row, and seats
     * 5-9 run back right to left 19 pixels lower.
     */
    private final int[]	buttonX = new int[] { 4, 22, 40, 58, 76, 76, 58, 40, 22, 4 };
    private final int[]	buttonY = new int[] { 0, 0, 0, 0, 0, 19, 19, 19, 19, 19 };
    private Image[]		frameImages;
    private Image[]		panelImages = new Image[4];
    private Sprite		cardSprite;
    private Sprite		textSprite;
    private Sprite		buttonSprite;
    /**
     * Four slots, so a message passed to showMessage must wrap into at most four rows; labelWidths
     * holds each row's pixel width for centring.
     */
    private String[]	wrappedLines = new String[4];
    private int			messageCount;
    private int[]		labelWidths = new int[4];

    /**
     * Loads every image; any failure is printed and leaves the remaining images and sprites null.
     */
    public TablePanel(PokerCanvas owner, FontSheet alphabet, Graphics graphics)
    {
		gameController = owner;
		textRenderer = alphabet;
		this.graphics = graphics;
		
		Image source = null;

		frameImages = new Image[frameX.length];
	
		try
		{
		    // drawCard uses frames 0-51 for ranks (13 per suit) and 52 onward for suit icons, up
		    // to 57 in two-colour mode.
		    cardSprite = new Sprite(Image.createImage("/panelcards.png"), 6, 5);
		    textSprite = new Sprite(Image.createImage("/buttontexts.png"), 29, 7);
		    buttonSprite = new Sprite(Image.createImage("/menubuttons.png"), 35, 13);
		    
	    	source = Image.createImage("/panelgrfx.png");
	    	
	    	for(int index = 0; index < frameX.length; index ++)
	    	{
	    		frameImages[index] = Image.createImage(source, frameX[index], frameY[index], frameWidth[index], frameHeight[index], Sprite.TRANS_NONE);
	    	}

	    	source = Image.createImage("/panelbackground.png");
	    	// Cuts panelbackground.png into the info area (92x32), the card row (92x13 at y 32),
	    	// the footer (92x8 at y 45) and the 36-wide menu column.
	    	panelImages[0] = Image.createImage(source, 0, 0, sideWidth, cellHeight * 2 + 6, Sprite.TRANS_NONE);
	    	panelImages[1] = Image.createImage(source, 0, cellHeight * 2 + 6, sideWidth, cellHeight, Sprite.TRANS_NONE);
	    	panelImages[2] = Image.createImage(source, 0, cellHeight * 3 + 6, sideWidth, cellHeight - 5, Sprite.TRANS_NONE);
	    	panelImages[3] = Image.createImage(source, sideWidth, 0, panelWidth - sideWidth, cellHeight * 4 + 1, Sprite.TRANS_NONE);
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
    }
    
    public void setFourColor(boolean enable)
    {
    	fourColor = enable;
    }

    public void showTable(TableInfo setup, TableState seatMap, int amount, boolean music, boolean mode)
    {
	/** Assign variables */
	tableRules = setup;
	// Board cards, hole cards, seat states and bet values are all read from this object later, so
	// it is shared rather than copied here.
	tableState = seatMap;
	currentBet = amount;

	/** Setup panel */
	panelY = panelTop;
	panelBottom = panelHeight;
	panelVisible = true;
	dirtyInfo = true;
	dirtySeats = true;
	// Putting '\0' right after each prefix shows only the label until the matching set method
	// writes an amount.
	chipsText[4] = '\0';
	betText[4] = '\0';
	potText[5] = '\0';
	dirtyFooter = true;

	/** Settings menu */
	dirtyMenu = true;
	// Restoring the defaults also hides rows 1 and 2 again, because earlier prompts may have
	// revealed them.
	for(int a = 0; a < 8; a ++)
	{
	    menuState[a] = menuDefaults[a];
	}
	
	menuState[rowSound] = music ? 1 : 0;
	// Row 6 offers panel mode 3 (panel hidden), and it is shown only when the mode flag is true.
	menuState[6] = mode ? 0 : -1;

	/** Startup values */
	for(int i = 0; i < 5; i ++)
	{
	    // Board cards go in slots 2-6; tableState.boardCards must hold at least five entries.
	    cardValues[i + 2] = tableState.boardCards[i];
	}

	// A negative seat means the player is not seated, so there are no hole cards to show.
	if(gameController.mySeat < 0)
	{
	    cardValues[0] = -1;
	    cardValues[1] = -1;
	
	    /** Seat picker if the player can afford it */
	    if(tableState.minBuyIn <= currentBet)
	    {	
		// Screen 0 is the seat picker; when minBuyIn is above the money available, a forced
		// message replaces it.
		screenMode = 0;
	    }
	    else
	    {
		showMessage(messages[2], true);
	    }
	}
	else
	{
	    cardValues[0] = tableState.holeCards[gameController.mySeat][0];
	    cardValues[1] = tableState.holeCards[gameController.mySeat][1];
	
	    // Seated players start with no prompt until a show method chooses one.
	    screenMode = -1;
	}

	/** Reset scroll */
	scrollStep = 0;
	scrollDirection = 0;
	// Row 3 is the first panel-mode row, always visible after the defaults above.
	menuCursor = 3;
    }

    public void setTimerEnabled(boolean flag)
    {
	timerEnabled = flag;
    }

    public void setCardValue(int seat, int value)
    {
	// Draws straight away instead of setting dirtySeats, so only the one card is repainted.
	cardValues[seat] = value;
	
	if(panelVisible)
	{
		drawCard(seat);
	}
    }

    private void drawCard(int seat)
    {
    	// Example: value 5 gives suit 0 and rank 5; four-colour draws frames 5 and 52, and
    	// two-colour draws frames 44 (39 + 5) and 56.
    	int suit = cardValues[seat] / 13;
    	int base = 13 * suit;
    	int rank = cardValues[seat] % 13;

    	// In two-colour mode suits 0 and 1 borrow the rank frames of suits 3 and 2 and use the
    	// extra icons 4 and 5.
    	if(!fourColor)
		{
			if(suit == 0)
		    {
		    	suit = 4;
		    	base = 39;
		    }
		    else if(suit == 1)
		    {
		    	suit = 5;
		    	base = 26;
		    }
		}
		
		int drawX;
		int drawY;
	
		// Hole card 0 sits at x 1 with a white fill under its lower part; hole card 1 at x 12
		// overlaps it, so drawing order matters.
		if(seat == 0)
	    {
		    graphics.setColor(0xffffff);
		    graphics.fillRect(1, panelBottom + 6, 12, 7);
		    
		    graphics.drawImage(frameImages[4], 1, panelBottom + 2, Sprite.TRANS_NONE);
			
		    drawX = 1;
		    drawY = panelBottom + 2;
		}
		else if(seat == 1)
		{
			graphics.drawImage(frameImages[5], 11, panelBottom + 3, Sprite.TRANS_NONE);
		
		    drawX = 12;
		    drawY = panelBottom + 3;
		}
		else
		{
			// Board slots step 13 pixels: slot 2 at x 26 up to slot 6 at x 78, whose 12-wide frame
			// ends at 90, inside sideWidth.
			drawX = 13 * seat;
		    drawY = panelBottom + 3;
		    
		    graphics.drawImage(frameImages[4], drawX, drawY, Sprite.TRANS_NONE);
		}
	
		// The rank sits in the top-left corner and the suit icon 5 pixels lower and to the right.
		cardSprite.setFrame(base + rank);
		cardSprite.setPosition(drawX + 1, drawY + 1);
		cardSprite.paint(graphics);
		
		cardSprite.setFrame(suit + 52);
		cardSprite.setPosition(drawX + 6, drawY + 5);
		cardSprite.paint(graphics);
    }

    public void reset()
    {
		// Setting every slot to -1 lets drawSeats skip them all on the next update.
		for(int i = 0; i < 7; i ++)
		{
		    cardValues[i] = -1;
		}
	
		// The three setters also write "0" into the footer strings and set dirtyFooter.
		clearPrompt();
	
		setPotAmount(0);
		setChipCount(0);
		setBet(0);
	
		dirtySeats = true;
    }

    public void clearHoleCards()
    {
		cardValues[0] = -1;
		cardValues[1] = -1;
	
		dirtySeats = true;
    }

    private void drawSeats()
    {
		// The background slice covers the old cards before the visible ones are redrawn, in slot
		// order so hole card 1 overlaps hole card 0.
		graphics.drawImage(panelImages[1], 0, panelBottom, Sprite.TRANS_NONE);
	
		for(int i = 0; i < 7; i ++)
	    {
			if(cardValues[i] >= 0)
			{
		    	drawCard(i);
	    	}
		}
	
		dirtySeats = false;
    }

    /**
     * Always repaints the info background first; screenMode -1 and any mode not in the switch
     * leave just that empty background.
     */
    private void drawScreen()
    {
	
	graphics.drawImage(panelImages[0], 0, panelY, Sprite.TRANS_NONE);
	
	dirtyInfo = false;

	switch(screenMode)
	{
	    /** Draw seat selection */
	    case 0:

		// Seats with a positive state count as taken; the buttons are drawn only while the count
		// is below tableRules.maxPlayers.
		int taken = 0;

		for(int i = 0; i < 10; i ++)
		{
		    if(tableState.seatStates[i] > 0)
		    {
			taken ++;
		    }
		}

		if(taken < tableRules.maxPlayers)
		{
		    for(int i = 0; i < 10; i ++)
		    {
			// State 0 draws a free seat button and a negative state (a request sent from onKey)
			// draws frame 2, both with the seat digit; taken seats get frame 3 with no digit.
			if(tableState.seatStates[i] < 1)
			{
					graphics.drawImage(frameImages[tableState.seatStates[i] == 0 ? 1 : 2],
								 buttonX[i], panelY + buttonY[i], Sprite.TRANS_NONE);
	
					textRenderer.drawChar((char)('0' + i), buttonX[i] + 3, panelY + buttonY[i] + 3, graphics);
			    }
			    else
			    {
					graphics.drawImage(frameImages[ 3 ],
								 buttonX[i], panelY + buttonY[i], Sprite.TRANS_NONE);
			    }
			}

			textRenderer.drawString(messages[0], 25, panelY + 13, graphics, 0);
		}
		else
		{
		    textRenderer.drawString(messages[1], 21, panelY + 13, graphics, 0);
		}

		break;

	    /** Draw bet screen */
	    case 2:

		// Buy-in screen: the outlined box holds amountInput, and the '#' key box next to it
		// confirms the amount.
		textRenderer.drawString(messages[4], 15, panelY + 4, graphics, 0);
		textRenderer.drawString(messages[5], 17, panelY + 11, graphics, 0);

		graphics.setColor(0xffffff);

		graphics.drawRect(5, panelY + 20, 54, 10);

		graphics.drawImage(frameImages[1], 64, panelY + 19, Sprite.TRANS_NONE);
		
		textRenderer.drawChar('#', 67, panelY + 22, graphics);
		textRenderer.drawString(messages[6], 79, panelY + 22, graphics, 0);

		drawAmountInput();

		break;

	    /** Draw blind screen */
	    case 3:

		// The two key boxes match onKey screen 3, where '1' and '2' both show the waiting message
		// and pass true or false to setConnected.
		textRenderer.drawString(messages[12], 19, panelY + 5, graphics,
						0);

		graphics.drawImage(frameImages[1], 15, panelY + 16,
						Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[1], 53, panelY + 16,
						Sprite.TRANS_NONE);

		textRenderer.drawChar('1', 18, panelY + 19, graphics);
		textRenderer.drawChar('2', 56, panelY + 19, graphics);

		textRenderer.drawString(messages[13], 31, panelY + 19,
						graphics, 0);

		textRenderer.drawString(messages[14], 69, panelY + 19,
						graphics, 0);

		break;

	    /** Draw move screen */
	    case 6:

		// gameController.street holds the preselected option 1-3 set in onKey; that option's key
		// box uses the highlighted frame 2.
		textRenderer.drawString(messages[11], 19, panelY + 5, graphics, 0);

		graphics.drawImage(frameImages[
						gameController.street == 1 ?
						2 : 1], 0, panelY + 16, Sprite.TRANS_NONE);
						
		textRenderer.drawChar('1', 3, panelY + 19, graphics);

		// With nothing to call the options are check/fold, check/call and bet/raise; otherwise
		// they are fold, call $callMin and, when raiseMin > 0, raise $raiseMin.
		if(callMin == 0)
		{
		    graphics.drawImage(frameImages[
			    gameController.street == 2 ? 2 : 1],
			    29, panelY + 16, Sprite.TRANS_NONE);
			    
		    graphics.drawImage(frameImages[
			    gameController.street == 3 ? 2 : 1],
			    60, panelY + 16, Sprite.TRANS_NONE);
			    
		    textRenderer.drawChar('2', 32, panelY + 19, graphics);
		    textRenderer.drawChar('3', 63, panelY + 19, graphics);
		    
		    textRenderer.drawChars(optionLabels[0], 13, panelY + 16, graphics, 0);
		    textRenderer.drawChars(optionLabels[1], 13, panelY + 23, graphics, 0);
		    textRenderer.drawChars(optionLabels[0], 42, panelY + 16, graphics, 0);
		    textRenderer.drawChars(optionLabels[2], 42, panelY + 23, graphics, 0);
		    textRenderer.drawChars(optionLabels[3], 73, panelY + 16, graphics, 0);
		    textRenderer.drawChars(optionLabels[4], 73, panelY + 23, graphics, 0);
		}
		else
		{
		    // A preselected call stays highlighted only while the stored minRaise is no more than
		    // the current callMin; the raise box uses the same test against raiseMin.
		    graphics.drawImage(frameImages[
			    gameController.street == 2 && gameController.minRaise <=
			    callMin ? 2 : 1], 29,
						panelY + 16, Sprite.TRANS_NONE);
		    
		    textRenderer.drawChar('2', 32, panelY + 19, graphics);

		    if(raiseMin > 0)
		    {
				graphics.drawImage(frameImages[
					gameController.street == 3 && gameController.minRaise <=
					raiseMin ? 2 : 1], 60,
									panelY + 16, Sprite.TRANS_NONE);
				
				textRenderer.drawChar('3', 63, panelY + 19, graphics);

				textRenderer.drawChars(optionLabels[4], 73, panelY + 16,
								graphics, 0);
							
				textRenderer.drawChars(optionLabels[6], 73, panelY + 23,
								graphics, 0);
		    }

		    textRenderer.drawChars(optionLabels[1], 13, panelY + 19,
							graphics, 0);

		    textRenderer.drawChars(optionLabels[2], 42, panelY + 16,
							graphics, 0);
		    
		    textRenderer.drawChars(optionLabels[5], 42, panelY + 23,
							graphics, 0);
		}

		break;

	    /** Draw popup */
	    case 7:

		// Big buttons at x 0, 30 and 60 match keys 1, 2 and 3 in onKey screen 7; the label frames
		// depend on whether pendingAction is positive.
		graphics.drawImage(frameImages[0], 0, panelY + 3, Sprite.TRANS_NONE);
		graphics.drawImage(frameImages[0], 30, panelY + 3, Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[6], 2, panelY + 5, Sprite.TRANS_NONE);
		graphics.drawImage(frameImages[7], 32, panelY + 5, Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[9], 2, panelY + 13, Sprite.TRANS_NONE);
		graphics.drawImage(frameImages[pendingAction > 0 ? 12 : 10],
						32, panelY + 13, Sprite.TRANS_NONE);

		// The third button appears only with a pending bet, just as onKey accepts '3' only when
		// pendingAmount > 0.
		if(pendingAmount > 0)
		{
		    graphics.drawImage(frameImages[0], 60, panelY + 3,
						Sprite.TRANS_NONE);
	
		    graphics.drawImage(frameImages[8], 62, panelY + 5,
						Sprite.TRANS_NONE);

		    graphics.drawImage(frameImages[pendingAction > 0 ? 13 : 11],
						62, panelY + 13, Sprite.TRANS_NONE);
		}

		if(timerEnabled)
		{
			drawTimerBar();
		}

		break;

	    /** Draw sure popup */
	    case 8:

		// Confirmation popup: the buttons at x 30 and 60 match keys 2 and 3, which fold or return
		// to screen 7.
		textRenderer.drawString(messages[17], 5, panelY + 8, graphics,
						0);

		textRenderer.drawString(messages[18], 7, panelY + 15, graphics,
						0);

		graphics.drawImage(frameImages[0], 30, panelY + 3,
						Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[0], 60, panelY + 3,
						Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[7], 32, panelY + 5,
						Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[8], 62, panelY + 5,
						Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[14], 32, panelY + 13,
						Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[15], 62, panelY + 13,
						Sprite.TRANS_NONE);

		if(timerEnabled)
		{
			drawTimerBar();
		}

		break;

	    /** Draw post blind popup */
	    case 9:

		// Same layout as screen 8; in onKey key 2 posts pendingAmount and key 3 sends action 0.
		textRenderer.drawString(messages[15], 8, panelY + 8, graphics,
						0);

		textRenderer.drawString(messages[16], 5, panelY + 15, graphics,
						0);

		graphics.drawImage(frameImages[0], 30, panelY + 3,
						Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[0], 60, panelY + 3,
						Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[7], 32, panelY + 5,
						Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[8], 62, panelY + 5,
						Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[14], 32, panelY + 13,
						Sprite.TRANS_NONE);

		graphics.drawImage(frameImages[15], 62, panelY + 13,
						Sprite.TRANS_NONE);

		if(timerEnabled)
		{
			drawTimerBar();
		}

		break;

	    /** Draw message */
	    case 10:

		// Rows are 8 pixels apart and centred vertically: two rows start at panelY + 8 and panelY
		// + 16. Each row is centred across the 92-pixel info width.
		int position = panelY + 16 - 4 * messageCount;
		
		for(int a = 0; a < messageCount; a ++)
	    {
			textRenderer.drawString(wrappedLines[a], (sideWidth -
					labelWidths[a]) / 2, position, graphics, 0);
							
			position += padding;	
	    }
    }
}

/** Draw amount input */
private void drawAmountInput()
{
	// Clears the inside of the box drawn on screen 2 and redraws the typed text, so onKey can
	// refresh just the input without a full drawScreen.
	graphics.setColor(0x000000);
	graphics.fillRect(6, panelY + 21, 53, cellHeight - 4);

	textRenderer.drawChars(amountInput, 7, panelY + 22, graphics,
						0);
}

/** Draw timer bar */
private void drawTimerBar()
{
	// One pixel per 262 ms left, so the 84-pixel maximum covers about 22 seconds; for example,
	// 10480 ms left gives a 40-pixel bar.
	int width = (int)(timeoutDeadline - System.currentTimeMillis()) / 262;

	graphics.setColor(0x000000);
	graphics.fillRect(2, panelY + 26, 86, 4);

	graphics.setColor(0xffffff);

	if(width > 0)
	{
	    width = width > 84 ? 84 : width;	//Stays within the 86 pixels cleared above
	    graphics.fillRect(3, panelY + 27, width, 2);
	}
}

/** Replace screen with message */
public void showMessage(String line, boolean force)
{
	// Unless forced, a message only replaces the screen for a player seated in state 1.
	if(force || (gameController.mySeat >= 0 &&
					tableState.seatStates[gameController.mySeat] == 1))
	{
	    int length = textRenderer.stringWidth(line);

	    // Text narrower than 87 pixels fits on one row.
	    if(length < sideWidth - 5)
	    {
		wrappedLines[0] = line;
		messageCount = 1;

		labelWidths[0] = length;
	    }
	    else
	    {
		messageCount = 0;

		int chars = line.length();
		// Estimates characters per row from the average character width, then halves the result.
		// Example: 40 chars of width 200 give 17 + 40/3 = 30, halved to 15.
		int position = (chars * (sideWidth - 5)) / length +
					(chars / (length / (sideWidth - 5) + 1));

		position = position / 2;

		// The estimate is not recomputed, so every row is cut at or before the same character
		// count, and the remainder becomes the last row.
		while(position < line.length())
		{
		    /** Step back from the estimate to the previous space */
		    int cut = position;

		    while(cut > 0 && line.charAt(cut) != ' ')
		    {
			cut --;
		    }

		    /** A word longer than the row is cut at the row's end */
		    if(cut == 0)
		    {
			cut = position;
		    }

		    // The inner search stops at index 0, so a row never starts with the space it broke on.
		    wrappedLines[messageCount] = line.substring(0, cut);
		    labelWidths[messageCount] = textRenderer.stringWidth(
					wrappedLines[messageCount]);

		    /** The break space starts no row */
		    line = line.substring(line.charAt(cut) == ' ' ? cut + 1 : cut);

		    messageCount ++;
		}

		// Whatever text is left after the loop, always shorter than the estimate, becomes the
		// final row.
		wrappedLines[messageCount] = line;
		labelWidths[messageCount] = textRenderer.stringWidth(line);

		messageCount ++;
	    }

	    screenMode = 10;
	    dirtyInfo = true;
	}
}

/** Display in-turn options */
public void showCallOptions()
{
	// Only a player seated in state 1 gets in-turn options; any stale timer is cancelled first.
	if(gameController.mySeat >= 0 &&
					tableState.seatStates[gameController.mySeat] == 1)
	{
	    int step;
	    int maxStake;
	    int currStake;
	    
	    timeoutDeadline = 0;

	    // With no active seat, an empty stack or no hole cards there is nothing to decide, so any
	    // prompt is cleared.
	    if(tableState.activeSeat < 0 || tableState.stacks[gameController.mySeat] < 1 ||
				tableState.holeCards[gameController.mySeat][0] < 0)
	    {
	    	clearPrompt();	
	    }
	    else
	    {
	    	// Fixed-limit stakes: one bet unit, doubled once round is above 3, with stakes capped
	    	// at four units.
	    	step = tableState.betUnit;
	    	
	        if(tableState.round > 3)
		    {
			step += step;
	    	}
		    
		    // Example: unit 100, tableBet 200 gives currStake 300 and maxStake 400; a seat that
		    // bet 100 and has not acted gets callMin 100 and raiseMin 200, and after acting gets
		    // 200 and 300.
		    currStake = tableState.tableBet + step;

		    if(currStake > step * 4)
		    {
			currStake = step * 4;
		    }

		    maxStake = currStake + step;

		    if(maxStake > step * 4)
		    {
			maxStake = step * 4;
		    }

		    // At the cap both values can come out 0, e.g. tableBet 400 and seat bet 400, and then
		    // the prompt is cleared.
		    if(tableState.hasActed[gameController.mySeat])
		    {
		    	callMin = currStake - tableState.seatBets[gameController.mySeat];
		    	raiseMin = maxStake - tableState.seatBets[gameController.mySeat];
		    }
		    else
		    {
				callMin = tableState.tableBet -
						tableState.seatBets[gameController.mySeat];
						
				raiseMin = currStake - tableState.seatBets[gameController.mySeat];
		    }

		    if(callMin == 0 && raiseMin == 0)
		    {
		    	clearPrompt();
	    	}
		    else
		    {
				/** Clear illegal raises */
				
				if(gameController.street == 2)
				{
				    // A preselected call is dropped once the table bet has grown past the amount
				    // stored with it; a preselected raise is dropped when the stored amount only
				    // reaches the table bet.
				    if(tableState.seatBets[gameController.mySeat] +
							gameController.minRaise < tableState.tableBet)
				    {
							gameController.street = 0;
				    }
				}
				else if(gameController.street == 3 &&
						tableState.seatBets[gameController.mySeat] +
							gameController.minRaise <= tableState.tableBet)
				{
				    gameController.street = 0;
				}
			
			    // Amounts go after the '$' in labels 5 and 6 for the call and raise options on
			    // screen 6.
			    writeAmount(optionLabels[5], callMin, 1);
			    writeAmount(optionLabels[6], raiseMin, 1);
	
			    screenMode = 6;
			    dirtyInfo = true;
			}
		}
	}
}

/** Updates chip total */
public void setChipCount(int amount)
{
	// Each setter updates the shared tableState and reformats only its own footer string;
	// drawFooter repaints on the next update.
	tableState.chips = amount;
	writeAmount(chipsText, tableState.chips, 4);
	
	dirtyFooter = true;
}

/** Updates current bet */
public void setBet(int amount)
{
	tableState.tableBet = amount;
	writeAmount(betText, tableState.tableBet, 4);
	
	dirtyFooter = true;
}

/** Updates pot size */
public void setPotAmount(int amount)
{
	tableState.pot = amount;
	writeAmount(potText, tableState.pot, 5);
	
	dirtyFooter = true;
}

/** Show bet amount screen */
public void showAmount(int suggest)
{
	// The unclamped suggestion is kept as the upper limit checked when '#' confirms the amount.
	currentBet = suggest;

	if(suggest > tableState.maxBuyIn && tableState.maxBuyIn > 0)
	{
		suggest = tableState.maxBuyIn;
	}

	// Shows whole units only: a suggestion of 2550 shows "$25".
	String amount = new StringBuffer().append( "$" ).append( suggest / 100 ).toString();
	amountLength = amount.length();
	
	for(int a = 0; a < 12; a ++)
	{
		amountInput[a] = '\0';
	}
	
	// The buffer is cleared first so that no digits from an earlier, longer entry remain after the
	// new terminator.
	amount.getChars(0, amountLength, amountInput, 0);
	amountInput[amountLength] = '\0';
	
	screenMode = 2;
	dirtyInfo = true;
}

/** Show blind screen */
public void showBlindPrompt()
{
	screenMode = 3;
	dirtyInfo = true;
}

/** Show sit in popup */
public void showSitInPrompt()
{
	// Skipped once the leave row has been used; otherwise the sit-in row is revealed in its off
	// state.
	if(menuState[7] != 1) 
	{
	    showMessage(messages[7], true);

	    menuState[1] = 0;

	    dirtyInfo = true;
	    dirtyMenu = true;
	}
}

/** Update auto-blind menu */
public void setAutoPost(boolean yes)
{
	// Hiding the auto-post row moves the cursor to row 3 if it sat on row 2, because a hidden row
	// can't be selected.
	if(yes)
	{
		menuState[2] = 1;
	}
	else
	{
	    menuState[2] = -1;

	    if(menuCursor == 2)
	    {
		menuCursor = 3;
	    }
	}

	dirtyMenu = true;
}

/** Clear sitting out option */
public void disableWaitOption()
{
	// Hides the sit-in row and shows auto post switched on, moving the cursor off row 1.
	menuState[1] = -1;
	setAutoPost(true);

	if(menuCursor == 1)
	{
		menuCursor = 3;
	}
}

/** Display buttons */
public void showTurnOptions(int raise, int bet, long timeout)
{
	if(timerEnabled)
	{
		// The alert sound is due 12 seconds before the deadline; without the timer setting, both
		// deadlines keep their old values.
		timeoutDeadline = timeout;

		/** Time to play warning sound */
		warnDeadline = timeoutDeadline - 12000;
	}

	pendingAction = raise;
	pendingAmount = bet;

	screenMode = 7;
	dirtyInfo = true;
}

/** Display timed blind prompt */
public void showTimedPrompt(int bet, long timeout)
{
	// Unlike showTurnOptions, this timer always starts, whatever timerEnabled is.
	timeoutDeadline = timeout;
	warnDeadline = timeoutDeadline - 12000;

	pendingAmount = bet;

	screenMode = 9;
	dirtyInfo = true;
}

/** Clear prompt */
public void clearPrompt()
{
	// Acts only if a prompt is up for a player seated in state 1; clearing street also drops any
	// preselected in-turn option.
	if(screenMode != -1 && gameController.mySeat >= 0	//If player has prompt
		&& tableState.seatStates[gameController.mySeat] == 1)
	{
	    screenMode = -1;					//Clear screen
	    gameController.street = 0;//Clear raise setting
	
	    dirtyInfo = true;
	}
}

/** Write dollar value into array */
private void writeAmount(char[] data, int amount, int offset)
{
    int decimal;
    
    boolean thousands = false;

    // Amounts are in hundredths: 12345 becomes "123.45", 1250 becomes "12.5" (a trailing zero is
    // dropped), 100 becomes "1", and 5 becomes ".05".
    if(amount == 0)
    {
		data[offset ++] = '0';
    }
    else
    {
    	decimal = 10;
    	
		// Above 99999 the value is reduced to tens of thousands in hundredths scale, with a 'K'
		// suffix: 1234567 becomes 1230, written "12.3K".
		if(amount > 99999)
		{
			thousands = true;
	    	amount = (amount / 10000) * 10;
	  	}
		
		// Finds the largest power of ten not above the amount, starting from 10 so at least the
		// cents part remains.
		while(decimal * 10 <= amount)
		{
		    decimal *= 10;
		}
	
		// Writes the whole-unit digits and stops at decimal 10, leaving a remainder of 0-99
		// hundredths.
		while(decimal > 99)
		{
		    data[offset ++] = (char)('0' + amount / decimal);
		    amount %= decimal;
	
		    decimal /= 10;
		}

		// A remainder of 0 prints no decimal point; a single digit after the point is printed only
		// when it isn't 0.
		if(amount > 0)
		{
		    data[offset ++] = '.';
		    data[offset ++] = (char)('0' + amount / 10);
	
		    decimal = amount % 10;
		    
	 		if(decimal != 0)
		    {
				data[offset ++] = (char)('0' + decimal);
			}
		}
	
		if(thousands)
		{
		    data[offset ++] = 'K';
		}
	}
	
	data[offset] = '\0';
}

/** Draws chip footer */
private void drawFooter()
{
	// Default x positions for the three footer labels; the chips and bet widths include a 2-pixel
	// gap.
	int chipsX = 0;
	int betX = 38;
	int potX = 67;
	
	int chipsW = textRenderer.charsWidth(chipsText) + 2;
	int betW = textRenderer.charsWidth(betText) + 2;
	int potW = textRenderer.charsWidth(potText);
	
	boolean shift = true;

	// When all three fit, the labels stay at their defaults.
	if(
		chipsX + chipsW <= betX &&
		betX + betW <= potX &&
		potX + potW <= sideWidth
	)
	{
	    shift = false;
	}

	while(shift)
	{
	    //Overlap is tested as in the exit test below, so a label already moved into place counts as placed
	    boolean leftHalf = chipsX + chipsW > betX;
	    boolean leftThird = betX + betW > potX;
	    boolean rightThird = potX + potW > sideWidth;

	    // A pot label running past sideWidth is right-aligned, and each overlapping label to its
	    // left is pushed left in turn. Example: potW 30 gives potX 92 - 30 = 62.
	    if(rightThird)
	    {
		potX = sideWidth - potW;

		if(leftThird)
		{
		    betX = potX - betW;

		    if(leftHalf)
		    {
			chipsX = betX - chipsW;
		    }
		}
	    }
	    else if(leftThird)
	    {
		// When only the middle label overlaps, the right label moves right, and the next pass
		// right-aligns it again if it now runs past sideWidth.
		potX = betX + betW;
	    }
	    else if(leftHalf)
	    {
		betX = chipsX + chipsW;
	    }
	    
	    shift = chipsX + chipsW <= betX &&
				betX + betW <= potX &&
				potX + potW <= sideWidth ? false : true;
	}

	graphics.drawImage(panelImages[2], 0, footerTop, Sprite.TRANS_NONE);

	textRenderer.drawChars(chipsText, chipsX, footerTextY, graphics, 0);
	textRenderer.drawChars(betText, betX, footerTextY, graphics, 0);
	textRenderer.drawChars(potText, potX, footerTextY, graphics, 0);

	dirtyFooter = false;
}

/** Display settings menu */
private void drawMenu()
{
	// Redraws the menu column background, then the visible rows with the selected row at a fixed
	// centre line.
	graphics.drawImage(panelImages[3], sideWidth, panelY, Sprite.TRANS_NONE);

	// With panelY 120: (120 + 160 - 13) / 2 + 1 = 134.
	int centerY = (panelY + panelHeight - cellHeight) / 2 + 1;

	// Scrolling down moves rows up by the current offset, so after 13 pixels the next row reaches
	// centerY and update moves the cursor.
	int y = centerY - scrollSteps[ scrollStep ] * scrollDirection;
	
	int i = menuCursor;

	// Clipping below panelY keeps the partly visible top row from painting over the info area
	// above.
	graphics.setClip(0, panelY + 1, panelWidth, panelHeight - panelY);
	
	// Walks back from the cursor, skipping hidden rows, until y is at or above panelY. Example:
	// cursor 3 with row 1 hidden gives row 2 at 121 and row 0 at 108, and the row 3 drawn next
	// lands back at 134.
	while(y > panelY)
	{
		if(-- i < 0)
		{
			i = menuState.length - 1;
		}
	
	    if(menuState[i] >= 0)
	    {
			y -= cellHeight;
	    }
	}
	
	// Draws forward from that top row, wrapping from the last row to row 0, until the screen
	// bottom.
	while(y < panelHeight)
	{
	    int z = menuState[i];
	
	    if(z >= 0)
	    {
		int j = i * 2;
	
		// The row within 5 pixels of centerY is the selected one; it uses button frames 2-3 and
		// its odd text frame.
		if(y > centerY - 5 &&
		   y < centerY + 5)
		{
		    z += 2;
		    j ++;
		}
		
		buttonSprite.setFrame(z);
		buttonSprite.setPosition(sideWidth + 1, y);
		buttonSprite.paint(graphics);		
		
		textSprite.setFrame(j);
		textSprite.setPosition(sideWidth + 4, y + 3);
		textSprite.paint(graphics);
	
		y += cellHeight;
	    }
	
	    i ++;
	
	    if(i == menuState.length)
	    {
			i = 0;
	    }
	}
	
	graphics.setClip(0, 0, panelWidth, panelHeight);
	
	dirtyMenu = false;
}

/**
 * Each call moves the scroll one frame, repaints the dirty regions, then runs the turn timer; the
 * timer bar is drawn after drawScreen so the info background does not cover it.
 */
public void update()
{
	/** Scroll menu */
	if(scrollDirection != 0)
	{
	    scrollStep ++;
	    dirtyMenu = true;

	    // After the last offset, the cursor moves to the next visible row in the scroll direction
	    // (wrapping at both ends) and scrolling stops.
	    if(scrollStep == scrollSteps.length)
	    {
			scrollStep = 0;
			
			boolean safe = false;
		
		    while(!safe)
		    {
				menuCursor += scrollDirection;
		
			    if(menuCursor < 0)
			    {
					menuCursor = menuState.length - 1;
			    }
			    else if(menuCursor == menuState.length)
			    {
					menuCursor = 0;
			    }
		
			    if(menuState[menuCursor] >= 0)
			    {
					safe = true;
			    }
			}
			
			scrollDirection = 0;
	    }
	}

	/** Paint board and menu */
	if(panelVisible)
	{
	    if(dirtySeats)
	    {
			drawSeats();
	    }
	
	    if(dirtyInfo)
	    {
			drawScreen();
	    }
	
	    if(dirtyFooter)
	    {
			drawFooter();
	    }
	
	    if(dirtyMenu)
	    {
			drawMenu();
	    }
	}

	/** Turn timer */
	if(timeoutDeadline != 0)
	{
	    // The alert plays once, because warnDeadline is set to 0 after it fires.
	    if(warnDeadline != 0 && System.currentTimeMillis() > warnDeadline)
	    {
			warnDeadline = 0;
			gameController.playAlert();
	    }

	    if(panelVisible)
	    {
			drawTimerBar();
	    }

	    if(timeoutDeadline < System.currentTimeMillis())
	    {
			// On timeout the default action is sent, with action code 0 when pendingAction is
			// positive and 1 otherwise, and the prompt is cleared.
			gameController.sendAction(pendingAction > 0 ? 0 : 1, 0);

			screenMode = -1;

			timeoutDeadline = 0;
			dirtyInfo = true;
	    }
	}
}


/** Refresh info panel */
public void refreshInfo()
{
	// Only the seat picker depends on seat states that change while it is showing.
	if(screenMode == 0)
	{
	    dirtyInfo = true;
	}
}

/** Rearrange interface */
public void setPanelMode(int mode)
{
	// Rows 3-6 act as a radio group for modes 0-3; hidden rows stay hidden.
	for(int a = 3; a < 7; a ++)
	{
	    if(menuState[a] >= 0)
	    {
		menuState[a] = a == mode + 3 ? 1 : 0;
	    }
	}

	panelVisible = true;

	// Mode 2 stacks the info zone, the card row and the footer upward from footerTop: panelY 107
	// and card row 139. Mode 3 hides the panel.
	if(mode == 0 || mode == 1)
	{
	    panelBottom = panelHeight;
	    panelY = panelTop;
	}
	else if(mode == 3)
	{
		panelVisible = false;
	}
	else
	{
	    panelY = footerTop - (cellHeight * 3 + 6);
	    panelBottom = panelY + (cellHeight * 2 + 6);
	}

	dirtyMenu = true;
	dirtyInfo = true;
	dirtySeats = true;
	dirtyFooter = true;
}

/** Receive button input */
public void onKey(int keyCode)
{
	// While the panel is hidden, every key is ignored except that it is recorded in lastKey.
	if(panelVisible)
	{
	    /** Scroll menu up */
		if(keyCode == -1)
		{
			// A new scroll starts only when none is running, so holding a direction can't change
			// course mid-animation.
			if(scrollDirection == 0)
			{
				scrollDirection = -1;
			}
		}
	
	    /** Scroll menu down */
		else if(keyCode == -2)
	    {
			if(scrollDirection == 0)
	    	{
				scrollDirection = 1;
			}
		}
	
	    /** Select menu item */
		else if(keyCode == -5 && keyCode != lastKey)
	    {
			switch(menuCursor)
	    	
	    	{
				case rowSound:
				{
		    		// Rows 0 and 2 flip between 0 and 1 and pass the new state to the controller.
		    		menuState[rowSound] = 1 - menuState[rowSound];

		    		gameController.setMusicEnabled(menuState[rowSound] == 1);
		    		break;
				}

				case 1:
				{
					// Sit in works only from the off state, and the waiting message is forced.
					if(menuState[1] == 0)
					{
			    		menuState[1] = 1;

			    		showMessage(messages[9], true);

			    		gameController.setConnected(true);
					}

					break;
		    	}

		    	case 2:
				{
					menuState[ 2 ] = 1 - menuState[ 2 ];

					gameController.setWaiting(menuState[2] == 1);
					break;
				}

				case 3:
				case 4:
				case 5:
				case 6:
				{
					// Choosing the already selected mode does nothing; otherwise the controller
					// gets mode 0-3, and setPanelMode presumably updates the rows.
					if(menuState[menuCursor] == 0)
					{
				    	gameController.refreshSeat(menuCursor - 3);
					}
	
					break;
		    	}

		    	case 7:
				{
					// Leaving can be chosen once; the row stays on afterward, which also blocks
					// showSitInPrompt.
					if(menuState[7] == 0)
					{
				    	menuState[7] = 1;

				    	gameController.leaveTable();
					}
			    }
			}

	    	dirtyMenu = true;
		}

	    /** Select seat number */
		else if(keyCode >= '0' && keyCode <= '9')
	    {
			if(screenMode == 0)
	    	{
				// Any seat with a negative state (a request already sent) sets the count to 10,
				// which blocks a second pick until the seat states are updated.
				int taken = 0;
	
				for(int a = 0; a < 10; a ++)
				{
					if(tableState.seatStates[a] > 0)
					{
					    taken ++;
					}
					else if(tableState.seatStates[a] < 0)
					{
					    taken = 10;
					}
				}
	
				if(taken < tableRules.maxPlayers &&
				   tableState.seatStates[keyCode - 48] == 0
				   && gameController.mySeat == -1)
		    	{
					// The seat is marked -1 right away so the picker redraws it as pending before
					// the controller answers.
					tableState.seatStates[keyCode - 48] = -1;
		
					dirtyInfo = true;
	
					gameController.takeSeat(keyCode - 48);
			    }
		    }
		    else if(screenMode == 2)
		    {
				// Digits are added after the '$' up to 11 characters, and only the input box is
				// redrawn.
				if(lastKey != keyCode && amountLength < 11)
		    	{
					amountInput[amountLength ++] = (char)keyCode;
					drawAmountInput();
		    	}
		    }
		    else if(screenMode == 7)
		    {
				if(keyCode >= '1' && keyCode <= '3' &&
				   (pendingAmount > 0 || keyCode != '3') &&
				   keyCode != lastKey)
		    	{
					if(keyCode == '1')
		    		{
						// Key 1 sends action 0 straight away when pendingAction is positive;
						// otherwise it opens confirmation screen 8.
						if(pendingAction > 0)
			    		{
							gameController.sendAction(0, 0);
							timeoutDeadline = 0;
			    		}
						else
						{
							screenMode = 8;
							dirtyInfo = true;
						}
					}
					else if(keyCode == '2')
					{
						// Each action sent here cancels the timer so update won't send a second,
						// default action.
						gameController.sendAction(1, pendingAction);
						
						timeoutDeadline = 0;
		    		}
					else
					{
						gameController.sendAction(2, pendingAmount);
			    
						timeoutDeadline = 0;
					}
		    	}
		    }
		    else if(screenMode == 8)
		    {
				if(keyCode == '2')
		    	{
					gameController.sendAction(0, 0);
			    	timeoutDeadline = 0;
				}
		    	else if(keyCode == '3')
		    	{
			    	screenMode = 7;
			    	dirtyInfo = true;
				}
			}
			else if(screenMode == 6)
		    {
				// Keys 1-3 preselect an option, '3' only when a raise exists; pressing the current
				// choice again clears it. Either way sendHand reports the choice.
				if(
				    keyCode >= '1' &&
				    keyCode <= '3' &&
				    (raiseMin > 0 || keyCode != '3') &&
				    keyCode != lastKey
				)
		    	{
					if(gameController.street == keyCode - '0')
		    		{
								gameController.street = 0;
								gameController.minRaise = 0;
								gameController.sendHand();
			    	}
		    		else
					{
			    		gameController.street = keyCode - '0';
		
						if(keyCode == '2')
	    				{
	    					gameController.minRaise = callMin;
	    				}
						else if(keyCode == '3')
				   		{
							gameController.minRaise = raiseMin;
				   		}
						else
						{
							gameController.minRaise = 0;
						}
						
						gameController.sendHand();	
					}
	
					dirtyInfo = true;
				}
			}
			else if(screenMode == 3)
		    {
				if(keyCode == '1' || keyCode == '2')
		    	{
					showMessage(messages[9], true);
					gameController.setConnected(keyCode == '1');
				}
			}
			else if(screenMode == 9)
		    {
				if(keyCode == '2' || keyCode == '3')
		    	{
					if(keyCode == '2')
		    		{
			    		gameController.sendAction(2, pendingAmount);
					}
					else
					{
						gameController.sendAction(0, 0);
					}
	
					timeoutDeadline = 0;
		    	}
			}
		}
	    else if(keyCode == '#' && keyCode != lastKey)
	    {
			if(screenMode == 2)
	    	{
				typedAmount = 0;
		
				// Index 0 is the '$', so parsing starts at 1; "$25" gives 25, then 2500
				// hundredths.
				for(int a = 1; a < amountLength; a ++)
		    	{
					typedAmount = typedAmount * 10 + (amountInput[a] - 48);
		    	}
		
				typedAmount *= 100;
	
				// An amount over maxBuyIn (when that is positive), under minBuyIn, or over the
				// money available resets the input to the suggestion.
				if(typedAmount > tableState.maxBuyIn && tableState.maxBuyIn > 0 ||
						typedAmount < tableState.minBuyIn ||
						typedAmount > currentBet)
		    	{
					showAmount(currentBet);
				}
				else
				{
					gameController.requestTables(typedAmount);
			    
					screenMode = -1;
			    	dirtyInfo = true;
				}
		    }
		}
	    else if(keyCode == -10)
	    {
		// Deletes the last digit but never the '$' at index 0.
		if(screenMode == 2 && keyCode != lastKey && amountLength > 1)
		    {
			amountInput[-- amountLength] = '\0';
	
			drawAmountInput();
		    }
		}
	}
	
	// Recorded for every key, handled or not, so the guards above ignore a key that repeats the
	// one just before.
	lastKey = keyCode;
}
}
