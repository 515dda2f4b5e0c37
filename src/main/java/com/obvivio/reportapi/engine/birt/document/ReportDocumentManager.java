package com.obvivio.reportapi.engine.birt.document;

import com.obvivio.reportapi.engine.IJREMContext;
import com.obvivio.reportapi.engine.JremUtil;
import com.obvivio.repository.file.IRepositoryFile;
import com.obvivio.repository.file.RepositoryFileException;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the report documents of the volumes, each under the key of its file.
 */
public class ReportDocumentManager
{
	private static ReportDocumentManager instance;

	private Map<String, ReportDocument> documents = Collections
			.synchronizedMap( new HashMap<String, ReportDocument>( ) );

	public static synchronized ReportDocumentManager getInstance( )
	{
		if ( instance == null )
			instance = new ReportDocumentManager( );
		return instance;
	}

	/**
	 * @return the document registered under the file's key, registered from the file's physical
	 *         path on first use
	 * @throws RepositoryFileException when the physical file is not there
	 */
	public DocumentReference getReportDocumentByTask( IJREMContext context, IRepositoryFile file,
			String volumeName ) throws RepositoryFileException
	{
		String key = JremUtil.constructKey( file.getObjectID( ), file.getLogicalPath( ),
				file.getVersion( ), null, volumeName );
		// Locking the synchronized map makes the get, the file check and the put one step, so each
		// key gets one document.
		synchronized ( documents )
		{
			ReportDocument document = documents.get( key );
			if ( document == null )
			{
				// Checked only on first registration; a document already registered is returned
				// without looking at its file again.
				if ( !new File( file.getPhysicalFilePath( ) ).isFile( ) )
					throw new RepositoryFileException( "No document file " + file.getLogicalPath( ) );
				// Documents found this way are opened read-only.
				document = new ReportDocument( key, file.getPhysicalFilePath( ), "r",
						file.getFileType( ) );
				documents.put( key, document );
			}
			// Each call gets a new reference over the shared document.
			return new DocumentReference( document );
		}
	}

	/**
	 * Registers a document under the key.
	 */
	public DocumentReference createReportDocumentByTask( String key, String logicalPath,
			String physicalPath, String mode, List<String> acl, String volumeName,
			boolean isPersistent, String fileType, IJREMContext context )
	{
		ReportDocument document = new ReportDocument( key, physicalPath, mode, fileType );
		// Replaces any document under the key; references made earlier keep the old document.
		documents.put( key, document );
		return new DocumentReference( document );
	}
}
