package com.obvivio.reportapi.engine;

/**
 * A task that generates a dashboard, implemented by the library's caller.
 */
public interface IReportGenerationTask extends ITask
{
	/**
	 * Cancels generation of the named gadgets; the implementing caller decides what that does.
	 */
	void cancelGadgetGeneration( String[] gadgetNames );
}
