package com.obvivio.reportapi.enginemanager;

/**
 * The request a task runs for: its volume, its application root and the folder of its report.
 */
public interface ISessionInfo
{
	/**
	 * Names the volume's folder under the volumes root and leads the cache keys.
	 */
	String getVolumeName( );

	/**
	 * @return the application root of this request, or null
	 */
	String getAppPath( );

	/**
	 * @return the logical folder of the report being run
	 */
	String getWorkingFolder( );
}
