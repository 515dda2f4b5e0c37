package com.obvivio.reportapi.enginemanager;

import com.obvivio.reportapi.engine.ITask;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the volume manager and the running tasks. Its settings are system properties:
 * jrem.volumesRoot (the folder that holds a folder per volume, default "volumes"),
 * jrem.birtResourcePath (the default BIRT resource folder, default "resources") and
 * jrem.volumeAppPath (the application path on volume, unset by default).
 */
public class ReportEngineManager
{
	private static ReportEngineManager instance;

	private IVolumeManager volumeManager;

	/**
	 * Task id to task; a synchronized map, so tasks can register from any thread.
	 */
	private Map<Integer, ITask> tasks = Collections.synchronizedMap( new HashMap<Integer, ITask>( ) );

	private ReportEngineManager( )
	{
		// Settings are read once, when the first instance is made; later property changes are not
		// seen.
		volumeManager = new VolumeManager( System.getProperty( "jrem.volumesRoot", "volumes" ),
				System.getProperty( "jrem.birtResourcePath", "resources" ),
				System.getProperty( "jrem.volumeAppPath" ) );
	}

	public static synchronized ReportEngineManager getInstance( )
	{
		if ( instance == null )
			instance = new ReportEngineManager( );
		return instance;
	}

	public IVolumeManager getVolumeManager( )
	{
		return volumeManager;
	}

	/**
	 * @return the task registered under the id, or null when there is none
	 */
	public ITask getTask( Integer taskId )
	{
		return tasks.get( taskId );
	}

	public void registerTask( Integer taskId, ITask task )
	{
		// Registering under an id already in use replaces the earlier task.
		tasks.put( taskId, task );
	}

	public void unregisterTask( Integer taskId )
	{
		tasks.remove( taskId );
	}
}
