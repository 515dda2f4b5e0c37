/*
 * Resolves report resource names to URLs, and datamart names to design handles, for the report
 * engine, on top of BIRT's default locator. Message files are expanded into locale-specific bundle
 * names first; every name then goes through getResource. getResource tries, in order, the name as
 * a disk file, as a URL, under the module's resource folder, through the volume manager, in the
 * bundled resource fragment, and finally relative to the module's own URL. The session used for
 * volume lookups comes from the appContext map, either directly under "JREMSessionInfo" or from
 * the task under "JREMTask". Datamart files that are opened can be appended to a caller-owned
 * resource list until setResourcesRead freezes it.
 */
package com.obvivio.reportapi.engine.birt;

import com.obvivio.birt.report.engine.api.IActuateResourceLocator;
import com.obvivio.birt.report.engine.api.IDatamartRunnable;
import com.obvivio.birt.report.model.api.DataMartHandle;
import com.obvivio.common.util.ExceptionUtil;
import com.obvivio.reportapi.engine.IJREMContext;
import com.obvivio.reportapi.engine.IReportDocumentOperationTask;
import com.obvivio.reportapi.engine.ITask;
import com.obvivio.reportapi.engine.JremUtil;
import com.obvivio.reportapi.engine.birt.document.DocumentReference;
import com.obvivio.reportapi.engine.birt.document.ReportDocumentManager;
import com.obvivio.reportapi.enginemanager.ISessionInfo;
import com.obvivio.reportapi.enginemanager.IVolumeManager;
import com.obvivio.reportapi.enginemanager.ReportEngineManager;
import com.obvivio.reportapi.enginemanager.ResourceFileMetaData;
import com.obvivio.repository.RepositoryException;
import com.obvivio.repository.file.IInputRepositoryFile;
import com.obvivio.repository.file.RepositoryFileException;
import com.ibm.icu.util.ULocale;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.model.api.BundleFactory;
import org.eclipse.birt.report.model.api.DefaultResourceLocator;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.util.StringUtil;
import org.eclipse.birt.report.model.api.util.URIUtil;
import org.eclipse.birt.report.model.core.BundleHelper;
import org.eclipse.birt.report.model.util.URIUtilImpl;

public class DynamicResourceLocator extends DefaultResourceLocator 
    implements IActuateResourceLocator, IJREMResourceLocator	
{
    private static Logger logger = Logger.getLogger( ResourceLocator.class
			.getName( ));

	/**
	 * Static switches that decide whether findDatamart records transient datamart design files (on
	 * as declared) and versioned datamart data files (off as declared) in the resource list.
	 */
	private static boolean includeDataDesignResource = true;
	private static boolean includeDataMartResource = false;
	
	/**
	 * Supplied by the caller and appended to in place; when it is null, addResourceList records
	 * nothing.
	 */
	protected ArrayList<ResourceFileMetaData> resourceList = null;
	protected IVolumeManager volumeManager = null;
	/**
	 * Once true, both addResourceList overloads stop adding entries; nothing in this class sets it
	 * back to false.
	 */
	protected boolean resourcesRead = false;
	
	public DynamicResourceLocator( IVolumeManager volumeManager, ArrayList<ResourceFileMetaData> resourceList )
	{
		this.volumeManager = volumeManager;
		this.resourceList = resourceList;
	}
	
	/**
	 * Prefers the resource folder of the module's session and uses the module's own resource
	 * folder only when the session value is blank.
	 */
	private String getResourcePath( ModuleHandle moduleHandle )
	{
		if ( moduleHandle == null )
			return null;

		String resourcePath = moduleHandle.getModule( ).getSession( )
				.getResourceFolder( );
		if ( StringUtil.isBlank( resourcePath ) )
			resourcePath = moduleHandle.getResourceFolder( );

		return resourcePath;
	}

	
	/**
	 * Message files skip the generic search because the bundle base name must first become
	 * locale-specific file names; every other type goes through getResource, with the module's
	 * system id as the last-resort base URL.
	 */
	public URL findResource( ModuleHandle actuateModuleHandle,
			String fileName, int type, Map appContext )
	{
		URL url = null;

		// A null name yields null before the module handle is touched.
		if ( fileName == null )
			return url;

		switch ( type )
		{
		case MESSAGE_FILE :
			return getMessageFile( actuateModuleHandle, fileName, appContext );
			
		default :
			break;
		}

		URL sourceURL = actuateModuleHandle.getSystemId( );

		String resourcePath = getResourcePath( actuateModuleHandle );

		// search resource for normal file types.
		url = getResource( resourcePath, sourceURL, fileName, appContext );

		return url;
	}

	/**
	 * A folderUrl that is not a valid URL leaves the source URL null, which skips the final
	 * relative step in getResource; the folder "/" makes the resource-folder step also try the
	 * name under the file system root.
	 */
	public URL findResource(String folderUrl, String fileName, Map appContext)
	{
		URL sourceURL = null;
		try
		{
			sourceURL = new URL(folderUrl);
		}
		catch (IOException e)
		{
			sourceURL = null;
		}
		String resourcePath = "/";

		return getResource(resourcePath,
				sourceURL,
				fileName,
				appContext);
	}

	public URL findResource(ModuleHandle actuateModuleHandle,
			String fileName, int type)
	{
		// This should be the design file path with type property, the pattern
		// for our scenario is to run task in a thread, so a specific session is
		// associated with that thread, it is always the IO stream of temporary
		// file of rptdocument, so we could not locate the source folder for
		// that document.
		// we will always use resource locator
		// with 5 parameter. This method should never be called.
		return null;
	}

	/**
	 * Returns the first candidate bundle file name that getResource can locate, so the order of
	 * the helper's list sets precedence; the result is null when no candidate resolves.
	 */
	private URL getMessageFile( ModuleHandle moduleHandle,  String fileName, Map appContext)
	{
		if ( moduleHandle == null )
			return null;

		// The locale comes from the module's session, so the same bundle name can resolve to
		// different files in different sessions.
		ULocale locale = moduleHandle.getModule( ).getSession( ).getLocale( );

		BundleHelper helper = BundleHelper.getHelper( moduleHandle.getModule(
				), fileName );
		List<String> names = helper.getMessageFilenames( locale );

		URL sourceURL = moduleHandle.getSystemId( );
		String resourcePath = getResourcePath( moduleHandle );

		for ( int i = 0; i < names.size( ); i++ )
		{
			URL url = getResource( resourcePath, sourceURL, names
					.get( i ), appContext );

			if ( url != null )
				return url;
		}

		return null;
	}

	/**
	 * An app-relative name, or any name when the session has an app path, is mapped straight to a
	 * physical file. Otherwise a name without a protocol is looked up under the logical volume
	 * resource root (when the resource folder is logical), then on disk in the session's and the
	 * default BIRT resource folders. A name that already has a protocol is returned unchanged as
	 * that URL.
	 */
	private URL getResourceFromVolumeManager(String fileName, Map appContext)
	{
		URL resourceURL = null;
		URL fileURL = null;
		if ( appContext == null )
		{
			logger.warning("The appContext passed in for resource locator is null");
			return null;
		}

		ISessionInfo sessionInfo = (ISessionInfo) appContext.get( "JREMSessionInfo" );
		ITask task = (ITask) appContext.get( "JREMTask" );
		// A session stored directly in the map wins and the task's session is the fallback; with
		// neither, the lookup gives null.
		if ( sessionInfo == null )
		{
			if ( task != null )
				sessionInfo = task.getSessionInfo( );

			if ( sessionInfo == null )
			{
				logger.warning("The sessionInfo in ResourceLocator is null. Returning null URL");
				return null;
			}
		}

		// Find from volume app directory
		String appPath = sessionInfo.getAppPath( );
		// If mapping fails here, the error is logged at FINE and the search goes on with the
		// resource folders below.
		if ( appPath != null
				|| JremUtil.isAppRelativePath(fileName )) // App-Relative path
		{
			String resolvedFile = JremUtil.resolveResourcePath(appPath,
					sessionInfo.getWorkingFolder( ), fileName);
			try
			{
				File appFile = volumeManager.getPhysicalPath(sessionInfo, resolvedFile);
				String physicalPath = appFile.getAbsolutePath( );
				// The absolute path becomes the file part of a URL with an empty host and no URI
				// encoding.
				return new URL( "file", "", physicalPath );
			}
			catch ( Exception e )
			{
				logger.log(Level.FINE, e.getLocalizedMessage(), e);
			}
		}

		boolean isResourceFolderLogical = volumeManager.isResourcePathLogical(sessionInfo);
		String bundleFolder = volumeManager.getBIRTResourcePath(sessionInfo);
		String defaultResourceFolder = volumeManager.getBIRTResourcePath(null);
		String[] possibleFolders = { bundleFolder,
							defaultResourceFolder };
		// When the session folder equals the default one, only one entry is kept, so the directory
		// is checked once and the not-found message names it once.
		if(StringUtil.isEqual(bundleFolder, defaultResourceFolder))
		{
			possibleFolders = new String[]{bundleFolder};
		}
		
		try
		{
			// A name without a protocol throws here and leaves fileURL null, which routes it into
			// the file-path branch.
			fileURL = new URL( fileName );
		}
		catch ( MalformedURLException ex )
		{
		}

		if ( fileURL == null || fileURL.getProtocol( ).trim( ).length( ) == 0 )
		{
			String resolvedFilePath = null;
			String physicalPath = null;
			RepositoryException repositoryException = null;
			// For a logical resource folder, the name is prefixed with the volume resource root.
			// For example, root "/Resources" and name "img/a.png" give "/Resources/img/a.png",
			// which the volume manager maps to a physical file.
			if ( isResourceFolderLogical )
			{
				String resourceRoot = volumeManager.getVolumeReourcePath(sessionInfo);
				String prefix = resourceRoot + "/";

				if (fileURL == null)
				{
					resolvedFilePath = prefix + fileName;
				}
				else
				{
					// fileURL is non-null here only when its protocol trims to empty, so its file
					// part replaces the raw name.
					resolvedFilePath = prefix + fileURL.getFile( );
				}

				try
				{
					File resourcefile = volumeManager.getPhysicalPath(sessionInfo, resolvedFilePath);
					physicalPath = resourcefile.getAbsolutePath( );
				}
				catch ( RepositoryException ex )
				{
					repositoryException = ex;
				}
			}

			// Falls back to the disk folders when no logical mapping was made or the repository
			// lookup threw; the first readable candidate wins, and resolvedFilePath keeps that
			// candidate's path.
			if ( physicalPath == null || repositoryException != null )
			{
				boolean resourceExists = false;
				for ( int i = 0; i < possibleFolders.length; i++ )
				{
					if ( possibleFolders[i] == null )
						continue;

					resolvedFilePath = possibleFolders[i] + "/" + fileName;

					File file = new File( resolvedFilePath );
					if ( file.canRead( ) )
					{
						resourceExists = true;
						break;
					}
				}

				if ( !resourceExists )
				{
					// when we cant find any requested resource provided by the user
					// it might be an issue. So log it to info.
					logger.info( "Cannot find resource '"
									+ fileName
								+ "' in either repository or default resource location: '"
								+ ( possibleFolders.length == 1 ? possibleFolders[0]
										: ( possibleFolders[0] + ", " + possibleFolders[1] ) )
								+ "'" );
					if ( repositoryException != null )
					{
						logger
								.info( ExceptionUtil
										.encapsulatedExceptionString( repositoryException ) );
					}
					return null;
				}
			}
			else
			{
				resolvedFilePath = physicalPath;
			}

			try
			{
				// toURI encodes characters such as spaces in the chosen path; if building the URL
				// fails, resourceURL stays null.
				resourceURL = new File( resolvedFilePath ).toURI( ).toURL( );

			}
			catch ( MalformedURLException e )
			{
				logger.warning( "Failed to construct URL. Resource Path: "
									+ resolvedFilePath );
			}
		}
		else
		{
			resourceURL = fileURL;
		}

		if (logger.isLoggable(Level.FINEST))
		{
			logger.finest("File name: " + fileName
								+ " is resolved to URL: " + resourceURL.toString( ));
		}
		return resourceURL;
	}
	
	/**
	 * Each step returns its first hit. The optional Integer "birtResourceLocatorSearchLocation" in
	 * appContext is a bit mask: a clear bit value 16 skips the volume step, a clear
	 * RESOURCE_BUNDLE bit skips the fragment step, and a clear RESOURCE_FOLDER bit skips the
	 * resource-folder step. The direct disk, direct URL and source-relative steps are not
	 * controlled by the mask, so a mask of RESOURCE_FOLDER alone leaves only those plus the folder
	 * step.
	 */
	private URL getResource( String resourceFolder, URL sourceURL,
			String fileName, Map appContext )
	{
		boolean searchVolumes = true, searchFragment = true, searchResourceFolder = true;
		Integer searchLocFlag = (Integer)appContext.get( "birtResourceLocatorSearchLocation" );
		if ( searchLocFlag != null )
		{
			int searchLoc = searchLocFlag.intValue( );
			if ((searchLoc & (1 << 4)) == 0)
			{
				searchVolumes = false;
			}
			if ((searchLoc & RESOURCE_BUNDLE) == 0)
			{
				searchFragment = false;
			}
			if ((searchLoc & RESOURCE_FOLDER) == 0)
			{
				searchResourceFolder = false;
			}
		}
		
		URL resourceURL = null;
		// try it directly
		resourceURL = tryDiskFileSearch( null, fileName  );
		
		if (resourceURL != null)
			return resourceURL;

		try
		{
			// new URL rejects a name without a protocol, so a plain relative name falls through to
			// the next step.
			resourceURL = tryURLSearch( new URL( fileName ) );
		}
		catch ( MalformedURLException e1 )
		{
			resourceURL = null;
		}
		
		if (resourceURL != null)
			return resourceURL;

		if ( resourceFolder != null && searchResourceFolder)
		{
			resourceURL = tryDiskFileSearch( resourceFolder, fileName );
			if (resourceURL != null)
				return resourceURL;

			try
			{
				URL url = new URL(resourceFolder);
				// The name is converted to URL string form and resolved against the folder; this
				// works only when resourceFolder is itself a URL, since a plain path throws and
				// counts as not found.
				resourceURL = tryURLSearch( new URL( url,
						URIUtil.convertFileNameToURLString( fileName ) ) );
			}
			catch ( MalformedURLException e1 )
			{
				resourceURL = null;
			}

			if (resourceURL != null)
				return resourceURL;
		}

		if ( searchVolumes )
		{
			resourceURL = getResourceFromVolumeManager(fileName, appContext);
		}

		if (resourceURL != null)
			return resourceURL;
		
		if ( searchFragment )
		{
			resourceURL = tryFragmentSearch( fileName );
		}
		
		if (resourceURL != null)
			return resourceURL;

		if ( sourceURL == null )
			return null;

		try
		{
			// The module's system id is the last base tried; the name is resolved against it in
			// URL form and checked by opening a stream.
			resourceURL = tryURLSearch( new URL( sourceURL,
					URIUtil.convertFileNameToURLString( fileName ) ) );
		}
		catch ( MalformedURLException e )
		{
			resourceURL = null;
		}

		return resourceURL;
	}

	/**
	 * Treats ftp, http and https URLs as remote, and also any URL whose file part starts with
	 * "ftp" or "http" ignoring case, such as a jar URL wrapping an http address; remote URLs are
	 * accepted without being opened.
	 */
	private boolean isGlobalResource( URL url )
	{
		if ( "ftp".equalsIgnoreCase( url.getProtocol( ) )
				|| "http".equalsIgnoreCase( url.getProtocol( ) )
				|| "https".equalsIgnoreCase( url.getProtocol( ) ) )
		{
			return true;
		}

		if ( url.getFile( ).toLowerCase( ).startsWith( "ftp" )
				|| url.getFile( ).toLowerCase( ).startsWith( "http" ) )
		{
			return true;
		}

		return false;
	}

	/**
	 * A local URL counts as found only if a stream opens on it; the stream is closed at once and
	 * the URL passed in is returned.
	 */
	private URL tryURLSearch( URL url )
	{
		if ( isGlobalResource( url ) )
		{
			return url;
		}

		InputStream resourceIS = null;

		try
		{
			resourceIS = url.openStream();
		}
		catch ( IOException e1 )
		{
			return null;
		}
		finally
		{
			if ( resourceIS != null )
			{
				try
				{
					resourceIS.close( );
				}
				catch ( IOException e )
				{
					//
				}
			}
		}

		return url;
	}

	private URL tryFragmentSearch( String fileName )
	{
		return BundleFactory.getBundleFactory( ).getBundleResource(
				"org.eclipse.birt.resources", fileName );
	}

	/**
	 * After conversion to the universal file format, the name is accepted only if it is an
	 * existing regular file, taken as given or under parentFolder; directories are rejected. The
	 * canonical form is returned, so ".." segments are resolved, and an IOException during
	 * canonicalization yields null.
	 */
	private URL tryDiskFileSearch( String parentFolder, String fileName )
	{
		File resourceFile = null;
		URL url = null;

		// file name with new URI format
		fileName = URIUtilImpl.toUniversalFileFormat( fileName );
		
		if ( StringUtil.isBlank(parentFolder) )
		{
			resourceFile = new File( fileName );
		}
		else
		{
			resourceFile = new File( parentFolder, fileName );
		}

		try
		{
			if ( resourceFile.exists( ) && resourceFile.isFile( ) )
			{
				url = resourceFile.getCanonicalFile( ).toURI( ).toURL( );
			}

		}
		catch ( IOException e )
		{
			url = null;
		}
		
		return url;
	}

	/**
	 * Uses the IReportDocumentOperationTask stored under "JREMTask" and that task's session.
	 * "specificVersion" and "latest" (any case) open the datamart data file at the given or the
	 * latest version as a report document and take the design from its datamart runnable.
	 * "transient" loads the datamart design file through the design cache instead. Any other or
	 * null versionType returns null.
	 */
	public DataMartHandle findDatamart( ModuleHandle actuateModuleHandle,
            String dataMartName, int version, String versionType, Map appContext )
            throws BirtException {

	    DataMartHandle datamartHandle = null;
	    IReportDocumentOperationTask task = (IReportDocumentOperationTask) appContext.get( "JREMTask" );
	    if ( task == null )
	    {
            throw new BirtException( "The task in appContext can not be null" );
	    }

	    ISessionInfo si = task.getSessionInfo( );
	    
        if (  "specificVersion".equalsIgnoreCase(versionType) || "latest".equalsIgnoreCase(versionType) ){
            
            IInputRepositoryFile inputFile = null;
            DocumentReference dr = null;

            boolean findSpecificVersion = false;
            if ( versionType.equalsIgnoreCase( "specificVersion" ) )
            {
                findSpecificVersion = true;
            }
            
            try {
                // The data file is recorded in the resource list only when includeDataMartResource
                // is set.
                inputFile =  volumeManager.getDatamartDataFile(dataMartName, si, findSpecificVersion, version);
                if (includeDataMartResource)
                    addResourceList(inputFile);
                
                IJREMContext context = task.getJREMContext( );
                ReportDocumentManager rdm = ReportDocumentManager.getInstance( );
                // The document reference obtained here is handed back to the task in the finally
                // block, even when reading the design fails.
                dr = rdm.getReportDocumentByTask(context, inputFile, si.getVolumeName( ));

                datamartHandle =  dr.getDatamartDocument( task ).getDatamartRunnable( ).getDatamartDesign( );
            }
            catch (Exception exception){
                // The new BirtException carries only this text, so the stack trace is logged
                // separately to keep the cause.
                String message = "Error getting datamart document file :" +  dataMartName + " " + exception.getLocalizedMessage( ) + "\r\n";
                logger.severe( message );
                logger.severe( ExceptionUtil.getStackTrace( exception ) );
                throw new BirtException( message );
            } finally {
                if (dr != null)
                    task.removeJREMDocumentRef(dr);
            }
            

        } else if ( "transient".equalsIgnoreCase( versionType ) ){
            IDatamartRunnable designFile = null;
            IInputRepositoryFile inputFile = null;
            try {
                inputFile = volumeManager.getDatamartDesignFile(dataMartName, si);
                if ( includeDataDesignResource )
                    addResourceList(inputFile);
                ReportDesignCacheManager rdcm = ReportDesignCacheManager.getInstance( );
                // A cached design that is not an IDatamartRunnable fails the cast, and the catch
                // below reports it like any other error.
                designFile = (IDatamartRunnable) rdcm.getReportDesign(task, inputFile, false);
                datamartHandle = designFile.getDatamartDesign( );
            }
            catch (Exception exception){
                String message = "Error getting data design file :" +  dataMartName + " " + exception.getLocalizedMessage( ) + "\r\n";
                logger.severe( message );
                logger.severe( ExceptionUtil.getStackTrace( exception ) );
                throw new BirtException( message);
            }

        }
        return datamartHandle;
    }
	
	public DataMartHandle findDatamart(ModuleHandle actuateModuleHandle,
	        String dataMartName, int version, String versionType)
	        throws BirtException {

        // This should be the design file path with type property, the pattern
        // for our scenario is to run task in a thread, so a specific session is
        // associated with that thread, it is always the IO stream of temporary
        // file of rptdocument, so we could not locate the source folder for
        // that document.
        // we will always use resource locator
        // with 5 parameter. This method should never be called.
        return null;
    }
	
	/**
	 * Freezes the resource list; after this call, both addResourceList overloads ignore new
	 * entries.
	 */
	public void setResourcesRead( )
	{
		this.resourcesRead = true;
	}
	
	/**
	 * A null list, a frozen list or a null file adds nothing; no duplicate check is made, so the
	 * same file added twice appears twice.
	 */
	protected void addResourceList( IInputRepositoryFile file ) throws RepositoryFileException
	{
		if ( this.resourceList == null || resourcesRead || file == null )
			return;
		
		// The first param is physical file path.
		// The 2nd param is logical repository path.
		// The 3rd param is version ofthe object in the repository.
		ResourceFileMetaData metaData = new ResourceFileMetaData(file.getPhysicalFilePath(),
							file.getLogicalPath(), file.getVersion() );
		this.resourceList.add(metaData);
	}
	
	/**
	 * Same guards as the file overload; the given entry is added as is.
	 */
	protected void addResourceList( ResourceFileMetaData fileData ) throws RepositoryFileException
	{
		if ( this.resourceList == null || resourcesRead || fileData == null )
			return;
		
		this.resourceList.add(fileData);
	}

	
	// Methods from IJREMResourceLocator
	
	 public String resolveDesignPath( String modulePath, String designPath,
				Map<String, ? > appContext )
	 {
		 ISessionInfo si = getSessionInfo ( appContext );
		 String canonicalDesignPath = JremUtil.getCanonicalPath( designPath );
		// Paths that are absolute or start with '~' after canonicalization are returned without
		// resolving against the module.
		if ( JremUtil.isAbsolutePath( canonicalDesignPath )
					|| ( canonicalDesignPath.charAt( 0 ) == '~' ) )
		{
			return canonicalDesignPath;
		}

		String canonicalModulePath = JremUtil.getCanonicalPath( modulePath );

		// A missing app path is derived from the module path; then an app path or an app-relative
		// module path selects the app-aware resolve, and otherwise the design is taken relative to
		// the module's base folder.
		String appPath = si.getAppPath( );

		// Check app root path
		if ( JremUtil.isEmptyPath( appPath ) )
		{
			// Derive the app path from the volume app root when none is set
			String appRootPath = ReportEngineManager.getInstance( ).getVolumeManager( )
					.getVolumeAppPath( si );
			if ( !JremUtil.isEmptyPath( appRootPath ) )
				appPath = JremUtil.getAppPath( canonicalModulePath, appRootPath );
		}

		if ( appPath != null || JremUtil.isAppRelativePath( canonicalModulePath ) )
		{
			return JremUtil.resolvePath( appPath, JremUtil.getBaseFolder( canonicalModulePath ), 
					canonicalDesignPath );
		}

		return JremUtil.resolvePath( JremUtil.getBaseFolder( canonicalModulePath ), canonicalDesignPath );
	 }
	 
	 public String resolveResourcePath(String modulePath, String resourcePath, 
			 Map<String, ? > appContext)
	 {
		 ISessionInfo si = getSessionInfo ( appContext );
		 String appPath = si.getAppPath( );
		 // Without an app path, a name that is not app-relative resolves under the volume resource
		 // root; every other case resolves against the app path and the session's working folder.
		 if (appPath == null && !JremUtil.isAppRelativePath( resourcePath ))
		 {
			 return JremUtil.resolvePath( volumeManager.getVolumeReourcePath(si), 
					 resourcePath );
		 }
		 
		 return JremUtil.resolveResourcePath( appPath, si.getWorkingFolder(), 
				 resourcePath );
	 }
	
	 /**
	  * Any exception from the volume manager's mapping is swallowed and reported as a null path.
	  */
	 public String getPhysicalPath(String logicalPath, Map<String ,? > appContext)
	 {
		 ISessionInfo si = getSessionInfo ( appContext );
		 try
		 {
			 File file = volumeManager.getPhysicalPath(si, logicalPath);
			 
			 return file.getAbsolutePath( );
		 }
		 catch( Exception e)
		 {
			 
		 }
		 return null;
			 
	 }

	 public boolean isResourceExist( String logicalPath, Map<String ,? > appContext)
	 {
		 // Only whether the mapping returns a path is tested; this method does no file check of
		 // its own.
		 String physicalPath = getPhysicalPath(logicalPath, appContext );
		 return physicalPath != null;
	 }
	
	/**
	 * Same precedence as in getResourceFromVolumeManager: the map's session first, then the
	 * task's, and null when neither is present.
	 */
	private ISessionInfo getSessionInfo( Map<String ,? > appContext )
	{
		ISessionInfo si = (ISessionInfo) appContext.get( "JREMSessionInfo" );
		if ( si == null )
		{
			ITask task = (ITask) appContext.get( "JREMTask" );
			 
			if (task != null)
				si = task.getSessionInfo( );
		}
		return si;
	}
}
