/*
 * Orders File objects with directories before files, and within each group by locale-aware
 * Collator comparison of names; any pair that is not two Files compares equal.
 */
package org.zendarex.angelus.product.functions.sqlBrowser.filebrowser;

import java.io.File;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

public class FileNameComparator implements Comparator<Object>
{

	private Collator collator = Collator.getInstance();
	
	public FileNameComparator()
	{

	}

	@Override
	public int compare(Object o1, Object o2)
	{
		if(o1 instanceof File && o2 instanceof File)
		{
			File file1 = (File) o1;
			File file2 = (File) o2;
			
			if ( file1.isDirectory() && file2.isDirectory() )
			{
				return compareFileNames(file1, file2);
		  } 
			else if ( file1.isDirectory() )
			{
				return -1;
		  } 
			else if ( file2.isDirectory() ) 
			{
				return 1;
		  } 
			else 
		  {
				return compareFileNames(file1, file2);
		  }
		}
		else
		{
			return 0;
		}
	}

	private int compareFileNames(File file1, File file2) {
		
		return collator.compare(file1.getName(), file2.getName());
	}

	public void sort(Object[] objects)
	{
		try 
		{
			// Any exception thrown while sorting is printed, and the array is left in whatever
			// order it has reached.
			Arrays.sort(objects, this);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
