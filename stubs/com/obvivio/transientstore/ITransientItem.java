// Stand-in for the transient store: an item kept for a while and then cleaned up.
package com.obvivio.transientstore;

public interface ITransientItem
{
	String getId( );
}
