/*
 * Holds one exported blog entry together with the comments and attachments read with it, until
 * they are saved.
 */
package blackboard.platform.blog;

import java.util.ArrayList;
import java.util.List;

/**
 * A blog entry read from an export, with its comments and attachments.
 */
public class CXBlogEntry
{
  private BlogEntry entry;
  /**
   * Both lists are final and start empty, with no setters, so callers fill them through the lists
   * that the getters return.
   */
  private final List<BlogEntryComment> comments = new ArrayList<BlogEntryComment>();
  private final List<BlogEntryFile> attachments = new ArrayList<BlogEntryFile>();

  public BlogEntry getEntry()
  {
    return entry;
  }

  public void setEntry(BlogEntry entry)
  {
    this.entry = entry;
  }

  public List<BlogEntryComment> getComments()
  {
    return comments;
  }

  public List<BlogEntryFile> getAttachments()
  {
    return attachments;
  }
}
