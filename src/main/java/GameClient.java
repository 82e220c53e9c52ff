/*
 * Opens a socket to the server named by a bundled resource, writes a fixed greeting plus an
 * optional resume record, and then polls for tagged messages every 50 ms, turning each into a call
 * on the shared controller. A challenge message makes it answer with a keyed digest of the user
 * token and PIN and then key cipher. From then on, cipher decrypts balances and own hole cards and
 * encrypts preselections. The same loop sends a timestamp ping every 15 seconds and drops the
 * connection once more pings go unanswered than timeoutLimit allows. Any exception ends the loop,
 * after which the streams and socket are closed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Reader thread for a single server socket. Incoming messages are a one-byte tag followed by fixed
 * fields. Send methods called from other threads write under lock and set sendNow, and this loop
 * then flushes the stream.
 */
public class GameClient extends ControllerThread {

    /**
     * Connector URL taken from the bundled connectstring.dat; if that read fails it stays null,
     * and the open at the start of run throws and ends the thread.
     */
    public String connectString;
    public SocketConnection socket;
    public InputStream is;
    public OutputStream os;
    public DataInputStream dis;
    public DataOutputStream dos;
    /**
     * Local player's seat, -1 when not seated. sitDown and a table state naming the user set it,
     * and a non-zero -15 reply resets it. It decides whether tag 83 carries encrypted hole cards
     * for us and whether a leave message is our own.
     */
    public int seat;
    /**
     * Number of unanswered pings tolerated before the loop throws; 4 until a successful login
     * replaces it with a server byte divided by 15.
     */
    public int timeoutLimit;
    /**
     * Keyed during the -99 challenge; balances, own hole cards and preselect blocks all pass
     * through it, so those only make sense after that step.
     */
    public HashCipher cipher;
    /**
     * Shown one per line when the login result is 6.
     */
    public final String[] lines;

    public GameClient(GameScreen screen) {
        super(screen);
        this.seat = -1;
        this.timeoutLimit = 4;
        this.cipher = new HashCipher();
        this.lines = new String[] { "This game has expired.", "Please download an", "updated copy." };

        try {
            // A single read of up to 100 bytes, so longer content is cut there; a read of -1 makes
            // the String constructor throw, and the catch below swallows it.
            InputStream stream = this.getClass().getResourceAsStream("/connectstring.dat");
            byte[] buffer = new byte[100];
            int length = stream.read(buffer);
            stream.close();
            this.connectString = new String(buffer, 0, length);
        } catch (Exception e) {
        }

    }

    /**
     * Runs until running is cleared or anything throws; no exception leaves this method, and the
     * cleanup after the loop runs in every case.
     */
    public void run() {
        // Pings sent minus -102 replies received, compared with timeoutLimit after each ping.
        int pendingPings = 0;
        long nextPing = 0L;
        // Local time minus the long in the latest -102 reply; it is subtracted from the 22 s turn
        // and blind deadlines.
        long clockOffset = 0L;
        // Reused for every payout message; holds at most 10 entries, and slots past the current
        // count keep older values.
        int[][] payouts = new int[10][3];
        long pingInterval = 15000L;
        super.running = true;

        try {
            this.socket = (SocketConnection)Connector.open(this.connectString);
            this.socket.setSocketOption(SocketConnection.LINGER, 8);
            this.is = this.socket.openInputStream();
            this.os = this.socket.openOutputStream();
            this.dis = new DataInputStream(this.is);
            this.dos = new DataOutputStream(this.os);
            super.controller.appendMessage("Connected.");
            // Fixed four-byte greeting, written before any other traffic.
            this.dos.writeByte(-2);
            this.dos.writeByte(2);
            this.dos.writeByte(0);
            this.dos.writeByte(3);
            // With a stored client code, a -3 record with that code and sessionId goes out in the
            // same flush.
            if(super.controller.clientCode != null) {
                this.dos.writeByte(-3);
                this.dos.writeUTF(super.controller.clientCode);
                this.dos.writeInt(super.controller.sessionId);
            }

            this.dos.flush();

            while(super.running) {
                // Drains every byte already available before the ping and flush step. Messages
                // carry no length, so each case must read exactly its own fields, and the default
                // case consumes only the tag. Reads block until the rest of a started message
                // arrives.
                while(this.dis.available() > 0) {
                    switch(this.dis.readByte()) {
                        case -102:
                            // Reply to our ping: remember the clock difference
                            clockOffset = System.currentTimeMillis() - this.dis.readLong();
                            --pendingPings;
                            break;
                        case -99: {
                            super.controller.appendMessage("Authenticating ...");
                            byte[] key = new byte[16];
                            byte[] response = new byte[16];
                            byte[] challenge = new byte[16];

                            for(int i = 0; i < 16; ++i) {
                                challenge[i] = this.dis.readByte();
                            }

                            // The key starts as a copy of the first 16 token bytes, so mixing in
                            // the PIN leaves userToken itself unchanged.
                            System.arraycopy(super.controller.userToken, 0, key, 0, 16);
                            int pin = super.controller.pinCode;

                            // Mix the PIN into the first four bytes of the token
                            for(int i = 0; i < 4; ++i) {
                                // The lowest PIN byte goes to key[0]: PIN 1234 (0x04D2) XORs
                                // key[0] with 0xD2 and key[1] with 0x04, leaving key[2] and key[3]
                                // as they were.
                                key[i] = (byte)(((key[i] ^ pin & 255) & 255));
                                pin >>= 8;
                            }

                            // Fills response from key and challenge; only userId and these 16
                            // bytes are written back, never the token or the PIN.
                            this.cipher.hmacMd5(key, challenge, response, 0);
                            // Held under lock because send methods on other threads write to the
                            // same stream.
                            synchronized(super.lock) {
                                this.dos.writeByte(-1);
                                this.dos.writeInt(super.controller.userId);

                                for(int i = 0; i < 16; ++i) {
                                    this.dos.writeByte(response[i]);
                                }
                            }

                            super.sendNow = true;
                            // The cipher is keyed from the PIN and challenge only after the reply
                            // is queued; the balances in the -2 result and all later encrypted
                            // fields depend on this key.
                            this.cipher.setKey(super.controller.pinCode, challenge);
                            break;
                        }
                        case -50:
                            super.controller.setBalance(this.dis.readInt());
                            break;
                        case -16:
                            super.controller.queueSetChips(this.dis.readByte(), this.dis.readInt());
                            break;
                        case -15:
                            // A zero byte asks the user to buy in; any other value drops the local
                            // seat.
                            if(this.dis.readByte() == 0) {
                                super.controller.askBuyIn();
                            } else {
                                this.seat = -1;
                                super.controller.clearMySeat();
                            }
                            break;
                        case -9: {
                            // A short count, then one record per table: int id, a boolean that
                            // becomes currency 1 or 0, UTF name, int small blind, byte player
                            // count and byte maximum players, in PlayerEntry's argument order.
                            short playerCount = this.dis.readShort();
                            Vector players = new Vector(playerCount);

                            for(int i = 0; i < playerCount; ++i) {
                                players.addElement(new PlayerEntry(this.dis.readInt(), this.dis.readBoolean() ? 1 : 0, this.dis.readUTF(), this.dis.readInt(), this.dis.readByte(), this.dis.readByte()));
                            }

                            super.controller.setLobbyTables(players);
                            break;
                        }
                        case -7:
                            // Echoes the server's timestamp back as -8; it goes out with the next
                            // flush.
                            this.sendTimestamp(-8, this.dis.readLong());
                            break;
                        case -2: {
                            // read returns the byte unsigned, so results run from 0 to 255, or -1
                            // at end of stream.
                            int result = this.dis.read();
                            if(result == 0) {
                                super.controller.appendMessage("Identity confirmed.");
                                int[] balances = new int[2];
                                // Both balances arrive as one encrypted pair, so this relies on
                                // the key set in the challenge step.
                                this.cipher.decryptBlock(this.dis.readInt(), this.dis.readInt(), balances);
                                // readByte is signed, so the limit is at most 127 / 15 = 8; a byte
                                // of 75 gives 5.
                                this.timeoutLimit = this.dis.readByte() / 15;
                                byte limitCount = this.dis.readByte();
                                // One extra slot per array holds the sentinel entry (limit -1, both
                                // currencies) written after the loop.
                                int[] limits = new int[limitCount + 1];
                                int[] limitCurrencies = new int[limitCount + 1];

                                int i;
                                for(i = 0; i < limitCount; ++i) {
                                    limits[i] = this.dis.readInt();
                                    limitCurrencies[i] = this.dis.readByte();
                                }

                                limits[i] = -1;
                                limitCurrencies[i] = 3;
                                super.controller.setupTable(balances[0], balances[1], limits, limitCurrencies);
                            } else if(result == 6) {
                                // Both failure branches zero the controller's PIN; result 6 shows
                                // the expiry lines, and any other non-zero code reports a wrong
                                // PIN.
                                super.controller.pinCode = 0;

                                for(int i = 0; i < 3; ++i) {
                                    super.controller.appendMessage(this.lines[i]);
                                }
                            } else {
                                super.controller.pinCode = 0;
                                super.controller.appendMessage("Wrong PIN code");
                            }
                            break;
                        }
                        case 56:
                            // Tags 56 and 82 both queue a seat status, with kind 1 here and kind 2
                            // at tag 82.
                            super.controller.queueStatus(this.dis.readByte(), 1);
                            break;
                        case 57:
                            super.controller.queueDealerButton(this.dis.readByte());
                            break;
                        case 58:
                            super.controller.startHand(this.dis.readInt());
                            break;
                        case 59:
                            super.controller.nextStreet();
                            break;
                        case 60:
                            super.controller.queueBet(this.dis.readInt(), this.dis.readByte());
                            break;
                        case 62: {
                            byte cardCount = this.dis.readByte();

                            for(int i = 0; i < cardCount; ++i) {
                                super.controller.queueDealCard(this.dis.readByte(), this.dis.readByte());
                            }
                            break;
                        }
                        case 63:
                            super.controller.showStatus(this.dis.readUTF());
                            break;
                        case 64:
                            // The deadline is 22 s from now minus clockOffset: at now 1000000 with
                            // an offset of 300 it is 1021700.
                            super.controller.queueOwnTurn(this.dis.readInt(), this.dis.readInt(), System.currentTimeMillis() + 22000L - clockOffset);
                            break;
                        case 65:
                            super.controller.queuePot(this.dis.readInt());
                            break;
                        case 66: {
                            byte leavingSeat = this.dis.readByte();
                            // Our own leave sets finished, so the cleanup after the loop skips
                            // stopHand.
                            if(this.seat == leavingSeat) {
                                super.finished = true;
                            }

                            super.controller.queueLeave(leavingSeat);
                            break;
                        }
                        case 67: {
                            // Every entry is read to keep the stream aligned even when more than
                            // 10 arrive; with 12 entries the last two are dropped and 10 is passed
                            // on.
                            byte payoutCount = this.dis.readByte();

                            for(int i = 0; i < payoutCount; ++i) {
                                int payoutAmount = this.dis.readInt();
                                byte payoutFirst = this.dis.readByte();
                                byte payoutSecond = this.dis.readByte();
                                if(i < payouts.length) {
                                    payouts[i][0] = payoutAmount;
                                    payouts[i][1] = payoutFirst;
                                    payouts[i][2] = payoutSecond;
                                }
                            }

                            byte storedPayouts = (byte)Math.min(payoutCount, payouts.length);
                            super.controller.queuePayouts(payouts, storedPayouts);
                            break;
                        }
                        case 68:
                            // The second argument is 0 when the flag is true and 1 when it is
                            // false.
                            super.controller.queueCall(this.dis.readByte(), this.dis.readBoolean() ? 0 : 1);
                            break;
                        case 69:
                            super.controller.queueAllIn(this.dis.readByte());
                            break;
                        case 70:
                            super.controller.queueCheck(this.dis.readByte());
                            break;
                        case 71:
                            super.controller.queueFold(this.dis.readByte());
                            break;
                        case 74:
                            super.controller.showPlayerChat(this.dis.readByte(), this.dis.readUTF());
                            break;
                        case 75:
                            // Same 22 s deadline rule as tag 64.
                            super.controller.requestBlind(this.dis.readInt(), this.dis.readByte(), System.currentTimeMillis() + 22000L - clockOffset);
                            break;
                        case 76:
                            super.controller.queueSitDown(this.dis.readByte(), this.dis.readUTF(), this.dis.readInt());
                            break;
                        case 78:
                            super.controller.queueRake(this.dis.readShort());
                            break;
                        case 80: {
                            // A table-list delta in three runs: ids to remove, then id and
                            // unsigned player-count pairs to update, then new records in the -9
                            // layout.
                            byte count = this.dis.readByte();

                            for(int i = 0; i < count; ++i) {
                                super.controller.removeTable(this.dis.readInt());
                            }

                            byte updatedCount = this.dis.readByte();

                            for(int i = 0; i < updatedCount; ++i) {
                                super.controller.setTablePlayers(this.dis.readInt(), this.dis.read());
                            }

                            byte addedCount = this.dis.readByte();

                            for(int i = 0; i < addedCount; ++i) {
                                super.controller.addTable(this.dis.readInt(), this.dis.readBoolean() ? 1 : 0, this.dis.readUTF(), this.dis.readInt(), this.dis.readByte(), this.dis.readByte());
                            }
                            break;
                        }
                        case 82:
                            super.controller.queueStatus(this.dis.readByte(), 2);
                            break;
                        case 83: {
                            // Bit n of the mask marks seat n. The encrypted pair follows only when
                            // our own bit is set: seat 3 needs bit value 8.
                            short seatMask = this.dis.readShort();
                            int[] block = new int[2];
                            int[] cards = new int[2];
                            // Only the own seat's cards are sent, encrypted
                            if(this.seat >= 0 && (seatMask & 1 << this.seat) != 0) {
                                int first = this.dis.readInt();
                                int second = this.dis.readInt();
                                this.cipher.decryptBlock(first, second, block);
                            }

                            // The cards are the two low bytes of the first decrypted int: 0x0A21
                            // gives 33 and 10. When nothing was read, block stays zero and both
                            // cards are 0.
                            cards[0] = block[0] & 255;
                            cards[1] = block[0] >> 8 & 255;
                            super.controller.queueDealToSeats(seatMask, cards);
                            break;
                        }
                        case 102:
                            // Join reply: zero is followed by a full table snapshot, and anything
                            // else means entry failed.
                            if(this.dis.readByte() == 0) {
                                TableState state = new TableState();
                                state.handNumber = this.dis.readInt();
                                state.limit = this.dis.readInt();
                                state.minBuyIn = this.dis.readInt();
                                state.maxBuyIn = this.dis.readInt();
                                state.dealerSeat = this.dis.readByte();
                                state.street = this.dis.readByte();
                                state.pot = this.dis.readInt();

                                // All ten seats are listed; only a non-zero status carries a name,
                                // stack and bet.
                                for(int i = 0; i < 10; ++i) {
                                    state.seatStatus[i] = this.dis.readByte();
                                    if(state.seatStatus[i] != 0) {
                                        state.seatNames[i] = this.dis.readUTF();
                                        // A seat whose name equals the user's becomes ours; with
                                        // no match, seat keeps its earlier value.
                                        if(state.seatNames[i].compareTo(super.controller.userName) == 0) {
                                            this.seat = i;
                                        }

                                        state.seatStacks[i] = this.dis.readInt();
                                        state.seatBets[i] = this.dis.readInt();
                                    }
                                }

                                // Each card record is a card byte followed by an owner byte.
                                byte cardCount = this.dis.readByte();

                                for(int i = 0; i < cardCount; ++i) {
                                    byte card = this.dis.readByte();
                                    byte owner = this.dis.readByte();
                                    if(owner >= 0) {
                                        if(owner < state.seatCards.length) {
                                            // Seat slots start at -2, so the first card fills slot
                                            // 0 and any later one overwrites slot 1; owners of 10
                                            // or more are ignored.
                                            if(state.seatCards[owner][0] < 0) {
                                                state.seatCards[owner][0] = card;
                                            } else {
                                                state.seatCards[owner][1] = card;
                                            }
                                        }
                                    } else {
                                        // A negative owner means a board card
                                        int slot;
                                        // Finds the first board slot still at -1; a sixth board
                                        // card has no slot and is dropped.
                                        for(slot = 0; slot < state.boardCards.length && state.boardCards[slot] >= 0; ++slot) {
                                        }

                                        if(slot < state.boardCards.length) {
                                            state.boardCards[slot] = card;
                                        }
                                    }
                                }

                                super.controller.attachHand(state);
                            } else {
                                super.controller.showEntryFailed();
                            }
                            break;
                        default:
                            break;
                    }
                }

                long now = System.currentTimeMillis();
                // nextPing starts at 0, so the first pass pings at once.
                if(now > nextPing) {
                    nextPing = now + pingInterval;
                    this.sendTimestamp(-101, now);
                    ++pendingPings;
                    // With timeoutLimit 4, the fifth unanswered ping, about 60 s after the first,
                    // throws and ends the loop.
                    if(pendingPings > this.timeoutLimit) {
                        throw new IOException();
                    }
                }

                if(super.sendNow) {
                    // sendNow is cleared before flushing, so a send made during the flush sets it
                    // again and is flushed on the next pass. Writes are batched into at most one
                    // flush per 50 ms pass.
                    super.sendNow = false;
                    this.dos.flush();
                }

                // This pause sets the poll rate for reads, pings and flushes alike.
                Thread.sleep(50L);
            }
        } catch (Exception e) {
        }

        try {
            // stopHand runs unless our own leave was seen.
            if(!super.finished) {
                super.controller.stopHand();
            }

            this.dis.close();
        } catch (Exception e) {
        }
        // Each close is tried, so the socket is released even when a stream failed.
        try {
            this.dos.close();
        } catch (Exception e) {
        }
        try {
            this.socket.close();
        } catch (Exception e) {
        }

        // Cleared after closing so the closed connection is no longer referenced.
        this.socket = null;
    }

    /**
     * Writes one tag byte under lock and leaves the flush to run. An IOException is swallowed, so
     * the caller gets no failure. Like every send method here, it needs dos already opened by run.
     */
    private void sendCommand(int command) {
        try {
            synchronized(super.lock) {
                this.dos.writeByte(command);
            }

            super.sendNow = true;
        } catch (IOException e) {
        }

    }

    /**
     * A tag byte followed by a boolean byte.
     */
    private void sendFlag(int command, boolean flag) {
        try {
            synchronized(super.lock) {
                this.dos.writeByte(command);
                this.dos.writeBoolean(flag);
            }

            super.sendNow = true;
        } catch (IOException e) {
        }

    }

    /**
     * Tag 101, with currency and maxPlayers as single bytes and limit as an int.
     */
    public void requestTables(int currency, int maxPlayers, int limit) {
        try {
            synchronized(super.lock) {
                this.dos.writeByte(101);
                this.dos.writeByte(currency);
                this.dos.writeByte(maxPlayers);
                this.dos.writeInt(limit);
            }

            super.sendNow = true;
        } catch (IOException e) {
        }

    }

    /**
     * Tag -12: table id, then the rejoin and chat flags.
     */
    public void joinTable(int tableId, boolean rejoin, boolean receiveChat) {
        try {
            synchronized(super.lock) {
                this.dos.writeByte(-12);
                this.dos.writeInt(tableId);
                this.dos.writeBoolean(rejoin);
                this.dos.writeBoolean(receiveChat);
            }

            super.sendNow = true;
        } catch (IOException e) {
        }

    }

    public void leaveTable() {
        this.sendCommand(-15);
    }

    /**
     * Flag 7 with the blind choice is written before command 5, each under its own lock.
     */
    public void sitIn(boolean postBlind) {
        this.sendFlag(7, postBlind);
        this.sendCommand(5);
    }

    /**
     * seat is set locally before the server answers; a later non-zero -15 reply resets it.
     */
    public void sitDown(int seat) {
        this.seat = seat;

        try {
            synchronized(super.lock) {
                this.dos.writeByte(103);
                this.dos.writeByte(seat);
            }

            super.sendNow = true;
        } catch (IOException e) {
        }

    }

    /**
     * Action 0 sends 4, action 1 sends 1, and any other value sends 2.
     */
    public void act(int action) {
        if(action == 0) {
            this.sendCommand(4);
        } else if(action == 1) {
            this.sendCommand(1);
        } else {
            this.sendCommand(2);
        }

    }

    /**
     * The first plain word holds choice in bits 0-7, street in bits 8-15 and time bits 8-23 in
     * bits 16-31, so choice and street must each fit in one byte. Choice 2 on street 1 gives a low
     * half of 0x0102, and limit is the second word.
     */
    public void preselect(int choice, int street, int limit) {
        int[] block = new int[2];
        // Pack both values with part of the current time before encrypting
        this.cipher.encryptBlock(choice | street << 8 | (int)(System.currentTimeMillis() & 0xfffff00L) << 8, limit, block);

        try {
            synchronized(super.lock) {
                this.dos.writeByte(9);
                this.dos.writeInt(block[0]);
                this.dos.writeInt(block[1]);
            }

            super.sendNow = true;
        } catch (IOException e) {
        }

    }

    /**
     * Tag -32 with the amount as an int.
     */
    public void buyIn(int amount) {
        try {
            synchronized(super.lock) {
                this.dos.writeByte(-32);
                this.dos.writeInt(amount);
            }

            super.sendNow = true;
        } catch (IOException e) {
        }

    }

    /**
     * Tag -100 followed by the message in the modified UTF-8 of writeUTF.
     */
    public void sendChat(String message) {
        try {
            synchronized(super.lock) {
                this.dos.writeByte(-100);
                this.dos.writeUTF(message);
            }

            super.sendNow = true;
        } catch (IOException e) {
        }

    }

    /**
     * Used for outgoing pings (-101) and for echoing the server's -7 timestamp as -8.
     */
    private void sendTimestamp(int command, long timestamp) {
        try {
            synchronized(super.lock) {
                this.dos.writeByte(command);
                this.dos.writeLong(timestamp);
            }

            super.sendNow = true;
        } catch (IOException e) {
        }

    }

    /**
     * Flag 8 carries the auto-blind choice.
     */
    public void setAutoBlind(boolean autoBlind) {
        this.sendFlag(8, autoBlind);
    }
}
