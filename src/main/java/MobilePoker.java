import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class MobilePoker extends MIDlet implements CommandListener{
    private GameScreen appGameScreen;
    private boolean appRunning=true;
    private boolean appPaused=true;
    public HelpForm helpScreen;
    private Command backCommand;//'back' command for helpScreen
    private Command cancelCommand=new Command("Cancel",Command.CANCEL,1);//'cancel' command for appGameScreen
    private Alert chatBox;
	
	public MobilePoker()  {
		super();
		appGameScreen=new GameScreen(this,cancelCommand);
		appGameScreen.setCommandListener(this);
		loadState();
		backCommand=new Command("Back",Command.BACK,1);//initialize back command
		helpScreen=new HelpForm(this,backCommand);//initialize HelpForm
		chatBox=new Alert(" ");//initialize chat box
		chatBox.setTimeout(8000);
	}
	
	// show the game screen when the MIDlet is started; the game thread starts with the first
	// start, once the MIDlet's resources can be found
	public void startApp() {
		Display.getDisplay(this).setCurrent(appGameScreen);
		if (!appGameScreen.gameThread.isAlive()) {
			appGameScreen.gameThread.start();
		}
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {
		saveState();
	}
	
	// perform actions when commands occur
	public void commandAction(Command c,Displayable s){
		if(c==backCommand){//Back command? => return to game
			Display.getDisplay(this).setCurrent(appGameScreen);
		}else if(c==cancelCommand){//Cancel command? => disconnect
			appGameScreen.disconnect();
		}
	}

	// method to show instruction screen
	public void showHelp(){
		 Display.getDisplay(this).setCurrent(helpScreen);
	}
	
	// quit application
	public void exit(){
		appGameScreen.stopGame();
		appRunning=false;
		destroyApp(false);
		notifyDestroyed();
	}
	
	//quit application only if it was running
	public void exitIfRunning(){
		if(appRunning){
			exit();
		}
	}
	
	//load state from the record store
	private void loadState(){
		try{
			RecordStore rs=RecordStore.openRecordStore("mobilepoker",true);
			RecordEnumeration re=null;
			try{//the enumeration and the store are released even when the state can't be read
				re=rs.enumerateRecords(null,null,false);
				if(re.hasNextElement()){
					byte b[]=re.nextRecord();
					appGameScreen.loadState(b);
				}
			}finally{
				if(re!=null){
					re.destroy();
				}
				rs.closeRecordStore();
			}
		}catch(Exception e){}
	}

	//save state to the record store
	private void saveState(){
		try{
			byte b[]=appGameScreen.serializeState();
			RecordStore rs=RecordStore.openRecordStore("mobilepoker",true);
			if(rs.getNumRecords()>0){
				rs.deleteRecord(rs.getNextRecordID()-1);
			}
			rs.addRecord(b,0,b.length);
			rs.closeRecordStore();
		}catch(Exception e){}
	}
	
}
