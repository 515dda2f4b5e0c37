package com.obvivio.reportapi.engine.birt;

import java.util.Map;

/**
 * Resolves the logical paths of designs and resources for the locators' callers.
 */
public interface IJREMResourceLocator
{
	/**
	 * @return the logical path of a design that another design names
	 */
	String resolveDesignPath( String baseDesignPath, String designPath, Map<String, ?> appContext );

	/**
	 * @return the logical path of a resource that a design names
	 */
	String resolveResourcePath( String designPath, String fileName, Map<String, ?> appContext );

	/**
	 * @return the physical path of a logical path, or null when it can't be had
	 */
	String getPhysicalPath( String fileName, Map<String, ?> appContext );

	boolean isResourceExist( String fileName, Map<String, ?> appContext );
}
