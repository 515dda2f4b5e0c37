// Plain stand-in for the report engine's own extension API: receives a dashboard's gadget events.
package com.obvivio.birt.report.engine.api;

public interface IGadgetHandler
{
	void onGadget( String gadgetName, int state );

	void finish( );
}
