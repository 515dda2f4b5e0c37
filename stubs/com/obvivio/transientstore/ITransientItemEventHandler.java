// Stand-in for the transient store: told when one of its items is cleaned up.
package com.obvivio.transientstore;

public interface ITransientItemEventHandler
{
	boolean onCleanup( ITransientItem item );
}
