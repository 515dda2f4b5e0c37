package com.obvivio.reportapi.engine.birt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Records the generation state of each gadget under its dashboard, and owns the monitor that
 * cancels gadgets that don't start in time. Dashboard names match whatever their case.
 */
public class DashboardGenerationManager
{
	private static DashboardGenerationManager instance;

	/**
	 * Lower-cased dashboard name to gadget name to its last state.
	 */
	private Map<String, Map<String, Integer>> gadgetStates = new HashMap<String, Map<String, Integer>>( );

	private Set<String> expiredDashboards = new HashSet<String>( );

	private GadgetGenerationMonitor monitor;

	public static synchronized DashboardGenerationManager getInstatnce( )
	{
		if ( instance == null )
			instance = new DashboardGenerationManager( );
		return instance;
	}

	/**
	 * @return the monitor, made with the timeout of the setting jrem.gadgetTimeout (milliseconds)
	 *         and started on first use; a generation task adds its gadgets to it
	 */
	public synchronized GadgetGenerationMonitor getGadgetGenerationMonitor( )
	{
		if ( monitor == null )
		{
			// Without the setting, or with a value that is not an integer, the timeout is 0.
			monitor = new GadgetGenerationMonitor( Integer.getInteger( "jrem.gadgetTimeout", 0 ) );
			// A daemon thread, so the monitor never keeps the JVM from exiting.
			monitor.setDaemon( true );
			monitor.start( );
		}
		return monitor;
	}

	public synchronized void notifyGadgetGeneration( String dashboardName, String gadgetName,
			int state )
	{
		// Lower-cased so "Sales" and "sales" share one entry; gadget names keep their case.
		String key = dashboardName.toLowerCase( );
		// A new state takes the dashboard out of the expired set, so its gadgets report their
		// recorded states again.
		expiredDashboards.remove( key );
		Map<String, Integer> states = gadgetStates.get( key );
		if ( states == null )
		{
			states = new HashMap<String, Integer>( );
			gadgetStates.put( key, states );
		}
		states.put( gadgetName, Integer.valueOf( state ) );
	}

	/**
	 * The dashboard is generated: the monitor stops watching its gadgets.
	 */
	public void notifyDashboardGeneration( String dashboardName )
	{
		// Starts the monitor if it has not started yet.
		getGadgetGenerationMonitor( ).initMonitorForDashboardGeneration( dashboardName );
	}

	/**
	 * @return the last state recorded for the gadget, initGadgetSatus for a gadget with none, or
	 *         gadgetExpiredSatus once the dashboard's status was reset
	 */
	public synchronized Integer checkGadgetGeneration( String dashboardName, String gadgetName )
	{
		String key = dashboardName.toLowerCase( );
		// Expired wins over any recorded state until a gadget of the dashboard reports again.
		if ( expiredDashboards.contains( key ) )
			return Integer.valueOf( GadgetGenerationEventHandler.gadgetExpiredSatus );
		Map<String, Integer> states = gadgetStates.get( key );
		Integer state = states == null ? null : states.get( gadgetName );
		return state != null ? state : Integer.valueOf( GadgetGenerationEventHandler.initGadgetSatus );
	}

	public synchronized void resetDashboardGenerationStatus( String dashboardName )
	{
		String key = dashboardName.toLowerCase( );
		gadgetStates.remove( key );
		// From now until the next notifyGadgetGeneration, every gadget of the dashboard reads
		// gadgetExpiredSatus.
		expiredDashboards.add( key );
	}
}
