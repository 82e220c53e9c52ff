/*
 * Checks AiPlayer.evaluateHand and AiPlayer.selectFiveCards on seven-card deals built with c. Both
 * value and select read their arguments as five board cards followed by two hole cards. select
 * passes evaluateHand's result to selectFiveCards. The tests rely on the hand category sitting in
 * the value's bits from 20 up, with the lower bits ordering hands within one category.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The hand rules the game rests on: AiPlayer.evaluateHand and selectFiveCards. */
public class HandRulesTest {

    // rank 0 is a deuce and 12 an ace; suit 0..3
    static int c(int rank, int suit) {
        // Cards are numbered 0..51 by suit, then rank, so c(12, 0) is 12 and c(0, 1) is 13; card %
        // 13 recovers the rank.
        return suit * 13 + rank;
    }

    static int value(int... cards) {
        // Cards 5 and 6 become the hole cards and 0 to 4 the board; the count 5 makes evaluateHand
        // use every board card.
        return AiPlayer.evaluateHand(new int[]{cards[5], cards[6]}, new int[]{cards[0], cards[1], cards[2], cards[3], cards[4]}, 5);
    }

    @Test
    public void ranksEachCategoryAndOrdersHandsWithinOne() {
        int[] hands = {
            value(c(0, 0), c(2, 1), c(5, 2), c(7, 3), c(9, 0), c(11, 1), c(1, 2)),   // high card
            value(c(0, 0), c(0, 1), c(5, 2), c(7, 3), c(9, 0), c(11, 1), c(2, 2)),   // a pair
            value(c(0, 0), c(0, 1), c(5, 2), c(5, 3), c(9, 0), c(11, 1), c(2, 2)),   // two pair
            value(c(0, 0), c(0, 1), c(0, 2), c(5, 3), c(9, 0), c(11, 1), c(2, 2)),   // three of a kind
            value(c(3, 0), c(4, 1), c(5, 2), c(6, 3), c(7, 0), c(11, 1), c(0, 2)),   // a straight
            value(c(0, 0), c(3, 0), c(5, 0), c(7, 0), c(9, 0), c(11, 1), c(2, 2)),   // a flush
            value(c(0, 0), c(0, 1), c(0, 2), c(5, 3), c(5, 0), c(11, 1), c(2, 2)),   // a full house
            value(c(0, 0), c(0, 1), c(0, 2), c(0, 3), c(5, 0), c(11, 1), c(2, 2)),   // four of a kind
            value(c(3, 0), c(4, 0), c(5, 0), c(6, 0), c(7, 0), c(11, 1), c(0, 2)),   // a straight flush
            value(c(8, 0), c(9, 0), c(10, 0), c(11, 0), c(12, 0), c(0, 1), c(1, 2)), // a royal straight flush
        };
        for (int i = 0; i < hands.length; i++) {
            // The royal straight flush at index 9 needs a category of its own, above the straight
            // flush at 8.
            assertEquals(i, hands[i] >> 20);
            if (i > 0) {
                assertTrue(hands[i] > hands[i - 1]);
            }
        }
        int kings = value(c(11, 0), c(11, 1), c(5, 2), c(7, 3), c(9, 0), c(0, 1), c(2, 2));
        int queens = value(c(10, 0), c(10, 1), c(5, 2), c(7, 3), c(9, 0), c(0, 1), c(2, 2));
        int queensAceKicker = value(c(10, 0), c(10, 1), c(5, 2), c(7, 3), c(12, 0), c(0, 1), c(2, 2));
        assertTrue(kings > queensAceKicker && queensAceKicker > queens);
        // Ace, deuce, trey, four, five: the ace plays low and gives a straight (category 4), which
        // the six-high straight must beat.
        int wheel = value(c(12, 0), c(0, 1), c(1, 2), c(2, 3), c(3, 0), c(9, 1), c(7, 2));
        int sixHigh = value(c(4, 0), c(0, 1), c(1, 2), c(2, 3), c(3, 0), c(9, 1), c(7, 2));
        assertEquals(4, wheel >> 20);
        assertTrue(sixHigh > wheel);
        // board cards not yet dealt do not count
        int[] board = {c(5, 0), c(7, 1), c(9, 2), c(0, 3), c(0, 2)};
        // With a count of 3, only 7, 9 and jackless board cards 5, 7, 9 join the deuce and king in
        // hand, giving high card; with 5, the two board deuces make three deuces.
        assertEquals(0, AiPlayer.evaluateHand(new int[]{c(0, 0), c(11, 1)}, board, 3) >> 20);
        assertEquals(3, AiPlayer.evaluateHand(new int[]{c(0, 0), c(11, 1)}, board, 5) >> 20);
    }

    static int[] select(int... cards) {
        int[] hole = {cards[5], cards[6]};
        int[] board = {cards[0], cards[1], cards[2], cards[3], cards[4]};
        byte[] five = AiPlayer.selectFiveCards(hole, board, AiPlayer.evaluateHand(hole, board, 5));
        int[] out = new int[5];
        for (int i = 0; i < 5; i++) {
            out[i] = five[i];
        }
        return out;
    }

    @Test
    public void selectsTheFiveCardsOfTheBestHand() {
        assertArrayEquals(new int[]{c(9, 0), c(7, 0), c(5, 0), c(3, 0), c(0, 0)},
                select(c(0, 0), c(3, 0), c(5, 0), c(7, 0), c(9, 0), c(11, 1), c(2, 2)));
        assertArrayEquals(new int[]{c(7, 0), c(6, 3), c(5, 2), c(4, 1), c(3, 0)},
                select(c(3, 0), c(4, 1), c(5, 2), c(6, 3), c(7, 0), c(11, 1), c(0, 2)));
        int[] fullHouse = select(c(0, 0), c(0, 1), c(0, 2), c(5, 3), c(5, 0), c(11, 1), c(2, 2));
        for (int i = 0; i < 5; i++) {
            // The full house lists the three deuces first, then the pair of sevens (rank 5).
            assertEquals(i < 3 ? 0 : 5, fullHouse[i] % 13);
        }
        int[] twoPair = select(c(0, 0), c(0, 1), c(5, 2), c(5, 3), c(9, 0), c(11, 1), c(2, 2));
        // Two pair lists the higher pair, then the lower one, then the king as kicker ahead of the
        // jack.
        assertArrayEquals(new int[]{5, 5, 0, 0, 11}, new int[]{twoPair[0] % 13, twoPair[1] % 13, twoPair[2] % 13, twoPair[3] % 13, twoPair[4] % 13});
    }
}
