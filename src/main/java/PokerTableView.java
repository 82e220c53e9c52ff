import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The central panel that renders the poker table, the action menu, player
 * cards, pot/bet amount fields, footer labels and transient message boxes.
 * All animation and input handling is driven by {@link #tick()} and
 * {@link #handleKey(int)}.
 */
public class PokerTableView {
	private GameScreen controller;
	private FontRenderer textRenderer;
	private Graphics graphics;
	private Image[] icons;
	private Sprite cardSprite;
	private Sprite labelSprite;
	private Sprite buttonSprite;
	private Image[] panelImages = new Image[4];
	private final int panelWidth = 240;
	private final int screenHeight = 320;
	private final int panelTop;
	private final int bannerHeight;
	private final int bannerSmallHeight;
	private final int panelBodyWidth;
	private final int footerY;
	private final int footerTextY;
	private final int rowSpacing;
	private final String[] messages;
	private char[] amountText = new char[10];
	private boolean fourColorDeck;
	private boolean timerVisible;
	private int panelY;
	private int seatRowY;
	private int balance;
	private int amountLength;
	private int enteredAmount;
	private int lastKey;
	private boolean visible;
	private boolean redrawMenu;
	private boolean redrawSeats;
	private boolean redrawFooter;
	private boolean redrawMenuList;
	private char[] potText = new char[]{};
	private char[] betText = new char[]{};
	private char[] rakeText = new char[]{};
	private char[][] optionTexts = new char[][]{};
	private char[] inputBuffer = new char[12];
	private int[] menuItemStates = new int[8];
	private final int[] defaultMenuStates = new int[]{0, -1, -1, 1, 0, 0, 0, 0};
	private int mode;
	private int scrollStep;
	private int scrollDirection;
	private int menuCursor;
	private int callAmount;
	private int raiseAmount;
	private int callLimit;
	private int raiseLimit;
	private long deadline = 0L;
	private long autoTimeout = 0L;
	private final int[] menuOffsets;
	private final int lastMenuOffset;
	private int[] cardCodes = new int[7];
	private final int[] seatX;
	private final int[] seatY;
	private String[] wrappedLines = new String[4];
	private int lineCount;
	private int[] lineWidths = new int[4];
	private TableState table;
	private PlayerEntry tableInfo;

	public PokerTableView(GameScreen controller, FontRenderer textRenderer, Graphics graphics, Image[] icons) {
		this.panelTop = 232;
		this.bannerHeight = 53;
		this.bannerSmallHeight = 21;
		this.panelBodyWidth = 168;
		this.footerY = 306;
		this.footerTextY = 309;
		this.rowSpacing = 14;
		this.messages = new String[]{"PICK A SEAT",
			"TABLE IS FULL",
			"NOT ENOUGH MONEY TO JOIN THE GAME",
			null,
			"HOW MUCH MONEY DO",
			"YOU WANT TO USE?",
			"",
			"SELECT SIT IN TO ENTER THE GAME",
			null,
			"WAITING FOR THE NEXT HAND TO START",
			null,
			"IN-TURN OPTIONS",
			"POST BLIND NOW?",
			"YES",
			"WAIT",
			"POST",
			"BLIND?",
			"REALLY",
			"FOLD?",
			"HOW MUCH MONEY DO YOU",
			"WANT TO USE? (MIN $"};
		this.potText = "POT$            ".toCharArray();
		this.betText = "BET$            ".toCharArray();
		this.rakeText = "RAKE$           ".toCharArray();
		this.optionTexts = new char[][]{"CHECK/\0".toCharArray(), "FOLD\0".toCharArray(), "CALL\0".toCharArray(),
			"BET/\0".toCharArray(), "RAISE\0".toCharArray(), "$           ".toCharArray(), "$           ".toCharArray()};
		this.inputBuffer = new char[12];
		this.menuItemStates = new int[8];
		this.menuOffsets = new int[]{0, 4, 8, 12, 16, 20, 24};
		this.lastMenuOffset = 24;
		this.cardCodes = new int[7];
		this.seatX = new int[]{8, 40, 72, 104, 136, 136, 104, 72, 40, 8};
		this.seatY = new int[]{2, 2, 2, 2, 2, 33, 33, 33, 33, 33};
		this.panelImages = new Image[4];
		this.wrappedLines = new String[4];
		this.lineWidths = new int[4];
		this.controller = controller;
		this.textRenderer = textRenderer;
		this.graphics = graphics;
		this.icons = icons;
		try {
			this.cardSprite = new Sprite(Image.createImage("/panelcards.png"), 10, 13);
			this.labelSprite = new Sprite(Image.createImage("/buttontexts.png"), 56, 12);
			this.buttonSprite = new Sprite(Image.createImage("/menubuttons.png"), 68, 24);
			Image panelImage = Image.createImage("/panelbackground.png");
			this.panelImages[0] = Image.createImage(panelImage, 0, 0, 168, 53, 0);
			this.panelImages[1] = Image.createImage(panelImage, 0, 53, 168, 21, 0);
			this.panelImages[2] = Image.createImage(panelImage, 0, 74, 168, 14, 0);
			this.panelImages[3] = Image.createImage(panelImage, 168, 0, 72, 88, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Selects whether the first two suits are drawn with their own sprite frames. */
	public void setFourColorDeck(boolean fourColor) {
		this.fourColorDeck = fourColor;
	}

	/**
	 * Resets the panel for a new hand.
	 *
	 * @param tableInfo lobby entry of the table
	 * @param table    the game snapshot
	 * @param balance maximum amount the player can bring to the table
	 * @param soundOption initial state of the sound row (hidden if 2 or more)
	 * @param online whether the chat row is shown
	 */
	public void beginHand(PlayerEntry tableInfo, TableState table, int balance, int soundOption, boolean online) {
		this.tableInfo = tableInfo;
		this.table = table;
		this.balance = balance;
		this.panelY = 232;
		this.seatRowY = 285;
		this.visible = true;
		this.redrawMenu = true;
		this.redrawSeats = true;
		this.potText[4] = '\u0000';
		this.betText[4] = '\u0000';
		this.rakeText[5] = '\u0000';
		this.redrawFooter = true;
		this.redrawMenuList = true;
		for (int i = 0; i < 8; ++i) {
			this.menuItemStates[i] = this.defaultMenuStates[i];
		}
		if (soundOption < 2) {
			this.menuItemStates[0] = soundOption;
		} else {
			this.menuItemStates[0] = -1;
		}
		this.menuItemStates[6] = online ? 0 : -1;
		for (int i = 0; i < 5; ++i) {
			this.cardCodes[i + 2] = table.boardCards[i];
		}
		if (controller.mySeat < 0) {
			this.cardCodes[0] = -1;
			this.cardCodes[1] = -1;
			if (this.table.minBuyIn <= this.balance) {
				this.mode = 0;
			} else {
				this.showMessage(this.messages[2], true);
			}
		} else {
			this.cardCodes[0] = this.table.seatCards[controller.mySeat][0];
			this.cardCodes[1] = this.table.seatCards[controller.mySeat][1];
			this.mode = -1;
		}
		this.scrollStep = 0;
		this.scrollDirection = 0;
		this.menuCursor = 3;
	}

	/** Enables the turn timer for timed choices. */
	public void setTimerVisible(boolean visible) {
		this.timerVisible = visible;
	}

	/**
	 * Stores a card code in a slot and draws it when the panel is visible.
	 */
	public void setCard(int slot, int cardId) {
		this.cardCodes[slot] = cardId;
		if (this.visible) {
			this.drawSeatCard(slot);
		}
	}

	private void drawSeatCard(int slot) {
		int suit = this.cardCodes[slot] / 13;
		int offset = 13 * suit;
		int rank = this.cardCodes[slot] % 13;
		if (!this.fourColorDeck) {
			if (suit == 0) {
				suit = 4;
				offset = 39;
			} else if (suit == 1) {
				suit = 5;
				offset = 26;
			}
		}

		int x;
		int y;
		if (slot == 0) {
			this.graphics.setColor(16777215);
			this.graphics.fillRect(1, this.seatRowY + 10, 23, 11);
			this.graphics.drawImage(this.icons[4], 1, this.seatRowY + 2, 0);
			x = 1;
			y = this.seatRowY + 2;
		} else if (slot == 1) {
			this.graphics.drawImage(this.icons[5], 21, this.seatRowY + 5, 0);
			x = 22;
			y = this.seatRowY + 5;
		} else {
			x = 24 * slot - 1;
			y = this.seatRowY + 5;
			this.graphics.drawImage(this.icons[4], x, y, 0);
		}

		this.cardSprite.setFrame(offset + rank);
		this.cardSprite.setPosition(x + 2, y + 2);
		this.cardSprite.paint(this.graphics);
		this.cardSprite.setFrame(suit + 52);
		this.cardSprite.setPosition(x + 12, y + 7);
		this.cardSprite.paint(this.graphics);
	}

	/** Clears every card slot and resets the footer amounts. */
	public void clearHand() {
		for (int i = 0; i < 7; ++i) {
			this.cardCodes[i] = -1;
		}
		this.returnToIdle();
		this.setRake(0);
		this.setPot(0);
		this.setBet(0);
		this.redrawSeats = true;
	}

	/** Clears the local seat's hole cards only. */
	public void clearHoleCards() {
		this.cardCodes[0] = -1;
		this.cardCodes[1] = -1;
		this.redrawSeats = true;
	}

	private void drawSeats() {
		this.graphics.drawImage(this.panelImages[1], 0, this.seatRowY, 0);
		for (int i = 0; i < 7; ++i) {
			if (this.cardCodes[i] >= 0) {
				this.drawSeatCard(i);
			}
		}
		this.redrawSeats = false;
	}

	private void drawPanelBody() {
		this.graphics.drawImage(this.panelImages[0], 0, this.panelY, 0);
		this.redrawMenu = false;
		switch (this.mode) {
			case -1:
				return;
			case 0:
				int occupied = 0;
				for (int seat = 0; seat < 10; ++seat) {
					if (this.table.seatStatus[seat] > 0) {
						++occupied;
					}
				}

				if (occupied < this.tableInfo.maxPlayers) {
					for (int seat = 0; seat < 10; ++seat) {
						if (this.table.seatStatus[seat] < 1) {
							this.graphics.drawImage(this.icons[this.table.seatStatus[seat] == 0 ? 1 : 2], this.seatX[seat], this.panelY + this.seatY[seat], 0);
							this.textRenderer.drawChar((char) (48 + seat), this.seatX[seat] + 5, this.panelY + this.seatY[seat] + 5, this.graphics);
						} else {
							this.graphics.drawImage(this.icons[3], this.seatX[seat], this.panelY + this.seatY[seat], 0);
						}
					}

					this.textRenderer.drawString(this.messages[0], 52, this.panelY + 23, this.graphics, 0);
					return;
				}

				this.textRenderer.drawString(this.messages[1], 45, this.panelY + 23, this.graphics, 0);
				return;
			case 2:
				if (this.table.minBuyIn > 0) {
					this.textRenderer.drawString(this.messages[19], 10, this.panelY + 9, this.graphics, 0);
					this.textRenderer.drawString(this.messages[20], 10, this.panelY + 19, this.graphics, 0);
					this.textRenderer.drawChars(this.amountText, 118, this.panelY + 19, this.graphics, 0);
				} else {
					this.textRenderer.drawString(this.messages[4], 26, this.panelY + 9, this.graphics, 0);
					this.textRenderer.drawString(this.messages[5], 32, this.panelY + 19, this.graphics, 0);
				}

				this.graphics.setColor(16777215);
				this.graphics.drawRect(7, this.panelY + 33, 94, 12);
				this.graphics.drawImage(this.icons[1], 110, this.panelY + 30, 0);
				this.textRenderer.drawChar('#', 115, this.panelY + 35, this.graphics);
				this.textRenderer.drawString(this.messages[6], 136, this.panelY + 35, this.graphics, 0);
				this.drawInputField();
				return;
			case 3:
				this.textRenderer.drawString(this.messages[12], 42, this.panelY + 10, this.graphics, 0);
				this.graphics.drawImage(this.icons[1], 35, this.panelY + 26, 0);
				this.graphics.drawImage(this.icons[1], 95, this.panelY + 26, 0);
				this.textRenderer.drawChar('1', 40, this.panelY + 31, this.graphics);
				this.textRenderer.drawChar('2', 100, this.panelY + 31, this.graphics);
				this.textRenderer.drawString(this.messages[13], 58, this.panelY + 31, this.graphics, 0);
				this.textRenderer.drawString(this.messages[14], 118, this.panelY + 31, this.graphics, 0);
				return;
			case 6:
				this.textRenderer.drawString(this.messages[11], 36, this.panelY + 9, this.graphics, 0);
				this.graphics.drawImage(this.icons[this.controller.preselection == 1 ? 2 : 1], 0, this.panelY + 26, 0);
				this.textRenderer.drawChar('1', 5, this.panelY + 31, this.graphics);
				if (this.callLimit == 0) {
					this.graphics.drawImage(this.icons[this.controller.preselection == 2 ? 2 : 1], 56, this.panelY + 26, 0);
					this.graphics.drawImage(this.icons[this.controller.preselection == 3 ? 2 : 1], 112, this.panelY + 26, 0);
					this.textRenderer.drawChar('2', 61, this.panelY + 31, this.graphics);
					this.textRenderer.drawChar('3', 117, this.panelY + 31, this.graphics);
					this.textRenderer.drawChars(this.optionTexts[0], 21, this.panelY + 27, this.graphics, 0);
					this.textRenderer.drawChars(this.optionTexts[1], 21, this.panelY + 35, this.graphics, 0);
					this.textRenderer.drawChars(this.optionTexts[0], 77, this.panelY + 27, this.graphics, 0);
					this.textRenderer.drawChars(this.optionTexts[2], 77, this.panelY + 35, this.graphics, 0);
					this.textRenderer.drawChars(this.optionTexts[3], 133, this.panelY + 27, this.graphics, 0);
					this.textRenderer.drawChars(this.optionTexts[4], 133, this.panelY + 35, this.graphics, 0);
				} else {
					this.graphics.drawImage(this.icons[this.controller.preselection == 2 && this.controller.preselectionLimit <= this.callLimit ? 2 : 1], 46, this.panelY + 26, 0);
					this.textRenderer.drawChar('2', 51, this.panelY + 31, this.graphics);
					if (this.raiseLimit > 0) {
						this.graphics.drawImage(this.icons[this.controller.preselection == 3 && this.controller.preselectionLimit <= this.raiseLimit ? 2 : 1], 107, this.panelY + 26, 0);
						this.textRenderer.drawChar('3', 112, this.panelY + 31, this.graphics);
						this.textRenderer.drawChars(this.optionTexts[4], 128, this.panelY + 27, this.graphics, 0);
						this.textRenderer.drawChars(this.optionTexts[6], 128, this.panelY + 35, this.graphics, 0);
					}

					this.textRenderer.drawChars(this.optionTexts[1], 21, this.panelY + 31, this.graphics, 0);
					this.textRenderer.drawChars(this.optionTexts[2], 67, this.panelY + 27, this.graphics, 0);
					this.textRenderer.drawChars(this.optionTexts[5], 67, this.panelY + 35, this.graphics, 0);
				}

				return;
			case 7:
				this.graphics.drawImage(this.icons[0], 4, this.panelY + 5, 0);
				this.graphics.drawImage(this.icons[0], 58, this.panelY + 5, 0);
				this.graphics.drawImage(this.icons[6], 7, this.panelY + 8, 0);
				this.graphics.drawImage(this.icons[7], 61, this.panelY + 8, 0);
				this.graphics.drawImage(this.icons[9], 7, this.panelY + 20, 0);
				this.graphics.drawImage(this.icons[this.callAmount > 0 ? 12 : 10], 61, this.panelY + 20, 0);
				if (this.raiseAmount > 0) {
					this.graphics.drawImage(this.icons[0], 112, this.panelY + 5, 0);
					this.graphics.drawImage(this.icons[8], 115, this.panelY + 8, 0);
					this.graphics.drawImage(this.icons[this.callAmount > 0 ? 13 : 11], 115, this.panelY + 20, 0);
				}

				if (this.timerVisible) {
					this.drawTimerBar();
				}
				return;
			case 8:
				this.textRenderer.drawString(this.messages[17], 8, this.panelY + 10, this.graphics, 0);
				this.textRenderer.drawString(this.messages[18], 11, this.panelY + 19, this.graphics, 0);
				this.graphics.drawImage(this.icons[0], 58, this.panelY + 5, 0);
				this.graphics.drawImage(this.icons[0], 112, this.panelY + 5, 0);
				this.graphics.drawImage(this.icons[7], 61, this.panelY + 8, 0);
				this.graphics.drawImage(this.icons[8], 115, this.panelY + 8, 0);
				this.graphics.drawImage(this.icons[14], 61, this.panelY + 20, 0);
				this.graphics.drawImage(this.icons[15], 115, this.panelY + 20, 0);
				if (this.timerVisible) {
					this.drawTimerBar();
				}
				return;
			case 9:
				this.textRenderer.drawString(this.messages[15], 11, this.panelY + 10, this.graphics, 0);
				this.textRenderer.drawString(this.messages[16], 8, this.panelY + 19, this.graphics, 0);
				this.graphics.drawImage(this.icons[0], 58, this.panelY + 5, 0);
				this.graphics.drawImage(this.icons[0], 112, this.panelY + 5, 0);
				this.graphics.drawImage(this.icons[7], 61, this.panelY + 8, 0);
				this.graphics.drawImage(this.icons[8], 115, this.panelY + 8, 0);
				this.graphics.drawImage(this.icons[14], 61, this.panelY + 20, 0);
				this.graphics.drawImage(this.icons[15], 115, this.panelY + 20, 0);
				if (this.timerVisible) {
					this.drawTimerBar();
				}
				return;
			case 10:
				int lineY = this.panelY + 26 - 5 * this.lineCount;

				for (int i = 0; i < this.lineCount; ++i) {
					this.textRenderer.drawString(this.wrappedLines[i], (168 - this.lineWidths[i]) / 2, lineY, this.graphics, 0);
					lineY += 10;
				}
		}

	}

	private void drawInputField() {
		this.graphics.setColor(0);
		this.graphics.fillRect(8, this.panelY + 34, 93, 11);
		this.textRenderer.drawChars(this.inputBuffer, 9, this.panelY + 35, this.graphics, 0);
	}

	private void drawTimerBar() {
		int remaining = (int) (this.deadline - System.currentTimeMillis()) / 140;
		this.graphics.setColor(0);
		this.graphics.fillRect(3, this.panelY + 43, 160, 5);
		this.graphics.setColor(16777215);
		if (remaining > 0) {
			if (remaining > 158) {
				remaining = 158;
			}

			this.graphics.fillRect(4, this.panelY + 44, remaining, 3);
		}

	}

	public void showMessage(String text, boolean force) {
		if (force || this.controller.mySeat >= 0 && this.table.seatStatus[this.controller.mySeat] == 1) {
			int width = this.textRenderer.measureWidth(text);
			if (width < 163) {
				this.wrappedLines[0] = text;
				this.lineCount = 1;
				this.lineWidths[0] = width;
			} else {
				this.lineCount = 0;
				int approxChars = text.length() * 163 / width;
				int breakAt = approxChars + text.length() / (width / 163 + 1);
				breakAt /= 2;

				while (breakAt < text.length()) {
					// Search backwards from the estimated break for a space
					int lineEnd = breakAt;
					while (lineEnd > 0 && text.charAt(lineEnd) != ' ') {
						--lineEnd;
					}
					// A word longer than the row is cut at the row's end.
					if (lineEnd == 0) {
						lineEnd = breakAt;
					}

					this.wrappedLines[this.lineCount] = text.substring(0, lineEnd);
					this.lineWidths[this.lineCount] = this.textRenderer.measureWidth(this.wrappedLines[this.lineCount]);
					// The break space starts no row.
					text = text.substring(text.charAt(lineEnd) == ' ' ? lineEnd + 1 : lineEnd);
					++this.lineCount;
				}

				this.wrappedLines[this.lineCount] = text;
				this.lineWidths[this.lineCount] = this.textRenderer.measureWidth(text);
				++this.lineCount;
			}

			this.mode = 10;
			this.redrawMenu = true;
		}

	}

	public void refreshBetOptions() {
		if (this.controller.mySeat >= 0 && this.table.seatStatus[this.controller.mySeat] == 1) {
			this.deadline = 0L;
			if (this.table.activeSeat >= 0 && this.table.seatStacks[this.controller.mySeat] > 0 && this.table.seatCards[this.controller.mySeat][0] >= 0) {
				int blindUnit = this.table.limit;
				if (this.table.street > 3) {
					blindUnit += blindUnit;
				}

				int minTarget = this.table.betToMatch + blindUnit;
				if (minTarget > blindUnit * 4) {
					minTarget = blindUnit * 4;
				}

				int maxTarget = minTarget + blindUnit;
				if (maxTarget > blindUnit * 4) {
					maxTarget = blindUnit * 4;
				}

				if (this.table.seatActed[this.controller.mySeat]) {
					this.callLimit = minTarget - this.table.seatBets[this.controller.mySeat];
					this.raiseLimit = maxTarget - this.table.seatBets[this.controller.mySeat];
				} else {
					this.callLimit = this.table.betToMatch - this.table.seatBets[this.controller.mySeat];
					this.raiseLimit = minTarget - this.table.seatBets[this.controller.mySeat];
				}

				if (this.callLimit == 0 && this.raiseLimit == 0) {
					this.returnToIdle();
				} else {
					if (this.controller.preselection == 2) {
						if (this.table.seatBets[this.controller.mySeat] + this.controller.preselectionLimit < this.table.betToMatch) {
							this.controller.preselection = 0;
						}
					} else if (this.controller.preselection == 3 && this.table.seatBets[this.controller.mySeat] + this.controller.preselectionLimit <= this.table.betToMatch) {
						this.controller.preselection = 0;
					}

					this.formatAmountInto(this.optionTexts[5], this.callLimit, 1);
					this.formatAmountInto(this.optionTexts[6], this.raiseLimit, 1);
					this.mode = 6;
					this.redrawMenu = true;
				}

			} else {
				this.returnToIdle();
			}
		}
	}

	public void setPot(int value) {
		this.table.pot = value;
		this.formatAmountInto(this.potText, value, 4);
		this.redrawFooter = true;
	}

	public void setBet(int value) {
		this.table.betToMatch = value;
		this.formatAmountInto(this.betText, value, 4);
		this.redrawFooter = true;
	}

	public void setRake(int value) {
		this.table.rake = value;
		this.formatAmountInto(this.rakeText, value, 5);
		this.redrawFooter = true;
	}

	public void showBuyInPrompt(int maxAmount) {
		this.balance = maxAmount;
		if (maxAmount > this.table.maxBuyIn && this.table.maxBuyIn > 0) {
			maxAmount = this.table.maxBuyIn;
		}

		String dollarText = "$" + maxAmount / 100;
		this.amountLength = dollarText.length();

		for (int i = 0; i < 12; ++i) {
			this.inputBuffer[i] = 0;
		}

		dollarText.getChars(0, this.amountLength, this.inputBuffer, 0);
		this.inputBuffer[this.amountLength] = 0;
		this.mode = 2;
		this.formatAmountInto(this.amountText, this.table.minBuyIn, 0);

		int p;
		for (p = 0; this.amountText[p] != 0; ++p) {
		}

		this.amountText[p++] = ')';
		this.amountText[p] = 0;
		this.redrawMenu = true;
	}

	public void showBlindPrompt() {
		this.mode = 3;
		this.redrawMenu = true;
	}

	public void showSitInPrompt() {
		if (this.menuItemStates[7] != 1) {
			this.showMessage(this.messages[7], true);
			this.menuItemStates[1] = 0;
			this.redrawMenu = true;
			this.redrawMenuList = true;
		}
	}

	public void setMenuRowActive(boolean active) {
		if (active) {
			this.menuItemStates[2] = 1;
		} else {
			this.menuItemStates[2] = -1;
			if (this.menuCursor == 2) {
				this.menuCursor = 3;
			}
		}
		this.redrawMenuList = true;
	}

	public void clearBetMenuSelection() {
		this.menuItemStates[1] = -1;
		this.setMenuRowActive(true);
		if (this.menuCursor == 1) {
			this.menuCursor = 3;
		}
	}

	public void showTimedChoice(int callAmount, int raiseAmount, long timeoutAt) {
		if (this.timerVisible) {
			this.deadline = timeoutAt;
			this.autoTimeout = this.deadline - 12000L;
		}
		this.callAmount = callAmount;
		this.raiseAmount = raiseAmount;
		this.mode = 7;
		this.redrawMenu = true;
	}

	public void showTimedBlind(int raiseAmount, long timeoutAt) {
		this.deadline = timeoutAt;
		this.autoTimeout = this.deadline - 12000L;
		this.raiseAmount = raiseAmount;
		this.mode = 9;
		this.redrawMenu = true;
	}

	public void returnToIdle() {
		if (this.mode != -1 && this.controller.mySeat >= 0 && this.table.seatStatus[this.controller.mySeat] == 1) {
			this.mode = -1;
			this.controller.preselection = 0;
			this.redrawMenu = true;
		}
	}

	/**
	 * Writes an amount in cents as a zero-terminated dollar string starting at
	 * startIdx; values above 99999 are shortened with a trailing 'K'.
	 */
	private void formatAmountInto(char[] target, int value, int startIdx) {
		boolean abbreviated = false;
		if (value == 0) {
			target[startIdx++] = '0';
		} else {
			int divisor = 10;
			if (value > 99999) {
				abbreviated = true;
				value = 10 * (value / 10000);
			}

			while (divisor * 10 <= value) {
				divisor *= 10;
			}

			while (divisor > 99) {
				target[startIdx++] = (char) (48 + value / divisor);
				value %= divisor;
				divisor /= 10;
			}

			if (value > 0) {
				target[startIdx++] = '.';
				target[startIdx++] = (char) (48 + value / 10);
				value %= 10;
				if (value != 0) {
					target[startIdx++] = (char) (48 + value);
				}
			}

			if (abbreviated) {
				target[startIdx++] = 'K';
			}
		}

		target[startIdx] = 0;
	}

	private void drawFooter() {
		int posA = 2;
		int posB = 62;
		int posC = 120;
		int widthA = this.textRenderer.measureChars(this.potText) + 2;
		int widthB = this.textRenderer.measureChars(this.betText) + 2;
		int widthC = this.textRenderer.measureChars(this.rakeText);

		// Shift the three labels until none of them overlap. Overlap is tested as in the exit
		// test, so a label already moved into place counts as placed.
		boolean conflicts = true;
		while (conflicts) {
			boolean overlapAB = posA + widthA > posB;
			boolean overlapBC = posB + widthB > posC;
			boolean overlapCR = posC + widthC > 168;
			if (overlapCR) {
				posC = 168 - widthC;
				if (overlapBC) {
					posB = posC - widthB;
					if (overlapAB) {
						posA = posB - widthA;
					}
				}
			} else if (overlapBC) {
				posC = posB + widthB;
			} else if (overlapAB) {
				posB = posA + widthA;
			}

			conflicts = posA + widthA > posB || posB + widthB > posC || posC + widthC > 168;
		}

		this.graphics.drawImage(this.panelImages[2], 0, 306, 0);
		this.textRenderer.drawChars(this.potText, posA, 309, this.graphics, 0);
		this.textRenderer.drawChars(this.betText, posB, 309, this.graphics, 0);
		this.textRenderer.drawChars(this.rakeText, posC, 309, this.graphics, 0);
		this.redrawFooter = false;
	}

	private void drawMenuList() {
		this.graphics.drawImage(this.panelImages[3], 168, this.panelY, 0);
		int baseY = (this.panelY + 320 - 24) / 2 + 1;
		int y = baseY - this.menuOffsets[this.scrollStep] * this.scrollDirection;
		int cursor = this.menuCursor;
		this.graphics.setClip(0, this.panelY + 1, 240, 320 - this.panelY);

		while (y > this.panelY) {
			--cursor;
			if (cursor < 0) {
				cursor = this.menuItemStates.length - 1;
			}

			if (this.menuItemStates[cursor] >= 0) {
				y -= 24;
			}
		}

		while (y < 320) {
			int state = this.menuItemStates[cursor];
			if (state >= 0) {
				int activeRow = cursor * 2;
				if (y > baseY - 5 && y < baseY + 5) {
					state += 2;
					++activeRow;
				}

				this.buttonSprite.setFrame(state);
				this.buttonSprite.setPosition(172, y);
				this.buttonSprite.paint(this.graphics);
				this.labelSprite.setFrame(activeRow);
				this.labelSprite.setPosition(177, y + 5);
				this.labelSprite.paint(this.graphics);
				y += 24;
			}

			++cursor;
			if (cursor == this.menuItemStates.length) {
				cursor = 0;
			}
		}

		this.graphics.setClip(0, 0, 240, 320);
		this.redrawMenuList = false;
	}

	/** Advances the menu scroll animation, redraws dirty parts and checks the turn timer. */
	public void tick() {
		if (this.scrollDirection != 0) {
			++this.scrollStep;
			this.redrawMenuList = true;
			if (this.scrollStep == this.menuOffsets.length) {
				this.scrollStep = 0;

				boolean found;
				for (found = false; !found; found = this.menuItemStates[this.menuCursor] >= 0) {
					this.menuCursor += this.scrollDirection;
					if (this.menuCursor < 0) {
						this.menuCursor = this.menuItemStates.length - 1;
					} else if (this.menuCursor == this.menuItemStates.length) {
						this.menuCursor = 0;
					}
				}

				this.scrollDirection = 0;
			}
		}

		if (this.visible) {
			if (this.redrawSeats) {
				this.drawSeats();
			}
			if (this.redrawMenu) {
				this.drawPanelBody();
			}
			if (this.redrawFooter) {
				this.drawFooter();
			}
			if (this.redrawMenuList) {
				this.drawMenuList();
			}
		}

		if (this.deadline != 0L) {
			if (this.autoTimeout != 0L && System.currentTimeMillis() > this.autoTimeout) {
				this.autoTimeout = 0L;
				this.controller.playTurnSound();
			}
			if (this.visible) {
				this.drawTimerBar();
			}
			if (this.deadline < System.currentTimeMillis()) {
				this.controller.resolveTurnAction(this.callAmount > 0 ? 0 : 1, 0);
				this.mode = -1;
				this.deadline = 0L;
				this.redrawMenu = true;
			}
		}

	}

	public void refreshIfIdle() {
		if (this.mode == 0) {
			this.redrawMenu = true;
		}
	}

	public void selectMenuPage(int page) {
		int base = 3;
		for (int i = base; i < base + 4; ++i) {
			if (this.menuItemStates[i] >= 0) {
				this.menuItemStates[i] = i == page + base ? 1 : 0;
			}
		}

		this.visible = true;
		if (page == 1) {
			this.panelY = 232;
			this.seatRowY = 285;
		} else if (page == 3) {
			this.visible = false;
		} else {
			this.panelY = 232;
			this.seatRowY = 285;
		}

		this.redrawMenuList = true;
		this.redrawMenu = true;
		this.redrawSeats = true;
		this.redrawFooter = true;
	}

	/**
	 * Handles a key press: the arrow keys scroll the menu list, fire activates
	 * the selected menu row, and digits, '#' and clear act on the current panel.
	 */
	public void handleKey(int key) {
		int rawKey = key;
		if (this.visible) {
			if (key == -1) {
				if (this.scrollDirection == 0) {
					this.scrollDirection = -1;
				}
			} else if (key == -2) {
				if (this.scrollDirection == 0) {
					this.scrollDirection = 1;
				}
			} else if (key == -5 && key != this.lastKey) {
				switch (this.menuCursor) {
					case 0:
						this.menuItemStates[0] = 1 - this.menuItemStates[0];
						this.controller.setSoundEnabled(this.menuItemStates[0] == 1);
						break;
					case 1:
						if (this.menuItemStates[1] == 0) {
							this.menuItemStates[1] = 1;
							this.showMessage(this.messages[9], true);
							this.controller.sitIn(true);
						}
						break;
					case 2:
						this.menuItemStates[2] = 1 - this.menuItemStates[2];
						this.controller.setAutoBlind(this.menuItemStates[2] == 1);
						break;
					case 3:
					case 4:
					case 5:
					case 6:
						if (this.menuItemStates[this.menuCursor] == 0) {
							this.controller.selectPage(this.menuCursor - 3);
						}
						break;
					case 7:
						if (this.menuItemStates[7] == 0) {
							this.menuItemStates[7] = 1;
							this.controller.requestLeave();
						}
						break;
					default:
						break;
				}
				this.redrawMenuList = true;
			} else if (key >= 48 && key <= 57) {
				int occupied;
				if (this.mode == 0) {
					occupied = 0;

					for (int i = 0; i < 10; ++i) {
						if (this.table.seatStatus[i] > 0) {
							++occupied;
						} else if (this.table.seatStatus[i] < 0) {
							occupied = 10;
						}
					}

					if (occupied < this.tableInfo.maxPlayers && this.table.seatStatus[key - 48] == 0 && this.controller.mySeat == -1) {
						this.table.seatStatus[key - 48] = -1;
						this.redrawMenu = true;
						this.controller.takeSeat(key - 48);
					}
				} else if (this.mode == 2) {
					if (this.lastKey != key && this.amountLength < 11) {
						this.inputBuffer[this.amountLength++] = (char) key;
						this.drawInputField();
					}
				} else if (this.mode == 7) {
					if (rawKey >= 49 && rawKey <= 51 && (this.raiseAmount > 0 || rawKey != 51) && rawKey != this.lastKey) {
						if (rawKey == 49) {
							if (this.callAmount > 0) {
								this.controller.resolveTurnAction(0, 0);
								this.deadline = 0L;
							} else {
								this.mode = 8;
								this.redrawMenu = true;
							}
						} else if (rawKey == 50) {
							this.controller.resolveTurnAction(1, this.callAmount);
							this.deadline = 0L;
						} else {
							this.controller.resolveTurnAction(2, this.raiseAmount);
							this.deadline = 0L;
						}
					}
				} else if (this.mode == 8) {
					if (rawKey == 50) {
						this.controller.resolveTurnAction(0, 0);
						this.deadline = 0L;
					} else if (rawKey == 51) {
						this.mode = 7;
						this.redrawMenu = true;
					}
				} else if (this.mode == 6) {
					if (rawKey >= 49 && rawKey <= 51 && (this.raiseLimit > 0 || rawKey != 51) && rawKey != this.lastKey) {
						if (this.controller.preselection == rawKey - 48) {
							this.controller.preselection = 0;
							this.controller.preselectionLimit = 0;
							this.controller.sendPreselection();
						} else {
							this.controller.preselection = rawKey - 48;
							if (rawKey == 50) {
								this.controller.preselectionLimit = this.callLimit;
							} else if (rawKey == 51) {
								this.controller.preselectionLimit = this.raiseLimit;
							} else {
								this.controller.preselectionLimit = 0;
							}
							this.controller.sendPreselection();
						}
						this.redrawMenu = true;
					}
				} else if (this.mode == 3) {
					if (rawKey == 49 || rawKey == 50) {
						this.showMessage(this.messages[9], true);
						this.controller.sitIn(rawKey == 49);
					}
				} else if (this.mode == 9) {
					if (rawKey == 50 || rawKey == 51) {
						if (rawKey == 50) {
							this.controller.resolveTurnAction(2, this.raiseAmount);
						} else {
							this.controller.resolveTurnAction(0, 0);
						}

						this.deadline = 0L;
					}
				}
			} else if (key == 35 && key != this.lastKey) {
				if (this.mode == 2) {
					this.enteredAmount = 0;

					for (int i = 1; i < this.amountLength; ++i) {
						this.enteredAmount = this.enteredAmount * 10 + (this.inputBuffer[i] - 48);
					}

					this.enteredAmount *= 100;
					if (this.enteredAmount > this.table.maxBuyIn && this.table.maxBuyIn > 0 || this.enteredAmount < this.table.minBuyIn || this.enteredAmount > this.balance) {
						this.showBuyInPrompt(this.balance);
					} else {
						this.controller.buyIn(this.enteredAmount);
						this.mode = -1;
						this.redrawMenu = true;
					}
				}
			} else if (key == -8 && this.mode == 2 && key != this.lastKey && this.amountLength > 1) {
				this.inputBuffer[--this.amountLength] = 0;
				this.drawInputField();
			}

		}
		this.lastKey = rawKey;
	}
}
