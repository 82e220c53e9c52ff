/**
 * Plays a game locally: each request goes to a GameManager that holds the offline table, and
 * results go straight back to the canvas. makeLobbyDataRequest must be called first, because it
 * builds the tables and the GameManager that the sit, money, act and leave requests use. The run
 * loop steps the GameManager about every 150 ms until disconnect clears m_connected.
 */
class OfflineComm extends CommThread
{
    // Offline tables and the game loop
    LobbyTable m_lt;
    GameTable m_gt;
    GameManager m_gm = null;

    public OfflineComm(MobilePokerCanvas owner)
    {
        super(owner);
        // Marked connected at construction, so the run loop keeps going as soon as the thread
        // starts.
        m_connected = true;
    }

    public void run()
    {
        int delayTime = 0;

        while (m_connected)
        {
            // m_gm stays null until makeLobbyDataRequest, so until then the loop only sleeps.
            if (m_gm != null)
            {
                m_gm.stepForward();
            }

            try
            {
                sleep(150);
            }
            catch (InterruptedException e) {}
        }
    }

    public void pause(long millis)
    {
        try
        {
            sleep(millis);
        }
        catch (InterruptedException e) {}
    }

    public void makeLobbyDataRequest(int currency,
                                     int numSeats,
                                     int limit)
    {
        m_lt = new LobbyTable(-1, currency, "Offline", limit, 0, numSeats);

        m_gt = new GameTable();
        m_gt.lowLimit = limit;
        // The minimum buy-in is five times the limit; for example, a limit of 10 gives 50.
        m_gt.minBuyin = 5*limit;
        m_owner.joinOfflineGame(m_lt, m_gt); // Lead screen to the table


        m_gm = new GameManager(this, limit, numSeats);
    }

    public void makeJoinGameRequest(int index, boolean autos, boolean blind) {}

    public void makeLeaveRequest()
    {

        m_gm.tryToLeave();
    }

    public void sendChatString(String msg)
    {
        // offline: show the chat string as said from our own seat
        m_owner.getChatString(m_owner.m_mySeat, msg);
    }

    public void makeSitDownRequest(int index)
    {
        m_gm.sitDown(index, m_owner.m_nickname);
        m_owner.successfullySeated();
    }

    public void reserveMoneyRequest(int balance)
    {
        m_gm.reserveMoney(m_owner.m_mySeat, balance);
    }

    public void makeSitInRequest(boolean sitIn)
    {
        // The sitIn argument is ignored: the player is always sat in.
        m_owner.makeSitInOut(m_owner.m_mySeat, 1); // always sit in in offline mode

        m_gm.sitInOut(m_owner.m_mySeat, true);
    }

    public void makeActRequest(int action)
    {
        m_gm.act(action, m_owner.m_mySeat);
    }

    public void makeInTurnRequest(int lblreq, int telpc, int retlblt)
    {} // Not used offline

    public void sendAutoBlind(boolean sendAutoBlind) {}

}
