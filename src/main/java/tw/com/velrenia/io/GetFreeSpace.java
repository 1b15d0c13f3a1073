/*
 * Picks a writable storage directory with more free bytes than a requested size and returns the
 * first one that qualifies, or null. It tries the API 19 app directories, then vfat mounts, then
 * the fixed roots in FileIO_Common_Variable. Each candidate must pass AnyFileUtils.SpaceCanWrite
 * before its free size is read.
 */
package tw.com.velrenia.io;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

public class GetFreeSpace  {

	/**
	 * The size test is strict: with needSize 100, a directory with exactly 100 bytes free is
	 * rejected.
	 */
	public static String getPath_with_EnoughSpace(long needSize , Context source)
	{
		String path = null;
		 
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
			path = GetPath_With_APILevel_19(needSize , source);
		
		if(path == null)
			path = GetPath_With_Vfat(source.getPackageName(),needSize);
		
		if(path == null)
			path = GetPath_With_HardCodePaths(source.getPackageName() ,needSize);
		
		return path; 
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private static String GetPath_With_APILevel_19(long needSize ,Context cnx)
	{  
      	 File [] APILevel_19  = cnx.getExternalFilesDirs(null); 
      	 
      	 // Unlike GetFolder, the app's own external files directory is returned whole rather than
      	 // cut back to the storage root. The last entry, a secondary volume, is tried first.
      	 for(int i = APILevel_19.length-1 ; i >= 0 ; i--)
      	 {
      		 if(APILevel_19[i]!=null)
      		 {
      			 String tmpPath = APILevel_19[i].getAbsolutePath();
      			
      			 if(AnyFileUtils.SpaceCanWrite(tmpPath))
    			    if(AnyFileUtils.getAvaiableSizeInBytes(tmpPath) > needSize)
    				   return tmpPath;
      		 }

      	 }
      	 
      	 return null;
	}
	
	private static String GetPath_With_Vfat(String packagename,long needSize)
	{ 
		String [] MountPaths = AnyFileUtils.GetMountablePaths();
	 	ArrayList<String> VfatPathList = AnyFileUtils.GetVfatPaths(MountPaths,packagename);
	 	String tmpPath = null;

		for(int i = 0 ; i < VfatPathList.size(); i++)
		{
			// A vfat path that already contains the package name is used as the app directory. Any
			// other is treated as a mount root and extended to its files directory.
			if(VfatPathList.get(i).contains(packagename))
				tmpPath = VfatPathList.get(i);
			else
			{
				tmpPath = VfatPathList.get(i) + FileIO_Common_Variable.fileSeparator + FileIO_Common_Variable.Android_Data_subPath + packagename + FileIO_Common_Variable.fileSeparator + "files"; 	
			} 
	    	         
	    	 if(AnyFileUtils.SpaceCanWrite(tmpPath))
			   if(AnyFileUtils.getAvaiableSizeInBytes(tmpPath) > needSize)
				  return tmpPath;
		}
	 	
	 	return null;

	}
	
	private static String GetPath_With_HardCodePaths(String packagename,long needSize)
	{
		String tmpPath = null;
 
	    for(int i = 0 ; i < FileIO_Common_Variable.Hard_Code_Paths.length; i++)
	    {
	    	 // A root that does not exist is skipped before the app directory under it is built.
	    	 if(new File(FileIO_Common_Variable.Hard_Code_Paths[i]).exists())
	    	 {
	    	       tmpPath = FileIO_Common_Variable.Hard_Code_Paths[i] + FileIO_Common_Variable.fileSeparator + FileIO_Common_Variable.Android_Data_subPath + packagename + FileIO_Common_Variable.fileSeparator + "files";  
	    	       
		    	   if(AnyFileUtils.SpaceCanWrite(tmpPath))
					  if(AnyFileUtils.getAvaiableSizeInBytes(tmpPath) > needSize)
						   return tmpPath;   
	    	 }
		 		      
	    }
	    
	    return null;
	}

}
