package com.obvivio.reportapi.engine.birt.document;

import com.obvivio.birt.report.engine.api.DatamartRunnable;
import com.obvivio.birt.report.engine.api.IDatamartRunnable;
import com.obvivio.reportapi.engine.birt.BIRTReportType;

import java.io.IOException;

import org.eclipse.birt.core.archive.compound.ArchiveFile;
import org.eclipse.birt.core.archive.compound.IArchiveFile;

/**
 * A report document or datamart data file of a volume, known by its key.
 */
public class ReportDocument
{
	private String key;
	private String physicalPath;
	private String mode;
	private String fileType;
	private IArchiveFile archive;

	ReportDocument( String key, String physicalPath, String mode, String fileType )
	{
		this.key = key;
		this.physicalPath = physicalPath;
		this.mode = mode;
		this.fileType = fileType;
	}

	public String getKey( )
	{
		return key;
	}

	public String getPhysicalPath( )
	{
		return physicalPath;
	}

	/**
	 * @return REPORT for a report document, DATAMART for a datamart data file
	 */
	public BIRTReportType getBIRTReportType( )
	{
		return BIRTReportType.fromFileType( fileType );
	}

	/**
	 * @return the archive of the physical file, opened in the document's mode on first use
	 */
	public synchronized IArchiveFile getArchiveFile( ) throws IOException
	{
		if ( archive == null )
			archive = new ArchiveFile( physicalPath, mode );
		return archive;
	}

	public IDatamartRunnable getDatamartRunnable( )
	{
		// A new runnable over the physical file on each call.
		return new DatamartRunnable( physicalPath );
	}

	/**
	 * Closes the archive; it opens again on its next use.
	 */
	synchronized void close( ) throws IOException
	{
		if ( archive != null )
			archive.close( );
		// Reached only after a successful close; if close throws, the same archive is kept.
		archive = null;
	}
}
