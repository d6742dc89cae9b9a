/*
 * Describes one file attached to a group attempt, read from the group_attempt_files_vw view: the
 * attempt it belongs to, the stored and link names, size, attempt file type, modification date and
 * the linked content file. Besides accessors, it locates the file in two ways. getUrl builds a web
 * path from the course in the current request context, while getFileRef asks the gradebook file
 * manager for the attempt's directory on disk, for a course the caller supplies.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.ContentFile;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.filesystem.manager.GradebookFileManager;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.Calendar;

/**
 * A file attached to a group attempt.
 */
@Table(value="group_attempt_files_vw")
public class GroupAttemptFile extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType(GroupAttemptFile.class);
    /**
     * Path segment between 'attempt' and the attempt id in getUrl, giving attempt/grp/ followed by
     * the id.
     */
    public static final String GROUP_ATTEMPT_PREFIX = "grp";

    @RefersTo(GroupAttempt.class)
    @Column(value="group_attempt_pk1")
    private Id groupAttemptId;

    @Column(value="file_name")
    private String name;

    @Column(value="link_name")
    private String linkName;

    @Column(value="file_size")
    private long size;

    @Column(value="file_type")
    private AttemptFileType fileType;

    @Column(value="dtmodified")
    private Calendar modifiedDate;

    @Column(value="files_pk1")
    @RefersTo(ContentFile.class)
    private Id fileId;

    public Id getFileId()
    {
        return fileId;
    }

    public void setFileId(Id fileId)
    {
        this.fileId = fileId;
    }

    public Calendar getModifiedDate()
    {
        return modifiedDate;
    }

    public void setModifiedDate(Calendar modifiedDate)
    {
        this.modifiedDate = modifiedDate;
    }

    public Id getGroupAttemptId()
    {
        return groupAttemptId;
    }

    public void setGroupAttemptId(Id groupAttemptId)
    {
        this.groupAttemptId = groupAttemptId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public AttemptFileType getFileType()
    {
        return fileType;
    }

    public void setFileType(AttemptFileType fileType)
    {
        this.fileType = fileType;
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
     * Get the url for the file portion of a host/url combination. This does not include the context path.
     */
    public String getUrl()
    {
        // The course comes from the current Context rather than from the attempt, so the path is
        // only right while the attempt's course is in context.
        Context context = ContextManagerFactory.getInstance().getContext();
        final char slash = '/';
        CourseFileManager cMgr = (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
        try
        {
            StringBuilder fqn = new StringBuilder();
            // Joins the web root, 'attempt', the prefix, the attempt's external id, the file
            // type's folder name and the encoded file name with '/'. No slash is added after the
            // web root value itself.
            fqn.append(cMgr.getWebRootDirectory(context.getCourse().getCourseId()))
            .append("attempt").append(slash)
            .append(GROUP_ATTEMPT_PREFIX).append(slash)
            .append(groupAttemptId.toExternalString()).append(slash)
            .append(getFileType().getFolderName()).append(slash)
            .append(FileUtil.encodeFileName(name));

            return fqn.toString();
        }
        catch(Exception e)
        {
            // Any exception while building the path, including a NullPointerException from a
            // missing course, attempt id or file type, is rethrown as a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Get the file object for the actual uploaded file.
     * 
     * @throws FileSystemException 
     */
    public File getFileRef(Id courseId) throws FileSystemException
    {
        // The on-disk name is encoded with FileUtil, the same encoding used for the name in
        // getUrl.
        GradebookFileManager gMgr = (GradebookFileManager) FileSystemServiceFactory.getInstance()
                                                                   .getFileManager(GradableItem.DATA_TYPE);

        // Unlike getUrl, the course id comes from the caller, so no course context is needed. The
        // directory depends on the course, the attempt id and the file type.
        File dir = gMgr.getAttemptDirectory(courseId, groupAttemptId, fileType);

        return new File(dir, FileUtil.encodeFileName(name));
    }
}
