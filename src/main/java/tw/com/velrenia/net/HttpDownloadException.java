/*
 * Checked exception that carries only a message string.
 */
package tw.com.velrenia.net;

public class HttpDownloadException extends Exception {

	public HttpDownloadException(String string) {
		super(string);
	}

}
