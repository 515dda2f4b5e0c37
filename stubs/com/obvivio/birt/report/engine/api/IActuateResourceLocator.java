// Plain stand-in for the report engine's own extension API: the resource locator it calls.
package com.obvivio.birt.report.engine.api;

import com.obvivio.birt.report.model.api.DataMartHandle;

import java.net.URL;
import java.util.Map;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.report.model.api.IResourceLocator;
import org.eclipse.birt.report.model.api.ModuleHandle;

public interface IActuateResourceLocator extends IResourceLocator
{
	URL findResource( String reportFileName, String fileName, Map appContext );

	DataMartHandle findDatamart( ModuleHandle moduleHandle, String datamartLink, int version,
			String versionType, Map appContext ) throws BirtException;

	DataMartHandle findDatamart( ModuleHandle moduleHandle, String datamartLink, int version,
			String versionType ) throws BirtException;
}
