public abstract class ControllerThread extends Thread{
	public ControllerThread(GameScreen screen){
		controller=screen;
		finished=false;
		mode=1;
	}
	public boolean ready;
	public boolean running;
	public boolean finished;
	public GameScreen controller;
	public final Object lock = new Object();
	private final int mode;
	public abstract void startGame(int mySeat,int myCash,int blindLevel);
	public abstract void updateSeat(int seat,boolean obs,boolean sat);
	public abstract void processTurn();
	public abstract void sendChat(String s);
	public abstract void showdown(boolean b);
	public abstract void placeBet(int i);
	public abstract void setReady(boolean b);
	public abstract void raise(int i);
	public abstract void fold(int i);
	public abstract void updatePot(int bet,int pot,int seat);
	public void disconnect(){
		running=false;
		finished=true;
		controller.clearTableOpen();
	}
}
