/*
 * Parses a list of engine files and local names into a map keyed by entry index. The first line
 * gives the entry count N; each of the next N lines must be "<ein file><TAB><local name>" and is
 * stored under keys 0 to N-1, and lines after them are never read. A missing, empty or tab-less
 * entry line throws InvalidIniFormatException, and a non-numeric or missing first line throws
 * NumberFormatException from Integer.valueOf.
 */
package com.prilaren.utility;

import com.prilaren.debug.Debug;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.LinkedHashMap;

public class ServiceIni
extends LinkedHashMap<Integer, ServiceIni.EinData>
{
    private static final long serialVersionUID = 1L;
    private static final String TAG = "ServiceIni";

    private static final char SECTION_BEGIN = '[';
    private static final char SECTION_END = ']';

    private static final String COMMENTS = ";#";
    /**
     * Entry count from the first line; public and also returned by getVaule.
     */
    public int mNumLocal = 0;

    public ServiceIni()
    {
        super();
    }

    public ServiceIni(InputStreamReader input)
    throws IOException
    {
        this();
        load(input);
    }

    public void load( InputStreamReader input )
        throws IOException
    {
        // closed here too, as parseError throws before parse closes it
        try {
            parse(input);
        } finally {
            input.close();
        }
    }

    public int getVaule(){
        return mNumLocal;
    }

    protected void parse(Reader input)
        throws IOException
    {
        LineNumberReader reader = new LineNumberReader(input);

        String line = "";
        int line_index = 0;

        line = reader.readLine();

        // first line holds the number of entries that follow
        mNumLocal = Integer.valueOf(line).intValue();

        String strEinFile = "", strLocalName = "";

        for (line_index = 0; line_index < mNumLocal; line_index++)
        {
            line = reader.readLine();
            if( line != null )
            {
                line = line.trim();
            }

            if( line == null || line.length() == 0 )
            {
                Debug.d(TAG, "line1.length() == 0");
                parseError(line, line_index+1);
            }

                // each entry is "<ein file>\t<local name>"
                int i = 0;
                // The line was trimmed, so a tab at its start or end is gone and the tab must sit
                // between two non-blank parts; a line without one reaches its last character and
                // throws.
                while(true)
                {
                    if( line.charAt(i) == '\t' )
                    {
                        break;
                    } else if( i == line.length()-1 )
                    {
                        parseError(line, line_index+1);
                    } else
                    {
                        i++;
                    }

                }

                if( line.charAt(i) == '\t' )
                {
                    Debug.d(TAG, "line1.charAt(" + i + ") = '\\t'");
                    // For "en.ein\tEnglish" the tab is at index 6, giving file "en.ein" and name
                    // "English"; only the file part is trimmed again, and any later tab stays in
                    // the name.
                    strEinFile = line.substring(0, i).trim();
                    strLocalName = line.substring(i+1, line.length());

                    Debug.d(TAG, "line = " + line_index + ", strEinFile = " + strEinFile + ", strLocalName = " + strLocalName);
                    // Keys are the entry indices, so they never collide.
                    this.put(line_index, new EinData(strLocalName, strEinFile));
                }
        }

        input.close();
    }

    protected void parseError(String line, int lineNumber) throws InvalidIniFormatException
    {
        throw new InvalidIniFormatException("parse error (at line: " + lineNumber +  "): " + line);
    }


    /**
     * Pairs an entry's local name with its engine file path; the constructor takes the name first.
     */
    public class EinData
    {
        private static final long serialVersionUID = 1L;
        private String mLocal = null;
        private String mEinFile = null;

        public EinData(String Local, String EinFile)
        {
            mLocal = Local;
            mEinFile = EinFile;
        }

        public String getLocal()
        {
            return mLocal;
        }

        public String getEinFile()
        {
            return mEinFile;
        }
    }
}
