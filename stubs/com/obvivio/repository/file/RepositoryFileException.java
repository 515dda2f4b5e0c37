// Stand-in for the repository server's client API: a file of the repository can't be had.
package com.obvivio.repository.file;

import com.obvivio.repository.RepositoryException;

public class RepositoryFileException extends RepositoryException
{
	public RepositoryFileException( String message )
	{
		super( message );
	}
}
