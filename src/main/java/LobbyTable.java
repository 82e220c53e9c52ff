class LobbyTable
{
    // Unique table identifier
    public int ID;

    // Name of table
    public String name;

    // Maximum number of seats
    public int maxSeated;

    // Number of seated players
    public int seated;

    // Limit of the table
    public int limit;

    // Currency type
    public int currency;

    // A numeric representation for sorting
    public int sortIndex;

    public LobbyTable(int id,
                      int cSt,
                      String nam,
                      int lim,
                      int s,
                      int maxSeat
    )
    {
        ID = id;
        currency = cSt;
        name = nam;
        limit = lim;
        seated = s;
        maxSeated = maxSeat;
        sortIndex = currency * 1000000000 - limit * 100 + maxSeated * 10 + seated;
    }

    public void changeSeated(int num)
    {
        seated = num;
    }
}
