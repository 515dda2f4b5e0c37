// Stand-in for the repository server's client API: one file of a volume.
package com.obvivio.repository.file;

public interface IRepositoryFile
{
	String getLogicalPath( );

	String getPhysicalFilePath( );

	/** The extension of the file, for example "rptdocument". */
	String getFileType( );

	String getObjectID( );

	int getVersion( );
}
