public class PlayerEntry {

    public int playerId;
    public int isActive;
    public int stack;
    public int position;
    public int status;
    public int sortKey;
    public String playerName;

    public PlayerEntry(int id, int active, String name, int stack, int position, int status) {
        this.playerId = id;
        this.isActive = active;
        this.playerName = name;
        this.stack = stack;
        this.position = position;
        this.status = status;
        // Active players sort first, larger stacks lower the key, then status is counted in tens
        // and position in units. Active, stack 50, status 2, position 3 gives 999995023. stack*100
        // wraps for stacks above 21474836.
        this.sortKey = this.isActive * 1000000000 - this.stack * 100 + this.status * 10 + this.position;
    }

}
