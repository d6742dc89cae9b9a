package blackboard.platform.blog;

import java.util.ArrayList;
import java.util.List;

/**
 * A blog read from an export, with its grade points and entries, before it is saved.
 */
public class CXBlog
{
  private Blog blog;
  /**
   * Kept as the text read from the export.
   */
  private String points;
  /**
   * Starts empty, never null, unless setEntries is given null.
   */
  private List<CXBlogEntry> entries = new ArrayList<CXBlogEntry>();

  public Blog getBlog()
  {
    return blog;
  }

  public void setBlog(Blog blog)
  {
    this.blog = blog;
  }

  public String getPoints()
  {
    return points;
  }

  public void setPoints(String points)
  {
    this.points = points;
  }

  public List<CXBlogEntry> getEntries()
  {
    return entries;
  }

  public void setEntries(List<CXBlogEntry> entries)
  {
    this.entries = entries;
  }
}
