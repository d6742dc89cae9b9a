package blackboard.platform.filesystem.manager;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.filesystem.AbstractFileManager;
import blackboard.platform.filesystem.FileSystemException;

import java.io.File;

/**
 * Blog folders live under the course root; when no course Id is set, the system course is used
 * instead.
 */
public class BlogFileManager extends AbstractFileManager
{
    /**
     * The web folder for a blog in a course looks like this:
     * [course_web_root]blog/[blog_id]/
     * 
     * @param crsId
     * @param blogId
     * @return
     * @throws FileSystemException
     */
    public String getWebRootDirectory(Id crsId, Id blogId)
        throws FileSystemException
    {
        StringBuilder webBlogDir = new StringBuilder();
        try
        {
            // Any failure, including a null blogId, is wrapped as a FileSystemException carrying
            // the blog directory message.
            webBlogDir.append(getCourseFileManager().getWebRootDirectory(getCourseObject(crsId)));
            webBlogDir.append("blog");
            webBlogDir.append('/');
            webBlogDir.append(blogId.toExternalString());
            webBlogDir.append('/');
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.web.dir.blog");
            throw new FileSystemException(errMsg, e);
        }
        return webBlogDir.toString();
    }
    
    /**
     * The file system folder holding the blogs of a course:
     * [course_root]/blog
     * 
     * @param crsId
     * @return
     * @throws FileSystemException
     */
    @Override
    public File getRootDirectory(Id crsId)
        throws FileSystemException
    {
        try
        {
            File fBlogDir = new File(getCourseFileManager().getRootDirectory(getCourseObject(crsId)), "blog");
            return fBlogDir;
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.blog");
            throw new FileSystemException(errMsg, e);
        }
    }
    
    public File getRootDirectory(Id course, Id blogId)
        throws FileSystemException
    {
        try
        {
            Course crs = getCourseObject(course);
            File fBlogDir = new File(getCourseFileManager().getRootDirectory(crs), "blog");
            // This uses getExternalString, while the web path uses toExternalString; the two paths
            // are expected to name the same folder.
            fBlogDir = new File(fBlogDir, blogId.getExternalString());
            return fBlogDir;
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.blog");
            throw new FileSystemException(errMsg, e);
        }
    }
    
    /**
     * Grabs the entry file directory from the blog directory.
     * 
     * @param course
     * @param post
     * @return
     * @throws FileSystemException
     */
    public File getBlogEntryDirectory(Id course, BlogEntry post)
        throws FileSystemException
    {
        try 
        {
            File blogDir = getRootDirectory(course, post.getBlogId());
            String strBlogEntryDir = getEntryPathRelativeToBlogDir(post);
            File fBlogEntryDir = new File(blogDir, strBlogEntryDir);
            return fBlogEntryDir;
        }
        catch (Exception e)
        {
            String errMsg = buildMessage("filesys.err.dir.blogEntry");
            throw new FileSystemException(errMsg, e);
        }
    }
    
    /**
     * The entry attachments for a blog entry look like this:
     * post/[entry_id]/
     * 
     * @param post
     * @return
     */
    public String getEntryPathRelativeToBlogDir(BlogEntry post)
    {
        // This uses the platform separator, so it suits file paths but not web URLs on Windows.
        String strBlogEntryDir = "post" + File.separatorChar + post.getId().toExternalString() + File.separatorChar;
        return strBlogEntryDir;
    }
    
    /**
     * Falls back to the system course when no course id is set.
     * 
     * @see blackboard.platform.filesystem.AbstractFileManager#getCourseObject(blackboard.persist.Id)
     */
    @Override
    protected Course getCourseObject(Id crsId)
        throws Exception
    {
        Course crs = null;
        // A null or unset Id falls back to the system course instead of failing.
        if( crsId != null && crsId.isSet() )
            crs = super.getCourseObject(crsId);
        else
            crs = CourseDbLoader.Default.getInstance().loadSystemCourse();
        return crs;
    }
}
