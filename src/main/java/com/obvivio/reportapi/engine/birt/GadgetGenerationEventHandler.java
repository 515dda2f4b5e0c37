/*
 * Forwards a gadget's state changes and the end of a dashboard's generation to the
 * DashboardGenerationManager singleton, keyed by the dashboard file name given at construction.
 */
package com.obvivio.reportapi.engine.birt;

import com.obvivio.birt.report.engine.api.IGadgetHandler;

public class GadgetGenerationEventHandler implements IGadgetHandler
{

	/**
	 * Published values for a gadget's initial state and its expired state.
	 */
	public static final int initGadgetSatus = -1;
	public static final int gadgetExpiredSatus = Integer.MIN_VALUE;
	private String fileName;
	
	public GadgetGenerationEventHandler( String fileName )
	{
		this.fileName = fileName;
	}

	/*
	 * Reports the generation state of a gadget of this dashboard.
	 */
	public void onGadget( String gadgetName, int state )
	{
		DashboardGenerationManager.getInstatnce( ).notifyGadgetGeneration( fileName, gadgetName, state );
	}

	public void finish( )
	{
		DashboardGenerationManager.getInstatnce( ).notifyDashboardGeneration( fileName );
	}

}
