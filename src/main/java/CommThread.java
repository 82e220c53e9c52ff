/**
 * Abstract base for the connection that carries the player's requests: each subclass implements
 * the request methods and reports back through the owning canvas. Subclasses set m_connected, and
 * disconnect clears it, marks the close as manual and tells the owner to log out.
 */
abstract class CommThread extends Thread
{
    // Protocol version number
    private final int VERSION_NUMBER = 1;

    protected boolean m_sendNow;
    protected boolean m_connected;
    protected boolean m_manualClose = false;

    protected MobilePokerCanvas m_owner;

    protected final Object m_writeLock = new Object();

    public CommThread(MobilePokerCanvas owner)
    {
        m_owner = owner;
    }

    /**
     * Clearing m_connected lets a run loop that polls the flag, as OfflineComm's does, end on its
     * next pass.
     */
    public void disconnect()
    {
        m_connected = false;
        m_manualClose = true;
        m_owner.logout(); // tell the owner that we disconnected
    }

    public abstract void makeLobbyDataRequest(int currency,
                                              int numSeats,
                                              int limit);
    public abstract void
            makeJoinGameRequest(int tableID,
                                boolean autoSitIn,
                                boolean timedGame);
    public abstract void makeLeaveRequest();
    public abstract void makeSitDownRequest(int seatNum);
    public abstract void sendChatString(String msg);
    public abstract void reserveMoneyRequest(int amount);
    public abstract void makeSitInRequest(boolean sitIn);
    public abstract void makeActRequest(int action);
    public abstract void makeInTurnRequest(int tableID, int lblsess, int act);
    public abstract void sendAutoBlind(boolean autoBlind);
}
