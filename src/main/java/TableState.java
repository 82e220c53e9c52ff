/**
 * Holds one table's state for ten seats: per-seat cards, status, stack, bet, flags and names, plus
 * five board cards, pot, limits and dealer. The empty markers are -2 for hole cards and -1 for
 * board cards and for the dealer, active and last acting seats, so readers test for negative
 * values. reset restores those markers for a new hand.
 */
public class TableState {

    public int handNumber;
    public int lastHandNumber;
    public int minBuyIn;
    public int maxBuyIn;

    public int limit;


    public int dealerSeat;

    public int street;

    public int pot;

    public int betToMatch;

    public int rake;


    public int[][] seatCards;
    public int[] boardCards;
    public int[] seatStatus;
    public int[] seatStacks;
    public int[] seatBets;

    public boolean[] seatActed;
    public boolean[] seatAllIn;
    public String[] seatNames;

    public int activeSeat;
    public int lastActedSeat;

    public TableState() {
        this.dealerSeat = -1;
        this.seatCards = new int[10][2];
        this.boardCards = new int[]{-1, -1, -1, -1, -1};
        this.seatStatus = new int[10];
        this.seatStacks = new int[10];
        this.seatBets = new int[10];
        this.seatActed = new boolean[10];
        this.seatAllIn = new boolean[10];
        this.seatNames = new String[10];
        this.activeSeat = -1;
        this.lastActedSeat = -1;

        // Every hole-card slot starts at -2, the same marker reset writes back.
        for(int i = 0; i < 10; ++i)
            for(int j = 0; j < 2; ++j)
                this.seatCards[i][j] = -2;

    }

    /**
     * Clears cards, board, all-in flags and raiser markers for a new hand. Stacks, bets, names,
     * occupancy and seatActed are kept.
     */
    public void reset(int handId) {
        this.handNumber = handId;
        this.street = 0;
        this.activeSeat = -1;
        this.lastActedSeat = -1;

        for(int i = 0; i < 10; ++i) {
            for(int j = 0; j < 2; ++j)
                this.seatCards[i][j] = -2;

            this.seatAllIn[i] = false;
        }

        for(int i = 0; i < 5; ++i)
            this.boardCards[i] = -1;

    }

}
