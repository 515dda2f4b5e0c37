package com.obvivio.reportapi.enginemanager;

import com.obvivio.repository.RepositoryException;
import com.obvivio.repository.file.IInputRepositoryFile;

/**
 * Maps the logical paths of a volume to its physical files.
 */
public interface IVolumeManager
{
	/**
	 * @return the latest version of the file on the session's volume
	 * @throws RepositoryException when the volume has no such file
	 */
	ResourceFileMetaData getPhysicalPath( ISessionInfo sessionInfo, String logicalPath )
			throws RepositoryException;

	/**
	 * @return the latest version of the file on the named volume
	 * @throws RepositoryException when the volume has no such file
	 */
	ResourceFileMetaData getPhysicalPath( ISessionInfo sessionInfo, String logicalPath,
			String runAs, String volumeName ) throws RepositoryException;

	/**
	 * VolumeManager answers true for any session that has a volume name.
	 */
	boolean isResourcePathLogical( ISessionInfo sessionInfo );

	/**
	 * @return the logical resource folder of the session's volume
	 */
	String getVolumeReourcePath( ISessionInfo sessionInfo );

	/**
	 * @return the "application path on volume" setting, or null when it is unset
	 */
	String getVolumeAppPath( ISessionInfo sessionInfo );

	/**
	 * @return the engine's default BIRT resource folder
	 */
	String getBIRTResourcePath( );

	/**
	 * @return the physical resource folder of the session's volume, or the default BIRT resource
	 *         folder when there is no session
	 */
	String getBIRTResourcePath( ISessionInfo sessionInfo );

	/**
	 * In VolumeManager, version counts only when specificVersion is true; otherwise the latest
	 * version is found.
	 */
	IInputRepositoryFile getDatamartDataFile( String name, ISessionInfo sessionInfo,
			boolean specificVersion, int version ) throws RepositoryException;

	/**
	 * In VolumeManager, always the latest version of the design.
	 */
	IInputRepositoryFile getDatamartDesignFile( String name, ISessionInfo sessionInfo )
			throws RepositoryException;
}
