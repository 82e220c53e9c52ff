/*
 * Runs a Texas Hold 'Em table with computer-controlled seats as a state machine in takeTurn, which
 * advances one step per call according to phase: hand setup and button placement, posting blinds,
 * four betting streets, showdown and payout. Per-seat arrays indexed 0 to 9, chiefly seatState,
 * pendingChips, currentBet and committedChips, are shared by every method. The betting helpers
 * (foldSeat, callSeat, raiseSeat and the rest) update them through applyChips and clear actionSeat
 * so takeTurn can move on. Computer seats choose moves in decideAction from starting-hand code
 * tables and the static evaluateHand score. Every visible effect is queued through
 * table.controller, and a prompt to the human seat leaves actionSeat set so takeTurn waits until
 * one of the public action methods clears it.
 */
import java.util.Random;

// Dealer engine for Texas Hold 'Em

public class AiPlayer
{
	/**
	 * Supplies controller, which receives every queued display and prompt event, and pause, which
	 * delays play between steps.
	 */
	public GameThread table;

	// - Seat assignments for automatic players
	public static final String[] playerNames = {
		"Adam", "Bob", "Claire", "David", "Emma",
		"Frank", "Greg", "Harold", "Irene", "Jake"
	};

	// Playing style per seat
	public static final int[] playerStyles = {2, 1, 0, 1, 0, 2, 2, 1, 1, 2};

	public static final int[] chipValues = {1, 5, 25, 100, 500, 2500, 10000, 50000};

	/**
	 * Upper bound on occupied seats for the automatic seating check at the end of takeTurn; one
	 * seat is held back while no human is seated.
	 */
	public int seatCount;
	public int stake;
	/**
	 * Posted by blind-flagged seats, while dealer-flagged seats post stake; the constructor shows
	 * how it is derived.
	 */
	public int ante;
	public int unit;

	// --- Table state
	public int[] committedChips = new int[10];
	/**
	 * Chips a seat has put in on the current street, zeroed when a street closes; committedChips
	 * above keeps the whole-hand total that caps what a seat can win.
	 */
	public int[] currentBet = new int[10];
	public int[] seatState = new int[10];		// 0=open, 1=sitting, 2=pending, 3=dealt, 4=acting, 5=all in, 6=folded
	/**
	 * Chips a seat still has behind; reaching 0 while betting sends the seat through resolveSeat.
	 */
	public int[] pendingChips = new int[10];
	public int[] roundCost = new int[10];
	/**
	 * Seat that posts stake this hand; the first street's action starts with the seat after it.
	 */
	public int lastSeat;
	/**
	 * Seat that posts ante this hand, found counterclockwise from the button on the first hand and
	 * taken from roundStartSeat afterwards.
	 */
	public int blindSeat;
	/**
	 * Stays -1 until the first hand's blinds are collected, which is how phase 0 tells the opening
	 * high-card draw from a normal rotation.
	 */
	public int roundStartSeat = -1;
	/**
	 * The last hand's blindSeat; it becomes the next hand's leadSeat.
	 */
	public int prevBlindSeat;

	// --- Hand state
	public int handCount;
	/**
	 * 0 waits for two ready seats and sets up a hand, 1 collects blinds, 2 to 5 are betting
	 * streets where from phase 3 the value also equals the number of board cards shown, 6 reveals
	 * hands, and 7 is set during payout until endHand returns it to 0.
	 */
	public int phase;
	/**
	 * Button seat; blind collection, dealing and every street after the first start with the seat
	 * after it.
	 */
	public int leadSeat = -1;
	/**
	 * Seat whose decision is awaited, or -1; while it is set, takeTurn issues no new prompt.
	 */
	public int actionSeat;
	/**
	 * Last seat to bet or raise; showdown reveals start from it, or from the seat after leadSeat
	 * when it is -1.
	 */
	public int lastRaiseSeat;
	public int lastActedSeat;
	/**
	 * Dead money from the extra amounts in applyChips; distributePot adds all of it to what any
	 * seat can win.
	 */
	public int potTotal;
	/**
	 * holdLimit and stopLimit record the committed chips and the score of the best hand revealed
	 * so far; phase 6 mucks a later hand that is not all in, committed no more and scores lower.
	 */
	public int holdLimit;
	public int maxBet;
	/**
	 * Bet size: stake on phases 2 and 3, twice stake on phases 4 and 5.
	 */
	public int betUnit;
	public int stopLimit;
	public int totalPot;
	public int roundTotal;
	public int lastBetUnit;
	public int humanSeat = -1;
	/**
	 * Occupied seats, raised by joinSeat and lowered by endHand; at 6 or more decideAction
	 * switches to its full-table strategy.
	 */
	public int activeCount;

	// --- Per-seat/board data
	public int[] boardCards = new int[5];
	/**
	 * -2 marks no card; otherwise a card 0 to 51 with suit card / 13 and rank card % 13, where
	 * rank 12 is the top rank and also plays below rank 0 in straights.
	 */
	public int[][] holeCards = new int[10][2];
	/**
	 * Score from evaluateHand; bits 20 and up hold the category, lower nibbles the ranks that
	 * break ties.
	 */
	public int[] handValue = new int[10];
	public boolean[] handRevealed = new boolean[10];
	/**
	 * A seat owing ante; the rotation in phase 0 copies previousFlags back into it for seats
	 * passed over.
	 */
	public boolean[] blindFlags = new boolean[10];
	/**
	 * A seat owing stake; phase 0 also sets it on seats skipped while finding the stake seat, so
	 * they owe it when they are dealt in again.
	 */
	public boolean[] dealerFlags = new boolean[10];
	/**
	 * Seat has acted this street; set for every seat after a street when fewer than two can still
	 * bet, so the remaining streets are dealt without action.
	 */
	public boolean[] settledFlags = new boolean[10];
	/**
	 * Set when a seat posts in markSeatActed; the next rotation copies it into blindFlags for
	 * seats between the old ante and stake positions.
	 */
	public boolean[] previousFlags = new boolean[10];

	// set when the human leaves during a hand
	public boolean humanLeaving;

	/**
	 * Every use masks nextInt to a non-negative value before taking a remainder or comparing with
	 * a threshold.
	 */
	public static Random random = new Random(System.currentTimeMillis());
	public long nextAutoTime;
	/**
	 * Time after which an automatic seat leaves at the end of a hand; 0 sets no limit.
	 */
	public long[] expiryTimes = new long[10];

	// payout display: [value, seat, rankCode]
	public int[][] payoutTable = new int[10][3];
	public int commission;
	/**
	 * Cap on commission units, chosen from the seats still dealt in: 1 for two, 2 for three to
	 * five, 3 for more.
	 */
	public int strengthLevel;

	// --- AI strength tables
	public static int[] topPairCodes = {204, 187, 170, 153};
	/**
	 * containsCode compares these entries with the handCode built in decideAction, 16 times the
	 * higher hole rank plus the lower, with 256 added when both cards share a suit; an entry of
	 * 256 or more matches only suited holdings.
	 */
	public static int[] threeOfKindCodes = {136, 458, 457, 442, 203, 119, 408, 425, 441, 456, 202};
	public static int[] flushDrawCodes = {391, 186, 102, 424, 374, 407, 201, 440};
	public static int[] weakCodes = {85, 357, 423, 390, 185, 169, 152, 340, 373, 455, 454, 453, 452, 451, 450, 449, 448, 323,
		0, 44, 200, 51, 356, 184, 168, 306, 439, 406, 339, 34, 151, 289, 135, 17, 118, 322,
		0, 438, 437, 436, 435, 434, 433, 432, 389, 422};
	public static int[] straightDrawCodes = {101, 305, 199, 167, 84, 272, 372, 355, 150, 405, 67, 50, 338, 183, 134};
	public static int[] tripCodes = {204, 187, 170, 153, 136, 119, 102, 459, 203, 458, 202, 442, 457, 456};
	public static int[] fullHouseCodes = {204, 187, 170, 153, 459, 203};
	public static int[] pairCodes = {186, 185, 184, 169};
	public static int[] highCardCodes = {372, 355, 405, 338, 199, 167, 150, 134, 288, 272, 101, 84, 67, 50, 183};
	public static int[] twoPairCodes = {459, 203, 458, 202, 442, 457, 456};
	public static int[] lowPairCodes = {184, 186, 185, 169};
	public static int[] strongHighCodes = {101, 305, 199, 167, 84, 288, 272, 372, 355, 150, 405, 67, 50, 338, 183, 134};

	// first-round action per seat: 0=none, 1=call, 2=raise
	private int[] actionTypes = new int[10];


	// ---- Setup ----

	public AiPlayer(GameThread gameThread, int limit, int maxPlayers)
	{
		this.table = gameThread;
		this.stake = limit;
		this.seatCount = maxPlayers;
		// No automatic player sits down in the first 10 seconds.
		this.nextAutoTime = System.currentTimeMillis() + 10000L;
		// unit is the chip step for payout shares and commission. ante becomes half of limit
		// rounded down to a multiple of unit: limit 200 gives unit 25 and ante 25 * (200 / 50) =
		// 100; limit 1000 gives unit 100 and ante 500; a limit below 50 gives ante 0.
		if(limit < 500) this.unit = 25;
		else this.unit = 100;
		this.ante = this.unit * (limit / (2 * this.unit));
	}

	// ---- Main turn cycle ----

	public void takeTurn()
	{
		switch(this.phase)
		{
		case 0:
			// Count seats ready to play
			int ready = 0;
			for(int n = 0; n < 10; n++)
				if(this.seatState[n] > 1) ready++;
			// Seats in state 2 or above count as ready; a hand needs at least two.
			if(ready > 1)
			{
				// New hand setup
				this.handCount++;
				this.actionSeat = -1;
				this.phase = 1;
				this.commission = 0;
				for(int n = 0; n < 10; n++)
				{
					// Every seat is cleared, not only ready ones, so no old cards are shown or
					// scored.
					this.holeCards[n][0] = -2;
					this.holeCards[n][1] = -2;
					this.currentBet[n] = 0;
					this.committedChips[n] = 0;
					if(this.seatState[n] > 1)
					{
						// Ready seats become state 3, dealt in but still owing a decision on
						// blinds; sitting-out seats keep their state.
						this.seatState[n] = 3;
						this.handRevealed[n] = false;
					}
					this.handValue[n] = 0;
					this.actionTypes[n] = 0;
				}
				for(int n = 0; n < 5; n++) this.boardCards[n] = -2;

				// On the first hand each dealt seat draws one face-up card, and the highest takes
				// the button.
				if(this.roundStartSeat < 0)
				{
					// First hand: deal and find high card for dealer button
					this.strengthLevel = 1;
					int bestValue = -1;
					for(int n = 0; n < 10; n++)
					{
						if(this.seatState[n] != 3) continue;
						int dupFlag = 1;
						while(dupFlag > 0)
						{
							// Redraw until no earlier dealt seat holds the same card, so no two
							// seats tie exactly.
							this.holeCards[n][0] = (random.nextInt() & 0xffff) % 52;
							dupFlag = 0;
							for(int chk = 0; chk < n; chk++)
								if(this.seatState[chk] == 3 && this.holeCards[chk][0] == this.holeCards[n][0]) dupFlag++;
						}
						this.table.controller.queueDealCard(this.holeCards[n][0], n);
						// Rank dominates and the card number breaks ties: card 25 (rank 12) scores
						// 1225 and beats card 12 (rank 12) at 1212.
						int rank = this.holeCards[n][0] % 13 * 100 + this.holeCards[n][0];
						if(rank > bestValue)
						{
							bestValue = rank;
							this.leadSeat = n;
						}
					}
					// Set blind/dealer positions
					this.blindSeat = (this.leadSeat + 9) % 10;
					// The nearest dealt seat counterclockwise from the button; at least two seats
					// are dealt, so one is found before the walk returns to the button.
					while(this.seatState[this.blindSeat] < 3)
						this.blindSeat = (this.blindSeat + 9) % 10;
					this.lastSeat = this.leadSeat;
					this.blindFlags[this.blindSeat] = true;
					this.dealerFlags[this.lastSeat] = true;
					this.dealerFlags[this.blindSeat] = false;
					this.blindFlags[this.lastSeat] = false;
					// Gives the drawn cards time on screen before the blinds.
					this.table.pause(2000L);
				}
				else
				{
					// Rotate positions
					this.leadSeat = this.prevBlindSeat;
					// Walk from just after the last ante seat up to the last stake seat, restoring
					// owed antes and setting dealt seats in that gap back to state 2 while more
					// than two seats remain.
					int rot = (this.prevBlindSeat + 1) % 10;
					while(rot != this.roundStartSeat)
					{
						this.blindFlags[rot] = this.previousFlags[rot];
						if(this.seatState[rot] == 3 && ready > 2)
						{
							this.seatState[rot] = 2;
							ready--;
						}
						rot = (rot + 1) % 10;
					}
					this.blindFlags[rot] = this.previousFlags[rot];
					// The last hand's stake seat becomes this hand's ante seat.
					this.blindSeat = rot;
					// A seat still owing stake may not take the ante position, and the new button
					// may owe neither blind; each sits out while more than two seats remain.
					if(this.dealerFlags[this.blindSeat] && this.seatState[this.blindSeat] > 2 && ready > 2)
					{
						this.seatState[this.blindSeat] = 2;
						ready--;
					}
					if((this.dealerFlags[this.leadSeat] || this.blindFlags[this.leadSeat]) && this.seatState[this.leadSeat] > 2 && ready > 2)
					{
						this.seatState[this.leadSeat] = 2;
						ready--;
					}
					// ready now counts only seats still dealt in.
					if(ready == 2) this.strengthLevel = 1;
					else if(ready <= 5) this.strengthLevel = 2;
					else this.strengthLevel = 3;

					// Find dealer
					int dlr = (this.blindSeat + 1) % 10;
					// The first dealt seat after the ante seat posts stake; skip stops the walk
					// after ten seats.
					int skip = 0;
					while(this.seatState[dlr] != 3 && skip < 10) { this.dealerFlags[dlr] = true; dlr = (dlr + 1) % 10; skip++; }
					this.lastSeat = dlr;
					this.dealerFlags[dlr] = true;
					this.blindFlags[dlr] = false;
				}

				// actionSeat and lastRaiseSeat at -1 mean no one is awaited and no one has raised.
				this.potTotal = 0;
				this.holdLimit = 0;
				this.maxBet = 0;
				this.stopLimit = 0;
				this.totalPot = 0;
				this.roundTotal = 0;
				this.actionSeat = -1;
				this.lastRaiseSeat = -1;
				this.lastActedSeat = -1;

				this.table.controller.startHand(this.handCount);
				this.table.controller.queueDealerButton(this.leadSeat);
				this.table.controller.nextStreet();
			}
			break;

		case 1:
			// Blind round: count active players
			int playerCount = 0, contenders = 0;
			// contenders counts state 3 seats, which have not yet been placed in the hand.
			for(int n = 0; n < 10; n++)
			{
				if(this.seatState[n] > 2)
				{
					playerCount++;
					if(this.seatState[n] < 4) contenders++;
				}
			}
			if(contenders > 0)
			{
				// Find next position needing blind
				int pos = (this.leadSeat + 1) % 10;
				int cnt = 0;
				// pos is the first state 3 seat after the button.
				while(this.seatState[pos] != 3 && cnt < 10)
				{
					pos = (pos + 1) % 10;
					cnt++;
				}
				// A seat owing nothing joins at state 4; when actionSeat already equals pos, the
				// human's blind prompt is pending and nothing happens until it is answered.
				if((!this.blindFlags[pos] && !this.dealerFlags[pos]) || this.actionSeat == pos)
				{
					if(this.actionSeat != pos) this.seatState[pos] = 4;
				}
				else
				{
					// Human or AI blind
					if(pos == this.humanSeat && !this.table.controller.autoBlind)
					{
						// The prompt shows ante, stake or both as owed, with a 22 second deadline.
						int amt = 0;
						if(this.blindFlags[pos]) amt += this.ante;
						if(this.dealerFlags[pos]) amt += this.stake;
						this.table.controller.requestBlind(amt, pos, System.currentTimeMillis() + 22000L);
						this.actionSeat = pos;
					}
					else
					{
						// Automatic seats, or a human with autoBlind set, post at once.
						markSeatActed(pos);
					}
				}
			}
			else
			{
				// All blinds done — deal cards and start betting
				this.roundStartSeat = this.lastSeat;
				// With roundStartSeat these anchor the next hand's rotation.
				this.prevBlindSeat = this.blindSeat;
				for(int n = 0; n < 10; n++) this.settledFlags[n] = false;
				this.table.controller.nextStreet();
				// All cards are drawn now; the board is revealed street by street when streets
				// close.
				dealCards();
				this.phase = 2;
				// Preflop action starts with the seat after the stake seat.
				this.lastActedSeat = this.lastSeat;
			}
			break;

		case 2:
		case 3:
		case 4:
		case 5:
			// Betting rounds
			if(this.phase < 4) this.betUnit = this.stake;
			else this.betUnit = this.stake * 2;

			// Seats in states 4 and 5 are still in the hand; with one or none left, the hand is
			// awarded without showdown.
			int bettors = 0;
			for(int n = 0; n < 10; n++)
				if(this.seatState[n] == 4 || this.seatState[n] == 5) bettors++;

			if(bettors > 1)
			{
				// Find next player to act
				int idx = (this.lastActedSeat + 1) % 10;
				int cnt = 0;
				// The next actor is the first state 4 seat after lastActedSeat that has not acted
				// this street or is below maxBet; all-in seats are passed over.
				while(cnt < 10)
				{
					if(this.seatState[idx] == 4 && (!this.settledFlags[idx] || this.currentBet[idx] < this.maxBet)) break;
					idx = (idx + 1) % 10;
					cnt++;
				}
				// Only when a full circle finds no one and no decision is pending does the street
				// close.
				if(cnt < 10 && this.actionSeat < 0)
				{
					// Check if raise is allowed
					boolean canRaise = this.maxBet < 7 * this.betUnit / 2 && this.pendingChips[idx] > this.maxBet - this.currentBet[idx];
					// canRaise needs maxBet under 3.5 bets and more chips than the call: with
					// betUnit 100 bets go 100, 200, 300, 400 and stop. (state & 0xfe) == 4 matches
					// states 4 and 5, so a raise also needs another live seat with chips.
					int totalPending = 0;
					for(int n = 0; n < 10; n++)
						if(n != idx && (this.seatState[n] & 0xfe) == 4) totalPending += this.pendingChips[n];
					if(totalPending == 0) canRaise = false;

					this.actionSeat = idx;
					if(idx == this.humanSeat)
					{
						// Human player action
						int raiseAmt = 0;
						// The human's raise is capped at four bets: maxBet 200, betUnit 100 and
						// currentBet 100 give min(300, 400) - 100 = 200.
						if(canRaise)
							raiseAmt = Math.min(this.maxBet + this.betUnit, this.betUnit * 4) - this.currentBet[idx];
						this.table.controller.queueOwnTurn(this.maxBet - this.currentBet[idx], raiseAmt, System.currentTimeMillis() + 22000L);
						break;
					}
					decideAction(idx, canRaise);
					break;
				}
				// Street closed: advance phase, recompute commission and show the pot.
				if(this.actionSeat < 0)
				{
					this.phase++;
					updateCommission(0);
					this.table.controller.queuePot(this.totalPot - this.commission);
					// Later streets start with the seat after the button.
					this.lastActedSeat = this.leadSeat;
					if(this.phase < 6) this.table.controller.nextStreet();

					int totalActive = 0, actingCount = 0;
					for(int n = 0; n < 10; n++)
					{
						if(this.seatState[n] == 4 || this.seatState[n] == 5)
						{
							totalActive++;
							if(this.seatState[n] == 4) actingCount++;
						}
					}
					// When one or no seat can still act but two or more are in, every seat is
					// marked settled so no betting happens on later streets.
					for(int n = 0; n < 10; n++)
					{
						this.settledFlags[n] = actingCount < 2 && totalActive > 1;
						this.currentBet[n] = 0;
					}
					this.maxBet = 0;

					if(this.phase < 6)
					{
						this.lastRaiseSeat = -1;
						// Reveal the board cards this street adds: indexes 0 to 2 on phase 3,
						// index 3 on phase 4, index 4 on phase 5.
						int show = 0;
						if(this.phase < 4) show = 0;
						else show = this.phase - 1;
						while(show < this.phase)
							this.table.controller.queueDealCard(this.boardCards[show++], -1);
					}
					else
					{
						// Showdown: reveal cards
						int pos = this.lastRaiseSeat < 0 ? (this.leadSeat + 1) % 10 : this.lastRaiseSeat;
						// Phase 6 begins by scoring and showing the first live hand from the last
						// raiser, or after the button when nobody raised.
						int skip = 0;
						while(this.seatState[pos] < 4 || this.seatState[pos] > 5 && skip < 10)
						{
							pos = (pos + 1) % 10;
							skip++;
						}
						this.handValue[pos] = evaluateHand(this.holeCards[pos], this.boardCards, 5);
						revealHand(pos);
					}
				}
				break;
			}
			// Reached when at most one seat remains in the hand.
			this.table.controller.queuePot(this.totalPot - this.commission);
			awardSingleWinner();
			break;

		case 6:
			// Showdown — reveal or muck remaining hands
			int pos = 0;
			// Same starting point as the first reveal; seats already shown are passed over.
			if(this.lastRaiseSeat < 0) pos = (this.leadSeat + 1) % 10;
			else pos = this.lastRaiseSeat;
			int cnt = 0;
			while(cnt < 10)
			{
				if(!this.handRevealed[pos] && this.seatState[pos] >= 4 && this.seatState[pos] <= 5) break;
				pos = (pos + 1) % 10;
				cnt++;
			}
			if(cnt < 10)
			{
				this.handValue[pos] = evaluateHand(this.holeCards[pos], this.boardCards, 6);
				// A hand that is not all in, committed no more than the best shown hand and scores
				// lower is mucked; otherwise it is shown and may raise stopLimit.
				if(this.seatState[pos] <= 4 && this.committedChips[pos] <= this.holdLimit && this.handValue[pos] < this.stopLimit)
				{
					this.seatState[pos] = 6;
					this.table.pause(1000L);
					this.table.controller.queueFold(pos);
				}
				else
				{
					revealHand(pos);
				}
			}
			else
			{
				// Once every live hand is shown or mucked, the pot is split.
				this.phase = 7;
				distributePot();
			}
			break;
		}

		// Seat a new automatic player when there is room
		if((this.humanSeat < 0 && this.activeCount < this.seatCount - 1 || this.humanSeat >= 0 && this.activeCount < this.seatCount) && this.nextAutoTime < System.currentTimeMillis())
		{
			// One random seat is tried per call; if it is taken, a later call tries again. Room
			// means every seat but one while no human is seated, otherwise every seat.
			int pos = (random.nextInt() & 0xffffff) % 10;
			if(this.seatState[pos] == 0)
			{
				joinSeat(pos, null);
				this.nextAutoTime = System.currentTimeMillis() + 15000L;
			}
		}
	}

	// ---- Seat management ----

	// Dispatch automatic action by type
	public void actOnSeat(int action, int seat)
	{
		// Maps an action code onto the betting helpers: 0 folds, 1 calls or checks, anything else
		// posts owed blinds during phase 1, bets when level with maxBet, or raises when behind it.
		if(action == 0) foldSeat(seat);
		else if(action == 1)
		{
			if(this.currentBet[seat] < this.maxBet) callSeat(seat);
			else checkSeat(seat);
		}
		else
		{
			if(this.phase == 1 && (this.blindFlags[seat] || this.dealerFlags[seat])) markSeatActed(seat);
			else if(this.currentBet[seat] == this.maxBet) raiseSeat(seat);
			else reraiseSeat(seat);
		}
	}

	// Seat a player: null seats an automatic player with a random stack, otherwise the human claims the seat
	public void joinSeat(int seat, String name)
	{
		if(name == null)
		{
			this.table.controller.queueSitDown(seat, playerNames[seat], 0);
			// A stack of 30 to 50 stakes: stake 100 gives 3000 to 5000.
			setSeatChips(seat, this.stake * (30 + (random.nextInt() & 0xffff) % 21));
			this.table.controller.queueStatus(seat, 1);
			this.seatState[seat] = 2;
			// The seat leaves within 524287 ms of sitting down, checked only when a hand ends.
			this.expiryTimes[seat] = System.currentTimeMillis() + (random.nextInt() & 0x7ffff);
		}
		else
		{
			// The human sits out at state 1 with no chips; setSeatChips and setSeatActive give a
			// stack and mark the seat ready.
			this.humanSeat = seat;
			this.seatState[seat] = 1;
			this.pendingChips[seat] = 0;
		}
		this.activeCount++;
	}

	public void setSeatActive(int seat, boolean active)
	{
		// State 2 counts as ready at the next hand; state 1 keeps the seat out.
		if(active) this.seatState[seat] = 2;
		else this.seatState[seat] = 1;
	}

	public void setSeatChips(int seat, int amount)
	{
		this.pendingChips[seat] = amount;
		this.table.controller.queueSetChips(seat, amount);
	}

	// The human leaves the table, or is flagged to leave at the hand's end
	public void leaveHuman()
	{
		// -1 tells the controller no seat is held; a seat in states 2 to 5 leaves when it folds or
		// at endHand, any other at once.
		if(this.humanSeat < 0)
		{
			this.table.controller.queueLeave(-1);
		}
		else if(this.seatState[this.humanSeat] > 1 && this.seatState[this.humanSeat] < 6)
		{
			this.humanLeaving = true;
		}
		else
		{
			this.table.controller.queueLeave(this.humanSeat);
		}
	}

	// ---- Pot distribution ----

	private void revealHand(int seat)
	{
		this.handRevealed[seat] = true;
		// The best hand shown so far, and what it committed, decide who may muck after it.
		if(this.handValue[seat] > this.stopLimit)
		{
			this.stopLimit = this.handValue[seat];
			this.holdLimit = this.committedChips[seat];
		}
		// Both hole cards are queued face up at the seat.
		this.table.controller.queueDealCard(this.holeCards[seat][0], seat);
		this.table.controller.queueDealCard(this.holeCards[seat][1], seat);
	}

	private void distributePot()
	{
		// Splits totalPot less commission into main and side pots by repeatedly paying the best
		// remaining hands up to what each can win.
		int rounds = 0;
		int[][] ranked = new int[10][2];
		int[] maxPerPot = new int[10];
		int[] payout = new int[10];
		int pot = this.totalPot - this.commission;
		int biggestStack = 0;

		// maxPerPot[n] is the most seat n can win: dead money plus, from every seat, no more than
		// n committed, less a commission share. With potTotal 50 and commitments 300 and 1000 the
		// seats can win 650 and 1350.
		for(int n = 0; n < 10; n++)
		{
			maxPerPot[n] = this.potTotal;
			for(int m = 0; m < 10; m++)
				maxPerPot[n] += Math.min(this.committedChips[n], this.committedChips[m]);
			// The share removed is one unit per full 2000 in the amount, at most strengthLevel
			// units and at most commission.
			maxPerPot[n] -= Math.min(this.unit * Math.min(this.strengthLevel, maxPerPot[n] / 2000), this.commission);
			if(maxPerPot[n] > biggestStack) biggestStack = maxPerPot[n];
		}

		// Rank remaining players
		int scanSeat = (this.leadSeat + 1) % 10;
		// ranked holds [score, seat] starting after the button; folded and sitting seats score 0.
		// If every score is 0, nothing is paid.
		int winners = 0;
		for(int n = 0; n < 10; n++)
		{
			if(this.seatState[scanSeat] > 3 && this.seatState[scanSeat] < 6)
			{
				ranked[n][0] = this.handValue[scanSeat];
			}
			else
			{
				ranked[n][0] = 0;
			}
			ranked[n][1] = scanSeat;
			winners += ranked[n][0];
			scanSeat = (scanSeat + 1) % 10;
		}
		if(winners == 0) pot = 0;

		while(pot > 0 && rounds < 10)
		{
			// Sort by hand value descending
			for(int n = 0; n < 9; n++)
				for(int m = n + 1; m < 10; m++)
					if(ranked[n][0] < ranked[m][0])
					{
						// An exchange sort puts the best scores first.
						int t = ranked[n][0]; ranked[n][0] = ranked[m][0]; ranked[m][0] = t;
						t = ranked[n][1]; ranked[n][1] = ranked[m][1]; ranked[m][1] = t;
					}

			// Seats sharing the top score split an amount limited by the smallest winnable amount
			// among them.
			int topValue = ranked[0][0];
			int tied = 0;
			int maxSplit = pot;
			while(tied < 10 && ranked[tied][0] == topValue)
			{
				if(maxPerPot[ranked[tied][1]] < maxSplit)
					maxSplit = maxPerPot[ranked[tied][1]];
				tied++;
			}

			int remainder = maxSplit;
			for(int n = 0; n < tied; n++)
			{
				// Each tied seat gets an equal share in whole units, and leftover units go one at
				// a time in ranked order: 675 between two seats with unit 25 gives 325 each plus
				// 25 to the first.
				payout[ranked[n][1]] += this.unit * (maxSplit / (tied * this.unit));
				remainder -= this.unit * (maxSplit / (tied * this.unit));
			}
			int idx = 0;
			while(remainder > 0)
			{
				payout[ranked[idx++][1]] += this.unit;
				remainder -= this.unit;
			}
			// Every limit drops by the amount paid, and a seat that can win no more scores 0 from
			// then on. In the 650/1350 example with no commission, if the 300 seat has the better
			// hand, round one pays it 650 and round two pays the other 700 to the 1000 seat.
			for(int n = 0; n < 10; n++)
			{
				maxPerPot[ranked[n][1]] -= maxSplit;
				if(maxPerPot[ranked[n][1]] <= 0) ranked[n][0] = 0;
			}
			pot -= maxSplit;
			rounds++;
		}

		// Build payout display
		scanSeat = (this.leadSeat + 1) % 10;
		int payoutCount = 0;
		// Winners are credited and listed in seat order after the button; the third column is the
		// score's category.
		for(int n = 0; n < 10; n++)
		{
			if(payout[scanSeat] > 0)
			{
				this.pendingChips[scanSeat] += payout[scanSeat];
				this.payoutTable[payoutCount][0] = payout[scanSeat];
				this.payoutTable[payoutCount][1] = scanSeat;
				this.payoutTable[payoutCount][2] = this.handValue[scanSeat] >> 20;
				payoutCount++;
			}
			scanSeat = (scanSeat + 1) % 10;
		}
		this.table.controller.queuePayouts(this.payoutTable, payoutCount);
		endHand();
	}

	private void awardSingleWinner()
	{
		// The first live seat wins dead money plus, from every seat, up to its own commitment,
		// less commission; rank code -1 marks a win without showdown.
		int pot = this.potTotal;
		this.lastBetUnit = this.betUnit;
		for(int n = 0; n < 10; n++)
		{
			if(this.seatState[n] > 3 && this.seatState[n] < 6)
			{
				for(int m = 0; m < 10; m++)
					pot += Math.min(this.committedChips[n], this.committedChips[m]);
				pot -= this.commission;
				this.pendingChips[n] += pot;
				this.payoutTable[0][0] = pot;
				this.payoutTable[0][1] = n;
				this.payoutTable[0][2] = -1;
				// Setting n to 10 ends the loop after the first live seat.
				n = 10;
			}
		}
		this.phase = 7;
		this.table.controller.queuePayouts(this.payoutTable, 1);
		endHand();
	}

	private void endHand()
	{
		long now = System.currentTimeMillis();
		for(int n = 0; n < 10; n++)
		{
			// A seat leaves when it is all in with no chips left, when its expiry time has passed,
			// or when it is the human flagged to leave.
			if(this.seatState[n] == 5 && this.pendingChips[n] == 0 || this.seatState[n] > 2 && this.expiryTimes[n] > 0L && this.expiryTimes[n] < now || n == this.humanSeat && this.humanLeaving)
			{
				this.table.controller.queueStatus(n, 2);
				this.table.controller.queueLeave(n);
				this.seatState[n] = 0;
				this.nextAutoTime = System.currentTimeMillis() + 15000L;
				this.activeCount--;
			}
		}
		this.table.pause(1000L);
		// Back in phase 0, the next takeTurn starts a new hand.
		this.phase = 0;
	}

	private void updateCommission(int elapsed)
	{
		// From phase 3 on, commission is one unit per full 2000 in the pot, at most strengthLevel
		// units, and elapsed keeps the latest raise out of the count: unit 25, strengthLevel 3 and
		// totalPot 5000 give 25 * 2 = 50.
		if(this.phase >= 3)
		{
			this.commission = this.unit * Math.min(this.strengthLevel, (this.totalPot - elapsed) / 2000);
			this.table.controller.queueRake(this.commission);
		}
		this.table.controller.showPot(this.totalPot - this.commission);
	}

	private void markSeatActed(int seat)
	{
		// Stake is owed for a dealer flag and ante for a blind flag. The ante is a live bet only
		// on blindSeat; on any other seat it goes in as dead extra that does not count toward
		// currentBet.
		int blind = 0, ante = 0;
		this.previousFlags[seat] = true;
		if(this.dealerFlags[seat]) blind = this.stake;
		if(this.blindFlags[seat])
		{
			if(this.blindSeat != seat) ante = this.ante;
			else blind = this.ante;
		}
		// Posting puts the seat in the hand and clears its flags, so it is not asked again this
		// hand.
		this.seatState[seat] = 4;
		applyChips(seat, blind, ante);
		this.actionSeat = -1;
		this.blindFlags[seat] = false;
		this.dealerFlags[seat] = false;
		if(this.pendingChips[seat] == 0) resolveSeat(seat);
		else this.table.controller.queueBet(this.committedChips[seat], seat);
	}

	// Route seat to all-in or auto-fold depending on chips committed
	public void resolveSeat(int seat)
	{
		// During blinds, a seat with nothing in currentBet, such as one that only paid dead ante,
		// is folded rather than made all in.
		if(this.phase <= 1 && this.currentBet[seat] <= 0)
			foldSeat(seat);
		else
		{
			this.seatState[seat] = 5;
			this.settledFlags[seat] = true;
			this.table.controller.queueAllIn(seat);
		}
	}

	public void foldSeat(int seat)
	{
		this.seatState[seat] = 6;
		this.settledFlags[seat] = true;
		this.lastActedSeat = seat;
		this.actionSeat = -1;
		this.table.controller.queueFold(seat);
		// A leaving human returns to state 1 and is removed from the display at once.
		if(seat == this.humanSeat && this.humanLeaving)
		{
			this.seatState[seat] = 1;
			this.table.controller.queueStatus(seat, 2);
			this.table.controller.queueLeave(seat);
		}
	}

	public void checkSeat(int seat)
	{
		this.settledFlags[seat] = true;
		this.lastActedSeat = seat;
		this.actionSeat = -1;
		this.table.controller.queueCheck(seat);
	}

	public void callSeat(int seat)
	{
		// diff is taken before applyChips so the display shows the amount called.
		int diff = this.maxBet - this.currentBet[seat];
		applyChips(seat, this.maxBet, 0);
		this.settledFlags[seat] = true;
		this.lastActedSeat = seat;
		if(this.pendingChips[seat] == 0) resolveSeat(seat);
		else this.table.controller.queueCall(seat, diff);
		this.actionSeat = -1;
		// Preflop calls and raises are recorded for decideAction's checks on who has entered the
		// pot.
		if(this.phase == 2) this.actionTypes[seat] = 1;
		updateCommission(0);
	}

	public void raiseSeat(int seat)
	{
		int old = this.maxBet;
		// A bet of one betUnit on top of the seat's own currentBet.
		applyChips(seat, this.currentBet[seat] + this.betUnit, 0);
		this.settledFlags[seat] = true;
		this.lastActedSeat = seat;
		if(this.pendingChips[seat] == 0) resolveSeat(seat);
		else this.table.controller.queueBet(this.betUnit, seat);
		this.lastRaiseSeat = seat;
		this.actionSeat = -1;
		if(this.phase == 2) this.actionTypes[seat] = 2;
		// The commission base leaves out the amount this action raised maxBet by.
		updateCommission(this.currentBet[seat] - old);
	}

	public void reraiseSeat(int seat)
	{
		int old = this.maxBet;
		int prev = this.currentBet[seat];
		// Raises to one betUnit above maxBet; the queued amount is the chips this seat added.
		applyChips(seat, this.maxBet + this.betUnit, 0);
		this.settledFlags[seat] = true;
		this.lastActedSeat = seat;
		if(this.pendingChips[seat] == 0) resolveSeat(seat);
		else this.table.controller.queueBet(this.currentBet[seat] - prev, seat);
		this.lastRaiseSeat = seat;
		this.actionSeat = -1;
		if(this.phase == 2) this.actionTypes[seat] = 2;
		updateCommission(this.currentBet[seat] - old);
	}

	public void applyChips(int seat, int target, int extra)
	{
		// The seat needs target + extra - currentBet; with a smaller stack it goes all in.
		if(this.pendingChips[seat] < target + extra - this.currentBet[seat])
		{
			// All-in: not enough chips to cover full bet
			this.roundCost[seat] -= this.pendingChips[seat];
			// Dead extra is paid first, and only a stack larger than extra leaves chips for the
			// live bet. Stack 150, currentBet 50, target 300, extra 0: the seat commits 150 and
			// ends at currentBet 200 with stack 0.
			if(this.pendingChips[seat] >= extra)
			{
				this.pendingChips[seat] -= extra;
				this.roundTotal += extra;
				this.potTotal += extra;
				this.totalPot += extra;
			}
			else
			{
				this.roundTotal += this.pendingChips[seat];
				this.totalPot += this.pendingChips[seat];
				this.potTotal += this.pendingChips[seat];
				this.pendingChips[seat] = 0;
			}
			if(this.pendingChips[seat] > 0)
			{
				this.committedChips[seat] += this.pendingChips[seat];
				this.currentBet[seat] += this.pendingChips[seat];
				this.totalPot += this.pendingChips[seat];
			}
			this.pendingChips[seat] = 0;
		}
		else
		{
			// Full bet
			this.pendingChips[seat] -= (target + extra - this.currentBet[seat]);
			this.roundCost[seat] -= (target + extra - this.currentBet[seat]);
			this.totalPot += (target + extra - this.currentBet[seat]);
			this.committedChips[seat] += (target - this.currentBet[seat]);
			this.roundTotal += extra;
			this.currentBet[seat] = target;
			this.potTotal += extra;
		}
		// An all-in short of maxBet leaves maxBet unchanged.
		this.maxBet = Math.max(this.maxBet, this.currentBet[seat]);
	}

	// ---- Card dealing ----

	private void dealCards()
	{
		// Each pick takes a random index in the remaining pool and fills its slot with the last
		// card, so no card repeats.
		byte[] deck = new byte[52];
		for(int n = 0; n < 52; n++) deck[n] = (byte)n;
		int poolSize = 52;

		// Deal community cards
		for(int n = 0; n < 5; n++)
		{
			int pick = (random.nextInt() & 0xffff) % poolSize;
			this.boardCards[n] = deck[pick];
			poolSize--;
			deck[pick] = deck[poolSize];
		}

		// Deal hole cards
		for(int round = 0; round < 2; round++)
		{
			// Two passes, one card each, start after the button and deal only to seats in states 4
			// and 5.
			int seat = (this.leadSeat + 1) % 10;
			for(int cnt = 0; cnt < 10; cnt++)
			{
				if((this.seatState[seat] & 0xfe) == 4)
				{
					int pick = (random.nextInt() & 0xffff) % poolSize;
					// The human's cards are queued face up; every other seat gets -1, a face-down
					// card.
					this.holeCards[seat][round] = deck[pick];
					poolSize--;
					deck[pick] = deck[poolSize];
					if(seat == this.humanSeat)
						this.table.controller.queueDealCard(this.holeCards[seat][round], seat);
					else
						this.table.controller.queueDealCard(-1, seat);
				}
				seat = (seat + 1) % 10;
			}
		}
	}

	// ---- AI decision engine ----

	private boolean containsCode(int hand, int[] codeTable)
	{
		boolean found = false;
		for(int n = 0; n < codeTable.length && !found; n++)
		{
			// A match needs the same low byte and hand at least the entry, so a suited holding
			// matches both forms of an entry while an offsuit one matches only entries below 256.
			if((hand & 0xff) == (codeTable[n] & 0xff) && hand >= codeTable[n])
				found = true;
		}
		return found;
	}

	public void decideAction(int seat, boolean allowRaise)
	{
		int action = 0;
		int tendency = random.nextInt();
		// Number of bets on this street; each style raises less as it grows.
		int raiseCount = this.maxBet / this.betUnit;
		int needToCall = this.currentBet[seat] < this.maxBet ? 1 : 0;
		int role = 0;
		int high = this.holeCards[seat][0];
		int low = this.holeCards[seat][1];
		if(low % 13 > high % 13) { int t = high; high = low; low = t; }
		// Hole ranks 12 and 11 give 16 * 12 + 11 = 203, or 459 when both share a suit.
		int handCode = 16 * (high % 13) + low % 13;
		if(high / 13 == low / 13) handCode += 256;
		// role is 1 for the button, 2 for the ante seat, 3 for the stake seat, 0 otherwise.
		if(seat == this.leadSeat) role = 1;
		else if(seat == this.blindSeat) role = 2;
		else if(seat == this.lastSeat) role = 3;

		// Style 0 ignores its cards: facing a bet it raises or folds 1 time in 8 each and calls
		// otherwise; unopposed it bets 1 time in 8.
		if(playerStyles[seat] == 0)
		{
			// Random style
			if(needToCall != 0)
			{
				if((tendency & 7) == 0) action = 2;
				else if((tendency & 7) == 1) action = 0;
				else action = 1;
			}
			else
			{
				if((tendency & 7) == 0) action = 2;
				else action = 1;
			}
		}
		else if(this.activeCount >= 6)
		{
			// With six or more seated, preflop play uses the starting-hand tables and later
			// streets use evaluateHand and the draw helpers.
			if(this.phase == 2)
			{
				if(containsCode(handCode, topPairCodes)) action = 2;
				else if(containsCode(handCode, threeOfKindCodes))
				{
					if(raiseCount < 3) action = 2;
					else action = 1;
				}
				else if(containsCode(handCode, flushDrawCodes))
				{
					if(role == 1) action = 2;
					else if(raiseCount < 3) action = 1;
				}
				else if(containsCode(handCode, weakCodes) || playerStyles[seat] == 1 && containsCode(handCode, highCardCodes))
				{
					if(raiseCount < 2) action = 1;
				}
				else if(containsCode(handCode, straightDrawCodes) && ((role == 1 || role == 2) && raiseCount < 2 || role == 3 && raiseCount < 3))
				{
					action = 1;
				}
				if(role == 3)
				{
					if(raiseCount < 2 && containsCode(handCode, fullHouseCodes) || raiseCount < 3 && containsCode(handCode, tripCodes))
						action = 2;
				}
				else if((role == 1 || (seat + 1) % 10 == this.leadSeat || (seat + 2) % 10 == this.leadSeat) && raiseCount == 1)
				{
					// The button and the two seats before it raise an unopened pot, one bet and no
					// callers, with a table hand, a rank 12 card, a pair, or suited adjacent
					// ranks.
					int called = 0;
					for(int n = 0; n < 10; n++)
						if(this.actionTypes[n] == 1) called++;
					if(called == 0 && (containsCode(handCode, pairCodes) || (handCode / 16 & 0xf) == 12 || (handCode >> 4 & 0xf) == (handCode & 0xf) || handCode >= 256 && (handCode >> 4 & 0xf) == (handCode & 0xf) + 1))
						action = 2;
				}
				// A seat that already called or raised preflop does not fold to a further bet.
				if(needToCall != 0 && action == 0 && this.actionTypes[seat] > 0) action = 1;
			}
			else
			{
				// cards equals phase, so only the board cards shown so far are scored.
				int handStrength = evaluateHand(this.holeCards[seat], this.boardCards, this.phase);
				if(hasPocketPair(this.holeCards[seat]))
				{
					action = 1;
					// A category above 2 raises however many bets are in.
					if(raiseCount < 2 || handStrength >> 20 > 2) action = 2;
				}
				else if(handStrength >> 20 == 1)
				{
					if(raiseCount < 2) action = 1;
				}
				else if(hasStrongDraw(this.holeCards[seat]))
				{
					if(raiseCount < 3) action = 1;
				}
				else if(hasNoBlockers(this.holeCards[seat], handStrength) && needToCall == 0)
				{
					// With no bet to call, a weak made hand bets if the seat raised preflop, or on
					// the button about 10 times in 32.
					if(this.actionTypes[seat] == 2 || role == 1 && (tendency & 31) < 10)
						action = 2;
				}
			}
		}
		else if(this.phase == 2)
		{
			// With fewer than six seated, table hands and pairs of rank 6 or more raise; other
			// pairs and suited adjacent ranks raise below two bets and otherwise call.
			if(containsCode(handCode, twoPairCodes) || (handCode >> 4 & 0xf) == (handCode & 0xf) && (handCode & 0xf) >= 6)
			{
				action = 2;
			}
			else if(containsCode(handCode, lowPairCodes) || (handCode >> 4 & 0xf) == (handCode & 0xf) || handCode >= 256 && (handCode >> 4 & 0xf) == (handCode & 0xf) + 1)
			{
				if(raiseCount < 2) action = 2;
				else action = 1;
			}
			else if(containsCode(handCode, strongHighCodes))
			{
				// The ante seat raises when nobody has called or raised yet and calls below two
				// bets; the stake seat calls.
				if(role == 2)
				{
					int called = 0;
					for(int n = 0; n < 10; n++) called += this.actionTypes[n];
					if(called == 0) action = 2;
					else if(raiseCount < 2) action = 1;
				}
				else if(role == 3) action = 1;
			}
			if(needToCall != 0 && action == 0 && this.actionTypes[seat] > 0) action = 1;
		}
		else
		{
			int handStrength = evaluateHand(this.holeCards[seat], this.boardCards, this.phase);
			// hasNoBlockers is false from category 2 up, so such hands and strong draws continue,
			// calling once a bet is in unless hasPocketPair holds, and raising otherwise.
			if(!hasNoBlockers(this.holeCards[seat], handStrength) || hasStrongDraw(this.holeCards[seat]))
			{
				if(raiseCount >= 1 && !hasPocketPair(this.holeCards[seat])) action = 1;
				else action = 2;
			}
			// A preflop raiser bets when checked to, as does the button about half the time.
			if(this.actionTypes[seat] == 2 && needToCall == 0) action = 2;
			if(role == 1 && needToCall == 0 && (tendency & 4) == 0) action = 2;
		}

		// Style weighting
		int styleWeight = (tendency & 1023) / 10;
		// styleWeight runs 0 to 102, so each threshold shifts roughly that share of decisions:
		// style 2 turns 20 of 103 checks into bets, style 1 only 10.
		if(playerStyles[seat] == 2)
		{
			if(action == 1 && needToCall == 0) { if(styleWeight < 20) action = 2; }
			else if(action == 1) { if(styleWeight < 20) action = 2; else if(styleWeight < 30) action = 0; }
			else if(action == 2) { if(styleWeight < 20) action = 1; }
			else if(action == 0) { if(styleWeight < 20) action = 1; else if(styleWeight < 25) action = 2; }
		}
		else if(playerStyles[seat] == 1)
		{
			if(action == 1 && needToCall == 0) { if(styleWeight < 10) action = 2; }
			else if(action == 1) { if(styleWeight < 15) action = 2; else if(styleWeight < 30) action = 0; }
			else if(action == 2) { if(styleWeight < 40) action = 1; }
			else if(action == 0) { if(styleWeight < 30) action = 1; else if(styleWeight < 35) action = 2; }
		}

		// A raise that is not allowed becomes a call, and a fold with nothing to call becomes a
		// check.
		if(action == 2 && !allowRaise || action == 0 && needToCall == 0)
			action = 1;

		// Between 1000 and 3047 ms of thinking time.
		this.table.pause((long)(1000 + (random.nextInt() & 2047)));
		if(action == 0) foldSeat(seat);
		else if(action == 1)
		{
			if(needToCall != 0) callSeat(seat);
			else checkSeat(seat);
		}
		else
		{
			if(needToCall != 0) reraiseSeat(seat);
			else raiseSeat(seat);
		}
	}

	// ---- Hand evaluation helpers ----

	public boolean hasOpenStraightDraw(int[] hole)
	{
		boolean result = false;
		int[] ranks = new int[7];
		ranks[0] = hole[0] % 13;
		ranks[1] = hole[1] % 13;
		for(int n = 0; n < this.phase; n++) ranks[n + 2] = this.boardCards[n] % 13;
		// Sorts the phase + 2 known ranks high to low; on phase 3 these are two hole and three
		// board cards.
		for(int n = 0; n < this.phase + 1; n++)
			for(int m = n + 1; m < this.phase + 2; m++)
				if(ranks[n] < ranks[m])
				{
					int t = ranks[n]; ranks[n] = ranks[m]; ranks[m] = t;
				}
		// Windows start at 0 to phase - 2, so each four-card window fits inside the sorted ranks.
		for(int n = 0; n < this.phase - 1; n++)
		{
			int run = 0;
			// run reaches 3 only when ranks[n] through ranks[n+3] are four consecutive ranks, an
			// open straight draw; a repeated rank breaks the run.
			for(int m = n; m < n + 3; m++)
				if(ranks[m] == ranks[m + 1] + 1) run++;
			result = result || run == 3;
		}
		return result;
	}

	public boolean hasStraight(int[] hole)
	{
		boolean result = false;
		// Index 1 + rank, with index 0 copying index 13 so rank 12 also sits below rank 0.
		boolean[] ranks = new boolean[14];
		ranks[1 + hole[0] % 13] = true;
		ranks[1 + hole[1] % 13] = true;
		for(int n = 0; n < this.phase; n++) ranks[1 + this.boardCards[n] % 13] = true;
		ranks[0] = ranks[13];
		// Each loop looks for a five-rank window whose slot n is empty while the other four are
		// filled, with n in the second, middle or fourth position. Filled 5, 6, 8, 9 with 7 empty
		// matches the middle loop.
		for(int n = 1; n <= 10; n++)
			if(!ranks[n] && ranks[n - 1] && ranks[n + 1] && ranks[n + 2] && ranks[n + 3]) result = true;
		for(int n = 2; n <= 11; n++)
			if(!ranks[n] && ranks[n - 2] && ranks[n - 1] && ranks[n + 1] && ranks[n + 2]) result = true;
		for(int n = 3; n <= 12; n++)
			if(!ranks[n] && ranks[n - 3] && ranks[n - 2] && ranks[n - 1] && ranks[n + 1]) result = true;
		return result;
	}

	public boolean hasFlushDraw(int[] hole)
	{
		int[] suits = new int[4];
		suits[hole[0] / 13]++;
		suits[hole[1] / 13]++;
		for(int n = 0; n < this.phase; n++) suits[this.boardCards[n] / 13]++;
		// True only with exactly four cards of one suit among the known cards.
		if(suits[0] == 4 || suits[1] == 4 || suits[2] == 4 || suits[3] == 4) return true;
		return false;
	}

	public boolean hasThreeSuited(int[] hole)
	{
		int[] suits = new int[4];
		suits[hole[0] / 13]++;
		suits[hole[1] / 13]++;
		for(int n = 0; n < this.phase; n++) suits[this.boardCards[n] / 13]++;
		if(suits[0] >= 3 || suits[1] >= 3 || suits[2] >= 3 || suits[3] >= 3) return true;
		return false;
	}

	public boolean hasPocketPair(int[] hole)
	{
		int matches = 0;
		int[] ranks = new int[7];
		ranks[0] = hole[0] % 13;
		ranks[1] = hole[1] % 13;
		for(int n = 0; n < this.phase; n++) ranks[n + 2] = this.boardCards[n] % 13;
		for(int n = 0; n < this.phase + 1; n++)
			for(int m = n + 1; m < this.phase + 2; m++)
				if(ranks[n] < ranks[m])
				{
					int t = ranks[n]; ranks[n] = ranks[m]; ranks[m] = t;
				}
		int pairRank = -1;
		// True only when the two highest known ranks match and a hole card has that rank: hole
		// ranks 10 and 4 under a board holding a 10 qualify, while hole ranks 4 and 4 under a
		// board of 10 and 7 do not.
		if(ranks[0] == ranks[1])
		{
			pairRank = ranks[0];
			matches++;
		}
		return matches != 0 && (hole[0] % 13 == pairRank || hole[1] % 13 == pairRank);
	}

	public boolean beatsBoardHigh(int[] hole)
	{
		int top = 0, scr = 0;
		for(int n = 0; n < this.phase; n++)
		{
			scr = this.boardCards[n] % 13;
			if(scr > top) top = scr;
		}
		// Both hole ranks must exceed every board rank.
		return hole[0] % 13 > top && hole[1] % 13 > top;
	}

	public boolean hasStrongDraw(int[] hole)
	{
		boolean result = false;
		// Only on phases 3 and 4, when board cards are still to come.
		if(this.phase == 3 || this.phase == 4)
		{
			result = result || hasOpenStraightDraw(hole);
			result = result || hasFlushDraw(hole);
			result = result || this.phase == 3 && hasThreeSuited(hole) && hasStraight(hole);
			result = result || beatsBoardHigh(hole) && (hasStraight(hole) || hole[0] % 13 == 12 || hole[1] % 13 == 12);
		}
		return result;
	}

	public boolean hasNoBlockers(int[] hole, int handStrength)
	{
		// True only for category 0 or 1 when neither hole card equals a shown board card; blocked
		// starts at -1 and counts such matches.
		int weak = handStrength >> 20 < 2 ? 1 : 0;
		int blocked = -1;
		for(int n = 0; n < this.phase; n++)
		{
			if(hole[0] == this.boardCards[n] || hole[1] == this.boardCards[n]) blocked++;
		}
		return weak != 0 && blocked < 0;
	}

	// ---- Poker hand evaluator ----

	public static int evaluateHand(int[] hole, int[] board, int cards)
	{
		// Higher scores beat lower ones: bits 20 and up give the category, 0 up to 9, and 4-bit
		// fields below give ranks in order of importance.
		int[] hand = new int[7];
		int[] rankHist = new int[13];
		int[] groupHist = new int[5];
		// one extra slot for the placeholder cards of an unfinished board
		int[] suitHist = new int[5];
		int[] runLen = new int[13];

		for(int n = 0; n < 5; n++) hand[n] = board[n];
		// Unshown board slots get cards 54 to 58, which count in suit slot 4 and are left out of
		// rank counts, so they never complete a hand.
		for(int n = cards; n < 5; n++) hand[n] = 54 + n;
		hand[5] = hole[0];
		hand[6] = hole[1];

		for(int n = 0; n < 13; n++) rankHist[n] = 0;
		for(int n = 0; n < 5; n++) groupHist[n] = 0;
		for(int n = 0; n < 4; n++) suitHist[n] = 0;
		for(int n = 0; n < 7; n++) suitHist[hand[n] / 13]++;

		int handValue;
		// Five or more of one suit: score only that suit's ranks.
		if(suitHist[0] > 4 || suitHist[1] > 4 || suitHist[2] > 4 || suitHist[3] > 4)
		{
			int bestSuit = 0, bestCount = 0;
			for(int n = 0; n < 4; n++)
			{
				if(suitHist[n] > bestCount) { bestCount = suitHist[n]; bestSuit = n; }
			}
			for(int n = 0; n < 7; n++)
				if(hand[n] / 13 == bestSuit) rankHist[hand[n] % 13] = 1;

			int rLen = 0, mLen = 0;
			for(int n = 0; n < 13; n++)
			{
				// rLen counts adjacent present ranks ending at n, and the (n + 12) % 13 link lets
				// rank 12 lead into rank 0; four links are five ranks in a row. Ranks 12, 0, 1, 2,
				// 3 give runLen[3] = 4, so top is 3.
				if(rankHist[n] > 0 && rankHist[(n + 12) % 13] > 0) rLen++;
				else rLen = 0;
				runLen[n] = rLen;
				if(rLen > mLen) mLen = rLen;
			}
			if(mLen > 3)
			{
				int top;
				for(top = 12; top >= 0 && runLen[top] < 4; top--) {}
				// A suited run topped by rank 12 scores 9 << 20; any other suited run scores 8 <<
				// 20 plus its top rank in bits 16 to 19.
				if(top == 12) handValue = 9437184;
				else handValue = 8388608 + (top << 16);
			}
			else
			{
				// 5 << 20 plus the five highest suit ranks, one nibble each from bit 16 down.
				handValue = 5242880;
				int shift = 16;
				for(int n = 12; n >= 0 && shift >= 0; n--)
				{
					if(rankHist[n] > 0) { handValue += n << shift; shift -= 4; }
				}
			}
		}
		else
		{
			for(int n = 0; n < 7; n++)
				if(hand[n] < 52) rankHist[hand[n] % 13]++;
			// groupHist[k] counts ranks held exactly k times.
			for(int n = 0; n < 13; n++) groupHist[rankHist[n]]++;

			if(groupHist[4] > 0)
			{
				int four;
				for(four = 0; four < 13 && rankHist[four] < 4; four++) {}
				// 7 << 20 with the rank in four nibbles (69904 is 0x11110) and the best remaining
				// rank as kicker in the lowest nibble.
				handValue = 7340032 + four * 69904;
				rankHist[four] = 0;
				int kicker;
				for(kicker = 12; kicker >= 0 && rankHist[kicker] == 0; kicker--) {}
				handValue += kicker;
			}
			else
			{
				int rLen = 0, mLen = 0;
				for(int n = 0; n < 13; n++)
				{
					if(rankHist[n] > 0 && rankHist[(n + 12) % 13] > 0) rLen++;
					else rLen = 0;
					runLen[n] = rLen;
					if(rLen > mLen) mLen = rLen;
				}
				// A run scores 4 << 20 plus its top rank and is checked before any rank held three
				// times.
				if(mLen > 3)
				{
					int top;
					for(top = 12; top >= 0 && runLen[top] < 4; top--) {}
					handValue = 4194304 + (top << 16);
				}
				else if(groupHist[3] > 0)
				{
					int tier = 0;
					for(int n = 12; n >= 0; n--)
					{
						if(rankHist[n] >= 3) { tier = n; break; }
					}
					// A rank held three times scores 3 << 20 with that rank in three nibbles
					// (69888 is 0x11100); the highest such rank is used.
					handValue = 3145728 + tier * 69888;
					int slots = 4;
					rankHist[tier] = 0;
					// Any other rank held two or more times adds a second 3 << 20, making 6 << 20,
					// with its rank in the two low nibbles (17 is 0x11); slots then goes negative
					// and no kickers follow. Otherwise the two highest remaining ranks fill bits 4
					// and 0.
					for(int n = 12; n >= 0 && slots >= 0; n--)
					{
						if(rankHist[n] > 1)
						{
							handValue += 3145728 + n * 17;
							slots -= 8;
							rankHist[n] = 0;
						}
					}
					for(int n = 12; n >= 0 && slots >= 0; n--)
					{
						if(rankHist[n] > 0) { handValue += n << slots; slots -= 4; }
					}
				}
				else if(groupHist[2] > 0)
				{
					handValue = 0;
					int shift = 16;
					for(int n = 12; n >= 0 && shift > 0; n--)
					{
						int count = rankHist[n];
						if(count == 2)
						{
							// Each pair adds 1 << 20 and its rank in two nibbles; shift reaches 0
							// after two pairs, so a third pair counts only as a kicker.
							handValue += 1048576 + (n << shift);
							shift -= 4;
							handValue += n << shift;
							shift -= 4;
							rankHist[n] = 0;
						}
					}
					for(int n = 12; n >= 0 && shift >= 0; n--)
					{
						if(rankHist[n] > 0) { handValue += n << shift; shift -= 4; }
					}
				}
				else
				{
					// With no repeated rank, the five highest ranks fill nibbles from bit 16 down
					// to 0.
					handValue = 0;
					int shift = 16;
					for(int n = 12; n >= 0 && shift >= 0; n--)
					{
						if(rankHist[n] > 0) { handValue += n << shift; shift -= 4; }
					}
				}
			}
		}
		return handValue;
	}

	public static byte[] selectFiveCards(int[] hole, int[] board, int handCode)
	{
		// Picks the five cards behind a score from evaluateHand, using its category in bits 20 and
		// up and its top rank in bits 16 to 19.
		byte[] result = new byte[5];
		int[] hand = new int[7];
		int[] suitHist = new int[4];
		for(int n = 0; n < 5; n++) hand[n] = board[n];
		hand[5] = hole[0];
		hand[6] = hole[1];

		// Sort by rank
		for(int n = 0; n < 6; n++)
			for(int m = n + 1; m < 7; m++)
				if(hand[n] % 13 < hand[m] % 13)
				{
					int t = hand[n]; hand[n] = hand[m]; hand[m] = t;
				}
		// After the rank sort, high first, bestSuit is the most common suit, which is the flush
		// suit whenever five share one.
		for(int n = 0; n < 7; n++) suitHist[hand[n] / 13]++;
		int bestSuit = 0, bestCount = 0;
		for(int n = 0; n < 4; n++)
		{
			if(suitHist[n] > bestCount) { bestCount = suitHist[n]; bestSuit = n; }
		}

		int cnt = 0;
		int rank = handCode >> 16 & 0xf;
		int flag = handCode >> 20;
		switch(flag)
		{
		// Category 4 takes one card per rank from the top rank down, wrapping 0 to 12; the outer
		// loop rescans until five are found.
		case 4:
			while(cnt < 5)
				for(int n = 0; n < 7; n++)
					if(hand[n] % 13 == rank && cnt < 5) { result[cnt++] = (byte)hand[n]; rank = (rank + 12)%13; }
			break;
		// Categories 5 and 9 take the first five cards of bestSuit, highest ranks first.
		case 5:
		case 9:
			for(int n = 0; n < 7; n++)
				if(hand[n] / 13 == bestSuit && cnt < 5) result[cnt++] = (byte)hand[n];
			break;
		// Category 8 works like category 4 but only within bestSuit.
		case 8:
			while(cnt < 5)
				for(int n = 0; n < 7; n++)
					if(hand[n] / 13 == bestSuit && hand[n] % 13 == rank && cnt < 5) { result[cnt++] = (byte)hand[n]; rank = (rank + 12)%13; }
			break;
		default:
			// Other categories take cards whose rank matches the score's nibbles in turn from bit
			// 16 down; equal ranks sit together after sorting, so a pair's second card matches the
			// next nibble in the same scan.
			int rankShift = 12;
			while(cnt < 5)
				for(int n = 0; n < 7; n++)
					if(hand[n] % 13 == rank && cnt < 5) { result[cnt++] = (byte)hand[n]; rank = handCode >> rankShift & 0xf; rankShift -= 4; }
			break;
		}
		return result;
	}
}
