package tw.com.velrenia.papago;

public class NetworkFailureException extends Exception {

	public NetworkFailureException(String strMessage) {
		super(strMessage);
	}
}
