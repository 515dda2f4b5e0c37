// Plain stand-in for the report engine's datamart model: a handle that names its datamart file.
package com.obvivio.birt.report.model.api;

public class DataMartHandle
{
	private String fileName;

	public DataMartHandle( String fileName )
	{
		this.fileName = fileName;
	}

	public String getFileName( )
	{
		return fileName;
	}
}
