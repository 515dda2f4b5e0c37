// Plain stand-in for the report engine's own extension API: an opened datamart.
package com.obvivio.birt.report.engine.api;

import com.obvivio.birt.report.model.api.DataMartHandle;

import org.eclipse.birt.report.engine.api.IRunnable;

public interface IDatamartRunnable extends IRunnable
{
	DataMartHandle getDatamartDesign( );
}
