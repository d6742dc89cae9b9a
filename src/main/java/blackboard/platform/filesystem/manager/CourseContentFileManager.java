package blackboard.platform.filesystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.StringUtil;

import java.io.File;

/**
 * Manages the files for contents that are owned by courses. This folder provides the
 * supporting folder structure that is needed to support the contents that are part of a course.
 * 
 * A root directory is considered the entry into the "contents" bundle. This means that any path in
 * [course_root]/content/[content_id]/ is contained in the bundle.
 * 
 * IMPORTANT -- developers using the FileManager classes should ALWAYS start with a
 * FileManager and then work their way down into the directory structure they desire.
 * Never bypass the Manager classes by directly going to the FileSystemService.
 * The point of the Manager classes is to encapsulate developers from the inner workings of
 * the file system storage layer.
 * 
 */
public class CourseContentFileManager
    extends AbstractFileManager
{

    /**
     * Default constructor
     */
    public CourseContentFileManager()
    {
    }

    public String getWebRootDirectory(Id crsId, Id contentId)
        throws FileSystemException
    {
        try
        {
            Course crs = getCourseObject(crsId);
            return getWebRootDirectory(crs, contentId);
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.content");
            throw new FileSystemException(errMsg, e);
        }
    }
    
    public String getWebRootDirectory(Course crs, Id contentId)
    {
        return getWebRootDirectory(crs.getCourseId(), contentId);
    }
    
    public String getWebRootDirectory(String courseId, Id contentId)
    {
        StringBuilder webContentDir = new StringBuilder();
        webContentDir.append(getCourseFileManager().getWebRootDirectory(courseId));
        webContentDir.append("content");
        webContentDir.append('/');
        webContentDir.append(contentId.toExternalString());
        webContentDir.append('/');
        
        return webContentDir.toString();
    }
    

    public File getRootDirectory(Id crs, Id contentId)
        throws FileSystemException
    {
        // Evaluation order matters: contentId is dereferenced first, so a null contentId throws a
        // NullPointerException instead of a FileSystemException.
        if( contentId.isSet() == false || crs == null || crs.isSet() == false )
            throw new FileSystemException("Content doesn't exist or isn't persisted.");
        
        try
        {
            Course course = getCourseObject(crs);
            
            // The lookup goes through the course id string so that it matches the String overload.
            return getRootDirectory(course.getCourseId(), contentId);
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.content");
            throw new FileSystemException(errMsg, e);
        }

    }
    
    public File getRootDirectory(String courseId, Id contentId)
        throws FileSystemException
    {
        File result = null;
        
        if( contentId.isSet() == false || StringUtil.isEmpty(courseId))
            throw new FileSystemException("Content doesn't exist or isn't persisted.");
        
        result = new File(getCourseFileManager().getRootDirectory(courseId), "content");
        result = new File(result, contentId.toExternalString());
        
        return result;
    }
    
    public File getRootDirectory(Course crs, Id contentId)
        throws FileSystemException
    {
        File result = null;
        
        if( contentId.isSet() == false || crs == null || crs.getId().isSet() == false )
            throw new FileSystemException("Content doesn't exist or isn't persisted.");
        
        result = new File(getCourseFileManager().getRootDirectory(crs), "content");
        result = new File(result, contentId.toExternalString());
        
        return result;
    }
    
    /**
     * Gets the directory where the staff information files should find any necessary attachment files.
     * The directory is created if it does not exist.
     * 
     * @param courseId
     * @param staffInfoId
     * @return
     * @throws FileSystemException
     */
    public File getStaffInfoDirectory(Id courseId, Id staffInfoId)
        throws FileSystemException
    {
        String strStaffInfoDir = getWebStaffInfoDirectory(courseId, staffInfoId);
        // The web path is reused as a relative path under VI data, so it must not start with a
        // separator that discards the parent.
        File staffInfoDir = new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), strStaffInfoDir);
        if (!staffInfoDir.exists())
        {
            // mkdirs returning false is treated as fatal, unlike the branding directories.
            if (!staffInfoDir.mkdirs())
            {
                throw new FileSystemException("Unable to create directory " + staffInfoDir);
            }
        }
        return staffInfoDir;
    }

    /**
     * Returns a path to the document directory used by staff information documents
     *
     * @param courseId
     * @param staffInfoId
     * @return
     * @throws FileSystemException
     */
    public String getWebStaffInfoDirectory(Id courseId, Id staffInfoId)
        throws FileSystemException
    {
        StringBuilder webContentDir = new StringBuilder();
        try
        {
            Course course = getCourseObject(courseId);
            webContentDir.append(getCourseFileManager().getWebRootDirectory(course));
            webContentDir.append("staffinformation");
            webContentDir.append('/');
            webContentDir.append(staffInfoId.toExternalString());
            webContentDir.append('/');
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.content");
            throw new FileSystemException(errMsg, e);
       }

        return webContentDir.toString();
    }

}
