/*
 * Runs one poker client session over a socket: it logs in, answers a keyed challenge, then turns
 * each incoming packet into a call on the owning canvas. Other threads queue outgoing requests
 * through the public methods, each of which writes under m_writeLock and sets m_sendNow. run is
 * the only place that flushes, in its loop about every 50 ms, so requests are sent in batches. The
 * loop also sends a ping every 15 seconds and counts unanswered ones; too many, or any stream
 * error, ends the loop. After that, every stream and the socket are closed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

class OnlineComm extends CommThread {
  /**
   * m_mySeat is -1 while this client holds no seat. m_timeoutPings is the number of unanswered
   * pings allowed before the link is treated as dead, and the login reply replaces it.
   */
  int                m_mySeat = -1, m_timeoutPings = 4;
  SocketConnection   m_sock; // network socket
  InputStream        m_is;
  OutputStream       m_os;
  DataInputStream    m_dis;
  DataOutputStream   m_dos;
  String             connectString;
  /**
   * Holds the key state set up during login and used afterwards for hole cards and in-turn
   * requests, so that state depends on the order of the login packets.
   */
  KeyedHashing       hasher = new KeyedHashing();
  final String EXPIRED_MESSAGE[] = {"This game has expired.", "Please download an", "updated copy."};

  public OnlineComm(MobilePokerCanvas owner) {
    super(owner);
    try {
      InputStream is = getClass().getResourceAsStream("/connectstring.dat");
      byte buff[] = new byte[100];
      int n = is.read(buff);
      is.close();
      // Up to 100 bytes of the resource become the connect string. If the read fails, the
      // exception is swallowed and connectString stays null, so Connector.open in run fails and
      // the session ends at once.
      connectString = new String(buff, 0, n);
    } catch (Exception e) {}
  }

  public void run() {
    // nextPing starts at 0, so the first ping goes out on the first pass. offset is the local
    // clock minus the server clock.
    long nextPing = 0, now, offset = 0;
    int pingsGone = 0;
    int winners[][] = new int[10][3];
    int nWinners = 0;

    // Set before connecting, so the loop runs until something outside clears this flag or an
    // exception breaks out.
    m_connected = true;
    try {
      // open the socket
      m_sock = (SocketConnection) Connector.open(connectString);
      // linger for 8 seconds on close
      m_sock.setSocketOption(SocketConnection.LINGER, 8);
      m_is = m_sock.openInputStream();
      m_os = m_sock.openOutputStream();
      // create the data streams
      m_dis = new DataInputStream(m_is);
      m_dos = new DataOutputStream(m_os);
      m_owner.appendMessageLine("Connected.");
      // send login packet header
      m_dos.writeByte(-2); // login request
      m_dos.writeByte(2);
      m_dos.writeByte(0);
      m_dos.writeByte(3);
      if (m_owner.m_clientCode != null) {
        m_dos.writeByte(-3); // operator info
        m_dos.writeUTF(m_owner.m_clientCode);
        m_dos.writeInt(m_owner.m_operatorID);
      }
      m_dos.flush();
      // Each pass drains the waiting packets, handles the ping timer, flushes queued writes and
      // then sleeps 50 ms.
      while (m_connected) {
        int u;

        // Each case reads every field of its packet, even fields it discards, so the next opcode
        // byte lines up with the stream.
        while (m_dis.available() > 0) { // if a packet is waiting
          switch (m_dis.readByte()) {
          case -50: // correction
            m_owner.correctCredits(m_dis.readInt());
            break;
          case -102: // update client clock
            offset = System.currentTimeMillis() - m_dis.readLong();
            // Each clock reply cancels one ping that the timer counted.
            pingsGone--;
	    break;
          case -99: { // login package start
            m_owner.appendMessageLine("Authenticating ...");
            byte hash[] = new byte[16]; // result, partial key, challenge
            byte hash2[] = new byte[16];
            byte message[] = new byte[16];
            int i;

            for (i=0; i<16; i++) { // read the challenge
              message[i] = m_dis.readByte();
            }
            // The stored login key is copied so that the PIN can be mixed into the copy without
            // changing the original.
            System.arraycopy(m_owner.m_loginKey, 0, hash2, 0, 16);
            u = m_owner.m_PINCode;
            // mangle it into the hashing key
            for (i=0; i<4; i++) {
              // The PIN's bytes go low byte first into key bytes 0 to 3, so a PIN of 0x01020304
              // XORs 0x04 into byte 0 and 0x01 into byte 3.
              hash2[i] = (byte)((u & 0xff) ^ hash2[i] & 0xff);
              u >>= 8;
            } 
            hasher.HMAC(hash2, message, hash, 0);
            synchronized (m_writeLock) {
              m_dos.writeByte(-1); // login credentials
              m_dos.writeInt(m_owner.m_ID);
              for (i=0; i<16; i++) {
                m_dos.writeByte(hash[i]);
              }
            }
            m_sendNow = true;
            // Runs after the credentials are queued. It uses the same challenge, so later decrypt
            // and encrypt calls depend on this packet having been handled.
            hasher.buildEncryptionKey(m_owner.m_PINCode, message);
	    break;
          }
          case -16: // reserve update
            m_owner.makeReserve(m_dis.readByte(), m_dis.readInt());
	    break;
          case -15: // request to join a game
            if (m_dis.readByte() == 0) {
              m_owner.successfullySeated(); // the player should now be seated in this table
            } else {
              m_mySeat = -1;
              m_owner.sitDownFailed();
            }
	    break;
          case -9: { // lobby info follows
            int max = m_dis.readShort();
            Vector lobby = new Vector(max);
            for (int i=0; i<max; i++) {
              lobby.addElement(new LobbyTable(m_dis.readInt(), m_dis.readBoolean() ? 1 : 0, m_dis.readUTF(), m_dis.readInt(), m_dis.readByte(), m_dis.readByte()));
            }
            m_owner.prepareLobby(lobby);
	    break;
          }
          case -7: // ping request
            sendPing(-8, m_dis.readLong());
            break;
          case -2: { // connection response
            int i;
      
            u = m_dis.read();
            // Any non-zero status clears the stored PIN. Status 6 shows the expired text, and
            // every other value reports a wrong PIN.
            if (u != 0) {
              if (u == 6) { // special reply for expired version
                m_owner.m_PINCode = 0;
                for (i=0; i<3; i++) {
                  m_owner.appendMessageLine(EXPIRED_MESSAGE[i]);
                }
              } else {
                m_owner.m_PINCode = 0;
                m_owner.appendMessageLine("Wrong PIN code");
              }
            } else { // connected ok!
              int[] plain = new int[2];
              m_owner.appendMessageLine("Identity confirmed.");
              // decrypt login key
              hasher.decrypt(m_dis.readInt(), m_dis.readInt(), plain);
              // set the number of missed pings before timeout
              m_timeoutPings = m_dis.readByte() / 15; // depends on the timeout period
              int nLobby = m_dis.readByte();
              int[] table = new int[nLobby + 1];
              int[] type = new int[nLobby + 1];

              // read lobby list
              for (i=0; i<nLobby; i++) {
                table[i] = m_dis.readInt();
                type[i] = m_dis.readByte();
              } // end for each table in the list
              // One extra slot ends the list: with nLobby 2, table is {t0, t1, -1} and type is
              // {y0, y1, 3}.
              table[i] = -1;
              type[i] = 3;
              m_owner.loggedInOK((int)plain[0], (int)plain[1], table, type);
            }
            break; // end lobby reply packet
          }
          case 56: // sit in/out status
            m_owner.makeSitInOut(m_dis.readByte(), 1);
            break;

          case 57: // set button
            m_owner.setButton(m_dis.readByte());
            break;

          case 58: // start hand
            m_owner.newHand(m_dis.readInt());
            break;
            
          case 59: // start round
            m_owner.newRound();
            break;
            
          case 60: // bet
            m_owner.makeBet(m_dis.readInt(), m_dis.readByte());
            break;

          case 62: // cards given
            u = m_dis.readByte(); // amount of cards
            for (int i=0; i<u; i++) {
              m_owner.giveCard(m_dis.readByte(), m_dis.readByte());
            }
            break;

          case 63: // message
            m_owner.serverMessage(m_dis.readUTF());
            break;
            
          case 64: // my turn to act
            // end time is 22 seconds ahead, adjusted for our clock
            m_owner.myTurnToAct(m_dis.readInt(), m_dis.readInt(), System.currentTimeMillis() + 22000 - offset);
            break;

          case 65: // update pot
            m_owner.updatePot(m_dis.readInt());
            break;
            
          case 66: { // removed from table
            int seat = m_dis.readByte();
            if (m_mySeat == seat) {
              // Losing its own seat sets m_manualClose, so the later shutdown skips
              // shutdownGameLoop on the owner.
              m_manualClose = true;
            }
            m_owner.makeLeave(seat);
            break;
          }

          case 67: // win
            u = m_dis.readByte();
            nWinners = 0;
            for (int i=0; i<u; i++) {
              int amount = m_dis.readInt();
              int seat = m_dis.readByte();
              int hand = m_dis.readByte();
              // Only the first 10 winners are stored, but the rest are still read so the stream
              // stays in step.
              if (nWinners < winners.length) {
                winners[nWinners][0] = amount;
                winners[nWinners][1] = seat;
                winners[nWinners][2] = hand;
                nWinners++;
              }
            }
            m_owner.makeWin(winners, nWinners);
            break;
            
          case 68: // call
            m_owner.makeCall(m_dis.readByte(), m_dis.readBoolean() ? 0 : 1);
            break;

          case 69: // all-in
            m_owner.makeAllIn(m_dis.readByte());
            break;

          case 70: // check
            m_owner.makeCheck(m_dis.readByte());
            break;

          case 71: // fold
            m_owner.makeFold(m_dis.readByte());
            break;

          case 74: // chat message
            m_owner.getChatString(m_dis.readByte(), m_dis.readUTF());
            break;
            
          case 75: // blind request
            m_owner.makeBlindRequest(m_dis.readInt(), m_dis.readByte(), System.currentTimeMillis() + 22000 - offset);
            break;

          case 76: // sit down
            m_owner.makeSitDown(m_dis.readByte(), m_dis.readUTF(), m_dis.readInt());
            break;

          case 78: // rake
            m_owner.setRake(m_dis.readShort());
            break;

          case 80: // lobby update
            // Three sections follow, each led by its own count byte: removed tables, altered
            // tables and added tables.
            for (int i=m_dis.readByte(); i>0; i--) {
              m_owner.removeLobbyTable(m_dis.readInt());
            }
            for (int i=m_dis.readByte(); i>0; i--) {
              m_owner.alterLobbyTable(m_dis.readInt(), m_dis.read());
            }
            for (int i=m_dis.readByte(); i>0; i--) {
              m_owner.addLobbyTable(m_dis.readInt(), m_dis.readBoolean() ? 1 : 0,
                      m_dis.readUTF(), m_dis.readInt(), m_dis.readByte(), m_dis.readByte());
            }
            break;

          case 82: // sit in/out status
            m_owner.makeSitInOut(m_dis.readByte(), 2);
            break;

          case 83: { // deal cards, with player bits
            int mask = m_dis.readShort();
            int[] result = new int[2];
            int cards[] = new int[2];

            // Ciphertext follows only when the mask bit for this client's seat is set. For seat 3
            // that is bit 0x0008. Otherwise result stays zero and both cards are 0.
            if (m_mySeat >= 0 && (mask & (1 << m_mySeat)) != 0) {
              u = m_dis.readInt(); // ciphertext
              int v = m_dis.readInt();
              hasher.decrypt(u, v, result);
            }
            // The two card values are the low two bytes of the first decrypted word.
            cards[0] = result[0] & 255;
            cards[1] = (result[0]>>8) & 255;
            m_owner.dealCards(mask, cards);
            break;
          }
 
          case 102: // join game
            if (m_dis.readByte() == 0) {
              GameTable table = new GameTable();
              table.hand = m_dis.readInt();
              table.lowLimit = m_dis.readInt();
              table.minBuyin = m_dis.readInt();
              table.maxBuyin = m_dis.readInt();
              table.dealer = m_dis.readByte();
              table.round = m_dis.readByte();
              table.pot = m_dis.readInt();
              // All 10 seats are read. Only a non-zero status is followed by nickname, cash and
              // bet. A nickname equal to the owner's own sets m_mySeat.
              for (int i=0; i<10; i++) {
                table.status[i] = m_dis.readByte();
                if (table.status[i] != 0) {
                  table.nickname[i] = m_dis.readUTF();
                  if (table.nickname[i].compareTo(m_owner.m_nickname) == 0) {
                    m_mySeat = i;
                  }
                  table.cash[i] = m_dis.readInt();
                  table.bets[i] = m_dis.readInt();
                }
              }
              int nCards = m_dis.readByte();
              for (int i=0; i<nCards; i++) {
                u = m_dis.readByte();
                int who = m_dis.readByte();
                // A non-negative owner fills that seat's first card slot while it is still
                // negative, and the second slot after that. A negative owner puts the card into
                // the first negative community slot. Cards that do not fit are dropped.
                if (who >= 0) {
                  if (who < table.playerCards.length) {
                    if (table.playerCards[who][0] < 0) {
                      table.playerCards[who][0] = u;
                    } else {
                      table.playerCards[who][1] = u;
                    }
                  }
                } else {
                  for (who=0; who<table.communityCards.length && table.communityCards[who]>=0; who++);
                  if (who < table.communityCards.length) {
                    table.communityCards[who] = u;
                  }
                }
              }
              m_owner.joinedGame(table);
            } else {
              m_owner.couldNotJoin();
            }
            break;
          } // end switch
        } // end has a packet
        now = System.currentTimeMillis();
        if (now > nextPing) {
          // Pings are spaced 15 seconds apart. Each one raises pingsGone until a -102 reply lowers
          // it.
          nextPing = now + 15000L;
	  sendPing(-101, now);
          pingsGone++;
          if (pingsGone > m_timeoutPings) {
            // Exceeding the allowed count throws, so control jumps to the same cleanup used for
            // real I/O errors.
            throw new IOException();
          }
        }
        // Writers on other threads only set this flag, so their data reaches the socket here,
        // within about one loop pass.
        if (m_sendNow) {
          m_sendNow = false;
          m_dos.flush();
        }
	sleep(50);
      } // end while
    } catch (Exception e) {
    }
    try {
      if (!m_manualClose) {
	m_owner.shutdownGameLoop();
      }
      // close all streams
      m_dis.close();
    } catch (Exception e) {}
    // each close is tried, so the socket is released even when a stream failed
    try {
      m_dos.close();
    } catch (Exception e) {}
    try {
      m_sock.close();
    } catch (Exception e) {}
    m_sock = null;
  }

  /**
   * Sends a one-byte packet. Write errors are ignored, and a broken socket ends the session
   * through run.
   */
  private void sendSingleByte(int b) {
    try {
      synchronized (m_writeLock) {
        m_dos.writeByte(b);
      }
      m_sendNow = true;
    } catch (IOException ie) {
      ; /* ignore errors */
    }
  }

  /**
   * Sends a one-byte opcode followed by a boolean flag.
   */
  private void sendBoolean(int b, boolean val) {
    try {
      synchronized (m_writeLock) {
        m_dos.writeByte(b);
        m_dos.writeBoolean(val);
      }
      m_sendNow = true;
    } catch (IOException ie) {
      ; /* ignore errors */
    }
  }
  
  /**
   * Sends the opcode, then start and num as single bytes, which keeps only their low 8 bits, then
   * round as a full int.
   */
  public void makeLobbyDataRequest(int start, int num, int round) { /* itf */
    try {
      synchronized (m_writeLock) {
	m_dos.writeByte(101);
	m_dos.writeByte(start);
	m_dos.writeByte(num);
	m_dos.writeInt(round);
      }
      m_sendNow = true;
    } catch (IOException ie) {
      ; /* ignore errors */
    }
  }
  
  public void makeJoinGameRequest(int n, boolean newGame, boolean practice) { /* itf */
    try {
      synchronized (m_writeLock) {
        m_dos.writeByte(-12);
        m_dos.writeInt(n);
        m_dos.writeBoolean(newGame);
        m_dos.writeBoolean(practice);
      }
      m_sendNow = true;
    } catch (IOException ie) {
      ; /* ignore errors */
    }
  }
 
  public void makeLeaveRequest() { /* itf */
    sendSingleByte(-15);
  }
  
  public void makeSitInRequest(boolean sitInOut) { /* itf */
    // Two packets are sent, the flag update first and then opcode 5.
    sendBoolean(7, sitInOut);
    sendSingleByte(5);
  }
  
  public void makeSitDownRequest(int seat) { /* itf */
    // The seat is recorded before the reply arrives. A -15 refusal resets it to -1, and a seat
    // removal compares against it.
    m_mySeat = seat;
    try {
      synchronized (m_writeLock) {
        m_dos.writeByte(103);
        m_dos.writeByte(seat);
      }
      m_sendNow = true;
    } catch (IOException ie) {
      ; /* ignore errors */
    }
  }
  
  public void makeActRequest(int betChoice) { /* itf */
    int c;

    // Choice 0 maps to code 4, choice 1 to code 1, and any other value to code 2.
    if (betChoice == 0) {
      c = 4;
    } else if (betChoice == 1) {
      c = 1;
    } else {
      c = 2;
    }
    sendSingleByte(c);
  }
  
  public void makeInTurnRequest(int mode, int handID, int tableID) { /* itf */
    int hash[] = new int[2];
    // pack mode, hand and timestamp bits into the first word
    hasher.encrypt(mode | (handID << 8) | ((int)(System.currentTimeMillis() & 0xfffff00L) << 8), tableID, hash);
    try {
      synchronized (m_writeLock) {
	m_dos.writeByte(9);
	m_dos.writeInt(hash[0]);
	m_dos.writeInt(hash[1]);
      }
      m_sendNow = true;
    } catch (IOException ie) {
      ; /* ignore errors */
    }
  }
  
  public void reserveMoneyRequest(int reserve) { /* itf */
    try {
      synchronized (m_writeLock) {
        m_dos.writeByte(-32);
        m_dos.writeInt(reserve);
      }
      m_sendNow = true;
    } catch (IOException ie) {
      ; /* ignore errors */
    }
  }
  
  public void sendChatString(String message) { /* itf */
    try {
      synchronized (m_writeLock) {
        m_dos.writeByte(-100);
        m_dos.writeUTF(message);
      }
      m_sendNow = true;
    } catch (IOException ie) {
      ; /* ignore errors */
    }
  }
  
  /**
   * Used both for the client's own timed pings and for replies to -7 requests, which echo the
   * server's value under opcode -8.
   */
  private void sendPing(int ID, long now) {
    try {
      synchronized (m_writeLock) {
        m_dos.writeByte(ID);
        m_dos.writeLong(now);
      }
      m_sendNow = true;
    } catch (IOException e) {
    }
  }
  
  /**
   * Sends opcode 8 with the on or off flag.
   */
  public void sendAutoBlind(boolean on) {
    sendBoolean(8, on);
  }
}
