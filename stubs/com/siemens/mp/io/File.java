package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Stand-in for the Siemens phones' file API, for running MEdit in MicroEmulator. The phone's
 * drive "a:\" is the local folder named by the system property siemens.disk (the current folder
 * when it is not set); backslashes are the phone's separator.
 */
public class File
{
	/**
	 * Open files; a descriptor is an index into this table.
	 */
	protected static Vector files = new Vector();

	/**
	 * Maps a phone path such as "a:\docs\x.txt" to the local file docs/x.txt in the disk folder.
	 */
	protected static java.io.File local(String name)
	{
		String rest = name.substring(name.indexOf(':') + 1).replace('\\', '/');
		return new java.io.File(System.getProperty("siemens.disk", "."), rest);
	}

	protected static RandomAccessFile get(int fd) throws IOException
	{
		if (fd < 0 || fd >= files.size() || files.elementAt(fd) == null)
			throw new IOException("Bad descriptor " + fd);
		return (RandomAccessFile)files.elementAt(fd);
	}

	/**
	 * Opens a file for reading and writing, creating it when it is missing.
	 * @return the descriptor
	 */
	public int open(String name) throws IOException
	{
		files.addElement(new RandomAccessFile(local(name), "rw"));
		return files.size() - 1;
	}

	public int length(int fd) throws IOException
	{
		return (int)get(fd).length();
	}

	/**
	 * @return the count of bytes read, 0 at the end of the file
	 */
	public int read(int fd, byte[] buf, int offset, int len) throws IOException
	{
		return Math.max(get(fd).read(buf, offset, len), 0);
	}

	public void write(int fd, byte[] buf, int offset, int len) throws IOException
	{
		get(fd).write(buf, offset, len);
	}

	public void close(int fd) throws IOException
	{
		get(fd).close();
		files.setElementAt(null, fd);
	}

	/**
	 * @return 0 when the file exists, -1 when it does not
	 */
	public static int exists(String name)
	{
		return local(name).exists() ? 0 : -1;
	}

	public static void truncate(int fd, int size) throws IOException
	{
		get(fd).setLength(size);
	}

	/**
	 * @return the names of the folder's entries
	 */
	public static String[] list(String folder) throws IOException
	{
		String[] names = local(folder).list();
		if (names == null)
			throw new IOException("Not a folder: " + folder);
		return names;
	}

	public static boolean isDirectory(String path)
	{
		return local(path).isDirectory();
	}
}
