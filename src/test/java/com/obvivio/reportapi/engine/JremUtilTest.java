/*
 * These tests check JremUtil's path helpers against fixed inputs. They cover canonical folding of
 * separators and dot segments, and telling absolute, "~"-relative and dot-relative paths apart.
 * They also cover extracting the base folder and application folder, and resolving references
 * against an application root or a base folder. The last test checks that cache keys change when
 * only the numeric argument or only the last string argument changes.
 */
package com.obvivio.reportapi.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JremUtilTest
{
	@Test
	public void canonicalPathFoldsSeparatorsDotsAndParents( )
	{
		// Backslashes become slashes, "//" collapses, "." is dropped and "a/.." cancels, leaving
		// /Home/r/x.rptdesign.
		assertEquals( "/Home/r/x.rptdesign", JremUtil.getCanonicalPath( "\\Home//a/./../r\\x.rptdesign" ) );
		// The trailing slash is dropped and "~" stays as the first segment.
		assertEquals( "~/lib", JremUtil.getCanonicalPath( "~/./lib/" ) );
	}

	@Test
	public void pathKinds( )
	{
		assertTrue( JremUtil.isAbsolutePath( "/Home" ) );
		assertFalse( JremUtil.isAbsolutePath( "~/Home" ) );
		assertTrue( JremUtil.isAppRelativePath( "~/lib" ) );
		assertTrue( JremUtil.isDotRelativePath( "../lib" ) );
		// A leading dot counts only when it forms a "." or ".." segment, so ".lib" is not
		// dot-relative.
		assertFalse( JremUtil.isDotRelativePath( ".lib" ) );
		assertTrue( JremUtil.isEmptyPath( " " ) );
		assertTrue( JremUtil.isPropertieFile( "messages_de.PROPERTIES" ) );
	}

	@Test
	public void baseFolderAndApplicationPath( )
	{
		assertEquals( "/Home", JremUtil.getBaseFolder( "/Home/sales.rptdesign" ) );
		// A file directly under the root gets "/" rather than an empty folder.
		assertEquals( "/", JremUtil.getBaseFolder( "/sales.rptdesign" ) );
		// The application path is the folder one level below the applications root. A file lying
		// directly in that root, or outside it, gives null.
		assertEquals( "/Applications/Sales",
				JremUtil.getAppPath( "/Applications/Sales/r/x.rptdesign", "/Applications" ) );
		assertNull( JremUtil.getAppPath( "/Applications/x.rptdesign", "/Applications" ) );
		assertNull( JremUtil.getAppPath( "/Home/r/x.rptdesign", "/Applications" ) );
	}

	@Test
	public void resolvesAgainstApplicationRootOrBaseFolder( )
	{
		// "~/" resolves against the first argument, the application root, while absolute paths
		// pass through unchanged.
		assertEquals( "/Apps/Sales/lib/a.rptlibrary",
				JremUtil.resolvePath( "/Apps/Sales", "/Home", "~/lib/a.rptlibrary" ) );
		assertEquals( "/Shared/a.rptlibrary", JremUtil.resolvePath( "/Apps/Sales", "/Home", "/Shared/a.rptlibrary" ) );
		// In the two-argument form, ".." climbs from /Home to the root.
		assertEquals( "/Resources/a.rptlibrary", JremUtil.resolvePath( "/Home", "../Resources/a.rptlibrary" ) );
		// "./" resolves against the base folder, /Home/r, but a bare name resolves against the
		// application root.
		assertEquals( "/Home/r/a.png", JremUtil.resolveResourcePath( "/Apps/Sales", "/Home/r", "./a.png" ) );
		assertEquals( "/Apps/Sales/a.png", JremUtil.resolveResourcePath( "/Apps/Sales", "/Home/r", "a.png" ) );
	}

	@Test
	public void keysDifferByVersionAndVolume( )
	{
		String key = JremUtil.constructKey( "id", "/Home/a.rptdocument", 1, null, "v1" );
		assertFalse( key.equals( JremUtil.constructKey( "id", "/Home/a.rptdocument", 2, null, "v1" ) ) );
		assertFalse( key.equals( JremUtil.constructKey( "id", "/Home/a.rptdocument", 1, null, "v2" ) ) );
	}
}
