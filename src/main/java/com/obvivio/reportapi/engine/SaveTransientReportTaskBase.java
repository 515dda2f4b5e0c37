package com.obvivio.reportapi.engine;

import com.obvivio.reportapi.engine.birt.document.DocumentReference;
import com.obvivio.reportapi.enginemanager.ISessionInfo;
import com.obvivio.repository.file.IRepositoryFile;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * The state a save-transient-report task is handed by its caller: the transient report file, the
 * output file, the session and the locale.
 */
public abstract class SaveTransientReportTaskBase implements ISaveTransientReportTask
{
	private static int lastTaskID = 0;

	/**
	 * Named after the runtime subclass, so each task type logs under its own name.
	 */
	protected Logger logger = Logger.getLogger( getClass( ).getName( ) );

	protected Integer taskID;

	protected IReportEngine engine;

	protected IRepositoryFile reportFile;

	protected IRepositoryFile outputFile;

	protected ISessionInfo sessionInfo;

	protected IJREMContext jremContext;

	protected Locale locale;

	protected String workingFolder;

	protected int taskType;

	protected String soapRequestID;

	protected String authID;

	protected int state;

	public SaveTransientReportTaskBase( IReportEngine engine )
	{
		this.engine = engine;
		// The class lock keeps ids distinct across tasks made on different threads; the first id
		// is 1.
		synchronized ( SaveTransientReportTaskBase.class )
		{
			taskID = Integer.valueOf( ++lastTaskID );
		}
	}

	/**
	 * Sets the working folder from the report file.
	 */
	protected abstract void setWorkingFolder( IRepositoryFile reportFile );

	/**
	 * @param reportFile the transient report document to save
	 */
	public void setReportFile( IRepositoryFile reportFile )
	{
		this.reportFile = reportFile;
		// Subclasses derive the working folder from this file, so the folder is only known once
		// the report file is set.
		setWorkingFolder( reportFile );
	}

	/**
	 * @param outputFile the file on the volume that the document is saved into
	 */
	public void setOutputFile( IRepositoryFile outputFile )
	{
		this.outputFile = outputFile;
	}

	public void setSessionInfo( ISessionInfo sessionInfo )
	{
		this.sessionInfo = sessionInfo;
	}

	public void setLocale( Locale locale )
	{
		this.locale = locale;
	}

	public String getSoapRequestID( )
	{
		return soapRequestID;
	}

	public ISessionInfo getSessionInfo( )
	{
		return sessionInfo;
	}

	public String getAuthID( )
	{
		return authID;
	}

	public String getVolumeName( )
	{
		// Requires setSessionInfo first; the volume is read from the session each time.
		return sessionInfo.getVolumeName( );
	}

	public int getState( )
	{
		return state;
	}

	public IJREMContext getJREMContext( )
	{
		return jremContext;
	}

	public void removeJREMDocumentRef( DocumentReference documentReference )
	{
		// Only closes the document's archive; the document stays registered and its archive opens
		// again on next use.
		documentReference.release( );
	}
}
