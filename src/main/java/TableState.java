/**
 * Snapshot of a 10-seat table. A seat card of -2 means no card, and a board slot of -1 means
 * empty. The card-filling code in GameClient relies on both being negative.
 */
public class TableState {

    public int handNumber;
    public int previousHandNumber;
    public int potSize;
    public int currentBet;

    public int blindLevel;


    public int actingSeat;

    public int street;

    public int handFlags;

    public int raiseCount;

    public int actionCount;


    public int[][] seatCards;
    public int[] boardCards;
    public int[] seatOccupied;
    public int[] seatStacks;
    public int[] seatBets;

    public boolean[] seatFolded;
    public boolean[] seatAllIn;
    public String[] seatNames;

    public int lastRaiser;
    public int lastAggressor;

    public TableState() {
        this.actingSeat = -1;
        this.seatCards = new int[10][2];
        this.boardCards = new int[]{-1, -1, -1, -1, -1};
        this.seatOccupied = new int[10];
        this.seatStacks = new int[10];
        this.seatBets = new int[10];
        this.seatFolded = new boolean[10];
        this.seatAllIn = new boolean[10];
        this.seatNames = new String[10];
        this.lastRaiser = -1;
        this.lastAggressor = -1;

        for(int i = 0; i < 10; ++i)
            for(int j = 0; j < 2; ++j)
                this.seatCards[i][j] = -2;

    }

    /**
     * Clears cards, board, all-in flags and raiser markers for a new hand. Stacks, bets, names,
     * occupancy and seatFolded are kept.
     */
    public void reset(int handId) {
        this.handNumber = handId;
        this.street = 0;
        this.lastRaiser = -1;
        this.lastAggressor = -1;

        for(int i = 0; i < 10; ++i) {
            for(int j = 0; j < 2; ++j)
                this.seatCards[i][j] = -2;

            this.seatAllIn[i] = false;
        }

        for(int i = 0; i < 5; ++i)
            this.boardCards[i] = -1;

    }

}
