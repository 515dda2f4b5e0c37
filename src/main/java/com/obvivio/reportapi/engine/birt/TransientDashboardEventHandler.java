/*
 * When the transient store cleans up an item, resets dashboard generation status for that item's
 * id and reports the cleanup as successful.
 */
package com.obvivio.reportapi.engine.birt;

import com.obvivio.transientstore.ITransientItem;
import com.obvivio.transientstore.ITransientItemEventHandler;

public class TransientDashboardEventHandler implements
		ITransientItemEventHandler
{

	public boolean onCleanup( ITransientItem item )
	{
		String nodeID = item.getId( );		
		DashboardGenerationManager.getInstatnce( ).resetDashboardGenerationStatus(nodeID);
		return true;
	}

}
