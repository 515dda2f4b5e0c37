package com.obvivio.reportapi.engine;

import com.obvivio.reportapi.enginemanager.JREMException;

/**
 * Saves a transient report document as a persistent one.
 */
public interface ISaveTransientReportTask extends IReportDocumentOperationTask
{
	/**
	 * Saves the report file into the output file; failures surface as JREMException.
	 */
	void doTask( ) throws JREMException;
}
