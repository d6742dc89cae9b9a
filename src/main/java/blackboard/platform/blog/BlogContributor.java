/*
 * Holds one blog contributor, identified by course membership id, with an entry count, and orders
 * contributors for display with anonymous ones first.
 */
package blackboard.platform.blog;

import blackboard.persist.Id;
import blackboard.util.BundleUtil;

public class BlogContributor implements Comparable<BlogContributor>
{
  private final Id courseUserId;
  private int numOfEntries = 0;
  
  public BlogContributor(Id courseUserId)
  {
    assert(null != courseUserId);
    this.courseUserId = courseUserId;
  }
  
  public BlogContributor(Id courseUserId, int numOfEntries)
  {
    assert(null != courseUserId);
    this.courseUserId = courseUserId;
    this.numOfEntries = numOfEntries;
  }
  
  public Id getCourseUserId()
  {
    return courseUserId;
  }

  public String getLocaleName()
  {
    // An unset id marks an anonymous contributor, shown with the bundle's anonymous label.
    if(null != courseUserId && courseUserId != Id.UNSET_ID)
      return BlogCache.get().getLocaleName(courseUserId);

    return BundleUtil.getMessage("blogs", "blog.anonymous");
  }

  @Override
  public int compareTo(BlogContributor o)
  {
    // Compares with Id.UNSET_ID by reference; otherwise orders case-insensitively by display name,
    // each lookup going through BlogCache.
    if(courseUserId == Id.UNSET_ID && o.courseUserId == Id.UNSET_ID)
      return 0;
    if(courseUserId == Id.UNSET_ID)
      return -1;
    if(o.courseUserId == Id.UNSET_ID)
      return 1;
    return getLocaleName().compareToIgnoreCase(o.getLocaleName());
  }

  public int getNumOfEntries()
  {
    return numOfEntries;
  }
}
