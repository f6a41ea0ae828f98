import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives MEdit as MicroEmulator starts it, with the soft keys' Command objects, on a temporary
 * folder as the phone's drive a:\.
 */
public class MEditTest
{
	@Rule
	public TemporaryFolder disk = new TemporaryFolder();

	protected Path root;
	protected Display display;
	protected Editor editor;

	/**
	 * Fills the drive with folders a (holding inner.txt) and b, files z.txt and m.txt, then starts
	 * the MIDlet and waits for the editor and the browsers' first listings.
	 */
	@Before
	public void start() throws Exception
	{
		root = disk.getRoot().toPath();
		Files.createDirectories(root.resolve("a"));
		Files.createDirectories(root.resolve("b"));
		write("a/inner.txt", "inner text");
		write("z.txt", "zed");
		write("m.txt", "em");
		System.setProperty("siemens.disk", root.toString());
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "meditMIDlet"});
		display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		waitFor(() -> display.getCurrent() instanceof Editor);
		editor = (Editor)display.getCurrent();
		waitFor(() -> editor.fileBrowser.size() == 4 && editor.dirBrowser.size() == 2);
	}

	protected void write(String name, String text) throws Exception
	{
		Files.write(root.resolve(name), text.getBytes(StandardCharsets.UTF_8));
	}

	protected String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(root.resolve(name)), StandardCharsets.UTF_8);
	}

	/**
	 * Polls until the condition holds, for at most ten seconds.
	 */
	protected void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 500 && !condition.call(); i++)
			Thread.sleep(20);
	}

	/**
	 * The screen on display once the screen changes asked for so far have been made.
	 */
	protected Displayable current() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		display.callSerially(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return display.getCurrent();
	}

	/**
	 * Presses a soft key on the current screen.
	 */
	protected void press(Command c) throws Exception
	{
		Displayable d = current();
		(d instanceof FileBrowser ? (CommandListener)d : editor).commandAction(c, d);
	}

	/**
	 * Picks an entry in the browser on screen, as the joystick does.
	 */
	protected void pick(String entry) throws Exception
	{
		FileBrowser b = (FileBrowser)current();
		for (int i = 0; i < b.size(); i++)
			if (b.getString(i).equals(entry))
				b.setSelectedIndex(i, true);
		assertEquals(entry, b.getString(b.getSelectedIndex()));
		b.commandAction(List.SELECT_COMMAND, b);
	}

	/**
	 * Presses Load or Save and waits for the browser's listing. Both browsers are emptied first,
	 * so that the poll sees the new listing and not the one from before.
	 */
	protected void browse(Command c, String expected) throws Exception
	{
		editor.fileBrowser.deleteAll();
		editor.dirBrowser.deleteAll();
		press(c);
		assertListing(expected);
	}

	/**
	 * Waits for the listing thread to show the browser with the given title and entries.
	 */
	protected void assertListing(String expected) throws Exception
	{
		waitFor(() -> expected.equals(listing()));
		assertEquals(expected, listing());
	}

	protected String listing() throws Exception
	{
		Displayable d = current();
		if (!(d instanceof FileBrowser))
			return d.getTitle();
		FileBrowser b = (FileBrowser)d;
		String s = b.getTitle();
		for (int i = 0; i < b.size(); i++)
			s += " " + b.getString(i);
		return s;
	}

	@Test
	public void startsWithEmptyNonameText()
	{
		assertEquals("noname.txt", editor.getTitle());
		assertEquals("", editor.getString());
	}

	@Test
	public void newClearsTheText() throws Exception
	{
		editor.setString("typed");
		press(editor.cmdNew);
		assertEquals("noname.txt", editor.getTitle());
		assertEquals("", editor.getString());
	}

	@Test
	public void aboutNamesTheAuthorUntilDismissed() throws Exception
	{
		press(editor.cmdAbout);
		Alert a = (Alert)current();
		assertEquals("About", a.getTitle());
		assertTrue(a.getString().startsWith("Author: "));
		assertEquals(Alert.FOREVER, a.getTimeout());
	}

	@Test
	public void exitEndsTheMIDlet() throws Exception
	{
		press(editor.cmdExit);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof meditMIDlet);
	}

	@Test
	public void loadBrowsesAndOpensAFile() throws Exception
	{
		browse(editor.cmdLoad, "a:\\ [a] [b] m.txt z.txt");
		pick("[a]");
		assertListing("a:\\a\\ [..] inner.txt");
		pick("[..]");
		assertListing("a:\\ [a] [b] m.txt z.txt");
		pick("[a]");
		assertListing("a:\\a\\ [..] inner.txt");
		pick("inner.txt");
		assertEquals(editor, current());
		assertEquals("inner.txt", editor.getTitle());
		assertEquals("inner text", editor.getString());
		// The next Load opens in the file's folder; Cancel leaves the editor as it was.
		browse(editor.cmdLoad, "a:\\a\\ [..] inner.txt");
		press(editor.fileBrowser.cmdCancel);
		assertEquals(editor, current());
		assertEquals("inner.txt", editor.getTitle());
		assertEquals("inner text", editor.getString());
	}

	@Test
	public void saveWritesIntoAChosenFolder() throws Exception
	{
		editor.setString("new text");
		browse(editor.cmdSave, "a:\\ [a] [b]");
		pick("[b]");
		assertListing("a:\\b\\ [..]");
		press(editor.dirBrowser.cmdChoose);
		assertEquals("Save to", current().getTitle());
		assertEquals("noname.txt", editor.tfFilename.getString());
		press(editor.cmdCancel);
		assertEquals(editor, current());
		assertFalse(Files.exists(root.resolve("b/noname.txt")));
		browse(editor.cmdSave, "a:\\ [a] [b]");
		pick("[b]");
		assertListing("a:\\b\\ [..]");
		press(editor.dirBrowser.cmdChoose);
		editor.tfFilename.setString("saved.txt");
		press(editor.cmdOk);
		assertEquals("Done", current().getTitle());
		assertEquals("new text", read("b/saved.txt"));
		assertEquals("saved.txt", editor.getTitle());
	}

	@Test
	public void saveOverAFileAsksFirst() throws Exception
	{
		editor.setString("short");
		browse(editor.cmdSave, "a:\\ [a] [b]");
		press(editor.dirBrowser.cmdChoose);
		editor.tfFilename.setString("z.txt");
		press(editor.cmdOk);
		assertEquals("Are you sure?", current().getTitle());
		assertEquals("z.txt", ((StringItem)editor.frmOverwrite.get(1)).getText());
		press(editor.cmdNo);
		assertEquals(editor, current());
		assertEquals("zed", read("z.txt"));
		write("z.txt", "a longer old text");
		browse(editor.cmdSave, "a:\\ [a] [b]");
		press(editor.dirBrowser.cmdChoose);
		editor.tfFilename.setString("z.txt");
		press(editor.cmdOk);
		press(editor.cmdYes);
		assertEquals("Done", current().getTitle());
		assertEquals("short", read("z.txt"));
	}

	@Test
	public void aFileThatCannotBeLoadedShowsAnError() throws Exception
	{
		Files.createSymbolicLink(root.resolve("bad.txt"), root.resolve("missing/bad.txt"));
		editor.setString("kept");
		browse(editor.cmdLoad, "a:\\ [a] [b] bad.txt m.txt z.txt");
		pick("bad.txt");
		Alert a = (Alert)current();
		assertEquals("Error", a.getTitle());
		assertEquals("Couldn't load file a:\\bad.txt", a.getString());
		assertEquals("noname.txt", editor.getTitle());
		assertEquals("kept", editor.getString());
	}
}
