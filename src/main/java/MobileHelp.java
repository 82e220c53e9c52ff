/*
 * Shows a help screen: a Form titled "Help" that holds one StringItem of fixed instructions for
 * the main menu, table options, table play and table menu, plus the done command the caller
 * supplies.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class MobileHelp extends Form
{
    /**
     * One string, with \n characters giving the line and paragraph breaks inside the StringItem.
     */
    private final String HELP_TEXT =

            "Welcome to CardHall.example Mobile!\n"
            + "You change options by using the joypad on your phone and confirm a selection by pressing it.\n\n"
            + "MAIN MENU\n"
            + "Offline: Battle against up to nine computerized opponents of various skill level.\n"
            + "Online: Plug right into the action on CardHall.example. Face off against real people in play or real money games! In order to log in to online tables you must have your personal PIN code ready!\n"
            + "Settings: Toggle sound effects, chat and a four-coloured deck for easier viewing on/off. Opt to put a time limit on your moves in offline mode.\n"
            + "My Account: Access your personal account to make deposits, withdrawals or view your transaction history.\n\n"
            + "TABLE OPTIONS\n"
            + "Select the number of maximum seated players. Choose between real and play money play and also between available limits.\n\n"
            + "TABLE\n"
            + "Select a seat by using keys 0 through 9 then enter the amount to play for. Confirm with #. Start to play immediately by placing blinds right away or wait for your turn. You FOLD, CALL and BET/RAISE using keys 1 through 3.\n\n"
            + "TABLE MENU\n"
              + "Sound: Toggles sound on/off.\n"
              + "Normal: Normal mode is the 3D graphical representation of the game.\n"
              + "Symbol: A lighter, scaled down graphical mode.\n"
              + "Text: Displays detailed information of the hands played.\n"
              + "Chat: A separate chat window where you can communicate with other players while playing! As soon as it is your turn, you will be brought back to the action.\n"
              + "Leave: Leave the session and go back to the Main menu.\n"
              + "Good luck and see you at the tables!";


    /**
     * Because owner is set as the command listener, a press of doneHelp is reported to
     * MobilePoker's commandAction.
     */
    public MobileHelp(MobilePoker owner, Command doneHelp)
    {
        super("Help");
        // The null label makes the item show only the text, with no heading.
        append(new StringItem(null, HELP_TEXT));

        addCommand(doneHelp);
        setCommandListener(owner);
    }
}
