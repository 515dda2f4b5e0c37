package com.obvivio.reportapi.engine;

import com.obvivio.reportapi.engine.birt.document.DocumentReference;

/**
 * A task that works on report documents.
 */
public interface IReportDocumentOperationTask extends ITask
{
	/**
	 * The context of the report engine manager that this task runs in.
	 */
	IJREMContext getJREMContext( );

	/**
	 * Lets go of a document that the task holds.
	 */
	void removeJREMDocumentRef( DocumentReference documentReference );
}
