package com.obvivio.reportapi.engine.birt;

import com.obvivio.reportapi.enginemanager.SessionInfo;
import com.obvivio.repository.file.VolumeFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IRenderTask;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.IRunTask;

/**
 * Makes a volume folder for a test from the files under src/test/resources/volume, and the task
 * that runs on it; runs and renders designs with the BIRT engine.
 */
public class TestVolume
{
	public final String name;
	public final File folder;

	public TestVolume( String name ) throws Exception
	{
		this.name = name;
		// Each volume is a subfolder, named after it, of the root in "jrem.volumesRoot", or of
		// "volumes" in the working directory.
		folder = new File( System.getProperty( "jrem.volumesRoot", "volumes" ), name );
		// Existing files are overwritten, so a file deleted by an earlier run is restored; extra
		// files already in the folder stay.
		copy( new File( TestVolume.class.getResource( "/volume" ).toURI( ) ), folder );
	}

	private static void copy( File from, File to ) throws IOException
	{
		if ( from.isDirectory( ) )
		{
			to.mkdirs( );
			for ( File child : from.listFiles( ) )
				copy( child, new File( to, child.getName( ) ) );
		}
		else
		{
			Files.copy( from.toPath( ), to.toPath( ), StandardCopyOption.REPLACE_EXISTING );
		}
	}

	/** The file of the volume as the repository hands it in. */
	public VolumeFile file( String logicalPath, int version )
	{
		// Version 1 and below have no suffix, version 2 of "/Data/sales.data" is "sales.data;2".
		// The leading slash still lands under folder, because File(parent, child) treats an
		// absolute child as relative.
		String name = logicalPath + ( version > 1 ? ";" + version : "" );
		return new VolumeFile( logicalPath, new File( folder, name ), version );
	}

	/** A task on this volume, as the library's caller makes it. */
	public SaveTransientReportTask task( String workingFolder )
	{
		// The session names this volume, no application root, and the given working folder.
		SaveTransientReportTask task = new SaveTransientReportTask( null );
		task.setSessionInfo( new SessionInfo( name, null, workingFolder ) );
		return task;
	}

	/** Runs the design into a report document at the path. */
	static void run( IReportRunnable design, File document ) throws Exception
	{
		IRunTask task = BirtUtil.getReportEngine( ).createRunTask( design );
		task.run( document.getAbsolutePath( ) );
		task.close( );
	}

	/** The text of the document rendered as HTML. */
	static String text( IReportDocument document ) throws Exception
	{
		IRenderTask task = BirtUtil.getReportEngine( ).createRenderTask( document );
		HTMLRenderOption option = new HTMLRenderOption( );
		ByteArrayOutputStream out = new ByteArrayOutputStream( );
		option.setOutputFormat( "html" );
		option.setOutputStream( out );
		task.setRenderOption( option );
		task.render( );
		task.close( );
		// Style blocks and tags become spaces, so text from adjacent cells does not run together;
		// whitespace is then collapsed for plain matching.
		return out.toString( "UTF-8" ).replaceAll( "(?s)<style.*</style>|<[^>]*>", " " )
				.replaceAll( "\\s+", " " ).trim( );
	}
}
