public class GameThread extends ControllerThread{
	public TableState table;//object to hold game
	public PlayerEntry player;
	public AiPlayer computer=null;
	//thread body
	public void run(){
		int dex=0;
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
	public void startGame(int seat,int cash,int blind){
		player=new PlayerEntry(-1,seat,"Offline",blind,0,cash);
		table=new TableState();
		table.blindLevel=blind;
		table.potSize=blind*5;
		controller.attachTable(player,table);
		computer=new AiPlayer(this,blind,cash);
	}
	//constructor
	public GameThread(GameScreen a){
		super(a);
		running=true;//thread is running
	}
	public void updateSeat(int seat,boolean obs,boolean sat) {}
	public void processTurn(){
		computer.promptHuman();
	}
	public void sendChat(String s){
		controller.showPlayerChat(controller.mySeat,s);
	}
	public void showdown(boolean b){
		controller.queueStatus(controller.mySeat,1);
		computer.setSeatActive(controller.mySeat,true);
	}
	public void placeBet(int i){
		computer.joinSeat(i,controller.userName);
		controller.refreshChips();
	}
	public void raise(int i) {
		computer.setSeatBet(controller.mySeat,i);
	}
	public void fold(int i){
		computer.actOnSeat(i,controller.mySeat);
	}
	public void updatePot(int bet,int pot,int seat){}
	public void setReady(boolean b){}
}
