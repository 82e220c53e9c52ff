public class PlayerEntry {

    public int tableId;
    public int currencyType;
    public int smallBlind;
    public int playerCount;
    public int maxPlayers;
    public int sortOrder;
    public String tableName;

    public PlayerEntry(int tableId, int currencyType, String tableName, int smallBlind, int playerCount, int maxPlayers) {
        this.tableId = tableId;
        this.currencyType = currencyType;
        this.tableName = tableName;
        this.smallBlind = smallBlind;
        this.playerCount = playerCount;
        this.maxPlayers = maxPlayers;
        // Real-money tables sort first, higher limits lower the key, then the maximum seats are
        // counted in tens and the seated players in units. Real, limit 50, 2 seats, 3 seated gives
        // 999995023. limit*100 wraps for limits above 21474836.
        this.sortOrder = this.currencyType * 1000000000 - this.smallBlind * 100 + this.maxPlayers * 10 + this.playerCount;
    }

}
