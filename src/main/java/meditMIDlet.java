/*
 * Holds the shared Display through which the editor and both file browsers switch screens, shows a
 * splash form, then builds the editor and makes it current.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet.
 */
public class meditMIDlet extends MIDlet
{
	public Display display;
	
	public meditMIDlet()
	{
		display = Display.getDisplay(this);
	}

	public void startApp()
	{
		Form splash = new Form("Loading MEdit...");
		display.setCurrent(splash);
		Editor mainform = new Editor(this);
		display.setCurrent(mainform);
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditionalquit) {}
}
