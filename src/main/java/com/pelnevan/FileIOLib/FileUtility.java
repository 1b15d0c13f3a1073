package com.pelnevan.FileIOLib;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

public class FileUtility {
	public String fileName;
	public boolean is_valid = false;
	public boolean has_info = false;
	public int model = -999999;
	public int major = -999999;
	public int minor = -999999;
	
	public FileUtility(String in)	{
		fileName = in;
		readInfo();
	}
	
	public void readInfo()	{
		is_valid = false;
		has_info = false;
		model = -999999;
		major = -999999;
		minor = -999999;
		
		File fp = new File(fileName);
		
		if(!fp.exists())	{
			return;
		}
		else	{
			// is_valid and has_info only mean the file exists; has_info is cleared later when the
			// trailer or the version block can't be read or checked.
			is_valid = true;
			has_info = true;
		}
		
		int len = (int)fp.length();
		int offset = 0;
		DataInputStream fin = null;
		
		try {
			fin = new DataInputStream(new FileInputStream(fp)); 
			// Skipping to four bytes before the end assumes the file holds at least four bytes; a
			// shorter file makes the read fail and leaves the defaults, with no info.
			fin.skipBytes(len - 4);
			// The last 4 bytes hold the complemented little-endian offset of the version block
			offset = ~Integer.reverseBytes(fin.readInt());
			fin.close();
		} catch (Exception e) {
			has_info = false;
			try { if (fin != null) fin.close(); } catch (Exception ignored) { }
			return;
		}
		
		// The offset must be positive and leave room for the trailing four bytes, so for a
		// 100-byte file only offsets 1 to 95 pass.
		if(offset <= 0 || len <= offset + 4)	{
			has_info = false;
			return;
		}
		
		if(has_info == true)	{
			try {
				fin = new DataInputStream(new FileInputStream(fp)); 
				fin.skipBytes(len - offset);
				int tmp = Integer.reverseBytes(fin.readInt());
				// The block repeats its own offset as its first integer; a mismatch means the file
				// carries no version block, so model, major and minor keep -999999.
				if(tmp != offset)	{
					has_info = false;
				}
				if(has_info == true)	{
					model = Integer.reverseBytes(fin.readInt());
					major = Integer.reverseBytes(fin.readInt());
					minor = Integer.reverseBytes(fin.readInt());
				}
				fin.close();
			} catch (Exception e) {
				// a block cut short holds no version
				has_info = false;
				model = -999999;
				major = -999999;
				minor = -999999;
				try { fin.close(); } catch (Exception ignored) { }
			}
		}
		return;
	}
	
	public void print()	{
		if(is_valid == false)	{
			return;
		}
	}
	
	public static void copy(String dst, String src)	{
		File f_src = new File(src);
		File f_dst = new File(dst);
		
		FileInputStream fin;
		FileOutputStream fout;
		
		try {
			fin = new FileInputStream(f_src);
			fout = new FileOutputStream(f_dst);
			
			byte[] bytes = new byte[1024];
			int c;
			
			// Only the first c bytes of each read are written, so a short final read doesn't copy
			// stale buffer bytes.
			c = fin.read(bytes);
			while(c != -1)	{
				fout.write(bytes, 0, c);
				c = fin.read(bytes);
			}
			
			fout.close();
			fin.close();
		} catch (Exception e) {
		}
		
	}
	
    // Writes the string to the file as UTF-8, replacing any existing file
    public static boolean WriteDataToFile(String strData, String strFileFullName)
    {
        boolean bResult = false;

        File cFile = new File(strFileFullName);

        // Any existing file is removed first, so a failed write leaves no old content behind.
        if(cFile.exists()) {
        	cFile.delete();
        }

        try {
            cFile.createNewFile();

            OutputStreamWriter FileWriter = new OutputStreamWriter(new FileOutputStream(strFileFullName), "UTF-8");
            FileWriter.write(strData);
            FileWriter.flush();
            FileWriter.close();

            bResult = true;
        }
        catch (Exception e) {
        }

        // Returns true only when the write, flush and close all complete without an exception.
        return bResult;
    }

    // Reads the whole file, joining lines with CRLF
    public static String ReadDataFromFile(String strFileFullName)
    {
        String strResult = "";
        File cFile = new File(strFileFullName);

        if(cFile.exists()) {
            try {
                if(strFileFullName.length() > 0)
                {
                    FileReader cFileReader = new FileReader(strFileFullName);
                    BufferedReader cBufferedReader = new BufferedReader(cFileReader);

                    StringBuffer cStringBuffer = new StringBuffer("");

                    String strBufferline = "";
                    int nLineCount = 1;
                    while ((strBufferline = cBufferedReader.readLine()) != null)
                    {
                        // CRLF goes between lines only, so the result has no trailing line break
                        // and a missing file or an empty file both give "".
                        if(nLineCount > 1)
                        {
                            cStringBuffer.append("\r\n" + strBufferline);
                        }
                        else
                        {
                            cStringBuffer.append(strBufferline);
                        }

                        nLineCount++;
                    }

                    strResult = cStringBuffer.toString();
                    cBufferedReader.close();
                }
            } catch (Exception e) {
            }
        }

        return strResult;
    }
	
}
