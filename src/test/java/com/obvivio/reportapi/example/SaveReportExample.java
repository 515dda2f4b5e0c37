/*
 * Runs the steps in the order they depend on each other. The cache opens the design, BIRT runs it
 * into a transient file, and the task writes that file to the volume. The cache entry then reports
 * which resources the design loaded.
 */
package com.obvivio.reportapi.example;

import com.obvivio.reportapi.engine.birt.BirtUtil;
import com.obvivio.reportapi.engine.birt.ReportDesignCacheManager;
import com.obvivio.reportapi.engine.birt.SaveTransientReportTask;
import com.obvivio.reportapi.engine.birt.TestVolume;
import com.obvivio.reportapi.enginemanager.ResourceFileMetaData;
import com.obvivio.repository.file.VolumeFile;

import java.io.File;

import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunTask;

/**
 * Opens a design that includes a library from the volume's /Resources, runs it into a transient
 * report document, and saves that document on the volume.
 */
public class SaveReportExample
{
	public static void main( String[] args ) throws Exception
	{
		// This property must be set before TestVolume is built, because its constructor reads it;
		// otherwise the copy lands under "volumes".
		System.setProperty( "jrem.volumesRoot", "target/example-volumes" );
		TestVolume volume = new TestVolume( "Example" );
		SaveTransientReportTask task = volume.task( "/Home" );
		VolumeFile design = volume.file( "/Home/sales.rptdesign", 1 );

		IReportRunnable runnable = (IReportRunnable) ReportDesignCacheManager.getInstance( )
				.getReportDesign( task, design, true );
		File transientFile = new File( "target/example-transient.rptdocument" );
		IRunTask run = BirtUtil.getReportEngine( ).createRunTask( runnable );
		run.run( transientFile.getAbsolutePath( ) );
		run.close( );

		task.setReportFile( new VolumeFile( "/example-transient.rptdocument", transientFile, 1 ) );
		VolumeFile saved = volume.file( "/Home/saved.rptdocument", 1 );
		task.setOutputFile( saved );
		task.doTask( );

		System.out.println( "Saved " + saved.getLogicalPath( ) + " as " + saved.getPhysicalFilePath( ) );
		// The same task and design find the entry that getReportDesign cached, including each
		// resource's version.
		for ( ResourceFileMetaData resource : ReportDesignCacheManager.getInstance( )
				.getCachedDesign( task, design ).getResourceList( ) )
			System.out.println( "The design used " + resource.getLogicalPath( ) + ", version "
					+ resource.getVersion( ) );
		// The shared engine is destroyed only after its last use in this method.
		BirtUtil.getReportEngine( ).destroy( );
	}
}
