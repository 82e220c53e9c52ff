import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class TableHandler
{
    // display mode constants
    private final int NORMAL_MODE = 0;
    private final int SYMBOL_MODE = 1;
    private final int TEXT_MODE = 2;
    private final int CHAT_MODE = 3;

    // display constants
    private final int DISPLAY_W = 128;
    private final int DISPLAY_H = 160;
    private final int TEXT_ROW_H = 12;
    private final int TEXT_ROWS = 9;
    private final int CHAT_TEXT_ROWS = 11;
    private final int CHAT_Y = 130;

    // commonly used display strings
    private final String[] VARIOUS/****!LANGUAGE!****/ = {"Speak", "Back" /****!ENDLANGUAGE!****/}; // Speak, Back

    // chip constants
    private final int[] CHIPS = {1, 5, 25, 100, 500, 2500, 10000, 50000};

    // general constants
    private final int BGCOLOR = 0x581C;
    private final int SCROLLBAR = 0x94B652;
    private final int CHATCURSOR = 0xCC00;

    // display offset of every piece graphic
    private final int[] PIECE_X = {0, 14, 29, 36, 43, 50, 29, 36, 57, 57, 0, 4, 8, 12, 16, 20, 24, 28, 77, 77, 87, 66, 66, 73, 32, 32, 38, 42, 87, 100};
    private final int[] PIECE_Y = {0, 0, 0, 0, 0, 0, 7, 7, 0, 11, 16, 16, 16, 16, 16, 16, 16, 16, 0, 10, 0, 0, 7, 0, 14, 17, 15, 15, 10, 0};
    private final int[] PIECE_W = {14, 15, 7, 7, 7, 7, 7, 7, 9, 8, 4, 4, 4, 4, 4, 4, 4, 4, 10, 10, 10, 6, 7, 4, 6, 6, 4, 4, 13, 25};
    private final int[] PIECE_H = {16, 16, 7, 7, 7, 7, 7, 7, 11, 7, 4, 4, 4, 4, 4, 4, 4, 4, 10, 10, 10, 7, 7, 4, 3, 3, 5, 5, 8, 13};

    // display offset of every avatar graphic
    private final int[] AV_X = {38, 0, 173, 79, 132, 162, 120, 83, 38, 0};
    private final int[] AV_Y = {22, 1, 0, 27, 15, 35, 62, 62, 64, 38};
    private final int[] AV_W = {38, 30, 31, 43, 30, 42, 42, 36, 45, 38};
    private final int[] AV_H = {42, 37, 35, 35, 47, 60, 33, 33, 31, 57};

    // display offset of every halo graphic
    private final int[] HA_X = {0, 32, 127, 95, 64, 133, 104, 73, 35, 0};
    private final int[] HA_Y = {1, 0, 2, 6, 1, 37, 50, 53, 51, 37};
    private final int[] HA_W = {32, 32, 30, 32, 31, 29, 29, 31, 38, 35};
    private final int[] HA_H = {36, 34, 35, 36, 44, 46, 33, 30, 32, 46};

    // player display offset on normal-mode table
    private final int[] PL_X = {0, 46, 88, 126, 174, 163, 121, 84, 39, 0};
    private final int[] PL_Y = {16, 4, 2, 0, 11, 59, 87, 87, 89, 63};

    // player clip rectangle on normal-mode table
    private final int[] PL_CLIPX = {0, 45, 88, 126, 172, 168, 125, 87, 39, 0};
    private final int[] PL_CLIPY = {7, 0, 0, 0, 5, 58, 87, 87, 88, 62};
    private final int[] PL_CLIPW = {45, 42, 38, 47, 33, 42, 38, 38, 46, 39};
    private final int[] PL_CLIPH = {54, 42, 39, 39, 53, 56, 33, 33, 32, 54};

    // halo display offset on normal-mode table
    private final int[] HALO_X = {4, 45, 88, 126, 174, 176, 134, 87, 39, 0};
    private final int[] HALO_Y = {15, 4, 2, -1, 10, 58, 87, 87, 88, 62};

    // stuff (chips/cards/dealer) clip rectangle on normal-mode table
    private final int[] STUFF_X = {30, 53, 90, 125, 155, 157, 126, 87, 54, 26};
    private final int[] STUFF_Y = {41, 37, 37, 36, 43, 64, 70, 70, 69, 61};
    private final int[] STUFF_W = {22, 31, 31, 31, 22, 21, 23, 24, 22, 20};
    private final int[] STUFF_H = {20, 14, 13, 14, 20, 21, 17, 16, 18, 24};

    // balloon display offset on normal-mode table
    private final int[] BALLOON_X = {4, 44, 86, 128, 182, 182, 137, 88, 36, 3};
    private final int[] BALLOON_Y = {6, -2, -2, -2, 1, 51, 80, 78, 79, 53};

    // chip position on normal-mode table
    final int chipX[] = {30, 53, 90, 125, 169, 170, 126, 87, 54, 26, 63};
    final int chipY[] = {46, 37, 38, 38, 49, 64, 77, 77, 78, 61, 57};

    // top-left corner of the two small player cards on normal-mode table
    final int smallCardX[] = {39, 62, 99, 134, 155, 157, 136, 98, 63, 33};
    final int smallCardY[] = {48, 38, 37, 37, 50, 72, 74, 73, 74, 72};

    // position of the dealer button on normal-mode table
    final int dealerX[] = {40, 76, 113, 148, 161, 161, 127, 89, 55, 35};
    final int dealerY[] = {41, 38, 38, 38, 43, 65, 70, 70, 69, 64};

    // top-left corner of the player cards on normal-mode table
    final int bigCardX[] = {3, 47, 90, 129, 176, 177, 132, 88, 47, 2, 72};
    final int bigCardY[] = {23, 13, 13, 13, 20, 74, 88, 88, 88, 74, 53};

    // player name / balance on normal-mode table
    final int nameX[] = {2, 46, 88, 127, 173, 170, 126, 88, 40, 0};
    final int nameY[] = {7, 0, 0, 0, 5, 96, 107, 107, 107, 98};

    // player name length (inc. dots and balance) on normal-mode table
    private final int[] NOR_NAME_W = {41, 42, 38, 45, 35, 35, 38, 35, 42, 38};

    // player name clip rectangles on symbol-mode table
    private final int[] SYM_CLIPX = {-2, 25, 52, 79, 106, 106, 79, 52, 25, -2};
    private final int[] SYM_CLIPY = {26, 18, 15, 18, 25, 63, 72, 72, 71, 63};
    private final int[] SYM_CLIPH = {33, 32, 33, 31, 32, 34, 31, 33, 32, 34};

    // balloon display offset on symbol-mode table
    private final int[] SYMBALLOON_X = {-2, 22, 52, 81, 107, 107, 81, 52, 22, -2};
    private final int[] SYMBALLOON_Y = {26, 18, 18, 18, 26, 63, 72, 72, 72, 63};

    // player chip position on symbol-mode table
    final int symChipX[] = {16, 27, 54, 80, 106, 107, 96, 68, 41, 15, 24};
    final int symChipY[] = {45, 39, 39, 39, 43, 71, 73, 73, 74, 70, 56};

    // position of the small player cards on symbol-mode table
    final int symSmallCardX[] = {7, 41, 68, 94, 114, 114, 81, 53, 26, 7};
    final int symSmallCardY[] = {48, 39, 39, 39, 48, 63, 72, 72, 71, 63};

    // position of the dealer button on symbol-mode table
    final int symDealerX[] = {16, 34, 61, 87, 107, 107, 89, 61, 34, 15};
    final int symDealerY[] = {52, 43, 41, 41, 50, 63, 74, 73, 73, 63};

    // position of the player cards on symbol-mode table
    final int symBigCardX[] = {-2, 25, 52, 79, 106, 106, 79, 52, 25, -2, 32};
    final int symBigCardY[] = {26, 18, 15, 18, 25, 79, 85, 87, 85, 79, 52};

    // player name / balance on symbol-mode table
    final int symNameX[] = {0, 24, 49, 77, 99, 99, 74, 50, 24, 0};
    final int symNameY[] = {10, 0, 7, 0, 10, 103, 113, 106, 113, 103};

    // player seat position on symbol-mode table
    final int symSeatX[] = {2, 30, 59, 88, 116, 116, 88, 59, 30, 2};
    final int symSeatY[] = {35, 27, 27, 27, 35, 75, 83, 83, 83, 75};

    // player name length (inc. dots and balance) on symbol-mode table
    private final int[] SYM_NAME_W = {40, 40, 40, 40, 40, 40, 40, 40, 40, 40};

    // animation paths: x and y position for each frame of every animation
    private int m_chipPathX[][] = new int[10][8];
    private int m_chipPathY[][] = new int[10][8];
    private int m_symChipPathX[][] = new int[10][8];
    private int m_symChipPathY[][] = new int[10][8];

    // microfont text data
    private MobilePokerCanvas m_owner;
    private MicroFont m_font;
    private Font m_smallFont, m_bigFont;
    private Graphics m_g;

    // all the required graphic objects
    private Image m_normalBackground;
    private Image m_symbolBackground;
    private Image[] m_pieces;
    private Image[] m_avatars;
    private Image[] m_halos;

    // paths to backbuffers
    private Image m_normalScreen;
    private Image m_symbolScreen;
    private Graphics m_ng;
    private Graphics m_sg;

    // special sprites
    private Sprite m_cardSymbols;
    private Sprite m_actions;

    // technical
    private int m_mode;
    private int m_lastMode;
    private int m_counter;
    private String[] m_fullName;
    private char[][] m_normalName = new char[10][15];
    private char[][] m_symbolName = new char[10][15];
    private char[][] m_moneyChar = new char[10][10];
    private int m_scrollX;
    private int m_scrollTarget;
    private int m_dealer = -1;
    private int m_buttonX;
    private int m_buttonY;
    private int m_animateChips;
    private int m_symButtonX;
    private int m_symButtonY;
    private boolean m_moveButton;
    private boolean m_4ColDeck;
    private boolean m_showNames;

    // game data
    private String[] m_texts = new String[32];
    private String[] m_chatTexts = new String[32];
    private int m_textA, m_textB, m_chatTextA, m_chatTextB;
    private int m_textScroll, m_chatTextScroll;
    private int[] m_textModes = new int[32];
    private int[] m_chatTextModes = new int[32];
    private byte[][][] chipStacks = new byte[11][4][3];
    private int[] m_balloonType = new int[10];
    private long[] m_balloonTime = new long[10];

    // timing
    private long m_now;
    private long m_updateTimer;
    private long m_nameSwitchTime;

    // chat
    private char[] m_chatChars = new char[100];
    private char m_tempChar;
    private int m_chatPos, m_chatCount, m_chatTimer;
    private int m_lastKey, m_lastNonZeroKey;
    private final char[][] TYPE_TABLE = {{'+', '-', '0'}, {' ', '.', '1', '?', '!', ','}, {'a', 'b', 'c', '2'},
                                   {'d', 'e', 'f', '3'}, {'g', 'h', 'i', '4'}, {'j', 'k', 'l', '5'},
                           {'m', 'n', 'o', '6'}, {'p', 'q', 'r', 's', '7'}, {'t', 'u', 'v', '8'},
                                         {'w', 'x', 'y', 'z', '9'}};

    // update flags
    private boolean m_updateChatText;
    private boolean m_updateText;
    private boolean m_updateNormal;
    private boolean m_updateSymbol;
    private boolean m_updateChatChars;

    // active table
    private GameTable m_gt;

    // reset variables, remove dynamic stuff and start a new table
    public void reset(GameTable table)
    {
        m_gt = table;
        m_fullName = m_gt.nickname;
        m_mode = NORMAL_MODE;

        // draw static backgrounds
        m_ng.drawImage(m_normalBackground, 0, 0, 0);
        m_sg.drawImage(m_symbolBackground, 0, 0, 0);

        // initialize dealer button
        m_dealer = m_gt.dealer;
        // A negative dealer means no button is drawn.
        if (m_dealer >= 0)
        {
            m_buttonX = dealerX[m_dealer];
            m_buttonY = dealerY[m_dealer];
            m_symButtonX = symDealerX[m_dealer];
            m_symButtonY = symDealerY[m_dealer];
            m_ng.drawImage(m_pieces[9], m_buttonX, m_buttonY, 0);
            m_sg.drawImage(m_pieces[22], m_symButtonX, m_symButtonY, 0);
        }
        // generate community cards
        for (int i = 0; i < 5; i++)
        {
            if (m_gt.communityCards[i] >= 0)
                setCard(-1, i, m_gt.communityCards[i]);
        }

        // generate centre pot
        if (m_gt.pot > 0)
        {
            arrangeChips(10, m_gt.pot, false);
            drawChips(10, chipX[10], chipY[10], m_ng);
            drawSymChips(10, symChipX[10], symChipY[10], m_sg);
        }

        // generate one entry for each player
        for (int i = 0; i < 10; i++)
        {
            // clean stack data
            for (int stack = 0; stack < 4; stack++)
                chipStacks[i][stack][0] = 0;

            m_balloonType[i] = -1;

            if (m_gt.status[i] > 0)
                preparePlayer(i);
        }

        // reset scrolling and flags
        m_scrollX = 0;
        m_scrollTarget = 0;
        m_moveButton = false;
        m_textA = m_textB = m_chatTextA = m_chatTextB = 0;
        m_textScroll = m_chatTextScroll = 0;

        m_chatPos = 0;
        m_animateChips = -1;

        m_updateText = true;
        m_updateChatText = true;
        m_updateNormal = true;
        m_updateSymbol = true;

        // The first name/balance switch comes 6 s after the table starts.
        m_nameSwitchTime = System.currentTimeMillis() + 6000;
        m_showNames = true;
    }

    // player sits down
    public void sitDownPlayer(int player)
    {
        // move to player if it is you
        if (player == m_owner.m_mySeat)
            newFocus(player);

        // add notice to log
        setText(m_gt.nickname[player] + " sits down", 0);

        preparePlayer(player);
    }

    // player sits in or sits out
    public void sitInOutPlayer(int player)
    {
        // add notice to log
        if (m_gt.status[player] == 1)
            setText(m_gt.nickname[player] + " sits in", 0);
        else
            setText(m_gt.nickname[player] + " sits out", 0);

        updatePlayer(player);
    }

    // player leaves
    public void playerLeave(int player)
    {
        // add notice to log
        setText(m_gt.nickname[player] + " leaves", 0);

        // delete all chips
        for (int stack = 0; stack < 4; stack++)
            chipStacks[player][stack][0] = 0;

        // set balance to zero
        m_gt.cash[player] = 0;
        m_gt.bets[player] = 0;

        updatePlayer(player);
    }

    // prepare a player - set name/balance/bet and redraw to screen
    private void preparePlayer(int player)
    {
        // set name strings and balance
        m_font.cropChars(m_gt.nickname[player], m_normalName[player], NOR_NAME_W[player]);
        m_font.cropChars(m_gt.nickname[player], m_symbolName[player], SYM_NAME_W[player]);

        // prepare player bet
        arrangeChips(player, m_gt.bets[player], true);

        updatePlayer(player);
    }

    // update player graphics to screen
    public void updatePlayer(int player)
    {
        int textColor = 1;

        // draw player picture
        m_ng.setClip(PL_CLIPX[player], PL_CLIPY[player], PL_CLIPW[player], PL_CLIPH[player]); // wipe off name & money
        m_ng.drawImage(m_normalBackground, 0, 0, 0);

        // draw player stuff
        m_ng.setClip(STUFF_X[player], STUFF_Y[player], STUFF_W[player], STUFF_H[player]);
        m_ng.drawImage(m_normalBackground, 0, 0, 0);
        m_ng.setClip(0, 0, 205, 120);

        m_sg.setClip(SYM_CLIPX[player], SYM_CLIPY[player], 26, SYM_CLIPH[player]);
        m_sg.drawImage(m_symbolBackground, 0, 0, 0);
        m_sg.setClip(0, 0, 128, 120);

        // wipe off name
        m_sg.setColor(BGCOLOR);
        m_sg.fillRect(symNameX[player], symNameY[player], 40, 7);

        if (m_gt.status[player] > 0)
        {
            m_ng.drawImage(m_avatars[player], PL_X[player], PL_Y[player], 0);

            if (m_gt.activePlayer == player) // player is to act
            {
                m_ng.drawImage(m_halos[player], HALO_X[player], HALO_Y[player], 0);
                textColor = 3;
            }
            if (m_gt.status[player] == 2) // player sits out
            {
                textColor = 2; // yellow player
            }

            // draw seat number in symbol mode
            m_sg.drawImage(m_pieces[17 + textColor], symSeatX[player], symSeatY[player], 0);

            m_font.drawChars(m_normalName[player], nameX[player], nameY[player], m_ng, textColor);

            // draw this player's money
            setMoneyChar(m_moneyChar[player], m_gt.cash[player]);
            m_font.drawChars(m_moneyChar[player], nameX[player], nameY[player] + 6, m_ng, textColor);

            // draw symbol mode name/money
            if (m_showNames)
                m_font.drawChars(m_symbolName[player], symNameX[player], symNameY[player], m_sg, textColor);
            else
                m_font.drawChars(m_moneyChar[player], symNameX[player], symNameY[player], m_sg, textColor);

            // A first card of -1 means face-down cards; values below -1 mean no cards, so nothing
            // is drawn.
            if (m_gt.playerCards[player][0] == -1) // back of card
            {
                m_ng.drawImage(m_pieces[8], smallCardX[player], smallCardY[player], 0);
                m_ng.drawImage(m_pieces[8], smallCardX[player] + 4, smallCardY[player] + 2, 0);
                m_sg.drawImage(m_pieces[21], symSmallCardX[player], symSmallCardY[player], 0);
                m_sg.drawImage(m_pieces[21], symSmallCardX[player] + 2, symSmallCardY[player] + 2, 0);
            }
            else if (m_gt.playerCards[player][0] >= 0) // card values
            {
                setCard(player, 0, m_gt.playerCards[player][0]);
                setCard(player, 1, m_gt.playerCards[player][1]);
            }

            if (m_gt.bets[player] > 0)
            {
                drawChips(player, chipX[player], chipY[player], m_ng);
                drawSymChips(player, symChipX[player], symChipY[player], m_sg);
            }
        }

        // While the button is moving it is drawn by the animation, not here.
        if ((m_dealer == player) && (!m_moveButton)) // draw dealer button
        {
            m_ng.drawImage(m_pieces[9], dealerX[player], dealerY[player], 0);
            m_sg.drawImage(m_pieces[22], symDealerX[player], symDealerY[player], 0);
        }

        m_updateNormal = true;
        m_updateSymbol = true;
    }

    // switches between money and names on symbol-mode table
    public void redrawNamesOrBalance()
    {
        m_showNames = !m_showNames;
        m_sg.setColor(BGCOLOR);
        for (int i = 0; i < 10; i++)
        {
            int textColor = 1;

            if (m_gt.status[i] > 0)
            {
                if (m_gt.activePlayer == i) // player is to act
                {
                    textColor = 3;
                }
                if (m_gt.status[i] == 2) // player sits out
                {
                    textColor = 2; // yellow player
                }

                // wipe off name/balance
                m_sg.fillRect(symNameX[i], symNameY[i], SYM_NAME_W[i], 7);

                if (m_showNames)
                    m_font.drawChars(m_symbolName[i], symNameX[i], symNameY[i], m_sg, textColor);
                else
                    m_font.drawChars(m_moneyChar[i], symNameX[i], symNameY[i], m_sg, textColor);
            }
        }
    }

    // move table so that the specified player is centered
    public void newFocus(int player)
    {
        // Scroll only when the avatar is within 3 px of either screen edge or past it; a player
        // already in view leaves the table where it is.
        if ((player >= 0) && ((PL_X[player] < 3 - m_scrollX) || (PL_X[player] + AV_W[player] + 3 > DISPLAY_W - m_scrollX)))
        {
            // Centre the avatar; the result is kept between 0 and -77, the pan range of the 205 px
            // wide table on the 128 px wide display.
            m_scrollTarget = DISPLAY_W / 2 - PL_X[player] - AV_W[player] / 2;
            if (m_scrollTarget > 0)
                m_scrollTarget = 0;
            else if (m_scrollTarget < -77)
                m_scrollTarget = -77;
            m_updateNormal = true;
        }
    }

    // find next to act, does not perform actual action
    public void findNextToAct()
    {
        int newPlayer = -1, origPlayer;
        int i;

        if (m_gt.lastActed >= 0)
        {
            // find next player
            origPlayer = (m_gt.lastActed + 1) % 10;

            for (i = 0, newPlayer = origPlayer; i < 10; i++, newPlayer = (newPlayer + 1) % 10)
            {
                // check if player can act
                if (m_gt.playerCards[newPlayer][0] < -1)
                    continue;
                if (m_gt.hasActed[newPlayer] && (m_gt.bets[newPlayer] > 0) && (m_gt.bets[newPlayer] == m_gt.bet))
                    continue;
                if (m_gt.allIn[newPlayer])
                    continue;
                break;
            }
            // If no seat can act, or the found seat already checked with no bet in the round,
            // there is no active player and betting is over.
            if (i == 10) // we've made a full turn
            {
                newPlayer = -1;
            }
            else if ((m_gt.bets[newPlayer] == 0) && (m_gt.bet == 0) && m_gt.hasActed[newPlayer])
            {
                newPlayer = -1; // betting has ended
            }
            m_gt.activePlayer = newPlayer;

            if (m_gt.activePlayer >= 0)
                updatePlayer(m_gt.activePlayer);

            newFocus(m_gt.activePlayer);
        }
    }

    // use four colored decks
    public void use4ColorDeck(boolean value)
    {
        m_4ColDeck = value;
    }

    // draw card on table (player < 0 draws a community card)
    public void setCard(int player, int card, int value)
    {
        int suit = 0;
        int rank = 0;

        if (value >= 0)
        {
            // card suit
            suit = 2 + value / 13;

            // card rank
            rank = value;

            // two-colored deck: the first two suits use the graphics of the last two
            if (!m_4ColDeck)
            {
                if (rank < 13)
                {
                    rank += 13 * 3;
                    suit += 4;
                }
                else if (rank < 26)
                {
                    rank += 13;
                    suit += 4;
                }
            }
        }

        if (player >= 0) // player cards
        {
            if (value < 0) // back of card
            {
                if (card == 0)
                {
                    m_ng.drawImage(m_pieces[8], smallCardX[player], smallCardY[player], 0);
                    m_sg.drawImage(m_pieces[21], symSmallCardX[player], symSmallCardY[player], 0);
                }                
                else
                {
                    m_ng.drawImage(m_pieces[8], smallCardX[player] + 4, smallCardY[player] + 2, 0);
                    m_sg.drawImage(m_pieces[21], symSmallCardX[player] + 2, symSmallCardY[player] + 2, 0);
                }
            }
            else // card value
            {
                // draw big card
                int x = bigCardX[player];
                int y = bigCardY[player];

                // The second card is drawn shifted right and down, over the pieces[1] image, so
                // both cards overlap.
                if (card == 0)
                {
                    m_ng.drawImage(m_pieces[0], x, y, 0);
                }
                else
                {
                    m_ng.drawImage(m_pieces[1], x + 12, y + 3, 0);
                    x += 13;
                    y += 3;
                }
                // draw front of card
                m_ng.drawImage(m_pieces[0], x, y, 0);
                // draw card rank
                m_cardSymbols.setFrame(rank);
                m_cardSymbols.setPosition(x + 2, y + 1);
                m_cardSymbols.paint(m_ng);
                // draw card suit
                m_ng.drawImage(m_pieces[suit], x + 5, y + 8, 0);

                // draw big card (symbol mode)                
                x = symBigCardX[player];
                y = symBigCardY[player];

                if (card == 0)
                    m_sg.drawImage(m_pieces[0], x, y, 0);
                else
                {
                    m_sg.drawImage(m_pieces[1], x + 11, y + 2, 0);
                    x += 12;
                    y += 2;
                }
                // draw front of card
                m_sg.drawImage(m_pieces[0], x, y, 0);

                // draw card rank
                m_cardSymbols.setFrame(rank);
                m_cardSymbols.setPosition(x + 2, y + 1);
                m_cardSymbols.paint(m_sg);

                // draw card suit
                m_sg.drawImage(m_pieces[suit], x + 5, y + 8, 0);
            }
        }
        else // community
        {
            // Community cards are spaced 15 px apart starting from slot 10 of the big-card tables.
            int x = bigCardX[10] + 15 * card;
            int y = bigCardY[10];

            // draw front of card
            m_ng.drawImage(m_pieces[0], x, y, 0);

            // draw card rank
            m_cardSymbols.setFrame(rank);
            m_cardSymbols.setPosition(x + 2, y + 1);
            m_cardSymbols.paint(m_ng);

            // draw card suit
            m_ng.drawImage(m_pieces[suit], x + 5, y + 8, 0);

            // draw the same thing in symbol-mode
            x = symBigCardX[10] + 15 * card;
            y = symBigCardY[10];

            // draw front of card
            m_sg.drawImage(m_pieces[0], x, y, 0);

            // draw card rank
            m_cardSymbols.setFrame(rank);
            m_cardSymbols.setPosition(x + 2, y + 1);
            m_cardSymbols.paint(m_sg);

            // draw card suit
            m_sg.drawImage(m_pieces[suit], x + 5, y + 8, 0);
        }

        m_updateNormal = true;
        m_updateSymbol = true;
    }

    // perform an action and redraw player icon to screen
    public void performAction(int player, int action)
    {
        // The action sets the balloon frame, which shows for one second.
        m_balloonType[player] = action;
        m_balloonTime[player] = System.currentTimeMillis() + 1000;
        m_updateTimer = m_balloonTime[player];

        arrangeChips(player, m_gt.bets[player], true);

        m_gt.lastActed = player;
        m_gt.hasActed[player] = true;

        // update player buttons
        if (m_owner.m_mySeat == player)
            m_owner.m_inTurnChoice = 0;

        // find next player
        findNextToAct();

        // update player actions (text + chips)
        updatePlayer(player);
    }

    // sort a chip stack for the table display
    private void arrangeChips(int player, int bets, boolean fixedLimit)
    {
        // clear chip stacks
        for (int stack = 0; stack < 4; stack++)
            chipStacks[player][stack][0] = 0;

        if (fixedLimit) // small/big bet
        {
            // Fixed-limit bets are split into stacks of at most one limit each, and the limit
            // doubles from round 4 on; up to 4 stacks of 3 chips are made, and anything beyond is
            // not shown.
            int limit = m_gt.lowLimit;
            if (m_gt.round >= 4)
                limit *= 2;

            for (int stack = 0; (bets > 0) && (stack < 4); stack++)
            {
                int maxBet = bets;
                if (maxBet > limit)
                    maxBet = limit;

                // easy-reading table
                int rest = maxBet;
                int level = 7;
                int chip = 0;

                while ((chip < 3) && (rest > 0))
                {
                    // find highest chip value
                    while (CHIPS[level] > rest) level--;

                    //  put into  stack (leave no hand empty sorting by value)
                    chipStacks[player][stack][chip++] = (byte)level;

                    rest -= CHIPS[level];
                }
                // A 0 entry ends the stack; drawChips stops at the first 0, so level 0 (the 1-cent
                // chip) is never drawn and also reads as "no chips".
                if (chip < 3)
                    chipStacks[player][stack][chip] = 0;

                bets -= maxBet;
            }
        }
        else // no-limit
        {
            // easy-reading table
            int rest = bets;
            int stack, chip, level;

            // No-limit fills all 12 slots greedily from one running remainder; for example 630
            // gives 500, 100, 25, 5.
            for (level = 7, stack = 0; stack < 4; stack++)
            {
                for (chip = 0; chip < 3; chip++)
                {
                    if (rest > 0)
                    {
                        // find highest chip value
                        while (CHIPS[level] > rest) level--;

                        // push into stack
                        chipStacks[player][stack][chip] = (byte)level;

                        // subtract total value
                        rest -= CHIPS[level];
                    }
                    else // no more chips necessary
                        chipStacks[player][stack][chip] = 0;
                }
            }
        }
    }

    // draw chip stacks to screen
    private void drawChips(int player, int x, int y, Graphics g)
    {
        for (int i = 0; i < 4; i++)
        {
            // The four stacks sit on a 2x2 grid: bit 0 of i moves 4 px right, bit 1 moves 3 px
            // down; each chip is one pixel higher than the one below.
            int sx = x + 4 * (i & 1);
            int sy = y + 2 + 3 * ((i & 2) >> 1);

            for (int height = 0; height < 3; height++)
            {
                if (chipStacks[player][i][height] > 0)
                    g.drawImage(m_pieces[10 + chipStacks[player][i][height]], sx, sy - height, 0);
                else
                    break;
            }
        }
    }

    // draw chip stacks to screen. symbol mode
    private void drawSymChips(int player, int x, int y, Graphics g)
    {
        for (int i = 0; i < 4; i++)
        {
            if (chipStacks[player][i][0] > 0)
                g.drawImage(m_pieces[23], x + 3 * (i & 1), y + 3 * ((i & 2) >> 1), 0);
        }
    }

    // start a new game hand
    public void newHand()
    {
        clearTable();
    }

    // clear table of all chips and player cards
    public void clearTable()
    {
        for (int i = 0; i < 10; i++)
        {
            // get rid of player cards and player chips
            if (m_gt.status[i] > 0)
            {
                // remove chip stacks
                chipStacks[i][0][0] = 0;
                updatePlayer(i);
            }
        }
        // clear flop cards
        m_ng.setClip(bigCardX[10], bigCardY[10], 74, 16);
        m_ng.drawImage(m_normalBackground, 0, 0, 0);
        m_ng.setClip(0, 0, 205, 120); // manually enlarge clip
        m_sg.setColor(BGCOLOR);
        m_sg.fillRect(symChipX[10], symBigCardY[10], 82, 16);
    }

    // remove button from original position, make it jump to new position
    public void moveButton(int player)
    {
        // The button is animated only in normal and symbol modes with a known previous dealer;
        // otherwise it is placed straight away. The old button is removed in every mode.
        if (m_dealer >= 0)
        {
            m_ng.setClip(dealerX[m_dealer], dealerY[m_dealer], 10, 9);
            m_ng.drawImage(m_normalBackground, 0, 0, 0);
            m_ng.setClip(0, 0, 205, 120);
            m_sg.setColor(BGCOLOR);
            m_sg.fillRect(symDealerX[m_dealer], symDealerY[m_dealer], 8, 8);
        }
        if ((m_dealer >= 0) && (m_mode < 2))
        {
            m_moveButton = true;
        }
        else
        {
            m_ng.drawImage(m_pieces[9], dealerX[player], dealerY[player], 0);
            m_sg.drawImage(m_pieces[22], symDealerX[player], symDealerY[player], 0);
            m_buttonX = dealerX[player];
            m_buttonY = dealerY[player];
            m_symButtonX = symDealerX[player];
            m_symButtonY = symDealerY[player];

            m_moveButton = false;
        }
        m_updateNormal = true;
        m_updateSymbol = true;

        m_dealer = player;
    }

    // animate chips that are being gathered into the pot or being rearranged as winnings
    public void animateChips(int frame, boolean gather)
    {
        m_animateChips = frame;

        m_sg.setColor(BGCOLOR);

        if (gather) // bets being gathered
        {
            // Frame 0 wipes the bets drawn into the backbuffer; frames 1..6 are drawn each update
            // along m_chipPathX/Y; frame 7 redraws the pot and clears the player stacks.
            if (frame == 0) // prepare animation
            {
                for (int player = 0; player < 10; player++)
                {
                    if (chipStacks[player][0][0] > 0) // player has chips
                    {
                        // wipe off chips
                        m_ng.setClip(chipX[player], chipY[player], 8, 9);
                        m_ng.drawImage(m_normalBackground, 0, 0, 0);
                        m_ng.setClip(0, 0, 205, 120);

                        m_sg.fillRect(symChipX[player], symChipY[player], 7, 7);
                    }
                }
            }
            else if (frame == 7) // end animation
            {
                // wipe off bets
                m_ng.setClip(chipX[10], chipY[10], 8, 9);
                m_ng.drawImage(m_normalBackground, 0, 0, 0);
                m_ng.setClip(0, 0, 205, 120);

                m_sg.fillRect(symChipX[10], symChipY[10], 7, 7);

                arrangeChips(10, m_gt.pot, false);
                drawChips(10, chipX[10], chipY[10], m_ng);
                drawSymChips(10, symChipX[10], symChipY[10], m_sg);

                m_animateChips = -1;
                // Clearing the stacks here also ends the per-frame drawing in
                // updateNormal/updateSymbol.
                for (int i = 0; i < 10; i++)
                    chipStacks[i][0][0] = 0;
            }
        }
        else // chips being rearranged as winnings
        {
            if (frame == 7) // end animation
            {
                // wipe pot
                m_ng.setClip(chipX[10], chipY[10], 8, 9);
                m_ng.drawImage(m_normalBackground, 0, 0, 0);
                m_ng.setClip(0, 0, 205, 120);
                m_sg.fillRect(symChipX[10], symChipY[10], 7, 7);
            }
            else if (frame == -1) // replace chips to new place
            {
                for (int player = 0; player < 10; player++)
                {
                    if (chipStacks[player][0][0] > 0) // player has chips
                    {
                        drawChips(player, chipX[player], chipY[player], m_ng);
                        drawSymChips(player, symChipX[player], symChipY[player], m_sg);
                    }
                }
            }
        }
        m_updateNormal = true;
        m_updateSymbol = true;
    }

    // arrange the winnings as chips of the winner and focus on the winner
    public void prepareWin(int player, int bets)
    {
        arrangeChips(player, bets, false);
        newFocus(player);
    }

    // change input mode of table
    public void changeMode(int mode)
    {
        m_lastMode = m_mode;
        m_mode = mode;

        switch (m_mode)
        {
            case CHAT_MODE: // initialize chat mode

                m_g.setColor(BGCOLOR);
                m_g.fillRect(0, 131, DISPLAY_W, 30);

                m_g.setColor(0);
                m_g.drawRect(0, 130, DISPLAY_W - 1, 13);

                m_g.setColor(0xFFFFFF);
                m_g.setFont(m_bigFont);

                // draw commonly used display strings
                if (m_owner.m_mySeat >= 0)
                    m_g.drawString(VARIOUS[0], 1, DISPLAY_H - 13, 0);
                m_g.drawString(VARIOUS[1], DISPLAY_W - 1 - m_bigFont.stringWidth(VARIOUS[1]), DISPLAY_H - 13, 0);

                break;
        }

        // reset update flags
        m_updateNormal = true;
        m_updateSymbol = true;
        m_updateText = true;
        m_updateChatText = true;
        m_updateChatChars = true;
        m_tempChar = 0;
    }

    // return current mode
    public int currentMode()
    {
        return m_mode;
    }

    // return previously used mode
    public int previousMode()
    {
        return m_lastMode;
    }

    // handles user input
    public void processKeys(int k)
    {
        if (m_mode == NORMAL_MODE) // normal mode
        {
            if (k == -3) // pan right
            {
                m_scrollTarget = m_scrollX + 5;
                if (m_scrollTarget > 0)
                    m_scrollTarget = 0;
                m_updateNormal = true;
            }
            else if (k == -4) // pan left
            {
                m_scrollTarget = m_scrollX - 5;
                if (m_scrollTarget < -77)
                    m_scrollTarget = -77;
                m_updateNormal = true;
            }
        }
        else if (m_mode == TEXT_MODE) // text mode
        {
            if (k == -4) // scroll up
            {
                if (m_textScroll > 0)
                {
                    m_textScroll--;
                    m_updateText = true;
                }
            }
            else if (k == -3) // scroll down
            {
                // Scrolling down stops once the last stored line is in view.
                if (m_textScroll + TEXT_ROWS < (m_textB + 32 - m_textA & 31))
                {
                    m_textScroll++;
                    m_updateText = true;
                }
            }
        }
        else if (m_mode == CHAT_MODE) // chat mode
        {
            // Multi-tap input acts only on a change of key, so a held key repeats nothing; k == 0
            // (key released) only records m_lastKey.
            if (k != m_lastKey)
            {
                if (k != 0)
                {
                    if (m_tempChar != 0)
                    {
                        // A different key commits the pending letter; pressing the same key again
                        // cycles through its letters and restarts the 20-tick timeout.
                        if (m_lastNonZeroKey != k)
                        {
                            m_chatChars[m_chatPos] = m_tempChar;
                            m_chatPos++;
                            m_tempChar = 0;
                        }
                        else
                        {
                            m_chatCount++;
                            // Key codes '0'..'9' index TYPE_TABLE by k - 48; the cycle wraps to
                            // the first letter after the last one.
                            if (m_chatCount >= TYPE_TABLE[m_lastNonZeroKey - 48].length)
                                m_chatCount = 0;

                            m_tempChar = TYPE_TABLE[m_lastNonZeroKey - 48][m_chatCount];
                            m_chatTimer = 20;
                        }
                    }
                    if ((m_tempChar == 0) && (m_owner.m_mySeat >= 0))
                    {
                        // New letters are accepted only while the text is under 118 px wide, which
                        // keeps it inside the input box.
                        if ((k >= '0') && (k <= '9') && (m_smallFont.charsWidth(m_chatChars, 0, m_chatPos) < 118))
                        {
                            m_chatCount = 0;
                            m_tempChar = TYPE_TABLE[k - 48][0];
                            m_chatTimer = 20;
                        }
                        else if (((k == -3) || (k == -8)) && (m_chatPos > 0))
                        {
                            m_chatPos--;
                        }
                    }
                    m_lastNonZeroKey = k;
                    m_updateChatChars = true;

                    // -203 leaves chat for the previous mode, and -202 sends the text only if it
                    // is not empty.
                    if (k == -203)
                        m_owner.changeDisplayMode(m_lastMode);
                    else if (k == -202 && m_chatPos > 0)
                    {
                        m_owner.sendChatString(new String(m_chatChars, 0, m_chatPos));
                        m_chatPos = 0;
                    }
                }
            }

            if (k == -1) // scroll up
            {
                if (m_chatTextScroll > 0)
                {
                    m_chatTextScroll--;
                    m_updateChatText = true;
                }
            }
            else if (k == -2) // scroll down
            {
                if (m_chatTextScroll + CHAT_TEXT_ROWS < (m_chatTextB + 32 - m_chatTextA & 31))
                {
                    m_chatTextScroll++;
                    m_updateChatText = true;
                }
            }
        }
        m_lastKey = k;
    }

    // animation update: balloons, button and chip movement, text and chat
    public void update()
    {
        m_counter++;
        m_now = System.currentTimeMillis();

        // update pending stuff
        if ((m_updateTimer != 0) && (m_updateTimer < m_now))
        {
            m_updateTimer = 0;
            m_updateNormal = true;
            m_updateSymbol = true;
        }
        // update names on alternate display mode
        if (m_nameSwitchTime < m_now)
        {
            m_nameSwitchTime = m_now + 6000;
            redrawNamesOrBalance();
            m_updateSymbol = true;
        }

        switch (m_mode)
        {
            case NORMAL_MODE:
                if (m_updateNormal)
                    updateNormal();
                break;
            case SYMBOL_MODE:
                if (m_updateSymbol)
                    updateSymbol();
                break;
            case TEXT_MODE:
                if (m_updateText)
                {
                    updateText(m_texts, m_textModes, m_textA, m_textScroll, m_textB, 107, TEXT_ROWS, false);
                }
                m_updateText = false;
                break;
            case CHAT_MODE:

                if (m_updateChatText)
                    updateText(m_chatTexts, m_chatTextModes, m_chatTextA, m_chatTextScroll, m_chatTextB, CHAT_Y, CHAT_TEXT_ROWS, true);

                m_updateChatText = false;

                // update() counts down the typing timeout; when it reaches zero the pending letter
                // is committed just as a different key would commit it.
                if (m_chatTimer > 0)
                {
                    m_chatTimer--;
                    if (m_chatTimer == 0) // end of typing period
                    {
                        if (m_tempChar != 0)
                        {
                            m_chatChars[m_chatPos++] = m_tempChar;
                            m_updateChatChars = true;
                            m_tempChar = 0;
                        }
                    }
                }
                if (m_updateChatChars && (m_owner.m_mySeat >= 0)) // don't allow chat until seated
                {
                    m_g.setColor(0xFFFFFF);
                    m_g.fillRect(1, CHAT_Y + 1, DISPLAY_W - 2, 12);
                    m_g.setFont(m_smallFont);
                    m_g.setColor(0x000000);
                    m_g.drawChars(m_chatChars, 0, m_chatPos, 2, CHAT_Y + 2, 0);
                    int endsOn = 2 + m_smallFont.charsWidth(m_chatChars, 0, m_chatPos);

                    // The pending letter is drawn highlighted in CHATCURSOR; when nothing is
                    // pending a bar cursor is drawn at the end of the text.
                    if (m_tempChar != 0)
                    {
                        m_g.setColor(CHATCURSOR);
                        m_g.fillRect(endsOn, CHAT_Y + 1, m_smallFont.charWidth(m_tempChar) + 1, 12);
                        m_g.setColor(0xFFFFFF);
                        m_g.drawChar(m_tempChar, endsOn, CHAT_Y + 2, 0);
                    }
                    else // pipe
                        m_g.drawLine(endsOn, CHAT_Y + 2, endsOn, CHAT_Y + 10);
                    m_updateChatChars = false;
                }
                break;
        }
    }

    // display new info text on screen
    public void setText(String stuff, int mode)
    {
        int space = -1, lastSpace = -1;
        String nextLine = null;
        String line = stuff;

        // Lines wider than 121 px are split at the last space that still fits; with no such space
        // the whole line is kept and may be clipped.
        if (m_smallFont.stringWidth(stuff) > 121)
        {
            space = stuff.indexOf(' ');
            while ((space >= 0) && (m_smallFont.substringWidth(stuff, 0, space) < 121))
            {
                lastSpace = space;
                space = stuff.indexOf(' ', lastSpace + 1);
            }
            if (lastSpace >= 0) // move the rest to the following line
            {
                nextLine = line.substring(lastSpace + 1);
                line = line.substring(0, lastSpace);
            }
        }
        // Log lines live in a 32-slot ring: m_textA is the oldest entry, m_textB the next free
        // slot, and "& 31" wraps indices, so at most 31 lines are kept and A == B means empty.
        m_texts[m_textB] = line;
        m_textModes[m_textB] = mode;

        // move the text scroll as well
        m_textB = m_textB + 1 & 31;
        // The ring is full when B catches up with A; the oldest line is dropped and the scroll
        // offset is pulled back one so the view stays on the same lines.
        if (m_textB == m_textA)
        {
            m_textA = m_textA + 1 & 31;
            if (m_textScroll > 0)
                m_textScroll--;
        }

        // scroll automatically if at bottom
        int i2 = m_textB + 32 - m_textA & 31;
        // Only follow new text when the view was already showing the last rows; a user who
        // scrolled up keeps the position.
        if (m_textScroll == i2 - TEXT_ROWS - 1)
            m_textScroll = i2 - TEXT_ROWS;

        m_updateText = true;

        // new remark in chat
        if (mode == 1)
        {
            // Chat lines (mode 1) go into a second 32-slot ring with the same rules as the log
            // ring above.
            m_chatTexts[m_chatTextB] = line;
            m_chatTextModes[m_chatTextB] = mode;

            m_chatTextB = m_chatTextB + 1 & 31;
            if (m_chatTextB == m_chatTextA)
            {
                m_chatTextA = m_chatTextA + 1 & 31;
                if (m_chatTextScroll > 0)
                    m_chatTextScroll--;
            }

            // scroll automatically if at bottom
            int j2 = m_chatTextB + 32 - m_chatTextA & 31;
            if (m_chatTextScroll == j2 - CHAT_TEXT_ROWS - 1)
                m_chatTextScroll = j2 - CHAT_TEXT_ROWS;

            m_updateChatText = true;
        }
        // addition to list
        if (nextLine != null)
            setText(nextLine, mode);
    }

    // dealer move animation on normal mode
    private void buttonMove()
    {
        // The button moves 4 px per axis per frame and snaps when within 4 px; once both axes
        // arrive it is drawn into both backbuffers and the move ends.
        if (m_buttonX < dealerX[m_dealer] - 4) // near 4 px, move to destination
            m_buttonX += 4;
        else if (m_buttonX > dealerX[m_dealer] + 4)
            m_buttonX -= 4;
        else
            m_buttonX = dealerX[m_dealer];

        if (m_buttonY < dealerY[m_dealer] - 4)
            m_buttonY += 4;
        else if (m_buttonY > dealerY[m_dealer] + 4)
            m_buttonY -= 4;
        else
        {
            m_buttonY = dealerY[m_dealer];
            if (m_buttonX == dealerX[m_dealer]) // button moved to destination
            {
                m_moveButton = false;
                m_ng.drawImage(m_pieces[9], m_buttonX, m_buttonY, 0);
                m_sg.drawImage(m_pieces[22], symDealerX[m_dealer], symDealerY[m_dealer], 0);
            }
        }
        m_updateNormal = true;
        // While moving, the button is drawn over the screen, not into the backbuffer, so the old
        // position leaves no trace.
        m_g.drawImage(m_pieces[9], m_buttonX + m_scrollX, m_buttonY, 0);
    }

    // dealer move animation on symbol mode
    private void symButtonMove()
    {
        if (m_symButtonX < symDealerX[m_dealer] - 4) // near 4 px, move to destination
            m_symButtonX += 4;
        else if (m_symButtonX > symDealerX[m_dealer] + 4)
            m_symButtonX -= 4;
        else
            m_symButtonX = symDealerX[m_dealer];

        if (m_symButtonY < symDealerY[m_dealer] - 4)
            m_symButtonY += 4;
        else if (m_symButtonY > symDealerY[m_dealer] + 4)
            m_symButtonY -= 4;
        else
        {
            m_symButtonY = symDealerY[m_dealer];
            if (m_symButtonX == symDealerX[m_dealer]) // button moved to destination
            {
                m_moveButton = false;
                m_ng.drawImage(m_pieces[9], dealerX[m_dealer], dealerY[m_dealer], 0);
                m_sg.drawImage(m_pieces[22], m_symButtonX, m_symButtonY, 0);
            }
        }
        m_updateSymbol = true;
        m_g.drawImage(m_pieces[22], m_symButtonX, m_symButtonY, 0);
    }

    // draw screen in normal mode
    private void updateNormal()
    {
        m_updateNormal = false;

        // update scroll
        if (m_scrollX <= m_scrollTarget - 4)
        {
            m_scrollX += 4;
            m_updateNormal = true;
        }
        else if (m_scrollX >= m_scrollTarget + 4)
        {
            m_scrollX -= 4;
            m_updateNormal = true;
        }
        else
            m_scrollX = m_scrollTarget;

        // draw table
        m_g.drawImage(m_normalScreen, m_scrollX, 0, 0);

        if (m_moveButton)
            buttonMove();

        // draw chips
        if (m_animateChips >= 0)
        {
            for (int i = 0; i < 10; i++)
            {
                // Only stacks that are non-empty at their first slot are animated, matching the
                // test used when the bets were wiped.
                if (chipStacks[i][0][0] > 0) // player's bets being gathered
                {
                    drawChips(i, m_chipPathX[i][m_animateChips] + m_scrollX, m_chipPathY[i][m_animateChips], m_g);
                }
            }
        }
        for (int i = 0; i < 10; i++)
        {
            if (m_balloonType[i] >= 0)
            {
                // Balloons last until m_balloonTime, 1 s after the action; performAction sets
                // m_updateTimer so the screen is redrawn after they expire.
                if (m_balloonTime[i] < m_now)
                {
                    // die balloon
                    m_balloonType[i] = -1;
                }
                else
                {
                    m_g.drawImage(m_pieces[29], BALLOON_X[i] + m_scrollX, BALLOON_Y[i], 0);
                    m_actions.setFrame(m_balloonType[i]);
                    m_actions.setPosition(BALLOON_X[i] + m_scrollX + 3, BALLOON_Y[i] + 2);
                    m_actions.paint(m_g);
                }
            }
        }
    }

    // draw graphics to screen in symbol mode
    private void updateSymbol()
    {
        m_updateSymbol = false;

        // draw table
        m_g.drawImage(m_symbolScreen, 0, 0, 0);
        if (m_moveButton)
            symButtonMove();

        // draw chips
        if (m_animateChips >= 0)
        {
            for (int i = 0; i < 10; i++)
            {
                if (chipStacks[i][0][0] > 0) // player's bets being gathered
                {
                    drawSymChips(i, m_symChipPathX[i][m_animateChips], m_symChipPathY[i][m_animateChips], m_g);
                }
            }
        }
        for (int i = 0; i < 10; i++)
        {
            if (m_balloonType[i] >= 0)
            {
                if (m_balloonTime[i] < m_now)
                {
                    // die balloon
                    m_balloonType[i] = -1;
                }
                else
                {
                    m_g.drawImage(m_pieces[29], SYMBALLOON_X[i], SYMBALLOON_Y[i], 0);
                    m_actions.setFrame(m_balloonType[i]);
                    m_actions.setPosition(SYMBALLOON_X[i] + 3, SYMBALLOON_Y[i] + 2);
                    m_actions.paint(m_g);
                }
            }
        }
    }

    // insert a number into character array
    private void setMoneyChar(char[] chars, int value)
    {
        // Value is in cents; at 1,000,000 and above it is divided by 1000 and shown with a 'K'
        // suffix, and again with 'M', so digits stay within the 10-char buffer.
        int cents = 0, units = value, thousands = 0;

        if (units >= 1000000)
        {
            units /= 1000;
            thousands = 'K';

            if (units >= 1000000)
            {
                units /= 1000;
                thousands = 'M';
            }
        }
        // Cents are shown only below 100000 cents (1000 dollars); for example 123456 shows
        // "$1234", while 12345 shows "$123.45".
        if (units < 100000) // never show cents from $1,000 up
            cents = units % 100;

        units /= 100; // whole dollars

        // dollar sign
        chars[0] = '$';

        // count dollars
        int rest = units;
        // len starts at 2 to count the '$' plus one digit; each further digit adds one, so 1234
        // dollars gives len 5.
        int len = 2;

        while (rest > 9)
        {
            rest /= 10;
            len++;
        }
        rest = units;

        // put dollars
        for (int i = len; i > 1; i--)
        {
            chars[i - 1] = (char)('0' + rest % 10);
            rest /= 10;
        }
        // Zero cents are omitted, so 500 shows "$5" rather than "$5.00".
        if (cents > 0) // put cents
        {
            chars[len++] = '.';
            chars[len++] = (char)('0' + cents / 10);
            chars[len++] = (char)('0' + cents % 10);
        }
        if (thousands != 0)
            chars[len++] = (char)thousands;

        // terminating character
        chars[len] = '\0';
    }

    // draw lines of text on screen, used by text and chat modes
    private void updateText(String[] text, int[] modes, int a, int scroll, int b, int
                                windowHeight, int rows, boolean chat)
    {
        m_g.setFont(m_smallFont);
        m_g.setColor(BGCOLOR);
        m_g.fillRect(0, 0, DISPLAY_W - 6, windowHeight);
        m_g.setColor(0xFFFFFF);

        int i = 0, k;
        // Rows start at a + scroll and stop at b or after `rows` lines, wrapping through the
        // 32-slot ring.
        for (k = 0, i = a + scroll & 31; (k < rows) && (i != b); k++, i = i + 1 & 31)
        {
            if ((modes[i] == 0) || (modes[i] == 1))
                m_g.drawString(text[i], 1, k * TEXT_ROW_H, 0);
            // Mode 1 text is drawn twice, one pixel apart vertically, which makes it look bold.
            if (modes[i] == 1)
                m_g.drawString(text[i], 1, k * TEXT_ROW_H + 1, 0);
            else if (modes[i] == 2)
            {
                // Mode 2 text is right-aligned against the scrollbar and a rule fills the space on
                // its left.
                int textX = DISPLAY_W - 7 - m_smallFont.stringWidth(text[i]);

                m_g.drawLine(0, k * TEXT_ROW_H + 5, textX - 2, k * TEXT_ROW_H + 5);
                m_g.drawString(text[i], textX, k * TEXT_ROW_H, 0);
            }
        }

        // draw edge
        m_g.setColor(0);
        m_g.fillRect(DISPLAY_W - 6, 0, 6, windowHeight);

        if (chat)
        {
            m_g.drawImage(m_pieces[24], DISPLAY_W - 6, 2, 0);
            m_g.drawImage(m_pieces[25], DISPLAY_W - 6, windowHeight - 4, 0);
        }
        else
        {
            m_g.drawImage(m_pieces[26], DISPLAY_W - 5, 1, 0);
            m_g.drawImage(m_pieces[27], DISPLAY_W - 5, windowHeight - 6, 0);
        }
        // draw scrollbar
        if (a != b)
        {
            m_g.setColor(SCROLLBAR);

            // The thumb top is proportional to scroll over the stored line count; the 7 px margins
            // leave room for the arrow pieces drawn at each end.
            int top = 7 + scroll * (windowHeight - 14) / (b + 32 - a & 31);
            // i is where the drawing loop stopped, so (b - i) lines below the view set the bottom
            // of the thumb.
            int bottom = windowHeight - 7 - (b + 32 - i & 31) * (windowHeight - 14) / (b + 32 - a & 31);

            m_g.fillRect(DISPLAY_W - 5, top, 4, bottom - top);
        }
    }

    // constructor
    public TableHandler(MobilePokerCanvas owner, MicroFont font, Font smallFont, Font bigFont,
                        Graphics g, Image[] avatars, Image[] halos, Image[] sharedPieces)
    {
        m_owner = owner;
        m_font = font;
        m_smallFont = smallFont;
        m_bigFont = bigFont;
        m_g = g;
        try
        {
            // normal mode background
            m_normalBackground = Image.createImage("/emptytable.png");

            // symbol mode background
            m_symbolBackground = Image.createImage("/symboltable.png");

            // card symbols
            m_cardSymbols = new Sprite(Image.createImage("/tablecards.png"), 7, 7);

            // balloon actions
            m_actions = new Sprite(Image.createImage("/actions.png"), 19, 5);

            // sync shared graphic objects
            m_pieces = sharedPieces;
            m_avatars = avatars;
            m_halos = halos;
        }
        catch (Exception ex)
        {
            // A failed image load is only printed, and the class goes on with null images.
            ex.printStackTrace();
        }
        // initialize animation path (interpolate straight path)
        for (int i = 0; i < 10; i++)
        {
            for (int j = 0; j < 8; j++)
            {
                // Straight-line path from each seat to the pot in 8 steps; for seat 0, x = 30 + j
                // * (63 - 30) / 8, so j = 4 gives 46.
                m_chipPathX[i][j] = chipX[i] + j * (chipX[10] - chipX[i]) / 8;
                m_chipPathY[i][j] = chipY[i] + j * (chipY[10] - chipY[i]) / 8;
                m_symChipPathX[i][j] = symChipX[i] + j * (symChipX[10] - symChipX[i]) / 8;
                m_symChipPathY[i][j] = symChipY[i] + j * (symChipY[10] - symChipY[i]) / 8;
            }
        }
        // Offscreen backbuffers: 205 px wide for the normal table, which scrolls, and 128 px wide
        // for the symbol table, which does not.
        m_normalScreen = Image.createImage(205, 120);
        m_ng = m_normalScreen.getGraphics();

        m_symbolScreen = Image.createImage(128, 120);
        m_sg = m_symbolScreen.getGraphics();
    }
}
