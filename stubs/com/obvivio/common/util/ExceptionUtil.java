// Stand-in for the common utilities library: turns exceptions into text for the log.
package com.obvivio.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtil
{
	public static String getStackTrace( Throwable t )
	{
		StringWriter writer = new StringWriter( );
		t.printStackTrace( new PrintWriter( writer ) );
		return writer.toString( );
	}

	/** The exception and each of its causes, class and message, in one string. */
	public static String encapsulatedExceptionString( Throwable t )
	{
		StringBuilder text = new StringBuilder( );
		for ( Throwable cause = t; cause != null; cause = cause.getCause( ) )
		{
			if ( cause != t )
				text.append( " Caused by: " );
			text.append( cause.getClass( ).getName( ) ).append( ": " ).append( cause.getMessage( ) );
		}
		return text.toString( );
	}
}
