/*
 * Copies a transient report document into the task's output archive and registers the copy as a
 * report document. doTask gets the document through ReportDocumentManager and clones it only when
 * its BIRT type is REPORT. The clone opens the output archive for writing, gets a runnable from
 * the report design cache, copies the archive with DocumentUtil and closes it; only then is the
 * new document registered under a key built from the output file. Any failure becomes a
 * JREMException.
 */
package com.obvivio.reportapi.engine.birt;

import com.obvivio.reportapi.engine.IReportEngine;
import com.obvivio.reportapi.engine.ISaveTransientReportTask;
import com.obvivio.reportapi.engine.JremUtil;
import com.obvivio.reportapi.engine.SaveTransientReportTaskBase;
import com.obvivio.reportapi.engine.birt.document.DocumentReference;
import com.obvivio.reportapi.engine.birt.document.ReportDocument;
import com.obvivio.reportapi.engine.birt.document.ReportDocumentManager;
import com.obvivio.reportapi.enginemanager.JREMException;
import com.obvivio.repository.RepositoryException;
import com.obvivio.repository.file.IRepositoryFile;
import com.obvivio.repository.file.RepositoryFileException;
import com.obvivio.transientstore.TransientStoreException;

import java.io.IOException;
import java.util.logging.Level;

import org.eclipse.birt.core.archive.compound.ArchiveFile;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.engine.api.DocumentUtil;
import org.eclipse.birt.report.engine.api.IReportRunnable;

/**
 * The soap report permanent task is report design.
 * 
 */
public class SaveTransientReportTask extends SaveTransientReportTaskBase implements
		ISaveTransientReportTask
{
	public SaveTransientReportTask(IReportEngine engine)
	{
		super(engine);
	}
	
	/**
	 * The method to process the task
	 */
	public void doTask( ) throws JREMException
	{
		//Log the lifecycle of the task to monitor the task status
		logger.log(Level.INFO, "Start BIRT SaveTransientReportTask execution.\n"
				+ "SoapRequestID: {0} TaskID: {1} ReportFile: {2} Volume: {3} Time: {4}",
					new Object[]{ getSoapRequestID( ), 
							taskID,
							reportFile == null ? "" : reportFile.getLogicalPath( ),
							getVolumeName( ),
							JremUtil.formatCurrentTime( )} );
		
		DocumentReference document = null;
		try
		{
			// The document is looked up in this task's context and the session's volume.
			document = ReportDocumentManager.getInstance( ).getReportDocumentByTask( jremContext, reportFile, sessionInfo.getVolumeName( ));
			//the persistent task can save transient report design to persistent design
			if( document.getReportDocument( ).getBIRTReportType( ) == BIRTReportType.REPORT)
			{
				// Documents of any other BIRT type are left alone, and the task ends without
				// output.
				cloneReportDocument( document );
			}
			
		}
		catch ( Exception e )
		{
			logger.log(Level.WARNING, 
                       "SaveTransientReportTask: " + e.getClass( ).toString( ),
                       e);
			// Every failure, whatever its type, is reported under code 17057 with the task's
			// locale.
			throw new JREMException(
					17057,
					e.getLocalizedMessage( ), e, locale );
		}
        finally
        {
        	if ( document != null )
            {
                document = null;
            }
            // The end time is logged whether the task succeeded or failed.
            JremUtil.logTimeOfTask( "End BIRT SaveTransientReportTask." );              
        }
	}
	private void cloneReportDocument(DocumentReference document) throws TransientStoreException, RepositoryFileException, RepositoryException, IOException, BirtException
	{
		ArchiveFile output = null;
		try
		{
			ReportDocument reportDocument = document.getReportDocument( );
			// Opened in rw mode on the output file's physical path, so it is written in place.
			output = new ArchiveFile( outputFile.getPhysicalFilePath( ), "rw" );
			// The runnable is chosen from the design cache by this task, the document and the
			// output file type.
			IReportRunnable reportRunnable = (IReportRunnable) ReportDesignCacheManager.getInstance( ).getReportDesign(this, document, outputFile.getFileType( ));
			JremUtil.logTimeOfTask( "Engine Task DocumentUtil copy start." );
			DocumentUtil.copy( reportDocument.getArchiveFile(), output, reportRunnable );
			JremUtil.logTimeOfTask( "Engine Task DocumentUtil copy end." );
			// Closed here, so that an archive that fails to close is not registered below.
			output.close( );
			output = null;
			
			
			
		}
		finally
		{
			if(output != null)
			{
				// Reached only when the copy failed; close failures are swallowed, so that they do
				// not hide its exception.
				try{output.close( );}catch( IOException e){}
			}
		}
		String volumeName = sessionInfo.getVolumeName( );
		// The key is built from the output file's object ID, logical path, version and the
		// session's volume.
		String key = JremUtil.constructKey( outputFile.getObjectID( ), outputFile.getLogicalPath( ),
				outputFile.getVersion( ), null, volumeName );
		//add the new file into transient report document
		 ReportDocumentManager.getInstance( ).createReportDocumentByTask(key, outputFile.getLogicalPath( ), outputFile.getPhysicalFilePath( ), 
				 "r", null, getVolumeName( ), true, outputFile.getFileType( ), jremContext);
		 // The new file is registered as read-only ("r") under the same file type as the output.
		 logger.log(Level.INFO, "End BIRT SaveTransientReportTask.");
	}
	
	protected void setWorkingFolder( IRepositoryFile reportFile )
	{
		// The working folder is derived by BirtUtil from the report file, the task type and the
		// context.
		workingFolder = BirtUtil.getWorkingFolder( reportFile, taskType, jremContext );
	}
}
