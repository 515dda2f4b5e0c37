package com.obvivio.reportapi.enginemanager;

import java.io.File;

/**
 * The physical file of a volume resource, with the logical path and version it was found under.
 */
public class ResourceFileMetaData extends File
{
	private String logicalPath;
	private int version;

	public ResourceFileMetaData( String physicalPath, String logicalPath, int version )
	{
		// Is the physical file itself, so it can be passed wherever a File is expected.
		super( physicalPath );
		this.logicalPath = logicalPath;
		this.version = version;
	}

	public String getLogicalPath( )
	{
		return logicalPath;
	}

	public int getVersion( )
	{
		return version;
	}
}
