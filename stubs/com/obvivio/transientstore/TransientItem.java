// Stand-in for the transient store: the base of an item, known by its id.
package com.obvivio.transientstore;

public class TransientItem implements ITransientItem
{
	private String id;

	public TransientItem( String id )
	{
		this.id = id;
	}

	public String getId( )
	{
		return id;
	}
}
