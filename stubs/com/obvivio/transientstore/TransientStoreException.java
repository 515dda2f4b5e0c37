// Stand-in for the transient store: the checked exception of a store call.
package com.obvivio.transientstore;

public class TransientStoreException extends Exception
{
	public TransientStoreException( String message )
	{
		super( message );
	}
}
