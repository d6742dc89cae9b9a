package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

/**
 * Manages files in the file system for the Content Area.
 * Unlike the CourseContentFileManager, this is a direct mapping from the persisted content area to a file location. 
 */
public class ContentAreaFileManager
    implements FileManager
{

    /**
     * The content area file root. This is placed inside the Vi data folder. 
     */
    public static final String ROOT = "content_area";
    
    /* (non-Javadoc)
     * @see blackboard.platform.filesystem.FileManager#getRootDirectory(blackboard.persist.Id)
     */
    @Override
    public File getRootDirectory(Id contentAreaId)
        throws FileSystemException
    {
        // There is no course in this path; it is the VI data dir, then content_area, then the
        // content area Id. A null Id throws a NullPointerException.
        return new File(new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(), ROOT), contentAreaId.getExternalString());
    }

    /* (non-Javadoc)
     * @see blackboard.platform.filesystem.FileManager#getWebRootDirectory(blackboard.persist.Id)
     */
    @Override
    public String getWebRootDirectory(Id contentId)
    {
        return "/" + ROOT + "/" + contentId.getExternalString() + '/';
    }

    /* (non-Javadoc)
     * @see blackboard.platform.filesystem.FileManager#getUnprotectedRootDirectory(blackboard.persist.Id)
     */
    @Override
    public File getUnprotectedRootDirectory(Id id)
    {
        // Content areas have no unprotected location, so any call to this method fails.
        throw new IllegalAccessError();
    }

    /* (non-Javadoc)
     * @see blackboard.platform.filesystem.FileManager#getUnprotectedWebRootDirectory(blackboard.persist.Id)
     */
    @Override
    public String getUnprotectedWebRootDirectory(Id id)
    {
        throw new IllegalAccessError();
    }
}
