import com.siemens.mp.io.File;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * List-based file browser.
 */
public class FileBrowser extends List implements CommandListener, Runnable
{
	/**
	 * The current directory, such as "a:\". A backslash is appended before it is joined with an
	 * entry name.
	 */
	protected String path;
	protected meditMIDlet midlet;
	protected boolean chooseDir;
	protected StringListener listener;
	protected Form frmWait;
	protected Command cmdChoose = null, cmdCancel = null;
	
	/**
	 * Creates a new file dialog.
	 * @param chooseDir if this is a "choose directory" dialog
	 * @param midlet MIDlet containing this component
	 */
	public FileBrowser(boolean chooseDir, meditMIDlet midlet)
	{
		// IMPLICIT, so picking an entry reaches commandAction through the final else branch.
		super("", List.IMPLICIT);
		this.midlet = midlet;
		this.frmWait = new Form("Please wait...");
		setCommandListener(this);
		this.chooseDir = chooseDir;
		cmdCancel = new Command("Cancel", Command.BACK, 1);
		// Directory choosers offer "Here" and no Cancel; file choosers offer only Cancel.
		if (chooseDir)
		{
			cmdChoose = new Command("Here", Command.SCREEN, 1);
			addCommand(cmdChoose);
		}
		else
			addCommand(cmdCancel);
		listener = null;
		goTo("a:\\");
	}
	
	/**
	 * Get current path.
	 * @return current path
	 */
	public String getPath()
	{
		return path;
	}
	
	/**
	 * Go to ..
	 */
	public void goUp()
	{
		// Length 3 is a drive root like "a:\", which has no parent.
		if (path.length() > 3)
		{
			int i = path.length() - 1;
			// skip a trailing separator
			if (path.charAt(i) == '\\')
			{
				i--;
			}
			// Example: "a:\docs\sub\" stops at i = 7 and gives "a:\docs\". The condition i > 2
			// keeps the root's backslash.
			while (i > 2 && path.charAt(i) != '\\')
				i--;
			path = path.substring(0, i + 1);
			goTo(path);
		}
	}
	
	/**
	 * Go to subdirectory
	 * @param sub subdirectory to go to
	 */
	public void goInto(String sub)
	{
		if (path.charAt(path.length() - 1) != '\\')
			path = path.concat("\\");
		if (sub.charAt(sub.length() - 1) != '\\')
			sub = sub.concat("\\");
		path = path.concat(sub);
		goTo(path);
	}
	
	/**
	 * Open a file
	 * @param file file to open
	 */
	public void openFile(String file)
	{
		if (path.charAt(path.length() - 1) != '\\')
			path = path.concat("\\");
		if (listener != null)
			listener.action(path.concat(file));
	}
	
	/*
	 * Get listener
	 */
	public StringListener getOpenListener()
	{
		return listener;
	}
	
	/**
	 * Set listener to listen when item is chosen
	 * @param l new listener
	 */
	public void setOpenListener(StringListener l)
	{
		listener = l;
	}
	
	/**
	 * Perform an action
	 */
	public void commandAction(Command c, Displayable d)
	{
		if (c == cmdChoose)
		{
			if (path.charAt(path.length() - 1) != '\\')
				path = path.concat("\\");
			if (listener != null)
				listener.action(path);
		}
		else if (c == cmdCancel)
		{
			if (listener != null)
				listener.action(null);
		}
		else
		{
			String sel = getString(getSelectedIndex());
			// Directories are listed in brackets by run.
			if (sel.charAt(0) == '[') // directory
			{
				if (sel.equals("[..]"))
					goUp();
				else
					goInto(sel.substring(1, sel.length() - 1));
			}
			else
				openFile(sel);
		}
	}

	/**
	 * Go to given absolute path.
	 * @param path the path to go to
	 */
	public void goTo(String path)
	{
		this.path = path;
		setTitle(path);
		refresh();
	}
	
	protected void refresh()
	{
		// The wait form replaces the list only if the list is on screen. The listing then runs on
		// its own thread.
		if (isShown())
			midlet.display.setCurrent(frmWait);
		new Thread(this).start();
	}
	
	/**
	 * Fill the list to match current path. Synchronized, so that listings started in quick
	 * succession run one at a time instead of mixing their entries.
	 */
	public synchronized void run()
	{
		try
		{
			// Clears the previous listing.
			while (size() > 0)
				delete(size() - 1);
			
			// "[..]" only below the root, the same test that goUp makes.
			if (path.length() > 3)
				append("[..]", null);
			
			String[] fl = File.list(path);
			Vector dirs = new Vector(), files = new Vector();
			for (int i = 0; i < fl.length; i++)
			{
				// path ends with a backslash, so this tests the entry as a directory path.
				if (File.isDirectory(path + fl[i] + "\\"))
					dirs.addElement("[" + fl[i] + "]");
				else
					files.addElement(fl[i]);
			}
			// Exchange sort in ascending compareTo order. Every entry has the same "[" prefix, so
			// the order follows the names.
			for (int i = 0; i < dirs.size(); i++)
				for (int j = i; j < dirs.size(); j++)
				{
					if (((String)dirs.elementAt(i)).compareTo((String)dirs.elementAt(j)) > 0)
					{
						Object swap = dirs.elementAt(i);
						dirs.setElementAt(dirs.elementAt(j), i);
						dirs.setElementAt(swap, j);
					}
				}
			// Directory choosers neither sort nor show files.
			if (!chooseDir)
			{
				for (int i = 0; i < files.size(); i++)
					for (int j = i; j < files.size(); j++)
					{
						if (((String)files.elementAt(i)).compareTo((String)files.elementAt(j)) > 0)
						{
							Object swap = files.elementAt(i);
							files.setElementAt(files.elementAt(j), i);
							files.setElementAt(swap, j);
						}
					}
			}
			for (int i = 0; i < dirs.size(); i++)
				append((String)dirs.elementAt(i), null);
			if (!chooseDir)
			{
				for (int i = 0; i < files.size(); i++)
					append((String)files.elementAt(i), null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The title, otherwise the path, tells why the list is empty or partial.
			setTitle("Couldn't list " + path);
		}
		finally
		{
			// Returns to the list only if the wait form is current, or still pending while the list
			// is shown, so a screen shown in the meantime stays.
			if (frmWait.isShown() || isShown())
				midlet.display.setCurrent(this);
		}
	}
}
