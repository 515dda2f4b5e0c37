/*
 * Runs as a background thread that cancels gadget generation left waiting too long. addGadget
 * stamps each gadget with its start time under a lower-cased dashboard key and remembers the
 * dashboard's task id. Every waitTime, the run loop scans copies of the keys; each gadget older
 * than the timeout is passed to cancelGadgetGeneration and dropped from tracking. Dashboards left
 * with no gadgets are removed. stopMonitoringGadgetGeneration ends the loop by setting the flag
 * and waking the wait.
 */
package com.obvivio.reportapi.engine.birt;

import com.obvivio.reportapi.engine.IReportGenerationTask;
import com.obvivio.reportapi.engine.ITask;
import com.obvivio.reportapi.enginemanager.ReportEngineManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class GadgetGenerationMonitor extends Thread
{
	private static Logger logger = Logger.getLogger( GadgetGenerationMonitor.class.getName( ) );
	
	/**
	 * Maps a lower-cased dashboard name to gadget names and their start times in milliseconds;
	 * both levels are synchronized maps.
	 */
	private Map<String, Map<String, Long>> gadgetGenerationTimeMap = Collections.synchronizedMap(new HashMap<String, Map<String, Long>>());
	/**
	 * Holds the last task id given for each dashboard; a null taskId in addGadget keeps the
	 * previous one.
	 */
	private Map<String, Integer> taskIdMap = Collections.synchronizedMap( new HashMap<String, Integer>());
	private long timeoutMilliSec = 300000; //Default is 5 minutes after a gadget generation.
	
	private long waitTime = 30000; //Every 30 seconds to check in case a gadget task time out.
	private Object waitLock = new Object();
	
	private boolean shutDown = false;
	
	/**
	 * A zero or negative timeout keeps the default.
	 */
	public GadgetGenerationMonitor( int timeoutMilliSec)
	{
		if (timeoutMilliSec > 0)
			this.timeoutMilliSec = timeoutMilliSec;
		
	}
	
	public void addGadget(String dashboardName, String gadgetName, Integer taskId )
	{
		dashboardName = dashboardName.toLowerCase( );
		// The inner map is looked up, created and filled under the outer map's lock, which is also
		// held where an empty dashboard is dropped, so a new gadget never lands in a dropped map.
		synchronized ( gadgetGenerationTimeMap )
		{
			Map<String, Long> gadgetMap = gadgetGenerationTimeMap.get( dashboardName );
			if ( gadgetMap == null )
			{
				gadgetMap = Collections.synchronizedMap( new HashMap<String, Long>( ) );
				gadgetGenerationTimeMap.put( dashboardName, gadgetMap );
			}
		
			gadgetMap.put( gadgetName, System.currentTimeMillis( ) );
		}
		
		if (taskId != null)
			taskIdMap.put( dashboardName, taskId );
	}
	
	/**
	 * Forgets the dashboard's task id and all its gadget timestamps, so a fresh generation run
	 * starts with no pending timeouts.
	 */
	public void initMonitorForDashboardGeneration(String dashboardName)
	{
		dashboardName = dashboardName.toLowerCase( );
		taskIdMap.remove( dashboardName );
		gadgetGenerationTimeMap.remove( dashboardName );
	}
	
	public void run()
	{
		while (!shutDown)
		{
			try
			{
				Set<String> currentDashboards;
				// Iterating a synchronized map's key view requires holding its lock; copying the
				// keys lets addGadget and removals proceed during the scan.
				synchronized ( gadgetGenerationTimeMap )
				{
					currentDashboards = new HashSet<String>( gadgetGenerationTimeMap.keySet( ) );					
				}
				
				for ( String aDashboard : currentDashboards)
				{
					Map<String, Long> gadgetMap = gadgetGenerationTimeMap.get( aDashboard );
					if ( gadgetMap != null )
					{
						Set<String> currentGadgets;
						synchronized ( gadgetMap )
						{
							currentGadgets = new HashSet<String>( gadgetMap.keySet( ) );
						}

						for ( String aGadget : currentGadgets )
						{
							// Null when the gadget was removed since the keys were copied.
							Long startTime = gadgetMap.get( aGadget );
							// With the default timeout of 300000 ms, a gadget stamped at 1000 is
							// due once the clock reads 301000 or more.
							if ( startTime != null
									&& System.currentTimeMillis( ) - startTime >= this.timeoutMilliSec )
							{
								cancelGadgetGeneration( aDashboard, aGadget );
								// The gadget is dropped whether or not it was actually cancelled,
								// so each timeout is acted on once.
								gadgetMap.remove( aGadget );
							}
						}

						synchronized ( gadgetGenerationTimeMap )
						{
							if ( gadgetMap.isEmpty( ) )
							{
								gadgetGenerationTimeMap.remove( aDashboard );
							}
						}
					}
				}				
				
				synchronized (waitLock)
				{
					try
					{
						// A stop that came during the pass is not waited out.
						if ( !shutDown )
							waitLock.wait( waitTime );
					}
					catch(InterruptedException interruptException)
					{						
					}
				}
				
			}
			catch(Throwable e)
			{
				// An error in a pass is logged and the loop continues; if it is thrown before the
				// wait, the next pass starts without pausing.
				logger.severe("Gadget monitor error: " + e.getLocalizedMessage( ) );
			}
		}
	}
	
	/**
	 * Only the dashboard name is lower-cased; the gadget name must match the key used in addGadget
	 * exactly.
	 */
	public void removeGadgetFromMonitor(String dashboardName, String gadgetFileName)
	{
		dashboardName = dashboardName.toLowerCase( );
		Map<String, Long> gadgetMap = gadgetGenerationTimeMap.get( dashboardName );
		if (gadgetMap != null)
		{
			gadgetMap.remove( gadgetFileName );
			
			synchronized ( gadgetGenerationTimeMap )
			{
				if (gadgetMap.isEmpty( ))
					gadgetGenerationTimeMap.remove( dashboardName );
			}
		}	
	}
	
	public void stopMonitoringGadgetGeneration()
	{
		shutDown = true;
		synchronized ( waitLock )
		{
			// Wakes the monitor so it sees the flag without sitting out the rest of waitTime.
			waitLock.notify( );
		}
	}
	
	/**
	 * Cancels only a gadget whose generation has not begun, through the generation task last
	 * registered for its dashboard; every other case returns without action.
	 */
	private void cancelGadgetGeneration(String dashboardName, String gadgetName)
	{
		// 0: gadget generation has not started yet
		if (DashboardGenerationManager.getInstatnce( ).checkGadgetGeneration( dashboardName, gadgetName )
				.intValue( ) == 0 )
		{
			ReportEngineManager engineManager = ReportEngineManager.getInstance( );
			ITask task = engineManager.getTask( this.taskIdMap.get( dashboardName.toLowerCase( ) ) );
			if (!(task instanceof IReportGenerationTask))
				return;
			
			if (task != null)
			{
				// only a running task can be cancelled
				if ( task.getState( ) != 3 )
					return;
				
				// The task's cancel call takes an array, here holding just this gadget.
				String[] gadgets = { gadgetName };
				((IReportGenerationTask)task).cancelGadgetGeneration( gadgets );				
			}
		}		
	}
}
