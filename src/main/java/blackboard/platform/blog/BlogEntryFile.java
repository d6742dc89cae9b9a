/*
 * Describes one file attached to a blog entry, read from the blog_entry_files_vw view with its
 * stored name, optional link name, size, modification date and file id. It formats the size in
 * kilobytes and picks a display name. It also builds a web path from the file manager's root for
 * the current course and the entry's blog.
 */
package blackboard.platform.blog;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.ContentFile;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.blog.impl.BlogEntryDAO;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.BlogFileManager;
import blackboard.platform.log.LogServiceFactory;

import java.util.Calendar;

@Table(value="blog_entry_files_vw")
public class BlogEntryFile extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(BlogEntryFile.class);
	@Column(value="blog_entry_pk1")
	@RefersTo(BlogEntry.class)
	private Id blogEntryId;
	
	@Column(value="file_name")
	private String name;

	@Column(value="link_name")
	private String linkName;

	@Column(value="file_size")
	private long size;
	
	@Column(value="dtmodified")
	private Calendar modifiedDate;
	
	@Column(value="files_pk1")
	@RefersTo(ContentFile.class)
	private Id fileId;
	
	/**
	 * Only read in getEntry; while it stays null, the entry is loaded from the DAO on every call.
	 */
	private BlogEntry entry;

	/**
	 * Returns null when no entry has this id; other persistence failures are rethrown as unchecked
	 * exceptions.
	 */
	private BlogEntry getEntry(){
		if (entry != null) return entry;
		try{
			return BlogEntryDAO.get().loadById(blogEntryId);
		}catch (KeyNotFoundException e) {			
			return null;
		}catch (PersistenceRuntimeException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * @return the blogEntryId
	 */
	public Id getBlogEntryId()
	{
		return blogEntryId;
	}

	/**
	 * @param blogEntryId the blogEntryId to set
	 */
	public void setBlogEntryId(Id blogEntryId)
	{
		this.blogEntryId = blogEntryId;
	}

	/**
	 * @return the fileId
	 */
	public Id getFileId()
	{
		return fileId;
	}

	/**
	 * @param fileId the fileId to set
	 */
	public void setFileId(Id fileId)
	{
		this.fileId = fileId;
	}
	
	public Calendar getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Calendar modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public float getSizeKB(){
		// Dividing by 102.4, rounding, then dividing by 10 keeps one decimal of kilobytes: 1,536
		// bytes gives 15, then 1.5. A value that rounds to zero, such as 10 bytes, reports 0.1
		// instead.
		float kbSize = (float) (this.size / 102.4);
		kbSize = Math.round(kbSize);
		if(kbSize==0.0f)
			return 0.1f;
		return kbSize/10.0f;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}
	
	public String getDisplayName(){
		// A non-empty link name wins; otherwise the stored file name is shown.
		if (this.linkName != null && this.linkName.length() > 0)
			return this.linkName;
		return this.name;
	}
	
	/**
	 * The path is the blog's web root for the context course, then post, the entry's external id
	 * and the file name. A FileSystemException is logged and yields an empty string.
	 */
	public String getUrl(){
		Context ctx = ContextManagerFactory.getInstance().getContext();
		BlogFileManager bMgr;
		try {
			bMgr = (BlogFileManager) FileSystemServiceFactory.getInstance().getFileManager(Blog.DATA_TYPE);
			String path = bMgr.getWebRootDirectory(ctx.getCourseId(), getEntry().getBlogId())+ "post";
			path += "/"+getBlogEntryId().toExternalString()+"/" + this.name;
			return path;
		} catch (FileSystemException e) {
			LogServiceFactory.getInstance().logError("could not create ur; path for blog entry file id:"+getId().toExternalString(),e);
		}
		return "";
	}

}
