/*
 * Opens BIRT designs and caches them in two synchronized maps, one persistent and one transient.
 * Each entry is keyed by the volume, object ID, logical path and version of its file, and is
 * stamped with the physical file's last-modified time. A lookup returns the cached runnable only
 * while that time is unchanged; otherwise the design is opened again and its entry replaced.
 * Report designs are opened through the shared BIRT engine with a resource locator passed in the
 * options, and datamart designs become datamart runnables on the physical path. Designs read out
 * of a report document are cached in the transient map under the document's key.
 */
package com.obvivio.reportapi.engine.birt;

import com.obvivio.birt.report.engine.api.DatamartRunnable;
import com.obvivio.reportapi.engine.ITask;
import com.obvivio.reportapi.engine.JremUtil;
import com.obvivio.reportapi.engine.birt.document.DocumentReference;
import com.obvivio.reportapi.engine.birt.document.ReportDocument;
import com.obvivio.reportapi.enginemanager.ReportEngineManager;
import com.obvivio.reportapi.enginemanager.ResourceFileMetaData;
import com.obvivio.repository.file.IInputRepositoryFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.core.archive.compound.ArchiveReader;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IRunnable;
import org.eclipse.birt.report.model.api.ModuleOption;

/**
 * Keeps the opened designs, persistent and transient apart, each under the key of its file; an
 * entry is reused while its file's last-modified time is unchanged.
 */
public class ReportDesignCacheManager
{
	private static ReportDesignCacheManager instance;

	/**
	 * Holds entries put with isPersistentDesign true; getCachedDesign looks here before the
	 * transient map.
	 */
	private Map<String, TransientReportDesignFile> reportDesigns = Collections
			.synchronizedMap( new HashMap<String, TransientReportDesignFile>( ) );

	/**
	 * Holds transient design files and designs read out of report documents.
	 */
	private Map<String, TransientReportDesignFile> transientReportDesigns = Collections
			.synchronizedMap( new HashMap<String, TransientReportDesignFile>( ) );

	public static synchronized ReportDesignCacheManager getInstance( )
	{
		if ( instance == null )
			instance = new ReportDesignCacheManager( );
		return instance;
	}

	/**
	 * @return the runnable of a report design, or of a datamart design (.datadesign)
	 */
	public IRunnable getReportDesign( ITask task, IInputRepositoryFile designFile,
			boolean isPersistentDesign ) throws IOException, BirtException
	{
		// The key carries the version, so a new version of the file gets its own entry, e.g.
		// "vol:id:/a/b.rptdesign;3".
		String key = getKey( task, designFile );
		long lastModified = new File( designFile.getPhysicalFilePath( ) ).lastModified( );
		TransientReportDesignFile entry = getCache( isPersistentDesign ).get( key );
		// The times are compared for equality, so any change of the timestamp, earlier or later,
		// makes the entry stale.
		if ( entry != null && entry.getLastModifiedTime( ) == lastModified )
			return entry.getReportDesignFile( );

		BIRTReportType type = BIRTReportType.fromFileType( designFile.getFileType( ) );
		ArrayList<ResourceFileMetaData> resourceList = new ArrayList<ResourceFileMetaData>( );
		IRunnable design;
		// Chosen by extension: "data" or "datadesign" in any case means DATAMART, and anything
		// else is opened as a report design.
		if ( type == BIRTReportType.DATAMART )
		{
			design = new DatamartRunnable( designFile.getPhysicalFilePath( ) );
		}
		else
		{
			// The locator is handed resourceList, and that same list is stored in the cache entry
			// below.
			ResourceLocator locator = new ResourceLocator( ReportEngineManager.getInstance( )
					.getVolumeManager( ), resourceList, new ArrayList<Exception>( ) );
			InputStream in = new FileInputStream( designFile.getPhysicalFilePath( ) );
			try
			{
				design = BirtUtil.getReportEngine( ).openReportDesign( designFile.getLogicalPath( ),
						in, getOptions( task, locator ) );
			}
			finally
			{
				// Closed in finally, so the stream is released even when opening throws; nothing
				// is cached in that case.
				in.close( );
			}
			locator.setResourcesRead( );
		}
		// The put replaces any stale entry under the key. The lookup and the put are separate map
		// calls, so two callers that miss at once each open the design, and the later put stays.
		getCache( isPersistentDesign ).put( key, new TransientReportDesignFile( key, lastModified,
				design, task.getVolumeName( ), resourceList, isPersistentDesign, type, null ) );
		return design;
	}

	/**
	 * @return the design stored in the document, cached as a transient design under the
	 *         document's key
	 */
	public IRunnable getReportDesign( ITask task, DocumentReference document, String fileType )
			throws IOException, BirtException
	{
		ReportDocument reportDocument = document.getReportDocument( );
		String key = reportDocument.getKey( );
		long lastModified = new File( reportDocument.getPhysicalPath( ) ).lastModified( );
		// Only the transient map is consulted here, whatever kind the document is.
		TransientReportDesignFile entry = transientReportDesigns.get( key );
		if ( entry != null && entry.getLastModifiedTime( ) == lastModified )
			return entry.getReportDesignFile( );

		ArrayList<ResourceFileMetaData> resourceList = new ArrayList<ResourceFileMetaData>( );
		DynamicResourceLocator locator = new DynamicResourceLocator( ReportEngineManager
				.getInstance( ).getVolumeManager( ), resourceList );
		// The document is read through an ArchiveReader over the ReportDocument's shared archive,
		// which that class opens on first use.
		IReportDocument opened = BirtUtil.getReportEngine( ).openReportDocument(
				reportDocument.getPhysicalPath( ),
				new ArchiveReader( reportDocument.getArchiveFile( ) ), getOptions( task, locator ) );
		IRunnable design = opened.getReportRunnable( );
		// The runnable is kept after the opened document is closed.
		opened.close( );
		locator.setResourcesRead( );
		transientReportDesigns.put( key, new TransientReportDesignFile( key, lastModified, design,
				task.getVolumeName( ), resourceList, false, BIRTReportType.fromFileType( fileType ),
				null ) );
		return design;
	}

	/**
	 * @return the cached entry of the design file, persistent or transient, or null
	 */
	public TransientReportDesignFile getCachedDesign( ITask task, IInputRepositoryFile designFile )
	{
		String key = getKey( task, designFile );
		TransientReportDesignFile entry = reportDesigns.get( key );
		// When a key is in both maps, the persistent entry is returned.
		return entry != null ? entry : transientReportDesigns.get( key );
	}

	public void removeReportDesign( String key )
	{
		reportDesigns.remove( key );
	}

	public void removeTransientReportDesign( String key )
	{
		transientReportDesigns.remove( key );
	}

	private Map<String, TransientReportDesignFile> getCache( boolean isPersistentDesign )
	{
		return isPersistentDesign ? reportDesigns : transientReportDesigns;
	}

	private String getKey( ITask task, IInputRepositoryFile designFile )
	{
		// With no qualifier, the key ends in ";version".
		return JremUtil.constructKey( designFile.getObjectID( ), designFile.getLogicalPath( ),
				designFile.getVersion( ), null, task.getVolumeName( ) );
	}

	/**
	 * BIRT hands these options to the resource locator as its appContext.
	 */
	private Map<String, Object> getOptions( ITask task, Object locator )
	{
		Map<String, Object> options = new HashMap<String, Object>( );
		options.put( ModuleOption.RESOURCE_LOCATOR_KEY, locator );
		options.put( "JREMTask", task );
		options.put( "JREMSessionInfo", task.getSessionInfo( ) );
		return options;
	}
}
