/*
 * Shows a trial-version notice as a Form and reacts to its commands. The constructor picks Chinese
 * or English texts from the device locale and builds the commands; showTrialForm then displays
 * either the welcome notice with a try command or the finished notice with a back command. Buying
 * is handed to the SceneManager, trying returns to the screen given at construction, and backing
 * out ends the MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class TrialScreen implements CommandListener {

  // 試用版設定
  private static String trialTitle = "Trial Version";
  /**
   * These static texts are replaced by every constructor call, so all instances share the last
   * chosen language.
   */
  private static String trialMessage = "Thank you for playing "
      + "this Lumora game.\n"
      + "You can enjoy free trial now.";
  private static String trialSuffix = " ";
  private static String trialFinishedMessage = "Trial Version is finished\n"
      + "Please press buy to continue";

  private String locale = "en";
	  
    private static String buyLabel = "Buy";
    
    private static String tryLabel = "Try";
    
	private static String backLabel = "Back";
    
    private SceneManager callback = null;

	private Display display;

	private Form form;

  	private Command buyCommand;
	  
	private Command tryCommand;
    
	private Command backCommand;

  	private Displayable previousScreen;
  	
  	private GameMidlet midlet;

	public TrialScreen(GameMidlet midlet, SceneManager callback, Display display, Displayable previousScreen) {
		this.display = display;
		this.callback = callback;
		this.midlet = midlet;
		// A null locale property makes toLowerCase throw, which falls back to English; any locale
		// containing zh, such as zh-tw, selects Chinese.
		locale = System.getProperty("microedition.locale");
	
		try
		{
			locale = locale.toLowerCase();
			if (locale.indexOf("zh")>=0) locale = "zh";
			else locale = "en";
		}
		catch (Exception ex)
	    {
			locale = "en";
	    }
	
	
		if (locale.equals("zh"))
		{
			trialTitle = "試用版";
			trialMessage = "希望您喜歡這個由Lumora帶給您的手機遊戲。\n"
				+"您可以作有限度試玩。 ";
			trialSuffix = " ";
			trialFinishedMessage = "試用完畢\n" 
				+"如果想擁有完整版本,請按購買繼續";
			buyLabel = "購買";
			tryLabel = "試玩";
			backLabel = "離開";
		}
		else
		{
			trialTitle = "Trial Version";
			trialMessage = "Thank you for playing "
				+ "this Lumora game.\n"
				+ "You can enjoy free trial now.";
			trialSuffix = " ";
			trialFinishedMessage = "Trial Version is finished\n"
				+ "Please press buy to continue";
			buyLabel = "Buy";
			tryLabel = "Try";
			backLabel = "Back";
		}
		
		// Buy is an OK command with priority 1; try and back share ITEM type and priority 2.
		buyCommand = new Command(buyLabel, Command.OK, 1);
		tryCommand = new Command(tryLabel, Command.ITEM, 2);
	    backCommand = new Command(backLabel, Command.ITEM, 2);
		this.previousScreen = previousScreen;
	}
	
	// 顯示介面
	public final void showTrialForm(int gameCount) {
	
		form = null;
		form = new Form(trialTitle);
		String message = null;
		
		// A count of zero or less shows the welcome notice with try; any positive count shows the
		// finished notice with back instead.
		if (gameCount<=0)
			message = trialMessage + trialSuffix;
		else 
			message = trialFinishedMessage;
			        		
		form.append(message);
		form.addCommand(buyCommand);
		if (gameCount<=0) form.addCommand(tryCommand);
		else form.addCommand(backCommand);
		form.setCommandListener(this);		
		
		showScreen(form);

	}
	
	public final void commandAction(Command c, Displayable d) {
        if (c == buyCommand) {

            callback.buyFullVersion();
        }
        else if (c == tryCommand) {
        	// 試玩
        	showScreen(previousScreen);
        }
        else if (c == backCommand) {
        	
        	// Ends the MIDlet directly, without a destroyApp call.
        	midlet.notifyDestroyed();
        }
    }

	/**
	 * Switches the display, then blocks the calling thread for one second; an interrupted sleep is
	 * ignored.
	 */
	private void showScreen(Displayable scn)
	{
		display.setCurrent(scn);
		
		try
		{
			Thread.sleep(1000);
		}
		catch (Exception ex)
		{
		}
	}
}
