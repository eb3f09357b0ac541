package tool.inc;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

// #include completion: the entries of the folder that the typed name starts with, in each search folder
public class IncludeTool
{
	// the typed text up to and including its last '/'
	public String left = "";
	private String text = "";
	private final ArrayList<String> dirs = new ArrayList<String>(),paths = new ArrayList<String>(),names = new ArrayList<String>();

	public void updataIncludeDirs(ArrayList<String> folders)
	{
		dirs.clear();
		dirs.addAll(folders);
	}
	public void setText(String text)
	{
		this.text = text;
	}
	public void inc()
	{
		// With no '/', left is "" and each search folder itself is listed. For "sys/ty", left is
		// "sys/".
		left = text.substring(0,text.lastIndexOf('/') + 1);
		paths.clear();
		names.clear();
		for(String d:dirs)
		{
			File[] files = new File(d,left).listFiles();
			// listFiles gives null for a missing folder or one that is not a directory.
			if(files == null)
				continue;
			// Sorted within each folder. Folders follow dirs order, and a name found in two
			// folders appears twice.
			Arrays.sort(files);
			for(File f:files)
			{
				// paths and names grow in step; paths.get(i) is the search folder of names.get(i).
				paths.add(d);
				// A trailing '/' marks a folder.
				names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
			}
		}
	}
	public int getSize()
	{
		return names.size();
	}
	public String getElementPath(int i)
	{
		return paths.get(i);
	}
	public String getElementName(int i)
	{
		return names.get(i);
	}
}
