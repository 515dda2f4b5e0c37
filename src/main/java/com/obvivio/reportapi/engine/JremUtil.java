package com.obvivio.reportapi.engine;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * The rules of logical paths. Logical paths are '/'-separated from the volume root; '~' at the
 * start stands for the application root, and "./" and "../" are relative to the design's folder.
 */
public class JremUtil
{
	private static Logger logger = Logger.getLogger( JremUtil.class.getName( ) );

	/**
	 * Turns backslashes into '/' and folds "//", "." and ".." away.
	 */
	public static String getCanonicalPath( String path )
	{
		if ( path == null )
			return null;
		// Backslashes count as separators, so "\a\b" and "/a/b" give the same path.
		path = path.replace( '\\', '/' );
		LinkedList<String> parts = new LinkedList<String>( );
		for ( String part : path.split( "/" ) )
		{
			if ( part.length( ) == 0 || part.equals( "." ) )
				continue;
			// A ".." pops the part before it, but never a leading "~" or an earlier "..". Above
			// the root of an absolute path it is dropped, and in a relative path it is kept:
			// "/a/../../b" gives "/b", "x/../../b" gives "../b", "~/../a" stays "~/../a".
			if ( part.equals( ".." ) && !parts.isEmpty( ) && !parts.getLast( ).equals( ".." )
					&& !( parts.size( ) == 1 && parts.getFirst( ).equals( "~" ) ) )
				parts.removeLast( );
			else if ( !part.equals( ".." ) || !isAbsolutePath( path ) )
				parts.add( part );
		}
		StringBuilder result = new StringBuilder( );
		for ( String part : parts )
			result.append( result.length( ) == 0 ? "" : "/" ).append( part );
		// Empty parts are skipped, so a trailing '/' goes, "/" stays "/" and "" gives "".
		return ( isAbsolutePath( path ) ? "/" : "" ) + result;
	}

	public static boolean isAbsolutePath( String path )
	{
		return path != null && path.startsWith( "/" );
	}

	public static boolean isAppRelativePath( String path )
	{
		return path != null && path.startsWith( "~" );
	}

	public static boolean isDotRelativePath( String path )
	{
		// Only "." or ".." alone or followed by '/'; "..x" is not dot-relative.
		return path != null
				&& ( path.equals( "." ) || path.equals( ".." ) || path.startsWith( "./" ) || path
						.startsWith( "../" ) );
	}

	public static boolean isEmptyPath( String path )
	{
		// A path of only whitespace counts as empty.
		return path == null || path.trim( ).length( ) == 0;
	}

	/**
	 * @return the folder part of the path: "/a" for "/a/b.x", "/" for "/b.x", "" for "b.x"
	 */
	public static String getBaseFolder( String path )
	{
		path = getCanonicalPath( path );
		int index = path.lastIndexOf( '/' );
		// No '/' after folding means a bare name with no folder; "~/b.x" gives "~".
		if ( index < 0 )
			return "";
		return index == 0 ? "/" : path.substring( 0, index );
	}

	/**
	 * @return for a design under the volume's application folder, that folder plus the design's
	 *         first folder below it; otherwise null
	 */
	public static String getAppPath( String designPath, String volumeAppPath )
	{
		String appRoot = getCanonicalPath( volumeAppPath ) + "/";
		String design = getCanonicalPath( designPath );
		if ( design == null || !design.startsWith( appRoot ) )
			return null;
		// With volumeAppPath "/apps", "/apps/s/r/x.rptdesign" gives "/apps/s"; a design directly
		// in "/apps" has no '/' after the root and gives null.
		int index = design.indexOf( '/', appRoot.length( ) );
		return index < 0 ? null : design.substring( 0, index );
	}

	/**
	 * Resolves a path against a base folder that is also its application root.
	 */
	public static String resolvePath( String base, String path )
	{
		return resolvePath( base, base, path );
	}

	/**
	 * A leading '~' resolves to the application root, an absolute path stays as it is, and
	 * anything else is joined to the base folder.
	 */
	public static String resolvePath( String appPath, String baseFolder, String path )
	{
		if ( isAppRelativePath( path ) )
			return getCanonicalPath( ( appPath == null ? "~" : appPath ) + "/" + path.substring( 1 ) );
		if ( isAbsolutePath( path ) )
			return getCanonicalPath( path );
		// A null base folder makes the result absolute: "img/a.png" gives "/img/a.png". With base
		// "/a/r", "../x" gives "/a/x".
		return getCanonicalPath( ( baseFolder == null ? "" : baseFolder ) + "/" + path );
	}

	/**
	 * Dot-relative names resolve against the working folder, others against the application root.
	 */
	public static String resolveResourcePath( String appPath, String workingFolder, String fileName )
	{
		if ( isDotRelativePath( fileName ) )
			return resolvePath( appPath, workingFolder, fileName );
		// A plain name such as "img/a.png" joins the application root, not the working folder.
		return resolvePath( appPath, fileName );
	}

	public static boolean isPropertieFile( String fileName )
	{
		return fileName != null && fileName.toLowerCase( ).endsWith( ".properties" );
	}

	public static String formatCurrentTime( )
	{
		// A new format on each call, since SimpleDateFormat is not thread-safe and this method is
		// static.
		return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" ).format( new Date( ) );
	}

	public static void logTimeOfTask( String message )
	{
		logger.info( message + " Time: " + formatCurrentTime( ) );
	}

	/**
	 * @return one key for a repository file of a volume
	 */
	public static String constructKey( String objectID, String logicalPath, int version,
			String qualifier, String volumeName )
	{
		// With objectID "42", path "/a/r.x", version 3 and volume "v" this gives "v:42:/a/r.x;3",
		// and a qualifier q adds ":q". The path is used as given, so "/a//r.x" makes a different
		// key.
		return volumeName + ":" + objectID + ":" + logicalPath + ";" + version
				+ ( qualifier == null ? "" : ":" + qualifier );
	}
}
