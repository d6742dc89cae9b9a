package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.util.StringUtil;

import java.io.File;

/**
 * Assessment files sit under the course root in an "assessment" folder, one subfolder per GUID or
 * assignment.
 */
public class AssessmentFileManager
    extends AbstractFileManager
{
    /* (non-Javadoc)
     * @see blackboard.platform.filesystem.FileManager#getRootDirectory(blackboard.persist.Id)
     */
    @Override
    public File getRootDirectory(Id crsId)
        throws FileSystemException
    {
        // An unset Id has no persisted course behind it, so no folder can be resolved for it.
        if(crsId == null || !crsId.getIsSet())
        {
            throw new FileSystemException("Invalid Course Id:"+crsId);
        }
        
        File result = new File(getCourseFileManager().getRootDirectory(crsId), "assessment");
        return result;
    }
    
    public File getRootDirectory(String courseId) 
    throws FileSystemException
    {
        if(StringUtil.isEmpty(courseId))
        {
            throw new FileSystemException("Invalid Course Id:"+courseId);
        }
        
        File result = new File(getCourseFileManager().getRootDirectory(courseId), "assessment");
        return result;

    }

    /* (non-Javadoc)
     * @see blackboard.platform.filesystem.FileManager#getWebRootDirectory(blackboard.persist.Id)
     */
    @Override
    public String getWebRootDirectory(Id crsId)
        throws FileSystemException
    {
        if(crsId == null || !crsId.getIsSet())
        {
            throw new FileSystemException("Invalid Course Id:"+crsId);
        }   

        StringBuilder wBuffer = new StringBuilder();
        wBuffer.append(getCourseFileManager().getWebRootDirectory(crsId));
        // The course web root is expected to end in '/', so the segment name is appended without a
        // separator.
        wBuffer.append("assessment");
        wBuffer.append('/');
        return wBuffer.toString();
    }
    
    public String getWebRootDirectory(String courseId) 
    throws FileSystemException
    {
        if(StringUtil.isEmpty(courseId))
        {
            throw new FileSystemException("Invalid Course Id:"+courseId);
        }   

        StringBuilder wBuffer = new StringBuilder();
        wBuffer.append(getCourseFileManager().getWebRootDirectory(courseId));
        wBuffer.append("assessment");
        wBuffer.append('/');
        return wBuffer.toString();
    }

    /**
     * Gets the base Assessment directory for the given Course and File GUID.
     * 
     * @param crsId
     * @param fileGuid -- mandatory
     * @return base directory for this Assessment file.
     * @throws FileSystemException
     */
    public File getRootDirectory(Id crsId, String fileGuid) 
    throws FileSystemException
    {
        // An empty GUID would resolve to the assessment root itself, so it is rejected.
        if(StringUtil.isEmpty(fileGuid))
        {
            throw new FileSystemException("Invalid File GUID:"+fileGuid);
        }
        
        File result = new File(getRootDirectory(crsId), fileGuid);
        
        return result;
    }
    
    
    /**
     * Gets the base Assessment Web directory for the given Course and File GUID.
     * 
     * @param crsId
     * @param fileGuid
     * @return base web directory
     * @throws FileSystemException
     */
    public String getWebRootDirectory(Id crsId, String fileGuid) 
    throws FileSystemException
    {
        // This checks the same condition as the File overload, written out by hand.
        if(fileGuid == null || fileGuid.length() == 0)
        {
            throw new FileSystemException("Invalid File GUID:"+fileGuid);
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(getWebRootDirectory(crsId));
        sb.append(fileGuid);
        sb.append('/');
        
        return sb.toString();
    }
    
    /**
     * Gets the root assignmentDirectory
     * 
     * @param crsId
     * @param assignmentId -- mandatory
     * @return the File handle for the assignment directory
     * @throws FileSystemException
     */
    public File getAssignmentDirectory(Id crsId, Id assignmentId) 
    throws FileSystemException
    {
        if(assignmentId == null || !assignmentId.isSet())
        {
            throw new FileSystemException("Invalid Assignment Id: " + assignmentId);    
        }
        
        // The external string form of the Id becomes the folder name.
        File result = new File(getRootDirectory(crsId), assignmentId.toExternalString());
        
        return result;
    }
    
    /**
     * Gets the root assignment for the given GUID
     *
     * @param crsId
     * @param assignmentId
     * @param fileGuid
     * @return the File handle for the assignment directory
     * @throws FileSystemException
     */
    public File getAssignmentDirectory(Id crsId, Id assignmentId, String fileGuid) 
    throws FileSystemException
    {
        if(fileGuid == null || fileGuid.length() == 0)
        {
            throw new FileSystemException("Invalid File GUID:"+fileGuid);
        }
        
        // The trailing separator is dropped by java.io.File normalization, so the resulting path
        // is the same as without it.
        File result = new File(getAssignmentDirectory(crsId, assignmentId), fileGuid + File.separatorChar);
        return result;
    }
}
