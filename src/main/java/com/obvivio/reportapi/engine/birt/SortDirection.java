package com.obvivio.reportapi.engine.birt;

import com.obvivio.reportapi.enginemanager.JREMException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SortDirection
{

	static Map<String, Integer> SORT_DIRCTION_MAP = null ;	
	static volatile boolean initializedSortMap = false ;

	/**
	 * Transfer string value to int which engine can accept.
	 * 
	 */
	public static int convertToEngineSortDirection(String inputValue, Locale locale) throws JREMException
	{
		// The lazy check is not synchronized, but the synchronized initializer checks again, so
		// the map is built only once; the flag is volatile, so the map is seen built once the flag
		// is seen set. The input must not be null.
		if( !initializedSortMap )initializeSortMap( );
		// Matching ignores case, so "asc" and "Asc" both map to 0. Only "ASC" and "DES" are
		// accepted.
		if(SORT_DIRCTION_MAP.containsKey( inputValue.toUpperCase( ) ))
		{
			return SORT_DIRCTION_MAP.get(inputValue.toUpperCase( )).intValue( );
		}
		// Cannot find corresponding sort_direction definition
		throw new JREMException( 17056, 
				inputValue, locale);
	}

	private synchronized static void initializeSortMap( )
	{
		if(initializedSortMap)return ;
		SORT_DIRCTION_MAP = new HashMap<String, Integer>( ) ;
		SORT_DIRCTION_MAP.put( "ASC", 0 ) ;
		SORT_DIRCTION_MAP.put( "DES", 1 ) ;
		initializedSortMap = true;
	}
}
