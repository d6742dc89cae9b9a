/*
 * Answers blog placeholders from a title and two ids fixed at construction; bindResolver is the
 * shortcut that builds one and attaches it to the current context through Resolver.
 */
package blackboard.util.resolver;

import blackboard.persist.Id;

public class BlogResolver implements ResolverComponent
{
  private final String blogTitle;
  private final Id blogId;
  private final Id courseUserId;

  public BlogResolver(String blogTitle, Id blogId, Id courseUserId)
  {
    this.blogTitle = blogTitle;
    this.blogId = blogId;
    this.courseUserId = courseUserId;
  }

  @Override
  public String[] getKeys()
  {
    return new String[]
    { "blog" };
  }

  @Override
  public String resolve(String method, String[] attributes)
  {
    if ("blog_title".equals(method))
    {
      return blogTitle;
    }
    else if ("blog_id".equals(method))
    {
      return blogId.toExternalString();
    }
    else if ("blog_course_user_id".equals(method) && Id.isValidPkId(courseUserId))
    {
      return courseUserId.toExternalString();
    }
    
    return "";
  }

  /**
   * Binds the resolver to the current context.
   * 
   * @param blogTitle 
   * @param blogId 
   * @param courseUserId 
   */
  public static void bindResolver(String blogTitle, Id blogId, Id courseUserId)
  {
    Resolver.attachResolverToContext(new BlogResolver(blogTitle, blogId, courseUserId));
  }
}
