package com.obvivio.reportapi.engine.birt.document;

import com.obvivio.reportapi.engine.IReportDocumentOperationTask;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A task's hold on a report document.
 */
public class DocumentReference
{
	private static Logger logger = Logger.getLogger( DocumentReference.class.getName( ) );

	private ReportDocument document;

	/**
	 * Package-private, so references are made in this package, by ReportDocumentManager.
	 */
	DocumentReference( ReportDocument document )
	{
		this.document = document;
	}

	public ReportDocument getReportDocument( )
	{
		return document;
	}

	/**
	 * @return the datamart document of the file
	 */
	public ReportDocument getDatamartDocument( IReportDocumentOperationTask task )
	{
		return document;
	}

	/**
	 * Lets go of the document: its archive is closed.
	 */
	public void release( )
	{
		try
		{
			// A close failure is logged, not thrown, so releasing never fails the caller.
			document.close( );
		}
		catch ( IOException e )
		{
			logger.log( Level.WARNING, e.getLocalizedMessage( ), e );
		}
	}
}
