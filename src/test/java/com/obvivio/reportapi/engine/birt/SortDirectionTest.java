/*
 * Checks that lower-case "asc" maps to 0 and upper-case "DES" maps to 1, and that any other value,
 * even "descending", fails with JREMException code 17056.
 */
package com.obvivio.reportapi.engine.birt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obvivio.reportapi.enginemanager.JREMException;

import java.util.Locale;

import org.junit.Test;

public class SortDirectionTest
{
	@Test
	public void convertsAscAndDesAndRejectsAnyOtherValue( ) throws Exception
	{
		assertEquals( 0, SortDirection.convertToEngineSortDirection( "asc", Locale.US ) );
		assertEquals( 1, SortDirection.convertToEngineSortDirection( "DES", Locale.US ) );
		try
		{
			SortDirection.convertToEngineSortDirection( "descending", Locale.US );
			fail( );
		}
		catch ( JREMException e )
		{
			assertEquals( 17056, e.getErrorCode( ) );
		}
	}
}
