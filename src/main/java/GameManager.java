/*
 * Runs an offline ten-seat limit hold'em table. The caller polls stepForward repeatedly, and each
 * call moves the hand one step through the stages held in round: blinds, four betting rounds,
 * showdown and payout. Per-seat state is kept in parallel arrays indexed by seat, and status tells
 * whether a seat is empty, sitting out, waiting, owing blinds, active, all-in or folded. Actions
 * come in through act from the user interface, or through makeDecision for computer seats, and
 * every action that moves money goes through updateMoney and updatePotAndRake. Cards, prompts and
 * results go out through comm.m_owner, and computeHand packs a hand's category and ranks into one
 * int that compares directly.
 */
import java.util.Random;

class GameManager
{
    /**
     * A computer player seated by sitDown at seat s takes NAMES[s], so each of the ten seats has
     * one fixed name.
     */
    final static String[] NAMES = { "Adam", "Bob", "Claire", "David", "Emma",
                                    "Frank", "Greg", "Harold", "Irene", "Jake" };
    final static int[] CHIPS = { 1, 5, 25, 100, 500, 2500, 10000, 50000 };
    /**
     * Skill per seat used by makeDecision: 0 ignores the cards and acts at random, while 1 and 2
     * follow the charts and then apply random deviations of different sizes.
     */
    final static int[] difficulty = { 2, 1, 0, 1, 0, 2, 2, 1, 1, 2 };
    /**
     * stepForward seats computer players until numSeated reaches this, keeping one seat fewer
     * while the user has no seat.
     */
    int maxPlayers;
    /**
     * Bet size on the pre-flop and flop rounds, doubled on the turn and river; it is also the
     * amount of the big blind.
     */
    int limit;
    int smallBlindCost;
    int tableUnit; // smallest chip unit used at this table
    /**
     * Live money the seat has put in over the whole hand, not counting dead blinds; reportWinners
     * and defaultWin cap each seat's winnings by comparing these levels.
     */
    int[] betLevel = new int[10]; // for side pots
    /**
     * Reset to zero at the end of every betting round; a seat whose bets is below bet still owes
     * money.
     */
    int[] bets     = new int[10]; // for this round
    /**
     * Values set in this class: 0 empty, 1 sitting out, 2 sitting in and waiting, 3 in the next
     * hand but not yet past the blinds, 4 active, 5 all-in, 6 folded; the test (status & 254) == 4
     * matches 4 or 5.
     */
    int[] status   = new int[10]; // current status of this player
    int[] cash     = new int[10]; // how much money each player has
    /**
     * Lowered by every amount the seat pays in, through updateMoney.
     */
    int[] result   = new int[10]; // used for calculating running totals
    int bigBlind, smallBlind;
    /**
     * A negative value means no hand has got past the blind stage yet, so case 0 chooses the
     * button by dealing one card per player.
     */
    int lastBigBlind = -1;
    int lastSmallBlind;
    int handNumber;
    int round; // 0=new hand, 1=blinds, 2=pre-flop, 3=flop, 4=turn, 5=river, 6=show, 7=hand over
    /**
     * -1 until the first hand picks a dealer.
     */
    int dealer = -1;
    /**
     * waitFor is the seat whose answer is pending, or -1, and while it is set stepForward prompts
     * nobody else; lastToBet is the last bettor or raiser of the round, or -1, and decides who
     * shows first; lastToAct is where the search for the next actor resumes.
     */
    int waitFor, lastToBet, lastToAct;
    /**
     * Dead small blinds posted by returning players; this amount is added to the sum every seat
     * can win.
     */
    int deadBlinds;
    /**
     * bet is the highest bets value in this round and betUnit the fixed bet size of the round;
     * bestHand and bestBet hold the best hand shown at showdown and that player's betLevel.
     */
    int bestBet, bet, betUnit, bestHand;
    /**
     * pot holds live and dead money together and is reported to the interface with the rake taken
     * off.
     */
    int pot, tablePot;
    int stackBase;
    /**
     * -1 while the user holds no seat; sitDown with a non-null name sets it.
     */
    int mySeat = -1;
    int numSeated;
    int[] tableCards = new int[5];
    /**
     * -2 marks a card slot not yet dealt in this hand.
     */
    int[][] playerCards = new int[10][2];
    int[] handValues = new int[10];
    boolean[] hasShown = new boolean[10];
    boolean[] paySmallBlind = new boolean[10];
    boolean[] payBigBlind = new boolean[10];
    boolean[] hasActed = new boolean[10];
    boolean[] hasPlayed = new boolean[10];
    boolean leaveNext;
    /**
     * Static, so every GameManager draws from the same generator, which is seeded from the clock.
     */
    static Random rnd = new Random(System.currentTimeMillis());
    /**
     * Earliest time in milliseconds at which stepForward may seat another computer player.
     */
    long nextSitDown;
    /**
     * handFinished frees a seat once a positive value here has passed; a value of zero never
     * triggers.
     */
    long[] leaveTimes = new long[10];
    /**
     * One row per winner: amount won, seat, and hand category (-1 when the pot was won without a
     * showdown).
     */
    int[][] winInfo = new int[10][3];
    /**
     * Rake currently taken from the pot, always a whole number of table units, so it is a multiple
     * of tableUnit.
     */
    int rake;
    /**
     * Cap on the rake in table units, set per hand from the number of players.
     */
    int maxRake;
    OfflineComm comm;

    // for "decision" making
    static int[] reRaiseBeforeFlop = { 204, 187, 170, 153 };
    /**
     * Each chart holds hand codes in the form built in makeDecision and is searched with
     * cardMatch. Because of how cardMatch compares, an entry without the suited flag also matches
     * the suited hand of the same ranks.
     */
    static int[] raiseBeforeFlop = { 136, 458, 457, 442, 203, 119, 408, 425, 441, 456, 202 };
    static int[] raiseOnButton = { 391, 186, 102, 424, 374, 407, 201, 440 };
    static int[] callOneBetOnly = { 85, 357, 423, 390, 185, 169, 152, 340, 373, 455, 454, 453, 452, 451,
        450, 449, 448, 323, 0, 44, 200, 51, 356, 184, 168, 306, 439, 406, 339, 34, 151, 289, 135, 17,
        118, 322, 0, 438, 437, 436, 435, 434, 433, 432, 389, 422 };
    static int[] callOneBetOnButton = { 101, 305, 199, 167, 84, 272, 372, 355, 150, 405, 67, 50, 338, 183, 134 };
    static int[] raiseFromBigBlind = { 204, 187, 170, 153, 136, 119, 102, 459, 203, 458, 202, 442, 457, 456 };
    static int[] reRaiseFromBigBlind = { 204, 187, 170, 153, 459, 203 };
    static int[] latePosition = { 186, 185, 184, 169 };
    static int[] mediumCallOneBetOnly = { 372, 355, 405, 338, 199, 167, 150, 134, 288, 272, 101, 84, 67, 50, 183 };
    static int[] shortReRaiseBeforeFlop = { 459, 203, 458, 202, 442, 457, 456 };
    static int[] shortRaiseBeforeFlop = { 184, 186, 185, 169 };
    static int[] shortCallOneBetOnly = { 101, 305, 199, 167, 84, 288, 272, 372, 355, 150, 405, 67, 50, 338, 183, 134 };
    /**
     * What each seat did pre-flop in this hand: 0 nothing, 1 called, 2 bet or raised. makeDecision
     * still reads it in the later rounds.
     */
    private int[] lastPreFlopAction = new int[10];

    public GameManager(OfflineComm c, int limit, int maxPlayers)
    {
        comm = c;
        this.limit = limit;
        this.maxPlayers = maxPlayers;
        // The first computer player can sit down ten seconds after the table is created.
        nextSitDown = System.currentTimeMillis() + 10000;

        if (limit < 500)
            tableUnit = 25;
        else
            tableUnit = 100;
        // The small blind is half the limit, rounded down to whole table units. Limit 200 uses
        // unit 25 and gives 25 * (200 / 50) = 100; limit 250 gives 25 * 5 = 125; limit 1000 uses
        // unit 100 and gives 100 * 5 = 500.
        smallBlindCost = tableUnit * (limit / (2 * tableUnit));
    }

    // the following outlines what needs to be done, depending on what stage of the hand we're in ...

    public void stepForward()
    {
        // Each call does at most one step of the current stage and then returns, so the caller has
        // to keep calling. Stages 2 to 5 share one betting routine, and round 7 does nothing until
        // handFinished sets round back to 0.
        switch (round)
        {
        case 0:
            {
                // a new hand starts once at least two seated players are sitting in
                int i, j, k;
                // Every status of 2 or more counts here, which includes seats that are waiting,
                // seats in a hand and seats that folded in the last hand.
                for (i = 0, j = 0; i < 10; i++) if (status[i] > 1) j++;
                if (j > 1)
                {
                    // prepare for a new hand by "clearing" everything, and if necessary, sending out hole cards first
                    handNumber++;
                    waitFor = -1; round = 1;
                    for (rake = 0, i = 0; i < 10; i++)
                    {
                        // Clears hole cards, bets and pre-flop history for every seat, including
                        // empty ones, so no value carries over from the last hand.
                        playerCards[i][0] = -2; playerCards[i][1] = -2;
                        bets[i] = 0; betLevel[i] = 0;
                        if (status[i] > 1)
                        {
                            // Every seat that is sitting in moves to 3, so it has to pass through
                            // the blind stage before it is dealt in; seats sitting out keep their
                            // status.
                            status[i] = 3; hasShown[i] = false;
                        }
                        handValues[i] = 0;
                        lastPreFlopAction[i] = 0;
                    }
                    for (i = 0; i < 5; i++) tableCards[i] = -2;
                    if (lastBigBlind < 0)
                    {
                        // first hand: deal one card each to decide who gets the button
                        maxRake = 1;
                        int bestValue = -1;
                        for (i = 0; i < 10; i++)
                        {
                            if (status[i] == 3)
                            {
                                // determine hole cards
                                j = 1;
                                // Redraws until no earlier seat in this deal holds the same card;
                                // j counts the clashes found.
                                while (j > 0)
                                {
                                    playerCards[i][0] = (rnd.nextInt() & 65535) % 52;
                                    for (j = 0, k = 0; k < i; k++)
                                        if (status[k] == 3)
                                            if (playerCards[k][0] == playerCards[i][0]) j++;
                                }
                                comm.m_owner.giveCard(playerCards[i][0], i);
                                // Rank times 100 decides first, and the card number, which grows
                                // with suit, only breaks ties. Card 51 scores 12 * 100 + 51 = 1251
                                // and beats card 25 at 1225, though both have rank 12.
                                k = (playerCards[i][0] % 13) * 100 + playerCards[i][0]; // rank first, suit breaks ties
                                if (k > bestValue)
                                {
                                    bestValue = k;
                                    dealer = i;
                                }
                            }
                        }
                        // The small blind is the nearest lower-numbered seat at status 3, and on
                        // this first hand the dealer also posts the big blind.
                        smallBlind = (dealer + 9) % 10;
                        while (status[smallBlind] < 3) smallBlind = (smallBlind + 9) % 10;
                        bigBlind = dealer;
                        paySmallBlind[smallBlind] = true;
                        payBigBlind[bigBlind] = true; payBigBlind[smallBlind] = false; paySmallBlind[bigBlind] = false;
                        comm.pause(2000);
                    }
                    else
                    {
                        // From the second hand on, the last small blind takes the button. The last
                        // big blind becomes the small blind, because the loop below stops when it
                        // reaches lastBigBlind.
                        dealer = lastSmallBlind;
                        for (i = (lastSmallBlind + 1) % 10; i != lastBigBlind; i = (i + 1) % 10)
                        {
                            // anyone left between last small and big blind gets a dead small
                            paySmallBlind[i] = hasPlayed[i];
                            // A seat the blinds pass over sits this hand out, but only while more
                            // than two players would remain. j is lowered each time so the player
                            // count stays correct.
                            if (status[i] == 3 && j > 2)
                            {
                                // sits out this hand
                                status[i] = 2;
                                j--;
                            }
                        }
                        paySmallBlind[i] = hasPlayed[i];
                        smallBlind = i;
                        // A new small blind who also owes a big blind, or a dealer who owes any
                        // blind, is sat out in the same way, again only while more than two
                        // players remain.
                        if (payBigBlind[smallBlind] && status[smallBlind] > 2 && j > 2)
                        {
                            status[smallBlind] = 2; j--;
                        }
                        if ((payBigBlind[dealer] || paySmallBlind[dealer]) && status[dealer] > 2 && j > 2)
                        {
                            status[dealer] = 2; j--;
                        }
                        // the rake limit depends on the number of players in the hand
                        if (j == 2)
                        {
                            maxRake = 1;
                        }
                        else if (j <= 5)
                        {
                            maxRake = 2;
                        }
                        else
                        {
                            maxRake = 3;
                        }
                        // the big blind goes to the next player in the hand after the small blind
                        i = (smallBlind + 1) % 10;
                        k = 0;
                        // Each seat skipped on the way, meaning any seat not at status 3, is
                        // marked as owing a big blind for when it returns. k stops the walk after
                        // ten seats.
                        while (status[i] != 3 && k < 10)
                        {
                            payBigBlind[i] = true;
                            i = (i + 1) % 10; k++;
                        }
                        bigBlind = i;
                        payBigBlind[i] = true; paySmallBlind[i] = false;
                    }
                    // Per-hand totals are reset only after the blinds are placed. newHand,
                    // setButton and newRound then tell the interface that the hand has begun.
                    deadBlinds = 0; bestBet = 0; bet = 0; bestHand = 0; pot = 0; tablePot = 0;
                    waitFor = -1; lastToBet = -1; lastToAct = -1;
                    comm.m_owner.newHand(handNumber);
                    comm.m_owner.setButton(dealer);
                    comm.m_owner.newRound();
                }
            }
            break;

        case 1:
            {
                // collect the blinds from the players still waiting to enter the hand, then deal the hole cards
                int i, j, k;
                // j counts the seats in the hand, and k counts those still at status 3, which have
                // not yet posted or been admitted.
                for (j = 0, k = 0, i = 0; i < 10; i++)
                {
                    if (status[i] > 2)
                    {
                        j++;
                        if (status[i] < 4)
                            k++;
                    }
                }
                if (k > 0)
                {
                    // there are still blinds to be paid
                    i = (dealer + 1) % 10;
                    k = 0;
                    while (status[i] != 3 && k < 10)
                    {
                        i = (i + 1) % 10; k++;
                    }
                    // The check on waitFor keeps the user from being prompted twice while their
                    // blind request is still open.
                    if ((paySmallBlind[i] || payBigBlind[i]) && waitFor != i)
                    {
                        if (i == mySeat && !comm.m_owner.m_autoBlind)
                        {
                            // The user is asked for the total owed, with 22 seconds to answer:
                            // smallBlindCost if a small blind is owed, plus limit if the big blind
                            // is owed.
                            k = 0;
                            if (paySmallBlind[i]) k += smallBlindCost;
                            if (payBigBlind[i]) k += limit;
                            comm.m_owner.makeBlindRequest(k, i, System.currentTimeMillis() + 22000);
                            waitFor = i;
                        }
                        else
                        {
                            // computer players, and the user with automatic blinds, pay right away
                            doBlind(i);
                        }
                    }
                    else
                    {
                        // A seat that owes nothing enters the hand directly. A seat still being
                        // waited on stays at 3, so later calls return to it until doBlind or a
                        // fold moves it on.
                        if (waitFor != i)
                            status[i] = 4;
                    }
                }
                else
                {
                    // everyone is ready to go, so get things ready and start dealing
                    lastBigBlind = bigBlind;
                    lastSmallBlind = smallBlind;
                    for (i = 0; i < 10; i++) hasActed[i] = false;
                    comm.m_owner.newRound(); dealCards(); round = 2;
                    lastToAct = bigBlind;
                }
            }
            break;

        case 7:
            break;

        case 6:
            {
                // find the next player in the hand who has not shown yet
                int i, j, k;
                // Showing starts with the last bettor of the river, or left of the dealer if
                // nobody bet. hasShown makes sure no player is visited twice.
                if (lastToBet < 0)
                    i = (dealer + 1) % 10;
                else
                    i = lastToBet;
                k = 0;
                while (k < 10 && (hasShown[i] || status[i] < 4 || status[i] > 5))
                {
                    i = (i + 1) % 10; k++;
                }
                // a player who cannot win mucks instead of showing
                if (k < 10)
                {
                    // Passing 6 leaves all five table cards in place, because computeHand replaces
                    // only slots from round up to 4 with placeholders.
                    handValues[i] = computeHand(playerCards[i], tableCards, 6); // (so can get ranking of cards at end)
                    // A player who is not all-in, has put in no more than the best shown hand's
                    // player, and holds a lower hand mucks. All-in players always reach doShow.
                    if (status[i] <= 4 && betLevel[i] <= bestBet && handValues[i] < bestHand)
                    {
                        status[i] = 6;
                        comm.pause(1000);
                        comm.m_owner.makeFold(i);
                    }
                    else
                        doShow(i);
                }
                else
                {
                    // Once every remaining player has shown or mucked, the pot is paid out and the
                    // hand ends.
                    round = 7; reportWinners();
                }
            }
            break;

        case 2:
        case 3:
        case 4:
        case 5:
            {
                // modify the bet unit based on the round (not taking all-in situations into account)
                int i, j, k;
                // Pre-flop and flop use limit as the bet size, and turn and river use twice that.
                if (round < 4)
                    betUnit = limit;
                else
                    betUnit = limit * 2;
                // count the players still in the hand (including all-in players)
                for (j = 0, i = 0; i < 10; i++)
                    if (status[i] == 4 || status[i] == 5)
                        j++;
                if (j > 1)
                {
                    // there are at least two players in the hand, so find out who gets the next action
                    i = (lastToAct + 1) % 10;
                    k = 0;
                    while (k < 10 &&
                        !(status[i] == 4 && (hasActed[i] == false || (hasActed[i] && bets[i] < bet))))
                    {
                        i = (i + 1) % 10; k++;
                    }
                    // if we need to prompt a human player for an action or figure out ourself what action to take
                    if (k < 10 && waitFor < 0)
                    {
                        // raise is allowed if it is permitted in the round and if player could afford a call
                        boolean canRaise = (bet < 7 * betUnit / 2 && cash[i] > bet - bets[i]);
                        // also need to make sure there is at least one player who can be bet against (i.e. another player who is not all-in)
                        for (j = 0, k = 0; k < 10; k++)
                            if (k != i && (status[k] & 254) == 4)
                                j += cash[k];
                        if (j == 0) canRaise = false;
                        // now make a decision
                        waitFor = i;
                        // The user is only prompted here and answers later through act. A computer
                        // player decides and acts within this call, because makeDecision ends in
                        // one of the do methods, which clear waitFor.
                        if (i == mySeat)
                        {
                            // let user enter the desired action
                            int raiseTo = canRaise ? (Math.min(bet + betUnit, 4 * betUnit) - bets[i]) : 0;
                            comm.m_owner.myTurnToAct(bet - bets[i], raiseTo, System.currentTimeMillis() + 22000);
                        }
                        else
                            // the other players have to make decisions based on the conditions at the table
                            makeDecision(i, canRaise);
                    }
                    else if (waitFor < 0)
                    {
                        // the betting round is finished
                        round++;
                        updatePotAndRake(0);
                        comm.m_owner.updatePot(pot - rake);
                        // The next betting round starts with the seat after the dealer.
                        lastToAct = dealer;
                        if (round < 6)
                            comm.m_owner.newRound();
                        // with fewer than two players able to bet, nobody needs to act any more
                        for (j = 0, k = 0, i = 0; i < 10; i++)
                        {
                            if (status[i] == 4 || status[i] == 5)
                            {
                                j++;
                                if (status[i] == 4) k++;
                            }
                        }
                        for (i = 0; i < 10; i++)
                        {
                            hasActed[i] = (k < 2 && j > 1);
                            bets[i] = 0;
                        }
                        bet = 0;
                        if (round < 6)
                        {
                            lastToBet = -1;
                            // Shows the new board cards: entering round 3 shows table cards 0 to
                            // 2, round 4 shows card 3 and round 5 shows card 4.
                            i = (round < 4) ? 0 : (round - 1);
                            while (i < round)
                                comm.m_owner.giveCard(tableCards[i++], -1);
                        }
                        else
                        {
                            // On entering round 6, the first player to show is found and shown
                            // here, and case 6 handles the others.
                            if (lastToBet < 0)
                            {
                                // if there was no bet, the show hand starts with the seat to the left of the dealer
                                i = (dealer + 1) % 10;
                            }
                            else
                                i = lastToBet;

                            for (k = 0; status[i] < 4 || status[i] > 5 && k < 10; i = (i + 1) % 10, k++);

                            // Passing 5 also leaves every table card in place, the same as the 6
                            // used in case 6.
                            handValues[i] = computeHand(playerCards[i], tableCards, 5);
                            doShow(i);
                        }
                    }
                }
                else
                {
                    // Fewer than two players are left, so the remaining one takes the pot without
                    // a showdown.
                    comm.m_owner.updatePot(pot - rake);
                    defaultWin();
                }
            }
        }

        // see if we need to sit someone down; while the user is not seated, one seat is kept free
        if (((mySeat < 0 && numSeated < maxPlayers - 1) || (mySeat >= 0 && numSeated < maxPlayers)) &&
            nextSitDown < System.currentTimeMillis())
        {
            // The random seat may already be taken. In that case nothing happens in this call, and
            // a later call tries another seat.
            int r = (rnd.nextInt() & 16777215) % 10;
            if (status[r] == 0)
            {
                sitDown(r, null);
                nextSitDown = System.currentTimeMillis() + 15000;
            }
        }
    }

    // the following perform actions requested by the user interface or by the computer players

    public void act(int action, int seat)
    {
        // Action 0 folds. Action 1 calls if the seat is behind and checks otherwise. Any other
        // value posts a blind when one is owed in round 1, and otherwise bets when level with the
        // current bet or raises when behind it.
        if (action == 0)
            doFold(seat);
        else if (action == 1)
        {
            if (bets[seat] < bet)
                doCall(seat);
            else
                doCheck(seat);
        }
        else if (round == 1 && (paySmallBlind[seat] || payBigBlind[seat]))
            doBlind(seat);
        else
        {
            if (bets[seat] == bet)
                doBet(seat);
            else
                doRaise(seat);
        }
    }

    public void sitDown(int seat, String name)
    {
        // A null name means a computer player. It gets its seat's name and a bankroll of 30 to 50
        // limits, because (rnd & 65535) % 21 is between 0 and 20.
        if (name == null)
        {
            comm.m_owner.makeSitDown(seat, NAMES[seat], 0);
            int v = 30 + (rnd.nextInt() & 65535) % 21;
            reserveMoney(seat, limit * v);
            comm.m_owner.makeSitInOut(seat, 1);
            status[seat] = 2;
            // The computer player leaves at a random time up to 524287 ms later, which
            // handFinished checks at the end of a hand.
            leaveTimes[seat] = System.currentTimeMillis() + (rnd.nextInt() & 524287);
        }
        else // this is for signals from interface, i.e for our own player
        {
            // The user starts sitting out with no money; reserveMoney and sitInOut have to be
            // called before the user can play.
            mySeat = seat;
            status[seat] = 1;
            cash[seat] = 0;
        }
        // numSeated counts both computer players and the user, and handFinished lowers it when a
        // seat is freed.
        numSeated++;
    }

    public void sitInOut(int seat, boolean active)
    {
        // Sitting in sets status 2, so the seat joins at the next hand's case 0.
        status[seat] = active ? 2 : 1;
    }

    public void reserveMoney(int seat, int amount)
    {
        // Replaces the seat's cash rather than adding to it.
        cash[seat] = amount;
        comm.m_owner.makeReserve(seat, amount);
    }

    public void tryToLeave()
    {
        // With no seat, the user leaves at once. During a hand, leaveNext makes doFold or
        // handFinished free the seat later. Otherwise the user leaves now.
        if (mySeat < 0)
            comm.m_owner.makeLeave(-1);
        else if (status[mySeat] > 1 && status[mySeat] < 6)
            leaveNext = true;
        else
            comm.m_owner.makeLeave(mySeat);
    }

    private void doShow(int seat)
    {
        hasShown[seat] = true;
        // the best hand shown so far, and what it bet, decide who may muck after it
        if (handValues[seat] > bestHand)
        {
            bestHand = handValues[seat]; bestBet = betLevel[seat];
        }
        comm.m_owner.giveCard(playerCards[seat][0], seat); comm.m_owner.giveCard(playerCards[seat][1], seat);
    }

    private void reportWinners()
    {
        int i, j, k, l, index = 0, highestBet = 0;
        int[][] psc = new int[10][2]; // hand values and seat
        int[] pot_attainable_amount = new int[10];
        int[] pot_win = new int[10];
        // The rake comes off first, so at most pot - rake is paid out.
        int pot_left = pot - rake;
        for (i = 0; i < 10; i++)
        {
            // assume this player can win everything
            pot_attainable_amount[i] = deadBlinds;
            for (j = 0; j < 10; j++)
                pot_attainable_amount[i] += Math.min(betLevel[i], betLevel[j]);
            // adjust for rake
            pot_attainable_amount[i] -= Math.min(tableUnit * Math.min(maxRake, pot_attainable_amount[i] / 2000), rake);
            // keep track of the highest amount anyone can win
            if (pot_attainable_amount[i] > highestBet) highestBet = pot_attainable_amount[i];
        }
        i = (dealer + 1) % 10;
        for (j = 0, l = 0; l < 10; l++)
        {
            // Seats that folded, are waiting or are empty get value 0, so they can never be among
            // the winners of a layer while a live hand remains.
            if (status[i] > 3 && status[i] < 6)
                // only players still in the hand can win
                psc[l][0] = handValues[i];
            else
                psc[l][0] = 0;
            psc[l][1] = i; j += psc[l][0];
            i = (i + 1) % 10;
        }
        // nobody has a hand value, so there is nothing to distribute
        if (j == 0) pot_left = 0;

        // Each pass pays one layer of the pot to the best remaining hand or hands, up to the
        // amount every tied winner can claim. It then drops players whose claim is used up, and
        // stops when the pot is empty or after ten passes.
        for (; pot_left > 0 && index < 10; index++)
        {
            // Sorts the list by hand value, highest first, moving each seat together with its
            // value.
            for (i = 0; i < 10 - 1; i++)
                for (j = i + 1; j < 10; j++)
                    if (psc[i][0] < psc[j][0])
                    {
                        k = psc[i][0]; psc[i][0] = psc[j][0]; psc[j][0] = k;
                        k = psc[i][1]; psc[i][1] = psc[j][1]; psc[j][1] = k;
                    }
            k = psc[0][0]; // highest hand value
            // l becomes the smallest claim among the tied best hands, but no more than what is
            // left of the pot.
            for (i = 0, l = pot_left; i < 10 && psc[i][0] == k; i++)
                if (pot_attainable_amount[psc[i][1]] < l) l = pot_attainable_amount[psc[i][1]];
            int winners = i; // number of players sharing the best hand
            j = l;
            for (i = 0; i < winners; i++)
            {
                // Each winner gets an equal share in whole table units, and the rest is handed out
                // one unit at a time from the top of the sorted list. For l 375, two winners and
                // unit 25, each gets 25 * 7 = 175 and the first gets 25 more.
                pot_win[psc[i][1]] += tableUnit * (l / (winners * tableUnit));
                j -= tableUnit * (l / (winners * tableUnit));
            }
            for (i = 0; j > 0; i++)
            {
                pot_win[psc[i][1]] += tableUnit;
                j -= tableUnit;
            }
            // Every seat's claim shrinks by the layer just paid. A seat whose claim reaches zero
            // has its hand value cleared, so it cannot win later layers.
            for (i = 0; i < 10; i++)
            {
                    pot_attainable_amount[psc[i][1]] -= l;
                if (pot_attainable_amount[psc[i][1]] <= 0)
                    psc[i][0] = 0;
            }
            pot_left -= l;
        }
        // update money and build the win info for the user interface
        j = (dealer + 1) % 10;
        k = 0;
        for (i = 0; i < 10; i++)
        {
            if (pot_win[j] > 0)
            {
                cash[j] += pot_win[j];
                winInfo[k][0] = pot_win[j];
                winInfo[k][1] = j;
                winInfo[k++][2] = handValues[j] >> 20;
            }
            j = (j + 1) % 10;
        }
        comm.m_owner.makeWin(winInfo, k);
        handFinished();
    }

    private void defaultWin()
    {
        // The first seat still in the hand is the winner. It takes the dead money plus, from each
        // seat, up to its own betLevel, less the rake, and setting i to 10 ends the search.
        int i, j, l = deadBlinds;
        stackBase = betUnit;
        for (i = 0; i < 10; i++)
            if (status[i] > 3 && status[i] < 6)
            {
                for (j = 0; j < 10; j++)
                    l += Math.min(betLevel[i], betLevel[j]);
                l -= rake; cash[i] += l;
                winInfo[0][0] = l;
                winInfo[0][1] = i; winInfo[0][2] = -1; // no hand to show
                i = 10;
            }
        round = 7;
        comm.m_owner.makeWin(winInfo, 1);
        handFinished();
    }

    private void handFinished()
    {
        long l = System.currentTimeMillis();
        for (int i = 0; i < 10; i++)
        {
            // A seat is freed when it is all-in with no money left, when its positive leave time
            // has passed, or when it is the user's seat and the user asked to leave. Each freed
            // seat also puts off the next computer seating by 15 seconds.
            if (((status[i] == 5 && cash[i] == 0) || (status[i] > 2 && leaveTimes[i] > 0 && leaveTimes[i] < l) || (i == mySeat && leaveNext)))
            {
                comm.m_owner.makeSitInOut(i, 2); comm.m_owner.makeLeave(i);
                status[i] = 0; nextSitDown = System.currentTimeMillis() + 15000;
                numSeated--;
            }
        }
        comm.pause(1000);
        // Going back to round 0 lets the next stepForward start a new hand.
        round = 0;
    }

    private void updatePotAndRake(int adjust)
    {
        // Rake is taken only from the flop on. adjust is left out of the amount used to work out
        // the rake, and the pot sent to the interface is net of rake.
        if (round >= 3)
        {
            // Example: a pot of 4500 with unit 25 and maxRake 2 gives 25 * min(2, 2) = 50, and a
            // pot of 1900 gives no rake.
            rake = tableUnit * Math.min(maxRake, (pot - adjust) / 2000);
            comm.m_owner.setRake(rake);
        }
        comm.m_owner.setPot(pot - rake);
    }

    private void doBlind(int seat)
    {
        int a = 0, b = 0;
        // a = live blind, b = dead blind
        hasPlayed[seat] = true;
        // A big blind is live for limit. A small blind is live only for the seat in the small
        // blind position, and dead for a seat making up a missed one. A returning player who owes
        // both posts limit live plus smallBlindCost dead.
        if (payBigBlind[seat]) a = limit;
        if (paySmallBlind[seat])
        {
            if (smallBlind != seat)
                b = smallBlindCost;
            else
                a = smallBlindCost;
        }
        // Posting a blind puts the seat into the hand.
        status[seat] = 4;
        updateMoney(seat, a, b);
        waitFor = -1; paySmallBlind[seat] = false; payBigBlind[seat] = false;
        // A seat left with no money by the blind goes all-in, or doAllIn folds it if nothing live
        // went in.
        if (cash[seat] == 0)
            doAllIn(seat);
        else
            comm.m_owner.makeBet(betLevel[seat], seat);
    }

    public void doAllIn(int seat)
    {
        // a player with nothing in the pot before the cards are dealt is folded instead
        if (round <= 1 && bets[seat] <= 0)
        {
            doFold(seat);
        }
        else
        {
            status[seat] = 5;
            hasActed[seat] = true;
            comm.m_owner.makeAllIn(seat);
        }
    }

    public void doFold(int seat)
    {
        status[seat] = 6;
        hasActed[seat] = true; lastToAct = seat; waitFor = -1;
        comm.m_owner.makeFold(seat);
        // When the user has asked to leave, folding frees the seat at once: status 1, sit-out,
        // then leave.
        if (seat == mySeat && leaveNext)
        {
            status[seat] = 1; comm.m_owner.makeSitInOut(seat, 2);
            comm.m_owner.makeLeave(seat);
        }
    }

    public void doCheck(int seat)
    {
        hasActed[seat] = true; lastToAct = seat; waitFor = -1;
        comm.m_owner.makeCheck(seat);
    }

    public void doCall(int seat)
    {
        // v, the amount owed, is taken before updateMoney raises bets[seat] to bet. If the player
        // cannot cover it, updateMoney takes all remaining cash and doAllIn follows.
        int v = bet - bets[seat];
        updateMoney(seat, bet, 0);
        hasActed[seat] = true;
        lastToAct = seat;
        if (cash[seat] == 0)
            doAllIn(seat);
        else
            comm.m_owner.makeCall(seat, v);
        waitFor = -1;
        // Records the pre-flop call that makeDecision reads in later rounds.
        if (round == 2) lastPreFlopAction[seat] = 1;
        updatePotAndRake(0);
    }

    public void doBet(int seat)
    {
        int v = bet;
        // A bet adds one betUnit on top of what the seat already has in this round.
        updateMoney(seat, bets[seat] + betUnit, 0);
        hasActed[seat] = true;
        lastToAct = seat;
        if (cash[seat] == 0)
            doAllIn(seat);
        else
            comm.m_owner.makeBet(betUnit, seat);
        lastToBet = seat;
        waitFor = -1;
        if (round == 2) lastPreFlopAction[seat] = 2;
        // Passes the amount by which this bet raised the round's top bet, so that increase is left
        // out of the rake calculation.
        updatePotAndRake(bets[seat] - v);
    }

    public void doRaise(int seat)
    {
        int v = bet, w = bets[seat];
        // A raise sets the seat's total for the round to one unit above the current bet. The
        // interface is told the amount actually added, bets[seat] - w.
        updateMoney(seat, bet + betUnit, 0);
        hasActed[seat] = true;
        lastToAct = seat;
        if (cash[seat] == 0)
            doAllIn(seat);
        else
            comm.m_owner.makeBet(bets[seat] - w, seat);
        lastToBet = seat;
        waitFor = -1;
        if (round == 2) lastPreFlopAction[seat] = 2;
        updatePotAndRake(bets[seat] - v);
    }

    /**
     * a is the live total the seat should have in this round, and b is dead money on top of it.
     * Both branches add what was actually paid to pot, and bet then follows the seat's new total.
     */
    void updateMoney(int seat, int a, int b)
    {
        // In the normal case, with bets 100 and a call to 200, a + b - bets = 100 is paid,
        // betLevel grows by 100 and bets becomes 200.
        if (cash[seat] < a + b - bets[seat])
        {
            // not enough money to cover this bet, so the player goes in with what is left
            result[seat] -= cash[seat];
            if (cash[seat] >= b)
            {
                // the dead part is paid first
                cash[seat] -= b; tablePot += b; deadBlinds += b; pot += b;
            }
            else
            {
                // not even enough for the dead part
                tablePot += cash[seat]; pot += cash[seat]; deadBlinds += cash[seat]; cash[seat] = 0;
            }
            if (cash[seat] > 0)
            {
                // the rest goes in as a live bet
                betLevel[seat] += cash[seat]; bets[seat] += cash[seat]; pot += cash[seat];
            }
            cash[seat] = 0;
        }
        else
        {
            // there is enough money to cover the bet
            cash[seat] -= a + b - bets[seat];
            result[seat] -= a + b - bets[seat];
            pot += a + b - bets[seat]; betLevel[seat] += a - bets[seat];
            tablePot += b; bets[seat] = a; deadBlinds += b;
        }
        bet = Math.max(bet, bets[seat]);
    }

    private void dealCards()
    {
        // deal the cards into one big list from which we can pick
        byte[] f = new byte[52];
        int c = 52, i, j, k, m;
        for (i = 0; i < 52; i++) f[i] = (byte)i;
        // The five board cards are drawn before any hole card and stay hidden until stepForward
        // shows them round by round.
        for (i = 0; i < 5; i++)
        {
            j = (rnd.nextInt() & 65535) % c;
            tableCards[i] = f[j]; c--; f[j] = f[c];
        }

        for (i = 0; i < 2; i++)
        {
            // Deals two passes around the table, starting at the seat after the dealer, to seats
            // at status 4 or 5. Only the user's own cards are sent face up; every other card goes
            // out as -1.
            j = (dealer + 1) % 10; k = 0;
            while (k < 10)
            {
                if ((status[j] & 254) == 4)
                {
                    // pick a card and move the last remaining one into its place so no card is dealt twice
                    m = (rnd.nextInt() & 65535) % c;
                    playerCards[j][i] = f[m]; c--; f[m] = f[c];
                    if (j == mySeat)
                        comm.m_owner.giveCard(playerCards[j][i], j);
                    else
                        comm.m_owner.giveCard(-1, j);
                }
                j = (j + 1) % 10; k++;
            }
        }
    }

    private boolean cardMatch(int e, int[] l)
    {
        boolean gotIt = false;
        for (int i = 0; i < l.length && !gotIt; i++)
        {
            // Matches when the low eight bits are equal and e is not smaller. So a code with 256
            // added for suited cards also matches the same ranks listed without it, but an
            // unsuited code never matches a suited entry.
            if ((e & 255) == (l[i] & 255) && e >= l[i])
                gotIt = true;
        }
        return gotIt;
    }

    public void makeDecision(int who, boolean okayNow)
    {
        // Decision code: 0 folds, 1 checks or calls, 2 bets or raises.
        int result = 0;
        int i = rnd.nextInt();
        // j is the bet level in bet units, 0 when nobody has bet this round; k is 1 when the seat
        // owes money.
        int j = bet / betUnit;
        int k = bets[who] < bet ? 1 : 0;
        int l, m;
        int t = 0; // position: 1 = button, 2 = small blind, 3 = big blind
        int high = playerCards[who][0], low = playerCards[who][1];
        // order the hole cards by rank, higher first
        if (low % 13 > high % 13)
        {
            l = high; high = low; low = l;
        }
        // m is the higher rank times 16 plus the lower rank, plus 256 when both cards share a
        // suit. For example, ranks 10 and 4 of different suits give 16 * 10 + 4 = 164.
        m = 16 * (high % 13) + low % 13;
        if (high / 13 == low / 13) m += 256;
        if (who == dealer)
            t = 1;
        else if (who == smallBlind)
            t = 2;
        else if (who == bigBlind)
            t = 3;

        if (difficulty[who] == 0)
        {
            // beginners mostly call or check, with the odd raise or fold
            if (k != 0)
            {
                // folds only 12.5% of the time
                if ((i & 7) == 0)
                    result = 2;
                else if ((i & 7) == 1)
                    result = 0;
                else
                    result = 1;
            }
            else
            {
                // With nothing to call, 1 in 8 bets and the rest check.
                if ((i & 7) == 0)
                    result = 2;
                else
                    result = 1;
            }
        }
        else if (numSeated >= 6)
        {
            // use more pre-flop charts
            if (round == 2)
            {
                // try to find the cards to recommend a re-raise
                if (cardMatch(m, reRaiseBeforeFlop))
                    result = 2;
                else if (cardMatch(m, raiseBeforeFlop))
                {
                    // Chart raise hands keep raising until three bets are in, and then only call.
                    if (j < 3) result = 2; else result = 1;
                }
                else if (cardMatch(m, raiseOnButton))
                {
                    if (t == 1)
                        result = 2;
                    else if (j < 3)
                    {
                        result = 1;
                    }
                }
                else if (cardMatch(m, callOneBetOnly) || (difficulty[who] == 1 && cardMatch(m, mediumCallOneBetOnly)))
                {
                    if (j < 2)
                        result = 1;
                }
                else if (cardMatch(m, callOneBetOnButton))
                {
                    if (((t == 1 || t == 2) && j < 2) || (t == 3 && j < 3))
                        result = 1;
                }
                // In the big blind these two charts can replace whatever the earlier charts chose
                // with a raise.
                if (t == 3)
                {
                    // raise from the big blind with strong hands
                    if ((j < 2 && cardMatch(m, reRaiseFromBigBlind)) || (j < 3 && cardMatch(m, raiseFromBigBlind)))
                        result = 2;
                }
                else if (t == 1 || (who + 1) % 10 == dealer || (who + 2) % 10 == dealer)
                {
                    // late position: raise if nobody has called yet
                    if (j == 1)
                    {
                        int callers = 0;
                        for (l = 0; l < 10; l++)
                            if (lastPreFlopAction[l] == 1) callers++;
                        // Besides the chart, a higher card of rank 12, any pair, or suited cards
                        // one rank apart also qualify.
                        if (callers == 0 && (cardMatch(m, latePosition) || (((m / 16) & 15) == 12) || ((m >> 4) & 0xF) == (m & 0xF) ||
                            (m >= 256 && ((m >> 4) & 0xF) == (m & 0xF) + 1)))
                            result = 2;
                    }
                }
                // A player who owes money and has already called or raised pre-flop calls rather
                // than folds.
                if (k != 0)
                    if (result == 0 && lastPreFlopAction[who] > 0)
                        result = 1;
            }
            else
            {
                // use post-flop rule
                int l_k = computeHand(playerCards[who], tableCards, round);
                if (hasTopPair(playerCards[who]))
                {
                    // call, or raise against a small bet or with a strong hand
                    result = 1; if (j < 2 || (l_k >> 20) > 2) result = 2;
                }
                else if ((l_k >> 20) == 1)
                {
                    // one pair
                    if (j < 2)
                        result = 1;
                }
                else if (hasLegitimateDraw(playerCards[who]))
                {
                    if (j < 3)
                        result = 1;
                }
                else
                {
                    // With no made hand and nothing owed, a player who raised pre-flop bets again,
                    // and a player on the button bets with a chance of 10 in 32.
                    if (hasNothing(playerCards[who], l_k) && k == 0)
                    {
                        if (lastPreFlopAction[who] == 2 ||
                            (t == 1 && (i & 31) < 10))
                        {
                            result = 2;
                        }
                    }
                }
            }
        }
        else
        {
            // a simpler system for short handed tables
            if (round == 2)
            {
                // At short tables, chart hands and pairs of rank 6 or more raise.
                if (cardMatch(m, shortReRaiseBeforeFlop) ||
                    (((m >> 4) & 0xF) == (m & 0xF) && (m & 0xF) >= 6))
                {
                    result = 2;
                }
                else if ((cardMatch(m, shortRaiseBeforeFlop)) ||
                    (((m >> 4) & 0xF) == (m & 0xF)) ||
                    (m >= 256 && ((m >> 4) & 0xF) == (m & 0xF) + 1))
                {
                    if (j < 2)
                        result = 2;
                    else
                        result = 1;
                }
                else if (cardMatch(m, shortCallOneBetOnly))
                {
                    if (t == 2)
                    {
                        // raise, but only if nobody has acted yet
                        int actions = 0;
                        for (l = 0; l < 10; l++)
                            actions += lastPreFlopAction[l];
                        // The small blind raises with these hands only when every
                        // lastPreFlopAction is still 0.
                        if (actions == 0)
                            result = 2;
                        else if (j < 2)
                        {
                            result = 1;
                        }
                    }
                    else if (t == 3)
                    {
                        result = 1;
                    }
                }

                if (k != 0)
                    if (result == 0 && lastPreFlopAction[who] > 0)
                        result = 1;
            }
            else
            {
                int l_k = computeHand(playerCards[who], tableCards, round);
                // play on with any made hand or a draw
                if (!hasNothing(playerCards[who], l_k) || hasLegitimateDraw(playerCards[who]))
                {
                    if (j >= 1 && !hasTopPair(playerCards[who]))
                        result = 1;
                    else
                        result = 2;
                }
                // A pre-flop raiser facing no bet always bets, and on the button the bit test
                // makes a bet half the time when nothing is owed.
                if (lastPreFlopAction[who] == 2)
                    if (k == 0) result = 2;
                if (t == 1 && k == 0)
                    if ((i & 4) == 0) result = 2;
            }
        }

        // add a bit of randomness, special adjustments for the harder players
        int r = (i & 1023) / 10;
        // Difficulty 2 turns about a fifth of checks into bets, of calls into raises, of raises
        // into calls and of folds into calls, and about a tenth of calls into folds. Difficulty 1
        // applies the same kind of shifts with other thresholds.
        if (difficulty[who] == 2)
        {
            if (result == 1 && k == 0)
            {
                if (r < 20) result = 2;
            }
            else if (result == 1)
            {
                if (r < 20) result = 2;
                else if (r < 30) result = 0;
            }
            else if (result == 2)
            {
                if (r < 20) result = 1;
            }
            else if (result == 0)
            {
                if (r < 20)
                    result = 1;
                else if (r < 25)
                    result = 2;
            }
        }
        else if (difficulty[who] == 1)
        {
            if (result == 1 && k == 0)
            {
                if (r < 10) result = 2;
            }
            else if (result == 1)
            {
                if (r < 15) result = 2;
                else if (r < 30) result = 0;
            }
            else if (result == 2)
            {
                if (r < 40) result = 1;
            }
            else if (result == 0)
            {
                if (r < 30)
                    result = 1;
                else if (r < 35)
                    result = 2;
            }
        }

        // make sure we're allowed to do the things we want to do
        if (result == 2 && !okayNow) result = 1;
        if (result == 0 && k == 0) result = 1;

        // compute wait time
        r = 1000 + (rnd.nextInt() & 2047);
        comm.pause(r);

        // do decision
        if (result == 0)
            doFold(who);
        else if (result == 1)
        {
            if (k != 0)
                doCall(who);
            else
                doCheck(who);
        }
        else
        {
            if (k != 0)
                doRaise(who);
            else
                doBet(who);
        }
    }

    boolean hasOpenStraight(int[] hc)
    {
        boolean gotIt = false;
        int[] z = new int[7]; int t, u;
        z[0] = hc[0] % 13; z[1] = hc[1] % 13;
        // Uses round as the number of board cards, which matches the deal: 3 on the flop, 4 on the
        // turn, 5 on the river.
        for (t = 0; t < round; t++) z[t+2] = tableCards[t] % 13;
        for (t = 0; t < round+1; t++)
            for (u = t+1; u < round+2; u++)
                if (z[t] < z[u])
                {
                    int tmp = z[t]; z[t] = z[u]; z[u] = tmp;
                }
        // Looks for four ranks in a row among the sorted ranks, meaning three steps of exactly one
        // within a window of four, so a paired rank inside the window breaks the run. Ranks K Q J
        // T 4 return true.
        for (t = 0; t < round-1; t++)
        {
            u = 0;
            for (int x = t; x < t + 3; x++)
                if (z[x] == z[x+1] + 1)
                    u++;
            gotIt = gotIt || (u == 3);
        }
        return gotIt;
    }

    boolean hasInsideStraight(int[] hc)
    {
        // Slot 1 + rank holds each rank, so twos sit at 1 and aces at 13, and slot 0 copies the
        // ace for the low end.
        boolean gotIt = false, b_z[] = new boolean[14]; int t;
        b_z[1 + hc[0] % 13] = true; b_z[1 + hc[1] % 13] = true;
        for (t = 0; t < round; t++) b_z[1 + tableCards[t] % 13] = true; // 2=0
        b_z[0] = b_z[13]; // ace=1 and ace=13 need to be checked
        // The three loops look for five slots in a row with only the second, third or fourth one
        // empty. Holding 5, 6, 8 and 9 leaves the 7 slot open and matches the second loop.
        for (t = 1; t <= 10; t++)
            if (!b_z[t] && b_z[t-1] && b_z[t+1] && b_z[t+2] && b_z[t+3])
                gotIt = true;
        for (t = 2; t <= 11; t++)
            if (!b_z[t] && b_z[t-2] && b_z[t-1] && b_z[t+1] && b_z[t+2])
                gotIt = true;
        for (t = 3; t <= 12; t++)
            if (!b_z[t] && b_z[t-3] && b_z[t-2] && b_z[t-1] && b_z[t+1])
                gotIt = true;
        return gotIt;
    }

    boolean hasFourFlush(int[] hc)
    {
        // Counts the hole cards and the first round table cards by suit, and is true only with
        // exactly four of one suit.
        int[] z = new int[4]; z[hc[0] / 13]++; z[hc[1] / 13]++;
        for (int t = 0; t < round; t++) z[tableCards[t] / 13]++;
        if (z[0] == 4 || z[1] == 4 || z[2] == 4 || z[3] == 4)
            return true;
        else
            return false;
    }

    boolean hasThreeFlush(int[] hc)
    {
        int[] z = new int[4]; z[hc[0] / 13]++; z[hc[1] / 13]++;
        for (int t = 0; t < round; t++) z[tableCards[t] / 13]++;
        // True with three or more of one suit, so a four-flush also counts.
        if (z[0] >= 3 || z[1] >= 3 || z[2] >= 3 || z[3] >= 3)
            return true;
        else
            return false;
    }

    boolean hasTopPair(int[] hc)
    {
        int topPairIndex = -1, t, u, v = 0;
        int[] z = new int[7];
        z[0] = hc[0] % 13; z[1] = hc[1] % 13;
        for (t = 0; t < round; t++) z[t+2] = tableCards[t] % 13;
        for (t = 0; t < round+1; t++)
            for (u = t + 1; u < round+2; u++)
                if (z[t] < z[u])
                {
                    int tmp = z[t]; z[t] = z[u]; z[u] = tmp;
                }
        // True when the two highest ranks among hole and board cards are equal and a hole card has
        // that rank. K 7 on a K 9 2 flop sorts to K K 9 7 2 and returns true, and so does a pocket
        // pair above the board, but a pair of 9s under a board king does not.
        if (z[0] == z[1])
        {
            topPairIndex = z[0];
            v = 1;
        }
        return (v != 0) && ((hc[0] % 13 == topPairIndex) || (hc[1] % 13 == topPairIndex));
    }

    boolean hasTwoOvercards(int[] hc)
    {
        int highestFlopCard = 0, t, u = 0;
        for (t = 0; t < round; t++)
            if (tableCards[t] % 13 > highestFlopCard) highestFlopCard = tableCards[t] % 13;
        // Both hole ranks have to be strictly above the highest board rank; an equal rank does not
        // count.
        return (hc[0] % 13 > highestFlopCard) && (hc[1] % 13 > highestFlopCard);
    }

    boolean hasLegitimateDraw(int[] hc)
    {
        boolean gotIt = false;
        // Draws count only on the flop and turn, and a three-flush with an inside straight draw
        // counts only on the flop.
        if (round == 3 || round == 4)
        {
            if (gotIt || hasOpenStraight(hc) || hasFourFlush(hc) || (round == 3 && hasThreeFlush(hc) && hasInsideStraight(hc)))
                gotIt = true;
            else if (hasTwoOvercards(hc) && (hasInsideStraight(hc) || hc[0] % 13 == 12 || hc[1] % 13 == 12))
                gotIt = true;
        }
        return gotIt;
    }

    boolean hasNothing(int[] hc, int v)
    {
        // Categories 0 and 1, high card or one pair, count as nothing unless matchCount finds a
        // hole card equal to one of the first round table cards.
        boolean gotIt = (v >> 20 < 2);
        int t, matchCount = -1;
        for (t = 0; t < round; t++) if (hc[0] == tableCards[t] || hc[1] == tableCards[t]) matchCount++;
        return gotIt && matchCount < 0;
    }

    static int computeHand(int a[], int b[], int round)
    {
        // only the first "round" table cards count, the others are replaced by placeholders above 52
        int[] cards = new int[7];
        int[] num_cards = new int[13];
        int[] num_grouped = new int[5];
        int[] num_suit = new int[5];
        int[] count = new int[13];
        int index, temp, high_card, high_card2, card;
        for (index = 0; index < 5; index++) cards[index] = b[index];
        // The placeholders 54 + index fall into suit slot 4, which is why num_suit has five
        // entries. The cards < 52 test keeps them out of the rank counts.
        for (index = round; index < 5; index++) cards[index] = 54 + index;
        cards[5] = a[0]; cards[6] = a[1];

        for (index = 0; index < 13; index++) num_cards[index] = 0;
        for (index = 0; index < 5; index++) num_grouped[index] = 0;
        for (index = 0; index < 4; index++) num_suit[index] = 0;
        for (index = 0; index < 7; index++) num_suit[cards[index] / 13]++;
        // A suit with five or more cards sends the evaluation to the flush branch at the end.
        if (num_suit[0] <= 4 && num_suit[1] <= 4 && num_suit[2] <= 4 && num_suit[3] <= 4)
        {
            // look for faces
            for (index = 0; index < 7; index++) if (cards[index] < 52) num_cards[cards[index] % 13]++;
            // num_grouped counts ranks by how many cards share them; for instance num_grouped[2]
            // is the number of ranks that appear exactly twice.
            for (index = 0; index < 13; index++) num_grouped[num_cards[index]]++;
            if (num_grouped[4] > 0)
            {
                // four of a kind! [step 1] find the rank of the quads
                for (high_card2 = 0; high_card2 < 13; high_card2++) if (num_cards[high_card2] >= 4) break;
                // The category sits in bits 20 and up (28 << 18 is 7 << 20), and ranks go in 4-bit
                // fields at bits 16, 12, 8, 4 and 0, so a larger int is a better hand. 69904 is
                // 0x11110, which writes the quad rank into the top four fields, and the best other
                // rank fills the last one.
                temp = 28 << 18; // 7 for quads
                temp += high_card2 * 69904;
                num_cards[high_card2] = 0;
                for (high_card = 12; high_card >= 0; high_card--) if (num_cards[high_card] > 0) break;
                temp += high_card;
            }
            else
            {
                // look for straights
                int r, c;
                c = 0; r = 0;
                // count[index] is how many ranks in a row end at index, with rank 12 counted
                // before rank 0 so a low straight wraps. A count of 4 means five in a row: for
                // ranks 12, 0, 1, 2 and 3 the count reaches 4 at index 3, so that straight scores
                // top rank 3.
                for (index = 0; index < 13; index++)
                {
                    if (num_cards[index] > 0 && num_cards[(index + 12) % 13] > 0)
                        c++;
                    else
                        c = 0;
                    count[index] = c;
                    if (c > r)
                        r = c;
                }
                if (r > 3)
                {
                    // Takes the highest index that ends a run of five.
                    for (index = 12; index >= 0; index--) if (count[index] >= 4) break;
                    temp = 16 << 18; // 4 for straight
                    temp += index << 16;
                }
                else if (num_grouped[3] > 0)
                {
                    for (high_card2 = 12; high_card2 >= 0; high_card2--) if (num_cards[high_card2] >= 3) break;
                    // found highest three-of-a-kind
                    temp = 12 << 18; // 3 for trips
                    // 69888 is 0x11100, which writes the trips rank into the fields at bits 16, 12
                    // and 8; card is the shift for the next field.
                    temp += high_card2 * 69888;
                    card = 4; // shift for the next rank
                    num_cards[high_card2] = 0;
                    for (high_card = 12; high_card >= 0 && card >= 0; high_card--)
                        if (num_cards[high_card] > 1)
                        {
                            // another pair makes it a full house
                            temp += (12 << 18) + high_card * 17;
                            card -= 8;
                            num_cards[high_card] = 0;
                        }
                    // Without a pair, the two best remaining ranks fill the fields at bits 4 and
                    // 0.
                    for (high_card = 12; high_card >= 0 && card >= 0; high_card--)
                        if (num_cards[high_card] > 0)
                        {
                            temp += high_card << card;
                            card -= 4;
                        }
                }
                else if (num_grouped[2] > 0)
                {
                    // one or two pairs
                    temp = 0;
                    high_card2 = 16;
                    for (high_card = 12; high_card >= 0 && high_card2 > 0; high_card--)
                        if (num_cards[high_card] == 2)
                        {
                            // Each pair adds 1 << 20, so two pairs reach category 2, and writes
                            // its rank into two fields. The loop stops after two pairs, which
                            // leaves one kicker field; a single pair leaves three.
                            temp += (4 << 18) + (high_card << high_card2); // 1 for each pair
                            high_card2 -= 4;
                            temp += high_card << high_card2;
                            high_card2 -= 4;
                            num_cards[high_card] = 0;
                        }
                    for (high_card = 12; high_card >= 0 && high_card2 >= 0; high_card--)
                        if (num_cards[high_card] > 0)
                        {
                            temp += high_card << high_card2;
                            high_card2 -= 4;
                        }
                }
                else
                {
                    // high card only
                    temp = 0;
                    high_card2 = 16;
                    // With no group or straight, the five best ranks fill the fields from 16 down
                    // to 0.
                    for (high_card = 12; high_card >= 0 && high_card2 >= 0; high_card--)
                        if (num_cards[high_card] > 0)
                        {
                            temp += high_card << high_card2;
                            high_card2 -= 4;
                        }
                }
            }
        }
        else
        {
            // flush
            card = 0; high_card = 0;
            // The suit with the most cards is the flush suit. num_cards is still all zero in this
            // branch, so from here on it marks only that suit's ranks.
            for (index = 0; index < 4; index++)
                if (num_suit[index] > card)
                {
                    card = num_suit[index]; high_card = index;
                }
            for (index = 0; index < 7; index++)
                if (cards[index] / 13 == high_card)
                    num_cards[cards[index] % 13] = 1;
            // num_cards represents cards in this particular suit now
            int c, r;
            c = 0; r = 0;
            for (index = 0; index < 13; index++)
            {
                if (num_cards[index] > 0 && num_cards[(index + 12) % 13] > 0)
                    c++;
                else
                    c = 0;
                count[index] = c;
                if (c > r)
                    r = c;
            }
            if (r > 3)
            {
                // straight flush
                for (index = 12; index >= 0; index--) if (count[index] >= 4) break;
                // A straight flush topped by rank 12 scores 9 << 20 with no rank fields, so all
                // such hands tie.
                if (index == 12)
                {
                    // royal flush
                    temp = 36 << 18; // 9 for royal, nothing else matters
                }
                else
                {
                    temp = 32 << 18; // 8 for straight flush
                    temp += index << 16;
                }
            }
            else
            {
                temp = 20 << 18; // 5 for flush
                // Each search continues below the last rank found, writing the flush's five
                // highest ranks into the fields from 16 down to 0.
                for (high_card = 12; high_card >= 0; high_card--) if (num_cards[high_card] > 0) break;
                temp += high_card << 16;
                for (high_card--; high_card >= 0; high_card--) if (num_cards[high_card] > 0) break;
                temp += high_card << 12;
                for (high_card--; high_card >= 0; high_card--) if (num_cards[high_card] > 0) break;
                temp += high_card << 8;
                for (high_card--; high_card >= 0; high_card--) if (num_cards[high_card] > 0) break;
                temp += high_card << 4;
                for (high_card--; high_card >= 0; high_card--) if (num_cards[high_card] > 0) break;
                temp += high_card << 0;
            }

        }
        return temp;
    }

    public static byte[] orderCards(int[] hc, int[] tableCards, int handValue)
    {
        byte[] result = new byte[5];
        int[] h = new int[7]; int t, u;
        int high_card, temp;
        int max_suit_index, max_suit_count;
        int[] num_suit = new int[4];

        for (t = 0; t < 5; t++) h[t] = tableCards[t];
        h[5] = hc[0]; h[6] = hc[1];
        // Sorts all seven cards by rank, highest first, keeping the card numbers, then counts
        // suits to find the suit with the most cards for flushes.
        for (t = 0; t < 6; t++)
            for (u = t+1; u < 7; u++)
                if (h[t] % 13 < h[u] % 13)
                {
                    int tmp = h[t]; h[t] = h[u]; h[u] = tmp;
                }
        for (t = 0; t < 7; t++) num_suit[h[t] / 13]++;
        max_suit_count = 0; max_suit_index = 0;
        for (t = 0; t < 4; t++)
            if (num_suit[t] > max_suit_count)
            {
                max_suit_count = num_suit[t]; max_suit_index = t;
            }

        // Starts from the rank in the top field, bits 16 to 19.
        high_card = (handValue >> 16) & 0xF; // holds the top card of trips etc
        switch (handValue >> 20)
        {
        case 4: // straight
            // For a straight, each pick steps down one rank, with (high_card + 12) % 13 wrapping
            // from rank 0 to rank 12. The outer loop repeats passes over the sorted cards until
            // five are placed.
            t = 0;
            while (t < 5)
                for (u = 0; u < 7; u++)
                    if (h[u] % 13 == high_card && t < 5)
                    {
                        result[t++] = (byte)h[u];
                        high_card = (high_card + 12) % 13;
                    }
            break;
        case 5: // flush
        // Category 9 carries no rank fields, so both it and a plain flush take the five highest
        // cards of the main suit.
        case 9:
            t = 0;
            for (u = 0; u < 7; u++)
                if ((h[u] / 13) == max_suit_index && t < 5)
                    result[t++] = (byte)h[u];
            break;
        case 8: // straight flush
            t = 0;
            while (t < 5)
                for (u = 0; u < 7; u++)
                    if ((h[u] / 13) == max_suit_index && (h[u] % 13) == high_card && t < 5)
                    {
                        result[t++] = (byte)h[u]; high_card = (high_card + 12) % 13;
                    }
            break;
        default:
            // For every other category, the next rank after each pick comes from the next 4-bit
            // field of the hand value, at bits 12, 8, 4 and 0. Pairs, trips and kickers therefore
            // come out in the order computeHand wrote them.
            t = 0; temp = 12; // pick the cards rank by rank as encoded in the hand value
            while (t < 5)
                for (u = 0; u < 7; u++)
                    if (h[u] % 13 == high_card && t < 5)
                    {
                        result[t++] = (byte)h[u];
                        high_card = (handValue >> temp) & 0xF; temp -= 4;
                    }
        }
        return result;
    }
}
