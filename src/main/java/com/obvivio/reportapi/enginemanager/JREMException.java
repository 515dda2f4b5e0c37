package com.obvivio.reportapi.enginemanager;

import java.util.Locale;

/**
 * An error of the report engine manager, known by its error code.
 */
public class JREMException extends Exception
{
	private int errorCode;

	public JREMException( int errorCode, String message, Locale locale )
	{
		this( errorCode, message, null, locale );
	}

	public JREMException( int errorCode, String message, Throwable cause, Locale locale )
	{
		// The message reads e.g. "JREM error 12: text"; the code is also kept for getErrorCode.
		super( "JREM error " + errorCode + ": " + message, cause );
		this.errorCode = errorCode;
	}

	public int getErrorCode( )
	{
		return errorCode;
	}
}
