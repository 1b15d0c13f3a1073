package tw.com.velrenia.papago;

public class MediaNotAvailableException extends Exception {

	public MediaNotAvailableException(String strMessage) {
		super(strMessage);
	}

}
