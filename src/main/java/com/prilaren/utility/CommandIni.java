/*
 * Parses a command list file into named sections, each an ordered list of command strings, with
 * sections kept in file order by the LinkedHashMap. Lines are trimmed; empty lines and lines
 * starting with ';' or '#' are skipped, a "[name]" line opens a section, and every other line is
 * added to the current section. A header without a closing bracket, an empty name or a command
 * before any section makes parseError throw InvalidIniFormatException, ending the parse.
 */
package com.prilaren.utility;

import android.text.TextUtils;

import com.pelnevan.M7.PapagoJNI;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CommandIni
extends LinkedHashMap<String, CommandIni.Section>
{
    private static final long serialVersionUID = 1L;

    private static final char SECTION_BEGIN = '[';
    private static final char SECTION_END = ']';

    private static final String COMMENTS = ";#";

    public CommandIni()
    {
        super();
    }

    public CommandIni(InputStreamReader input)
    throws IOException
    {
        this();
        load(input);
    }

    public void load( InputStreamReader input )
        throws IOException
    {
         parse(input);
    }

    protected void parse(Reader input)
        throws IOException
    {
        LineNumberReader reader = new LineNumberReader(input);

        String line = "";
        String section = null;
        Section tmpSection = null;
        line = reader.readLine();

        while (line != null)
        {
            line = line.trim();
            if (line.length() == 0 || COMMENTS.indexOf(line.charAt(0)) >= 0)
            {
                line = reader.readLine();
                continue;
            }

            if(line.charAt(0) == SECTION_BEGIN)
            {
                // A line like "[Main" fails here; "[ Main ]" passes and is stored as "Main" after
                // the inner trim.
                if (line.charAt(line.length() - 1) != SECTION_END)
                {
                    parseError(line, reader.getLineNumber());
                }

                section = line.substring(1, line.length() - 1).trim();
                if (TextUtils.isEmpty(section))
                {
                    parseError(line, reader.getLineNumber());
                }

                // A repeated name replaces the earlier section with a new empty one; LinkedHashMap
                // keeps the key's first position, so earlier commands under that name are lost.
                tmpSection = addSection(section);
            }
            else
            {
                if (section == null)
                {
                    parseError(line, reader.getLineNumber());
                }

                String commands = line.trim();
                if (!TextUtils.isEmpty(commands))
                {
                    addCommand(tmpSection, commands);
                }
            }

            line = reader.readLine();
        }

        input.close();
    }

    protected void parseError(String line, int lineNumber) throws InvalidIniFormatException
    {
        throw new InvalidIniFormatException("parse error (at line: " + lineNumber +  "): " + line);
    }

    protected Section addSection(String section){
        Section newSec = new Section(section);
        this.put(section, newSec);
        return newSec;
    }

    protected void addCommand(Section tmpSection, String commands){
        if(tmpSection!= null)
            tmpSection.add(commands);
    }

    /**
     * Appends the first PapagoJNI.alMyPOINum entries of PapagoJNI.alMyPOIStr after any commands
     * already in the section; a null section is ignored, as in addCommand.
     */
    public void addMyPOI(Section tmpSection)
    {
        if(tmpSection != null)
        {
            for(int i=0; i<PapagoJNI.alMyPOINum; i++)
            {
                tmpSection.add(PapagoJNI.alMyPOIStr[i]);
            }
        }
    }

    /**
     * Command list that also keeps its header name, the same string used as its map key.
     */
    public class Section extends ArrayList<String>
    {
        private static final long serialVersionUID = 1L;
        private String mName = null;

        public Section(String initName)
        {
            super();
            mName = initName;
        }

        public String getName()
        {
            return mName;
        }
    }
}
