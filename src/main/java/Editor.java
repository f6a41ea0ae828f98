/*
 * A text editor screen that loads and saves whole files through the handset's File API. Load and
 * Save first hand control to a file browser: one lists files for loading, the other lists
 * directories for saving. The browser reports the chosen path through action, and the action field
 * records which step of the dialog is running, so that action and commandAction route later
 * results and commands correctly. Saving then asks for a file name, and shows an overwrite form
 * unless the exists check on that name is negative.
 */
import com.siemens.mp.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class Editor extends TextBox implements CommandListener, StringListener
{
	protected meditMIDlet midlet;
	protected Display display;
	/**
	 * path is the directory, ending in a backslash, and file is the bare name shown as the title;
	 * they change only in newFile and after a successful load or save.
	 */
	protected String path, file;
	protected Command cmdNew, cmdLoad, cmdSave, cmdExit, cmdYes, cmdNo, cmdOk, cmdCancel, cmdAbout;
	protected FileBrowser dirBrowser, fileBrowser;
	protected String ovrFName, savePath;
	protected Form frmOverwrite, frmFilename;
	protected TextField tfFilename;
	/**
	 * Holds 0 while idle, otherwise one of the ACT_ constants below; action and commandAction read
	 * it to tell which dialog step an answer belongs to.
	 */
	protected int action;
	
	protected static final int
		ACT_LOAD = 1,
		ACT_SAVE = 2,
		ACT_SAVE2 = 3,
		ACT_ASKOVERWRITE = 4;
	
	public Editor(meditMIDlet midlet)
	{
		// Holds up to 65535 characters.
		super("noname.txt", "", 65535, TextField.ANY);
		/*
		 * Init local vars
		 */
		this.midlet = midlet;
		dirBrowser = new FileBrowser(true, midlet);
		fileBrowser = new FileBrowser(false, midlet);
		display = Display.getDisplay(midlet);
		/*
		 * Create forms / alerts / etc.
		 */
		cmdYes = new Command("Yes", Command.SCREEN, 0);
		cmdNo = new Command("No", Command.SCREEN, 0);
		cmdOk = new Command("Ok", Command.OK, 0);
		cmdCancel = new Command("Cancel", Command.BACK, 1);
		tfFilename = new TextField("Enter filename", "", 64, TextField.ANY);
		frmFilename = new Form("Save to");
		frmFilename.append(tfFilename);
		frmFilename.addCommand(cmdOk);
		frmFilename.addCommand(cmdCancel);
		frmFilename.setCommandListener(this);
		frmOverwrite = new Form("Are you sure?");
		frmOverwrite.append("Do you really want to overwrite file ");
		// Placeholder at item index 1, which saveFile replaces with the real name before showing
		// the form.
		frmOverwrite.append("filename.txt");
		frmOverwrite.addCommand(cmdYes);
		frmOverwrite.addCommand(cmdNo);
		frmOverwrite.setCommandListener(this);
		/*
		 * Create main menu commands
		 */
		cmdExit = new Command("Exit", Command.EXIT, 10);
		cmdLoad = new Command("Load", Command.ITEM, 1);
		cmdSave = new Command("Save", Command.ITEM, 2);
		cmdNew = new Command("New", Command.ITEM, 3);
		cmdAbout = new Command("About", Command.ITEM, 4);
		/*
		 * Add cmds to menu
		 */
		addCommand(cmdExit);
		addCommand(cmdNew);
		addCommand(cmdLoad);
		addCommand(cmdSave);
		addCommand(cmdAbout);
		/*
		 * Add listener
		 */
		this.setCommandListener(this);
		/*
		 * Load empty file
		 */
		newFile();
	}
	
	public void newFile()
	{
		path = "a:\\";
		file = "noname.txt";
		setTitle(file);
		setString("");
	}
	
	protected void doLoad()
	{
		action = ACT_LOAD;
		// The listener is attached after goTo; the listing itself runs on the browser's own
		// thread.
		display.setCurrent(fileBrowser);
		fileBrowser.goTo(path);
		fileBrowser.setOpenListener(this);
	}
	
	protected void doSave()
	{
		action = ACT_SAVE;
		display.setCurrent(dirBrowser);
		dirBrowser.goTo(path);
		dirBrowser.setOpenListener(this);
	}

	public void loadFile(String filename)
	{
		int i;
		// Scans back to the last backslash: for a:\docs\x.txt, i stops at 7, giving file x.txt and
		// path a:\docs\.
		for (i = filename.length() - 1; i > 0 && filename.charAt(i) != '\\'; i--);
		try
		{
			File f = new File();
			int fd = f.open(filename);
			// The buffer is sized to the whole file, and the rv bytes read are decoded with the
			// platform's microedition.encoding.
			byte[] buf = new byte[f.length(fd)];
			int rv = f.read(fd, buf, 0, buf.length);
			f.close(fd);
			String enc = System.getProperty("microedition.encoding");
			setString(new String(buf, 0, rv, enc));
			// Set once the text is in, so that a failed load keeps the text with its name and path.
			file = filename.substring(i + 1, filename.length());
			setTitle(file);
			path = filename.substring(0, i + 1);
			display.setCurrent(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			display.setCurrent(new Alert("Error", "Couldn't load file " + filename, null, AlertType.ERROR), this);
		}
	}
	
	public void saveFile(String filename)
	{
		saveFile(filename, false);
	}
	
	public void saveFile(String fn, boolean force)
	{
		try
		{
			File f = new File();
			int i;
			for (i = fn.length() - 1; i > 0 && fn.charAt(i) != '\\'; i--);
			// force skips the existence check and is passed only after the user answers Yes.
			if (force || File.exists(fn) < 0)
			{
				int fd = f.open(fn);
				try
				{
					// Truncating to zero keeps a shorter text from leaving old bytes at the end of
					// the file.
					File.truncate(fd, 0);
					byte[] b = getString().getBytes();
					f.write(fd, b, 0, b.length);
				}
				finally
				{
					// The descriptor is closed even if the write throws; the error then reaches
					// the alert below and leaves path and name unchanged.
					f.close(fd);
				}
				path = fn.substring(0, i + 1);
				file = fn.substring(i + 1, fn.length());
				setTitle(file);
				display.setCurrent(new Alert("Done", "Saved to file " + fn, null, AlertType.CONFIRMATION), this);
			}
			else
			{
				action = ACT_ASKOVERWRITE;
				ovrFName = fn;
				frmOverwrite.set(1, new StringItem(null, fn.substring(i + 1, fn.length())));
				display.setCurrent(frmOverwrite);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			display.setCurrent(new Alert("Error", "Couldn't save to file " + fn, null, AlertType.ERROR), this);
		}
	}

	/**
	 * Called by a browser with the chosen path, or null when it was cancelled. For a save,
	 * chosenPath is the chosen directory and still needs a file name.
	 */
	public void action(String chosenPath)
	{
		if (action == ACT_LOAD)
		{
			if (chosenPath != null) // file chosen
			{
				// path may be changed; loadFile shows the editor, or its error alert
				loadFile(chosenPath);
				// loadFile has already switched the screen, so the listener is cleared here to
				// stop the browser reporting further choices.
				fileBrowser.setOpenListener(null);
			}
			else
				display.setCurrent(this);
			action = 0;
		}
		else if (action == ACT_SAVE)
		{
			// path may be changed
			savePath = chosenPath;
			dirBrowser.setOpenListener(null);
			// Prefilled with the current name, so pressing Ok saves under the same name in the
			// chosen directory.
			tfFilename.setString(file);
			action = ACT_SAVE2;
			display.setCurrent(frmFilename);
		}
	}

	public void commandAction(Command c, Displayable d)
	{
		// Checked first, so while the overwrite form is up, every command except Yes counts as No.
		if (action == ACT_ASKOVERWRITE)
		{
			if (c == cmdYes)
			{
				action = 0;
				saveFile(ovrFName, true);
			}
			else
			{
				action = 0;
				display.setCurrent(this);
			}
		}
		else if (c == cmdOk && action == ACT_SAVE2)
		{
			action = 0;
			// savePath ends in a backslash added by the browser, so plain concatenation forms the
			// full path.
			saveFile(savePath + tfFilename.getString());
		}
		else if (c == cmdCancel && action == ACT_SAVE2)
		{
			action = 0;
			display.setCurrent(this);
		}
		else if (c == cmdAbout)
		{
			Alert a = new Alert("About", "Author: Jane Doe, 2004\njane.doe@mail.example", null, AlertType.INFO);
			a.setTimeout(Alert.FOREVER);
			display.setCurrent(a, this);
		}
		else if (c == cmdNew)
			newFile();
		else if (c == cmdLoad)
			doLoad();
		else if (c == cmdSave)
			doSave();
		else if (c == cmdExit)
		{
			// destroyApp runs before notifyDestroyed, which hands the exit to the platform.
			midlet.destroyApp(false);
			midlet.notifyDestroyed();
		}
	}
}
