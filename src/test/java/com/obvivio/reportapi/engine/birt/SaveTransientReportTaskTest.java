/*
 * These tests check SaveTransientReportTask, which writes a transient report document to a volume
 * file, and the datamart lookups of both locators. A document is run from the volume's design into
 * target and handed to the task as its report file, then saved to /Home/saved.rptdocument. The
 * saved archive is reopened through ReportDocumentManager and compared with the original by page
 * count and rendered text. Further tests cover a report file that is not a document, a missing
 * document, and how the version type picks the datamart file.
 */
package com.obvivio.reportapi.engine.birt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvivio.birt.report.model.api.DataMartHandle;
import com.obvivio.reportapi.engine.birt.document.ReportDocumentManager;
import com.obvivio.reportapi.enginemanager.JREMException;
import com.obvivio.reportapi.enginemanager.ReportEngineManager;
import com.obvivio.reportapi.enginemanager.ResourceFileMetaData;
import com.obvivio.repository.file.VolumeFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.birt.core.archive.compound.ArchiveReader;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.junit.Test;

public class SaveTransientReportTaskTest
{
	@Test
	public void savesTransientDocumentOnVolume( ) throws Exception
	{
		TestVolume volume = new TestVolume( "save" );
		SaveTransientReportTask task = volume.task( "/Home" );
		File transientFile = new File( "target/transient.rptdocument" );
		TestVolume.run( (IReportRunnable) ReportDesignCacheManager.getInstance( ).getReportDesign(
				task, volume.file( "/Home/sales.rptdesign", 1 ), false ), transientFile );
		// The report file's logical path is /transient.rptdocument, while its physical file stays
		// under target.
		task.setReportFile( new VolumeFile( "/transient.rptdocument", transientFile, 1 ) );
		VolumeFile output = volume.file( "/Home/saved.rptdocument", 1 );
		task.setOutputFile( output );

		task.doTask( );

		IReportEngine engine = BirtUtil.getReportEngine( );
		// The saved document is read through an ArchiveReader over the archive that
		// ReportDocumentManager opens for the output file, not by opening its path directly.
		IReportDocument saved = engine.openReportDocument( output.getPhysicalFilePath( ),
				new ArchiveReader( ReportDocumentManager.getInstance( ).getReportDocumentByTask( null,
						output, volume.name ).getReportDocument( ).getArchiveFile( ) ),
				new HashMap<String, Object>( ) );
		IReportDocument original = engine.openReportDocument( transientFile.getAbsolutePath( ) );
		assertEquals( original.getPageCount( ), saved.getPageCount( ) );
		String text = TestVolume.text( saved );
		assertTrue( text, text.contains( "Sales of the year" ) );
		assertEquals( TestVolume.text( original ), text );
	}

	@Test
	public void otherTypesAreLeftAloneAndFailuresAre17057( ) throws Exception
	{
		TestVolume volume = new TestVolume( "save-other" );
		SaveTransientReportTask task = volume.task( "/Data" );
		VolumeFile output = volume.file( "/Home/saved.rptdocument", 1 );
		task.setOutputFile( output );
		// Version 2 maps to the physical file sales.data;2. Saving a report file that is not a
		// document leaves no output file behind.
		task.setReportFile( volume.file( "/Data/sales.data", 2 ) );
		task.doTask( );
		assertFalse( new File( output.getPhysicalFilePath( ) ).exists( ) );

		// A missing document fails with JREMException code 17057.
		task.setReportFile( volume.file( "/Home/none.rptdocument", 1 ) );
		try
		{
			task.doTask( );
			fail( );
		}
		catch ( JREMException e )
		{
			assertEquals( 17057, e.getErrorCode( ) );
		}
	}

	@Test
	public void locatorsFindDatamartsOnVolume( ) throws Exception
	{
		TestVolume volume = new TestVolume( "datamart" );
		Map<String, Object> context = new HashMap<String, Object>( );
		context.put( "JREMTask", volume.task( "/Data" ) );
		// "specificVersion" with version 1 picks sales.data;1. "transient" with version 0 picks
		// the unsuffixed sales.datadesign.
		DataMartHandle handle = new DynamicResourceLocator( ReportEngineManager.getInstance( )
				.getVolumeManager( ), null ).findDatamart( null, "sales.data", 1, "specificVersion", context );
		assertTrue( handle.getFileName( ).endsWith( "sales.data;1" ) );
		handle = new ResourceLocator( ReportEngineManager.getInstance( ).getVolumeManager( ), null,
				null ).findDatamart( null, "sales.datadesign", 0, "transient", context );
		assertTrue( handle.getFileName( ).endsWith( "sales.datadesign" ) );
	}

	@Test
	public void versionTypesAndMissingTask( ) throws Exception
	{
		TestVolume volume = new TestVolume( "datamart-versions" );
		Map<String, Object> context = new HashMap<String, Object>( );
		context.put( "JREMTask", volume.task( "/Data" ) );
		ArrayList<ResourceFileMetaData> resources = new ArrayList<ResourceFileMetaData>( );
		ResourceLocator locator = new ResourceLocator( ReportEngineManager.getInstance( )
				.getVolumeManager( ), resources, null );

		assertTrue( locator.findDatamart( null, "sales.data", 1, "specificVersion", context )
				.getFileName( ).endsWith( "sales.data;1" ) );
		// "latest" ignores the version argument 1 and returns the highest file, sales.data;2.
		assertTrue( locator.findDatamart( null, "sales.data", 1, "latest", context )
				.getFileName( ).endsWith( "sales.data;2" ) );
		assertTrue( locator.findDatamart( null, "sales.datadesign", 0, "transient", context )
				.getFileName( ).endsWith( "sales.datadesign" ) );
		// Of the three lookups, only the transient one added an entry to the resource list.
		assertEquals( 1, resources.size( ) );
		assertEquals( "/Data/sales.datadesign", resources.get( 0 ).getLogicalPath( ) );
		try
		{
			// A context without "JREMTask" makes the lookup throw BirtException.
			locator.findDatamart( null, "sales.data", 1, "latest", new HashMap<String, Object>( ) );
			fail( );
		}
		catch ( BirtException e )
		{
		}
	}
}
