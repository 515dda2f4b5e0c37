package com.obvivio.reportapi.engine.birt;

import com.obvivio.reportapi.engine.IJREMContext;
import com.obvivio.reportapi.engine.JremUtil;
import com.obvivio.repository.file.IRepositoryFile;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.core.framework.PlatformConfig;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.model.api.BundleFactory;
import org.eclipse.birt.report.model.plugin.PlatformBundleFactory;

/**
 * Starts the BIRT platform and report engine once, and answers BIRT-side questions of a task.
 */
public class BirtUtil
{
	private static IReportEngine reportEngine;

	/**
	 * @return the logical folder of the report file
	 */
	public static String getWorkingFolder( IRepositoryFile reportFile, int taskType,
			IJREMContext context )
	{
		// The folder of the canonical logical path, e.g. "/a" for "/a/r.rptdocument".
		return JremUtil.getBaseFolder( reportFile.getLogicalPath( ) );
	}

	/**
	 * @return the BIRT report engine, started with the platform on first use
	 */
	public static synchronized IReportEngine getReportEngine( ) throws BirtException
	{
		// Synchronized so the platform starts at most once. The engine field is set last, so if
		// any step throws it stays null and the next call starts over.
		if ( reportEngine == null )
		{
			Platform.startup( new PlatformConfig( ) );
			// Outside OSGi the model plug-in never starts, so the bundle factory is set here.
			BundleFactory.setBundleFactory( new PlatformBundleFactory( ) );
			// The factory lookup goes through the platform, so it must come after startup and
			// after the bundle factory is set.
			IReportEngineFactory factory = (IReportEngineFactory) Platform
					.createFactoryObject( IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY );
			reportEngine = factory.createReportEngine( new EngineConfig( ) );
		}
		return reportEngine;
	}
}
