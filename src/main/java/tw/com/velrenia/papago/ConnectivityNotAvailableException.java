/*
 * Checked exception that carries only a message string.
 */
package tw.com.velrenia.papago;

public class ConnectivityNotAvailableException extends Exception
{
    public ConnectivityNotAvailableException(String strMessage)
    {
        super(strMessage);
    }
}
