package com.prilaren.utility;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;

/**
 * The commands of a command file (UTF-16 with byte order mark), one per non-blank line.
 */
public class LoadCmd extends ArrayList<String> {
	private static final long serialVersionUID = 1L;

	public LoadCmd(String strCmdFile) throws IOException {
		LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream(strCmdFile), "Unicode"));
		try {
			// Lines are trimmed, so whitespace-only lines are skipped. Commands keep file order.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				line = line.trim();
				if (line.length() > 0) {
					add(line);
				}
			}
		} finally {
			// The reader is closed even when reading throws.
			reader.close();
		}
	}
}
