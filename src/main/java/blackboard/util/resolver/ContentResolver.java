/*
 * Resolves content placeholders from a content item and the course that owns it, comparing method
 * names ignoring case. Id and title come straight from the content; url asks the file system
 * service for the content's web root directory, which needs both the course id and the content id.
 */
package blackboard.util.resolver;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseContentFileManager;

public class ContentResolver implements ResolverComponent
{
  private Content _content = null;
  private Course _course = null;

  /**
   * @param course 
   * @param content
   */
  public ContentResolver(Course course, Content content)
  {
    _course = course;
    _content = content;
  }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
  {
    return new String[]
    { "content" };
  }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String method, String[] attributes)
  {
    if (method.equalsIgnoreCase("pk_string") || method.equalsIgnoreCase("id"))
    {
      return _content.getId().toExternalString();
    }
    else if (method.equalsIgnoreCase("title"))
    {
      return _content.getTitle();
    }
    else if (method.equalsIgnoreCase("url"))
    {
      // Any failure while getting the file manager or the directory, including a failed cast, is
      // swallowed, so url then resolves to an empty string rather than null.
      String strURL = "";

      try
      {
        CourseContentFileManager cMgr = (CourseContentFileManager) FileSystemServiceFactory.getInstance().getFileManager(Content.DATA_TYPE);
        strURL = cMgr.getWebRootDirectory(_course.getId(), _content.getId());
      }
      catch (Exception e)
      {
        // ignore
      }

      return strURL;
    }
    else if (method.equalsIgnoreCase("eval_label"))
    {
      // eval_label gives the same title as the title method.
      return _content.getTitle();
    }

    return null;
  }

}
