/*
 * Finds an existing folder on external storage, or the folder that holds a given file, by trying
 * four search strategies in turn. getFullPath calls them in a fixed order and stops at the first
 * non-null result: the API 19 per-app external directories, then vfat mounts, then the fixed roots
 * in FileIO_Common_Variable, then a recursive scan of SD roots. Each strategy returns the folder's
 * absolute path, never the file's, and returns null when nothing matches. CheckWirteable and
 * FileList2 are not part of this chain.
 */
package tw.com.velrenia.io;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

public class GetFolder {
	
	/**
	 * Order sets priority, so an earlier strategy wins even when a later one would also match;
	 * null comes back only if all four fail. source is dereferenced on every path, so it must not
	 * be null. A null filename means only the folder has to exist.
	 */
	public static String getFullPath(String foldername, String filename, Context source)
	{
		String returnpath = null;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			returnpath = GetPath_With_APILevel_19(foldername,filename,source);
		
		if(returnpath == null)
			returnpath = GetPath_With_Vfat(foldername,filename,source.getPackageName());
		
		if(returnpath == null)
			returnpath = GetPath_With_HardCodePaths(foldername,filename,source.getPackageName());
			
		if(returnpath == null)
			returnpath = GetPath_With_FindAndroidPath(foldername,filename,source.getPackageName());

		return returnpath;
	}
	
	/**
	 * A null or empty path gives false without calling AnyFileUtils.SpaceCanWrite; otherwise that
	 * call's answer is returned.
	 */
	public static boolean CheckWirteable(String path)
	{
		if(path != null && path.length() > 0)
		{
			if(AnyFileUtils.SpaceCanWrite(path))
				return true;
		}
		return false;
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String GetPath_With_APILevel_19(String foldername, String filename, Context cnx)
	{ 
		String tmpPath = null;
		
	  	 File [] APILevel_19 = cnx.getExternalFilesDirs(null); 
      	 
      	 // The array is walked from the end, so secondary volumes, which getExternalFilesDirs
      	 // lists after the primary one, are tried first. An entry is null when its volume is
      	 // unavailable, which is why each one is checked.
      	 for(int i = APILevel_19.length-1 ; i >= 0 ; i--)
      	 {
      		if(APILevel_19[i] != null)
      		 {
      			tmpPath = APILevel_19[i].getAbsolutePath();
      			 
      			// Cut the path back to the storage root that holds "Android"
      			if(tmpPath.indexOf("Android")!=-1) 
      				tmpPath = tmpPath.substring(0, tmpPath.indexOf("Android"));  
      			 
      			File tmpFile = null;
      			
      			// Example: /storage/sdcard1/Android/data/p/files is cut to /storage/sdcard1/, so
      			// foldername x gives /storage/sdcard1/x. No separator is added because the cut
      			// keeps the trailing one.
      			if(filename==null)
      				tmpFile = new File(tmpPath+foldername);
      			else
      		         tmpFile = new File(tmpPath+foldername,filename); 
      			
      			if(tmpFile.exists()) 
      			{
      				// With a filename, the file must exist and its parent folder is returned.
      				// Without one, the folder itself must exist and is returned. Either way the
      				// caller gets a folder path; later strategies repeat this rule.
      				return ((filename==null)? tmpFile.getAbsolutePath() : tmpFile.getParent());
      			}
      			 
      		 }  		 
      	 }
      	 
      	 return null;
	}
	
	/**
	 * Only walks the tree and builds nothing; an unreadable directory, whose list() is null, is
	 * passed over.
	 */
	public static void FileList2(File file){ 
	    String[] children = file.list(); // null for a directory that can't be read
	    if (file.isDirectory() && children != null) { 
	        for (String child : children)          
	            FileList2(new File(file, child)); 
	    }
	}
	/**
	 * Depth-first search that returns the first directory which both contains an entry named
	 * Android and has foldername as a child; that directory, not the folder, is returned. Children
	 * of the current directory are checked before any recursion. File.list gives no fixed order,
	 * so when there are several matches, which one wins is not defined.
	 */
	public static String FindAndroidFolder(File file, String foldername){ 
		
		String[] elements = file.list(); // null for a directory that can't be read
		if(file.isDirectory() && elements != null)
		{
				 for (String element : elements) { 
					if(element != null && element.equals("Android"))
					{
						File tmpFile = null;
	      			
						tmpFile = new File(file.getAbsolutePath()+ FileIO_Common_Variable.fileSeparator + foldername);
						if(tmpFile.exists()) 
						{
							return file.getAbsolutePath();
						}
					}
				}
				 
				// Every entry is descended into, files included. list() is null for a file, so
				// such a call returns null at once.
				for (String element : elements) {
					String filepath = FindAndroidFolder(new File(file, element),foldername);
				    if(filepath != null)
				       return filepath;
				} 
		 	}
		 
		 return null;
	}
		 
	/**
	 * Each vfat mount is tried in list order, at two places: foldername directly under the mount,
	 * then foldername inside the app's files directory. Example: mount /mnt/ext and package p give
	 * /mnt/ext, separator, Android_Data_subPath, p, separator, files, separator, foldername.
	 */
	private static String GetPath_With_Vfat(String foldername, String filename, String packagename)
	{ 
		String [] MountPaths = AnyFileUtils.GetMountablePaths();
	 	ArrayList<String> VfatPathList = AnyFileUtils.GetVfatPaths(MountPaths,packagename);
	 	
	 	if(VfatPathList.size()!=0)
	     { 
    		for(int i = 0 ; i < VfatPathList.size(); i++)
	    	 {		
				File tmpFile = null;
				if(filename==null)
					tmpFile = new File(VfatPathList.get(i)+FileIO_Common_Variable.fileSeparator+foldername);
				else 
			        tmpFile = new File(VfatPathList.get(i)+FileIO_Common_Variable.fileSeparator+foldername,filename);
				
				if(tmpFile.exists()) 
					return ((filename==null)? tmpFile.getAbsolutePath() : tmpFile.getParent());

				if(filename==null)
					tmpFile = new File(VfatPathList.get(i)+FileIO_Common_Variable.fileSeparator+FileIO_Common_Variable.Android_Data_subPath+packagename+FileIO_Common_Variable.fileSeparator+"files"+FileIO_Common_Variable.fileSeparator+foldername);
				else 
			        tmpFile = new File(VfatPathList.get(i)+FileIO_Common_Variable.fileSeparator+FileIO_Common_Variable.Android_Data_subPath+packagename+FileIO_Common_Variable.fileSeparator+"files"+FileIO_Common_Variable.fileSeparator+foldername,filename);

			    if(tmpFile.exists()) 
					return ((filename==null)? tmpFile.getAbsolutePath() : tmpFile.getParent());
	
				 
			 }
		 		 
		 }
	 	
	 	return null;

	}
	
	/**
	 * Makes the same two checks as GetPath_With_Vfat, over the roots in Hard_Code_Paths in array
	 * order.
	 */
	private static String GetPath_With_HardCodePaths(String foldername, String filename, String packagename)
	{
	    for(int i = 0 ; i < FileIO_Common_Variable.Hard_Code_Paths.length; i++)
	    {
	    	       File tmpFile = null;
	    	       if(filename==null)
	    	         tmpFile = new File(FileIO_Common_Variable.Hard_Code_Paths[i]+FileIO_Common_Variable.fileSeparator+foldername);
	    	       else 
	    	         tmpFile = new File(FileIO_Common_Variable.Hard_Code_Paths[i]+FileIO_Common_Variable.fileSeparator+foldername,filename);
	    	       
				  	if(tmpFile.exists()) 
				  	{
						return ((filename==null)? tmpFile.getAbsolutePath() : tmpFile.getParent());
				  	}
				  	
				  	if(filename==null)
				         tmpFile = new File(FileIO_Common_Variable.Hard_Code_Paths[i]+FileIO_Common_Variable.fileSeparator+FileIO_Common_Variable.Android_Data_subPath+packagename+FileIO_Common_Variable.fileSeparator+"files"+FileIO_Common_Variable.fileSeparator+foldername);
				    else 
				         tmpFile = new File(FileIO_Common_Variable.Hard_Code_Paths[i]+FileIO_Common_Variable.fileSeparator+FileIO_Common_Variable.Android_Data_subPath+packagename+FileIO_Common_Variable.fileSeparator+"files"+FileIO_Common_Variable.fileSeparator+foldername,filename);
				    
						if(tmpFile.exists()) 
						{
							return ((filename==null)? tmpFile.getAbsolutePath() : tmpFile.getParent());
						}  
	    }

	    return null;
	}
	
	/**
	 * Last resort: scans each SD root in Hard_Code_SDNAME; both checks build on FoundPath, the
	 * storage root found there.
	 */
	private static String GetPath_With_FindAndroidPath(String foldername, String filename, String packagename)
	{
	    for(int i = 0 ; i < FileIO_Common_Variable.Hard_Code_SDNAME.length; i++)
	    {
	    	
	    	String FoundPath = FindAndroidFolder(new File(FileIO_Common_Variable.Hard_Code_SDNAME[i]),foldername);
	    	
	    	// The found root already has foldername as a child, so the first check below fails
	    	// only when a filename is given and missing; the app-directory check then runs.
	    	if(FoundPath != null)
	    	{
	    		File tmpFile = null;
 
	    	    if(filename==null)
	    	         tmpFile = new File(FoundPath+FileIO_Common_Variable.fileSeparator+foldername);
	    	    else 
	    	         tmpFile = new File(FoundPath+FileIO_Common_Variable.fileSeparator+foldername,filename);
	    	       
				  	if(tmpFile.exists()) 
						return ((filename==null)? tmpFile.getAbsolutePath() : tmpFile.getParent());

				  	if(filename==null)
				         tmpFile = new File(FoundPath+FileIO_Common_Variable.fileSeparator+FileIO_Common_Variable.Android_Data_subPath+packagename+FileIO_Common_Variable.fileSeparator+"files"+FileIO_Common_Variable.fileSeparator+foldername);
				    else 
				         tmpFile = new File(FoundPath+FileIO_Common_Variable.fileSeparator+FileIO_Common_Variable.Android_Data_subPath+packagename+FileIO_Common_Variable.fileSeparator+"files"+FileIO_Common_Variable.fileSeparator+foldername,filename);
				    
						if(tmpFile.exists()) 
							return ((filename==null)? tmpFile.getAbsolutePath() : tmpFile.getParent());

	    	}
	    }
	    
	    return null;
	}
}
