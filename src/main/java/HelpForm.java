/*
 * Builds a help screen holding one fixed block of unlabelled text, attaches the given command and
 * sends this form's command events to the MobilePoker instance passed in.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class HelpForm extends Form {

    private final String helpText;

    public HelpForm(MobilePoker poker, Command command) {
        super("Help");
        // The text uses newlines and upper-case headings for layout. Because it names controls
        // such as seat keys 0 to 9 and the action keys 1 to 3, it must change whenever those
        // controls change.
        this.helpText = "Welcome to AceTable.example Mobile!\nYou change options by using the joypad on your phone and confirm a selection by pressing it.\n\nMAIN MENU\nOffline: Battle against up to nine computerized opponents of various skill level.\nOnline: Plug right into the action on AceTable.example. Face off against real people in play or real money games! In order to log in to online tables you must have your personal PIN code ready!\nSettings: Toggle sound effects, chat and a four-coloured deck for easier viewing on/off. Opt to put a time limit on your moves in offline mode.\nBest Hands: Displays your top hands dealt in both offline and online mode.\n\nTABLE OPTIONS\nSelect the number of maximum seated players. Choose between real and play money play and also between available limits.\n\nTABLE\nSelect a seat by using keys 0 through 9 then enter the amount to play for. Confirm with #. Start to play immediately by placing blinds right away or wait for your turn. You FOLD, CALL and BET/RAISE using keys 1 through 3.\n\nTABLE MENU\nSound: Toggles sound on/off.\nNormal: Normal mode is the 3D graphical representation of the game.\nSymbol: A lighter, scaled down graphical mode.\nText: Displays detailed information of the hands played.\nChat: A separate chat window where you can communicate with other players while playing! As soon as it is your turn, you will be brought back to the action.\nLeave: Leave the session and go back to the Main menu.\nGood luck and see you at the tables!";
        this.append(new StringItem(null, this.helpText));
        this.addCommand(command);
        // poker must handle the attached command, since the form has no logic of its own.
        this.setCommandListener(poker);
    }

}
