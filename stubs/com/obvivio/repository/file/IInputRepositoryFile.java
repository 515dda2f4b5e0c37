// Stand-in for the repository server's client API: a file of a volume opened for reading.
package com.obvivio.repository.file;

public interface IInputRepositoryFile extends IRepositoryFile
{
}
