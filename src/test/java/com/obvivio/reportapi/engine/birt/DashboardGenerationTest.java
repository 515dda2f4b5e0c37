/*
 * These tests exercise the gadget-status flow for dashboards. GadgetGenerationEventHandler records
 * a state per gadget under a dashboard name, and DashboardGenerationManager reads it back.
 * GadgetGenerationMonitor threads watch gadgets added with a task id and call
 * cancelGadgetGeneration on the task registered under that id in ReportEngineManager. The status
 * table and the shared monitor live in singletons that outlast each test, so every test uses its
 * own dashboard names and task ids. The jrem.gadgetTimeout property is set before any test runs,
 * so each monitor sees the value 1.
 */
package com.obvivio.reportapi.engine.birt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvivio.reportapi.engine.IReportGenerationTask;
import com.obvivio.reportapi.enginemanager.ISessionInfo;
import com.obvivio.reportapi.enginemanager.ReportEngineManager;
import com.obvivio.transientstore.TransientItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DashboardGenerationTest
{
	/** The caller's dashboard generation task, registered with the engine manager while it runs. */
	static class GenerationTask implements IReportGenerationTask
	{
		/**
		 * The list is synchronized because a monitor thread adds names while the test thread polls
		 * it in await.
		 */
		final List<String> cancelled = Collections.synchronizedList( new ArrayList<String>( ) );

		GenerationTask( int taskId )
		{
			// Registering under the id lets a monitor reach this task from the id given to
			// addGadget.
			ReportEngineManager.getInstance( ).registerTask( Integer.valueOf( taskId ), this );
		}

		public void cancelGadgetGeneration( String[] gadgetNames )
		{
			cancelled.addAll( Arrays.asList( gadgetNames ) );
		}

		public ISessionInfo getSessionInfo( )
		{
			return null;
		}

		public String getAuthID( )
		{
			return null;
		}

		public String getVolumeName( )
		{
			return null;
		}

		public int getState( )
		{
			return 3;
		}
	}

	/**
	 * The shared manager, whose status table and monitor thread persist from test to test.
	 */
	private DashboardGenerationManager manager = DashboardGenerationManager.getInstatnce( );

	@BeforeClass
	public static void setTimeout( )
	{
		System.setProperty( "jrem.gadgetTimeout", "1" );
	}

	/**
	 * Polls every 10 ms, up to 500 times (about 5 s). With no task it waits until the monitor
	 * thread sits in a timed wait. With a task it waits until a cancellation arrives. It returns
	 * quietly on timeout and leaves the failure to the assertions that follow.
	 */
	private static void await( GadgetGenerationMonitor monitor, GenerationTask task ) throws Exception
	{
		for ( int i = 0; i < 500 && ( task == null ? monitor.getState( ) != Thread.State.TIMED_WAITING
				: task.cancelled.isEmpty( ) ); i++ )
			Thread.sleep( 10 );
	}

	@Test
	public void handlerForwardsGadgetStatesAndFinish( ) throws Exception
	{
		GadgetGenerationMonitor monitor = manager.getGadgetGenerationMonitor( );
		// The shared monitor is first let settle into its timed wait, so the gadgets added next
		// are all seen on the pass forced below.
		await( monitor, null );
		GenerationTask task = new GenerationTask( 41 );
		monitor.addGadget( "Finished.dashboard", "g1", 41 );
		monitor.addGadget( "Running.dashboard", "g2", 41 );
		new GadgetGenerationEventHandler( "Finished.dashboard" ).onGadget( "g1", 0 );
		new GadgetGenerationEventHandler( "Running.dashboard" ).onGadget( "g2", 0 );
		assertEquals( 0, manager.checkGadgetGeneration( "Finished.dashboard", "g1" ).intValue( ) );

		// Finishing "Finished.dashboard" spares its g1. Only g2, still in state 0 on the other
		// dashboard, is expected to be cancelled.
		new GadgetGenerationEventHandler( "Finished.dashboard" ).finish( );
		Thread.sleep( 10 );
		// One more pass of the monitor, without its 30 s wait.
		monitor.interrupt( );
		await( monitor, task );
		assertEquals( Arrays.asList( "g2" ), task.cancelled );
	}

	@Test
	public void cleanupResetsTheDashboardStatus( )
	{
		new GadgetGenerationEventHandler( "Cleaned.dashboard" ).onGadget( "g1", 1 );
		// Cleanup of a transient item named after the dashboard returns true. Afterwards g1 reads
		// as the expired status instead of the 1 recorded.
		assertTrue( new TransientDashboardEventHandler( ).onCleanup( new TransientItem( "Cleaned.dashboard" ) ) );
		assertEquals( GadgetGenerationEventHandler.gadgetExpiredSatus,
				manager.checkGadgetGeneration( "Cleaned.dashboard", "g1" ).intValue( ) );
	}

	@Test
	public void monitorCancelsGadgetsThatHaveNotStarted( ) throws Exception
	{
		GenerationTask task = new GenerationTask( 42 );
		// This private monitor, built with the argument 1, starts only after both states are
		// recorded, so it is independent of the shared one.
		GadgetGenerationMonitor monitor = new GadgetGenerationMonitor( 1 );
		monitor.addGadget( "Monitored.dashboard", "g1", 42 );
		monitor.addGadget( "Monitored.dashboard", "g2", 42 );
		new GadgetGenerationEventHandler( "Monitored.dashboard" ).onGadget( "g1", 0 );
		// g1 stays in state 0 and is cancelled. g2 in state 1 is left alone.
		new GadgetGenerationEventHandler( "Monitored.dashboard" ).onGadget( "g2", 1 );
		Thread.sleep( 10 );

		monitor.start( );
		await( monitor, task );
		// Stopping must end the thread within the 5 s join.
		monitor.stopMonitoringGadgetGeneration( );
		monitor.join( 5000 );
		assertFalse( monitor.isAlive( ) );
		assertEquals( Arrays.asList( "g1" ), task.cancelled );
	}

	@Test
	public void statesMatchDashboardNamesWhateverTheirCase( )
	{
		new GadgetGenerationEventHandler( "Sales.dashboard" ).onGadget( "g1", 2 );
		// Lookups ignore the case of the dashboard name. An unrecorded gadget on a known dashboard
		// reads as initGadgetSatus until the dashboard is reset. After the reset it reads as
		// gadgetExpiredSatus.
		assertEquals( 2, manager.checkGadgetGeneration( "sales.dashboard", "g1" ).intValue( ) );
		assertEquals( GadgetGenerationEventHandler.initGadgetSatus,
				manager.checkGadgetGeneration( "SALES.dashboard", "never" ).intValue( ) );
		manager.resetDashboardGenerationStatus( "SALES.DASHBOARD" );
		assertEquals( GadgetGenerationEventHandler.gadgetExpiredSatus,
				manager.checkGadgetGeneration( "Sales.dashboard", "never" ).intValue( ) );
	}
}
