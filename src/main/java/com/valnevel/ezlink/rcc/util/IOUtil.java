/*
 * Reads a whole file into an array sized by its length when called; readFully throws EOFException
 * if fewer bytes are there.
 */
package com.valnevel.ezlink.rcc.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class IOUtil {
	public static byte[] readFile(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}
}
