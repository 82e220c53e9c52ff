/*
 * Draws and drives the bottom panel of a 128x160 poker screen: the hole and community cards, a
 * dialog box whose content depends on m_dialogMode, a strip showing pot, bet and rake, and a
 * scrolling column of menu buttons. Public event methods change state and raise redraw flags, and
 * update() is the per-frame call that advances the menu scroll, repaints only the flagged areas
 * through the shared Graphics, and enforces the action deadline. processKeys() turns raw key codes
 * into button toggles, seat picks, cashier digits and act requests sent back to m_owner. reset()
 * must run before most other methods, because it sets the game and lobby tables that they read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * PanelHandler controls all information displayed on the bottom of the screen.
 */
class PanelHandler {
	
	/**
	 * Display modes passed to changeMode; mode n is tied to menu button n + 3.
	 */
	private final int NORMAL_MODE = 0;
	private final int SYMBOL_MODE = 1;
	private final int TEXT_MODE = 2;
	private final int CHAT_MODE = 3;
	
	/**
	 * Screen size in pixels; DISPLAY_H is also the card strip's y in the normal and symbol modes.
	 */
	private final int DISPLAY_W = 128;
	private final int DISPLAY_H = 160;
	
	/**
	 * Default top of the 32-pixel dialog box; the menu column shares this top edge.
	 */
	private final int DEFAULT_Y = 120;
	private final int DIALOG_H = 32;
	
	/**
	 * Height of the card strip, and the number of frames per suit row in the card symbol sheet.
	 */
	private final int CARD_H = 13;
	
	/**
	 * x where the menu column starts; dialog text and the pot strip are fitted into the width left
	 * of it.
	 */
	private final int MENU_X = 92;
	
	private final int POT_Y = 152;
	private final int POT_TEXT_Y = 153;
	private final int POT_H = 8;
	
	/**
	 * Vertical spacing between menu buttons, used both for layout and for the end of the scroll
	 * animation.
	 */
	private final int BUTTON_DIST = 13;
		
	/**
	 * Values stored in m_dialogMode, with -1 meaning no dialog; drawDialog paints only the
	 * background for a value that has no case of its own.
	 */
	public final int DIALOG_SEATS = 0;
	public final int DIALOG_CASHIER = 2;
	public final int DIALOG_BLIND_NOW = 3;
	public final int DIALOG_SIT_IN = 4;
	public final int DIALOG_IN_TURN = 6; 
	public final int DIALOG_ACT = 7;
	public final int DIALOG_CONFIRM = 8;
	public final int DIALOG_POST_BLIND = 9;
	public final int DIALOG_TEXT = 10; 
	
	private final int PURPLE = 10027212;
		
	// string constants
	private final String[] INFOS = {"PICK A SEAT", "TABLE IS FULL",                       //0,1
									"NOT ENOUGH MONEY TO JOIN THE GAME", null,            //2,3               
									"HOW MUCH MONEY DO", "YOU WANT TO USE?",              //4,5
									"", "SELECT SIT IN TO ENTER THE GAME",                //6,7
									null, "WAITING FOR THE NEXT HAND TO START",           //8,9
									null, "IN-TURN OPTIONS", "POST BLIND NOW?", 		  //10,11 12
									"YES", "WAIT", "POST", "BLIND?", 					  //13,14 15,16
									"REALLY", "FOLD?"}; 								  //17,18
	  
	// booleans to control the states
	private boolean m_use4ColorDeck;
	/**
	 * Gates the deadline in myTurnToAct and the countdown bar drawn by drawDialog.
	 */
	private boolean m_timerOn;
	private int m_dialogY;
	private int m_cardY;
	/**
	 * Money is kept in hundredths: successfullySeated divides by 100 for display, and '#'
	 * multiplies the typed figure by 100.
	 */
	private int m_credits;
	/**
	 * Next write index in m_cashierChars; index 0 always holds '$', so digits start at 1.
	 */
	private int m_cashierPos;
	/**
	 * m_lastKey is the previous raw key code, compared against the new one to ignore repeats of
	 * the same key.
	 */
	private int m_reserve, m_lastKey;
	private boolean m_visible;
	/**
	 * Each area is repainted by update() only while its flag is set, and each draw method clears
	 * its own flag.
	 */
	private boolean m_redrawDialog, m_redrawCards, m_redrawPot, m_redrawMenu;
		
	// char arrays to hold display number
	private char[] m_potChar = "POT$            ".toCharArray();
	/**
	 * Each label keeps its text prefix, and fixDollarChars writes the amount right after it and
	 * ends it with '\0'.
	 */
	private char[] m_betChar = "BET$            ".toCharArray();
	private char[] m_rakeChar = "RAKE$           ".toCharArray();
	/**
	 * Entries 0 to 4 are in-turn labels; entries 5 and 6 keep '$' at index 0 and receive the call
	 * and raise costs from index 1.
	 */
	private char[][] m_inTurnChar = {"CHECK/\0".toCharArray(), "FOLD\0".toCharArray(), "CALL\0".toCharArray(),
			"BET/\0".toCharArray(), "RAISE\0".toCharArray(), "$           ".toCharArray(), "$           ".toCharArray()};
	/**
	 * Holds '$', up to ten digits and a terminator, since processKeys stops adding digits once
	 * m_cashierPos reaches 11.
	 */
	private char[] m_cashierChars = new char[12];
	
	// menu button states, can be either on/off, selected/normal,				
	//	or not exist(-1) if not available at certain display mode
	private int[] m_buttonStates = new int[8];
		
	/**
	 * Button slots: 0 sound, 1 sit in, 2 auto post, 3 to 6 display modes, 7 exit; 0 is off, 1 is
	 * on and -1 is hidden. The first mode button starts on.
	 */
	private final int[] DEFAULT_BUTTONS = new int[] {0, -1, -1, 1, 0, 0, 0, 0};
	
	// selected item and current dialog box
	private int m_selected;
	/**
	 * -1 when no dialog is shown.
	 */
	private int m_dialogMode;	
	
	// button scroll handles
	private int m_buttonDispCount;
	/**
	 * Scroll direction (-1 up, +1 down, 0 idle); m_buttonDispCount indexes BUTTON_DISPLACE during
	 * the animation, and m_activeButton is the button sitting at the selection spot.
	 */
	private int m_buttonScroll;
	private int m_activeButton;
	
	// costs for acting & in-turn options, and countdown times
	private int m_callCost;
	private int m_raiseCost;
	private int m_inTurnCallCost;
	private int m_inTurnRaiseCost;
	/**
	 * Deadline in milliseconds, with 0 meaning no countdown; m_reminder is 12 seconds earlier and
	 * triggers hurryUp() once, then is set to 0.
	 */
	private long m_deadline = 0;
	private long m_reminder = 0;
	
	// button scrolling y displacement
	private final int[] BUTTON_DISPLACE = {0, 3, 6, 9, 11, 13};
	
	// pointers to the owner table canvas
	private MobilePokerCanvas m_owner;
	private GameTable m_gt;
	private LobbyTable m_lt;
	
	// graphical resources
	private MicroFont m_font;
	private Graphics m_g;
	/**
	 * Piece images indexed by the draw code; 1 is a normal key box and 2 the highlighted box that
	 * marks a chosen or pending option.
	 */
	private Image[] m_pieces = null;
	/**
	 * Backgrounds for, in order, the dialog, the cards, the pot strip and the menu.
	 */
	private Image[] m_backgrounds = new Image[4];
	private Sprite m_cardSymbols, m_buttonTexts, m_menuButtons;
		
	// card values: two hole cards then five community cards, -1 when empty
	private int[] m_cards = new int[7];
	
	
	// drawing coordinates
	private final int[] PIECE_X = {}; 
	private final int[] PIECE_Y = {}; 
	private final int[] PIECE_W = {}; 
	private final int[] PIECE_H = {21, 13, 13, 13, 10, 10, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7};
	/**
	 * Ten seat keys in two rows of five: the top row runs left to right and the bottom row right
	 * to left, with y relative to m_dialogY.
	 */
	private final int[] SEAT_BUTTON_X = {4, 22, 40, 58, 76, 76, 58, 40, 22, 4};
	private final int[] SEAT_BUTTON_Y = {0, 0, 0, 0, 0, 19, 19, 19, 19, 19};
	
	
	// constructor
	public PanelHandler(MobilePokerCanvas mc, MicroFont 
			mf, Graphics g, Image[] pieces, Image[] bgs) {
		
		// The row arrays hold four entries, so setDialogText can store at most four rows.
		m_dialogText = new String[4];
		m_dialogTextWidths = new int[4];
		m_owner = mc;
		m_font = mf;
		m_g = g;
		
		// If an image fails to load, the stack trace is printed and m_pieces and m_backgrounds
		// keep their starting values, because they are assigned after the loads.
		try {
			m_cardSymbols = new Sprite(Image.createImage("/panelcards.png"), 6, 5);
			m_buttonTexts = new Sprite(Image.createImage("/buttontexts.png"), 29, 7);
			m_menuButtons = new Sprite(Image.createImage("/menubuttons.png"), 35, 13);
			
			m_pieces = pieces;
			m_backgrounds = bgs;
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void use4ColorDeck(boolean flag) {
		m_use4ColorDeck = flag;
	}
	
	// reset widget parameters to default values
	public void reset(LobbyTable lt, GameTable gt, int credits, boolean hasCard, boolean canJoin) {
		
		m_lt = lt;
		m_gt = gt;
		m_credits = credits;
		m_dialogY = DEFAULT_Y;
		m_cardY = DISPLAY_H;
		m_visible = true;
		m_redrawDialog = true;
		m_redrawCards = true;
		
		// terminate the number strings
		m_potChar[4] = '\0';
		m_betChar[4] = '\0';
		m_rakeChar[5] = '\0';
		m_redrawPot = true;
		m_redrawMenu = true;
		// resume default buttons
		for (int i = 0; i < 8; i++) {
			m_buttonStates[i] = DEFAULT_BUTTONS[i];
		}
				
		// Sound starts on only when hasCard is true, and the fourth display mode button is hidden
		// unless canJoin is true.
		m_buttonStates[0] = hasCard ? 1 : 0;
		m_buttonStates[6] = canJoin ? 0 : -1;
		
		// copy community cards
		for (int i = 0; i < 5; i++) {
			m_cards[i + 2] = m_gt.communityCards[i];
		}
		
		if (m_owner.m_mySeat < 0) {
			
			m_cards[0] = -1;
			m_cards[1] = -1;
			
			if (m_gt.minBuyin <= m_credits) {
				m_dialogMode = DIALOG_SEATS;
			} else {
				setDialogText(INFOS[2], true);
			}
			
		} else {
						
			m_cards[0] = m_gt.playerCards[m_owner.m_mySeat][0];
			m_cards[1] = m_gt.playerCards[m_owner.m_mySeat][1];
			m_dialogMode = -1;
		}
						
		// reset selected menu button
		m_buttonDispCount = 0;
		m_buttonScroll = 0;
		m_activeButton = 3;	// default is the first display mode button
	}
	
	
	public void setVisible(boolean on) {
		m_visible = on;
	}
	
	public void enableTimer(boolean flag) {
		m_timerOn = flag;
	}
		
	// card images are rendered to the display immediately
	public void setCard(int which, int value) {
		m_cards[which] = value;
		if (m_visible) {
			drawSingleCard(which);
		}
	}
	
	
	/**
	 * A card value c packs suit c / 13 and rank c % 13. The rank glyph is frame suit * 13 + rank
	 * and the suit icon is frame 52 + suit, so card 27 uses frames 27 and 54. In two-color mode
	 * suits 0 and 1 borrow the rank rows of suits 3 and 2 and use icon frames 56 and 57, so card 5
	 * uses frames 44 and 56. Callers pass a slot that holds a card, and drawCards skips the empty
	 * -1 slots.
	 */
	private void drawSingleCard(int which) {
		// set proper frame of the card
		int suit = m_cards[which] / 13;
		int baseDy = CARD_H * suit;
		int value = m_cards[which] % 13;
		int x, y;
		if (m_use4ColorDeck == false) {
			if (suit == 0) {
				suit = 4;
				baseDy = CARD_H * 3;
				
			} else if (suit ==1) {
				
				suit = 5;
				baseDy = CARD_H * 2;
			}
		}		
		// fix position of this card
		if (which == 0) {
			
			// erase private card
			m_g.setColor(0xffffff);
			m_g.fillRect(1, m_cardY + 6, 12, 7);
			// draw card background
			m_g.drawImage(m_pieces[4], 1, m_cardY + 2, 0);
			x = 1;
			y = m_cardY + 2;
			
		} else if (which == 1) {
			
			// draw card background
			m_g.drawImage(m_pieces[5], 11, m_cardY + 3, 0);
			x = 12;
			y = m_cardY + 3;
		} else {
		
			x = 13 * which;
			y = m_cardY + 3;
			m_g.drawImage(m_pieces[4], x, y, 0);
		}
		
		// draw card symbols
		m_cardSymbols.setFrame(baseDy + value);
		m_cardSymbols.setPosition(x + 1, y + 1);
		m_cardSymbols.paint(m_g);
		
		m_cardSymbols.setFrame(52 + suit); 
		m_cardSymbols.setPosition(x + 6, y + 5);
		m_cardSymbols.paint(m_g);
	}
	
	
	
	/**
	 * Clears all seven cards and zeroes the pot, bet and rake, which also writes those zeros back
	 * into the game table. The dialog is closed only for a seated player whose status is 1, as
	 * turnOffDialog requires.
	 */
	public void newHand() {
		for (int i = 0; i < 7; i++) {
			m_cards[i] = -1;
		}
		turnOffDialog();
		// set these numbers to zero
		setRake(0);
		setPot(0);
		setBet(0);
		m_redrawCards = true;
	}
	
	
	public void foldMyHand() {
		// fold my hand
		m_cards[0] = -1;
		m_cards[1] = -1;
		m_redrawCards = true;
	}
	
	
	
	/**
	 * Paints the strip background, then each non-empty card in slot order, so hole card 1 is
	 * painted over hole card 0.
	 */
	private void drawCards() {
		
		// redraw hand cards
		m_g.drawImage(m_backgrounds[1], 0, m_cardY, 0);
		
		for (int i = 0; i < 7; i++) {
		
			if (m_cards[i] >= 0) { 
				drawSingleCard(i);
			}
		}			
		m_redrawCards = false;
	}
	
	/**
	 * Paints the dialog background, then the content for the current mode; an unmatched mode,
	 * including -1, leaves just the background.
	 */
	private void drawDialog() {
		
		// erase background
		m_g.drawImage(m_backgrounds[0], 0, m_dialogY, 0);
		m_redrawDialog = false;
		int count;
		switch (m_dialogMode) {
		  
		case DIALOG_SEATS:
			
			//check if game is full 
			count = 0;
			
			// Seats with status above 0 count as taken; the picker is shown only while that count
			// is below the lobby's maximum.
			for (int i = 0; i < 10; i++) {			
				if (m_gt.status[i] > 0) {
					count++;
				}
			}
			
			if (count < m_lt.maxSeated) {
				
				// display seat options
				for (int i = 0; i < 10; i++) {
					
					// Status 0 is a free seat and gets a normal key with its digit, a negative
					// status is a pending pick and gets the highlighted key, and a positive status
					// gets piece 3 with no digit.
					if (m_gt.status[i] < 1) {
						
						m_g.drawImage(m_pieces[m_gt.status[i] == 0 ? 1 : 2], SEAT_BUTTON_X[i],
										m_dialogY + SEAT_BUTTON_Y[i], 0);
						m_font.drawChar((char)('0' + i), SEAT_BUTTON_X[i] + 3, m_dialogY +
										SEAT_BUTTON_Y[i] + 3, m_g);
					} else {
						
						m_g.drawImage(m_pieces[3], SEAT_BUTTON_X[i], m_dialogY + SEAT_BUTTON_Y[i], 0);
					}
				}
				
				// "PICK A SEAT"
				m_font.drawString(INFOS[0], 25, m_dialogY + 13, m_g, 0);
				
			} else {
			
				// "TABLE IS FULL"
				m_font.drawString(INFOS[1], 21, m_dialogY + 13, m_g, 0);
			}
			
			break;
			
		case DIALOG_CASHIER:
			
			// "HOW MUCH MONEY DO"
			m_font.drawString(INFOS[4], 15, m_dialogY + 4, m_g, 0);
			
			// "YOU WANT TO USE?"
			m_font.drawString(INFOS[5], 17, m_dialogY + 11, m_g, 0);
			m_g.setColor(0xffffff);
			m_g.drawRect(5, m_dialogY + 20, 54, 10);
			
			m_g.drawImage(m_pieces[1], 64, m_dialogY + 19, 0);
			m_font.drawChar('#', 67, m_dialogY + 22, m_g);
			m_font.drawString(INFOS[6], 79, m_dialogY + 22, m_g, 0);
			// The typed figure is drawn separately so digit and backspace keys can refresh just
			// the field.
			updateCashierField();
			break;
			
		case DIALOG_BLIND_NOW:
						
			m_font.drawString(INFOS[12], 19, m_dialogY + 5, m_g, 0);
			m_g.drawImage(m_pieces[1], 15, m_dialogY + 16, 0);
			m_g.drawImage(m_pieces[1], 53, m_dialogY + 16, 0);
			m_font.drawChar('1', 18, m_dialogY + 19, m_g);
			m_font.drawChar('2', 56, m_dialogY + 19, m_g);
			m_font.drawString(INFOS[13], 31, m_dialogY + 19, m_g, 0);
			m_font.drawString(INFOS[14], 69, m_dialogY + 19, m_g, 0);
			break;
			
		case DIALOG_IN_TURN:
			
			// Key 1 (check or fold) is always offered. With nothing to call, keys 2 and 3 offer
			// check or call and bet or raise. Otherwise key 2 offers a call of the formatted cost,
			// and key 3 a raise only when the raise cost is positive. Keys 2 and 3 are highlighted
			// only while the stored level does not exceed the current cost.
			m_font.drawString(INFOS[11], 19, m_dialogY + 5, m_g, 0);
			m_g.drawImage(m_pieces[m_owner.m_inTurnChoice == 1 ? 2 : 1], 0, m_dialogY + 16, 0);
			
			m_font.drawChar('1', 3, m_dialogY + 19, m_g);
			
			if (m_inTurnCallCost == 0) {
				m_g.drawImage(m_pieces[m_owner.m_inTurnChoice == 2 ? 2 : 1], 29, m_dialogY + 16, 0);
				m_g.drawImage(m_pieces[m_owner.m_inTurnChoice == 3 ? 2 : 1], 60, m_dialogY + 16, 0);
				m_font.drawChar('2', 32, m_dialogY + 19, m_g);
				m_font.drawChar('3', 63, m_dialogY + 19, m_g);
				m_font.drawChars(m_inTurnChar[0], 13, m_dialogY + 16, m_g, 0);
				m_font.drawChars(m_inTurnChar[1], 13, m_dialogY + 23, m_g, 0);
				m_font.drawChars(m_inTurnChar[0], 42, m_dialogY + 16, m_g, 0);
				m_font.drawChars(m_inTurnChar[2], 42, m_dialogY + 23, m_g, 0);
				m_font.drawChars(m_inTurnChar[3], 73, m_dialogY + 16, m_g, 0);
				m_font.drawChars(m_inTurnChar[4], 73, m_dialogY + 23, m_g, 0);
				
			} else {

				m_g.drawImage(m_pieces[m_owner.m_inTurnChoice == 2 && m_owner.m_inTurnLevel <= m_inTurnCallCost ? 2 : 1], 29,
						m_dialogY + 16, 0);
				
				m_font.drawChar('2', 32, m_dialogY + 19, m_g);
				
				if (m_inTurnRaiseCost  > 0) {
					
					m_g.drawImage(m_pieces[m_owner.m_inTurnChoice == 3 && m_owner.m_inTurnLevel <= m_inTurnRaiseCost ? 2 : 1], 60,
							m_dialogY + 16, 0);
					
					m_font.drawChar('3', 63, m_dialogY + 19, m_g);
					m_font.drawChars(m_inTurnChar[4], 73, m_dialogY + 16, m_g, 0);
					m_font.drawChars(m_inTurnChar[6], 73, m_dialogY + 23, m_g, 0);
				}
				
				m_font.drawChars(m_inTurnChar[1], 13, m_dialogY + 19, m_g, 0);
				m_font.drawChars(m_inTurnChar[2], 42, m_dialogY + 16, m_g, 0);
				m_font.drawChars(m_inTurnChar[5], 42, m_dialogY + 23, m_g, 0);
			} 
			
			break;
					
		case DIALOG_ACT:
			
			// Two action buttons always, and a third only when a raise is possible; the lower
			// labels of the second and third buttons change once there is something to call.
			m_g.drawImage(m_pieces[0], 0, m_dialogY + 3, 0);
			m_g.drawImage(m_pieces[0], 30, m_dialogY + 3, 0);
			m_g.drawImage(m_pieces[6], 2, m_dialogY + 5, 0);
			m_g.drawImage(m_pieces[7], 32, m_dialogY + 5, 0);
			m_g.drawImage(m_pieces[9], 2, m_dialogY + 13, 0);
			m_g.drawImage(m_pieces[m_callCost > 0 ? 12 : 10], 32, m_dialogY + 13, 0);
				
			if (m_raiseCost > 0) {
				
				m_g.drawImage(m_pieces[0], 60, m_dialogY + 3, 0);
				m_g.drawImage(m_pieces[8], 62, m_dialogY + 5, 0);
				m_g.drawImage(m_pieces[m_callCost > 0 ? 13 : 11], 62, m_dialogY + 13, 0);
			}
			
			// draw countdown timer
			if (m_timerOn) {updateTimer();}
			
			break;
		  
		case DIALOG_CONFIRM:
			
			// Asks to confirm a fold when checking is free; processKeys maps key 2 to fold and key
			// 3 back to the action dialog.
			m_font.drawString(INFOS[17], 5, m_dialogY + 8, m_g, 0);
			m_font.drawString(INFOS[18], 7, m_dialogY + 15, m_g, 0);
			
			m_g.drawImage(m_pieces[0], 30, m_dialogY + 3, 0);
			m_g.drawImage(m_pieces[0], 60, m_dialogY + 3, 0);
			
			m_g.drawImage(m_pieces[7], 32, m_dialogY + 5, 0);
			m_g.drawImage(m_pieces[8], 62, m_dialogY + 5, 0);
			m_g.drawImage(m_pieces[14], 32, m_dialogY + 13, 0);
			m_g.drawImage(m_pieces[15], 62, m_dialogY + 13, 0);
			
			if (m_timerOn) {updateTimer();}
			break;
			
		case DIALOG_POST_BLIND:
			
			// processKeys maps key 2 to posting the blind stored in m_raiseCost, and key 3 to
			// action code 0.
			m_font.drawString(INFOS[15], 8, m_dialogY + 8, m_g, 0);
			m_font.drawString(INFOS[16], 5, m_dialogY + 15, m_g, 0);
			
			m_g.drawImage(m_pieces[0], 30, m_dialogY + 3, 0);
			m_g.drawImage(m_pieces[0], 60, m_dialogY + 3, 0);
			
			m_g.drawImage(m_pieces[7], 32, m_dialogY + 5, 0);
			m_g.drawImage(m_pieces[8], 62, m_dialogY + 5, 0);
			m_g.drawImage(m_pieces[14], 32, m_dialogY + 13, 0);
			m_g.drawImage(m_pieces[15], 62, m_dialogY + 13, 0);
			
			if (m_timerOn) {updateTimer();}		
			break;
			
		case DIALOG_TEXT:
			
			// center the text rows vertically
			int y = m_dialogY + DIALOG_H / 2 - 4 * m_dialogRows;
			for (int i = 0; i < m_dialogRows; i++) {		
				m_font.drawString(m_dialogText[i], (MENU_X - m_dialogTextWidths[i]) / 2, y, m_g, 0);
				y += 8;
			}
									
			break;
		}
	}
	
	
	/**
	 * Blacks out the inside of the white frame and redraws the buffer up to its '\0'.
	 */
	private void updateCashierField() {
		// clear text field first
		m_g.setColor(0x000000);
		m_g.fillRect(6, m_dialogY + 21, 53, 9);
		m_font.drawChars(m_cashierChars, 7, m_dialogY + 22, m_g, 0);
	}	
	
	
	// clear & redraw the countdown bar
	private void updateTimer() {
		
		// The cast applies before the division, so v is the remaining milliseconds divided by 262,
		// in pixels: 10,000 ms left gives 38 pixels, and 22,008 ms or more hits the 84-pixel cap.
		int v = (int)(m_deadline - System.currentTimeMillis()) / 262;
		m_g.setColor(0x000000);
		m_g.fillRect(2, m_dialogY + 26, 86, 4);
		m_g.setColor(0xffffff);
		if (v > 0) {
			
			// the bar stays within the 86 pixels cleared above
			if (v > 84) { 
				v = 84;
			}
			
			// draw countdown timer 
			m_g.fillRect(3, m_dialogY + 27, v, 2);
		}
	}
	
	
	private String[] m_dialogText;
	private int m_dialogRows;
	private int[] m_dialogTextWidths;
	
	/**
	 * Applies only when fresh is true or the player is seated with status 1. A string narrower
	 * than MENU_X - 5 is one row; a longer one is wrapped at a break index and shown in text mode.
	 */
	public void setDialogText(String dt, boolean fresh) {
		
		if (fresh || m_owner.m_mySeat >= 0 && m_gt.status[m_owner.m_mySeat] == 1) {
		
			int textWidth = m_font.stringWidth(dt);
			
			// fit text into box or sequence into different rows
			if (textWidth < MENU_X - 5) {
				// fit into one row
				m_dialogText[0] = dt;
				m_dialogRows = 1;
				m_dialogTextWidths[0] = textWidth;
				
			} else {
				
				m_dialogRows = 0;
				int size = dt.length();
				// The break index averages two estimates. For 60 characters 200 pixels wide: 60 *
				// 87 / 200 = 26 and 60 / (1 + 200 / 87) = 20, giving 23. Each row then backs up
				// from index 23 to the last space, and rows are cut while the remaining text is at
				// least that long.
				int count = size * (MENU_X - 5) / textWidth;
				int sum = size / (1 + textWidth / (MENU_X - 5)); 
				count += sum;
				count /= 2;
				
				while (count < dt.length()) {
					int i = count;
					while (i > 0 && dt.charAt(i) != ' ') {
						i--;
					}
					// a word longer than the row is cut at the row's end
					if (i == 0) {
						i = count;
					}
					
					m_dialogText[m_dialogRows] = dt.substring(0, i);
					m_dialogTextWidths[m_dialogRows] = m_font.stringWidth(m_dialogText[m_dialogRows]);
					// the break space starts no row
					dt = dt.substring(dt.charAt(i) == ' ' ? i + 1 : i);
					m_dialogRows++;
				}
				
				m_dialogText[m_dialogRows] = dt;
				m_dialogTextWidths[m_dialogRows] = m_font.stringWidth(dt);
				m_dialogRows++;
			}
			// enter text mode & redraw dialog text
			m_dialogMode = DIALOG_TEXT;
			m_redrawDialog = true;
		}
	}
	
	

	
	/**
	 * Works out what the in-turn options would cost, or closes the dialog when the player cannot
	 * act (no active player, no cash, no cards) or both costs are zero.
	 */
	public void updateInTurn() {
		// ONLY players who are really in the game can do this
		//  return if no option available
		
		if (m_owner.m_mySeat >= 0 && m_gt.status[m_owner.m_mySeat] == 1) {
		
			m_deadline = 0;
			
			if (m_gt.activePlayer < 0 || m_gt.cash[m_owner.m_mySeat] <= 0 || m_gt.playerCards[m_owner.m_mySeat][0] < 0) {
				turnOffDialog();
				
			} else {
				
				// The stake doubles once round exceeds 3, and both bet levels are capped at four
				// stakes. With lowLimit 100 and bet 200: betSize 300 and raiseTo 400. With 100
				// already in and no action yet, the costs are 100 to call and 200 to raise; after
				// acting they are 200 and 300.
				int stake = m_gt.lowLimit;
				if (m_gt.round > 3) {stake += stake;}
				int betSize = m_gt.bet + stake;
				if (betSize > 4 * stake) {
					betSize = 4 * stake;
				}
				
				int raiseTo = betSize + stake;
				if (raiseTo > 4 * stake) {
					raiseTo = 4 * stake;
				}
				
				if (m_gt.hasActed[m_owner.m_mySeat]) {
					
					m_inTurnCallCost = betSize - m_gt.bets[m_owner.m_mySeat];				
					m_inTurnRaiseCost = raiseTo - m_gt.bets[m_owner.m_mySeat];
										
				} else {
					
					m_inTurnCallCost = m_gt.bet - m_gt.bets[m_owner.m_mySeat];
					m_inTurnRaiseCost = betSize - m_gt.bets[m_owner.m_mySeat];
					
				}			
				
				if (m_inTurnCallCost == 0 && m_inTurnRaiseCost == 0) {
					turnOffDialog();
					
				} else {
				
					// A stored choice is dropped when its level no longer covers the current bet:
					// calling needs bets + level to reach the bet, and raising needs it to exceed
					// the bet.
					if (m_owner.m_inTurnChoice == 2) {
						if (m_gt.bets[m_owner.m_mySeat] + m_owner.m_inTurnLevel < m_gt.bet) {
							m_owner.m_inTurnChoice = 0;
						}
						
					} else if (m_owner.m_inTurnChoice == 3) {
						if (m_gt.bets[m_owner.m_mySeat] + m_owner.m_inTurnLevel <= m_gt.bet) {
							m_owner.m_inTurnChoice = 0;
						}
					}
					
					fixDollarChars(m_inTurnChar[5], m_inTurnCallCost, 1);
					fixDollarChars(m_inTurnChar[6], m_inTurnRaiseCost, 1);
					m_dialogMode = DIALOG_IN_TURN;
					m_redrawDialog = true;
				}
			}
		}
	}	
	
	/**
	 * Each setter writes the amount back into the game table as well as into its label, then flags
	 * the pot strip.
	 */
	public void setPot(int pot) {
		m_gt.pot = pot;
		fixDollarChars(m_potChar, pot, 4);
		m_redrawPot = true;
	}
	
	
	public void setBet(int bet) {
		m_gt.bet = bet;
		fixDollarChars(m_betChar, bet, 4);
		m_redrawPot = true;
	}
	
	public void setRake(int rake) {
		m_gt.rake = rake;
		fixDollarChars(m_rakeChar, rake, 5);
		m_redrawPot = true;
	}
	
	
	/**
	 * Opens the cashier with a default of the credits capped by a positive maximum buy-in, in
	 * whole dollars: 12345 with no cap gives "$123" and m_cashierPos 4. m_credits keeps the full
	 * figure for the check made on '#'.
	 */
	public void successfullySeated(int credits) {
		
		m_credits = credits;
		
		if (credits > m_gt.maxBuyin && m_gt.maxBuyin > 0) {
			credits = m_gt.maxBuyin;
		}
		
		String sp = new StringBuffer().append('$').append(credits / 100).toString();
		
		m_cashierPos = sp.length();
		for (int i = 0; i < 12; i++) {
			m_cashierChars[i] = '\0';
		}		
		sp.getChars(0, m_cashierPos, m_cashierChars, 0);
		m_cashierChars[m_cashierPos] = '\0';
		m_dialogMode = DIALOG_CASHIER;
		m_redrawDialog = true;
	}
	
	
	public void askPostBlindNow() {
		m_dialogMode = DIALOG_BLIND_NOW;
		m_redrawDialog = true;
	}
	
	
	public void readyToSitIn() {
		// Skipped once exit has been chosen (button 7 on); otherwise it prompts to sit in and
		// reveals the sit-in button.
		if (m_buttonStates[7] != 1) {
		
			setDialogText(INFOS[7], true);		
			m_buttonStates[1] = 0;
			m_redrawDialog = true;
			m_redrawMenu = true;
		}
	}
	
	/**
	 * Hiding the auto-post button moves the selection to the first mode button, so m_activeButton
	 * never rests on a hidden button.
	 */
	public void autoPostButtonOn(boolean on) {
		
		if (on) {
			m_buttonStates[2] = 1;
		} else {
			m_buttonStates[2] = -1;
			if (m_activeButton == 2) {
				m_activeButton = 3;
			}
		}
		
		m_redrawMenu = true;
	}
	
	
	public void satInOK() {
		m_buttonStates[1] = -1;
		autoPostButtonOn(true);
		if (m_activeButton == 1) {
			m_activeButton = 3;
		}
	}
	

	/**
	 * The deadline and reminder are set only with the timer on, so with it off update() never
	 * auto-acts for this turn.
	 */
	public void myTurnToAct(int callCost, int raiseCost, long deadLine) {
		if (m_timerOn) {
			m_deadline = deadLine;
			m_reminder = m_deadline - 12000;
		}
		m_callCost = callCost;
		m_raiseCost = raiseCost;
		m_dialogMode = DIALOG_ACT;
		m_redrawDialog = true;
	}
	
	/**
	 * Sets the deadline even with the timer off; the blind is kept in m_raiseCost, which key 2
	 * sends.
	 */
	public void myTurnToPostBlind(int blind, long deadLine) {
		m_deadline = deadLine;
		m_reminder = m_deadline - 12000;
		m_raiseCost = blind;
		m_dialogMode = DIALOG_POST_BLIND;
		m_redrawDialog = true;
	}
	
	/**
	 * Only a seated player with status 1 has the dialog closed; clearing the in-turn choice stops
	 * its options carrying into the next dialog.
	 */
	public void turnOffDialog() {		
		if (m_dialogMode != -1 && (m_owner.m_mySeat >= 0 && m_gt.status[m_owner.m_mySeat] == 1)) {
			m_dialogMode = -1;
			m_owner.m_inTurnChoice = 0;
			m_redrawDialog = true;
		}
	}
	
	/**
	 * Formats hundredths as dollars, dropping a zero last cent digit: 12345 gives "123.45", 150
	 * gives "1.5", 100 gives "1", and 50 gives ".5" with no leading zero. Above 99999 it keeps
	 * whole hundreds of dollars, truncated, with a 'K' suffix: 250000 becomes 250 and prints
	 * "2.5K". The buffer must have room from offset for the digits plus '\0'.
	 */
	private void fixDollarChars(char[] ca, int amount, int offset) {
		
		boolean doK = false;
		int div = 10;
		
		if (amount == 0) {
			ca[offset++] = '0';
			
		} else {
			
			if (amount > 99999) {
				doK = true;
				amount = (amount / 10000) * 10;
			}
						
			while (div * 10 <= amount) {
				div *= 10;
			}			
			while (div > 99) {
				ca[offset++] = (char)('0' + amount / div);
				amount %= div;
				div /= 10;
			}
			
			if (amount > 0) {
				ca[offset++] = '.';
				ca[offset++] = (char)('0' + amount / 10);
				amount %= 10;
				if (amount != 0) {
					ca[offset++] = (char)('0' + amount);
				}
			}
			if (doK) {
				ca[offset++] = 'K';
			}
		}
		ca[offset] = '\0';
	}
	
	// draw pot panel & reset redraw state
	private void drawPot() {
		
		// fit in panel width 92
		
		int labelX = 0;
		int betX = 38;
		int rakeX = 67;
		
		// The label and bet widths include a 2-pixel gap; the rake is last, so it gets none.
		int labelW = m_font.charsWidth(m_potChar) + 2;
		int betW = m_font.charsWidth(m_betChar) + 2;
		int rakeW = m_font.charsWidth(m_rakeChar);
		
		while (true) {
		
			// overlap is tested as in the exit test below, so a label already moved into place
			// counts as placed
			boolean labelBet = labelX + labelW > betX;
			boolean betRake = betX + betW > rakeX;
			boolean rakeLeft;
			
			if (rakeX + rakeW > MENU_X) {
				rakeLeft = true;
			} else {
				rakeLeft = false;
			}
			
			// Repeats until all three fit left of the menu. An overflowing rake is pinned to the
			// right edge and pulls the others left only where they touched it; otherwise an
			// overlap pushes the next field right. If the bet grows to end at 75, the rake moves
			// to 75, and when that overflows the next pass pins the rake and puts the bet just
			// before it.
			if (rakeLeft) {
				
				// move everything left
				rakeX = MENU_X - rakeW;
				if (betRake) {
					betX = rakeX - betW;
					if (labelBet) {labelX = betX - labelW;}
				}
				
			} else if (betRake) {
				
				rakeX = betX + betW;
				
			} else if (labelBet) {
				
				betX = labelX + labelW;
			}
			
			if (labelX + labelW <= betX && betX + betW <= rakeX && rakeX + rakeW <= MENU_X) {
				break;
			}
		}
		
		m_g.drawImage(m_backgrounds[2], 0, POT_Y, 0);		
		m_font.drawChars(m_potChar, labelX, POT_TEXT_Y, m_g, 0);
		m_font.drawChars(m_betChar, betX, POT_TEXT_Y, m_g, 0);
		m_font.drawChars(m_rakeChar, rakeX, POT_TEXT_Y, m_g, 0); 
		m_redrawPot = false;
	}
	
	// draw menu buttons & reset redraw state
	private void drawMenu() {
		
		m_g.drawImage(m_backgrounds[3], MENU_X, m_dialogY, 0);
		int selectedY = (m_dialogY + DISPLAY_H - BUTTON_DIST) / 2 + 1;
			
		int y = selectedY - BUTTON_DISPLACE[m_buttonDispCount] * m_buttonScroll;
		int index = m_activeButton;
		
		// clip bounds, set it small
		m_g.setClip(0, m_dialogY + 1, DISPLAY_W , DISPLAY_H - m_dialogY);
		// Walks back from the active button over visible buttons, wrapping around the array, until
		// one is at or above the top, so drawing starts with a partly visible button.
		while (y > m_dialogY) {
			
			index--;
			
			if (index < 0) {
				index = m_buttonStates.length - 1;
			}
			
			if (m_buttonStates[index] >= 0) {
				y -= BUTTON_DIST;
			}			
		}
		
		while (y < DISPLAY_H) {
			int state = m_buttonStates[index];
			
			if (state >= 0) {
				
				int textFrame = index * 2;				
				// A button within 5 pixels of the selection spot gets the selected frame (state +
				// 2) and its odd text frame; each button has two text frames.
				if (y > selectedY - 5 && y < selectedY + 5) {
					state += 2;
					textFrame += 1;
				} 
				
				m_menuButtons.setFrame(state);
				m_menuButtons.setPosition(MENU_X + 1, y);
				m_menuButtons.paint(m_g);
				
				m_buttonTexts.setFrame(textFrame);
				m_buttonTexts.setPosition(MENU_X + 4, y + 3);
				m_buttonTexts.paint(m_g);
				y += BUTTON_DIST;
			}
			
			index++;
			
			if (index == m_buttonStates.length) {
				index = 0;
			}
		}
		
		m_g.setClip(0, 0, DISPLAY_W , DISPLAY_H);		
		m_redrawMenu = false;
	}
	
	
	/**
	 * Per-frame step. A scroll runs for BUTTON_DISPLACE.length frames, then moves the active
	 * button one step in the scroll direction, skipping hidden buttons and wrapping. Flagged areas
	 * are repainted only while visible, and the deadline is checked even when hidden.
	 */
	public void update() {
		
		// scroll menu buttons		
		if (m_buttonScroll != 0) {
			
			m_buttonDispCount++;
			m_redrawMenu = true;
			
			if (m_buttonDispCount == BUTTON_DISPLACE.length) {
				
				m_buttonDispCount = 0;
				boolean found = false;
				
				while (found == false) {
					m_activeButton += m_buttonScroll;
					
					if (m_activeButton < 0) {
						m_activeButton = m_buttonStates.length - 1;
					} else if (m_activeButton == m_buttonStates.length) {
						m_activeButton = 0;
					}
					
					if (m_buttonStates[m_activeButton] >= 0) {
						found = true;
					}
				}
				m_buttonScroll = 0;
			}
		}
		
		
		if (m_visible) {
		
			if (m_redrawCards) {
				drawCards();
			}
			if (m_redrawDialog) {
				drawDialog();
			}
			
			if (m_redrawPot) {
				drawPot();
			}
			if (m_redrawMenu) {
				drawMenu();
			}
		}
		
		// catch the time control
		if (m_deadline != 0) {
			
			// The reminder fires hurryUp() once, 12 seconds before the deadline.
			if (m_reminder != 0 && System.currentTimeMillis() > m_reminder) {
				m_reminder = 0;
				m_owner.hurryUp();
			}
			
			// refresh time bar
			if (m_visible) {
				updateTimer();
			}			
			
			if (m_deadline < System.currentTimeMillis()) {
				
				// we have missed our last chance
				m_owner.makeActRequest(m_callCost > 0 ? 0 : 1, 0);
				m_dialogMode = -1;
				m_deadline = 0;
				m_redrawDialog = true;
			}
		}
	}
	
	
	public void enterOrLeave() {
				
		// Mode 0 is the seat picker, which is redrawn so a seat change shows at once.
		if (m_dialogMode == 0) {
			// redraw the seat choices
			m_redrawDialog = true;
		}		
	}
	
	/**
	 * Turns on the chosen mode's button and turns off the other visible mode buttons, leaving
	 * hidden ones hidden. Normal and symbol modes put the dialog at 120 and the cards at 160; mode
	 * 2 moves the dialog up to 107 with the cards at 139 below it. Chat mode makes the panel
	 * invisible, so nothing is drawn and processKeys ignores keys.
	 */
	public void changeMode(int mode) {
		
		// hide card area in chat mode
		int i = 3;
		while (i < 7) {
			if (m_buttonStates[i] >= 0) {
				m_buttonStates[i] = i == mode + 3 ? 1 : 0;
			}
			i++;
		}				
		
		m_visible = true;
		if (mode == NORMAL_MODE || mode == SYMBOL_MODE) {
			m_cardY = DISPLAY_H;
			m_dialogY = DEFAULT_Y;
			
		} else if (mode == CHAT_MODE) {
			m_visible = false;
			
		} else {
			m_dialogY = DEFAULT_Y - CARD_H;
			m_cardY = m_dialogY + DIALOG_H;
		} 
		
		// put REDRAW flags on
		m_redrawMenu = true;
		m_redrawDialog = true;
		m_redrawCards = true;
		m_redrawPot = true;
	}
	
	public void processKeys(int rawCode) {
		
		if (m_visible) {
		
			// A scroll starts only when none is in progress, so held arrow keys cannot stack
			// steps.
			if (rawCode == -1) {
				
				// scroll up
				if (m_buttonScroll == 0) {
					m_buttonScroll = -1;
				}
				
			} else if (rawCode == -2) {
				
				// scroll down
				if (m_buttonScroll == 0) {
					m_buttonScroll = 1;
				}
				
			} else if (rawCode == -5 && rawCode != m_lastKey) {
				
				// hit return or select key
				switch (m_activeButton) {
				
					// SOUND
					case 0:
						// Sound and auto post toggle between 0 and 1; a mode button acts only
						// while off, and exit asks to leave only once.
						m_buttonStates[0] = 1 - m_buttonStates[0];
						m_owner.alterSound(m_buttonStates[0] == 1);
						break;
										
					// SIT IN
					case 1:
						if (m_buttonStates[1] == 0) {
							m_buttonStates[1] = 1;						
							setDialogText(INFOS[9], true);
							m_owner.askToSitIn(true);
						}
						break;
						
					// AUTO POST
					case 2:
						m_buttonStates[2] = 1 - m_buttonStates[2];
						m_owner.setAutoBlind(m_buttonStates[2] == 1);
						break;
										
					case 3:
					case 4:
					case 5:
					case 6:
						if (m_buttonStates[m_activeButton] == 0) {
							m_owner.changeDisplayMode(m_activeButton - 3);
						}
						break;
					
					// EXIT
					case 7:
						
						if (m_buttonStates[7] == 0) {
							m_buttonStates[7] = 1;
							m_owner.askToLeave();
						}					
						break;
				}
				
				m_redrawMenu = true;
				
			// NUMBER KEYS
			} else if (rawCode >= '0' && rawCode <= '9') {
				
				if (m_dialogMode == DIALOG_SEATS) {
					
					// A pending seat (negative status) pushes the count to 10, which blocks
					// another pick while one request is outstanding.
					int count = 0;
					
					for (int i = 0; i < 10; i++) {
						if (m_gt.status[i] > 0) {
							count++;
						} else if (m_gt.status[i] < 0) {
							count = 10;
						}
					}
					
					if (count < m_lt.maxSeated) {
						// Marks the seat pending with -1 before asking to sit, so the redraw
						// highlights it and later digits are refused.
						if (m_gt.status[rawCode - '0'] == 0 && m_owner.m_mySeat == -1) {
							m_gt.status[rawCode - '0'] = -1;
							m_redrawDialog = true;
							m_owner.askToSitDown(rawCode - '0');
						}
					}
					
				} else if (m_dialogMode == DIALOG_CASHIER) {
					
					// A digit equal to the previous key code is ignored, and at most ten digits
					// follow the '$'.
					if (m_lastKey != rawCode && m_cashierPos < 11) {
						m_cashierChars[m_cashierPos++] = (char)rawCode;
						updateCashierField();
					}				
					
				} else if (m_dialogMode == DIALOG_ACT) {
					
					if (rawCode >= '1' && rawCode <= '3') {
						
						if ((m_raiseCost > 0 || rawCode != '3')) {
							
							if (rawCode != m_lastKey) {
							
								// With something to call, key 1 folds at once; when checking is
								// free it first asks for confirmation. Clearing m_deadline stops
								// the countdown and the timed auto-action.
								if (rawCode == '1') {
									if (m_callCost > 0) {
										m_owner.makeActRequest(0, 0);
										m_deadline = 0;
										
									} else {
										m_dialogMode = DIALOG_CONFIRM;
										m_redrawDialog = true;
									}
									
								} else if (rawCode == '2') {
									m_owner.makeActRequest(1, m_callCost);
									m_deadline = 0;
									
								} else {
									m_owner.makeActRequest(2, m_raiseCost);
									m_deadline = 0;
								}
							}
						}
					}				
					
				} else if (m_dialogMode == DIALOG_CONFIRM) {
					
					if (rawCode == '2') {
						m_owner.makeActRequest(0, 0);
						m_deadline = 0;
						
					} else if (rawCode == '3') {
						m_dialogMode = DIALOG_ACT;
						m_redrawDialog = true;
					}
					
				} else if (m_dialogMode == DIALOG_IN_TURN) {
					
					if ((rawCode >= '1' && rawCode < '4')) {
												
						if ((m_inTurnRaiseCost > 0|| rawCode != '3')) {
							
							if (rawCode != m_lastKey) {
							
								// Pressing the stored choice again clears it; otherwise the choice
								// is stored with the cost level it covers (0 for check or fold)
								// and sent to the owner.
								if (m_owner.m_inTurnChoice == rawCode - '0') {
									m_owner.m_inTurnChoice = 0;
									m_owner.m_inTurnLevel = 0;
								
								} else {
								
									m_owner.m_inTurnChoice = rawCode - '0';
									
									if (rawCode == '1') {
										m_owner.m_inTurnLevel = 0;
										
									} else if (rawCode == '2') {
										m_owner.m_inTurnLevel = m_inTurnCallCost;
										
									} else {
										m_owner.m_inTurnLevel = m_inTurnRaiseCost;
									}
								}
								
								m_owner.sendInTurnRequest();
								m_redrawDialog = true;
							}
						}
					}
					
				} else if (m_dialogMode == DIALOG_BLIND_NOW) {
					
					// Key 1 sits in and posts now, key 2 sits in and waits; both show the waiting
					// message.
					if (rawCode == '1' || rawCode == '2') {
						setDialogText(INFOS[9], true);
						m_owner.askToSitIn(rawCode == '1');
					}
					
				} else if (m_dialogMode == DIALOG_POST_BLIND) {
					
					if (rawCode == '2' || rawCode == '3') {
						if (rawCode == '2') {
							m_owner.makeActRequest(2, m_raiseCost);
						} else {
							m_owner.makeActRequest(0, 0);
						}
						m_deadline = 0;
					}
				}
			
			// SHARP
			} else if (rawCode == '#' && rawCode != m_lastKey) {
				
				if (m_dialogMode == DIALOG_CASHIER) {
					
					m_reserve = 0;
					
					// Digits after the '$' are read as dollars and scaled to hundredths, so "$250"
					// becomes 25000. An empty field reads as 0.
					for (int i = 1; i < m_cashierPos; i++) {
						m_reserve = m_reserve * 10 + (m_cashierChars[i] - '0');
					}
					
					m_reserve *= 100;
					
					// An amount above a positive maximum buy-in, below the minimum or above the
					// credits resets the field to the default; a valid one is requested and the
					// dialog closes.
					if ((m_reserve > m_gt.maxBuyin && m_gt.maxBuyin > 0) || m_reserve< m_gt.minBuyin ||
							m_reserve > m_credits) {
						
						// reset text field
						successfullySeated(m_credits);
						
					} else {
						
						m_owner.askToReserveMoney(m_reserve);						
						m_dialogMode = -1;
						m_redrawDialog = true;
					}
				}
			
			//BACKSPACE
			} else if ((rawCode == -8 || rawCode == -10) && (m_dialogMode == DIALOG_CASHIER && rawCode != m_lastKey) &&
					m_cashierPos > 1) {
				
				// m_cashierPos > 1 keeps the '$' at index 0 from being erased.
				m_cashierChars[--m_cashierPos] = '\0';
				updateCashierField();
			}			
		}
		
		// Stored on every call, including while hidden, so repeat checks compare against the key
		// just before.
		m_lastKey = rawCode;
	}	
}
