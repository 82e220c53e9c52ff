/*
 * STAND-IN for the game server: not the real server, which is not part of this project. It speaks
 * the client's protocol (GameClient) on this machine so that online play runs end to end: login
 * with the PIN, lobby, tables, a seat, the buy-in, limit hold'em hands against one house player
 * that it plays itself (posts blinds, checks or calls), chat and leave (a seat in the hand folds
 * first, its bets stay in the pot). Cards are really shuffled,
 * hands ranked with the game's own AiPlayer.evaluateHand, and the cipher is the game's HashCipher.
 *
 * Start: java -cp target/classes stubs/StandInServer.java [port] [pin]
 * Settings: port 7410 (connectstring.dat), user id 1001, login key 0x11..0x20, PIN 1234
 * (userinfo.dat holds the id and key).
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class StandInServer {

    static final int USER_ID = 1001;
    static final String HOUSE = "HOUSE";

    final int pin;
    final byte[] loginKey = new byte[16];
    final List<Table> tables = new ArrayList<Table>();
    final List<Session> sessions = new ArrayList<Session>();
    final Random random = new Random();
    final ServerSocket server;
    int realBalance = 10000, playBalance = 100000;
    /** Logins refused for a wrong PIN; tests read it. */
    volatile int refusedLogins;
    /** Chat lines received from players; tests read it. */
    final List<String> chatLines = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] args) throws IOException {
        new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 7410, args.length > 1 ? Integer.parseInt(args[1]) : 1234).start();
        System.out.println("stand-in server listening");
        try {
            Thread.currentThread().join(); // the server's threads are daemons: keep running
        } catch (InterruptedException e) {
        }
    }

    public StandInServer(int port, int pin) throws IOException {
        this.pin = pin;
        for (int i = 0; i < 16; i++) {
            loginKey[i] = (byte) (0x11 + i);
        }
        tables.add(new Table(1, false, "LAKESIDE", 100, 10));
        tables.add(new Table(2, false, "HARBOUR", 200, 5));
        tables.add(new Table(3, true, "SUMMIT", 100, 2));
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
    }

    public void start() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        new Session(server.accept()).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    /** Sends the lobby delta for a table whose seat count changed to every session with a list. */
    void lobbyUpdate(Table t) {
        synchronized (sessions) {
            for (Session s : sessions) {
                if (s.hasLobby) {
                    s.send(new Object[]{(byte) 80, (byte) 0, (byte) 1, t.id, (byte) t.seated(), (byte) 0});
                }
            }
        }
    }

    /** One seat: the house player or a client's. */
    static class Seat {
        String name;
        Session session;
        int stack, bet;
        boolean sittingIn, inHand, allIn;
        int[] cards = new int[2];
    }

    class Table extends Thread {
        final int id, limit, maxSeats;
        final boolean real;
        final String name;
        final Seat[] seats = new Seat[10];
        final List<Session> watchers = new ArrayList<Session>();
        int handNo, dealer = -1, street, pot;
        int[] board = {-1, -1, -1, -1, -1};
        /** The action a client sent for the seat now asked: 4 fold, 1 check/call, 2 bet/raise. */
        int answer;
        int asked = -1;

        Table(int id, boolean real, String name, int limit, int maxSeats) {
            this.id = id;
            this.real = real;
            this.name = name;
            this.limit = limit;
            this.maxSeats = maxSeats;
            Seat house = new Seat();
            house.name = HOUSE;
            house.stack = limit * 40;
            house.sittingIn = true;
            seats[0] = house;
            setDaemon(true);
            start();
        }

        int seated() {
            int n = 0;
            for (Seat s : seats) {
                if (s != null) {
                    n++;
                }
            }
            return n;
        }

        void broadcast(Object... fields) {
            synchronized (watchers) {
                for (Session s : watchers) {
                    s.send(fields);
                }
            }
        }

        /** A pause between messages; a player may leave meanwhile (the hand holds the table's lock). */
        synchronized void pace() {
            try {
                wait(450);
            } catch (InterruptedException e) {
            }
        }

        int next(int from, boolean inHand) {
            for (int i = 1; i <= 10; i++) {
                Seat s = seats[(from + i) % 10];
                if (s != null && (inHand ? s.inHand : s.sittingIn && s.stack > 0)) {
                    return (from + i) % 10;
                }
            }
            return -1;
        }

        /** Asks the client at a seat and waits for its answer; a missing answer folds. */
        synchronized int ask(int seat, Object... message) throws InterruptedException {
            answer = 0;
            asked = seat;
            seats[seat].session.send(message);
            long end = System.currentTimeMillis() + 40000;
            while (answer == 0 && System.currentTimeMillis() < end && seats[seat] != null) {
                wait(200);
            }
            asked = -1;
            return answer == 0 ? 4 : answer;
        }

        synchronized void answered(Session s, int action) {
            if (asked >= 0 && seats[asked] != null && seats[asked].session == s) {
                answer = action;
                notifyAll();
            }
        }

        public void run() {
            while (true) {
                try {
                    Thread.sleep(1000);
                    int players = 0;
                    synchronized (this) {
                        for (Seat s : seats) {
                            if (s != null && s.sittingIn && s.stack > 0) {
                                players++;
                            }
                        }
                    }
                    if (players > 1) {
                        playHand();
                        Thread.sleep(3000);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        synchronized void playHand() throws InterruptedException {
            List<Integer> deck = new ArrayList<Integer>();
            for (int c = 0; c < 52; c++) {
                deck.add(c);
            }
            Collections.shuffle(deck, random);
            handNo++;
            pot = 0;
            street = 1;
            for (int i = 0; i < 5; i++) {
                board[i] = -1;
            }
            int mask = 0;
            for (int i = 0; i < 10; i++) {
                Seat s = seats[i];
                if (s != null) {
                    s.inHand = s.sittingIn && s.stack > 0;
                    s.allIn = false;
                    s.bet = 0;
                    if (s.inHand) {
                        mask |= 1 << i;
                        s.cards[0] = deck.remove(0);
                        s.cards[1] = deck.remove(0);
                    }
                }
            }
            dealer = next(dealer, true);
            broadcast((byte) 58, handNo);
            pace();
            broadcast((byte) 57, (byte) dealer);
            broadcast((byte) 59);
            pace();
            // blinds: the seat after the dealer posts half the limit, the next one the limit
            int small = next(dealer, true);
            int big = next(small, true);
            postBlind(small, limit / 2);
            postBlind(big, limit);
            if (countInHand() < 2) {
                finish();
                return;
            }
            street = 2;
            broadcast((byte) 59);
            pace();
            synchronized (watchers) {
                for (Session w : watchers) {
                    int own = w.seatAt(this);
                    if (own >= 0 && (mask & 1 << own) != 0) {
                        int[] block = new int[2];
                        w.cipher.encryptBlock(seats[own].cards[0] | seats[own].cards[1] << 8, random.nextInt(), block);
                        w.send((byte) 83, (short) mask, block[0], block[1]);
                    } else {
                        w.send((byte) 83, (short) mask);
                    }
                }
            }
            pace();
            for (int round = 2; round <= 5 && countInHand() > 1; round++) {
                if (round > 2) {
                    street = round;
                    broadcast((byte) 59);
                    int from = round == 3 ? 0 : round == 4 ? 3 : 4;
                    int to = round == 3 ? 3 : from + 1;
                    List<Object> cards = new ArrayList<Object>();
                    cards.add((byte) 62);
                    cards.add((byte) (to - from));
                    for (int i = from; i < to; i++) {
                        board[i] = deck.remove(0);
                        cards.add((byte) board[i]);
                        cards.add((byte) -1);
                    }
                    broadcast(cards.toArray());
                    pace();
                }
                bettingRound(round == 2 ? big : dealer, round < 4 ? limit : 2 * limit, round == 2 ? limit : 0);
            }
            finish();
        }

        int countInHand() {
            int n = 0;
            for (Seat s : seats) {
                if (s != null && s.inHand) {
                    n++;
                }
            }
            return n;
        }

        void postBlind(int seat, int amount) throws InterruptedException {
            Seat s = seats[seat];
            if (s.session != null && ask(seat, (byte) 75, amount, (byte) seat) != 2) {
                if (!s.inHand) {
                    return; // left the table: folded already
                }
                s.inHand = false;
                s.sittingIn = false;
                broadcast((byte) 82, (byte) seat);
                pace();
                return;
            }
            amount = Math.min(amount, s.stack);
            s.stack -= amount;
            s.bet += amount;
            broadcast((byte) 60, amount, (byte) seat);
            pace();
        }

        /** One betting round, starting after the seat given; at most three raises. */
        void bettingRound(int after, int unit, int currentBet) throws InterruptedException {
            int raises = 0;
            int seat = after;
            int toAct = 0;
            for (Seat s : seats) {
                if (s != null && s.inHand && !s.allIn) {
                    toAct++;
                }
            }
            while (toAct > 0 && countInHand() > 1) {
                seat = next(seat, true);
                Seat s = seats[seat];
                if (s.allIn) {
                    continue;
                }
                int call = Math.min(currentBet - s.bet, s.stack);
                int raise = raises < 3 && s.stack > currentBet - s.bet ? Math.min(currentBet - s.bet + unit, s.stack) : 0;
                int action = s.session == null ? 1 : ask(seat, (byte) 64, call, raise);
                toAct--;
                if (!s.inHand) {
                    continue; // left the table: folded already
                }
                if (action == 4 && call > 0) {
                    s.inHand = false;
                    broadcast((byte) 71, (byte) seat);
                } else if (action == 2 && raise > 0) {
                    s.stack -= raise;
                    s.bet += raise;
                    currentBet = Math.max(currentBet, s.bet);
                    raises++;
                    toAct = 0;
                    for (Seat o : seats) {
                        if (o != null && o != s && o.inHand && !o.allIn) {
                            toAct++;
                        }
                    }
                    if (s.stack == 0) {
                        s.allIn = true;
                        broadcast((byte) 69, (byte) seat);
                    } else {
                        broadcast((byte) 60, raise, (byte) seat);
                    }
                } else if (call > 0) {
                    s.stack -= call;
                    s.bet += call;
                    if (s.stack == 0) {
                        s.allIn = true;
                        broadcast((byte) 69, (byte) seat);
                    } else {
                        broadcast((byte) 68, (byte) seat, false);
                    }
                } else {
                    broadcast((byte) 70, (byte) seat);
                }
                pace();
            }
            for (Seat o : seats) {
                if (o != null) {
                    pot += o.bet;
                    o.bet = 0;
                }
            }
            broadcast((byte) 65, pot);
            pace();
        }

        /** Shows the hands still in, pays the best of them and drops broke players. */
        void finish() throws InterruptedException {
            int best = -1;
            List<Integer> winners = new ArrayList<Integer>();
            int[] value = new int[10];
            boolean showdown = countInHand() > 1;
            for (int i = 0; i < 10; i++) {
                Seat s = seats[i];
                if (s != null) {
                    pot += s.bet;
                    s.bet = 0;
                }
                if (s == null || !s.inHand) {
                    continue;
                }
                if (showdown) {
                    broadcast((byte) 62, (byte) 2, (byte) s.cards[0], (byte) i, (byte) s.cards[1], (byte) i);
                    pace();
                    if (!s.inHand) {
                        continue; // left the table meanwhile
                    }
                    value[i] = AiPlayer.evaluateHand(s.cards, board, 5);
                }
                if (value[i] > best) {
                    best = value[i];
                    winners.clear();
                }
                if (value[i] == best) {
                    winners.add(i);
                }
            }
            List<Object> payout = new ArrayList<Object>();
            payout.add((byte) 67);
            payout.add((byte) winners.size());
            for (int i = 0; i < winners.size(); i++) {
                int share = pot / winners.size() + (i == 0 ? pot % winners.size() : 0);
                seats[winners.get(i)].stack += share;
                payout.add(share);
                payout.add((byte) (int) winners.get(i));
                payout.add((byte) (showdown ? best >> 20 : -1));
            }
            broadcast(payout.toArray());
            pace();
            Seat house = seats[0];
            if (house.stack < limit * 10) {
                house.stack = limit * 40;
                broadcast((byte) -16, (byte) 0, house.stack);
            }
            for (int i = 1; i < 10; i++) {
                if (seats[i] != null) {
                    seats[i].inHand = false; // the hand is over: a leave now folds nothing
                    if (seats[i].sittingIn && seats[i].stack == 0) {
                        seats[i].sittingIn = false;
                        broadcast((byte) 82, (byte) i);
                    }
                }
            }
        }

        /** The join snapshot, tag 102. */
        Object[] snapshot() {
            List<Object> f = new ArrayList<Object>();
            f.add((byte) 102);
            f.add((byte) 0);
            f.add(handNo);
            f.add(limit);
            f.add(limit * 5);
            f.add(limit * 100);
            f.add((byte) dealer);
            f.add((byte) street);
            f.add(pot);
            int cards = 0;
            for (Seat s : seats) {
                if (s == null) {
                    f.add((byte) 0);
                } else {
                    f.add((byte) (s.sittingIn ? 1 : 2));
                    f.add(s.name);
                    f.add(s.stack);
                    f.add(s.bet);
                }
            }
            for (int c : board) {
                if (c >= 0) {
                    cards++;
                }
            }
            f.add((byte) cards);
            for (int i = 0; i < cards; i++) {
                f.add((byte) board[i]);
                f.add((byte) -1);
            }
            return f.toArray();
        }
    }

    class Session extends Thread {
        final Socket socket;
        final DataInputStream in;
        final DataOutputStream out;
        final HashCipher cipher = new HashCipher();
        boolean hasLobby;
        Table table;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());
            setDaemon(true);
        }

        int seatAt(Table t) {
            for (int i = 0; i < 10; i++) {
                if (t.seats[i] != null && t.seats[i].session == this) {
                    return i;
                }
            }
            return -1;
        }

        /** Writes one message; Byte, Short, Integer, Long, Boolean and String (UTF) fields. */
        void send(Object... fields) {
            try {
                synchronized (out) {
                    for (Object f : fields) {
                        if (f instanceof Byte) {
                            out.writeByte((Byte) f);
                        } else if (f instanceof Short) {
                            out.writeShort((Short) f);
                        } else if (f instanceof Integer) {
                            out.writeInt((Integer) f);
                        } else if (f instanceof Long) {
                            out.writeLong((Long) f);
                        } else if (f instanceof Boolean) {
                            out.writeBoolean((Boolean) f);
                        } else {
                            out.writeUTF((String) f);
                        }
                    }
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            synchronized (sessions) {
                sessions.add(this);
            }
            try {
                byte[] challenge = new byte[16];
                random.nextBytes(challenge);
                while (true) {
                    int tag = in.readByte();
                    switch (tag) {
                        case -2: // login header
                            in.readFully(new byte[3]);
                            List<Object> c = new ArrayList<Object>();
                            c.add((byte) -99);
                            for (byte b : challenge) {
                                c.add(b);
                            }
                            send(c.toArray());
                            break;
                        case -3:
                            in.readUTF();
                            in.readInt();
                            break;
                        case -101:
                            send((byte) -102, in.readLong());
                            break;
                        case -8:
                            in.readLong();
                            break;
                        case -1:
                            login(challenge);
                            break;
                        case 101:
                            lobby(in.readByte(), in.readByte(), in.readInt());
                            break;
                        case -12:
                            join(in.readInt());
                            in.readBoolean();
                            in.readBoolean();
                            break;
                        case 103:
                            sitDown(in.readByte());
                            break;
                        case -32:
                            buyIn(in.readInt());
                            break;
                        case 7:
                            in.readBoolean();
                            break;
                        case 5:
                            sitIn();
                            break;
                        case 8:
                            in.readBoolean();
                            break;
                        case 4:
                        case 1:
                        case 2:
                            if (table != null) {
                                table.answered(this, tag);
                            }
                            break;
                        case 9:
                            in.readInt();
                            in.readInt();
                            break;
                        case -100:
                            chat(in.readUTF());
                            break;
                        case -15:
                            leave();
                            break;
                        default:
                            throw new IOException("unknown tag " + tag);
                    }
                }
            } catch (IOException e) {
                leave();
            } finally {
                synchronized (sessions) {
                    sessions.remove(this);
                }
                close();
            }
        }

        void login(byte[] challenge) throws IOException {
            int user = in.readInt();
            byte[] response = new byte[16];
            in.readFully(response);
            byte[] key = loginKey.clone();
            int p = pin;
            for (int i = 0; i < 4; i++) {
                key[i] ^= (byte) p;
                p >>= 8;
            }
            byte[] expected = new byte[16];
            cipher.hmacMd5(key, challenge, expected, 0);
            if (user != USER_ID || !java.util.Arrays.equals(expected, response)) {
                refusedLogins++;
                send((byte) -2, (byte) 1);
                return;
            }
            cipher.setKey(pin, challenge);
            int[] block = new int[2];
            cipher.encryptBlock(realBalance, playBalance, block);
            send((byte) -2, (byte) 0, block[0], block[1], (byte) 60, (byte) 2, 100, (byte) 3, 200, (byte) 1);
        }

        void lobby(int currency, int maxPlayers, int limit) {
            List<Object> f = new ArrayList<Object>();
            short count = 0;
            for (Table t : tables) {
                if ((currency < 0 || currency == (t.real ? 1 : 0)) && (maxPlayers < 0 || maxPlayers == t.maxSeats) && (limit < 0 || limit == t.limit)) {
                    count++;
                    f.add(t.id);
                    f.add(t.real);
                    f.add(t.name);
                    f.add(t.limit);
                    f.add((byte) t.seated());
                    f.add((byte) t.maxSeats);
                }
            }
            f.add(0, count);
            f.add(0, (byte) -9);
            hasLobby = true;
            send(f.toArray());
        }

        void join(int id) {
            for (Table t : tables) {
                if (t.id == id) {
                    table = t;
                    synchronized (t.watchers) {
                        send(t.snapshot());
                        t.watchers.add(this);
                    }
                    return;
                }
            }
            send((byte) 102, (byte) 1);
        }

        void sitDown(int seat) {
            Table t = table;
            synchronized (t) {
                if (seat < 0 || seat > 9 || t.seats[seat] != null || t.seated() >= t.maxSeats || seatAt(t) >= 0) {
                    send((byte) -15, (byte) 1);
                    return;
                }
                Seat s = new Seat();
                s.name = "PLAYER";
                s.session = this;
                t.seats[seat] = s;
            }
            send((byte) -15, (byte) 0);
            synchronized (t.watchers) {
                for (Session w : t.watchers) {
                    if (w != this) {
                        w.send((byte) 76, (byte) seat, "PLAYER", 0);
                    }
                }
            }
            lobbyUpdate(t);
        }

        void buyIn(int amount) {
            int seat = seatAt(table);
            int balance = table.real ? realBalance : playBalance;
            if (seat < 0 || amount > balance) {
                send((byte) -50, balance);
                return;
            }
            if (table.real) {
                realBalance -= amount;
            } else {
                playBalance -= amount;
            }
            table.seats[seat].stack += amount;
            table.broadcast((byte) -16, (byte) seat, table.seats[seat].stack);
        }

        void sitIn() {
            int seat = seatAt(table);
            if (seat >= 0) {
                table.seats[seat].sittingIn = true;
                table.broadcast((byte) 56, (byte) seat);
                send((byte) 74, (byte) 0, "WELCOME, GOOD LUCK");
            }
        }

        void chat(String text) {
            chatLines.add(text);
            int seat = table == null ? -1 : seatAt(table);
            if (seat >= 0) {
                synchronized (table.watchers) {
                    for (Session w : table.watchers) {
                        if (w != this) {
                            w.send((byte) 74, (byte) seat, text);
                        }
                    }
                }
            }
        }

        void leave() {
            Table t = table;
            if (t == null) {
                return;
            }
            int seat = seatAt(t);
            if (seat >= 0) {
                synchronized (t) {
                    Seat s = t.seats[seat];
                    if (s.inHand) {
                        // the seat folds; what it put in stays in the pot and the hand goes on
                        s.inHand = false;
                        t.pot += s.bet;
                        s.bet = 0;
                        t.broadcast((byte) 71, (byte) seat);
                    }
                    if (t.real) {
                        realBalance += s.stack;
                    } else {
                        playBalance += s.stack;
                    }
                    t.seats[seat] = null;
                    t.notifyAll();
                }
                t.broadcast((byte) 66, (byte) seat);
                lobbyUpdate(t);
            }
            synchronized (t.watchers) {
                t.watchers.remove(this);
            }
            table = null;
        }
    }
}
