// Stand-in for the repository server's client API: one version of a file in a volume folder.
package com.obvivio.repository.file;

import java.io.File;

public class VolumeFile implements IInputRepositoryFile
{
	private String logicalPath;
	private File physicalFile;
	private int version;

	public VolumeFile( String logicalPath, File physicalFile, int version )
	{
		this.logicalPath = logicalPath;
		this.physicalFile = physicalFile;
		this.version = version;
	}

	public String getLogicalPath( )
	{
		return logicalPath;
	}

	public String getPhysicalFilePath( )
	{
		return physicalFile.getAbsolutePath( );
	}

	public String getFileType( )
	{
		return logicalPath.substring( logicalPath.lastIndexOf( '.' ) + 1 );
	}

	/** The physical file stands for one version of one object, so its path serves as the id. */
	public String getObjectID( )
	{
		return getPhysicalFilePath( );
	}

	public int getVersion( )
	{
		return version;
	}
}
