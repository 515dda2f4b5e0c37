/*
 * Resolves resource names used by BIRT report designs to URLs and to logical or physical
 * repository paths, and loads datamart designs for a task. findResource passes to getURL, which
 * reads the session and task from the appContext and returns a name that is already an absolute
 * URL unchanged. Any other name is searched in the repository, then the BIRT resource folder, then
 * the resources bundle, as far as the search-location bits allow. Successful lookups are cached
 * per instance by name. Repository and datamart files that are found are appended to the caller's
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
import com.obvivio.reportapi.engine.birt.document.ReportDocumentManager;
import com.obvivio.reportapi.enginemanager.ISessionInfo;
import com.obvivio.reportapi.enginemanager.IVolumeManager;
import com.obvivio.reportapi.enginemanager.ReportEngineManager;
import com.obvivio.reportapi.enginemanager.ResourceFileMetaData;
import com.obvivio.repository.RepositoryException;
import com.obvivio.repository.file.IInputRepositoryFile;
import com.obvivio.repository.file.RepositoryFileException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.model.api.BundleFactory;
import org.eclipse.birt.report.model.api.DefaultResourceLocator;
import org.eclipse.birt.report.model.api.ModuleHandle;

/**
 * This is the Resource Locator class for Engine.
 */
public class ResourceLocator extends DefaultResourceLocator implements IActuateResourceLocator, IJREMResourceLocator
{
	private static Logger logger = Logger.getLogger( ResourceLocator.class.getName( ) );
	/**
	 * Controls whether transient datamart design files found by findDatamart are recorded; this
	 * class never reassigns it.
	 */
	private static boolean includeDataDesignResource = true ;
	/**
	 * Controls whether datamart data files are recorded; while false, those files never reach
	 * resourceList.
	 */
	private static boolean includeDataMartResource = false ;
	
	/**
	 * The constructor dereferences this, so it must not be null; path resolution and repository
	 * lookups go through it.
	 */
	protected IVolumeManager volumeManager = null;
	
	/**
	 * Caller-owned list that receives metadata for each repository or datamart file consulted;
	 * when null, nothing is recorded.
	 */
	protected ArrayList<ResourceFileMetaData> resourceList = null;
	
	/**
	 * Caller-owned list that collects repository exceptions from lookups that ended with no URL;
	 * may be null.
	 */
	protected ArrayList<Exception> exceptionList = null;
	
	/**
	 * Keyed by the resource name alone, not the design path, so a name resolved once returns the
	 * same URL for every later design served by this instance; misses are not stored and are
	 * searched again each time.
	 */
	protected Map<String, URL> cachedResults = new HashMap<String, URL>( );
	
	/**
	 * Once set, both addResourceList overloads stop appending.
	 */
	protected boolean resourcesRead = false;
	
	/**
	 * The path of BIRT default resources.
	 */
	protected String birtResourcePath;
	
    public ResourceLocator(IVolumeManager volumeManager, ArrayList<ResourceFileMetaData> resourceList, ArrayList<Exception> exceptionList) 
	{
    	super( );
		
		this.volumeManager = volumeManager;
		this.resourceList = resourceList;
		this.exceptionList = exceptionList;
		
		// Read once here; getURLForFolderResource and the not-found log message use this value.
		birtResourcePath = volumeManager.getBIRTResourcePath();
	}

	/**
     * Looks up the specified url in resource folder by the resource locator.
     * @param reportFileName the path of the report design file
     * @param fileName the file name at url
     * @param appContext appContext aim to save the context values
     * @return the specified URL or Null if the corresponding resource is not found
     */
    private URL getURL(String reportFileName, String fileName, Map appContext )
    {
    	if ( appContext == null )
    	{
    		logger.warning( "The appContext passed in for resource locator is null" );	
			return null;
    	}
    	// A cached name is returned before the session check, so it still resolves when this
    	// appContext carries no session.
    	if(cachedResults.containsKey(fileName)){
    		return cachedResults.get(fileName);
    	}
    	
    	// The session comes from the appContext entry, else from the task's session; with neither,
    	// the lookup gives a null URL.
    	ISessionInfo sessionInfo = (ISessionInfo)appContext.get("JREMSessionInfo");
    	ITask task = (ITask)appContext.get("JREMTask");
    	if ( sessionInfo == null)
    	{
    		if( task != null)
    		{
    			sessionInfo = task.getSessionInfo( );
    		}
    		if ( sessionInfo == null)
    		{
    			logger.warning( "The sessionInfo in ResourceLocator is null. Returning null URL" );	
    			return null;
    		}
    	}
    	
    	String fileNameToResolve = fileName ;
        // A name that parses as a URL with a protocol, such as file:/res/a.properties, is cached
        // and returned unchanged; a plain name such as lib/a.rptlibrary throws inside
        // getOriginalURL and goes on to the search below.
        URL url = getOriginalURL(fileName ) ;
    	if ( url != null )
    	{
    		String protocol = url.getProtocol( );
    		if ( protocol.trim( ).length( ) == 0 )
    		{
    			// With an empty protocol, only the URL's file part is used for the repository
    			// search.
    			fileNameToResolve = url.getFile( ) ;
    		}
    		else
    		{
    			if ( logger.isLoggable( Level.FINEST ) )
    			{
    				logger.finest( "File name: " + fileName + " is resolved to URL: " + url.toString( ) );	
    			}
    			cachedResults.put(fileName, url);
        		return url ;
    		}
    	}
    	
    	RepositoryException repositoryException = null;
    	// Reset so that a URL with an empty protocol does not count as a result of the search.
    	url = null;
        boolean dolookupInRepository = true;
        boolean dolookupInBIRTResource = true;
        boolean dolookupInBundle = true;
        // bit flags: 0x10 repository, 0x2 bundle, 0x4 BIRT resource folder
        Integer resourceLocatorSearchLocation = (Integer) appContext.get("birtResourceLocatorSearchLocation");
        // When the value is absent, all three sources stay on; for example 0x14 turns off only the
        // bundle, and 0x6 turns off only the repository.
        if (resourceLocatorSearchLocation != null)
        {
            int rsLocValue = resourceLocatorSearchLocation.intValue();
            if ((rsLocValue & 0x10) == 0){
            	dolookupInRepository = false;
            }
            if ((rsLocValue & RESOURCE_BUNDLE) == 0){
            	dolookupInBundle = false;
            }
            if ((rsLocValue & RESOURCE_FOLDER) == 0){
            	dolookupInBIRTResource = false;
            }
        }
        
        // The repository is searched only when the volume manager reports a logical resource path
        // for this session and the repository bit allows it.
        if ( volumeManager.isResourcePathLogical( sessionInfo ) 
        		&& dolookupInRepository
           )
    	{
           	try
        	{
           		url = getURLForRepositoryResource( reportFileName, fileNameToResolve, sessionInfo, task );
        	}
        	catch ( RepositoryException e1 )
        	{
        		// Kept for logging; url stays null, so the fallbacks below still run.
        		repositoryException = e1;
        	}
    		
    	}
        // The folder and bundle fallbacks, folder first, use the original fileName rather than the
        // name stripped from an empty-protocol URL.
        if( (url == null || repositoryException != null) )
        {
        	if (dolookupInBIRTResource)
        	{
        		url = getURLForFolderResource( fileName );
        	}
        	if ((url == null) && (dolookupInBundle))
        	{
        		url = getURLForBundleResource( fileName );
        	}
        }		
        
		log( url, fileName,
                repositoryException );
		
		// Only hits are cached.
		if(url != null){
			cachedResults.put(fileName, url);
		}
		return url;
    }
    
    //get application path (default location)
    protected String getAppPath( ISessionInfo sessionInfo, String designPath )
	{
		// The session's own app path wins; otherwise the volume app path is combined with the
		// design path through JremUtil.getAppPath; the result is null when both are empty.
		String appPath = sessionInfo.getAppPath( );
		if ( !JremUtil.isEmptyPath( appPath ) )
		{
			return appPath;
		}
		
		// Get the Application path from volumeManager.getVolumeAppPath
		String path = volumeManager.getVolumeAppPath(sessionInfo);
		if ( !JremUtil.isEmptyPath( path ) )
		{
			return JremUtil.getAppPath( designPath, path );
		}
		
		return null;
	}
    
    //get the logical path of the resource file
    public String getLogicalPath(ISessionInfo sessionInfo, String designPath, String resourcePath)
    {
    	// The app path is fetched before the design path is rewritten, because an app-relative
    	// design path is resolved against it.
    	String appPath = getAppPath( sessionInfo, designPath );
    	//get the real design path by eliminate ~/
    	if ( JremUtil.isAppRelativePath( designPath ) )
    	{
    		designPath = JremUtil.resolvePath( appPath, designPath );
    	}
    	
    	if ( JremUtil.isEmptyPath( appPath ) )
		{
        	// appPath is null
        	// If the "Application path on Volume" setting is empty,
        	// the resource path is specified in one of the following ways:
        	// 1. Starts from /
        	// 2. ../ or ./
        	// The hint(an existing path in backend) will be a
        	// relative path to the root of the volume.
    		String path = volumeManager.getVolumeReourcePath(sessionInfo);
    		// The volume resource path and the resource name are joined with one slash and then
    		// passed through JremUtil.getCanonicalPath.
    		return JremUtil.getCanonicalPath(path + '/' + resourcePath);
		}
		else
		{
			//appPath is not null
			if ( JremUtil.isDotRelativePath( resourcePath ) )
			{
        		// Dot-relative names resolve against the design's own folder; any other name
        		// resolves against the app path.
        		return JremUtil.resolvePath( JremUtil.getBaseFolder(designPath),
        				resourcePath );
			}
        	else
        	{
        		return JremUtil.resolvePath( appPath, resourcePath );
        	}
		}
    }
    
    
	private URL getOriginalURL( String fileName )
    {
    	// A name without a protocol lands in the empty catch and yields null, which getURL treats
    	// as a plain name to search for.
    	URL url = null;
        try
        {
        	url = new URL( fileName );
        }
        catch ( MalformedURLException e )
        {
        }
        
        return url;
    }
    
    private void log( URL url, String fileName,
              RepositoryException e )
    {
    	if ( url == null )
        {
            Level logLevel = Level.WARNING ;
            // A missing properties file is logged at INFO; any other missing resource is logged at
            // WARNING.
            if( JremUtil.isPropertieFile(fileName) )
            {
            	logLevel = Level.INFO ;
            }
            logger.log( logLevel, "Cannot find resource '"
                    + fileName + "' in repository, default resource location '"
                    + birtResourcePath + "', and the fragment resource location." );
            // The repository exception is recorded and logged only when the whole lookup ended
            // without a URL.
            if(e != null)
            {
            	if(exceptionList != null)
            	{
            		exceptionList.add(e);
            	}
        		logger.log( logLevel,
                        ExceptionUtil.encapsulatedExceptionString( e ) );
            }
        }
        else
        {
            if ( logger.isLoggable( Level.FINEST ) )
            {
                logger.finest( "File name: " + fileName + " is resolved to URL: "
                        + url.toString( ) );
            }
        }
    }
    
    /**
     * Gets the URL from repository.
     * @param reportFileName the path of design file
     * @param fileName the name of the file
     * @param sessionInfo the session info
     * @param task the current task, may be null
     * @return the URL of resource file in repository
     * @throws RepositoryException 
     */
    private URL getURLForRepositoryResource( String reportFileName, String fileName,
    		ISessionInfo sessionInfo, ITask task ) throws RepositoryException
    {
    	// The logical path is built the same way as in resolveResourcePath.
    	String logicalPath = getLogicalPath( sessionInfo, reportFileName, fileName );
    	String filePath = null;
    	ResourceFileMetaData resourceFileInfo = null;
    	// With a task, the lookup runs under the task's auth ID and volume; a null result leaves
    	// filePath null, and the method then returns a null URL.
    	if ( task != null )
    	{
    		String runAs = task.getAuthID( );
    		String volumnName = task.getVolumeName( );
    		resourceFileInfo = volumeManager.getPhysicalPath(sessionInfo,
					logicalPath, runAs, volumnName);
			if ( resourceFileInfo != null )
			{
				filePath = resourceFileInfo.getAbsolutePath( );
			}
    	}
    	else 
    	{
    		// Without a task, only the session picks the physical file.
    		if ( sessionInfo != null )
    		{
    			resourceFileInfo = volumeManager.getPhysicalPath( sessionInfo, logicalPath );
    			filePath = resourceFileInfo.getAbsolutePath();
    		}
    		else
    		{
    			logger.warning( "Task and sessionInfo in ResourceLocator are null" );
    		}
    	}
    	// The file is recorded before the URL is built; addResourceList ignores a null entry.
    	addResourceList(resourceFileInfo);
		return convertToURL( filePath);
    }
    
    public URL getURLForFolderResource( String fileName )
    {
    	// Resolved relative to the BIRT resource folder; a missing or unreadable file gives null.
    	File file = new File( birtResourcePath, fileName );
		return file.canRead( ) ? convertToURL( file.getAbsolutePath( ) ) : null;
    }
    
    public URL getURLForBundleResource( String fileName )
    {
    	// Looks the name up inside the org.eclipse.birt.resources bundle through BIRT's
    	// BundleFactory.
    	return BundleFactory.getBundleFactory( )
		.getBundleResource( "org.eclipse.birt.resources", fileName );
    }
    
    private URL convertToURL( String filePath )
    {
    	if ( filePath != null )
    	{
    		try
			{
    			// Builds a file URL with an empty host and the path as given; for example
    			// /res/a.properties becomes file:/res/a.properties.
    			return new URL( "file", "", filePath );
			}
			catch ( MalformedURLException e )
			{
				logger.warning( "Failed to construct URL. Resource Path: " + filePath );
			}
    	}
		return null;
    }

    @SuppressWarnings( "unchecked" )
    public URL findResource( ModuleHandle moduleHandle, String kind, int resourceType,
            Map appContext )
    {
    	// resourceType is ignored; only the module's file name and the name are passed on.
    	return findResource( moduleHandle.getFileName( ), kind, appContext );
    }
    
	@Override
	public URL findResource(String reportFileName, String kind, Map appContext) 
	{
		// Here kind is the resource name to resolve.
		return getURL( reportFileName, kind, appContext );
	}
	
	@SuppressWarnings( "unchecked" )
	public URL findResource( ModuleHandle moduleHandle, String name, int type )
	{
		// Always throws; lookups must use the overloads that take an appContext.
		throw new UnsupportedOperationException( "deprecate method" );
	}
	
	public void setResourcesRead( )
	{
		// Freezes resourceList for the rest of this instance's life.
		this.resourcesRead = true;
	}
	
	public DataMartHandle findDatamart( ModuleHandle moduleHandle, String datamartLink,
			int version, String versionType, Map appContext ) throws BirtException
	{
		DataMartHandle datamartDesignHandle = null ;
		Object datamartRunnable  = null ;
		// Both branches need the task, so a missing task fails before any lookup.
		ITask task = (ITask)appContext.get("JREMTask");
    	if ( task == null )
    	{
    		throw new BirtException( "The task in appContext can not be null" );
    	}
    	ISessionInfo sessionInfo = task.getSessionInfo( );
		// The versioned branch runs only for document operation tasks; the version type is
		// compared without regard to case.
		if(task instanceof IReportDocumentOperationTask && 
				 ("specificVersion".equalsIgnoreCase(versionType) || 
						 "latest".equalsIgnoreCase(versionType)))
		{
			IReportDocumentOperationTask reportDocumentOperationTask = (IReportDocumentOperationTask)task ;
			IJREMContext context = null ;
			IInputRepositoryFile file = null ;
			boolean specificVersion = false ;
			if("specificVersion".equalsIgnoreCase(versionType))
			{
				specificVersion = true ;
			}
			try{
			    // For a version type of latest, specificVersion stays false and the version number
			    // is passed along unchanged.
			    file = volumeManager.getDatamartDataFile(datamartLink, sessionInfo, specificVersion, version);
				if(includeDataMartResource)addResourceList(file);
				context = reportDocumentOperationTask.getJREMContext() ;
				// The datamart design is taken from the runnable of the datamart document stored
				// in the report document.
				datamartRunnable = ReportDocumentManager.getInstance( ).getReportDocumentByTask(context, file, sessionInfo.getVolumeName())
						.getDatamartDocument(reportDocumentOperationTask).getDatamartRunnable( );
				datamartDesignHandle =  ((IDatamartRunnable)datamartRunnable).getDatamartDesign( );
		    }
			catch( Exception e )
			{
				// The message shows the version number, for example (version:3), or
				// (version:latest) when no specific version was asked for.
				String versionNumStr = Integer.toString(version);
				if(!specificVersion)
				{
					versionNumStr = "latest" ;
				}
					
				String errorMessage = "Error getting datamart document file :" + datamartLink + "(version:" + versionNumStr + ") "+ e.getLocalizedMessage( ) + "\r\n" ;
				logger.severe( errorMessage );
				logger.severe(ExceptionUtil.getStackTrace( e ));
				// Only the message is carried forward; the cause is logged above but not chained.
				throw new BirtException( errorMessage );
			}	
			
		}
		else if ( "transient".equalsIgnoreCase( versionType ) )
		{

			// A transient datamart is loaded as a design file through the report design cache.
			ReportDesignCacheManager reportDesignCacheManager = null;
			IInputRepositoryFile file = null ;
			try
			{
				file = volumeManager.getDatamartDesignFile( datamartLink,  sessionInfo);
				if(includeDataDesignResource)addResourceList(file);
				reportDesignCacheManager = ReportDesignCacheManager.getInstance( );
				datamartRunnable =  reportDesignCacheManager.getReportDesign(task, file, false);
				datamartDesignHandle = ((IDatamartRunnable)datamartRunnable).getDatamartDesign( ) ;
			}
			catch ( Exception e )
			{
				String message = "Error getting data design file :" + datamartLink + " "+ e.getLocalizedMessage( ) + "\r\n" ;
				logger.severe( message );
				logger.severe(ExceptionUtil.getStackTrace(e));
				throw new BirtException( message );
			}
		}
		// The result is null when neither branch matched, for example latest with a task that is
		// not a document operation task, or an unknown version type.
		return datamartDesignHandle ;
	}

	public DataMartHandle findDatamart( ModuleHandle handle, String kind,
			int resourceType, String resourceSubType ) throws BirtException
	{
		// This overload always returns null.
		return null;
	}
	/**
	 * add additional resource info to resourceList 
	 */
	protected void addResourceList(IInputRepositoryFile resourceFileInfo) throws RepositoryFileException
	{
		// Appends only while the list exists, has not been frozen, and the entry is not null.
		if(resourceList != null
				&& !resourcesRead
				&& resourceFileInfo !=null
				
			)
		{
			// The repository file is reduced to its physical path, logical path and version.
			ResourceFileMetaData resourceFileMetaData = new ResourceFileMetaData(resourceFileInfo.getPhysicalFilePath(), resourceFileInfo.getLogicalPath(), resourceFileInfo.getVersion());
			resourceList.add(resourceFileMetaData) ;
		}
	}
	/**
	 * add additional resource info to resourceList 
	 */
	protected void addResourceList(ResourceFileMetaData resourceFileInfo) throws RepositoryFileException
	{
		if( resourceList != null
			&& !resourcesRead
			&& resourceFileInfo != null
		  )
		{
			resourceList.add(resourceFileInfo) ;
		}
	}
	
	private ISessionInfo getSessionInfo( Map appContext )
	{
		// Uses the same fallback as getURL but without logging, so the result may be null.
		ISessionInfo sessionInfo = (ISessionInfo)appContext.get("JREMSessionInfo");
    	if ( sessionInfo == null)
    	{
    		ITask task = (ITask)appContext.get("JREMTask");
    		if( task != null)
    		{
    			sessionInfo = task.getSessionInfo( );
    		}
    	}
    	return sessionInfo;
	}

	public String resolveResourcePath( String designPath, String fileName,
			Map<String, ?> appCtx )
	{
		// Gives the same logical path that repository lookups use.
		ISessionInfo sessionInfo = getSessionInfo(appCtx);
		return getLogicalPath( sessionInfo, designPath, fileName );	
	}

	public String resolveDesignPath( String baseDesignPath, String designPath,
			Map<String, ?> appCtx )
	{
		ISessionInfo sessionInfo = getSessionInfo(appCtx);
		// get the canonical path for design path
		designPath = JremUtil.getCanonicalPath( designPath );
		
		// if file is an absolute path or startsWith ~, it can be get from resource directly
		if ( JremUtil.isAbsolutePath( designPath )
				|| designPath.charAt(0) == '~' )
		{
			 return designPath;
		}
			// get the canonical path and resolved path for design base path
		baseDesignPath = JremUtil.getCanonicalPath( baseDesignPath );
		// The base path is canonicalized before the app path is derived from it.
		String appPath = getAppPath(sessionInfo, baseDesignPath);
		if(JremUtil.isEmptyPath(appPath))
		{
			// Get the Application path from the volume manager of the engine manager
			String volumeAppPath = ReportEngineManager.getInstance().getVolumeManager().getVolumeAppPath(sessionInfo);
			if( !JremUtil.isEmptyPath(volumeAppPath))
			{
				appPath = JremUtil.getAppPath(baseDesignPath, volumeAppPath);
			}
		}
		// The test checks for null rather than emptiness, and also sends app-relative base paths
		// to the three-argument resolve.
		if(appPath == null && !JremUtil.isAppRelativePath( baseDesignPath ))
		{
			//appPath is null and relative path is not based in application path.
			designPath = JremUtil.resolvePath( JremUtil.getBaseFolder( baseDesignPath ), designPath );
		}
		else
		{
			//appPath is not null || relative path is based in application path.
			designPath = JremUtil.resolvePath(appPath, JremUtil.getBaseFolder( baseDesignPath ), designPath);
		}
		return designPath;
	}

	public String getPhysicalPath( String fileName, Map<String, ?> appCtx )
	{
		ISessionInfo sessionInfo = getSessionInfo(appCtx);
		try
		{
			// Any failure, including a lookup that returns null, yields null.
			return volumeManager.getPhysicalPath(sessionInfo, fileName).getAbsolutePath();
		}
		catch ( Exception e )
		{
			return null;
		}	
	}

	public boolean isResourceExist( String fileName, Map<String, ?> appCtx )
	{
		// A resource counts as existing exactly when its physical path can be resolved.
		return (getPhysicalPath(fileName,appCtx) != null);
	}
}
