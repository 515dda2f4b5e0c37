package com.obvivio.reportapi.engine;

import com.obvivio.reportapi.enginemanager.ISessionInfo;

/**
 * A task of the report engine manager.
 */
public interface ITask
{
	ISessionInfo getSessionInfo( );

	/**
	 * @return the user the task runs as
	 */
	String getAuthID( );

	/**
	 * Names the volume; it leads each design cache key built for the task.
	 */
	String getVolumeName( );

	/**
	 * @return the state of the task, 3 while it runs
	 */
	int getState( );
}
