/*
 * Maps rows of the group_file_vw view to objects that each record an uploaded file's submitting
 * course membership, owning group, upload time, size, stored file name and link name. Plain
 * getters and setters hold the mapped columns. getDownloadPath combines the current context's
 * course, the group id, this object's id and the file name into a web path. getSubmitterLocaleName
 * looks the submitter up in BlogCache.
 */
package blackboard.platform.group.fileexchange;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.blog.BlogCache;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.Calendar;

/**
 * Mapping class for the group_file_vw view
 *
 */
@Table("group_file_vw")
public class GroupFile
    extends AbstractIdentifiable
{
  @Column("course_users_pk1")
  @RefersTo(value = CourseMembership.class)
  private Id submitterId;

  @Column("groups_pk1")
  @RefersTo(value = Group.class)
  private Id groupId;

  @Column("upload_date")
  private Calendar uploadDate;

  @Column("file_size")
  private int size;

  @Column("file_name")
  private String fileName;

  @Column("link_name")
  private String linkName;

  public static final DataType DATA_TYPE = new DataType(GroupFile.class);

  public Id getSubmitterId()
  {
    return submitterId;
  }

  public void setSubmitterId(Id submitterId)
  {
    this.submitterId = submitterId;
  }

  public Id getGroupId()
  {
    return groupId;
  }

  public void setGroupId(Id groupId)
  {
    this.groupId = groupId;
  }

  public Calendar getUploadDate()
  {
    return uploadDate;
  }

  public void setUploadDate(Calendar uploadDate)
  {
    this.uploadDate = uploadDate;
  }

  public int getSize()
  {
    return size;
  }

  public void setSize(int size)
  {
    this.size = size;
  }

  public String getFileName()
  {
    return fileName;
  }

  public void setFileName(String fileName)
  {
    this.fileName = fileName;
  }

  public String getLinkName()
  {
    return linkName;
  }

  public void setLinkName(String linkName)
  {
    this.linkName = linkName;
  }

  /**
   * Returns the fully qualified path (from the server's root) for this file.
   *
   * @return The fully qualified path (from the server's root) for this file.
   */
  public String getDownloadPath()
  {
    // The course id comes from the current context rather than from this object, so the result
    // depends on the course context active when it is called.
    Context ctx = ContextManagerFactory.getInstance().getContext();
    try
    {
      blackboard.platform.filesystem.manager.GroupFileManager gMgr = (blackboard.platform.filesystem.manager.GroupFileManager)FileSystemServiceFactory.getInstance().getFileManager(Group.DATA_TYPE);
      String path = gMgr.getWebRootDirectory(ctx.getCourseId(), groupId);
      // Each file sits in a subfolder named by this object's external id; for example, web root R,
      // external id X and file name a.txt give R/X/a.txt.
      path += "/" + getId().toExternalString() + "/" + fileName;
      return path;
    }
    catch (FileSystemException e)
    {
      LogServiceFactory.getInstance().logError("could not create download path for group file id:" + getId().toExternalString(), e);
    }

    // Reached only after a FileSystemException has been logged, so callers get an empty string
    // instead of an exception.
    return "";
  }

  public String getSubmitterLocaleName()
  {
    // A null submitter yields an empty name without consulting the cache.
    if (submitterId == null) { return ""; }
    return BlogCache.get().getLocaleName(submitterId);
  }
}
