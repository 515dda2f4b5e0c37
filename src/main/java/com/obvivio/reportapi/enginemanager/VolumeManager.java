/*
 * Maps logical paths to files under a volumes root, where each volume is a folder of its name and
 * versions are sibling files with a ";N" suffix. Lookups canonicalize the path, scan the parent
 * folder's listing, and pick either the requested version or the highest one. They throw
 * RepositoryFileException when nothing matches. Datamart names are first resolved against the
 * session's application root and working folder. Resource folders are fixed: "/Resources" is the
 * logical resource folder of every volume, and the same name is its physical subfolder inside the
 * volume folder.
 */
package com.obvivio.reportapi.enginemanager;

import com.obvivio.reportapi.engine.JremUtil;
import com.obvivio.repository.RepositoryException;
import com.obvivio.repository.file.IInputRepositoryFile;
import com.obvivio.repository.file.RepositoryFileException;
import com.obvivio.repository.file.VolumeFile;

import java.io.File;

/**
 * A volume is the folder of its name under the volumes root. The logical path /a/b.x is the file
 * a/b.x in it; a file named b.x;N is version N of /a/b.x, and b.x alone is version 1.
 */
public class VolumeManager implements IVolumeManager
{
	/**
	 * Used both as the logical resource folder and as the subfolder name under each volume folder.
	 */
	private static final String RESOURCE_FOLDER = "/Resources";

	private File volumesRoot;
	private String birtResourcePath;
	private String volumeAppPath;

	public VolumeManager( String volumesRoot, String birtResourcePath, String volumeAppPath )
	{
		// Relative roots are made absolute against the process's working folder once, at
		// construction.
		this.volumesRoot = new File( volumesRoot ).getAbsoluteFile( );
		this.birtResourcePath = new File( birtResourcePath ).getAbsolutePath( );
		this.volumeAppPath = volumeAppPath;
	}

	public ResourceFileMetaData getPhysicalPath( ISessionInfo sessionInfo, String logicalPath )
			throws RepositoryException
	{
		return getPhysicalPath( sessionInfo, logicalPath, null, sessionInfo.getVolumeName( ) );
	}

	public ResourceFileMetaData getPhysicalPath( ISessionInfo sessionInfo, String logicalPath,
			String runAs, String volumeName ) throws RepositoryException
	{
		// runAs and sessionInfo play no part here; version 0 asks for the latest.
		VolumeFile file = findFile( volumeName, logicalPath, 0 );
		return new ResourceFileMetaData( file.getPhysicalFilePath( ), file.getLogicalPath( ),
				file.getVersion( ) );
	}

	public boolean isResourcePathLogical( ISessionInfo sessionInfo )
	{
		return sessionInfo != null && sessionInfo.getVolumeName( ) != null;
	}

	public String getVolumeReourcePath( ISessionInfo sessionInfo )
	{
		return RESOURCE_FOLDER;
	}

	public String getVolumeAppPath( ISessionInfo sessionInfo )
	{
		return volumeAppPath;
	}

	public String getBIRTResourcePath( )
	{
		return birtResourcePath;
	}

	public String getBIRTResourcePath( ISessionInfo sessionInfo )
	{
		if ( sessionInfo == null )
			return birtResourcePath;
		// For volume "v" this is <volumesRoot>/v/Resources.
		return new File( new File( volumesRoot, sessionInfo.getVolumeName( ) ), RESOURCE_FOLDER )
				.getAbsolutePath( );
	}

	public IInputRepositoryFile getDatamartDataFile( String name, ISessionInfo sessionInfo,
			boolean specificVersion, int version ) throws RepositoryException
	{
		// With specificVersion false, the version argument is ignored and the latest is taken.
		return findFile( sessionInfo.getVolumeName( ), resolveName( name, sessionInfo ),
				specificVersion ? version : 0 );
	}

	public IInputRepositoryFile getDatamartDesignFile( String name, ISessionInfo sessionInfo )
			throws RepositoryException
	{
		return findFile( sessionInfo.getVolumeName( ), resolveName( name, sessionInfo ), 0 );
	}

	private String resolveName( String name, ISessionInfo sessionInfo )
	{
		return JremUtil.resolvePath( sessionInfo.getAppPath( ), sessionInfo.getWorkingFolder( ),
				name );
	}

	/**
	 * @param version the version to find, or 0 for the latest
	 */
	private VolumeFile findFile( String volumeName, String logicalPath, int version )
			throws RepositoryFileException
	{
		String path = JremUtil.getCanonicalPath( logicalPath );
		File file = new File( new File( volumesRoot, volumeName ), path );
		String name = file.getName( );
		String[] names = file.getParentFile( ).list( );
		File found = null;
		int foundVersion = 0;
		// A null listing, as when the parent folder is missing, leaves found null and ends in the
		// throw below.
		for ( int i = 0; names != null && i < names.length; i++ )
		{
			int fileVersion = 0;
			if ( names[i].equals( name ) )
			{
				// A bare name counts as version 1, so "b.x" and "b.x;1" compete as the same
				// version.
				fileVersion = 1;
			}
			else if ( names[i].startsWith( name + ";" ) )
			{
				try
				{
					// For example, "b.x;07" gives 7, while a suffix such as "b.x;old" is skipped
					// by the catch.
					fileVersion = Integer.parseInt( names[i].substring( name.length( ) + 1 ) );
				}
				catch ( NumberFormatException e )
				{
					continue;
				}
			}
			// Versions of 0 or less never match. For a requested version, the last listed match
			// wins. For the latest, with b.x, b.x;2 and b.x;7 present, foundVersion climbs to 7.
			if ( fileVersion > 0
					&& ( version > 0 ? fileVersion == version : fileVersion > foundVersion ) )
			{
				found = new File( file.getParentFile( ), names[i] );
				foundVersion = fileVersion;
			}
		}
		// isFile also rejects a folder that carries the file's name.
		if ( found == null || !found.isFile( ) )
		{
			throw new RepositoryFileException( "No file " + path
					+ ( version > 0 ? ";" + version : "" ) + " on volume " + volumeName );
		}
		// The returned logical path is the canonical one, not the path as passed.
		return new VolumeFile( path, found, foundVersion );
	}
}
