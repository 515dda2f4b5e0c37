package com.obvivio.reportapi.engine.birt;

import com.obvivio.reportapi.enginemanager.ResourceFileMetaData;
import com.obvivio.transientstore.ITransientItem;
import com.obvivio.transientstore.TransientItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.report.engine.api.IRunnable;

/**
 * TransientReportDesignFile wraps the design information.
 */
public class TransientReportDesignFile extends TransientItem
{
	IRunnable design = null;

	String volumeName = null;

	String key = null;
	
	ArrayList<ResourceFileMetaData> resourceList = null;
	
	private boolean isPersistentDesign;
	
	BIRTReportType birtReportType = null;
	
	long lastModifiedTime = 0;
	
	private List<String> acl;
	protected ITransientItem transientItem = null;
	
	/**
	 * 
	 * @param key the unique key to represent the transient report design file, the 
	 * key is unique.
	 * @param lastModifiedTime the lastModifiedTime of repository file
	 * @param design the IRunnable for design file
	 * @param volumeName the name of volume the archive file placed in
	 * @param resourceList resource info of the design file
	 * @param isPersistentDesign true if the design is for persistent design
	 * @param birtReportType the archive file type
	 * @param acl the access control list for the report design
	 */
	public TransientReportDesignFile(String key, long lastModifiedTime, IRunnable design,
			String volumeName, ArrayList<ResourceFileMetaData> resourceList, boolean isPersistentDesign,
	BIRTReportType birtReportType, List<String> acl)
	{
		super(key);
		this.design = design;
		this.volumeName = volumeName;
		this.key = key;
		this.resourceList = resourceList;
		this.isPersistentDesign = isPersistentDesign;
		this.birtReportType = birtReportType;
		this.lastModifiedTime = lastModifiedTime;
		this.acl = acl;
	}

	/**
	 * The method is to get lastModifiedTime. 
	 * @return long the lastModifiedTime of the repository file.
	 */
	public long getLastModifiedTime(){
		return lastModifiedTime;
	}
	/**
	 * The method is to get birt report type.
	 * @return BIRTReportType 
	 */
	public BIRTReportType getSubFileType( )
	{
		return birtReportType;
	}
	
	/**
	 * set the flag that determinate if the design is persistent design or transient design
	 * @param isPersistentDesign 
	 */
	public void setIsPersistentDesign(boolean isPersistentDesign){
		this.isPersistentDesign = isPersistentDesign;
	}
	
	/**
	 * The design can be persistent design or transient design
	 * @return true if the design is for persistent design.
	 */
	public boolean getIsPersistentDesign(){
		return isPersistentDesign;
	}
	
	/**
	 * The size is always reported as 0.
	 */
	public long getSize( )
	{
		return 0L;
	}

	/**
	 * The method is to set transient Item.
	 * @param item the transient item.
	 */
	public void setTransientItem( ITransientItem item )
	{
		transientItem =item;
		
	}
	/**
	 * The method is to get IRunnable.
	 * @return IRunnable the report design runnable.
	 */
	public IRunnable getReportDesignFile( )
	{
		return design;
	}
	/**
	 * The method is to get ACL.
	 * @return List<String> the list of ACL.
	 */
	public List<String> getACL( )
	{
		return acl;
	}
	/**
	 * The method exists for transient item eventhandler.
	 * @return boolean
	 */
	public boolean cleanUp( )
	{
		// Cleanup removes the entry from the cache that matches the design's kind. Because the
		// flag is mutable, it must be correct before cleanup runs, or the other cache keeps a
		// stale entry.
		if(isPersistentDesign)
		{
			ReportDesignCacheManager.getInstance( ).removeReportDesign( key );
		}
		else
		{
			ReportDesignCacheManager.getInstance( ).removeTransientReportDesign( key );
		}
		return true;
	}
	/**
	 * get volume name.
	 * @return the volume name.
	 */
	public String getVolumeName( )
	{
		return volumeName;
	}
	/**
	 * get resource list.
	 * @return ArrayList<ResourceFileMetaData> the resource file meta data.
	 */
	public ArrayList<ResourceFileMetaData> getResourceList( )
	{
		return resourceList;
	}	
	
}
