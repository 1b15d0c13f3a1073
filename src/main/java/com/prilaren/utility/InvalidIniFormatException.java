/*
 * IOException subtype that both INI parsers throw for malformed lines, carrying a message or a
 * cause.
 */
package com.prilaren.utility;

import java.io.IOException;

public class InvalidIniFormatException
    extends IOException
{
    private static final long serialVersionUID = 1L;

    public InvalidIniFormatException(String msg)
    {
        super(msg);
    }

    public InvalidIniFormatException(Throwable cause)
    {
        initCause(cause);
    }
}
