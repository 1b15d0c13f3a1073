/*
 * Checked exception holding nothing but its message text.
 */
package tw.com.velrenia.papago;

public class DbIntegrityException extends Exception
{
    public DbIntegrityException(String strMessage)
    {
        super(strMessage);
    }
}
