/*
 * Reads the recent list once in the constructor and keeps it in memory. Changes reach the disk
 * only when save is called. Each stored line has five tab-separated fields: a long, three ints and
 * then the path. Lines with a different field count are skipped, and a field that isn't a number
 * makes the constructor throw. Document loading and the static helpers read and write UTF-8
 * through java.nio.
 */
package org.ixrotor.ceditor;

import android.content.Context;

import com.myopicmobile.textwarrior.android.RecentFiles.RecentFile;
import com.myopicmobile.textwarrior.common.Document;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// file reading and writing, and the recent files list (newest first), kept in recent.txt of the files folder
public class FileSystem
{
	private final File store;
	/**
	 * Index 0 is the most recently used file.
	 */
	private final List<RecentFile> recents = new ArrayList<RecentFile>();

	public FileSystem(Context context)
	{
		store = new File(context.getFilesDir(),"recent.txt");
		// A missing file gives "", which splits into one empty line and fails the field-count
		// check. A read error gives null, and the loop then reads no lines.
		String s = StringFromFile(store);
		for(String line:s == null ? new String[0] : s.split("\n"))
		{
			// A limit of 5 keeps any tabs after the fourth one inside the path. For example,
			// "1\t2\t3\t4\t/a\tb" gives the path "/a\tb".
			String[] f = line.split("\t",5);
			if(f.length == 5)
			{
				RecentFile r = new RecentFile(f[4]);
				r.saveViewportSettings(Long.parseLong(f[0]),Integer.parseInt(f[1]),Integer.parseInt(f[2]),Integer.parseInt(f[3]));
				recents.add(r);
			}
		}
	}
	public List<RecentFile> list()
	{
		return recents;
	}
	/**
	 * Exact, case-sensitive match on the stored path; returns null when there is no match.
	 */
	public RecentFile get(String path)
	{
		for(RecentFile r:recents)
		{
			if(r.getFileName().equals(path))
				return r;
		}
		return null;
	}
	public void addRecentFile(String path)
	{
		// An existing entry moves to the front with its saved viewport. A new path gets a fresh
		// entry, and remove(null) then changes nothing.
		RecentFile r = get(path);
		recents.remove(r);
		recents.add(0,r == null ? new RecentFile(path) : r);
	}
	public void removeFromRecents(String path)
	{
		// An unknown path leaves the list as it is, because get returns null.
		recents.remove(get(path));
	}
	public void save()
	{
		StringBuilder b = new StringBuilder();
		for(RecentFile r:recents)
		{
			b.append(r).append('\n');
		}
		// stringToFile swallows write errors, so a save that fails gives no sign.
		stringToFile(b.toString(),store);
	}
	public boolean open(Document doc,File file)
	{
		try
		{
			// read throws before insert is reached, so a read error returns false with the
			// document unchanged.
			doc.insert(read(file).toCharArray(),0,0,false);
			return true;
		}
		catch(IOException e)
		{
			return false;
		}
	}
	// the first lines of the file
	public static String LiteloadFile(File file)
	{
		StringBuilder b = new StringBuilder();
		try(BufferedReader r = new BufferedReader(new FileReader(file,StandardCharsets.UTF_8)))
		{
			String line;
			// At most 12 lines, each ending in '\n', even when the file's last line has none.
			for(int i = 0;i < 12 && (line = r.readLine()) != null;i++)
			{
				b.append(line).append('\n');
			}
		}
		catch(IOException e)
		{
			// A fixed message stands in for the text, so callers can't tell a failure from a file
			// with that content.
			return "载入失败";
		}
		return b.toString();
	}
	// "" when there is no such file, null when it can't be read
	public static String StringFromFile(File file)
	{
		if(!file.exists())
			return "";
		try
		{
			return read(file);
		}
		catch(IOException e)
		{
			return null;
		}
	}
	public static void stringToFile(String s,File file)
	{
		try
		{
			Files.write(file.toPath(),s.getBytes(StandardCharsets.UTF_8));
		}
		catch(IOException e)
		{}
	}
	private static String read(File file) throws IOException
	{
		// Loads the whole file into memory. Byte sequences that aren't valid UTF-8 become
		// replacement characters instead of raising an error.
		return new String(Files.readAllBytes(file.toPath()),StandardCharsets.UTF_8);
	}
}
