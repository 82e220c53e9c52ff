/**
 * Abstract worker thread tied to a GameScreen: subclasses implement the table actions, and the
 * running and finished flags track the thread's life, which disconnect ends by also clearing the
 * screen's table-ready state.
 */
public abstract class ControllerThread extends Thread{
	/**
	 * running keeps its default false here, so a subclass must set it before its loop can run.
	 */
	public ControllerThread(GameScreen screen){
		controller=screen;
		finished=false;
	}
	public boolean sendNow;
	public boolean running;
	public boolean finished;
	public GameScreen controller;
	public final Object lock = new Object();
	public abstract void requestTables(int currency,int maxPlayers,int limit);
	public abstract void joinTable(int tableId,boolean rejoin,boolean receiveChat);
	public abstract void leaveTable();
	public abstract void sendChat(String s);
	public abstract void sitIn(boolean postBlind);
	public abstract void sitDown(int seat);
	public abstract void setAutoBlind(boolean autoBlind);
	public abstract void buyIn(int amount);
	public abstract void act(int action);
	public abstract void preselect(int choice,int street,int limit);
	public void disconnect(){
		running=false;
		finished=true;
		controller.clearTableReady();
	}
}
