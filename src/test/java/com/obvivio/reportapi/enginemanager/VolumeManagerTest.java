/*
 * Checks version lookup on a "versions" volume. Without a version, getPhysicalPath picks version
 * 2, stored as sales.data;2. getDatamartDataFile asked for version 1 gets version 1. A missing
 * file throws RepositoryException.
 */
package com.obvivio.reportapi.enginemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvivio.reportapi.engine.birt.TestVolume;
import com.obvivio.repository.RepositoryException;

import org.junit.Test;

public class VolumeManagerTest
{
	@Test
	public void findsLatestOrGivenVersionAndFailsOnMissingFile( ) throws Exception
	{
		// Only the copied files are needed; the volume is found later by its name.
		new TestVolume( "versions" );
		IVolumeManager volumeManager = ReportEngineManager.getInstance( ).getVolumeManager( );
		ISessionInfo session = new SessionInfo( "versions", null, "/Data" );

		ResourceFileMetaData latest = volumeManager.getPhysicalPath( session, "/Data/sales.data" );
		assertEquals( 2, latest.getVersion( ) );
		assertTrue( latest.getPath( ).endsWith( "sales.data;2" ) );
		assertEquals( 1, volumeManager.getDatamartDataFile( "sales.data", session, true, 1 ).getVersion( ) );
		try
		{
			volumeManager.getPhysicalPath( session, "/Data/missing.data" );
			fail( );
		}
		catch ( RepositoryException e )
		{
		}
	}
}
