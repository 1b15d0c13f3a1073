/*
 * Checked exception that carries only a message string.
 */
package tw.com.velrenia.papago;

public class DbUpdateException extends Exception
{
    public DbUpdateException(String strMessage)
    {
        super(strMessage);
    }
    
}
