/*
 * Draws text with a bitmap font held in one image of 7x7 cells, which a Sprite cuts into frames.
 * Each character from ASCII 32 to 127 maps through CHAR_INDEX to a cell number, and CHAR_WIDTH
 * gives how far to advance after that cell. The measuring methods add these widths to a starting
 * one pixel, and the drawing methods paint one frame per character. Each colour is a separate run
 * of NUM_CELLS cells, chosen by the spriteNum offset. The char array methods stop at a '\0'
 * terminator, which cropChars writes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

class MicroFont
{
    // Font image is 7x7 for all characters
    private  Sprite m_charSprites;

    // Cell size and number of character cells per font colour
    private final int CELL_HEIGHT = 7;
    private final int CELL_WIDTH = 7;
    private final int NUM_CELLS = 52;

    /**
     * The index is the character code minus 32, so a character below 32 or above 127 falls outside
     * the table and throws. Unlisted symbols map to cell 0, and upper and lower case letters share
     * cells 1 to 26.
     */
    private final int[] CHAR_INDEX = // The ASCII range [32, 127]
            {
                    0, 29, 0, 47, 36, 0, 0, 0, 50, 51, 34, 33, 28, 32, 27, 49,
                    37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 35, 0, 0, 0, 0, 48,

                    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,		13, 14, 15,
                    16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,			0, 0, 0, 0, 30,

                    0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,		13, 14, 15,
                    16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,			0, 0, 0, 31, 0
            };

    // The width of each character cell in pixels
    private final int[] CHAR_WIDTH =
            {
                    3, 4, 4, 4, 4, 3, 3, 4, 4, 2, 4, 4, 3, 4, 4, 4,
                    4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 2, 3, 2, 3, 6,

                    3, 4, 4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6,
                    4, 3, 4, 4
            };


    // The image holds NUM_CELLS character cells for each font colour
    public MicroFont(Image img)
    {
        m_charSprites = new Sprite(img, CELL_WIDTH, CELL_HEIGHT);
    }

    public int stringWidth(String str)
    {
        int strWidth = 1; // one extra pixel of spacing
        // For "Hi": 'H' maps to cell 8 and 'i' to cell 9, so the width is 1 + 4 + 2 = 7 pixels.
        for (int i = 0, len = str.length(); i < len; ++i)
            strWidth += CHAR_WIDTH[CHAR_INDEX[str.charAt(i) - 32]];
        return strWidth;
    }

    public int charsWidth(char[] str)
    {
        int i = 0;
        int strWidth = 1; // one extra pixel of spacing
        // the array is terminated by '\0'
        while (str[i] != '\0')
            strWidth += CHAR_WIDTH[CHAR_INDEX[str[i++] - 32]];
        return strWidth;
    }

    public String truncate(String str, int maxWidth)
    {
        int lastGood = 0;
        int i, width = 1; // one extra pixel of spacing
        int len = str.length();
        for (i = 0; i < len; ++i)
        {
            width += CHAR_WIDTH[CHAR_INDEX[str.charAt(i) - 32]];
            // lastGood ends as the last index whose running width stays below maxWidth - 6. If no
            // character fits, it stays 0 and one character is kept.
            if (width < maxWidth - 6)
                lastGood = i;
        }
        // A string exactly maxWidth wide is returned whole; a wider one is cut after lastGood,
        // which leaves about six pixels spare.
        if (width > maxWidth)
            len = lastGood + 1;
        return str.substring(0, len);
    }

    public void drawString(String str, int startX, int startY,
                           Graphics g, int spriteNum)
    {
        int len = str.length();
        // Turns the colour number into the first frame of that colour's run of cells.
        spriteNum *= NUM_CELLS;
        for (int i = 0; i < len; ++i)
        {
            m_charSprites.setPosition(startX, startY);

            int xVariation = 0;

            xVariation = CHAR_INDEX[str.charAt(i) - 32];
            m_charSprites.setFrame(xVariation + spriteNum);

            m_charSprites.paint(g);

            // The advance is the character's own width, not the 7-pixel cell, so the spacing is
            // proportional.
            startX += CHAR_WIDTH[xVariation];

        }
    }

    public void drawChars(char[] str, int startX, int startY,
                          Graphics g, int spriteNum)
    {
        int i = 0;
        spriteNum *= NUM_CELLS;
        while (str[i] != '\0')
        {
            m_charSprites.setPosition(startX, startY);

            int xVariation = CHAR_INDEX[str[i++] - 32];

            m_charSprites.setFrame(xVariation + spriteNum);

            m_charSprites.paint(g);
            startX += CHAR_WIDTH[xVariation];

        }
    }

    public void drawChar(char car, int xOrigin, int yOrigin, Graphics g)
    {
        m_charSprites.setPosition(xOrigin, yOrigin);
        // No colour offset is added, so this always draws from the first colour run.
        m_charSprites.setFrame(CHAR_INDEX[car - 32]);
        m_charSprites.paint(g);
    }

    public void cropChars(String text, char[] chars, int boundingWidth)
    {
        int count = 0;
        int width = 1; // one extra pixel of spacing
        int lastGood = -1;
        for (int i = 0, len = text.length(); i < len; ++i)
        {
            // The caller provides a large enough array
            chars[i] = text.charAt(i);
            width += CHAR_WIDTH[CHAR_INDEX[chars[i] - 32]];
            // lastGood is the first index whose running width goes past boundingWidth - 6.
            if (lastGood < 0 && width > boundingWidth - 6)
            {
                lastGood = i;
            }
            count = i + 1;
        }
        if (width > boundingWidth)
        {
            // When the whole text is too wide, the character at lastGood becomes '~' to mark the
            // cut. chars needs text.length() + 1 slots, because the terminator is written after
            // the last copied character.
            chars[lastGood] = '~';
            count = lastGood + 1;
        }
        chars[count] = '\0';
    }
}
