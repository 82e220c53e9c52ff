/**
 * Offline controller for play against an AiPlayer. requestTables builds a local table and creates
 * the computer player. While running is set, the thread body gives that player one turn about
 * every 150 ms. The human's seat actions go straight to the computer, using controller.mySeat as
 * the seat.
 */
public class GameThread extends ControllerThread{
	public TableState table;//object to hold game
	public PlayerEntry tableEntry;
	public AiPlayer computer=null;
	//thread body
	public void run(){
		// No turn is taken until requestTables has created the computer; the loop ends when
		// disconnect clears running.
		while(running){
			if(computer!=null) computer.takeTurn();//one turn for computer
			try{
				Thread.sleep(150);
			}catch(InterruptedException e){}//be patient!
		}
	}
	//wait for a given number of milliseconds
	public void pause(long ms){
		try{
			Thread.sleep(ms);
		}catch(InterruptedException e){}//be patient!
	}
	//start game
	public void requestTables(int currency,int maxPlayers,int limit){
		tableEntry=new PlayerEntry(-1,currency,"Offline",limit,0,maxPlayers);
		table=new TableState();
		table.limit=limit;
		// The minimum buy-in is five times the limit, e.g. limit 20 gives 100.
		table.minBuyIn=limit*5;
		controller.attachTable(tableEntry,table);
		computer=new AiPlayer(this,limit,maxPlayers);
	}
	//constructor
	public GameThread(GameScreen a){
		super(a);
		// Without this, run would exit at once, since the base constructor leaves running false.
		running=true;//thread is running
	}
	public void joinTable(int tableId,boolean rejoin,boolean receiveChat) {}
	public void leaveTable(){
		// computer stays null until requestTables runs, so these table actions need that call
		// first.
		computer.leaveHuman();
	}
	public void sendChat(String s){
		controller.showPlayerChat(controller.mySeat,s);
	}
	public void sitIn(boolean postBlind){
		controller.queueStatus(controller.mySeat,1);
		computer.setSeatActive(controller.mySeat,true);
	}
	public void sitDown(int seat){
		computer.joinSeat(seat,controller.userName);
		controller.askBuyIn();
	}
	public void buyIn(int amount) {
		computer.setSeatChips(controller.mySeat,amount);
	}
	public void act(int action){
		computer.actOnSeat(action,controller.mySeat);
	}
	public void preselect(int choice,int street,int limit){}
	public void setAutoBlind(boolean autoBlind){}
}
