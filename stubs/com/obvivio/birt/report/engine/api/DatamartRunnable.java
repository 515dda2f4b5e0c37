// Plain stand-in for the report engine's own extension API: a datamart opened from its file.
package com.obvivio.birt.report.engine.api;

import com.obvivio.birt.report.model.api.DataMartHandle;

public class DatamartRunnable implements IDatamartRunnable
{
	private DataMartHandle design;

	public DatamartRunnable( String fileName )
	{
		design = new DataMartHandle( fileName );
	}

	public DataMartHandle getDatamartDesign( )
	{
		return design;
	}
}
