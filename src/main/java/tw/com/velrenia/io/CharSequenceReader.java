/*
 * Exposes a CharSequence as a Reader through one forward-moving cursor, pos; the bulk read copies
 * by calling the single-char read, so both advance the same cursor.
 */
package tw.com.velrenia.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Adapt a CharSequence to Reader semantics.
 */
public class CharSequenceReader extends Reader {

	private final CharSequence charSequence;
	/**
	 * Index of the next char to return, starting at 0.
	 */
	private int pos;

	public CharSequenceReader(CharSequence charSequence) {
		assert charSequence != null;
		this.charSequence = charSequence;
	}

	@Override
	public void close() throws IOException {
		pos = -1;
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		return pos >= charSequence.length() ? -1 : charSequence
				.charAt(pos++);
	}

	@Override
	public int read(char[] buf, int offset, int count) throws IOException {
		if (pos >= charSequence.length())
			return -1;

		if (buf == null)
			throw new NullPointerException();

		if (count < 0 || offset + count > buf.length) {
			throw new IndexOutOfBoundsException("buf size = " + buf.length
					+ ", offset = " + offset + ", count = " + count);
		}

		int n = 0;
		// Copying stops at the sequence end and returns the chars copied so far, e.g. with 2 chars
		// left and count 5 it returns 2.
		for (int i = 0; i < count; i++) {
			int ch = read();
			if (ch == -1) {
				return n;
			}
			buf[offset + i] = (char) ch;
			n++;
		}

		return n;
	}
}
