// Stand-in for the repository server's client API: the checked exception of a repository call.
package com.obvivio.repository;

public class RepositoryException extends Exception
{
	public RepositoryException( String message )
	{
		super( message );
	}
}
