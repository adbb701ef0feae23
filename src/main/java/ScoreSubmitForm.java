/*
 * Collects a player's name and email for a score, then records the score locally and, in online
 * mode, also sends it to a web service. prepare sets the mode and score before the form is shown.
 * commandAction validates the fields and copies them into the midlet's static player details.
 * saveScores merges the score into the top-five table held in the midlet's static arrays,
 * serializes the table and player details into one string, and writes it as record 1 of a record
 * store that loadScores creates or reads into scoreData. The online path makes its network call on
 * a worker thread and then saves as well.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements CommandListener {

    private CheerleaderSquad_N240_320 midlet;
    /**
     * Set by prepare: true sends the score to the server before saving; false only saves it.
     */
    private boolean online;
    private int score;
    private HttpConnection connection;
    /**
     * Shared by saveScores and loadScores; closeRecordStore closes it and sets it back to null.
     */
    private static RecordStore recordStore = null;
    /**
     * The latest serialized score table, as written by saveScores or read by loadScores.
     */
    public static String scoreData;
     
    private TextField nameField;
    private TextField emailField;
    private Command cancelCommand;
    private Command okCommand;

    // score submission constructor
    public ScoreSubmitForm(CheerleaderSquad_N240_320 midlet) {
	super("Submit Your Score");
	this.midlet = midlet;
	this.okCommand = new Command("OK", Command.SCREEN, 1);
	this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	
	// Constraint 0 allows any text; the name holds at most 15 characters and the email 30.
	this.nameField = new TextField("Your name:", "", 15, 0);
	
	this.emailField = new TextField("Email:", "", 30, 0);
	
	this.nameField.setString(CheerleaderSquad_N240_320.playerName);
	this.emailField.setString(CheerleaderSquad_N240_320.playerEmail);

	this.addCommand(this.okCommand);
	this.addCommand(this.cancelCommand);

	this.append(this.nameField);
	this.append(this.emailField);
	
	this.setCommandListener(this);
    }

    /**
     * Must run before each showing: the score and mode come only from here, and the fields are
     * refilled from the midlet's current player details.
     */
    final void prepare(boolean online, int score) {
        this.online = online;
        this.score = score;
        // put the form back as the constructor builds it: the last submission may have emptied it
        this.deleteAll();
        this.append(this.nameField);
        this.append(this.emailField);
        this.addCommand(this.okCommand);
        this.nameField.setString(CheerleaderSquad_N240_320.playerName);
	this.emailField.setString(CheerleaderSquad_N240_320.playerEmail);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.okCommand) {
            // Both fields are required. The alert shows for three seconds, then the display
            // returns to this form with the entries kept for correction.
            if (nameField.getString().length() == 0 || emailField.getString().length() == 0) {
                Alert a = new Alert("ERROR");
                a.setString("Name and email can not be blank");
                a.setType(AlertType.ERROR);
                a.setTimeout(3000);
                Display.getDisplay(midlet).setCurrent(a);
                return;
            }
            CheerleaderSquad_N240_320.playerName = nameField.getString();
            CheerleaderSquad_N240_320.playerEmail = emailField.getString();
            // Offline, the score is saved at once and the display returns to the canvas with
            // scenes[1] set to mode 0.
            if (!this.online) {
                saveScores();
                GameCanvas.scenes[1].setMode(0);
                Display.getDisplay(midlet).setCurrent(midlet.canvas);
                return;
            }
                CheerleaderSquad_N240_320.playerName = nameField.getString();
                CheerleaderSquad_N240_320.playerEmail = emailField.getString();
                // The summary stays on the form while the thread runs; submitScore clears it once
                // the request finishes or fails.
                this.append(new StringBuffer().append("Name:").append(CheerleaderSquad_N240_320.playerName).
			    append("\nEmail: ").append(CheerleaderSquad_N240_320.playerEmail).
			    append("\nContrystr: ").append(CheerleaderSquad_N240_320.playerCountry).
			    append("\nScore: ").append(score).
			    append("\n").toString());
                // the network call runs off the event thread, so the phone stays responsive while it waits
                new Thread() {
                    public void run() {
                        submitScore();
                    }
                }.start();

        }
        else if (c == this.cancelCommand) {
            // Cancel returns to the canvas without saving the score.
            GameCanvas.scenes[1].setMode(0);
            Display.getDisplay(midlet).setCurrent(midlet.canvas);
        }
    }
    /**
     * Must follow loadScores, because setRecord replaces record 1 and fails if the store has no
     * such record; that failure is only printed.
     */
    public final void saveScores() {
        boolean saveScore = false;
        int newTempScore = score;
        String newTempName = CheerleaderSquad_N240_320.playerName;
        //find where to put the new score
        for (int i = 0; i < 5; i++) {
            // Inserts into a table kept in descending order: each slot the carried score beats is
            // swapped with it, and the displaced entry is carried on down. E.g. 50, 40, 30, 20, 10
            // with a new 35 becomes 50, 40, 35, 30, 20, and the 10 drops off. An equal score does
            // not displace an existing entry.
            if (newTempScore > CheerleaderSquad_N240_320.highScores[i]) {
		saveScore = true;
                int dummyScore = CheerleaderSquad_N240_320.highScores[i];
                CheerleaderSquad_N240_320.highScores[i] = newTempScore;
                newTempScore = dummyScore;
                String dummyName = CheerleaderSquad_N240_320.highScoreNames[i];
                CheerleaderSquad_N240_320.highScoreNames[i] = newTempName;
                newTempName = dummyName;
            }
        }
        
        
            // serialize the high-score table and the player details
            ScoreSubmitForm.scoreData = new StringBuffer().append(CheerleaderSquad_N240_320.highScoreNames[0]).append("@").
                 append(CheerleaderSquad_N240_320.highScores[0]).append("/").
	         append(CheerleaderSquad_N240_320.highScoreNames[1]).append("*").
                 append(CheerleaderSquad_N240_320.highScores[1]).append("~").
	         append(CheerleaderSquad_N240_320.highScoreNames[2]).append("^").
                 append(CheerleaderSquad_N240_320.highScores[2]).append("(").
	         append(CheerleaderSquad_N240_320.highScoreNames[3]).append(")").
                 append(CheerleaderSquad_N240_320.highScores[3]).append("!").
	         append(CheerleaderSquad_N240_320.highScoreNames[4]).append("#").
                 append(CheerleaderSquad_N240_320.highScores[4]).append("%").
	         append(CheerleaderSquad_N240_320.playerName).append("&").
                 append(CheerleaderSquad_N240_320.playerEmail).append("$").
	         append(CheerleaderSquad_N240_320.playerCountry).append("+").toString();
           
            // The string built above gives each of the five names and scores its own separator
            // characters, followed by the player name, email and country, in the same layout as
            // the default string in loadScores.
            byte[] record = null;
            try {
                //get record as byte array 
                try {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream writer = new DataOutputStream(byteArrayOutputStream);             
                    // writeUTF stores the string with a two-byte length prefix that readUTF in
                    // loadScores reverses. An IOException is rethrown as RecordStoreException so
                    // one handler covers both steps.
                    writer.writeUTF(ScoreSubmitForm.scoreData);
                    record = byteArrayOutputStream.toByteArray();
                    writer.close();
                } 
                catch (IOException e) {
                    throw new RecordStoreException();   
                }

                //open and write the score to the record
                recordStore = RecordStore.openRecordStore("_CheerleaderSquad", true);
                recordStore.setRecord(1, record, 0, record.length);
                 
                // Closing also nulls the shared field, so a later loadScores or saveScores opens
                // the store again.
                closeRecordStore();
            } 
            catch (RecordStoreException e) {
        	System.out.println("xxxxxxxxx");
            }
        
    }
    /**
     * Runs on the worker thread started by commandAction.
     */
    private void submitScore() {
    	this.append("Please wait while retrieving online scores...");
        try {
          // Only spaces in the name are replaced, with underscores; the other values go into the
          // query string unchanged.
          this.connection = (HttpConnection)Connector.open(new StringBuffer().append("http://scores.example/backend/scoresubmission.asp?game=CheerleaderSquad&name=").
                        append(CheerleaderSquad_N240_320.playerName.replace(' ', '_')).
                        append("&score=").append(this.score).
                        append("&series=N240_320").
                        append("&email=").	append(CheerleaderSquad_N240_320.playerEmail).
                        append("&country=").
                        append(CheerleaderSquad_N240_320.playerCountry).toString());           
            // Asking for the response code sends the request and waits for the reply. The code
            // itself is not checked, so any reply counts as success.
            this.connection.getResponseCode();
            while (this.size() > 0) {
        	this.delete(this.size() - 1);
            }
            // With OK removed, the emptied form offers only Cancel until prepare adds OK back.
            this.removeCommand(this.okCommand);
            GameCanvas.scenes[1].setMode(0);
            Display.getDisplay(midlet).setCurrent(midlet.canvas);
        }
        catch (Exception e) {
            e.printStackTrace();
            // On any failure the form is emptied and shows only the failure note, staying on
            // screen with its commands.
            while (this.size() >= 1) {
        	this.delete(this.size() - 1);
            }
            this.append("Connection Failed\n");
        }
        // Reached on success and failure alike, so the local table is updated whatever the network
        // outcome.
        this.saveScores();
    }
    /**
     * Ensures the store holds the table. A store with no records gets the default table as a new
     * record, which in a newly created store receives ID 1; otherwise record 1 is read into
     * scoreData. Errors are printed or ignored, leaving scoreData as it was.
     */
    public static void loadScores() {
    
        try {  
            //loads the score-table record.
   	    recordStore = RecordStore.openRecordStore("_CheerleaderSquad", true);
            if (recordStore.getNumRecords() == 0) {
    		// create empty score record.
    		byte[] record;
                try {
    			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    			DataOutputStream writer = new DataOutputStream(byteArrayOutputStream);
    			try {
    				
    				// Default table: five placeholder names with score 0 and an empty player name,
    				// email and country, in the layout saveScores writes.
    				ScoreSubmitForm.scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
    				writer.writeUTF(ScoreSubmitForm.scoreData);
    				record = byteArrayOutputStream.toByteArray();
    				writer.close();
    				
    			} 
    			catch (IOException ioe) {
    				System.out.println(ioe);
    				throw new RecordStoreException();
    			}
    			recordStore.addRecord(record, 0, record.length);
    		}
    		catch (RecordStoreException recEx) {
    			closeRecordStore();
    			System.out.println(recEx);
    		}
            } 
	    else {
		byte[] record;
		 
		if ((record = recordStore.getRecord(1)) != null) {
		    try {
			// retrieves the current score table from the record.
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
			DataInputStream reader = new DataInputStream(byteArrayInputStream);
			ScoreSubmitForm.scoreData = reader.readUTF();
			reader.close();
			// An empty stored string is replaced by the default table in memory only; the record
			// is left as it is.
			if (ScoreSubmitForm.scoreData.equals("")) {
			    ScoreSubmitForm.scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
			}
		    } 
		    catch (IOException ioe) {}
		}
	    }
    	} catch (RecordStoreException recEx) {
            System.out.println(recEx);
	}
	
	// Runs on every path, including after the early close in the inner handler, where the null
	// check makes the second call do nothing.
	closeRecordStore();
    }
    /**
     * Can be called repeatedly: after the first call the field is null and later calls do nothing.
     * Errors while closing are ignored.
     */
    private static void closeRecordStore() {
	if (recordStore != null) {
	    try {
		recordStore.closeRecordStore();
	    } catch (RecordStoreException ex) {}

	    recordStore = null;
	}
    }
}
