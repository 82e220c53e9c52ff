/*
 * Runs a MIDP poker client on a single canvas thread. After loading resources, the thread loops
 * through a main menu and hands off to online or offline sessions, settings, the best-hands list,
 * or exit. Input arrives through keyPressed and keyReleased into the single pendingKey field,
 * which each screen loop polls every 100 to 150 ms. A connection object calls the public methods
 * from its own thread: some clear waitingForReply to end a blocking wait, and others append
 * entries to a 128-slot event ring that playHand drains one entry per frame to update GameState
 * and the two views. encodeState and decodeState write and read the settings, lobby filters and
 * best hands in one fixed byte layout.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class PokerCanvas extends GameCanvas implements Runnable
{
   /**
    * Written by keyPressed and keyReleased, and read by every screen loop on the canvas thread.
    * Loops treat -1 as up, -2 as down, -3 and -4 as left and right, -5 as select, -6 as the left
    * soft key and -7 as back; 48 to 57 are the digit keys '0' to '9'.
    */
   private int pendingKey; //key currently held down, 0 when released
   /**
    * Only showMainMenu reads these two; the other screens use the literals 176 and 220 directly.
    */
   private final int screenWidth=176;  //screen dimensions
   private final int screenHeight=220;
   /**
    * Cleared by stop() or the Exit menu entry; the menu, settings, best-hands, filter and PIN
    * loops also test it, so they end early when it drops.
    */
   public boolean running=true;  //thread is active
   public boolean paused=false;
   public boolean sitOut=false;       //sitting out
   /**
    * These values match the indexes of Settings, Menu and Help in menuItems, which are the case
    * numbers run() switches on.
    */
   public final int stateSettings=3,
        stateMenu=0,
        stateHelp=2;
   private MobilePoker midlet;  //midp application
   private ConnectionThread connection;    //online or offline game connection
   private PokerTableScreen tableView;       //table contents
   private HandView handView;         //user specific information
   private ChatLog spriteFont;    //character sprites
   private Graphics graphics;      //output pen
   public Thread thread;           //canvas thread
   private Random random=new Random(System.currentTimeMillis());
   //fonts
   public Font smallFont;
   public Font menuFont;
   public Font headerFont;
   //colors used
   private static final int backgroundColor=0x581C;  //green table background
   private static final int borderColor=0x3110;      //outer edge of the PIN field
   private static final int outlineColor=0xA1BEA1;   //inner edge of the PIN field
   private static final int selectionColor=0x9933;   //highlighted lobby row
   /**
    * The order matters: run() dispatches on the returned index 0 to 5, and showSettings takes its
    * title from entry 3.
    */
   private static final String[] menuItems=new String[]{"Online","Offline","Help","Settings","Best Hands","Exit"};
   /**
    * The code reads these by index: 0 Back, 1-2 PIN prompt, 3 OK, 4 filter title, 5/6 left soft
    * key online/offline, 7 Cancel, 8/9 balance captions, 10-12 street names read as 7+roundIndex,
    * 13-15 blind names, 16-18 reconnect prompt.
    */
   private static final String[] labels=new String[] //single GUI strings
   {
       /*0*/"Back","Enter your PIN","code to proceed",
       /*3*/"OK","Table Options","Get list",
       /*6*/"Create","Cancel","Online balance",
      /*9*/"Offline balance","The Flop","The Turn",
      /*12*/"The River","Small Blind","Big Blind",
      /*15*/"Blind","No","Connection broken.",
      /*18*/"Try to reconnect?"
   };
   /**
    * Entry i labels settingFlags[i]. Flag 0 turns sound on, flag 1 selects the card colours and
    * hand-strength display, flag 2 is passed on table joins, and flag 3 sets hand visibility
    * offline.
    */
   private static final String[] settingNames={"Sound effects","4-color deck","Receive chat",    //setting option names
   /*3*/                                       "Offline timeout"};
   private static final String[] tableFilterLabels={"Max players","Limit","Currency"};  //filter field labels
   /**
    * Indexed by the hand rank that queueShowdown packs above the low nibble of a showdown event.
    */
   private static final String[] handRankNames={"high card","a pair","two pair","three of a kind",//names of hand ranks
   /*4*/                                            "a straight","a flush","a full house","four of a kind","a straight flush",
   /*9*/                                            "a royal straight flush"};
   /**
    * Rows line up with tableFilterLabels. setTableConfig replaces row 1 with labels built from
    * stakeValues, so the stake row shown here only holds until the first configuration.
    */
   private String[][] filterOptions=new String[][]{{"2","5","10","Any"},{"$1-2","$2-4","$5-10",
      /*3*/"$10-20","$50-100","Any"},{"Play","Real","Any"}};  //choices for table creation and selection
   /**
    * Stake per filter option, in cents of the small blind; the last entry pairs with the label
    * "Any".
    */
   private int[] stakeValues;             //amount of betting restriction of options
   /**
    * Indexed like stakeValues; showLobbyFilter ANDs an entry with filterMasks[currency option] and
    * skips any stake that yields zero.
    */
   private int[] seatMasks;               //per stake, bitmask of the currencies available
   /**
    * Offline stake list handed to setTableConfig; the trailing -1 sits under the "Any" label.
    */
   private final int[] stakeLimits={100,200,500,1000,5000,-1};  //offline stake levels
   /**
    * Every offline stake has mask 1, which matches currency option 0 (mask 1). Offline, the filter
    * allows only that one currency choice.
    */
   private final int[] blindMultipliers={1,1,1,1,1,1};                //offline currency masks per stake
   /**
    * Indexed by the stored max-players option, so option 3 maps to -1 for "Any".
    */
   private final int[] seatCounts={2,5,10,-1};                        //numbers of players allowed at a table
   private final int[] betModes={0,1,-1};                             //play, real or any table mode
   private final int[] filterMasks={1,2,3};                           //currency option to bitmask
   private int[]menuX=new int[6];     //x coordinates for text
   private boolean[]settingFlags={true,false,true,true};  //which items have been checked in settings
   //online and offline: max players option, stake, currency option
   private int[][]tableSettings = {{3,500,0},{2,100,0}};
   public int userId;
   public int accountCode;
   public int pinCode;   //user account confirmation
   public int statusY;   //y of the last status line
   public String userName,clientCode;    //name on display
   /**
    * Stored by requestAction and handleTimeout, and read later when event 27 or 28 opens a prompt;
    * a newer call overwrites it before the older event runs.
    */
   private long actionDeadline;
   public byte[]userToken=new byte[16];  //user identifying information
   /**
    * setTableConfig sets connected and stopConnection clears it. showConnecting sets
    * waitingForReply and the callbacks clear it. The lobby callbacks set redrawNeeded to repaint
    * showLobby.
    */
   private boolean connected=false,waitingForReply=false,redrawNeeded;
   private boolean handRunning,          //hand still in progress
      canAct,                            //client user controls bets
      onlineMode,                        //offline or online play
      done;                              //leave table and go to lobby
   private TableSeat currentTable;       //table being played
   private GameState tableState;           //players, cards and chips
   private Vector tableList;              //list of TableSeats shown in lobby
   private SoundPlayer soundPlayer;      //custom sound player
   private final String[] soundFiles={"/check.mid","/call.mid","/raise.mid","/fold.mid","/card.mid",
      /*5*/"/alert.mid","/win.mid"};  //order must match sound codes 0-6
   private final String[] mimeTypes={"audio/midi","audio/midi","audio/midi","audio/midi","audio/midi",
      /*5*/"audio/midi","audio/midi"};

   private int realChips,playChips;     //money owned
   /**
    * Code 10-14 of the last action queued for the user's own seat. The queue methods drop an
    * own-seat event that repeats this code; other seats' events, and events 27 and 28, reset it to
    * -1.
    */
   private int lastSent;         //what message was last sent to table (-1 for other seats)
   public int mySeat;                  //seat of user in hand
   /**
    * Pre-selected action that event 27 reads: 1 folds unless checking is free, 2 calls up to
    * currentBet, and 3 raises when currentBet covers the amount. Event 1 resets it to 0 at each
    * new street.
    */
   public int street;                    //pre-selected action mode
   public int currentBet;            //amount allowed for the pre-selected action
   /**
    * Ring of {event code, param, value}; head equal to tail means empty. Both indexes wrap with
    * &0x7f, so 127 advances to 0.
    */
   private int[][]eventQueue=new int[128][3];
   private int queueHead=0,queueTail=0;
   /**
    * Row 0 is offline and row 1 is online, sorted high to low. The seventh slot gives recordHand
    * room to shift down; only slots 0 to 5 are shown and saved.
    */
   private int[][]bestHandAmounts=new int[2][7];  //best hand scores, offline and online
   /**
    * Five card codes per best hand. showBestHands splits each code into suit code/13 and rank
    * code%13.
    */
   private byte[][][]bestHandCards=new byte[2][7][5];
   /**
    * lastTouch, timeoutMillis and retries drive the retry schedule inside showConnecting.
    */
   private long lastTouch;
   private long timeoutMillis=10000;
   private int retries=0;

   public PokerCanvas(MobilePoker midlet)
      {
      // GameCanvas(false) keeps key events flowing to keyPressed and keyReleased, which are the
      // only input path the screens read.
      super(false);
      setFullScreenMode(true);
      this.midlet=midlet;
      // Every screen draws through this one Graphics and shows its result with flushGraphics.
      graphics=this.getGraphics();                           //keep reference to graphics device
      smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
      menuFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
      headerFont=menuFont;
      setCommandListener(midlet);
      // The thread starts inside the constructor, so run() and loadResources may begin before the
      // caller has finished with this object.
      thread=new Thread(this);
      thread.start();
      }

   private void loadResources()
      {
      int introDelay=1000;
      // The intro stays up for at least three seconds in total; the sleep at the end of this
      // method waits out whatever time is left after loading.
      long endTime=System.currentTimeMillis()+introDelay*3;
      graphics.setColor(backgroundColor);
      graphics.fillRect(0,0,176,220);
      try
         {
         Image image=Image.createImage("/intro.png");
         graphics.drawImage(image,8,50,0);
         flushGraphics();
         image=null;
         }
      catch(Exception e)
         {
         }
      // The intro image reference was dropped just before, so the collection can reclaim it before
      // the larger resources load.
      System.gc();
      //center the menu strings
      for(int i=0;i<6;i++)
         menuX[i]=(176-menuFont.stringWidth(menuItems[i]))/2;
      try
         {
         // If font.png fails to load, spriteFont stays null and is still handed to both views
         // below.
         spriteFont=new ChatLog(Image.createImage("/font.png"));
         }
      catch(Exception e)
         {
         }
      tableView=new PokerTableScreen(this,spriteFont,smallFont,headerFont,graphics);
      handView=new HandView(this,spriteFont,graphics);
      // soundFiles and mimeTypes are passed as parallel arrays; the play codes used later (0 check
      // through 6 win) index them.
      soundPlayer=new SoundPlayer(soundFiles,mimeTypes);
      soundPlayer.start();
         try
         {
         // userinfo.dat layout: int user id, 16 token bytes, int account code, then up to 20 name
         // bytes taken by a single read.
         InputStream in=this.getClass().getResourceAsStream("/userinfo.dat");       //retrieve user data from local file
          DataInputStream din=new DataInputStream(in);
          userId=din.readInt();
          for(int i=0;i<16;i++)
             userToken[i]=din.readByte();
          accountCode=din.readInt();
          byte[]bytes=new byte[20];
          // read returns -1 at end of stream and 0 for no bytes, so any length of 0 or less falls
          // back to the default name.
          int length=din.read(bytes);
          if(length>0)
             userName=new String(bytes,0,length);
          else
             userName="Homer";
          in.close();
         // clientcode.dat: one int is read and discarded, then up to 20 bytes become clientCode.
         // An exception in the first file skips this one, leaving clientCode null.
         in=this.getClass().getResourceAsStream("/clientcode.dat");
         din=new DataInputStream(in);
         din.readInt();
         length=din.read(bytes);
         if(length>0)
            clientCode=new String(bytes,0,length);
         in.close();
         }
      catch(Exception e)
         {
         e.printStackTrace();
         }
      //keep the intro on screen for the rest of the delay
      if(endTime>System.currentTimeMillis()+100)
         {
         try
            {
            Thread.currentThread().sleep(endTime-System.currentTimeMillis());
            }
         catch(Exception e)
            {
            }
          }
      }
   public Image loadImage(String imgRsc)
      {
      // Copies the decoded resource onto a new mutable image of the same size, so the caller gets
      // an image it can draw on. On any failure it returns null.
      Image img=null;
      try
         {
         Image newImg=Image.createImage(imgRsc);
         img=Image.createImage(newImg.getWidth(),newImg.getHeight());
         Graphics g=img.getGraphics();
         g.drawImage(newImg,0,0,0);
         newImg=null;
         g=null;
         }
      catch(Exception e)
         {
         }
      System.gc();
      return img;
      }

   public void run()
      {
      // Resources load on this thread, so the menu appears only after the intro delay has passed.
      loadResources();
      int mainChoice;
      for(;running;)
         {
         System.gc();
         // showMainMenu returns -1 when running is cleared; no case matches -1, and the loop
         // condition then ends the loop.
         mainChoice=showMainMenu();
         switch(mainChoice)
            {
            case (0):
                playSession(true);
                break;
            case (1):
                playSession(false);
                break;
            case (2): //help option
                midlet.showHelp();
                break;
            case (3): //settings option
                showSettings();
                break;
            case (4):
                showBestHands();
                break;
            case (5):
                running=false;
                break;
            }
         }
      // Reached only once running is false: through the Exit entry, or through stop() from
      // outside.
      soundPlayer.stop();
      midlet.finish();
      }
   public void stop()
      {
      // Only sets the flag; each loop that tests running notices it on its next pass.
      running=false;
      }
   private int showMainMenu()
      {
      //display the 6 choices for user to select
      int selectedIndex=-1,itemIndex=0;
      // Starting at -5 means a fire key still held from the previous screen does not count; only a
      // change in pendingKey is acted on, so holding a key never repeats.
      int lastPress=-5;
      Image deselected=null,menuImg=null,menuBt=null;
      try
          {
          menuImg=Image.createImage("/menubottom.png");
          menuBt=Image.createImage("/selection.png");
          deselected=Image.createImage("/unselected.png");
          System.gc();
          }
      catch(Exception e)
          {
          }
      graphics.setFont(menuFont);
      for(;running&&selectedIndex<0;)
          {
          if(pendingKey!=lastPress)
              {
              lastPress=pendingKey;
              if(lastPress==-5) //fire
                  {
                  selectedIndex=itemIndex;
                  }
              else
                  {
                  // Adding 5 modulo 6 moves up with wraparound: from item 0 it lands on 5, the
                  // Exit entry.
                  if(lastPress==-1)
                      itemIndex=(itemIndex+5)%6;
                  else
                      {
                      if(lastPress==-2)
                          itemIndex=(itemIndex+1)%6;
                      }
                  }
              }
          //clear the screen to background color and write list of menu items
          graphics.setColor(backgroundColor);
          graphics.fillRect(0,0,screenWidth,screenHeight);
          // The rows sit 21 px apart from y=19; the selection image is drawn last over the current
          // row, and its text turns white.
          for(int j=0;j<6;j++)
              graphics.drawImage(deselected,36,19+21*j,0);
          graphics.drawImage(menuImg,34,162,0);
          graphics.drawImage(menuBt,31,19+21*itemIndex,0);
          for(int i=0;i<6;i++)
              {
              if(i==itemIndex)
                  graphics.setColor(0xffffff);
              else
                  graphics.setColor(0);
              graphics.drawString(menuItems[i],menuX[i],21+i*21,0);
              }
          flushGraphics();
          try
              {
              Thread.currentThread().sleep(100);
              }
          catch(Exception e)
              {
              }
          }
      deselected=null;
      menuImg=null;
      menuBt=null;
      System.gc();
      return selectedIndex;
      }
   private void showSettings()
      {
      //display a list of on/off options
      int grIndex=0;
      // pressCount advances once per 100 ms tick; the blink test below uses it.
      int lastPress=-5,pressCount=0;
      Sprite checkBox=null;
      boolean selecting=true;   //user is still browsing settings
      try
         {
         checkBox=new Sprite(Image.createImage("/checkboxes.png"),20,20);
         }
      catch(Exception e)
         {
         }
      // The title, the Back label and every checkbox are drawn once here; the loop then repaints
      // only the selected cell.
      graphics.setColor(backgroundColor);
      graphics.fillRect(0,0,176,220);
      graphics.setColor(0xffffff);
      graphics.setFont(headerFont);
      graphics.drawString(menuItems[3],(176-headerFont.stringWidth(menuItems[3]))/2,20,0);
      graphics.drawString(labels[0],175-headerFont.stringWidth(labels[0]),220-headerFont.getHeight(),0);
      graphics.setFont(menuFont);
      for(int i=0;i<settingNames.length;i++)
            {
            checkBox.setPosition(12,54+23*i);
            checkBox.setFrame(settingFlags[i]?1:0);
            checkBox.paint(graphics);
            graphics.drawString(settingNames[i],41,56+23*i,0);
            }
      while(running&&selecting)
         {
         pressCount++;
         graphics.setColor(backgroundColor);
         // Clearing the 24x24 cell first erases the last frame and the old checkbox state, so a
         // toggle or a blink-off shows.
         graphics.fillRect(10,52+23*grIndex,24,24);
         checkBox.setPosition(12,54+23*grIndex);
         checkBox.setFrame(settingFlags[grIndex]?1:0);
         checkBox.paint(graphics);
         if(pendingKey!=lastPress)
            {
            lastPress=pendingKey;
            if(lastPress==-5)
               settingFlags[grIndex]=!settingFlags[grIndex];  //toggle checkbox
            else
               {
               if(lastPress==-1)
                   {
                   // Moving up from the first setting wraps to the last one.
                   grIndex--;
                   if(grIndex<0)
                       grIndex=settingNames.length-1;
                   }
               else
                   {
                   if(lastPress==-2)
                       grIndex=(grIndex+1)%settingNames.length;
                   else
                       {
                       // -7 only leaves the screen; toggles are already stored in settingFlags and
                       // are saved whenever encodeState runs.
                       if(lastPress==-7)
                           selecting=false;
                       }
                   }
               }
            }
        // Bit 1 of the counter is clear on two ticks out of four, so the frame is on about 200 ms
        // and off about 200 ms.
        if((pressCount&2)==0) //blink the selection frame
               {
                    graphics.setColor(0xffffff);
                    graphics.drawRect(10,52+23*grIndex,23,23);
                    graphics.drawRect(11,53+23*grIndex,21,21);
               }
            flushGraphics();
            try
           {
               Thread.currentThread().sleep(100);
           }
            catch(InterruptedException ie)
           {
           }
        }
    }

   private void showBestHands()
       {
       // choice 0 shows offline hands and 1 shows online hands; the screen opens on whichever list
       // holds the higher top score.
       int choice=0;
       boolean handsOff=false;
       String[]titles={"Best Offline Hands","Best Online Hands","Online","Offline"};
       Sprite sprite=null;
       if(bestHandAmounts[1][0]>bestHandAmounts[0][0])
           choice=1;
       try
          {
          sprite=new Sprite(Image.createImage("/panelcards.png"),7,7);
          }
       catch(IOException ioe)
          {
          }
       while(running&&!handsOff)
           {
           graphics.setColor(backgroundColor);
           graphics.fillRect(0,0,176,220);
           graphics.setColor(0xffffff);
           graphics.setFont(headerFont);
           graphics.drawString(titles[choice],88-(headerFont.stringWidth(titles[choice])/2),7,0);
           graphics.drawString(labels[0],175-headerFont.stringWidth(labels[0]),220-headerFont.getHeight(),0);
           // The bottom-left label names the other list, the one -6 switches to: with choice 0 it
           // reads "Online".
           graphics.drawString(titles[choice+2],1,220-headerFont.getHeight(),0);
           for(int i=0;i<6;i++)
               {
               // Slots still at 0 were never filled by recordHand and are skipped, so a fresh list
               // draws only the titles.
               if(bestHandAmounts[choice][i]>0)
                   {
                   graphics.drawString(""+(i+1)+".",30,40+i*24,0);
                   for(int j=0;j<5;j++)
                       {
                       graphics.fillRect(50+17*j,39+i*24,16,18);
                       graphics.fillRect(51+17*j,38+i*24,14,20);
                       // For card code 27: suitOffset 2, xOffset 1, sprite frame 27 for the rank,
                       // and frame 54 for the suit mark below it.
                       int suitOffset=bestHandCards[choice][i][j]/13,chipOffset=suitOffset*13,xOffset=bestHandCards[choice][i][j]%13;
                       // With flag 1 off, suits 0 and 1 use the rank frames of blocks 39 and 26
                       // and suit frames 56 and 57; card 5 draws frame 44 and suit frame 56.
                       if(!settingFlags[1]) //two-color deck uses other frames for the first two suits
                           {
                           if(suitOffset==0)
                               {
                               suitOffset=4;
                               chipOffset=39;
                               }
                           else if(suitOffset==1)
                                   {
                                   suitOffset=5;
                                   chipOffset=26;
                                   }
                           }
                       sprite.setFrame(chipOffset+xOffset);
                       sprite.setPosition(52+17*j,40+i*24);
                       sprite.paint(graphics);
                       sprite.setFrame(52+suitOffset);
                       sprite.setPosition(57+17*j,49+i*24);
                       sprite.paint(graphics);
                       }
                   }
               }
           flushGraphics();
           // Clearing pendingKey before the wait means only a key pressed after the redraw ends
           // the wait; any other key just redraws.
           pendingKey=0;
           while(running&&!handsOff&&pendingKey==0)
               {
               try
                  {
                  Thread.currentThread().sleep(100);
                  }
               catch(InterruptedException ie)
                  {
                  }
               }
           if(pendingKey==-6)
               {
               // The left soft key flips between the offline and online lists.
               choice=1-choice;
               }
           else if(pendingKey==-7)
               handsOff=true; //escape input detected
           }
       }

   private boolean showLobbyFilter(boolean realOrPlay)  //filter criteria for the table list
      {
      //present a grid of 3 options to retrieve table list with until confirmed or cancelled
      int option=0,lastPress=0,pressCount=0,filtering=1;
      // Returned to playSession: true only when -6 closed the screen, false when -7 did.
      boolean confirmed=true;
      Image fields=null;
      //current option number and number of options for each setting
      int[]options=new int[tableFilterLabels.length];
      // Number of choices per field. Online uses the full rows; offline drops the last entry of
      // each row, and the currency field is forced to one choice (Play).
      int[]mapCodes=new int[tableFilterLabels.length];
      try
         {
         fields=Image.createImage("/field.png");
         }
      catch(Exception e)
         {
         }
      graphics.setColor(backgroundColor);
      graphics.fillRect(0,0,176,220);
      graphics.setColor(0xffffff);
      graphics.setFont(headerFont);
      graphics.drawString(labels[4],(176-headerFont.stringWidth(labels[4]))/2,20,0);
      graphics.drawString(labels[0],175-headerFont.stringWidth(labels[0]),220-headerFont.getHeight(),0);
      graphics.drawString(labels[realOrPlay?5:6],1,220-headerFont.getHeight(),0);
      graphics.setFont(smallFont);
      graphics.drawString(labels[realOrPlay?8:9],88-smallFont.stringWidth(labels[realOrPlay?8:9])/2,143,0);
      graphics.drawString("Real: "+formatChips(realChips)+"  Play: "+formatChips(playChips),88-smallFont.stringWidth("Real: "+formatChips(realChips)+"  Play: "+formatChips(playChips))/2,160,0);
      graphics.setFont(menuFont);
      graphics.setColor(0xffffff);
      for(int i=0;i<tableFilterLabels.length;i++)
         {
         graphics.drawString(tableFilterLabels[i],80,57+26*i,0);
         // Indexes come from tableSettings, but column 1 holds a stake value; the loop below turns
         // it back into an index.
         options[i]=tableSettings[realOrPlay?0:1][i];
         mapCodes[i]=filterOptions[i].length-(realOrPlay?0:1);
         }
      if(!realOrPlay)
         mapCodes[2]=1;
      // If no stake matches the stored value, the last option ("Any") is chosen. Offline stake 100
      // matches stakeLimits[0] and gives index 0.
      options[1]=stakeValues.length-1;
      for(int j=0;j<stakeValues.length;j++)
         {
         if(stakeValues[j]==tableSettings[realOrPlay?0:1][1])
            options[1]=j;
         }
      // lastPress starts at 0 as well, so only a key pressed while this screen is up counts.
      pendingKey=0;  //act only on press while displayed
      while(running&&filtering!=0)
         {
         pressCount++;
         graphics.setClip(0,0,176,220);
         for(int i=0;i<tableFilterLabels.length;i++)
            graphics.drawImage(fields,6,51+26*i,0);
         graphics.setColor(0);
         // The clip keeps option text inside the 60 px field. Centred text wider than 60 px in the
         // menu font is redrawn in the small font, 4 px lower.
         graphics.setClip(11,0,60,220);
         for(int i=0;i<tableFilterLabels.length;i++)
            {
            if(menuFont.stringWidth(filterOptions[i][options[i]])<60)
               {
               graphics.setFont(menuFont);
               graphics.drawString(filterOptions[i][options[i]],41-menuFont.stringWidth(filterOptions[i][options[i]])/2,57+26*i,0);
               }
            else
               {
               graphics.setFont(smallFont);
               graphics.drawString(filterOptions[i][options[i]],41-smallFont.stringWidth(filterOptions[i][options[i]])/2,61+26*i,0);
               }
            }
         graphics.setClip(0,0,176,220);
         if(pendingKey!=lastPress)
            {
            lastPress=pendingKey;
            if(lastPress==-5||lastPress==-4)  //increase option value
               {
               // After the stake or the currency changes, the stake steps forward until
               // seatMasks[stake] & filterMasks[currency] is nonzero. Currency option 1 (mask 2)
               // skips every stake whose mask is 1.
               options[option]=(options[option]+1)%mapCodes[option];
               while(option==1||option==2)
                  {
                  if((seatMasks[options[1]]&filterMasks[options[2]])==0)
                      options[1]=(options[1]+1)%mapCodes[1];
                  else
                      break;
                  }
               }
            else
               {
               if(lastPress==-3)
                  {
                  // Adding count-1 instead of subtracting 1 keeps the modulo non-negative: index 0
                  // of a four-choice field moves to 3.
                  options[option]=(options[option]+mapCodes[option]-1)%mapCodes[option];
                   while(option==1||option==2)
                      {
                      if((seatMasks[options[1]]&filterMasks[options[2]])==0)
                          options[1]=(options[1]+mapCodes[1]-1)%mapCodes[1];
                      else
                          break;
                      }
                  }
               else
                  {
                  if(lastPress==-1)
                     {
                     option--;
                     if(option<0)
                        option=tableFilterLabels.length-1;
                     }
                  else
                     {
                     if(lastPress==-2)
                        {
                        option++;
                        if(option==tableFilterLabels.length)
                           option=0;
                        }
                     else
                        {
                        if(lastPress==-7||lastPress==-6)
                           {
                           // Both soft keys close the screen; only -6 confirms.
                           confirmed=lastPress==-6;
                           filtering=0;  //leave the filter screen
                           }
                        }
                     }
                  }
               }
            }
         // Same two-of-four-ticks blink as in showSettings, drawn around the selected field.
         if((pressCount&2)==0)
            {
            graphics.setColor(0xffffff);
            graphics.drawRect(6,51+26*option,69,27);
            graphics.drawRect(7,52+26*option,67,25);
            }
         flushGraphics();
         try
            {
            Thread.currentThread().sleep(100);
            }
         catch(InterruptedException ie)
            {
            }
        }
      // Max players and currency go back as indexes; the next line replaces the stake index with
      // its value, which is the form listTables receives.
      for(int j=0;j<tableFilterLabels.length;j++)
         tableSettings[realOrPlay?0:1][j]=options[j];
      tableSettings[realOrPlay?0:1][1]=stakeValues[options[1]];
      return confirmed;
      }

   private int enterPin()
      {
      // lastDigit stays 0 unless the PIN is confirmed, so -7, or confirming with no digits,
      // returns 0, and playSession treats 0 as no PIN.
      int index=0,lastPress=-5,lastDigit=0;
      char[]buffer={'*','*','*','*','*','*','*','*','*'};
      int[]digits=new int[9];
      int guessing=1;
      graphics.setColor(backgroundColor);
      graphics.fillRect(0,0,176,220);
      graphics.setColor(0xffffff);
      graphics.setFont(headerFont);
      graphics.drawString(labels[1],(176-headerFont.stringWidth(labels[1]))/2,50,0);
      graphics.drawString(labels[2],(176-headerFont.stringWidth(labels[2]))/2,70,0);
      // Field width holds nine '*' characters plus 2 px. Nine digits at most keeps the result
      // under 999,999,999, inside int range.
      int fieldWidth=headerFont.charWidth('*')*9+2;
      int fieldHeight=headerFont.getHeight();
      graphics.drawString(labels[0],175-headerFont.stringWidth(labels[0]),220-headerFont.getHeight(),0);
      graphics.drawString(labels[3],1,220-headerFont.getHeight(),0);
      // Three nested rectangles in border, outline and black colours form the sunken edge of the
      // entry field.
      graphics.setColor(borderColor);
      graphics.drawRect((176-fieldWidth)/2-2,100,fieldWidth+2,fieldHeight+2);
      graphics.setColor(outlineColor);
      graphics.drawRect((176-fieldWidth)/2-1,101,fieldWidth+2,fieldHeight+2);
      graphics.setColor(0);
      graphics.drawRect((176-fieldWidth)/2-1,101,fieldWidth+1,fieldHeight+1);
      while(running&&guessing!=0)
         {
         graphics.setColor(0xffffff);
         // The field is refilled every tick and index stars are redrawn, so deleting a digit
         // removes its star from the screen.
         graphics.fillRect((176-fieldWidth)/2,102,fieldWidth,fieldHeight);
         if(pendingKey!=lastPress)
            {
            lastPress=pendingKey;
            if(lastPress==-5||lastPress==-6)  //fire
               {
               guessing=0;
               lastDigit=0;
               // Digits fold into a decimal value: 1,2,3 gives 123. Leading zeros are lost, so
               // 0,0,7 gives 7.
               for(int j=0;j<index;j++)
                  {
                  lastDigit=lastDigit*10+digits[j];
                  }
               }
            else if(lastPress==-3||lastPress==-8)   //delete last digit
                  {
                  // Delete does nothing on an empty field; typing stops at nine digits, and
                  // further digit keys are ignored.
                  if(index>0)
                     index--;
                  }
            else if(lastPress>=48&&lastPress<=57&&index<9)
                  {
                  digits[index]=lastPress-48;
                  index++;
                  }
            else if(lastPress==-7)   //escape
                  guessing=0;
            }
         if(index>0)
            {
            graphics.setColor(0);
            graphics.drawChars(buffer,0,index,(176-fieldWidth)/2+1,102,0);
            }
         flushGraphics();
         try
            {
            Thread.currentThread().sleep(100);
            }
         catch(InterruptedException ie)
            {
            }
         }
      return lastDigit;
      }


   public byte[]encodeState()
       {
       //serialize settings, table filters and best hands
       ByteArrayOutputStream stream=new ByteArrayOutputStream(200);
       // Layout: 4 setting booleans; per row (online, offline): byte seats index, int stake, byte
       // currency; then offline and online, 6 entries of int score plus 5 card bytes. That makes
       // 124 bytes.
       try
           {
           DataOutputStream dou=new DataOutputStream(stream);
           for(int i=0;i<4;i++)
               dou.writeBoolean(settingFlags[i]);
           for(int i=0;i<2;i++)
               {
               for(int j=0;j<3;j++)
                   {
                   // The stake is written as an int because values such as 5000 and -1 do not fit
                   // the byte used for the two index columns.
                   if(j!=1)
                       dou.writeByte(tableSettings[i][j]);
                   else
                       dou.writeInt(tableSettings[i][j]);
                   }
               }
           for(int o=0;o<2;o++)
               {
               for(int n=0;n<6;n++)
                   {
                   // Only slots 0 to 5 are written; the spare seventh slot recordHand uses is not
                   // saved.
                   dou.writeInt(bestHandAmounts[o][n]);
                   for(int m=0;m<5;m++)
                       dou.writeByte(bestHandCards[o][n][m]);
                   }
              }
           }
       catch(Exception e)
           {
           e.printStackTrace();
           }
       return stream.toByteArray();
       }

   public void decodeState(byte[]state)
       {
       // Must read fields in exactly encodeState's order. If the data is short, the exception is
       // printed, fields already read keep their new values, and the rest keep their old ones.
       ByteArrayInputStream stream=new ByteArrayInputStream(state);
       try
           {
           DataInputStream dis=new DataInputStream(stream);
           for(int i=0;i<4;i++)
               settingFlags[i]= dis.readBoolean();
           for(int i=0;i<2;i++)
               {
               for(int j=0;j<3;j++)
                   {
                   // readByte sign-extends, which is harmless here because the stored indexes are
                   // small and non-negative.
                   if(j!=1)
                       tableSettings[i][j]=dis.readByte();
                   else
                       tableSettings[i][j]=dis.readInt();
                   }
               }
          for(int o=0;o<2;o++)
               {
               for(int n=0;n<6;n++)
                   {
                   bestHandAmounts[o][n]=dis.readInt();
                   for(int m=0;m<5;m++)
                       bestHandCards[o][n][m]=dis.readByte();
                   }
              }
           }
       catch(Exception e)
           {
           e.printStackTrace();
           }
       }


   public void recordHand(int hand,byte[]cards)
       {
       // Insertion sort into the current mode's list, starting at the spare slot 6 and shifting
       // smaller scores down one place.
       int pos=6,type=onlineMode?1:0;
       // Scores [900,500,300,0...] plus hand 400 shift the zeros and 300, stop at 500, and give
       // [900,500,400,300,...]. An equal score lands after the existing one.
       while(pos>0&&bestHandAmounts[type][pos-1]<hand)
           {
           bestHandAmounts[type][pos]=bestHandAmounts[type][pos-1];
           for(int d=0;d<5;d++)
               bestHandCards[type][pos][d]=bestHandCards[type][pos-1][d];
           pos--;
           }
       bestHandAmounts[type][pos]=hand;
       // Only the first five entries of cards are read; the lowest old entry drops into the
       // unsaved slot 6.
       for(int h=0;h<5;h++)
           bestHandCards[type][pos][h]=cards[h];
      }

   private void playSession(boolean online)
      {
      // The session runs until done is set: by a cancelled PIN or filter, a cancelled connect, the
      // user leaving a table, or No on the reconnect prompt.
      onlineMode=online;
      soundPlayer.setEnabled(settingFlags[0]);
      currentTable=null;
      done=false;          //end session and return to menu
      while(!done)
         {
         // Reset on every pass so a reconnect starts unseated until playHand finds the user's name
         // again.
         mySeat=-1;          //not seated until a table is joined
         if(online)
            {
            handView.setHandVisible(true);
            // The PIN is asked once per run of the application and kept for later online sessions;
            // a cancelled entry leaves it 0 and ends the session.
            if(pinCode==0)
               pinCode=enterPin();
            connected=false;
            if(pinCode>0)
               {
               connection=new OnlineConnection(this);
               connection.start();
               // Blocks until a connection callback clears waitingForReply (setTableConfig also
               // sets connected), the retries run out, or the user cancels.
               showConnecting("Trying to connect ...");
               }
            else
                done=true;
            }
         else
            {
            handView.setHandVisible(settingFlags[3]);
            connection=new OfflineConnection(this);
            connection.start();
            // Offline needs no server: the balances are set directly, with real 0 and play 50000
            // cents ($500), and connected becomes true at once.
            setTableConfig(0,50000,stakeLimits,blindMultipliers);
            }
         // After Yes on the reconnect prompt, currentTable still names the old table, so the
         // session rejoins it with true instead of returning to the lobby.
         if(connected&&currentTable!=null)
            {
            connection.joinTable(currentTable.tableId,true,settingFlags[2]);
            showConnecting("Returning to table ...");
            }
         while(connected&&currentTable==null)
            {
            if(showLobbyFilter(online))
               {
               int originIndex=online?0:1;
               // Arguments come from the stored filter: bet mode from the currency index, seat
               // count from the max-players index, and the stake value as stored.
               connection.listTables(betModes[tableSettings[originIndex][2]],seatCounts[tableSettings[originIndex][0]],tableSettings[originIndex][1]);
               if(online)
                  showConnecting("Getting tables ...");
               }
            else
               {
               done=true;     //cancelled
               connection.disconnect();
               }
            // Only the online path waits for the list; offline goes straight to showLobby. A
            // chosen table sets currentTable, which ends this loop.
            if(connected&&currentTable==null)
               showLobby();
            }
         if(connected)
            playHand();
         // A session that ends without done, such as a dropped connection, asks whether to try
         // again.
         if(!done)
            waitForContinue();
         }
      }

   private void waitForContinue()
      {
      //ask whether to reconnect
      boolean waiting=true;
      // Draws the prompt as a panel over the bottom 75 px, leaving the rest of the table screen
      // visible above it.
      graphics.setColor(0);
      graphics.fillRect(0,145,176,75);
      graphics.setColor(0xffffff);
      graphics.drawLine(0,145,176,145);
      graphics.setFont(menuFont);
      for(int i=0;i<2;i++)
         graphics.drawString(labels[17+i],20,155+i*20,0);
      graphics.setFont(headerFont);
      graphics.drawString(labels[16],175-headerFont.stringWidth(labels[16]),220-headerFont.getHeight(),0);
      graphics.drawString(labels[3],1,220-headerFont.getHeight(),0);
      flushGraphics();
      while(waiting)
         {
         try
            {
            Thread.currentThread().sleep(150);
            }
         catch(InterruptedException ie)
            {
            }
         // Polls every 150 ms: -6 (OK) leaves done false so playSession tries again, and -7 (No)
         // sets done so the session ends.
         if(pendingKey==-6||pendingKey==-7)
            {
            done=pendingKey==-7;
            waiting=false;
            }
         }
      }

   private void showLobby()
      {
      //list the tables until one is chosen or the user goes back
      int scrollY=0,selectedRow=0,selectedTable=-1;
      // Unlike the other screens, lastPress is re-read every tick, so holding up or down keeps
      // moving the selection one row per 150 ms.
      int lastPress=0;
      boolean listing=true;
      Image header=null;
      int[]backColors={0xffffff,0xE5E5E5}; //alternating white and light gray rows
      int defaultRows=10;         //visible rows
      int rowHeight=17;
      // This local array hides the labels field inside this method; seat.type 0 shows "P" and 1
      // shows "R".
      String[] labels= new String[] {"P","R"};
      pendingKey=0;
      try
          {header=Image.createImage("/lobbyheader.png");}
      catch(Exception e)
          {
          }
      // The header image holds both bars: its top 33 rows form the title bar, and drawing it at
      // y=170 under a clip from 203 shows rows 33 to 49 as the footer.
      graphics.setClip(0,0,176,33);
      graphics.drawImage(header,0,0,0);
      graphics.setClip(0,203,176,17);
      graphics.drawImage(header,0,170,0);
      graphics.setClip(0,0,176,220);
      graphics.setFont(menuFont);
      graphics.setColor(0xffffff);
      graphics.drawString("Back",175-menuFont.stringWidth("Back"),205,0);
      graphics.setFont(smallFont);
      // The connection thread can change tableList through addTable, removeTable and
      // setTablePlayers, which set redrawNeeded; the clamps below each tick adjust to a list that
      // shrank.
      redrawNeeded=true;
      while(listing)
         {
         lastPress=pendingKey;

         if(lastPress==-7)
            listing=false;
         else if(lastPress==-1&&selectedRow>0)
            {
            selectedRow--;
            redrawNeeded=true;
            }
         else if(lastPress==-2)
            {
            selectedRow++;
            redrawNeeded=true;
            }
         // Keeps the selection on an existing row when entries vanish; an empty list keeps row 0.
         if(selectedRow>=tableList.size()&&selectedRow!=0)
            {
            selectedRow=tableList.size()-1;
            if(selectedRow<0)
               selectedRow=0;
            redrawNeeded=true;
            }
         // With 12 tables and 10 visible rows the scroll can be at most 2; an emptied list pulls
         // it back to 0.
         if(scrollY>tableList.size()-defaultRows)
            {
            scrollY=tableList.size()-defaultRows;
            if(scrollY<0)
               scrollY=0;
            redrawNeeded=true;
            }
         // Keeps the selection visible: row 10 with scroll 0 moves the scroll to 1.
         if(selectedRow<scrollY)
            {
            scrollY=selectedRow;
            redrawNeeded=true;
            }
         else if(selectedRow>=scrollY+defaultRows)
            {
            scrollY=selectedRow-defaultRows+1;
            redrawNeeded=true;
            }
         // Select acts only on a row that exists, so an empty lobby cannot join anything.
         if(lastPress==-5&&tableList.size()>selectedRow)
            {
            selectedTable=selectedRow;
            listing=false;
            }

         if(redrawNeeded)
            {
            int cellY=33;      //first row below the header
            // Ten rows of 17 px from y=33 end at y=203, where the footer starts. Rows alternate
            // backColors, and the selected row uses selectionColor.
            for(int j=0;j<defaultRows;j++)
               {
               if(j+scrollY==selectedRow)
                  graphics.setColor(selectionColor);
               else
                  graphics.setColor(backColors[j&1]);
               graphics.fillRect(0,cellY,176,rowHeight);
               if(j + scrollY < tableList.size())
                    {
               TableSeat seat = (TableSeat) tableList.elementAt(j + scrollY);
               graphics.setColor(j + scrollY == selectedRow ? 0xffffff : 0);
               // Occupancy text such as "3/5", centred at x=102.
               String oppanis = new StringBuffer().append(seat.players).
                                append("/").append(seat.maxPlayers).toString();
               String opAmount = formatCompact(seat.stake);
               graphics.setClip(0, 0, 75, 220);
               graphics.drawString(seat.name, 1, cellY + 3, 0);
               // Real-money rows are drawn a second time 1 px higher as bold text; the name is
               // clipped to the first 75 px.
               if(seat.type==1)
                  graphics.drawString(seat.name,1,cellY+2,0);
               graphics.setClip(0,0,176,220);
               graphics.drawString(labels[seat.type],79-smallFont.stringWidth(labels[seat.type])/2,cellY+3,0);
               graphics.drawString(oppanis,102-smallFont.stringWidth(oppanis)/2,cellY+3,0);
               graphics.drawString(opAmount,175-smallFont.stringWidth(opAmount),cellY+3,0);
               if(seat.type==1)//bold text for real tables
                  {
                  graphics.drawString(labels[seat.type],79-smallFont.stringWidth(labels[seat.type])/2,cellY+2,0);
                  graphics.drawString(oppanis,102-smallFont.stringWidth(oppanis)/2,cellY+2,0);
                  graphics.drawString(opAmount,175-smallFont.stringWidth(opAmount),cellY+2,0);
                  }
               }
            cellY=cellY+rowHeight;
               }
            //scroll indicators
            graphics.setClip(116,207,10,5);
            // Two 10x5 windows show slices of the header image. The top slice is offset by
            // min(scrollY,3) steps; the bottom one by maxScroll-scrollY+4 within 3 of the end,
            // otherwise 7.
            graphics.drawImage(header,116-10*(scrollY<3?scrollY:3),157,0);
            int maxScroll=tableList.size()-defaultRows;
            if(maxScroll<0)
               maxScroll=0;
            graphics.setClip(116,214,10,5);
            graphics.drawImage(header,116-10*(scrollY>maxScroll-3?maxScroll-scrollY+4:7),164,0);
            graphics.setClip(0,0,176,220);
            redrawNeeded=false;
            flushGraphics();
            }
         try
            {
            Thread.currentThread().sleep(150);
            }
         catch(InterruptedException ie)
            {
            }
        }
     // The join request goes out with false and blocks in showConnecting until setState,
     // joinFailed or a timeout ends the wait.
     if(selectedTable>=0)
         {
         currentTable=(TableSeat)tableList.elementAt(selectedTable);
         connection.joinTable(currentTable.tableId,false,settingFlags[2]);
         showConnecting("Entering table ...");
         }
      // Dropping the list means the next lobby visit shows only what a new setTableList call
      // supplies.
      tableList=null;
      header=null;
      System.gc();
      }


   public void removeTable(int lobbyId)
      {
      // Linear search by table id; setting i to 10000 ends the loop after the first match. An
      // unknown id leaves the list as it was but still repaints.
      for(int i=0;i<tableList.size();i++)
         {
         if(((TableSeat)tableList.elementAt(i)).tableId==lobbyId)
            {
            tableList.removeElementAt(i);
            i=10000;
            }
         }
      redrawNeeded=true;
      }

   public void setTablePlayers(int lobbyId, int newCount)
      {
      // Same first-match search as removeTable; only the player count of the matching row changes.
      for(int i=0;i<tableList.size();i++)
         {
         TableSeat seat=(TableSeat)tableList.elementAt(i);
         if(seat.tableId==lobbyId)
            {
            seat.players=newCount;
            i=10000;
            }
         }
      redrawNeeded=true;
      }

   public void addTable(int lobbyId,int players,String opName,int real,int value,int numSeats)
      {
      // The new entry goes before the first one with a smaller sortOrder. Orders [9,5,2] plus 5
      // give [9,5,5,2], so equal entries keep their arrival order.
      int insertIndex=-1; //keep the list in descending sort order
      TableSeat seat=new TableSeat(lobbyId,players,opName,real,value,numSeats);

      for(int i=0;i<tableList.size();i++)
         {
         if(((TableSeat)tableList.elementAt(i)).sortOrder<seat.sortOrder)
            {
            insertIndex=i;
            i=10000;
            }
         }
      if(insertIndex<0)
         tableList.addElement(seat);
      else
         tableList.insertElementAt(seat,insertIndex);
      redrawNeeded=true;
      }

   public synchronized void resetTimeout()
      {
      // showConnecting measures its timeout from this stamp; the method is public and synchronized
      // so other threads can refresh the clock too.
      lastTouch=System.currentTimeMillis();
      }


   private void showConnecting(String message)
      {
      //show status information while waiting for the server
      resetTimeout();
      // Each wait starts a fresh schedule: 10 s, then 20 s, then 40 s. A third timeout, about 70 s
      // in, disconnects and gives up.
      retries=0;
      timeoutMillis=10000;
      waitingForReply=true;
      pendingKey=0;
      statusY=10;
      graphics.setColor(0);
      graphics.fillRect(0,0,176,220);
      graphics.setColor(0xffffff);
      graphics.setFont(headerFont);
      graphics.drawString(labels[7],175-headerFont.stringWidth(labels[7]),220-headerFont.getHeight(),0);
      graphics.setFont(menuFont);
      graphics.drawString(message,5,statusY,0);
      flushGraphics();
      while(waitingForReply)
         {
         long currentTime=System.currentTimeMillis();

         long msTime=currentTime-lastTouch;
         // While getStatus reports 2, the elapsed time is not checked, so no retry fires.
         int check=((OnlineConnection)connection).getStatus();
         if(msTime>timeoutMillis&&check!=2) //give up on the third timeout, doubling the wait before each retry
            {
            retries++;
            if(retries==3)
               {
               connection.disconnect();
               resetTimeout();
               timeoutMillis=10000;
               waitingForReply=false;
               }
            else
               {
               // A retry discards the old connection and starts a new one, doubling the allowed
               // wait first.
               resetTimeout();
               timeoutMillis=2*timeoutMillis;
               connection.disconnect();
               appendStatus("Retrying ...");
               connection=new OnlineConnection(this);
               connection.start();
               }
            }
         // Back cancels the wait and the whole session through done.
         if(pendingKey==-7)
            {
            done=true;
            waitingForReply=false;
            connection.disconnect();
            }
            try
            {
            Thread.currentThread().sleep(150);
            }
            catch(InterruptedException ie)
            {
            }
            }
      }

   public void appendStatus(String message) //called by net connectivity
        {
      // Lines are added only while a wait is showing, so late messages don't draw over other
      // screens; they use whatever font and colour were last set.
      if(waitingForReply)
           {
           statusY=statusY+20;
           graphics.drawString(message,5,statusY,0);
           flushGraphics();
           }
        }

   private void playHand()
      {
      // blindSeat records the second blind poster this hand; event 1 starts the second round from
      // that seat.
      int lastPress=-5,blindPosts=0,blindSeat=-1;
      long nextEventTime=0;

      // Events left from an earlier table are dropped, so this table starts from a clean queue.
      queueHead=0;     //discard queued events
      queueTail=0;
      handRunning=true;
      sitOut=false;
      canAct=true;
      //find the user's seat by name
      for(int l=0;l<10;l++)
        if(tableState.playerNames[l]!=null&&tableState.playerNames[l].compareTo(userName)==0)
          mySeat=l;
      // By now mySeat holds the last seat whose name matches userName, or -1 if the user has no
      // seat.
      tableView.setShowHandStrength(settingFlags[1]);
      tableView.bindGameState(tableState);
      handView.setStrengthVisible(settingFlags[1]);
      handView.attachHand(currentTable,tableState,currentTable.type==1?realChips:playChips,settingFlags[0],onlineMode);
      if(mySeat>=0)
          {
          // A seat already at status 2 on entry has its stack added to the matching balance, and
          // the hand view goes inactive; otherwise it goes active.
          if(tableState.playerStatus[mySeat]==2)
              {
              if(currentTable.type==1)
                  realChips=realChips+tableState.chips[mySeat];
              else
                  playChips=playChips+tableState.chips[mySeat];
      canAct=false;
              handView.setActive(false);
              handView.setChipCount(currentTable.type==1?realChips:playChips);
              }
        else
          handView.setActive(true);
          }
      while(handRunning)
         {
         // Each frame aims to last 70 ms: keys go to both views, they redraw, and the sleep at the
         // end uses whatever time is left, at least 10 ms.
         long thisEventTime= System.currentTimeMillis()+70;
         tableView.handleKey(pendingKey);
         handView.handleKey(pendingKey);

          tableView.update();
          handView.redraw();
         flushGraphics();
         // At most one event runs per frame, and only once the frame time passes nextEventTime,
         // which normally leaves 400 ms between events.
         if(queueHead!=queueTail&&thisEventTime>nextEventTime)
            {
            int action=eventQueue[queueHead][0];
            int eParam=eventQueue[queueHead][1];
            int eValue=eventQueue[queueHead][2];
            nextEventTime=thisEventTime+400;  //ms between events
            switch(action)
               {
               case (0):
                  // Event 0 starts a hand: param is the hand number, blind tracking resets, and
                  // the actor returns to startSeat.
                  tableState.turnSeat=tableState.startSeat;
                  tableView.addChatMessage("Hand #"+eParam,2);
                  tableState.beginHand(eParam);
                  handView.resetHand();
                  tableView.repaintAll();
                  blindPosts=0;
                  blindSeat=-1;
                  break;
               case (1):    //next street
                  // Any pre-selected action is cleared at every new street.
                  street=0;
                  tableState.roundIndex++;
                  for(int i=0;i<10;i++)
                     tableState.actedThisStreet[i]=false;
                  // Rounds 3, 4 and 5 announce labels 10 to 12 and act from buttonSeat; round 2
                  // acts from the second blind poster.
                  if(tableState.roundIndex>2)
                     {
                     tableState.streetStartSeat=tableState.buttonSeat;
                     tableView.addChatMessage(labels[7+tableState.roundIndex],2);
                     }
                  else if(tableState.roundIndex==2)
                     tableState.streetStartSeat=blindSeat;
                  tableView.startStreet();
                  handView.refreshBets();
                  break;
               case (20):
                  // The param packs seat + 16*rank. 35 gives seat 3 and rank 2; a rank of -1 packs
                  // to -13, and since -13&0xf is 3 and (-13-3)/16 is -1, the win is announced
                  // without a hand name.
                  int handRank=(eParam-(eParam&0xf))/16;
                  int winner=eParam&0xf; //hand rank in the high bits, seat in the low nibble
                  if(winner==mySeat)
                   soundPlayer.play(6);
                  if(handRank>=0)
                      {
                      String winText=tableState.playerNames[winner]+" wins "+formatChips(eValue)+" with "+handRankNames[handRank];
                      tableView.addChatMessage(winText,0);
                      handView.showResult(winText,false);
                      }
                  else
                      {
                      String winText=tableState.playerNames[winner]+" wins "+formatChips(eValue);
                      tableView.addChatMessage(winText,0);
                      handView.showResult(winText,false);
                      }
                  // The pot share goes straight onto the winner's stack, and the next event may
                  // follow in the next frame.
                  tableState.chips[winner]=tableState.chips[winner]+eValue;
                  tableView.setSeatCards(winner,eValue);
                  nextEventTime=thisEventTime;
                  break;
               case (21):    //deal card to seat or board
                  soundPlayer.play(4);
                  nextEventTime=thisEventTime;
                  // A negative seat means a board card. It fills the first slot below 0, which is
                  // why event 32 resets board slots to -1; the hand view keeps board cards at
                  // slots 2 to 6.
                  if(eParam<0)
                     {
                     int index=0;
                     while(tableState.boardCards[index]>=0)
                        index++;
                     tableState.boardCards[index]=eValue;
                     handView.setCard(index+2,eValue);
                     tableView.drawBetChips(-1,index,eValue);
                     // On the fifth board card, a user still holding cards has their best
                     // five-card score recorded in the best-hands list.
                     if(index==4&&mySeat>=0&&tableState.holeCards[mySeat][0]>=0)  //river dealt to a user holding cards
                        {
                        int best=HandEvaluator.evaluate(tableState.holeCards[mySeat],tableState.boardCards,5);
                        recordHand(best,HandEvaluator.bestCards(tableState.holeCards[mySeat],tableState.boardCards,best));
                        }
                     }
                  else
                     {
                     int card=0;
                     // Slot 1 is chosen when a hidden card follows a hidden card, or a known card
                     // follows a different known card. Own cards 12 then 40 fill slots 0 and 1;
                     // after reset (-2), the first card always goes to slot 0.
                     if(eValue<0&&tableState.holeCards[eParam][0]==-1||eValue>=0&&tableState.holeCards[eParam][0]>=0&&tableState.holeCards[eParam][0]!=eValue)
                        {
                        card=1;
                        // Second cards shown after round 4 get an extra 600 ms and scroll the
                        // table to that seat.
                        if(tableState.roundIndex>4)
                           {
                           nextEventTime=nextEventTime+600;
                           tableView.scrollToSeat(eParam);
                           }
                        }
                     tableState.holeCards[eParam][card]=eValue;
                     tableView.drawBetChips(eParam,card,eValue);
                     if(eParam==mySeat)
                             handView.setCard(card,eValue);
                     }
                  break;
               case (25):                           //move dealer chip and clear bets
                    // Event 25 moves the dealer and clears each seat's bet for the round, so the
                    // next bets count from zero.
                    tableState.dealerSeat=eParam;
                    for(int i=0;i<10;i++)
                            tableState.betsThisRound[i]=0;
                    tableState.betLevel=0;
                    handView.setDealer(eParam);
                    handView.setBetLevel(0);
                    break;
                case (26):   //seat to act changes
                    // buttonSeat holds the seat that acted last. The walk goes from the seat after
                    // it up to the new actor; passing the user's seat (status 2) sets canAct.
                    if(tableState.buttonSeat>=0)
                        {
                        if(mySeat>=0&&tableState.playerStatus[mySeat]==2)
                            {
                            // Old 2, new 6 and user 4 visit seats 3, 4 and 5, so canAct becomes
                            // true.
                            int seat=(tableState.buttonSeat+1)%10;
                            while(true)
                                {
                                if(seat==eParam)
                                 {
                                  break;
                                 }
                                if(seat==mySeat)
                                    canAct=true;
                                seat=(seat+1)%10;
                                }
                            }
                        }
                    tableState.buttonSeat=eParam;
                    tableView.selectSeat(eParam);
                      nextEventTime=thisEventTime;
                    break;
                case (10):  //player called
                    // A call pays min(stack, betLevel - own bet): level 200, bet 50 and stack 100
                    // pay 100, so a short stack calls with what it has.
                    if(eValue>0)
                        {
                        soundPlayer.play(1);
                        tableView.addChatMessage(tableState.playerNames[eParam]+" calls",0);
                        int calllMax=Math.min(tableState.chips[eParam],tableState.betLevel-tableState.betsThisRound[eParam]);
                        tableState.chips[eParam]=tableState.chips[eParam]-calllMax;
                        tableState.betsThisRound[eParam]=tableState.betsThisRound[eParam]+calllMax;
                        tableView.startSeatTimer(eParam,4);
                        handView.refreshBets();
                        }
                    else
                        {
                        // A value of 0 marks the seat all-in and reports a time-out, and no chips
                        // move.
                        tableState.allIn[eParam]=true;
                        tableView.addChatMessage(tableState.playerNames[eParam]+" timed out",0);
                        }
                    break;
                case (11):  //player checked
                    soundPlayer.play(0);
                    tableView.addChatMessage(tableState.playerNames[eParam]+" checks",0);
                    tableView.startSeatTimer(eParam,3);
                    handView.refreshBets();
                    break;
                case (13):
                    soundPlayer.play(2);
                    int newBet=Math.min(eValue,tableState.chips[eParam]);
                    // In round 1 a raise event is a blind post: below minBet it is the small blind
                    // (labels 13), equal to it the big blind (14), and above it plain "Blind"
                    // (15).
                    if(tableState.roundIndex==1)  //blinds
                        {
                        int keyCode;
                        if(eValue<tableState.minBet)               //small, big or other blind
                            keyCode=13;
                        else
                            if(eValue==tableState.minBet)
                                keyCode=14;
                            else
                                keyCode=15;
                    // newBet never exceeds eValue, so the level takes the full blind even when a
                    // short stack posts less.
                    tableState.betLevel=eValue>newBet?eValue:newBet;
                        tableView.addChatMessage(tableState.playerNames[eParam]+" posts "+labels[keyCode],0);
                        tableState.betsThisRound[eParam]=tableState.betsThisRound[eParam]+newBet;
                        tableState.chips[eParam]=tableState.chips[eParam]-newBet;
                        tableView.startSeatTimer(eParam,-1);
                        blindPosts++;
            // The second post in a hand marks blindSeat, which event 1 uses to start round 2.
            if(blindPosts==2)
                            blindSeat=eParam;
                        }

                    else
                        {
                        // Nothing to call means a bet: the level rises by the amount, so level 100
                        // plus a bet of 200 gives 300.
                        if(tableState.betLevel==tableState.betsThisRound[eParam])
                            {
                            tableState.betLevel=tableState.betLevel+newBet;
                            tableView.addChatMessage(tableState.playerNames[eParam]+" bets "+formatChips(newBet),0);
                            tableState.betsThisRound[eParam]=tableState.betsThisRound[eParam]+newBet;
                            tableState.chips[eParam]=tableState.chips[eParam]-newBet;
                            tableView.startSeatTimer(eParam,5);
                            }
                        else
                            {
                            // Otherwise it is a raise: the amount adds to the seat's bet, which
                            // becomes the new level. Level 100, bet 0, amount 300 gives "raises to
                            // $3".
                            tableState.betsThisRound[eParam]=tableState.betsThisRound[eParam]+newBet;
                            tableState.betLevel=tableState.betsThisRound[eParam];
                            tableView.addChatMessage(tableState.playerNames[eParam]+" raises to "+formatChips(tableState.betsThisRound[eParam]),0);
                            tableState.chips[eParam]=tableState.chips[eParam]-newBet;
                            tableState.betsThisRound[eParam]=tableState.betLevel;
                            tableView.startSeatTimer(eParam,1);
                            }
                        }
                    handView.setBetLevel(tableState.betLevel);
                    handView.refreshBets();
                    break;
             case (12): //player folded
                    soundPlayer.play(3);
                    tableView.addChatMessage(tableState.playerNames[eParam]+" folds",0);
                    // A folded seat gets -2 in both card slots, the same empty value event 32
                    // writes.
                    tableState.holeCards[eParam][0]=-2;
                    tableState.holeCards[eParam][1]=-2;
                    tableView.startSeatTimer(eParam,0);
                    if(eParam==mySeat)
                        handView.foldHand();
                    handView.refreshBets();
                    break;
             case (14):  //all in: move remaining chips into the bet
                    tableView.addChatMessage(tableState.playerNames[eParam]+" is All In",0);
                    // A seat already flagged all-in, for example by a timed-out call, moves no
                    // chips; only the message and the timer show.
                    if(!tableState.allIn[eParam])
                        {
                        soundPlayer.play(2);
                        tableState.betsThisRound[eParam]=tableState.betsThisRound[eParam]+tableState.chips[eParam];
                        tableState.chips[eParam]=0;
                        if(tableState.betsThisRound[eParam]>tableState.betLevel)
                            tableState.betLevel=tableState.betsThisRound[eParam];
                        }
                    tableState.allIn[eParam]=true;
                    tableView.startSeatTimer(eParam,2);
                    handView.refreshBets();
                    break;
            case (38):
                // For the user's seat, status 1 marks sitting out. Any other status returns the
                // stack to the matching balance and makes the hand view inactive.
                tableState.playerStatus[eParam]=eValue;
                tableView.onSitIn(eParam);
                if(mySeat==eParam)
                    {
                    if(eValue==1)
                        {
                        handView.showAllIn();
                        sitOut=true;
                        }
                    else
                        {
                        if(currentTable.type==1)
                            realChips+=tableState.chips[mySeat];
                        else
                            playChips+=tableState.chips[mySeat];
                        handView.setActive(false);
                        canAct=false;
                        // Online, an empty stack only refreshes the balance shown; a stack with
                        // chips left brings up the bet prompt.
                        if(onlineMode)
                            {
                            if(tableState.chips[mySeat]==0)
                            {
                                 handView.setChipCount(currentTable.type==1?realChips:playChips);
                            }
                            else
                                handView.showBetPrompt();
                            }
                        }
                    }
                break;
            case (35):         //new stack or new seat
                // For the user's seat, the new stack is taken from the matching balance; the user
                // then either has their action buttons hidden or is reported as waiting.
                tableState.chips[eParam]=eValue;
                tableView.redrawSeat(eParam);
                if(eParam==mySeat)
                    {
                    if(currentTable.type==1)
                        realChips-=eValue;
                    else
                        playChips-=eValue;
                if(canAct)
                    handView.hideActions();
                else
                    setWaiting(true);
                }
                break;
            case (27): //user's turn: pre-selected action or prompt
                lastSent=-1;
                // Pre-selection answers at once: street 1 folds if eParam>0 and checks when eParam
                // is 0, street 2 calls eParam when currentBet covers it, and street 3 raises
                // eValue when currentBet covers it. Otherwise the user is prompted.
                if(street==1||(street==2&&currentBet>=eParam)||(street==3&&currentBet>=eValue))
                    {
                    if(street==1&&eParam>0)
                        takeAction(0,0);     //fold
                    else
                        {
                        if(street==3)
                            takeAction(2,eValue);
                        else
                            takeAction(1,eParam);
                        }
                    }
                else
            {
                   // When table view screen 3 is showing, the view goes back to its previous
                   // screen before a prompt appears.
                   if(tableView.getCurrentScreen()==3)
                      onSeatChanged(tableView.getPreviousScreen());
                    soundPlayer.play(5);
                    handView.showActionPrompt(eParam,eValue,actionDeadline);
                }
                break;
            case (28): //turn of your local player: can muck hand or show cards
                // lastSent is reset so the user's answer to this prompt is queued even if it
                // repeats the last action.
                lastSent=-1;
                soundPlayer.play(3);
                if(tableView.getCurrentScreen()==3)
                   onSeatChanged(tableView.getPreviousScreen());
                handView.showDecisionPrompt(eParam,actionDeadline);
                break;
             case (30):
                // setDealer queues phases 0 to 7 with flag 0, and a showdown queues 7 down to -1
                // with flag 1. Each one releases the next event without the usual gap.
                tableView.setDealPhase(eParam,eValue==0);
                nextEventTime=thisEventTime;
                break;
            case (31):   //pause to show results
                // Holds the showdown result on screen for 1.5 s before event 32 clears the table.
                nextEventTime=thisEventTime+1500;
                break;
            case (32):  //reset cards for next hand
                tableState.lastWinner=-1;
                for(int j=0;j<10;j++)
                    for(int k=0;k<2;k++)
                        tableState.holeCards[j][k]=-2;
                for(int u=0;u<5;u++)
                  tableState.boardCards[u]=-1;
                handView.resetHand();
                tableView.clearPot();
                break;
               case (36):
                   // A seat leaving frees its status; if it is the user's seat, the hand loop and
                   // the session both end.
                   tableState.playerStatus[eParam]=0;
                   tableView.onLeave(eParam);
                   handView.refreshSeats();
                   if(mySeat==eParam)
                       {
                       handRunning=false;
                       done=true;
                       }
                break;
            case (37):      //player sits down with a stack
                // A seated player starts with no bet this round and status 2. takeSeat sends a
                // stack of 0 here, while seatPlayer sends the given amount.
                tableState.betsThisRound[eParam]=0;
                tableState.chips[eParam]=eValue;
                tableState.playerStatus[eParam]=2;
                tableView.onSitDown(eParam);
                handView.refreshSeats();
                break;
            case (50):
                handView.showMarker(eParam);
                break;
              }
            // The head advances after every event, including codes no case handles.
            queueHead=(queueHead+1)&0x7f;
            }
         long delay=thisEventTime-System.currentTimeMillis();
         try
            {
            if(delay<10)
               {
               Thread.currentThread().sleep(10);
               }
            else
               Thread.currentThread().sleep(delay);
            }
         catch(InterruptedException ie)
            {
            }
         }
      // Whatever ended the loop, the connection is closed, and after a 500 ms pause the reference
      // is dropped before playSession continues.
      connection.disconnect();
      try
         {
         Thread.currentThread().sleep(500);
         }
      catch(InterruptedException ie)
         {
         }
      connection=null;
      }

   public void stopHand()
      {
      // Can be called from another thread; the loop ends after the frame it is running.
      handRunning=false;
      }

   private void queueEvent(int keyCode,int param,int value)
      {                   //ring buffer: entry at tail and removal at head
      // The three fields are filled before the tail moves, because playHand treats every slot
      // before the tail as ready to read.
      eventQueue[queueTail][0]=keyCode;
      eventQueue[queueTail][1]=param;
      eventQueue[queueTail][2]=value;
      queueTail=(queueTail+1)&0x7f;
      }

   public void setSoundEnabled(boolean flag)
      {
      soundPlayer.setEnabled(flag);
      }

   public void onSeatChanged(int newSeat)
      {
      tableView.setScreen(newSeat);
      handView.setSeat(newSeat);
      }

   public void startHand(int id)
      {
      queueEvent(0,id,0);
      }

   public void advanceStreet()
      {
      queueEvent(1,0,0);
      }

   public void queueCall(int seat,int level)
      {
      // For the user's seat, the same action arriving twice in a row is queued once; another
      // seat's call resets lastSent so the user's next action always goes through. Check, fold,
      // raise and all-in below follow the same pattern.
      if(seat==mySeat)
          {
          if(lastSent!=10)
              queueEvent(10,seat,level);
          lastSent=10;
          }
      else
          {
          lastSent=-1;
          queueEvent(10,seat,level);
          }
      }

   public void queueCheck(int seat)
      {
      if(seat==mySeat)
          {
          if(lastSent!=11)
              queueEvent(11,seat,0);
          lastSent=11;
          }
      else
          {
          lastSent=-1;
          queueEvent(11,seat,0);
          }
      }

   public void queueFold(int seat)
      {
      if(seat==mySeat)
          {
          if(lastSent!=12)
              queueEvent(12,seat,0);
          lastSent=12;
          }
      else
          {
          lastSent=-1;
          queueEvent(12,seat,0);
          }
      }

   public void queueRaise(int amount,int seat)
      {
      if(seat==mySeat)
          {
          if(lastSent!=13)
              queueEvent(13,seat,amount);
          lastSent=13;
          }
      else
          {
          lastSent=-1;
          queueEvent(13,seat,amount);
          }
      }

   public void queueAllIn(int seat)
      {
      if(seat==mySeat)
          {
          if(lastSent!=14)
              queueEvent(14,seat,0);
          lastSent=14;
          }
      else
          {
          lastSent=-1;
          queueEvent(14,seat,0);
          }
      }

   public void queueShowdown(int[][]values,int start)
      {
      // Each of the first start rows holds {amount, seat, rank}, packed as seat + 16*rank so event
      // 20 can unpack both; the deal-phase, pause and reset events follow.
      for(int h=0;h<start;h++)
         queueEvent(20,values[h][1]+16*values[h][2],values[h][0]); //seat in the low nibble, hand rank above
      for(int i=7;i>=-1;i--)
         queueEvent(30,i,1);
      queueEvent(31,0,0);
      queueEvent(32,0,0);
      }

   public void queueCard(int card,int seat)
      {
      // A negative seat deals to the board; any other seat gets a hole card.
      queueEvent(21,seat,card);
      }

   public void queueHoleCards(int seats,int[]values)
      {
      // Two rounds deal one card per seat set in the bitmask, starting left of buttonSeat. Button
      // 8 with seats 0 and 9 gives the order 9, 0, 9, 0.
      int thisSeat=tableState.buttonSeat;
      for(int i=0;i<2;i++)
         {
         for(int j=0;j<10;j++)
            {
            thisSeat=(thisSeat+1)%10;
            // Ten steps return thisSeat to where it began, so every seat is checked once per
            // round.
            if((seats&(1<<thisSeat))!=0)
               {
               //only the user's own cards are shown
               if(thisSeat==mySeat)
                  queueEvent(21,thisSeat,values[i]);
               else
                  queueEvent(21,thisSeat,-1);
               }
            }
         }
      }

   public void setSeatStack(int seat,int amount)
      {
      queueEvent(35,seat,amount);
      }

   public void setSeatStatus(int seat,int status)
      {
      queueEvent(38,seat,status);
      }

   public void setDealer(int seat)
      {
      // Event 25, then eight deal-phase events flagged 0, for phases 0 to 7.
      queueEvent(25,seat,0);//display dealer seat and clear bets from previous street
      for(int i=0;i<8;i++)
         queueEvent(30,i,0);
      }
   public void moveButton(int seat)
      {
      queueEvent(26,seat,0); //next seat to act
      }

   public void queueMarker(int seat)
      {
      queueEvent(50,seat,0);
      }

   public void requestAction(int fund,int deficit,long actionDeadline)
      {
      // The deadline is stored now, and the prompt reads it when event 27 comes up.
      this.actionDeadline=actionDeadline;
      queueEvent(27,fund,deficit);
      }

   public void handleTimeout(int limit,int seat,long actionDeadline)
      {
      // Only timeouts for the user's seat matter. Sitting out answers at once with action 2;
      // otherwise event 28 prompts.
      if(seat==mySeat)
         {
         this.actionDeadline=actionDeadline;
         if(sitOut)
            connection.sendAction(2);
         else
            queueEvent(28,limit,0);
         }
      }

   public void playTurnSound()
      {
      soundPlayer.play(5);
      }

   public void sendTableState()
      {
      // Reports the pre-selected street, the current round and currentBet to the connection.
      connection.sendState(street,tableState.roundIndex,currentBet);
      }

   public void takeAction(int action,int amount)
      {
      //0=fold, 1=check or call, otherwise raise
      lastSent=0;
      // lastSent is 0 at this point, which matches none of codes 10 to 14, so the first queue call
      // is never dropped as a repeat.
      if(action==0)
         queueFold(mySeat);
      else
         {
         // Any amount that reaches the stack becomes all-in: stack 500 with a raise of 500 queues
         // event 14. Action 1 with amount 0 is a check.
         if(amount>=tableState.chips[mySeat])
            queueAllIn(mySeat);
         else if(action==1)
            {
            if(amount==0)
               queueCheck(mySeat);
            else
               queueCall(mySeat,amount);
            }
         else
            queueRaise(amount,mySeat);
         }
      handView.clearPrompts();  //don't act again
      // Only the action code reaches the connection, not the amount.
      connection.sendAction(action);             //report the action
      }

   public void clearActiveSeat()
      {
      mySeat=-1;
      }

   public void leaveTable()
      {
      // With no seat, nothing needs a server reply, so the loop ends here; a seated user asks the
      // connection to leave and stays in the loop.
      if(mySeat==-1)
         {
         handRunning=false;
         done=true;
         }
      else
         connection.leave();
      }

    public void removeSeat(int seat)
      {
      // A negative seat ends the hand loop and the session immediately instead of queueing a
      // departure.
      if(seat>=0)
         queueEvent(36,seat,0);
      else
         {
         handRunning=false;
         done=true;
         }
      }

   public void refreshPot()
      {
      // Shows the balance that matches the current table's type: real for type 1, play otherwise.
      handView.setChipCount(currentTable.type==1?realChips:playChips);
      }

   public void stopConnection()
      {
      // playSession's loops test connected, so clearing it stops the lobby loop and skips
      // playHand.
      connected=false;
      }

   public void setTableTitle(int opName)
      {
      handView.setDealer(opName);
      }

   public void takeSeat(int seat)
      {
      // The user's seat and name are set at once; event 37 then seats them with a stack of 0
      // before the connection is told.
      this.mySeat=seat;
      tableState.playerNames[seat]=userName;
      queueEvent(37,seat,0);
      connection.sitDown(seat);
      }

   public void sendSeatChoice(int seat)
      {
      connection.sendSeatChoice(seat);
      }

   public void setChips(int amount)
      {
      // Type 1 tables draw on the real balance, and other types on the play balance.
      if(currentTable.type==1)
         realChips=amount;
      else
         playChips=amount;
      handView.setChipCount(amount);
      }

   public void showMessage(String text)
      {
      tableView.addChatMessage(text,0);
      }

   public void setWaiting(boolean on)
      {
      connection.setWaiting(on);
      }

   public void setSitOut(boolean on)
      {
      sitOut=on;
      connection.setSitOut(on);
      }

   public void setTableConfig(int realBalance,int playBalance,int[]limitValues,int[]seats)
      {
      // Called from the offline path directly and otherwise by the connection. Every stake except
      // the last becomes a "$small-big" label, and the last one reads "Any".
      this.realChips=realBalance;
      this.playChips=playBalance;
      stakeValues=limitValues;
      seatMasks=seats;
      filterOptions[1]=new String[stakeValues.length];
      for(int i=0;i<stakeValues.length-1;i++)
          {
          filterOptions[1][i]=formatBlindRange(stakeValues[i]);
          }
      filterOptions[1][stakeValues.length-1]="Any";
      // set last, so the waiting thread finds the options ready
      connected=true;
      // connected is set before this, so the thread released from showConnecting finds the session
      // marked connected and the stake labels ready.
      waitingForReply=false;
      }

   public void attachTable(TableSeat table,GameState state)
      {
      this.currentTable=table;
      // The table and its state are stored without ending any wait; setState and setTableList are
      // the ones that release showConnecting.
      this.tableState=state;
      }

   public void setState(GameState currentState)
      {
      this.tableState=currentState;
      waitingForReply=false;
      }

   public void joinFailed()
      {
      // Clears the table so the lobby loop in playSession runs again. The message stays 2 s before
      // the wait ends.
      currentTable=null;
      appendStatus("Could not enter.");
      try
         {
         Thread.currentThread().sleep(2000);
         }
      catch(InterruptedException ie)
         {
         }
      waitingForReply=false;
      }

   public void setTableList(Vector list)
      {
      this.tableList=list;
      waitingForReply=false;
      }

   public void sendChat(String msg)
      {
      // The line shows locally at once and is also sent through the connection.
      tableView.addChatMessage(msg,1);
      connection.sendStatus(msg);
      }

   public void showChatLine(int seat,String msg)
      {
      // Lines for seats without a known name are dropped.
      if(tableState.playerNames[seat]!=null)
         tableView.addChatMessage("<"+tableState.playerNames[seat]+"> "+msg,1);
      }

   public void seatPlayer(int seat,String name,int real)
      {
      tableState.playerNames[seat]=name;
      // The name is stored at once, and the stack arrives through event 37 when the queue reaches
      // it.
      queueEvent(37,seat,real);
      }

    //blind range text for the stake filter
    public String formatBlindRange(int value)
      {
      // Formats a small blind in cents as "$small-big" with the big blind twice as large. 100
      // gives "$1-2", 25 gives "$0.25-0.50", and 150 gives "$1-3" because whole dollars truncate.
      StringBuffer buffer=new StringBuffer(15);
      buffer.append('$');
      if(value>99)
         buffer.append(value/100);
      else
         {
         buffer.append('0');
         buffer.append('.');
         if(value<10)
            buffer.append('0');
         buffer.append(value);
         }
      buffer.append('-');
    // The big blind is value*2 cents, so above 49 it is value/50 whole dollars; 5 gives "0.10" and
    // 3 gives "0.06".
    if(value>49)
      buffer.append(value/50);
    else
      {
      buffer.append('0');
      buffer.append('.');
      if(value<5)
        buffer.append('0');
         buffer.append(value*2);
        }
      return buffer.toString();
      }

    //compact blind range for lobby rows
    public String formatCompact(int value)
      {
      // Shorter lobby form with no leading zero: 25 gives "$.25-.50".
      StringBuffer buffer=new StringBuffer(13);
      buffer.append('$');
      if(value>99)
         {
         // Small blinds of 100000 cents or more show in thousands of dollars with one decimal when
         // it counts: 150000 gives "1.5K" and 100000 gives "1K".
         if(value>=100000)
            {
            int digit=value/100000;
            buffer.append(digit);
            if(value-digit*100000>=10000)     //show one decimal when significant
               {
               buffer.append('.');
               buffer.append(value/10000%10);
               }
            buffer.append('K');
            }
         else
            buffer.append(value/100);
         }
      else
         {
         buffer.append('.');
         if(value<10)
            buffer.append('0');
         buffer.append(value);
         }
      buffer.append('-');
      if(value>49)
         {
         // Same scaling for the big blind: 150000 gives 3 with remainder 0, so "3K", making the
         // label "$1.5K-3K".
         if(value>=50000)
            {
            int digit=value/50000;
            buffer.append(digit);
            if(value-digit*50000>=5000)
               {
               buffer.append('.');
               buffer.append(value/5000%10);
               }
            buffer.append('K');
            }
     else
         buffer.append(value/50);
     }
  else
      {
      buffer.append('.');
      if(value<5)
         buffer.append('0');
         buffer.append(value*2);
         }
      return buffer.toString();
      }
      //amount in cents as dollars
      public String formatChips(int value)
      {
      // Formats cents as dollars: 0 gives "$0", and whole dollars, or any amount of 100000 or
      // more, show as truncated dollars, such as 250000 giving "$2500".
      StringBuffer buffer=new StringBuffer(15);
      buffer.append('$');
      if(value==0)
          buffer.append('0');
      else if(value%100==0||value>=100000)
          {
          buffer.append((value)/100);
          }
      else
          {
          // Pads to at least three digits before inserting the point: 5 becomes "$005" and then
          // "$0.05", and 1234 becomes "$12.34".
          if(value<100)
              buffer.append('0');
          if(value<10)
              buffer.append('0');
          buffer.append(value);
          buffer.insert(buffer.length()-2,'.');
          }
      return buffer.toString();
      }


   public void keyPressed(int keyCode)
      {
      // Only the latest key is kept; a second key held at the same time replaces the first.
      pendingKey=keyCode;
      }

   public void keyReleased(int keyCode)
      {
      // Releasing any key clears pendingKey, even if another key is still held down.
      pendingKey=0;
      }
   }
