import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TableScreen
{
    // screen states
    private final int normalView = 0;
    private final int symbolView = 1;
    private final int textView = 2;
    private final int chatView = 3;

    // screen layout
    private final int screenWidth = 240;
    private final int screenHeight = 320;
    private final int rowHeight = 18;      // height of each line in the text lists
    private final int lineHeight = 13;
    private final int padding = 15;
    private final int chatTop = 272;
    private final String[] buttonLabels = { "Speak", "Back" };
    private final int[] chipValues = { 1, 5, 25, 100, 500, 2500, 10000, 50000 };
    private final int backgroundColor = 0x581c;
    private final int borderColor = 0x94b652;

    // background of the pending character in the text input
    private final int activeColor = 0xcc00;

    // per-seat layout coordinates; where an array has 11 entries, index 10 is the table centre
    private final int[] seatWidths = { 66, 57, 57, 68, 57, 77, 79, 64, 83, 70 };
    private final int[] seatHeights = { 79, 70, 63, 63, 85, 106, 63, 64, 61, 98 };
    private final int[] seatX = { 0, 85, 166, 235, 324, 304, 224, 158, 73, 0 }; // seat avatar position
    private final int[] seatY = { 35, 13, 13, 6, 27, 117, 169, 168, 171, 123 };
    private final int[] nameClipX = { 0, 85, 164, 234, 323, 304, 224, 158, 72, 0 }; // seat area restored from the empty table
    private final int[] nameClipY = { 22, 1, 1, 1, 17, 115, 168, 166, 170, 123 };
    private final int[] nameClipWidth = { 67, 57, 59, 69, 58, 77, 80, 64, 84, 70 };
    private final int[] nameClipHeight = { 92, 82, 75, 71, 95, 108, 65, 66, 62, 98 };
    private final int[] avatarX = { 7, 85, 164, 234, 323, 327, 246, 161, 72, 0 }; // highlighted avatar position
    private final int[] avatarY = { 33, 12, 11, 5, 27, 115, 168, 166, 170, 123 };
    private final int[] betAreaX = { 53, 102, 173, 238, 289, 293, 244, 168, 94, 46 }; // bet chip area restored from the empty table
    private final int[] betAreaY = { 82, 72, 73, 73, 81, 120, 138, 139, 137, 117 };
    private final int[] betAreaWidth = { 40, 41, 41, 41, 41, 40, 41, 41, 41, 35 };
    private final int[] betAreaHeight = { 33, 28, 28, 28, 33, 35, 28, 28, 30, 39 };
    private final int[] bubbleX = { 14, 85, 164, 241, 340, 340, 258, 166, 68, 12 }; // action bubble on the table view
    private final int[] bubbleY = { 21, 0, 0, 0, 11, 102, 151, 151, 153, 104 };
    public final int[] chipStackX = { 53, 102, 173, 238, 314, 293, 245, 168, 94, 46, 116 }; // bet chip stacks
    public final int[] chipStackY = { 93, 72, 73, 73, 95, 127, 149, 151, 149, 117, 112 };
    public final int[] cardBackX = { 70, 120, 191, 256, 289, 310, 262, 186, 112, 58 }; // card backs on the table view
    public final int[] cardBackY = { 82, 75, 76, 75, 81, 120, 145, 146, 146, 135 };
    public final int[] buttonX = { 70, 104, 174, 238, 298, 307, 244, 169, 97, 63 }; // dealer button
    public final int[] buttonY = { 104, 89, 90, 90, 103, 144, 138, 139, 137, 123 };
    public final int[] faceCardX = { 7, 88, 167, 240, 330, 329, 250, 164, 88, 2, 134 }; // face-up cards on the table view
    public final int[] faceCardY = { 49, 26, 24, 27, 49, 146, 176, 179, 177, 152, 105 };
    public final int[] nameX = { 2, 87, 168, 245, 323, 321, 250, 171, 83, 4 }; // player name and stack text on the table view
    public final int[] nameY = { 22, 1, 1, 1, 17, 184, 213, 213, 213, 189 };
    private final int[] nameWidth = { 80, 77, 66, 76, 58, 60, 60, 60, 70, 60 }; // maximum width of the player name
    public final int[] symbolBetX = { 17, 53, 104, 153, 199, 211, 173, 125, 72, 18, 45 }; // bet markers on the second view
    public final int[] symbolBetY = { 99, 77, 77, 77, 100, 115, 142, 142, 142, 119, 108 };
    public final int[] symbolCardBackX = { 28, 71, 123, 171, 198, 198, 152, 104, 55, 30 }; // card backs on the second view
    public final int[] symbolCardBackY = { 84, 77, 77, 77, 84, 127, 140, 140, 140, 132 };
    public final int[] symbolButtonX = { 31, 62, 113, 161, 213, 200, 166, 119, 69, 33 }; // dealer button on the second view
    public final int[] symbolButtonY = { 100, 90, 90, 90, 100, 116, 131, 131, 131, 121 };
    public final int[] symbolFaceCardX = { -3, 47, 97, 147, 197, 197, 147, 97, 47, -3, 59 }; // face-up cards on the second view
    public final int[] symbolFaceCardY = { 50, 38, 37, 38, 51, 143, 161, 162, 161, 144, 101 };
    public final int[] symbolNameX = { 0, 53, 99, 149, 197, 195, 148, 99, 48, 0 }; // player name and stack text on the second view
    public final int[] symbolNameY = { 18, 0, 18, 0, 18, 196, 214, 196, 214, 196 };
    public final int[] symbolStatusX = { 5, 61, 112, 163, 218, 218, 163, 112, 61, 5 }; // seat status icon on the second view
    public final int[] symbolStatusY = { 74, 56, 56, 56, 74, 139, 158, 158, 158, 139 };
    private final int[] symbolSeatClipX = { -3, 47, 97, 147, 197, 197, 147, 97, 47, -3 }; // seat area restored from the second view's table
    private final int[] symbolSeatClipY = { 50, 38, 37, 38, 51, 115, 131, 131, 131, 119 };
    private final int[] symbolSeatClipHeight = { 62, 62, 63, 62, 59, 61, 63, 64, 63, 58 };
    private final int[] symbolBubbleX = { -4, 48, 99, 150, 201, 201, 150, 99, 48, -4 }; // action bubble on the second view
    private final int[] symbolBubbleY = { 58, 41, 41, 41, 58, 123, 141, 141, 141, 123 };

    // intermediate positions for sliding the bet chips into the pot
    private int[][] chipStackXs = new int[10][8];
    private int[][] chipStackYs = new int[10][8];
    private int[][] symbolBetXs = new int[10][8];
    private int[][] symbolBetYs = new int[10][8];

    private GameScreen controller;
    private FontRenderer seatRenderer;
    private Font font;
    private Font boldFont;
    private Graphics screen; // the visible screen
    private Image emptyTableImage; // background of the table view
    private Image symbolTableImage; // background of the second view
    private Image[] sprites;
    private Image[] seatAvatars;
    private Image[] seatHighlights;

    // off-screen buffers
    private Image tableBuffer;
    private Image symbolBuffer;
    private Graphics tableGraphics;
    private Graphics symbolGraphics;
    private Sprite cardSprite;
    private Sprite actionSprite;

    private int screenState;
    private int previousScreenState;
    private int frameCount;
    private String[] playerNames;
    private char[][] seatNameChars = new char[10][15];
    private char[][] symbolNameChars = new char[10][15];
    private char[][] seatStackChars = new char[10][10];
    private int tableOffsetX; // current horizontal scroll of the table view
    private int targetOffsetX; // scroll position being moved towards
    private int buttonSeat = -1;
    private int buttonPosX;
    private int buttonPosY;
    private int chipStage; // step of the chip animation, -1 when idle
    private int symbolButtonPosX;
    private int symbolButtonPosY;
    private boolean buttonMoving; // the dealer button is moving between seats
    private boolean fourColorDeck;
    private String[] textLines = new String[32]; // ring buffers of 32 lines
    private String[] chatLines = new String[32];
    private int textHead;
    private int textTail;
    private int chatHead;
    private int chatTail;
    private int textScroll;
    private int chatScroll;
    private int[] textTypes = new int[32];
    private int[] chatTypes = new int[32];
    private byte[][][] seatChipCodes = new byte[11][4][3]; // chip value indices per seat (10 is the pot), stack and chip
    private int[] bubbleFrames = new int[10];
    private long[] bubbleExpiry = new long[10];
    private long nowMillis;
    private long bubbleUntil;
    private char[] inputBuffer = new char[100];
    private char pendingChar; // character still being chosen on the keypad
    private int inputLength;
    private int cycleIndex;
    private int commitTimer; // frames until the pending character is committed
    private int lastKey;
    private int lastKeyPressed;
    private final char[][] keyPadChars = {
            { '+', '-', '0' },
            { ' ', '.', '1', '?', '!', ',' },
            { 'a', 'b', 'c', '2' },
            { 'd', 'e', 'f', '3' },
            { 'g', 'h', 'i', '4' },
            { 'j', 'k', 'l', '5' },
            { 'm', 'n', 'o', '6' },
            { 'p', 'q', 'r', 's', '7' },
            { 't', 'u', 'v', '8' },
            { 'w', 'x', 'y', 'z', '9' },
    };
    private boolean chatDirty;
    private boolean textDirty;
    private boolean tableDirty;
    private boolean symbolDirty;
    private boolean inputDirty;

    private TableState tableModel;

    public TableScreen(GameScreen controller, FontRenderer seatRenderer, Font font, Font boldFont, Graphics screen, Image[] seatAvatars, Image[] seatHighlights,
                       Image[] sprites) {
        // Rank frames in tablecards.png are 11x14 and action frames in actions.png are 33x8.
        this.controller = controller;
        this.seatRenderer = seatRenderer;
        this.font = font;
        this.boldFont = boldFont;
        this.screen = screen;
        try {
            emptyTableImage = Image.createImage("/emptytable.png");
            symbolTableImage = Image.createImage("/symboltable.png");
            cardSprite = new Sprite(Image.createImage("/tablecards.png"), 11, 14);
            actionSprite = new Sprite(Image.createImage("/actions.png"), 33, 8);
            this.sprites = sprites;
            this.seatAvatars = seatAvatars;
            this.seatHighlights = seatHighlights;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // precomputes the steps from each seat towards the pot
        for (int i = 0; i < 10; i++)
            for (int j = 0; j < 8; j++) {
                // Step j is j/8 of the way from the seat to the pot (index 10), so step 0 is the
                // seat itself and step 7 stops short of the pot. Multiplying before dividing keeps
                // the rounding small: seat 0 at x 53 with the pot at 116 gives 53 + 4*63/8 = 84
                // for step 4. chipStage indexes these tables, so it must stay within 0..7 whenever
                // it is not -1.
                chipStackXs[i][j] = chipStackX[i] + j * (chipStackX[10] - chipStackX[i]) / 8;
                chipStackYs[i][j] = chipStackY[i] + j * (chipStackY[10] - chipStackY[i]) / 8;
                symbolBetXs[i][j] = symbolBetX[i] + j * (symbolBetX[10] - symbolBetX[i]) / 8;
                symbolBetYs[i][j] = symbolBetY[i] + j * (symbolBetY[10] - symbolBetY[i]) / 8;
            }

        // create our backbuffers
        tableBuffer = Image.createImage(381, 232);
        tableGraphics = tableBuffer.getGraphics();
        symbolBuffer = Image.createImage(240, 232);
        symbolGraphics = symbolBuffer.getGraphics();
    }

    // prepares the screen for a table
    public void setModel(TableState tableModel) {
        // Rebuilds both buffers for a new table: backgrounds first, then dealer button, board cards
        // and pot, then seats, because drawSeat restores only its own areas of the backgrounds.
        this.tableModel = tableModel;
        playerNames = this.tableModel.seatNames;

        screenState = normalView;

        // draws the empty tables
        tableGraphics.drawImage(emptyTableImage, 0, 0, 0);
        symbolGraphics.drawImage(symbolTableImage, 0, 0, 0);

        // restores the dealer button without animation
        buttonSeat = this.tableModel.dealerSeat;
        if (buttonSeat >= 0) {
            buttonPosX = buttonX[buttonSeat];
            buttonPosY = buttonY[buttonSeat];
            symbolButtonPosX = symbolButtonX[buttonSeat];
            symbolButtonPosY = symbolButtonY[buttonSeat];
            tableGraphics.drawImage(sprites[9], buttonPosX, buttonPosY, 0);
            symbolGraphics.drawImage(sprites[22], symbolButtonPosX, symbolButtonPosY, 0);
        }

        // paints the board cards, if there are any
        for (int i = 0; i < 5; i++)
            if (this.tableModel.boardCards[i] >= 0)
                drawCard(-1, i, this.tableModel.boardCards[i]);

        // draws the pot chips
        if (this.tableModel.pot > 0) {
            distributeChips(10, this.tableModel.pot, false);
            drawChipStacks(10, chipStackX[10], chipStackY[10], tableGraphics);
            drawBetMarkers(10, symbolBetX[10], symbolBetY[10], symbolGraphics);
        }

        // clears chip stacks and action bubbles, then draws the occupied seats
        for (int i = 0; i < 10; i++) {
            // Clearing slot 0 empties a stack, and refreshSeat then rebuilds the bet chips of
            // occupied seats.
            for (int j = 0; j < 4; j++)
                seatChipCodes[i][j][0] = 0;
            // -1 means no action bubble.
            bubbleFrames[i] = -1;
            if (tableModel.seatStatus[i] > 0)
                refreshSeat(i);
        }

        tableOffsetX = 0;
        targetOffsetX = 0;
        buttonMoving = false;
        textHead = 0;
        textTail = 0;
        chatHead = 0;
        chatTail = 0;
        textScroll = 0;
        chatScroll = 0;
        inputLength = 0;
        chipStage = -1;
        textDirty = true;
        chatDirty = true;
        tableDirty = true;
        symbolDirty = true;
    }

    // a player sits down
    public void announceSitDown(int seat) {
        // autoscroll to your seat
        if (seat == controller.mySeat)
            scrollToSeat(seat);
        addChatLine(tableModel.seatNames[seat] + " sits down", 0);
        refreshSeat(seat);
    }

    // a player sits in or out
    public void announceSitIn(int seat) {
        if (tableModel.seatStatus[seat] == 1)
            addChatLine(tableModel.seatNames[seat] + " sits in", 0);
        else
            addChatLine(tableModel.seatNames[seat] + " sits out", 0);
        drawSeat(seat);
    }

    // called when a player leaves the table
    public void announceLeave(int seat) {
        addChatLine(tableModel.seatNames[seat] + " leaves", 0);
        for (int i = 0; i < 4; i++)
            seatChipCodes[seat][i][0] = 0;
        tableModel.seatStacks[seat] = 0;
        tableModel.seatBets[seat] = 0;
        drawSeat(seat);
    }

    // prepares the name text and bet chips of a seat and redraws it
    private void refreshSeat(int seat) {
        // The name is wrapped twice: to the seat's width on the table view, and to 50 px into
        // symbolNameChars, which the second view draws.
        seatRenderer.wrapText(tableModel.seatNames[seat], seatNameChars[seat], nameWidth[seat]);
        seatRenderer.wrapText(tableModel.seatNames[seat], symbolNameChars[seat], 50);

        distributeChips(seat, tableModel.seatBets[seat], true);
        drawSeat(seat);
    }

    // redraws one seat in both table buffers
    public void drawSeat(int i) {
        // text variation: 1 normal, 2 sitting out, 3 highlighted
        int textStyle = 1;

        // restores the seat areas from the empty table images
        tableGraphics.setClip(nameClipX[i], nameClipY[i], nameClipWidth[i], nameClipHeight[i]);
        // Each restore clips to one rectangle and draws the whole background at 0,0, so only that
        // rectangle is repainted. The clip is reset to the full buffer afterwards.
        tableGraphics.drawImage(emptyTableImage, 0, 0, 0);
        tableGraphics.setClip(betAreaX[i], betAreaY[i], betAreaWidth[i], betAreaHeight[i]);
        tableGraphics.drawImage(emptyTableImage, 0, 0, 0);
        tableGraphics.setClip(0, 0, 381, 232);

        symbolGraphics.setClip(symbolSeatClipX[i], symbolSeatClipY[i], 48, symbolSeatClipHeight[i]);
        symbolGraphics.drawImage(symbolTableImage, 0, 0, 0);
        symbolGraphics.setClip(0, 0, 240, 232);

        symbolGraphics.setClip(symbolCardBackX[i], symbolCardBackY[i], 14, 15);
        symbolGraphics.drawImage(symbolTableImage, 0, 0, 0);

        symbolGraphics.setClip(symbolBetX[i], symbolBetY[i], 13, 13);
        symbolGraphics.drawImage(symbolTableImage, 0, 0, 0);

        symbolGraphics.setClip(symbolButtonX[i], symbolButtonY[i], 10, 10);
        symbolGraphics.drawImage(symbolTableImage, 0, 0, 0);

        symbolGraphics.setClip(symbolNameX[i], symbolNameY[i], 60, 18);
        symbolGraphics.drawImage(symbolTableImage, 0, 0, 0);
        symbolGraphics.setClip(0, 0, 240, 232);

        // if the seat is empty, that's it
        if (tableModel.seatStatus[i] > 0) {
            tableGraphics.drawImage(seatAvatars[i], seatX[i], seatY[i], 0);

            if (tableModel.activeSeat == i) {
                // draws the highlighted version of the avatar
                tableGraphics.drawImage(seatHighlights[i], avatarX[i], avatarY[i], 0);
                textStyle = 3;
            }

            // Sitting out (2) wins over the highlight. textStyle selects sprites[18..20] for the
            // status icon.
            if (tableModel.seatStatus[i] == 2)
                textStyle = 2;

            symbolGraphics.drawImage(sprites[17 + textStyle], symbolStatusX[i], symbolStatusY[i], 0);

            seatRenderer.drawChars(seatNameChars[i], nameX[i], nameY[i], tableGraphics, textStyle);

            // draws the stack total
            formatChips(seatStackChars[i], tableModel.seatStacks[i]);
            seatRenderer.drawChars(seatStackChars[i], nameX[i], nameY[i] + 9, tableGraphics, textStyle);

            seatRenderer.drawChars(symbolNameChars[i], symbolNameX[i], symbolNameY[i], symbolGraphics, textStyle);
            seatRenderer.drawChars(seatStackChars[i], symbolNameX[i], symbolNameY[i] + 9, symbolGraphics, textStyle);

            // hidden cards are drawn as two backs, known cards face up
            if (tableModel.seatCards[i][0] == -1) {
                // -1 means hidden cards, drawn as two backs with the second offset 6,3 (4,2 on the
                // second view). Values below -1 draw nothing.
                tableGraphics.drawImage(sprites[8], cardBackX[i], cardBackY[i], 0);
                tableGraphics.drawImage(sprites[8], cardBackX[i] + 6, cardBackY[i] + 3, 0);
                symbolGraphics.drawImage(sprites[21], symbolCardBackX[i], symbolCardBackY[i], 0);
                symbolGraphics.drawImage(sprites[21], symbolCardBackX[i] + 4, symbolCardBackY[i] + 2, 0);
            } else if (tableModel.seatCards[i][0] >= 0) {
                drawCard(i, 0, tableModel.seatCards[i][0]);
                drawCard(i, 1, tableModel.seatCards[i][1]);
            }

            // bet chips
            if (tableModel.seatBets[i] > 0) {
                drawChipStacks(i, chipStackX[i], chipStackY[i], tableGraphics);
                drawBetMarkers(i, symbolBetX[i], symbolBetY[i], symbolGraphics);
            }
        }

        // dealer button, unless it is moving
        if ((buttonSeat == i) && !buttonMoving) {
            tableGraphics.drawImage(sprites[9], buttonX[i], buttonY[i], 0);
            symbolGraphics.drawImage(sprites[22], symbolButtonX[i], symbolButtonY[i], 0);
        }

        tableDirty = true;
        symbolDirty = true;
    }

    // slides the table so the given seat is in view
    public void scrollToSeat(int seatId) {
        // A negative seat does nothing. Scrolls only when the seat's box lies within 3 px of a
        // screen edge or beyond it. The target centres the seat and is then clamped: seat 4 (x
        // 324, width 57) gives 120 - 324 - 28 = -232, clamped to -141.
        if ((seatId >= 0) && ((seatX[seatId] < 3 - tableOffsetX) || (seatX[seatId] + seatWidths[seatId] + 3 > 240 - tableOffsetX))) {
            targetOffsetX = 120 - seatX[seatId] - seatWidths[seatId] / 2;
            if (targetOffsetX > 0)
                targetOffsetX = 0;
            else if (targetOffsetX < -141)
                targetOffsetX = -141;
            tableDirty = true;
        }
    }

    // finds the next seat to act after the last aggressor
    public void updateActiveSeat() {
        if (tableModel.lastActedSeat >= 0) {
            // Checks at most 10 seats, starting after the last aggressor and wrapping around.
            // seatCards below -1 means the seat holds no cards, while -1 means hidden cards.
            int nextId = (tableModel.lastActedSeat + 1) % 10;
            int foundId = 0;
            while (foundId < 10)
                if ((tableModel.seatCards[nextId][0] < -1) || (tableModel.seatActed[nextId] && tableModel.seatBets[nextId] > 0 && tableModel.seatBets[nextId] == tableModel.betToMatch) || (tableModel.seatAllIn[nextId])) {
                    // skips seats without cards, seats that have already matched the bet, and all-in seats
                    nextId = (nextId + 1) % 10;
                    foundId++;
                } else {
                    break;
                }
            // went around the whole table without finding anyone
            if (foundId == 10)
                nextId = -1;
            else if ((tableModel.seatBets[nextId] == 0) && (tableModel.betToMatch == 0) && (tableModel.seatActed[nextId])) {
                nextId = -1;
            }
            // activeSeat is the seat drawn with the highlighted avatar, and -1 highlights none.
            // scrollToSeat ignores -1.
            tableModel.activeSeat = nextId;
            if (nextId >= 0)
                drawSeat(nextId);
            scrollToSeat(tableModel.activeSeat);
        }
    }

    // chooses between the two card art sets
    public void setFourColorDeck(boolean fourColor) {
        fourColorDeck = fourColor;
    }

    // draws a hole card of a seat, or a board card when seat is negative
    public void drawCard(int seat, int slot, int card) {
        // sprite frame and suit image index of the card
        int frame = 0;
        // Cards are 0..51, 13 per suit. The rank frame is the card number and the suit image is
        // sprites[2 + card / 13]. With the other art set, the first two suits move to frames
        // 39..51 and 26..38 and their suit images up by 4. Example: card 5 gives frame 5 and
        // sprites[2], or frame 44 and sprites[6]; card 20 gives frame 33 and sprites[7].
        int suitImage = 0;
        if (card >= 0) {
            frame = card;
            suitImage = 2 + card / 13;
            if (!fourColorDeck) {
                if (frame < 13) {
                    frame += 39;
                    suitImage += 4;
                } else if (frame < 26) {
                    frame += 13;
                    suitImage += 4;
                }
            }
        }

        if (seat >= 0) {
            if (card < 0) {
                // card back
                if (slot == 0) {
                    tableGraphics.drawImage(sprites[8], cardBackX[seat], cardBackY[seat], 0);
                    symbolGraphics.drawImage(sprites[21], symbolCardBackX[seat], symbolCardBackY[seat], 0);
                } else {
                    tableGraphics.drawImage(sprites[8], cardBackX[seat] + 6,
                            cardBackY[seat] + 3, 0);
                    symbolGraphics.drawImage(sprites[21], symbolCardBackX[seat] + 4,
                            symbolCardBackY[seat] + 2, 0);
                }
            } else {
                int cardX = faceCardX[seat];
                int cardY = faceCardY[seat];

                // card face, the second card is drawn to the right
                if (slot == 0) {
                    tableGraphics.drawImage(sprites[0], cardX, cardY, 0);
                } else {
                    tableGraphics.drawImage(sprites[1], cardX + 22, cardY + 4, 0);
                    cardX += 23;
                    cardY += 4;
                }

                // card rank
                cardSprite.setFrame(frame);
                cardSprite.setPosition(cardX + 2, cardY + 2);
                cardSprite.paint(tableGraphics);

                // suit
                tableGraphics.drawImage(sprites[suitImage], cardX + 12, cardY + 16, 0);

                // the same card on the second view
                int cardX2 = symbolFaceCardX[seat];
                int cardY2 = symbolFaceCardY[seat];

                if (slot == 0) {
                    symbolGraphics.drawImage(sprites[0], cardX2, cardY2, 0);
                } else {
                    symbolGraphics.drawImage(sprites[1], cardX2 + 21, cardY2 + 4, 0);
                    cardX2 += 22;
                    cardY2 += 4;
                }

                cardSprite.setFrame(frame);
                cardSprite.setPosition(cardX2 + 2, cardY2 + 2);
                cardSprite.paint(symbolGraphics);
                symbolGraphics.drawImage(sprites[suitImage], cardX2 + 12, cardY2 + 16, 0);
            }
        } else {
            // board card
            int cardX = faceCardX[10] + 27 * slot;
            // Board card slot sits 27 px to the right of the previous one, starting at centre
            // entry 10.
            int cardY = faceCardY[10];

            tableGraphics.drawImage(sprites[0], cardX, cardY, 0);

            cardSprite.setFrame(frame);
            cardSprite.setPosition(cardX + 2, cardY + 2);
            cardSprite.paint(tableGraphics);

            tableGraphics.drawImage(sprites[suitImage], cardX + 12, cardY + 16, 0);

            // the same card on the second view
            int cardX2 = symbolFaceCardX[10] + 27 * slot;
            int cardY2 = symbolFaceCardY[10];

            symbolGraphics.drawImage(sprites[0], cardX2, cardY2, 0);

            cardSprite.setFrame(frame);
            cardSprite.setPosition(cardX2 + 2, cardY2 + 2);
            cardSprite.paint(symbolGraphics);
            symbolGraphics.drawImage(sprites[suitImage], cardX2 + 12, cardY2 + 16, 0);
        }
        tableDirty = true;
        symbolDirty = true;
    }

    // shows an action bubble above a seat for a second and moves the turn on
    public void showAction(int seat, int action) {
        // The bubble runs on wall clock time, not frames. bubbleUntil keeps only the latest
        // expiry, which is enough for update to force one repaint. The painters drop each bubble
        // by its own expiry.
        bubbleFrames[seat] = action;
        bubbleExpiry[seat] = System.currentTimeMillis() + 1000;
        bubbleUntil = bubbleExpiry[seat];

        distributeChips(seat, tableModel.seatBets[seat], true);

        // lastActedSeat must be set before updateActiveSeat, which starts its search at the
        // following seat.
        tableModel.lastActedSeat = seat;
        tableModel.seatActed[seat] = true;

        if (controller.mySeat == seat)
            controller.preselection = 0;

        updateActiveSeat();

        // Drawn after updateActiveSeat so this seat loses its highlighted avatar once the turn has
        // moved on.
        drawSeat(seat);
    }

    // steps the animation of the bet chips moving into the pot
    public void setChipStage(int stage, boolean intoPot) {
        // Stages run 0..7, and each frame the painters draw the moving chips straight onto the
        // screen at step chipStage. With intoPot set, stage 0 removes the still chips from both
        // buffers so they are not seen twice. Stage 7 draws the new pot and returns to idle (-1).
        chipStage = stage;
        symbolGraphics.setColor(backgroundColor);

        if (intoPot) {
            if (chipStage == 0) {
                // erases the bet chips of all seats
                for (int i = 0; i < 10; i++)
                    if (seatChipCodes[i][0][0] > 0) {
                        tableGraphics.setClip(chipStackX[i], chipStackY[i], 16, 16);
                        tableGraphics.drawImage(emptyTableImage, 0, 0, 0);
                        tableGraphics.setClip(0, 0, 381, 232);
                        symbolGraphics.setClip(symbolBetX[i], symbolBetY[i], 13, 13);
                        symbolGraphics.drawImage(symbolTableImage, 0, 0, 0);
                        symbolGraphics.setClip(0, 0, 240, 232);
                    }
            } else if (chipStage == 7) {
                // erases the pot chips
                tableGraphics.setClip(chipStackX[10], chipStackY[10], 16, 16);
                tableGraphics.drawImage(emptyTableImage, 0, 0, 0);
                tableGraphics.setClip(0, 0, 381, 232);
                symbolGraphics.setClip(symbolBetX[10], symbolBetY[10], 13, 13);
                symbolGraphics.drawImage(symbolTableImage, 0, 0, 0);
                symbolGraphics.setClip(0, 0, 240, 232);

                // draws the new pot
                distributeChips(10, tableModel.pot, false);
                drawChipStacks(10, chipStackX[10], chipStackY[10], tableGraphics);
                drawBetMarkers(10, symbolBetX[10], symbolBetY[10], symbolGraphics);

                // Returns to idle before the seat stacks are cleared, so the painters stop drawing
                // moving chips.
                chipStage = -1;

                // clears the seat chip stacks
                for (int i = 0; i < 10; i++)
                    seatChipCodes[i][0][0] = 0;
            }
        }
        else {
            // Without intoPot, stage 7 only erases the pot, and -1 puts the seat chips back into
            // both buffers.
            if (chipStage == 7) {
                // erases the pot chips
                tableGraphics.setClip(chipStackX[10], chipStackY[10], 16, 16);
                tableGraphics.drawImage(emptyTableImage, 0, 0, 0);
                tableGraphics.setClip(0, 0, 381, 232);

                symbolGraphics.setClip(symbolBetX[10], symbolBetY[10], 13, 13);
                symbolGraphics.drawImage(symbolTableImage, 0, 0, 0);
                symbolGraphics.setClip(0, 0, 240, 232);
            } else if (chipStage == -1) {
                // redraws the bet chips of all seats
                for (int i = 0; i < 10; i++)
                    if (seatChipCodes[i][0][0] > 0) {
                        drawChipStacks(i, chipStackX[i], chipStackY[i], tableGraphics);
                        drawBetMarkers(i, symbolBetX[i], symbolBetY[i], symbolGraphics);
                    }
            }
        }
        tableDirty = true;
        symbolDirty = true;
    }

    // splits an amount into up to four stacks of up to three chips
    private void distributeChips(int seat, int amount, boolean betStacks) {
        // A stored 0 ends a stack for every reader, so clearing slot 0 empties it. Chip index 0 is
        // also stored as 0 and so reads the same as an empty slot.
        for (int i = 0; i < 4; i++)
            seatChipCodes[seat][i][0] = 0;

        if (betStacks) {
            // amount per stack
            int stackSize = tableModel.limit;
            // From street 4 on, each stack holds twice the blind level.
            if (tableModel.street >= 4)
                stackSize += stackSize;

            // amount may go negative after the last partial stack, which ends the loop.
            for (int i = 0; (i < 4) && (amount > 0); amount -= stackSize, i++) {
                int min = amount;
                if (min > stackSize)
                    min = stackSize;
                // picks the largest chips first
                int index = 7;
                int count = 0;
                while ((count < 3) && (min > 0)) {
                    while (chipValues[index] > min)
                        index--;
                    seatChipCodes[seat][i][count++] = (byte) index;
                    min -= chipValues[index];
                }

                // marks the end of the stack
                if (count < 3)
                    seatChipCodes[seat][i][count] = 0;
            }
        } else {
            // fills the stacks one after another, largest chips first
            int index = 7;
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 3; j++) {
                    if (amount > 0) {
                        while (chipValues[index] > amount)
                            index--;
                        seatChipCodes[seat][i][j] = (byte) index;
                        amount -= chipValues[index];
                    } else
                        seatChipCodes[seat][i][j] = 0;
                }
        }
    }

    // draws the chip stacks of a seat
    private void drawChipStacks(int seatId, int seatX, int seatY, Graphics screen) {
        // Stacks sit on a 2 by 2 grid: odd stacks are 8 px to the right, and stacks 2 and 3 are 6
        // px lower. Each further chip is drawn 2 px higher. Chip index k uses sprites[10 + k].
        for (int i = 0; i < 4; i++) {
            int cardX = seatX + 8 * (i & 1);
            int cardY = seatY + 4 + 3 * (i & 2);
            for (int j = 0; (j < 3) && (seatChipCodes[seatId][i][j] > 0); j++)
                screen.drawImage(sprites[10 + seatChipCodes[seatId][i][j]], cardX, cardY - j - j, 0);
        }
    }

    // draws one marker per non-empty chip stack
    private void drawBetMarkers(int seat, int seatX, int seatY, Graphics graphics) {
        // Same grid as the chip stacks, with odd markers 6 px to the right and stacks 2 and 3 6 px
        // lower.
        for (int i = 0; i < 4; i++)
            if (seatChipCodes[seat][i][0] > 0) {
                graphics.drawImage(sprites[23], seatX + 6 * (i & 1), seatY + 3 * (i & 2), 0);
            }
    }

    public void redraw() {
        refreshTable();
    }

    // clears the bets and the board and redraws the occupied seats
    public void refreshTable() {
        for (int i = 0; i < 10; i++)
            if (tableModel.seatStatus[i] > 0) {
                seatChipCodes[i][0][0] = 0;
                drawSeat(i);
            }
        // Clears the row of five board cards, spaced 27 px apart.
        tableGraphics.setClip(faceCardX[10], faceCardY[10], 134, 29);
        tableGraphics.drawImage(emptyTableImage, 0, 0, 0);
        tableGraphics.setClip(0, 0, 381, 232);

        symbolGraphics.setColor(backgroundColor);
        symbolGraphics.setClip(symbolBetX[10], symbolFaceCardY[10], 148, 29);
        symbolGraphics.drawImage(symbolTableImage, 0, 0, 0);
        symbolGraphics.setClip(0, 0, 240, 232);
    }

    // moves the dealer button to another seat, animated while a table view is shown
    public void moveDealerButton(int seat) {
        // States below textView are the two table views, where the button slides; elsewhere it
        // jumps. The old button is erased in every state, through buttonSeat before that is
        // overwritten at the end. The slide starts from the anim positions still at the old seat.
        // seat must be within 0..9.
        if (buttonSeat >= 0) {
            tableGraphics.setClip(buttonX[buttonSeat], buttonY[buttonSeat], 15, 11);
            tableGraphics.drawImage(emptyTableImage, 0, 0, 0);
            tableGraphics.setClip(0, 0, 381, 232);
            symbolGraphics.setColor(backgroundColor);
            symbolGraphics.setClip(symbolButtonX[buttonSeat], symbolButtonY[buttonSeat], 10, 10);
            symbolGraphics.drawImage(symbolTableImage, 0, 0, 0);
            symbolGraphics.setClip(0, 0, 240, 232);
        }
        if ((buttonSeat >= 0) && (screenState < textView)) {
            buttonMoving = true;
        } else {
            tableGraphics.drawImage(sprites[9], buttonX[seat], buttonY[seat], 0);
            symbolGraphics.drawImage(sprites[22], symbolButtonX[seat], symbolButtonY[seat], 0);
            buttonPosX = buttonX[seat];
            buttonPosY = buttonY[seat];
            symbolButtonPosX = symbolButtonX[seat];
            symbolButtonPosY = symbolButtonY[seat];
            buttonMoving = false;
        }
        tableDirty = true;
        symbolDirty = true;
        buttonSeat = seat;
    }

    // fills a seat's chip stacks from an amount and scrolls to it
    public void redrawSeatChips(int seatId, int chips) {
        distributeChips(seatId, chips, false);
        scrollToSeat(seatId);
    }

    // switches between the screens
    public void setScreenState(int newScreenState) {
        previousScreenState = screenState;
        screenState = newScreenState;
        switch (screenState) {
            // text input area and soft keys
            case chatView:
                // Drawn once on entry, and update then repaints only the field inside. The Speak
                // label appears only when seated, the same condition that allows input.
                screen.setColor(backgroundColor);
                screen.fillRect(0, chatTop + 1, screenWidth, screenHeight - chatTop);

                // draws boundary
                screen.setColor(0);
                screen.drawLine(0, chatTop, screenWidth, chatTop);
                screen.drawRect(0, chatTop + 2, screenWidth - 1, rowHeight + 1);

                // soft key labels
                screen.setColor(0xffffff);
                screen.setFont(boldFont);
                if (controller.mySeat >= 0)
                    screen.drawString(buttonLabels[0], 1, screenHeight - boldFont.getHeight(), 0);
                screen.drawString(buttonLabels[1], screenWidth - 1 - boldFont.stringWidth(buttonLabels[1]), screenHeight - boldFont.getHeight(),
                        0);
                break;
        }
        tableDirty = true;
        symbolDirty = true;
        textDirty = true;
        chatDirty = true;
        inputDirty = true;
        // Switching screens drops an uncommitted pending character.
        pendingChar = 0;
    }

    public int getScreenState() {
        return screenState;
    }

    public int getPreviousScreenState() {
        return previousScreenState;
    }

    // handles key presses
    public void handleKey(int key) {
        if (screenState == normalView) {
            // scrolls the table
            if (key == -3) {
                // Keys -3 and -4 scroll the table by 7 px, held within -141..0.
                targetOffsetX = tableOffsetX + 7;
                if (targetOffsetX > 0)
                    targetOffsetX = 0;
                tableDirty = true;
            }
            else if (key == -4) {
                targetOffsetX = tableOffsetX - 7;
                if (targetOffsetX < -141)
                    targetOffsetX = -141;
                tableDirty = true;
            }
        } else if (screenState == textView) {
            if (key == -4) {
                if (textScroll > 0) {
                    textScroll--;
                    textDirty = true;
                }
            } else if (key == -3) {
                // Ring size, where + binds tighter than &: head 30 and tail 2 give (2 + 32 - 30) &
                // 31 = 4. The text view shows 13 lines, so scrolling stops once the last line is
                // on screen.
                int size = textTail + 32 - textHead & 31;
                if (textScroll + 13 < size) {
                    textScroll++;
                    textDirty = true;
                }
            }
        } else if (screenState == chatView) {
            // A key equal to the last value passed in is ignored here. The same key only cycles
            // again after a different value, such as 0, came in between.
            if ((key != lastKey) && (key != 0))
            {
                // Only digit keys set pendingChar, so in the cycling branch key - 48 is always a
                // valid keypad row.
                if (pendingChar != 0) {
                    // another key commits the pending character, the same key cycles through its characters
                    if (lastKeyPressed != key) {
                        // Any other key commits first. The delete keys then remove the character
                        // just committed, and soft key -6 sends it with the rest.
                        inputBuffer[inputLength] = pendingChar;
                        inputLength++;
                        pendingChar = 0;
                    } else
                    {
                        cycleIndex++;
                        if (cycleIndex >= keyPadChars[key - 48].length)
                            cycleIndex = 0;
                        pendingChar = keyPadChars[key - 48][cycleIndex];
                        commitTimer = 20;
                    }
                }

                if ((pendingChar == 0) && (controller.mySeat >= 0)) {
                    // a digit key starts a new character while the text still fits
                    if ((key >= 48) && (key <= 57) &&
                            (font.charsWidth(inputBuffer, 0, inputLength) < 230)) {
                        cycleIndex = 0;
                        pendingChar = keyPadChars[key - 48][0];
                        commitTimer = 20;
                    }
                    // deletes the last character
                    else if (((key == -3) || (key == -8)) && (inputLength > 0))
                        inputLength--;
                }
                lastKeyPressed = key;
                inputDirty = true;
                // soft keys
                if (key == -7) {
                    controller.selectPage(previousScreenState);
                } else if ((key == -6) && (inputLength > 0)) {
                    controller.sendChat(new String(inputBuffer, 0, inputLength));
                    inputLength = 0;
                }
            }

            // scrolls the chat
            if (key == -1) {
                if (chatScroll > 0) {
                    chatScroll--;
                    chatDirty = true;
                }
            } else if (key == -2) {
                // The chat view shows 15 lines, matching the padding value that paintList receives
                // as its row count.
                if (chatScroll + 15 < (chatTail + 32 - chatHead & 31)) {
                    chatScroll++;
                    chatDirty = true;
                }
            }
        }
        lastKey = key;
    }

    // update main loop
    public void update() {
        frameCount++;
        nowMillis = System.currentTimeMillis();

        // redraws once the action bubbles have expired
        if ((bubbleUntil != 0) && (bubbleUntil < nowMillis)) {
            bubbleUntil = 0;
            tableDirty = true;
            symbolDirty = true;
        }

        switch (screenState) {
            case normalView:
                if (tableDirty)
                    paintTable();
                break;
            case symbolView:
                if (symbolDirty)
                    paintSymbolView();
                break;
            case textView:
                // rowHeight - 5 = 13 and padding = 15 are passed as the number of visible rows,
                // matching the scroll limits in handleKey and addChatLine.
                if (textDirty)
                    paintList(textLines, textTypes, textHead, textScroll, textTail, 232, rowHeight - 5, false);
                textDirty = false;
                break;
            case chatView:
                if (chatDirty)
                    paintList(chatLines, chatTypes, chatHead, chatScroll, chatTail, chatTop, padding, true);
                chatDirty = false;

                // commits the pending character when its time runs out
                if (commitTimer > 0) {
                    // commitTimer counts frames, so a pending character is taken after 20 calls to
                    // update without another key.
                    commitTimer--;
                    if ((commitTimer == 0) && (pendingChar != 0)) {
                        inputBuffer[inputLength++] = pendingChar;
                        inputDirty = true;
                        pendingChar = 0;
                    }
                }

                // draws input area
                if (inputDirty && (controller.mySeat >= 0)) {
                    // clears field
                    screen.setColor(0xffffff);
                    // Clears only the field inside the frame that setScreenState drew.
                    screen.fillRect(1, chatTop + 3, screenWidth - 2, rowHeight);

                    // draws input chars
                    screen.setFont(font);
                    screen.setColor(0);
                    screen.drawChars(inputBuffer, 0, inputLength, 2, chatTop + 2, 0);

                    // draws pending char highlighted
                    int length = 2 + font.charsWidth(inputBuffer, 0, inputLength);
                    if (pendingChar != 0) {
                        screen.setColor(activeColor);
                        screen.fillRect(length - 1, chatTop + 3, font.charWidth(pendingChar) + 1, rowHeight);
                        screen.setColor(0xffffff);
                        screen.drawChar(pendingChar, length, chatTop + 2, 0);
                    } else
                        // draws the cursor
                        screen.drawLine(length, chatTop + 4, length, chatTop + 4 + rowHeight - 3);
                    inputDirty = false;
                }
                break;
            default:
                break;
        }
    }

    // adds a line to the text view, and type 1 lines (chat) also to the chat view
    public void addChatLine(String message, int type) {
        // Splits at the last space whose left part is narrower than 232 px, and a line with no
        // such space is kept whole. The rest is added by the recursive call at the end, after this
        // part, so the order is kept.
        String overflow = null;
        String toAdd = message;
        // wraps at the last space that fits
        if (font.stringWidth(toAdd) > 232) {
            int index = -1;
            int lastSpace = toAdd.indexOf(' ');
            while (lastSpace >= 0) {
                if (font.substringWidth(toAdd, 0, lastSpace) < 232)
                    index = lastSpace;
                else
                    break;
                lastSpace = toAdd.indexOf(' ', index + 1);
            }

            if (index >= 0) {
                overflow = toAdd.substring(index + 1);
                toAdd = toAdd.substring(0, index);
            }
        }
        textLines[textTail] = toAdd;
        textTypes[textTail] = type;
        textTail = textTail + 1 & 31;
        // drops the oldest line when the ring buffer is full
        if (textTail == textHead) {
            textHead = textHead + 1 & 31;
            if (textScroll > 0)
                textScroll--;
        }

        // keeps following the newest line when scrolled to the bottom
        int size = textTail + 32 - textHead & 31;
        if (textScroll == size - 13 - 1)
            textScroll = size - 13;

        textDirty = true;

        if (type == 1) {
            chatLines[chatTail] = toAdd;
            chatTypes[chatTail] = type;
            chatTail = chatTail + 1 & 31;
            // drops the oldest line when the ring buffer is full
            if (chatTail == chatHead) {
                chatHead = chatHead + 1 & 31;
                if (chatScroll > 0)
                    chatScroll--;
            }

            // keeps following the newest line when scrolled to the bottom
            int chatSize = chatTail + 32 - chatHead & 31;
            if (chatScroll == chatSize - 15 - 1)
                chatScroll = chatSize - 15;

            chatDirty = true;
        }

        // adds the wrapped rest
        if (overflow != null)
            addChatLine(overflow, type);
    }

    // slides the dealer button on the table view towards its seat
    private void slideButton() {
        // Moves 5 px per frame on each axis and snaps once within 5 px. buttonMoving is shared
        // with slideSymbolButton, so whichever view finishes first draws the button into both
        // buffers.
        if (buttonPosX < buttonX[buttonSeat] - 5)
            buttonPosX += 5;
        else {
            if (buttonPosX > buttonX[buttonSeat] + 5)
                buttonPosX -= 5;
            else
                buttonPosX = buttonX[buttonSeat];
        }
        if (buttonPosY < buttonY[buttonSeat] - 5)
            buttonPosY += 5;
        else {
            if (buttonPosY > buttonY[buttonSeat] + 5)
                buttonPosY -= 5;
            else {
                buttonPosY = buttonY[buttonSeat];
                // finished
                if (buttonPosX == buttonX[buttonSeat]) {
                    buttonMoving = false;
                    tableGraphics.drawImage(sprites[9], buttonPosX, buttonPosY, 0);
                    symbolGraphics.drawImage(sprites[22], symbolButtonX[buttonSeat], symbolButtonY[buttonSeat], 0);
                }
            }
        }
        tableDirty = true;
        // Drawn on the screen only, over the buffer just copied. The buffer gets the button once
        // the slide ends.
        screen.drawImage(sprites[9], buttonPosX + tableOffsetX, buttonPosY, 0);
    }

    // slides the dealer button on the second view towards its seat
    private void slideSymbolButton() {
        if (symbolButtonPosX < symbolButtonX[buttonSeat] - 5)
            symbolButtonPosX += 5;
        else {
            if (symbolButtonPosX > symbolButtonX[buttonSeat] + 5)
                symbolButtonPosX -= 5;
            else
                symbolButtonPosX = symbolButtonX[buttonSeat];
        }
        if (symbolButtonPosY < symbolButtonY[buttonSeat] - 5)
            symbolButtonPosY += 5;
        else {
            if (symbolButtonPosY > symbolButtonY[buttonSeat] + 5)
                symbolButtonPosY -= 5;
            else {
                symbolButtonPosY = symbolButtonY[buttonSeat];
                // finished
                if (symbolButtonPosX == symbolButtonX[buttonSeat]) {
                    buttonMoving = false;
                    tableGraphics.drawImage(sprites[9], buttonX[buttonSeat], buttonY[buttonSeat], 0);
                    symbolGraphics.drawImage(sprites[22], symbolButtonPosX, symbolButtonPosY, 0);
                }
            }
        }
        symbolDirty = true;
        screen.drawImage(sprites[22], symbolButtonPosX, symbolButtonPosY, 0);
    }

    // paints the scrolling table view
    private void paintTable() {
        // Cleared first and set again while scrolling or animating, so update keeps calling this
        // every frame until things settle.
        tableDirty = false;

        // scrolls towards the target offset
        if (tableOffsetX <= targetOffsetX - 7) {
            tableOffsetX += 7;
            tableDirty = true;
        } else if (tableOffsetX >= targetOffsetX + 7) {
            tableOffsetX -= 7;
            tableDirty = true;
        } else
            tableOffsetX = targetOffsetX;

        screen.drawImage(tableBuffer, tableOffsetX, 0, 0);

        if (buttonMoving)
            slideButton();

        // chips moving into the pot
        if (chipStage >= 0)
            for (int i = 0; i < 10; i++)
                if (seatChipCodes[i][0][0] > 0)
                    drawChipStacks(i, chipStackXs[i][chipStage] + tableOffsetX, chipStackYs[i][chipStage], screen);

        // action bubbles
        for (int i = 0; i < 10; i++)
            if (bubbleFrames[i] >= 0) {
                if (bubbleExpiry[i] < nowMillis)
                    bubbleFrames[i] = -1;
                else {
                    screen.drawImage(sprites[29], bubbleX[i] + tableOffsetX, bubbleY[i], 0);
                    actionSprite.setFrame(bubbleFrames[i]);
                    actionSprite.setPosition(bubbleX[i] + tableOffsetX + 5, bubbleY[i] + 4);
                    actionSprite.paint(screen);
                }
            }
    }

    // paints the second table view
    private void paintSymbolView() {
        symbolDirty = false;
        screen.drawImage(symbolBuffer, 0, 0, 0);

        if (buttonMoving)
            slideSymbolButton();

        // chips moving into the pot
        if (chipStage >= 0)
            for (int i = 0; i < 10; i++)
                if (seatChipCodes[i][0][0] > 0)
                    drawBetMarkers(i, symbolBetXs[i][chipStage], symbolBetYs[i][chipStage], screen);

        // action bubbles
        for (int i = 0; i < 10; i++)
            if (bubbleFrames[i] >= 0) {
                if (bubbleExpiry[i] < nowMillis)
                    bubbleFrames[i] = -1;
                else {
                    screen.drawImage(sprites[29], symbolBubbleX[i], symbolBubbleY[i], 0);
                    actionSprite.setFrame(bubbleFrames[i]);
                    actionSprite.setPosition(symbolBubbleX[i] + 5, symbolBubbleY[i] + 4);
                    actionSprite.paint(screen);
                }
            }
    }

    // writes an amount in cents as zero-terminated text like $12.50, $1234K or $2.14M
    private void formatChips(char[] buffer, int stackCount) {
        // Worked examples: 1250 gives "$12.50", 1200 gives "$12" because a zero remainder writes
        // no cents, 5 gives "$0.05", 123456789 gives "$1234K" and 2147483647 gives "$21.47M". The
        // longest result, such as "$999.99K", takes 9 chars with the closing 0, so the 10-char
        // seatStackChars buffers hold it.
        int cents = stackCount;
        int remainder = 0;
        int multiplierChar = 0;

        // large amounts are shown in thousands or millions
        if (cents >= 1000000) {
            cents /= 1000;
            multiplierChar = 'K';
            // Only amounts of at least 1,000,000,000 cents reach 'M', so the part before the point
            // is then always at least 10.
            if (cents >= 1000000) {
                cents /= 1000;
                multiplierChar = 'M';
            }
        }

        // cents are only shown for smaller amounts
        if (cents < 100000)
            remainder = cents % 100;

        // From 100000 up the cents are dropped, which keeps the whole part at four digits at most,
        // e.g. 123456 after the K division gives 1234 and no decimals.
        int whole = cents / 100;
        buffer[0] = '$';
        // counts the digits
        int numDigits = 2;
        // numDigits starts at 2 because index 0 holds '$' and at least one digit is always
        // written, so 0 cents gives "$0".
        int divizero = whole;
        while (divizero > 9) {
            divizero /= 10;
            numDigits++;
        }
        // writes the digits from the right
        for (int i = numDigits; i > 1;) {
            buffer[--i] = (char) ('0' + (whole % 10));
            whole /= 10;
        }

        if (remainder > 0) {
            buffer[numDigits++] = '.';
            buffer[numDigits++] = (char) ('0' + (remainder / 10));
            buffer[numDigits++] = (char) ('0' + (remainder % 10));
        }

        if (multiplierChar != 0)
            buffer[numDigits++] = (char) multiplierChar;

        // The 0 char marks the end of the text; the rest of the buffer keeps its old contents.
        buffer[numDigits] = 0;
    }

    // paints a text list from a ring buffer with its scrollbar
    private void paintList(String[] lines, int[] types, int queueHead, int scrollPosition, int queueTail, int lastItemBaseline, int itemsOnScreen, boolean isLog) {
        // itemsOnScreen is the number of rows. Rows are 18 px apart from y -2, and only types 0, 1
        // and 2 are drawn.
        screen.setFont(font);
        screen.setColor(backgroundColor);
        screen.fillRect(0, 0, 234, lastItemBaseline);

        screen.setColor(0xffffff);
        int y = -2;
        int drawnSlot = 0;
        int index = queueHead + scrollPosition & 31;
        while ((drawnSlot < itemsOnScreen) && (index != queueTail)) {
            if ((types[index] == 0) || (types[index] == 1))
                screen.drawString(lines[index], 0, y, 0);

            // type 1 is drawn a second time one pixel to the right
            if (types[index] == 1) {
                screen.drawString(lines[index], 1, y, 0);
            }
            // type 2 is drawn after a line
            else if (types[index] == 2) {
                screen.drawLine(0, y + 8, 100, y + 8);
                screen.drawString(lines[index], 102, y, 0);
            }

            drawnSlot++;
            index = index + 1 & 31;
            y += rowHeight;
        }

        // scrollbar background and arrows
        screen.setColor(0);
        screen.fillRect(233, 0, 7, lastItemBaseline);

        if (isLog) {
            screen.drawImage(sprites[24], 233, 0, 0);
            screen.drawImage(sprites[25], 233, lastItemBaseline - 7, 0);
        } else {
            screen.drawImage(sprites[26], 233, 0, 0);
            screen.drawImage(sprites[27], 233, lastItemBaseline - 7, 0);
        }

        // scrollbar thumb, if the list is not empty
        if (queueHead != queueTail) {
            screen.setColor(borderColor);
            // The thumb spans the shown lines within the track between the 8 px arrows. Example:
            // height 232, 20 lines, scroll 7, all 13 rows drawn so index reached tail: top = 8 +
            // 7*216/20 = 83, bottom = 224 - 0 = 224.
            int top = 8 + scrollPosition * (lastItemBaseline - 16) / (queueTail + 32 - queueHead & 31);
            int bottom = lastItemBaseline - 8 - (queueTail + 32 - index & 31) * (lastItemBaseline - 16) / (queueTail + 32 - queueHead & 31);
            screen.fillRect(234, top, 5, bottom - top);
        }
    }
}
