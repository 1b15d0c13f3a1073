/*
 * Checked exception that can carry a required size and an available size, read back through
 * getters. The message-only constructor sets both sizes to zero.
 */
package tw.com.velrenia.papago;

public class InsufficientStorageSpaceException extends Exception 
{
	private final long _requiredSize;
	public long getRequiredSize() 
	{
		return _requiredSize;
	}
	
	private final long _availableSize;
	public long getAvailableSize() 
	{
		return _availableSize;
	}

	public InsufficientStorageSpaceException(String strMessage)
    {
        super(strMessage);
        _requiredSize = _availableSize = 0;
    }
    
	public InsufficientStorageSpaceException(String strMessage, long requiredSize, long availableSize)
    {
        super(strMessage);
        _requiredSize = requiredSize;
        _availableSize = availableSize;
    }
    
}
