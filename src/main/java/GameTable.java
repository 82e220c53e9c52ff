// NB: We initialize playerCards to -2, 0-51 are different cards

class GameTable
{
    public int hand;
    public int lastHand;
    public int minBuyin;
    public int maxBuyin;
    public int lowLimit;
    public int dealer = -1;
    public int round;
    public int pot;
    public int bet;
    public int rake;
    public int[][] playerCards = new int[10][2];
    public int[] communityCards =
            {-1, -1, -1, -1, -1};
    public int[] status = new int[10];
    public int[] cash = new int[10];
    public int[] bets = new int[10];
    public boolean[] hasActed =
        new boolean[10];
    public boolean[] allIn = new boolean[10];
    public String[] nickname = new String[10];

    public int activePlayer =
        -1; // the seat number of the active player
    public int lastActed =
        -1; // the seat number of the last player who acted

    public GameTable()
    {
        for (int i = 0; i < 10; i++)
        {
            for (int j = 0; j < 2; j++)
            {
                playerCards[i][j] = -2; // no card; 0-51 are valid card numbers
            }
        }
    }

    public void newHand(int hand)
    {
        this.hand = hand;
        for (int i = 0; i < 10; i++)
        {
            for (int j = 0; j < 2; j++)
            {
                playerCards[i][j] = -2; // no card; 0-51 are valid card numbers
            }
            allIn[i] = false;
        }
        round = 0;
        activePlayer = -1;
        lastActed = -1;
        for (int i = 0; i < 5; i++)
        {
            communityCards[i] = -1;
        }
    }
}
