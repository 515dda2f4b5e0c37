package com.obvivio.reportapi.enginemanager;

/**
 * The session info the library's caller makes for a request and puts into the appContext under
 * "JREMSessionInfo".
 */
public class SessionInfo implements ISessionInfo
{
	private String volumeName;
	private String appPath;
	private String workingFolder;

	/**
	 * In VolumeManager, names resolve against workingFolder, and a leading '~' against appPath; a
	 * null appPath leaves the '~' in place.
	 */
	public SessionInfo( String volumeName, String appPath, String workingFolder )
	{
		this.volumeName = volumeName;
		this.appPath = appPath;
		this.workingFolder = workingFolder;
	}

	public String getVolumeName( )
	{
		return volumeName;
	}

	public String getAppPath( )
	{
		return appPath;
	}

	public String getWorkingFolder( )
	{
		return workingFolder;
	}
}
