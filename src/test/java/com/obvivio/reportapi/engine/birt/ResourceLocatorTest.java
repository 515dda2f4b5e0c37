/*
 * These tests run the BIRT engine against fresh copies of a test volume. They check how
 * ResourceLocator and DynamicResourceLocator map design-relative names to volume paths and
 * physical files, and how ReportDesignCacheManager opens designs and documents through them. Each
 * test builds its own volume folder and a task with working folder /Home. The task reaches the
 * locators through the app context under "JREMTask"; the dynamic locator also reads a SessionInfo
 * under "JREMSessionInfo". The assertions cover resolved paths, found URLs, the design cache's
 * resource list, the search-location flag, reuse of found URLs and the recording of repository
 * errors.
 */
package com.obvivio.reportapi.engine.birt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvivio.reportapi.engine.ITask;
import com.obvivio.reportapi.engine.birt.document.DocumentReference;
import com.obvivio.reportapi.engine.birt.document.ReportDocumentManager;
import com.obvivio.reportapi.enginemanager.IVolumeManager;
import com.obvivio.reportapi.enginemanager.ReportEngineManager;
import com.obvivio.reportapi.enginemanager.ResourceFileMetaData;
import com.obvivio.reportapi.enginemanager.SessionInfo;
import com.obvivio.repository.file.RepositoryFileException;
import com.obvivio.repository.file.VolumeFile;
import com.ibm.icu.util.ULocale;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.model.api.ModuleHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceLocatorTest
{
	/**
	 * The volume manager every locator here is built with, taken from the engine-manager
	 * singleton.
	 */
	private IVolumeManager volumeManager = ReportEngineManager.getInstance( ).getVolumeManager( );

	/** BIRT calls the locators once the engine is started. */
	@BeforeClass
	public static void startEngine( ) throws Exception
	{
		BirtUtil.getReportEngine( );
	}

	/**
	 * Stores the task under "JREMTask", the key the locators read it from.
	 */
	private static Map<String, Object> context( ITask task )
	{
		Map<String, Object> context = new HashMap<String, Object>( );
		context.put( "JREMTask", task );
		return context;
	}

	@Test
	public void designCacheOpensDesignWithLibraryFromVolumeResources( ) throws Exception
	{
		TestVolume volume = new TestVolume( "locate-library" );
		ITask task = volume.task( "/Home" );
		// Version 1 maps to the physical file named without a ";n" suffix.
		VolumeFile design = volume.file( "/Home/sales.rptdesign", 1 );
		ReportDesignCacheManager cache = ReportDesignCacheManager.getInstance( );

		IReportRunnable runnable = (IReportRunnable) cache.getReportDesign( task, design, true );
		File document = new File( volume.folder, "run.rptdocument" );
		TestVolume.run( runnable, document );
		String text = TestVolume.text( BirtUtil.getReportEngine( ).openReportDocument(
				document.getAbsolutePath( ) ) );
		assertTrue( text, text.contains( "Sales of the year" ) );
		// The cached entry lists the library it loaded by its logical volume path. A second
		// request returns the same runnable object.
		ArrayList<ResourceFileMetaData> resources = cache.getCachedDesign( task, design ).getResourceList( );
		assertEquals( "/Resources/common.rptlibrary", resources.get( 0 ).getLogicalPath( ) );
		assertSame( runnable, cache.getReportDesign( task, design, true ) );
	}

	@Test
	public void documentLocatorFindsMessageFilesOnVolume( ) throws Exception
	{
		TestVolume volume = new TestVolume( "locate-messages" );
		ITask task = volume.task( "/Home" );
		File document = new File( volume.folder, "run.rptdocument" );
		TestVolume.run( (IReportRunnable) ReportDesignCacheManager.getInstance( ).getReportDesign(
				task, volume.file( "/Home/sales.rptdesign", 1 ), false ), document );
		// The document run into the test folder is wrapped as the volume file /run.rptdocument and
		// opened for this volume's name.
		DocumentReference reference = ReportDocumentManager.getInstance( ).getReportDocumentByTask(
				null, new VolumeFile( "/run.rptdocument", document, 1 ), volume.name );

		// Opening the design from the document as "rptdocument" must still find the German message
		// file on the volume.
		IReportRunnable runnable = (IReportRunnable) ReportDesignCacheManager.getInstance( )
				.getReportDesign( task, reference, "rptdocument" );
		ReportDesignHandle design = (ReportDesignHandle) runnable.getDesignHandle( );
		assertEquals( "Guten Tag", design.getMessage( "greeting", ULocale.GERMANY ) );
	}

	@Test
	public void locatorsResolvePathsForTheirCallers( ) throws Exception
	{
		TestVolume volume = new TestVolume( "locate-paths" );
		Map<String, Object> context = context( volume.task( "/Home" ) );
		// Both null arguments leave this locator without a resource list or an exception list.
		ResourceLocator locator = new ResourceLocator( volumeManager, null, null );
		// "../Reports" climbs from /Home to /Reports. A bare resource name, however, resolves to
		// the volume's /Resources, not to /Home.
		assertEquals( "/Reports/x.rptdesign",
				locator.resolveDesignPath( "/Home/sales.rptdesign", "../Reports/x.rptdesign", context ) );
		assertEquals( "/Resources/common.rptlibrary",
				locator.resolveResourcePath( "/Home/sales.rptdesign", "common.rptlibrary", context ) );
		assertEquals( new File( volume.folder, "Resources/common.rptlibrary" ).getAbsolutePath( ),
				locator.getPhysicalPath( "/Resources/common.rptlibrary", context ) );
		// A missing file gives false rather than an exception.
		assertFalse( locator.isResourceExist( "/Resources/none.rptlibrary", context ) );

		// With application root /Apps/Sales, "~/" resolves against that root. "./" and bare design
		// names resolve against the design's own folder /Apps/Sales/r.
		context.put( "JREMSessionInfo", new SessionInfo( volume.name, "/Apps/Sales", "/Apps/Sales/r" ) );
		DynamicResourceLocator dynamic = new DynamicResourceLocator( volumeManager, null );
		assertEquals( "/Apps/Sales/img/a.png", dynamic.resolveResourcePath( "/Apps/Sales/r/x.rptdesign", "~/img/a.png", context ) );
		assertEquals( "/Apps/Sales/r/a.png", dynamic.resolveResourcePath( "/Apps/Sales/r/x.rptdesign", "./a.png", context ) );
		assertEquals( "/Apps/Sales/r/y.rptdesign", dynamic.resolveDesignPath( "/Apps/Sales/r/x.rptdesign", "y.rptdesign", context ) );
		assertTrue( dynamic.isResourceExist( "/Resources/common.rptlibrary", context ) );
	}

	@Test
	public void searchLocationFlagSkipsTheVolume( ) throws Exception
	{
		TestVolume volume = new TestVolume( "locate-flags" );
		Map<String, Object> context = context( volume.task( "/Home" ) );
		// Collects only WARNING records from ResourceLocator's logger, so the test can count the
		// warnings a lookup logs.
		final ArrayList<LogRecord> warnings = new ArrayList<LogRecord>( );
		Handler handler = new Handler( ) {

			public void publish( LogRecord record )
			{
				if ( record.getLevel( ) == Level.WARNING )
					warnings.add( record );
			}

			public void flush( )
			{
			}

			public void close( )
			{
			}
		};
		Logger.getLogger( ResourceLocator.class.getName( ) ).addHandler( handler );
		try
		{
			// With 6 under this key, both locators return null and ResourceLocator logs one
			// warning. Once the key is removed, both find the library, the dynamic one even from
			// an unrelated "file:/nowhere/" base.
			context.put( "birtResourceLocatorSearchLocation", Integer.valueOf( 6 ) );
			assertNull( new ResourceLocator( volumeManager, null, null ).findResource(
					"/Home/sales.rptdesign", "common.rptlibrary", context ) );
			assertEquals( 1, warnings.size( ) );
			assertNull( new DynamicResourceLocator( volumeManager, null ).findResource(
					"file:/nowhere/", "common.rptlibrary", context ) );

			context.remove( "birtResourceLocatorSearchLocation" );
			assertNotNull( new ResourceLocator( volumeManager, null, null ).findResource(
					"/Home/sales.rptdesign", "common.rptlibrary", context ) );
			assertNotNull( new DynamicResourceLocator( volumeManager, null ).findResource(
					"file:/nowhere/", "common.rptlibrary", context ) );
		}
		finally
		{
			// The handler is removed in finally because loggers are shared by name across tests.
			Logger.getLogger( ResourceLocator.class.getName( ) ).removeHandler( handler );
		}
	}

	@Test
	public void locatorKeepsFoundResourcesAndRecordsRepositoryErrors( ) throws Exception
	{
		TestVolume volume = new TestVolume( "locate-cache" );
		Map<String, Object> context = context( volume.task( "/Home" ) );
		ArrayList<Exception> exceptions = new ArrayList<Exception>( );
		// The third argument collects repository errors instead of letting them propagate.
		ResourceLocator locator = new ResourceLocator( volumeManager, null, exceptions );

		URL found = locator.findResource( "/Home/sales.rptdesign", "common.rptlibrary", context );
		// After the file is deleted, the same locator still returns the URL found first, so found
		// resources are kept per instance.
		assertTrue( new File( volume.folder, "Resources/common.rptlibrary" ).delete( ) );
		assertEquals( found, locator.findResource( "/Home/sales.rptdesign", "common.rptlibrary", context ) );
		assertTrue( exceptions.isEmpty( ) );

		// A missing library gives null and appends a RepositoryFileException to the list.
		assertNull( locator.findResource( "/Home/sales.rptdesign", "none.rptlibrary", context ) );
		assertTrue( exceptions.get( 0 ) instanceof RepositoryFileException );
	}

	@Test
	public void messageFileFallsBackToTheBaseBundle( ) throws Exception
	{
		TestVolume volume = new TestVolume( "locate-locale" );
		ITask task = volume.task( "/Home" );
		ModuleHandle design = ( (IReportRunnable) ReportDesignCacheManager.getInstance( )
				.getReportDesign( task, volume.file( "/Home/sales.rptdesign", 1 ), true ) )
				.getDesignHandle( ).getModuleHandle( );
		// Asked for the bundle "messages", the locator returns the base messages.properties on the
		// volume.
		URL url = new DynamicResourceLocator( volumeManager, null ).findResource( design, "messages", 5,
				context( task ) );
		assertEquals( new File( volume.folder, "Resources/messages.properties" ).toURI( ).toURL( ), url );
	}
}
