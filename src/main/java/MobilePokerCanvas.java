import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

class MobilePokerCanvas extends GameCanvas implements Runnable {
	// display-related variables
	private int m_keyPressed;
	private int m_gameMode;
	private final int DISPLAY_W = 128;
	private final int DISPLAY_H = 160;
	public boolean m_running = true;
	public boolean m_connected = false;
	public boolean m_autoBlind;
	private boolean m_soundOn;
	private boolean autoHold;
	// for login: client and phone/resolution info
	public final int CLIENT_VERSION = 3;
	public final int PHONE_MODEL = 0;
	public final int GAME_TYPE = 2;
	private MobilePoker m_owner;
	private CommThread m_comm;
	private TableHandler m_tableHandler;
	private PanelHandler m_panelHandler;
	private MicroFont m_font;
	private Graphics g;
	Thread runner;
	private Random rnd = new Random(System.currentTimeMillis());
	public Font m_smallFont;
	public Font m_mediumFont;
	// these colors determine how the screen looks
	private final int BGCOLOR = 0x581c;
	private final int DARKER = 0x3110;
	private final int BRIGHTER = 0xa1bea1;
	private final int SELECTED = 0x9933;
	// selections on main menu
	private final String[] MENU_ITEMS = { "Online", "Offline", "Help",
			"Settings", "My Account", "Exit" };
	// various strings appearing on different screens
	// arrangement is pretty random, so be careful in changing text on various
	// screens!
	private final String[] VARIOUS = { "Back", "Enter your PIN", "code to proceed",
			"OK", "Table Options", "Get list", "Create", "Cancel",
			"Online balance", "Offline balance", "The Flop", "The Turn",
			"The River", "Small Blind", "Big Blind", "Blind", "No",
			"Connection broken.", "Try to reconnect?" };
	private final String[] SETTINGS = { "Sound effects", "4-color deck",
			"Receive chat", "Offline timeout" };
	private final String[] OPTION_NAMES = { "Players", "Limit", "Currency" };
	private final String[] HAND_NAMES = { "high card", "a pair", "two pair",
			"three of a kind", "a straight", "a flush", "a full house",
			"four of a kind", "a straight flush", "a royal straight flush" };
	private String[][] m_optionLists = {
		{ "2", "5", "10", "Any" },
		{ "$1-2", "$2-4", "$5-10", "$10-20", "$50-100", "Any" },
		{ "Play", "Real", "Any" } };
	private int[] m_limits;
	private int[] m_access;
	private final int[] OFFLINE_LIMITS = { 100, 200, 500, 1000, 5000, -1 };
	private final int[] OFFLINE_ACCESS = { 1, 1, 1, 1, 1, 1 };
	private final int[] MAX_SEATED = { 2, 5, 10, -1 };
	private final int[] OPT_VALUES = { 0, 1, -1 };
	private final int[] ACCESS_MASK = { 1, 2, 3 };
	private int[] menuTextX = new int[6];
	public final static int KEY_UP = -1;
	public final static int KEY_DOWN = -2;
	public final static int KEY_LEFT = -3;
	public final static int KEY_RIGHT = -4;
	public final static int KEY_FIRE = -5;
	public final static int KEY_SOFTLEFT = -202;
	public final static int KEY_SOFTRIGHT = -203;
	public final static int KEY_ERASE = -8;
	public final static int KEY_ERASE_BACKUP = -10;
	private boolean[] m_settings = { true, false, true, true };
	private int[][] m_preLobby = { { 3, 500, 0 }, { 2, 100, 0 } }; // online,
																	// offline
	// variables relevant to connection
	public int m_ID;
	public int m_operatorID;
	public int m_PINCode;
	public int m_messageLineHeight;
	public String m_nickname;
	public String m_clientCode;
	private long m_deadline;
	public byte[] m_loginKey = new byte[16];

	private boolean m_loggedIn = false;
	private boolean m_keepWaiting = false;
	private boolean m_updateLobby;
	private boolean m_inGame;
	private boolean m_mustPost;
	private boolean m_online;
	private boolean m_intentionalDisconnect;
	private LobbyTable m_myTable;
	private GameTable m_gameTable;
	private Vector m_lobbyTables;
	private SoundThread m_sounds;
	// this must be in sync with the list in SoundThread!
	private final String[] SOUND_FILES = { "/check.mid", "/call.mid",
			"/raise.mid", "/fold.mid", "/card.mid", "/alert.mid", "/win.mid" };
	private final String[] SOUND_FORMATS = { "audio/midi", "audio/midi",
			"audio/midi", "audio/midi", "audio/midi", "audio/midi",
			"audio/midi" };
	// client-side accounting
	private int m_realMoney;
	private int m_playMoney;
	// game-specific variables
	private int m_myAction;
	public int m_mySeat;
	public int m_inTurnChoice;
	public int m_inTurnLevel;
	// event queue -- get passed events from the Comm thread to this (GUI)
	// thread.
	private int[][] m_eventQueue = new int[128][3];
	private int m_eventA;
	private int m_eventB;
	// result history buffer
	private int[][] m_highscores = new int[2][7];
	private byte[][][] m_highcards = new byte[2][7][5];
	private PIGDecoder m_decoder = new PIGDecoder();

	public MobilePokerCanvas(MobilePoker owner) {
		super(false);
		setFullScreenMode(true);
		m_owner = owner;
		g = getGraphics();
		// get fonts
		m_smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		m_mediumFont = Font
				.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		this.setCommandListener(m_owner);
		runner = new Thread(this);
		runner.start();
	}

	private void initialize() {
		// give the thing some flair
		long t = System.currentTimeMillis() + 3500;
		try {
			Image castle = Image.createImage("/intro.png");
			g.drawImage(castle, 0, 0, Graphics.TOP | Graphics.LEFT);
			flushGraphics();
		} catch (Exception e) {
		}
		// get different strings, center them, then cache for future use
		for (int x = 0; x < 6; ++x)
			menuTextX[x] = DISPLAY_W / 2
					- m_mediumFont.stringWidth(MENU_ITEMS[x]) / 2;
		try {
			m_font = new MicroFont(Image.createImage("/font.png"));
		} catch (Exception e) {
		}
		Image[] ims;
		// load just about anything -- be it cards, avatars, 0-9 etc
		ims = new Image[10];
		m_decoder.getPIGImages("/avatars.pig", ims, 0);
		Image[] tableImages = new Image[30];
		m_decoder.getPIGImages("/tablepieces.pig", tableImages, 0);
		Image[] tableMisc = new Image[10];
		m_decoder.getPIGImages("/halos.pig", tableMisc, 0);
		m_tableHandler = new TableHandler(this, m_font, m_smallFont,
				m_mediumFont, g, ims, tableMisc, tableImages);
		// misc stuff from panels for decisions etc
		ims = new Image[16];
		m_decoder.getPIGImages("/panelgrfx.pig", ims, 0);
		Image[] blabla = new Image[4];
		m_decoder.getPIGImages("/panelbackground.pig", blabla, 0);
		m_panelHandler = new PanelHandler(this, m_font, g, ims, blabla);
		// now load sound files as well
		m_sounds = new SoundThread(SOUND_FILES, SOUND_FORMATS);
		m_sounds.start();
		// ... and user info for login -- data that won't change dynamically
		try {
			InputStream in = getClass().getResourceAsStream("/userinfo.dat");
			DataInputStream dis = new DataInputStream(in);
			// account number
			m_ID = dis.readInt();
			// login key
			for (int x = 0; x < 16; ++x)
				m_loginKey[x] = dis.readByte();
			// operator ID
			m_operatorID = dis.readInt();
			byte[] b = new byte[16];
			// The nickname is whatever bytes remain, at most 16. "Homer" is used when none remain.
			int l = dis.read(b);
			if (l > 0)
				m_nickname = new String(b, 0, l);
			else
				m_nickname = "Homer";
			in.close();
			// need the client code as well
			in = getClass().getResourceAsStream("/clientcode.dat");
			dis = new DataInputStream(in);
			dis.readInt();
			l = dis.read(b);
			if (l > 0)
				m_clientCode = new String(b, 0, l);
			in.close();
		} catch (Exception e) {
		}

		// if we waited too short a period after being launched, wait a few more
		// milliseconds
		if (t > System.currentTimeMillis() + 100)
			try {
				// Keeps the intro image on screen for about 3.5 s from start, unless less than 100
				// ms remains.
				runner.sleep(t - System.currentTimeMillis());
			} catch (Exception e) {
			}
	}

	public void showErrorMessage(int code) {
	}

	// main execution loop in GUI context
	public void run() {
		initialize();
		while (m_running) {
			switch (getMenuChoice()) {
			case 0:
				playGame(true);
				break;
			case 1:
				playGame(false);
				break;
			case 2:
				m_owner.showHelp();
				try {
					runner.sleep(1500);
				} catch (InterruptedException ie) {
				}
				break;
			case 3:
				handleSettings();
				break;
			case 5:
				m_running = false;
				break;
			}
		}
		// we're done
		m_sounds.shutdown();
		m_owner.exitIfRunning();
	}

	public void forceShutdown() {
		m_running = false;
	}

	private int getMenuChoice() {
		int choice = -1;
		int pos = 0;
		// redraw menu
		int keyState = KEY_FIRE; // dummy
		Image menu = null, sel = null;
		try {
			menu = Image.createImage("/menu.png");
			sel = Image.createImage("/selection.png");
		} catch (Exception e) {
		}
		g.drawImage(menu, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setFont(m_mediumFont);
		while (m_running && choice < 0) {
			if (m_keyPressed != keyState) {
				keyState = m_keyPressed;
				if (keyState == KEY_FIRE)
					choice = pos;
				else if (keyState == KEY_UP)
					pos = (pos + 5) % 6;
				else if (keyState == KEY_DOWN)
					pos = (pos + 1) % 6;
			}
			g.drawImage(menu, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(sel, 18, 8 + pos * 17, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < 6; ++i) {
				g.setColor((i == pos) ? 0xffffff : 0);
				g.drawString(MENU_ITEMS[i], menuTextX[i], 11 + 17 * i,
						Graphics.TOP | Graphics.LEFT);
			}
			flushGraphics();
			try {
				runner.sleep(100);
			} catch (InterruptedException ie) {
			}
		}
		return choice;
	}

	private void handleSettings() {
		int pos = 0;
		int keyState = KEY_FIRE; // dummy
		int animate = 0;
		boolean noQuit = true;
		Sprite chk = null;
		try {
			chk = new Sprite(Image.createImage("/checkboxes.png"), 20, 20);
		} catch (Exception e) {
		}
		// initial drawing
		g.setColor(BGCOLOR);
		g.fillRect(0, 0, DISPLAY_W, DISPLAY_H);
		g.setColor(0xffffff);
		g.setFont(m_mediumFont);
		g.drawString(MENU_ITEMS[3],
				(DISPLAY_W - m_mediumFont.stringWidth(MENU_ITEMS[3])) / 2, 5,
				Graphics.TOP | Graphics.LEFT);
		// remember: "BACK" is at the bottom right
		g.drawString(VARIOUS[0], DISPLAY_W - 1
				- m_mediumFont.stringWidth(VARIOUS[0]), DISPLAY_H - 13,
				Graphics.TOP | Graphics.LEFT);
		for (int f = 0; f < SETTINGS.length; ++f) {
			chk.setPosition(8, 25 + f * 22);
			chk.setFrame(m_settings[f] ? 1 : 0);
			chk.paint(g);
			g.drawString(SETTINGS[f], 35, 30 + f * 22, Graphics.TOP
					| Graphics.LEFT);
		}
		while (m_running && noQuit) {
			// animate arrow
			++animate;
			// clear settings so it doesn't keep flashing after change
			g.setColor(BGCOLOR);
			g.fillRect(6, 23 + 22 * pos, 24, 24);
			chk.setPosition(8, 25 + 22 * pos);
			chk.setFrame(m_settings[pos] ? 1 : 0);
			chk.paint(g);
			if (m_keyPressed != keyState) {
				keyState = m_keyPressed;
				if (keyState == KEY_FIRE)
					m_settings[pos] = !m_settings[pos];
				else if (keyState == KEY_UP) {
					--pos;
					if (pos < 0)
						pos = SETTINGS.length - 1;
				} else if (keyState == KEY_DOWN) {
					++pos;
					if (pos == SETTINGS.length)
						pos = 0;
				} else if (keyState == KEY_SOFTRIGHT)
					noQuit = false;
			}
			// Bit 1 of the frame counter blinks the cursor, two frames on and two frames off.
			if ((animate & 2) == 0) {
				g.setColor(0xffffff);
				g.drawRect(6, 23 + 22 * pos, 23, 23);
				g.drawRect(7, 24 + 22 * pos, 21, 21);
			}
			flushGraphics();
			try {
				runner.sleep(100);
			} catch (InterruptedException ie) {
			}
		}
		// important thing -- make sure that we forget about the last key press
		m_keyPressed = 0;
	}

	private void bestHands() {
		int pos = 0;
		boolean running = true;
		String titles[] = { "Best Offline Hands", "Best Online Hands", "Online",
				"Offline" };
		Sprite cards = null;
		// Opens on whichever list has the higher best score. Ties go to offline (index 0).
		if (m_highscores[1][0] > m_highscores[0][0])
			pos = 1;
		try {
			cards = new Sprite(Image.createImage("/tablecards.png"), 7, 7);
		} catch (IOException ioe) {
		}
		while (m_running && running) {
			// draw up the background
			g.setColor(BGCOLOR);
			g.fillRect(0, 0, DISPLAY_W, DISPLAY_H);
			g.setColor(0xffffff);
			g.setFont(m_mediumFont);
			g.drawString(titles[pos],
					(DISPLAY_W - m_mediumFont.stringWidth(titles[pos])) / 2, 6,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(VARIOUS[0], DISPLAY_W - 1
					- m_mediumFont.stringWidth(VARIOUS[0]), DISPLAY_H - 13,
					Graphics.TOP | Graphics.LEFT);
			g.drawString(titles[pos + 2], 1, DISPLAY_H - 13, Graphics.TOP
					| Graphics.LEFT);
			for (int r = 0; r < 6; ++r)
				if (m_highscores[pos][r] > 0) {
					g.drawString((r + 1) + ".", 17, 26 + r * 20, Graphics.TOP
							| Graphics.LEFT);
					for (int f = 0; f < 5; ++f) {
						g.fillRect(19 + 15 * f + 15, 25 + r * 20, 14, 15);
						g.fillRect(19 + 15 * f + 16, 24 + r * 20, 12, 17);
						// Cards are 0..51 as suit * 13 + rank. In two-colour mode suits 0 and 1
						// reuse other suits' faces and use the pip frames 56 and 57.
						int suit = m_highcards[pos][r][f] / 13;
						int suitIdx = suit * 13;
						int num = m_highcards[pos][r][f] % 13;
						if (!m_settings[1]) { // classic 2 color deck
							if (suit == 0) {
								suit = 4;
								suitIdx = 39;
							} else if (suit == 1) {
								suit = 5;
								suitIdx = 26;
							}
						}
						cards.setFrame(suitIdx + num);
						cards.setPosition(19 + 15 * f + 17, 25 + r * 20);
						cards.paint(g);
						cards.setFrame(suit + 52);
						cards.setPosition(19 + 15 * f + 20, 33 + r * 20);
						cards.paint(g);
					}
				}
			flushGraphics();
			// sit back and relax
			m_keyPressed = 0;
			while (m_running && running && m_keyPressed == 0)
				try {
					runner.sleep(100);
				} catch (InterruptedException ie) {
				}
			if (m_keyPressed == KEY_SOFTLEFT) {
				pos = 1 - pos;
			} else if (m_keyPressed == KEY_SOFTRIGHT)
				running = false;
		}
		// important thing -- make sure that we forget about the last key press
		m_keyPressed = 0;
	}

	private boolean preLobbyOptions(boolean mode) {
		// mode: online or offline?
		int pos = 0;
		int keyState = 0;
		int animate = 0;
		boolean running = true;
		boolean retVal = true;
		Image fldImg = null;
		int[] row = new int[OPTION_NAMES.length];
		int[] maxIdx = new int[OPTION_NAMES.length];
		try {
			fldImg = Image.createImage("/field.png");
		} catch (Exception e) {
		}
		// initial drawing
		g.setColor(BGCOLOR);
		g.fillRect(0, 0, DISPLAY_W, DISPLAY_H);
		g.setColor(0xffffff);
		g.setFont(m_mediumFont);
		g.drawString(VARIOUS[4],
				(DISPLAY_W - m_mediumFont.stringWidth(VARIOUS[4])) / 2, 5,
				Graphics.TOP | Graphics.LEFT);
		// remember: "BACK" is at the bottom right
		g.drawString(VARIOUS[0], DISPLAY_W - 1
				- m_mediumFont.stringWidth(VARIOUS[0]), DISPLAY_H - 13,
				Graphics.TOP | Graphics.LEFT);
		// depending on mode, either the TABLE LIST string or the CREATE string
		// gets displayed
		g.drawString(VARIOUS[mode ? 5 : 6], 1, DISPLAY_H - 13, Graphics.TOP
				| Graphics.LEFT);
		// also draw the user's current amount of money
		g.setFont(m_smallFont);
		g.drawString(VARIOUS[mode ? 8 : 9],
				DISPLAY_W / 2 - m_smallFont.stringWidth(VARIOUS[mode ? 8 : 9])
						/ 2, 100, Graphics.TOP | Graphics.LEFT);
		String amount = "Real: " + dollarString(m_realMoney);
		g.drawString(amount, DISPLAY_W / 2 - m_smallFont.stringWidth(amount)
				/ 2, 112, Graphics.TOP | Graphics.LEFT);
		amount = "Play: " + dollarString(m_playMoney);
		g.drawString(amount, DISPLAY_W / 2 - m_smallFont.stringWidth(amount)
				/ 2, 124, Graphics.TOP | Graphics.LEFT);
		// now the options themselves
		g.setFont(m_mediumFont);
		g.setColor(0xffffff);
		for (int f = 0; f < OPTION_NAMES.length; ++f) {
			g.drawString(OPTION_NAMES[f], DISPLAY_W / 2 + 5, 28 + f * 23,
					Graphics.TOP | Graphics.LEFT);
			// remember to adapt to mode (that is -- whether online or offline)
			row[f] = m_preLobby[mode ? 0 : 1][f];
			// Offline drops the last entry of each list. The currency list is then limited to a
			// single value below.
			maxIdx[f] = m_optionLists[f].length - (mode ? 0 : 1); // if
																	// offline,
																	// one less
																	// value
		}
		if (!mode)
			maxIdx[2] = 1;
		// special case -- limit is... "Any"
		row[1] = m_limits.length - 1;
		for (int i = 0; i < m_limits.length; ++i)
			if (m_limits[i] == m_preLobby[mode ? 0 : 1][1])
				row[1] = i;
		m_keyPressed = 0;
		while (m_running && running) {
			++animate;
			g.setClip(0, 0, DISPLAY_W, DISPLAY_H);
			for (int f = 0; f < OPTION_NAMES.length; ++f)
				g.drawImage(fldImg, 1, 22 + 23 * f, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			g.setClip(6, 0, 54, DISPLAY_H);
			for (int f = 0; f < OPTION_NAMES.length; ++f)
				if (m_mediumFont.stringWidth(m_optionLists[f][row[f]]) < 54) {
					g.setFont(m_mediumFont);
					g.drawString(m_optionLists[f][row[f]], 32
							- m_mediumFont.stringWidth(m_optionLists[f][row[f]])
							/ 2, 28 + 23 * f, Graphics.TOP | Graphics.LEFT);
				} else {
					g.setFont(m_smallFont);
					g.drawString(m_optionLists[f][row[f]], 32
							- m_smallFont.stringWidth(m_optionLists[f][row[f]])
							/ 2, 29 + 23 * f, Graphics.TOP | Graphics.LEFT);
				}
			g.setClip(0, 0, DISPLAY_W, DISPLAY_H);
			if (m_keyPressed != keyState) {
				keyState = m_keyPressed;
				if (keyState == KEY_FIRE || keyState == KEY_RIGHT) {
					row[pos] = (row[pos] + 1) % maxIdx[pos];
					// attenzione! must skip over values that are now no longer
					// applicable
					while ((pos == 1 || pos == 2)
							&& (m_access[row[1]] & ACCESS_MASK[row[2]]) == 0)
						row[1] = (row[1] + 1) % maxIdx[1];
				} else if (keyState == KEY_LEFT) {
					row[pos] = (row[pos] + maxIdx[pos] - 1) % maxIdx[pos];
					while ((pos == 1 || pos == 2)
							&& (m_access[row[1]] & ACCESS_MASK[row[2]]) == 0)
						row[1] = (row[1] + maxIdx[1] - 1) % maxIdx[1];
				} else if (keyState == KEY_UP) {
					--pos;
					if (pos < 0)
						pos = OPTION_NAMES.length - 1;
				} else if (keyState == KEY_DOWN) {
					++pos;
					if (pos == OPTION_NAMES.length)
						pos = 0;
				} else if (keyState == KEY_SOFTRIGHT
						|| keyState == KEY_SOFTLEFT) {
					retVal = (keyState == KEY_SOFTLEFT);
					running = false;
					m_keyPressed = 0;
				}
			}
			if ((animate & 2) == 0) {
				g.setColor(0xffffff);
				g.drawRect(1, 22 + 23 * pos, 63, 23);
				g.drawRect(2, 23 + 23 * pos, 61, 21);
			}
			flushGraphics();
			try {
				runner.sleep(100);
			} catch (InterruptedException ie) {
			}
		}
		// set most recent selection as default for next time
		for (int i = 0; i < OPTION_NAMES.length; ++i)
			m_preLobby[mode ? 0 : 1][i] = row[i];
		// The row index is saved for players and currency, but the limit is stored as its actual
		// value. Limits can differ between logins.
		m_preLobby[mode ? 0 : 1][1] = m_limits[row[1]];
		return retVal;
	}

	private int getPINCode() {
		int keyState = KEY_FIRE;
		int cursor = 0;
		int val = 0;
		char[] masks = { '*', '*', '*', '*', '*', '*', '*', '*', '*' };
		int[] pin = new int[9];
		boolean running = true;
		g.setColor(BGCOLOR);
		g.fillRect(0, 0, DISPLAY_W, DISPLAY_H);
		g.setColor(0xffffff);
		g.setFont(m_mediumFont);
		g.drawString(VARIOUS[1],
				(DISPLAY_W - m_mediumFont.stringWidth(VARIOUS[1])) / 2, 19,
				Graphics.TOP | Graphics.LEFT);
		g.drawString(VARIOUS[2],
				(DISPLAY_W - m_mediumFont.stringWidth(VARIOUS[2])) / 2, 35,
				Graphics.TOP | Graphics.LEFT);
		// create the single text field from seperate number items
		int field_w = m_mediumFont.charWidth('*') * 9 + 2;
		int field_h = m_mediumFont.getHeight();
		// remember: "OK" is at the bottom left
		g.drawString(VARIOUS[0], DISPLAY_W - 1
				- m_mediumFont.stringWidth(VARIOUS[0]), DISPLAY_H - 13,
				Graphics.TOP | Graphics.LEFT);
		g.drawString(VARIOUS[3], 1, DISPLAY_H - 13, Graphics.TOP
				| Graphics.LEFT);
		// make a small "well" in the screen that will contain the tiny,
		// trembling string
		g.setColor(DARKER);
		g.drawRect((DISPLAY_W - field_w) / 2 - 2, 63, field_w + 2, field_h + 2);
		// center around that BRIGHTER color
		g.setColor(BRIGHTER);
		g.drawRect((DISPLAY_W - field_w) / 2 - 1, 64, field_w + 2, field_h + 2);
		// inner black border
		g.setColor(0);
		g.drawRect((DISPLAY_W - field_w) / 2 - 1, 64, field_w + 1, field_h + 1);
		while (m_running && running) {
			g.setColor(0xffffff);
			g.fillRect((DISPLAY_W - field_w) / 2, 65, field_w, field_h);
			if (m_keyPressed != keyState) {
				keyState = m_keyPressed;
				if (keyState == KEY_FIRE || keyState == KEY_SOFTLEFT) {
					for (int i = 0; i < cursor; ++i)
						val = val * 10 + pin[i];
					running = false;
				} else if (keyState == KEY_LEFT || keyState == KEY_ERASE
						|| keyState == KEY_ERASE_BACKUP) {
					if (cursor > 0)
						--cursor;
				} else if (keyState >= '0' && keyState <= '9' && cursor < 9)
					pin[cursor++] = keyState - '0';
				else if (keyState == KEY_SOFTRIGHT)
					running = false;
			}
			if (cursor > 0) {
				g.setColor(0);
				g.drawChars(masks, 0, cursor, (DISPLAY_W - field_w) / 2 + 1, 65,
						Graphics.TOP | Graphics.LEFT);
			}
			flushGraphics();
			try {
				runner.sleep(100);
			} catch (InterruptedException ie) {
			}
		}
		m_keyPressed = 0;
		return val;
	}

	/**
	 * Layout: 4 booleans, then for online and offline a byte, an int limit and a byte, then 2x6
	 * entries of an int score and 5 card bytes. initSettings must read the same order.
	 */
	public byte[] getSettings() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream(200);
		try {
			DataOutputStream dout = new DataOutputStream(bout);
			// boolean settings, such as sound on, chat on, otd on, 4-color
			for (int x = 0; x < 4; ++x)
				dout.writeBoolean(m_settings[x]);
			// prelobby settings for online/offline
			for (int y = 0; y < 2; ++y)
				for (int x = 0; x < 3; ++x)
					if (x != 1)
						// for number of players, limit index and currency, the
						// following saves some bytes...
						dout.writeByte(m_preLobby[y][x]);
					else
						// ...but oh, not in the case of the real limit
						dout.writeInt(m_preLobby[y][x]);
			// highscores
			for (int x = 0; x < 2; ++x)
				for (int y = 0; y < 6; ++y) {
					dout.writeInt(m_highscores[x][y]);
					for (int c = 0; c < 5; ++c)
						dout.writeByte(m_highcards[x][y][c]);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bout.toByteArray();
	}

	/**
	 * A short or corrupt array stops reading at the first failure and leaves the remaining values
	 * as they were.
	 */
	public void initSettings(byte[] b) {
		ByteArrayInputStream bin = new ByteArrayInputStream(b);
		try {
			DataInputStream din = new DataInputStream(bin);
			// boolean settings, such as sound on, chat on, otd on, 4-color
			for (int x = 0; x < 4; ++x)
				m_settings[x] = din.readBoolean();
			// prelobby settings for online/offline
			for (int y = 0; y < 2; ++y)
				for (int x = 0; x < 3; ++x)
					if (x != 1)
						m_preLobby[y][x] = din.readByte();
					else
						m_preLobby[y][x] = din.readInt();
			// highscores
			for (int x = 0; x < 2; ++x)
				for (int y = 0; y < 6; ++y) {
					m_highscores[x][y] = din.readInt();
					for (int c = 0; c < 5; ++c)
						m_highcards[x][y][c] = din.readByte();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Insertion from the bottom: slot 6 is scratch space, so a score too low for the top six lands
	 * there and is never shown or saved.
	 */
	public void updateHighscores(int val, byte[] c) {
		int pos = 6;
		int type = m_online ? 1 : 0;
		while (pos > 0 && m_highscores[type][pos - 1] < val) {
			m_highscores[type][pos] = m_highscores[type][pos - 1];
			for (int i = 0; i < 5; ++i)
				m_highcards[type][pos][i] = m_highcards[type][pos - 1][i];
			--pos;
		}
		m_highscores[type][pos] = val;
		for (int i = 0; i < 5; ++i)
			m_highcards[type][pos][i] = c[i];
	}

	private void playGame(boolean online) {
		m_online = online;
		m_sounds.soundOn(m_settings[0]);
		m_myTable = null;
		m_intentionalDisconnect = false;
		// Repeats connecting until the user leaves on purpose. Any other drop ends in
		// askForReconnect and another pass.
		while (!m_intentionalDisconnect) {
			// clear any information about who was sitting down
			m_mySeat = -1;
			if (online) {
				// first set up a new thread for communication with the server
				// also start relevant timer
				m_panelHandler.enableTimer(true);
				// The PIN is asked once and reused for reconnects. A 0 result means cancel, which
				// ends online play.
				if (m_PINCode == 0)
					m_PINCode = getPINCode();
				m_loggedIn = false;
				if (m_PINCode > 0) {
					m_comm = new OnlineComm(this);
					// this thread connects, authorizes and enters a lobby
					m_comm.start();
					enterWaitMode("Trying to connect ...");
				} else
					m_intentionalDisconnect = true;
			} else {
				// set up for offline play
				m_panelHandler.enableTimer(m_settings[3]);
				m_comm = new OfflineComm(this);
				m_comm.start();
				loggedInOK(0, 50000, OFFLINE_LIMITS, OFFLINE_ACCESS);
			}
			// we previously had a game going?
			if (m_loggedIn && m_myTable != null) {
				// then most likely we're back to rejoin again
				m_comm.makeJoinGameRequest(m_myTable.ID, true, m_settings[2]);
				enterWaitMode("Returning to table ...");
			}
			while (m_loggedIn && m_myTable == null) {
				if (preLobbyOptions(online)) {
					// make a request back to the server or internal handler
					int o = online ? 0 : 1;
					m_comm.makeLobbyDataRequest(OPT_VALUES[m_preLobby[o][2]],
							MAX_SEATED[m_preLobby[o][0]], m_preLobby[o][1]);
					// if we're online, wait for response from server
					if (online)
						enterWaitMode("Getting tables ...");
				} else {
					m_intentionalDisconnect = true;
					m_comm.disconnect();
				}
				if (m_loggedIn && m_myTable == null)
					gotoLobby();
			}
			if (m_loggedIn)
				// this is where the actual game is played
				mainGameLoop();
			// if the connection was not killed intentionally, offer to
			// reconnect
			if (!m_intentionalDisconnect)
				askForReconnect();
		}
	}

	private void askForReconnect() {
		boolean running = true;
		g.setColor(0);
		g.fillRect(0, 95, DISPLAY_W, 65);
		g.setColor(0xffffff);
		g.drawLine(0, 95, DISPLAY_W, 95);
		g.setFont(m_mediumFont);
		for (int r = 0; r < 2; ++r)
			g.drawString(VARIOUS[17 + r],
					(DISPLAY_W - m_mediumFont.stringWidth(VARIOUS[17 + r])) / 2,
					103 + r * 17, Graphics.TOP | Graphics.LEFT);
		// "No" at the bottom right, "OK" at the bottom left
		g.setFont(m_mediumFont);
		g.drawString(VARIOUS[16], DISPLAY_W - 1
				- m_mediumFont.stringWidth(VARIOUS[16]), DISPLAY_H - 13,
				Graphics.TOP | Graphics.LEFT);
		g.drawString(VARIOUS[3], 1, DISPLAY_H - 13, Graphics.TOP
				| Graphics.LEFT);
		flushGraphics();
		while (running) {
			try {
				runner.sleep(150);
			} catch (InterruptedException e) {
			}
			if (m_keyPressed == KEY_SOFTLEFT || m_keyPressed == KEY_SOFTRIGHT) {
				m_intentionalDisconnect = (m_keyPressed == KEY_SOFTRIGHT);
				running = false;
			}
		}
		m_keyPressed = 0;
	}

	private void gotoLobby() {
		int ofs = 0;
		int pos = 0;
		int myChoice = -1;
		int c = 0;
		boolean running = true;
		Image tPart = null;
		Image bPart = null;
		Image[] upDown = new Image[8];
		int[] bgColors = { 0xffffff, 0xe5e5e5 };
		int limit = 8;
		int h = 15;
		String[] curStr = { "P", "R" };
		m_keyPressed = 0;
		try {
			Image genPart = Image.createImage("/lobbyheader.png");
			tPart = Image.createImage(genPart, 0, 0, 128, 27,
					Sprite.TRANS_NONE);
			bPart = Image.createImage(genPart, 0, 27, 128, 13,
					Sprite.TRANS_NONE);
			for (int n = 0; n < 8; ++n)
				upDown[n] = Image.createImage(genPart, 8 * n, 40, 8, 4,
						Sprite.TRANS_NONE);
		} catch (Exception e) {
		}
		g.drawImage(tPart, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(bPart, 0, DISPLAY_H - 13, Graphics.TOP | Graphics.LEFT);
		g.setFont(m_mediumFont);
		g.setColor(0xffffff);
		g.drawString("Back", DISPLAY_W - 1 - m_mediumFont.stringWidth("Back"),
				DISPLAY_H - 11, Graphics.TOP | Graphics.LEFT);
		g.setFont(m_smallFont);
		m_updateLobby = true;
		while (running) {
			// take a snapshot of the key so that all checks see the same value
			int key = m_keyPressed;
			if (key == KEY_SOFTRIGHT)
				running = false;
			else if (key == KEY_UP && pos > 0) {
				--pos;
				m_updateLobby = true;
			} else if (key == KEY_DOWN) {
				++pos;
				m_updateLobby = true;
			}
			// Clamps the selection when the table list shrinks, since other threads remove tables
			// while this loop runs.
			if (pos >= m_lobbyTables.size() && pos != 0) {
				pos = m_lobbyTables.size() - 1;
				if (pos < 0)
					pos = 0;
				m_updateLobby = true;
			}
			if (ofs > m_lobbyTables.size() - limit) {
				ofs = m_lobbyTables.size() - limit;
				if (ofs < 0)
					ofs = 0;
				m_updateLobby = true;
			}
			if (pos < ofs) {
				ofs = pos;
				m_updateLobby = true;
			} else if (pos >= ofs + limit) {
				ofs = pos - limit + 1;
				m_updateLobby = true;
			}
			if (key == KEY_FIRE && m_lobbyTables.size() > pos) {
				myChoice = pos;
				running = false;
			}
			if (m_updateLobby) {
				c = 27;
				int k = ofs;
				for (int n = 0; n < limit; ++n) {
					g.setColor(k == pos ? SELECTED : bgColors[n & 1]);
					g.fillRect(0, c, DISPLAY_W, h);
					if (k < m_lobbyTables.size()) {
						LobbyTable tGot = (LobbyTable) m_lobbyTables
								.elementAt(k);
						g.setColor(k == pos ? 0xffffff : 0);
						String curTab = tGot.seated + "/" + tGot.maxSeated;
						String vStr = shortLimitString(tGot.limit);
						g.setClip(0, 0, 52, DISPLAY_H);
						g.drawString(tGot.name, 1, c + 2, Graphics.TOP
								| Graphics.LEFT);
						if (tGot.currency == 1)
							g.drawString(tGot.name, 1, c + 3, Graphics.TOP
									| Graphics.LEFT);
						g.setClip(0, 0, DISPLAY_W, DISPLAY_H);
						g
								.drawString(curStr[tGot.currency], 56
										- m_smallFont
												.stringWidth(curStr[tGot.currency])
										/ 2, c + 2, Graphics.TOP
										| Graphics.LEFT);
						g.drawString(curTab, 74
								- m_smallFont.stringWidth(curTab) / 2, c + 2,
								Graphics.TOP | Graphics.LEFT);
						g.drawString(vStr, DISPLAY_W - 1
								- m_smallFont.stringWidth(vStr), c + 2,
								Graphics.TOP | Graphics.LEFT);
						if (tGot.currency == 1) {
							g
									.drawString(curStr[tGot.currency], 56
											- m_smallFont
													.stringWidth(curStr[tGot.currency])
											/ 2, c + 3, Graphics.TOP
											| Graphics.LEFT);
							g.drawString(curTab, 74
									- m_smallFont.stringWidth(curTab) / 2,
									c + 3, Graphics.TOP | Graphics.LEFT);
							g.drawString(vStr, DISPLAY_W - 1
									- m_smallFont.stringWidth(vStr), c + 3,
									Graphics.TOP | Graphics.LEFT);
						}
					}
					c += h;
					++k;
				}
				g.drawImage(upDown[ofs < 3 ? ofs : 3], 87, DISPLAY_H - 10,
						Graphics.TOP | Graphics.LEFT);
				int mambo = m_lobbyTables.size() - limit;
				if (mambo < 0)
					mambo = 0;
				// Arrow frames 0..3 show how far the list is scrolled from the top, and 4..7 how
				// close it is to the bottom.
				g.drawImage(upDown[ofs > mambo - 3 ? mambo - ofs + 4 : 7], 87,
						DISPLAY_H - 5, Graphics.TOP | Graphics.LEFT);
				m_updateLobby = false;
				flushGraphics();
			}
			try {
				runner.sleep(150);
			} catch (InterruptedException e) {
			}
		}
		if (myChoice >= 0) {
			m_myTable = (LobbyTable) m_lobbyTables.elementAt(myChoice);
			m_comm.makeJoinGameRequest(m_myTable.ID, false, m_settings[2]);
			enterWaitMode("Entering table ...");
		}
		m_keyPressed = 0;
	}

	public void removeLobbyTable(int ID) {
		for (int i = 0; i < m_lobbyTables.size(); ++i)
			if (((LobbyTable) m_lobbyTables.elementAt(i)).ID == ID) {
				m_lobbyTables.removeElementAt(i);
				// Stops the loop after the first match by pushing i past any plausible list size.
				i = 10000;
			}
		m_updateLobby = true;
	}

	public void alterLobbyTable(int ID, int s) {
		for (int i = 0; i < m_lobbyTables.size(); ++i) {
			LobbyTable t = (LobbyTable) m_lobbyTables.elementAt(i);
			if (t.ID == ID) {
				t.seated = s;
				i = 10000;
			}
		}
		m_updateLobby = true;
	}

	public void addLobbyTable(int ID, int s, String name, int mS, int lim,
			int cur) {
		int slot = -1;
		LobbyTable t = new LobbyTable(ID, s, name, mS, lim, cur);
		// Kept in descending sortIndex order; the new table goes in before the first entry with a
		// lower index.
		for (int i = 0; i < m_lobbyTables.size(); ++i)
			if (((LobbyTable) m_lobbyTables.elementAt(i)).sortIndex < t.sortIndex) {
				slot = i;
				i = 10000;
			}
		if (slot < 0)
			m_lobbyTables.addElement(t);
		else
			m_lobbyTables.insertElementAt(t, slot);
		m_updateLobby = true;
	}

	private void enterWaitMode(String msg) {
		m_keepWaiting = true;
		m_keyPressed = 0;
		m_messageLineHeight = 10;
		// paint whole canvas black
		g.setColor(0);
		g.fillRect(0, 0, DISPLAY_W, DISPLAY_H);
		g.setColor(0xffffff);
		g.setFont(m_mediumFont);
		// remember: "CANCEL" is at the bottom right
		g.drawString(VARIOUS[7], DISPLAY_W - 1
				- m_mediumFont.stringWidth(VARIOUS[7]), DISPLAY_H - 13,
				Graphics.TOP | Graphics.LEFT);
		g.setFont(m_mediumFont);
		g.drawString(msg, 4, m_messageLineHeight, Graphics.TOP | Graphics.LEFT);
		flushGraphics();
		// now the thread waits until m_keepWaiting is cleared
		while (m_keepWaiting) {
			if (m_keyPressed == KEY_SOFTRIGHT) {
				m_intentionalDisconnect = true;
				m_keepWaiting = false;
				m_comm.disconnect();
			}
			try {
				runner.sleep(150);
			} catch (InterruptedException ie) {
			}
		}
		m_keyPressed = 0;
	}

	/**
	 * Draws only while a wait screen is up, each line 16 pixels below the last.
	 */
	public void appendMessageLine(String msg) {
		if (m_keepWaiting) {
			m_messageLineHeight += 16;
			g.drawString(msg, 4, m_messageLineHeight, Graphics.TOP
					| Graphics.LEFT);
			flushGraphics();
		}
	}

	private void mainGameLoop() {
		long timeStampForEvent;
		int stateOfKey = KEY_FIRE;
		// when we get events regarding the blinds, we count them so that we
		// know who posted the big blind
		int BBSeat = -1;
		int nBlinds = 0;
		m_eventA = 0;
		m_eventB = 0;
		m_inGame = true;
		m_autoBlind = false;
		m_mustPost = true;
		timeStampForEvent = 0;
		// Finds my seat by nickname, because a rejoin arrives with the table already populated.
		// The last match among seats 0..9 wins.
		for (int i = 0; i < 10; ++i)
			if (m_gameTable.nickname[i] != null
					&& m_gameTable.nickname[i].compareTo(m_nickname) == 0)
				m_mySeat = i;
		m_tableHandler.use4ColorDeck(m_settings[1]);
		m_tableHandler.reset(m_gameTable);
		m_panelHandler.use4ColorDeck(m_settings[1]);
		m_panelHandler.reset(m_myTable,
				m_gameTable,
				(m_myTable.currency == 1) ? m_realMoney : m_playMoney,
				m_settings[0], m_online);
		// already seated?
		if (m_mySeat >= 0) {
			// Status 2 means seated but sitting out. Chips on the table go back to the local
			// balance, matching case 38.
			if (m_gameTable.status[m_mySeat] == 2) {
				// update local accounting
				if (m_myTable.currency == 1)
					m_realMoney += m_gameTable.cash[m_mySeat];
				else
					m_playMoney += m_gameTable.cash[m_mySeat];
				m_panelHandler.autoPostButtonOn(false);
				m_mustPost = false;
				m_panelHandler.successfullySeated((m_myTable.currency == 1) ? m_realMoney
						: m_playMoney);
			} else
				m_panelHandler.autoPostButtonOn(true);
		}
		try {
			while (m_inGame) {
				long t = System.currentTimeMillis() + 70;
				m_tableHandler.processKeys(m_keyPressed);
				m_panelHandler.processKeys(m_keyPressed);
				m_tableHandler.update();
				m_panelHandler.update();
				// render the whole frame
				flushGraphics();
				// Take one event per frame, and only after the previous event's delay has passed.
				// timeStampForEvent spaces events at least 400 ms apart unless a case resets it to
				// t.
				if (m_eventA != m_eventB && t > timeStampForEvent) {
					int event = m_eventQueue[m_eventA][0];
					int aPar = m_eventQueue[m_eventA][1];
					int bPar = m_eventQueue[m_eventA][2];
					// Default pacing gives the player time to read the action text. Cases that
					// should run without a pause set this back to t.
					timeStampForEvent = t + 400;
					switch (event) {
					case 0: // new hand
						m_gameTable.lastHand = m_gameTable.hand;
						m_tableHandler.setText("Hand #" + aPar, 2);
						m_gameTable.newHand(aPar);
						m_panelHandler.newHand();
						m_tableHandler.newHand(); // clears away all data, such as
						// chip stacks and hole cards
						nBlinds = 0;
						BBSeat = -1;
						break;
					case 1: // new round
						m_inTurnChoice = 0;
						++m_gameTable.round;
						for (int i = 0; i < 10; ++i)
							// remember this so that inturn buttons result in
							// correct action
							m_gameTable.hasActed[i] = false;
						// Round 1 is the blinds. Rounds 3..5 map to VARIOUS[10..12] (flop, turn,
						// river), and action there starts left of the dealer.
						if (m_gameTable.round > 2) {
							// show round identifier: after flop, turn, river
							m_gameTable.lastActed = m_gameTable.dealer;
							m_tableHandler
									.setText(VARIOUS[7 + m_gameTable.round], 2);
						} else if (m_gameTable.round == 2) // forgotten rule: if
							// preflop game
							// hasn't been
							// checked 'round'
							// yet, the BB is
							// last to act, NOT
							// dealer
							m_gameTable.lastActed = BBSeat;
						// find first person with cash
						m_tableHandler.findNextToAct();
						m_panelHandler.updateInTurn();
						break;
					case 10: // call
						// bPar 0 on a call event is how a timeout is signalled. The player is then
						// marked all-in so no further action is expected from them.
						if (bPar > 0) {
							m_sounds.playSound(1);
							m_tableHandler
									.setText(m_gameTable.nickname[aPar] + " calls",
											0);
							// need to make sure we don't go over our limit
							int call = Math.min(m_gameTable.cash[aPar],
									m_gameTable.bet - m_gameTable.bets[aPar]);
							// reflect our call onto table state
							m_gameTable.cash[aPar] -= call;
							m_gameTable.bets[aPar] += call;
							m_tableHandler.performAction(aPar, 4);
							// bubble up cash count (could change if multiway
							// pot)
							m_panelHandler.updateInTurn();
						} else {
							// server says that this player timed out
							m_gameTable.allIn[aPar] = true;
							m_tableHandler.setText(m_gameTable.nickname[aPar]
									+ " timed out", 0);
						}
						break;
					case 11: // check
						m_sounds.playSound(0);
						m_tableHandler.setText(m_gameTable.nickname[aPar]
								+ " checks", 0);
						m_tableHandler.performAction(aPar, 3);
						m_panelHandler.updateInTurn();
						break;
					case 12: // fold
						m_sounds.playSound(3);
						m_tableHandler.setText(m_gameTable.nickname[aPar]
								+ " folds", 0);
						// erase player hand
						m_gameTable.playerCards[aPar][0] = -2;
						m_gameTable.playerCards[aPar][1] = -2;
						m_tableHandler.performAction(aPar, 0);
						// if this was me, we want dialogs and hole cards with
						// an inactive hue
						if (aPar == m_mySeat)
							m_panelHandler.foldMyHand();
						m_panelHandler.updateInTurn();
						break;
					case 13: // bet
						m_sounds.playSound(2);
						// A bet is capped at the player's cash, so a short stack never goes
						// negative.
						int iB = Math.min(bPar, m_gameTable.cash[aPar]);
						// watch out for allins here as well
						if (m_gameTable.round == 1) {
							// forced bet -- on blind
							// print a string indicating what kind of blind
							// (S,B, or blind ...)
							int blindLabel = 13;
							// Blind label: below the low limit is the small blind, equal to it is
							// the big blind, and above it is a plain "Blind" (VARIOUS[13..15]).
							if (bPar < m_gameTable.lowLimit)
								blindLabel = 13;
							else if (bPar == m_gameTable.lowLimit)
								blindLabel = 14;
							else
								blindLabel = 15;
							// not really BET, but works out nicely
							m_gameTable.bet = Math.max(bPar, iB);
							m_tableHandler.setText(m_gameTable.nickname[aPar]
									+ " posts " + VARIOUS[blindLabel], 0);
							m_gameTable.bets[aPar] += iB;
							m_gameTable.cash[aPar] -= iB;
							m_tableHandler.performAction(aPar, -1);
							++nBlinds;
							// The second forced bet of a hand is taken as the big blind. This
							// counter is reset on every new-hand event.
							if (nBlinds == 2)
								BBSeat = aPar;
						} else {
							// inform everyone on table about the bet
							if (m_gameTable.bet == m_gameTable.bets[aPar]) {
								m_gameTable.bet += iB;
								m_tableHandler.setText(
										m_gameTable.nickname[aPar] + " bets "
												+ dollarString(iB), 0);
								m_gameTable.bets[aPar] += iB;
								m_gameTable.cash[aPar] -= iB;
								m_tableHandler.performAction(aPar, 5);
							} else { // raise
								m_gameTable.bets[aPar] += iB;
								m_gameTable.bet = m_gameTable.bets[aPar];
								m_tableHandler.setText(
										m_gameTable.nickname[aPar]
												+ " raises to "
												+ dollarString(m_gameTable.bets[aPar]),
										0);
								m_gameTable.cash[aPar] -= iB;
								m_gameTable.bets[aPar] = m_gameTable.bet;
								m_tableHandler.performAction(aPar, 1);
							}
						}

						m_panelHandler.setBet(m_gameTable.bet);
						m_panelHandler.updateInTurn();
						break;
					case 14: // all in
						m_tableHandler.setText(m_gameTable.nickname[aPar]
								+ " is All In", 0);
						// Skip moving chips if already all-in, for example after a timeout or a
						// repeated event, so the stack is not added to bets twice.
						if (!m_gameTable.allIn[aPar]) {
							m_sounds.playSound(2);
							m_gameTable.bets[aPar] += m_gameTable.cash[aPar];
							m_gameTable.cash[aPar] = 0;
							if (m_gameTable.bets[aPar] > m_gameTable.bet)
								m_gameTable.bet = m_gameTable.bets[aPar];
						}
						m_gameTable.allIn[aPar] = true;
						m_tableHandler.performAction(aPar, 2);
						m_panelHandler.updateInTurn();
						break;
					case 20: // conclude this round, whether by
					// showdown or folds out
					{
						// upper bits: hand rank, lower four bits: seat
						int rank = aPar - (aPar & 0x0f);
						// Rank -1 packs to a negative aPar. For seat 3, aPar is -13; -13 & 15 is
						// 3, and (-13 - 3) / 16 is -1, so the sign survives the unpacking.
						rank /= 16;
						int sLoser = aPar & 0x0f;
						if (sLoser == m_mySeat)
							m_sounds.playSound(6);
						// a negative hand rank means a win without showdown
						if (rank >= 0) {
							String s = m_gameTable.nickname[sLoser] + " wins "
									+ dollarString(bPar) + " with "
									+ HAND_NAMES[rank];
							m_tableHandler.setText(s, 0);
							m_panelHandler.setDialogText(s, false);
						} else {
							String s = m_gameTable.nickname[sLoser] + " wins "
									+ dollarString(bPar);
							m_tableHandler.setText(s, 0);
							m_panelHandler.setDialogText(s, false);
						}
						// update game table / name tag
						m_gameTable.cash[sLoser] += bPar;
						m_tableHandler.prepareWin(sLoser, bPar);
						// no extra delay thereafter
						timeStampForEvent = t;
					}
						break;
					case 21: // give card
					{
						m_sounds.playSound(4);
						timeStampForEvent = t;
						if (aPar < 0) { // for community cards
							// find which index this card should go to
							int fr = 0;
							// The first negative slot is the next free community card. This relies
							// on case 32 setting all five slots to -1 beforehand. A sixth card
							// would read past the five-slot array.
							while (m_gameTable.communityCards[fr] >= 0)
								++fr;
							m_gameTable.communityCards[fr] = bPar;
							m_panelHandler.setCard(2 + fr, bPar);
							m_tableHandler.setCard(-1, fr, bPar);
							// recalculate and cache hand strength for stats
							if (fr == 4) {
								if (m_mySeat >= 0
										&& m_gameTable.playerCards[m_mySeat][0] >= 0) {
									int str = GameManager.computeHand(
											m_gameTable.playerCards[m_mySeat],
											m_gameTable.communityCards, 5);
									updateHighscores(
											str,
											GameManager
													.orderCards(
															m_gameTable.playerCards[m_mySeat],
															m_gameTable.communityCards,
															str));
								}
							}
						} else { // hole card
							int whatHole = 0;
							// negative values for this card parameter mean
							// a hidden card
							if ((bPar < 0 && m_gameTable.playerCards[aPar][0] == -1)
									|| (bPar >= 0 && m_gameTable.playerCards[aPar][0] >= 0 && m_gameTable.playerCards[aPar][0] != bPar)) {
								whatHole = 1; // show second hole
								// add even more time
								if (m_gameTable.round > 4) {
									timeStampForEvent += 600;
									m_tableHandler.newFocus(aPar);
								}
							}
							m_gameTable.playerCards[aPar][whatHole] = bPar;
							// pass it to the table handler
							// and...
							m_tableHandler.setCard(aPar, whatHole, bPar);
							// ...to the panel handler if this was me actually
							if (aPar == m_mySeat)
								m_panelHandler.setCard(whatHole, bPar);
						}
					}
						break;
					case 25: // pot update
						m_gameTable.pot = aPar;
						for (int i = 0; i < 10; ++i)
							m_gameTable.bets[i] = 0;
						m_gameTable.bet = 0;
						// remember to update local accounting as well!
						m_panelHandler.setPot(aPar);
						m_panelHandler.setBet(0);
						break;
					case 26: // dealer button
						// check if dealer button is moved past our seat
						if (m_gameTable.dealer >= 0 && m_mySeat >= 0
								&& m_gameTable.status[m_mySeat] == 2) {
							// only when ready (i.e. seated)
							int i = (m_gameTable.dealer + 1) % 10;
							// Walks seats after the old dealer up to the new one, wrapping at 10.
							// aPar must be 0..9 or this loops forever.
							while (i != aPar) {
								if (i == m_mySeat)
									m_mustPost = true;
								i = (i + 1) % 10;
							}
						}
						m_gameTable.dealer = aPar;
						m_tableHandler.moveButton(aPar);
						timeStampForEvent = t;
						break;
					case 27: // action request
						m_myAction = -1;
						// no pre-selected in-turn action applies: ask the user
						if (m_inTurnChoice != 1
								&& (m_inTurnChoice != 2 || m_inTurnLevel < aPar)
								&& (m_inTurnChoice != 3 || m_inTurnLevel < bPar)) {
							// hey -- if we are still at overview screen. then
							// switch to standard view
							if (m_tableHandler.currentMode() == 3)
								changeDisplayMode(m_tableHandler.previousMode());
							m_sounds.playSound(5);
							m_panelHandler.myTurnToAct(aPar, bPar, m_deadline);
						} else {
							// perform the pre-selected in-turn action
							if (m_inTurnChoice == 1 && aPar > 0)
								makeActRequest(0, 0);
							else if (m_inTurnChoice == 3)
								makeActRequest(2, bPar);
							else
								makeActRequest(1, aPar);
						}

						break;
					case 28: // post request
						m_myAction = -1;
						m_sounds.playSound(3);
						// hey -- if we are still at overview screen. then
						// switch to standard view
						if (m_tableHandler.currentMode() == 3)
							changeDisplayMode(m_tableHandler.previousMode());
						m_panelHandler.myTurnToPostBlind(aPar, m_deadline);
						break;

					case 30: // chip animation
						m_tableHandler.animateChips(aPar, bPar == 0);
						timeStampForEvent = t;
						break;
					case 31: // pause
						timeStampForEvent = t + 1500;
						break;
					case 32: // reset
						m_gameTable.activePlayer = -1;
						for (int i = 0; i < 10; ++i)
							for (int j = 0; j < 2; ++j)
								m_gameTable.playerCards[i][j] = -2;
						for (int i = 0; i < 5; ++i)
							m_gameTable.communityCards[i] = -1;
						m_panelHandler.newHand();
						m_tableHandler.clearTable();
						break;
					case 35: // money reserved
						m_gameTable.cash[aPar] = bPar;
						m_tableHandler.updatePlayer(aPar);
						if (m_mySeat == aPar) {
							if (m_myTable.currency == 1)
								m_realMoney -= bPar;
							else
								m_playMoney -= bPar;
							// must we post a blind first?
							if (m_mustPost)
								m_panelHandler.askPostBlindNow();
							else
								askToSitIn(true);
						}

						break;
					case 36: // leave
						m_gameTable.status[aPar] = 0;
						m_tableHandler.playerLeave(aPar);
						m_panelHandler.enterOrLeave();
						if (m_mySeat == aPar) {
							m_inGame = false;
							m_intentionalDisconnect = true;
						}
						break;
					case 37: // sit down
						m_gameTable.bets[aPar] = 0;
						m_gameTable.cash[aPar] = bPar;
						// Status 2 is seated but out; case 38 later sets 1 for sitting in.
						m_gameTable.status[aPar] = 2; // remember -- sitting OUT
						m_tableHandler.sitDownPlayer(aPar);
						m_panelHandler.enterOrLeave();
						break;
					case 38: // sit in/out
						m_gameTable.status[aPar] = bPar;
						m_tableHandler.sitInOutPlayer(aPar);
						if (m_mySeat == aPar) {
							if (bPar == 1) {
								m_panelHandler.satInOK();
								m_autoBlind = true;
							} else {
								// otherwise, put your money back into the bank
								if (m_myTable.currency == 1)
									m_realMoney += m_gameTable.cash[m_mySeat];
								else
									m_playMoney += m_gameTable.cash[m_mySeat];
								m_panelHandler.autoPostButtonOn(false);
								m_mustPost = false;
								if (m_online) {
									if (m_gameTable.cash[m_mySeat] == 0)
										m_panelHandler
												.successfullySeated((m_myTable.currency == 1) ? m_realMoney
														: m_playMoney);
									else
										m_panelHandler.readyToSitIn();
								}
							}
						}
						break;
					case 50: { // rake
						m_panelHandler.setRake(aPar);
					}
						break;

					}
					// Advance the read index only after an event is fully handled; the mask keeps
					// it in 0..127, so the queue wraps at 128 entries.
					m_eventA = (m_eventA + 1) & 127;
				}
				t -= System.currentTimeMillis();
				// takes care that we get a good, rhythmic, even framerate
				// without hogging the proc
				try {
					// Aims at a 70 ms frame. It sleeps what remains, but at least 10 ms, so other
					// threads still get to run when a frame overruns.
					if (t < 10) {
						runner.sleep(10);
					} else
						runner.sleep(t);
				} catch (InterruptedException ie) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// table: not needed thereafter
		m_comm.disconnect();
	}

	public void shutdownGameLoop() {
		m_inGame = false;
	}

	/**
	 * Producer side of the 128-slot ring shared with mainGameLoop. Other threads call this while
	 * the GUI loop reads; nothing checks for a full queue, so a 129th unread event makes m_eventB
	 * equal m_eventA and the queued events appear empty.
	 */
	private void addEvent(int event, int a, int b) {
		m_eventQueue[m_eventB][0] = event;
		m_eventQueue[m_eventB][1] = a;
		m_eventQueue[m_eventB][2] = b;
		// Mask with 127 instead of a modulo: 127 + 1 becomes 0. This only works because the queue
		// length is a power of two.
		m_eventB = (m_eventB + 1) & 127;
	}

	public void alterSound(boolean onOff) {
		m_sounds.soundOn(onOff);
	}

	public void changeDisplayMode(int mode) {
		m_tableHandler.changeMode(mode);
		m_panelHandler.changeMode(mode);
	}

	public void newHand(int hand) {
		addEvent(0, hand, 0);
	}

	public void newRound() {
		addEvent(1, 0, 0);
	}

	/**
	 * For my own seat, repeats of the same action are collapsed: the local echo in makeActRequest
	 * already queued it, so the server's confirmation is not queued a second time. Any other
	 * seat's action resets that memory.
	 */
	public void makeCall(int seat, int put) {
		if (seat == m_mySeat) {
			if (m_myAction != 10)
				addEvent(10, seat, put);
			m_myAction = 10;
		} else {
			m_myAction = -1;
			addEvent(10, seat, put);
		}
	}

	public void makeCheck(int seat) {
		if (seat == m_mySeat) {
			if (m_myAction != 11)
				addEvent(11, seat, 0);
			m_myAction = 11;
		} else {
			m_myAction = -1;
			addEvent(11, seat, 0);
		}
	}

	public void makeFold(int seat) {
		if (seat == m_mySeat) {
			if (m_myAction != 12)
				addEvent(12, seat, 0);
			m_myAction = 12;
		} else {
			m_myAction = -1;
			addEvent(12, seat, 0);
		}
	}

	public void makeBet(int amount, int seat) {
		if (seat == m_mySeat) {
			if (m_myAction != 13)
				addEvent(13, seat, amount);
			m_myAction = 13;
		} else {
			m_myAction = -1;
			addEvent(13, seat, amount);
		}
	}

	public void makeAllIn(int seat) {
		if (seat == m_mySeat) {
			if (m_myAction != 14)
				addEvent(14, seat, 0);
			m_myAction = 14;
		} else {
			m_myAction = -1;
			addEvent(14, seat, 0);
		}
	}

	public void makeWin(int[][] par, int max) {
		for (int i = 0; i < max; ++i) {
			// pack values together
			addEvent(20, par[i][1] + 16 * par[i][2], par[i][0]);
		}
		// slide chips over to winners
		// note that we send progressively lesser numbers, so that chips aren't
		// in the way on the top layer
		for (int i = 7; i >= -1; --i)
			addEvent(30, i, 1);
		// buffer pause required
		addEvent(31, 0, 0);
		// prepare for new round
		addEvent(32, 0, 0);
	}

	public void giveCard(int value, int seat) {
		addEvent(21, seat, value);
	}

	/**
	 * bit is a seat mask where bit i means seat i is dealt in. Dealing starts left of the dealer,
	 * two passes of one card each. Other players' cards are queued as -1, which means hidden.
	 */
	public void dealCards(int bit, int[] cards) {
		// deal out in order of importance (negative values for hole cards hide
		// them)
		// iterate twice, one per card
		int i, rounds = 0;
		i = m_gameTable.dealer;
		for (rounds = 0; rounds < 2; ++rounds) {
			for (int j = 0; j < 10; ++j) {
				i = (i + 1) % 10;
				if ((bit & (1 << i)) != 0) {
					if (i == m_mySeat)
						addEvent(21, i, cards[rounds]);
					else
						addEvent(21, i, -1); // negative
				}
			}
		}
	}

	public void updatePot(int pot) {
		addEvent(25, pot, 0);
		// Pot update first, then chip animations 0..7 with bPar 0. animateChips receives bPar == 0
		// as false here, unlike the win case.
		for (int i = 0; i < 8; ++i)
			addEvent(30, i, 0);
	}

	public void setButton(int seat) {
		addEvent(26, seat, 0);
	}

	public void makeReserve(int seat, int put) {
		addEvent(35, seat, put);
	}

	/**
	 * A negative seat means the whole table is gone. The loop stops at once instead of going
	 * through the queue.
	 */
	public void makeLeave(int seat) {
		if (seat >= 0)
			addEvent(36, seat, 0);
		else {
			m_inGame = false;
			m_intentionalDisconnect = true;
		}
	}

	public void makeSitDown(int seat, String nick, int put) {
		m_gameTable.nickname[seat] = nick;
		addEvent(37, seat, put);
	}

	public void makeSitInOut(int seat, int flag) {
		addEvent(38, seat, flag);
	}

	public void myTurnToAct(int numCh, int lvl, long dealine) {
		m_deadline = dealine;
		addEvent(27, numCh, lvl);
	}

	/**
	 * Blind requests for other seats are ignored. With auto-blind on, the post goes straight out
	 * as action 2 without asking the user.
	 */
	public void makeBlindRequest(int level, int seat, long deadline) {
		if (seat == m_mySeat) {
			m_deadline = deadline;
			if (m_autoBlind)
				m_comm.makeActRequest(2);
			else
				addEvent(28, level, 0);
		}
	}

	public void hurryUp() {
		m_sounds.playSound(5);
	}

	public void setRake(int rake) {
		addEvent(50, rake, 0);
	}

	public void setPot(int rake) {
		m_panelHandler.setPot(rake);
	}

	/**
	 * Queues the local echo before sending the request. Setting m_myAction to 0 first makes sure
	 * the echo is never swallowed as a duplicate. An argument at or above my cash becomes all-in.
	 */
	public void makeActRequest(int action, int argument) {
		m_myAction = 0;
		if (action == 0)
			makeFold(m_mySeat);
		else if (argument >= m_gameTable.cash[m_mySeat])
			makeAllIn(m_mySeat);
		else if (action == 1)
			// these two serves to illustrate to the user that the dialog has
			// been intercepted
			if (argument == 0)
				makeCheck(m_mySeat);
			else
				makeCall(m_mySeat, argument);
		else
			makeBet(argument, m_mySeat);
		// turnoff dialog & buttons
		m_panelHandler.turnOffDialog();
		m_comm.makeActRequest(action);
	}

	public void sendInTurnRequest() {
		m_comm.makeInTurnRequest(m_inTurnChoice, m_gameTable.round,
				m_inTurnLevel);
	}

	public void loggedInOK(int real, int play, int[] limits, int[] access) {
		m_realMoney = real;
		m_playMoney = play;
		m_limits = limits;
		m_access = access;
		m_optionLists[1] = new String[limits.length];
		// The last limit is the "Any" entry (-1 in OFFLINE_LIMITS), so it gets a label instead of
		// being formatted as money.
		for (int i = 0; i < limits.length - 1; ++i)
			m_optionLists[1][i] = limitString(m_limits[i]);
		m_optionLists[1][limits.length - 1] = "Any";
		// set last, so the waiting GUI thread finds the options ready
		m_loggedIn = true;
		m_keepWaiting = false;
	}

	public void joinOfflineGame(LobbyTable th, GameTable gt) {
		m_myTable = th;
		m_gameTable = gt;
	}

	public void joinedGame(GameTable gt) {
		m_gameTable = gt;
		m_keepWaiting = false;
	}

	public void couldNotJoin() {
		m_myTable = null;
		appendMessageLine("Could not enter.");
		try {
			runner.sleep(2000);
		} catch (InterruptedException ie) {
		}
		m_keepWaiting = false;
	}

	public void sitDownFailed() {
		m_mySeat = -1;
	}

	/**
	 * Amounts are in cents. 250 shows as "$2.50", 300 as "$3", 5 as "$0.05" (the dot goes before
	 * the last two digits), and 0 as "$0".
	 */
	public String dollarString(int cents) {
		StringBuffer sb = new StringBuffer(15);
		sb.append('$');
		if (cents == 0)
			sb.append('0');
		else if (cents % 100 == 0)
			sb.append(cents / 100);
		else {
			if (cents < 100)
				sb.append('0');
			if (cents < 10)
				sb.append('0');
			sb.append(cents);
			sb.insert(sb.length() - 2, '.');
		}
		return sb.toString();
	}

	/**
	 * c is the low limit in cents; the high limit is twice that. 100 gives "$1-2", and 25 gives
	 * "$0.25-0.50".
	 */
	public String limitString(int c) {
		StringBuffer sb = new StringBuffer(15);
		sb.append('$');
		if (c > 99) {
			sb.append(c / 100);
		} else {
			sb.append('0');
			sb.append('.');
			if (c < 10)
				sb.append('0');
			sb.append(c);
		}
		sb.append('-');
		if (c > 49) {
			sb.append(c / 50);
		} else {
			sb.append('0');
			sb.append('.');
			if (c < 5)
				sb.append('0');
			sb.append(c * 2);
		}
		return sb.toString();
	}

	/**
	 * A compact form of limitString for the lobby column. 150000 gives "$1.5K-3K", and 25 gives
	 * "$.25-.50".
	 */
	public String shortLimitString(int c) {
		StringBuffer sb = new StringBuffer(13);
		sb.append('$');
		if (c > 99) {
			if (c >= 100000) {
				int t = c / 100000;
				sb.append(t);
				// The decimal is shown only when the remainder is at least a tenth. 100000 gives
				// "1K", not "1.0K".
				if (c - t * 100000 >= 10000) {
					sb.append('.');
					sb.append((c / 10000) % 10);
				}
				sb.append('K');
			} else
				sb.append(c / 100);
		} else {
			sb.append('.');
			if (c < 10)
				sb.append('0');
			sb.append(c);
		}
		sb.append('-');
		if (c > 49) {
			if (c >= 50000) {
				int t = c / 50000;
				sb.append(t);
				if (c - t * 50000 >= 5000) {
					sb.append('.');
					sb.append((c / 5000) % 10);
				}
				sb.append('K');
			} else
				sb.append(c / 50);
		} else {
			sb.append('.');
			if (c < 5)
				sb.append('0');
			sb.append(c * 2);
		}
		return sb.toString();
	}

	public void askToLeave() {
		if (m_mySeat == -1) {
			m_inGame = false;
			m_intentionalDisconnect = true;
		} else
			m_comm.makeLeaveRequest();
	}

	public void askToSitDown(int s) {
		m_mySeat = s;
		m_gameTable.nickname[s] = m_nickname;
		addEvent(37, s, 0);
		m_comm.makeSitDownRequest(s);
	}

	public void askToReserveMoney(int cash) {
		m_comm.reserveMoneyRequest(cash);
	}

	public void askToSitIn(boolean state) {
		m_comm.makeSitInRequest(state);
	}

	public void setAutoBlind(boolean state) {
		m_autoBlind = state;
		m_comm.sendAutoBlind(state);
	}

	public void successfullySeated() {
		m_panelHandler.successfullySeated((m_myTable.currency == 1) ? m_realMoney
				: m_playMoney);
	}

	public void correctCredits(int cash) {
		if (m_myTable.currency == 1)
			m_realMoney = cash;
		else
			m_playMoney = cash;
		m_panelHandler.successfullySeated(cash);
	}

	public void prepareLobby(Vector vct) {
		m_lobbyTables = vct;
		// stop waiting for this message -- jump into next mode
		m_keepWaiting = false;
	}

	public void logout() {
		m_loggedIn = false;
	}

	public void sendChatString(String s) {
		m_tableHandler.setText(s, 1);
		m_comm.sendChatString(s);
	}

	public void getChatString(int seat, String s) {
		if (m_gameTable.nickname[seat] != null)
			m_tableHandler.setText("<" + m_gameTable.nickname[seat] + "> " + s,
					1);
	}

	public void serverMessage(String s) {
		m_tableHandler.setText(s, 0);
	}

	public void keyPressed(int key) {
		m_keyPressed = key;
	}

	public void setKey(int key) {
		m_keyPressed = key;
	}

	public void keyReleased(int c) {
		m_keyPressed = 0;
	}
};
