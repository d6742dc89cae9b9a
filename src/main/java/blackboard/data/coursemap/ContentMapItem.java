package blackboard.data.coursemap;

import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.course.Course;
import blackboard.data.coursemap.impl.MapItemUtil;

/**
 * Map entry for one content item; folders become childless until addChild creates a list.
 */
public class ContentMapItem extends MapItem implements ContainsContent
{
  private final Content _content;
  private final boolean _reviewed;

  /**
   * Construct a MapItem representing a content item
   *
   * @param cnt The content represented
   * @param isAvailable Is the item available for students
   * @param isReviewed Should the item be highlighted as reviewed
   * @param inLesson Is the item contained in a lesson
   */
  public ContentMapItem(Content cnt, Course course, boolean isAvailable, boolean isReviewed, boolean inLesson)
  {
    // The lesson flag is inherited: an item inside a lesson is treated as a lesson for its view
    // URL and the MapItem flag.
    super(cnt.getTitle(), (cnt.getIsFolder() ? "/images/ci/icons/folderopen_ti.gif"
                                     : "/images/ci/icons/document_ti.gif"),
          MapItemUtil.getContentViewUrl(cnt, course, cnt.getIsLesson() || inLesson),
          MapItemUtil.getContentEditUrl(cnt, course),
          isAvailable, cnt.getIsLesson() || inLesson);
    _content = cnt;
    _reviewed = isReviewed;
    // Clears the list made by MapItem, so getChildren returns null for a folder with no children
    // added.
    if (cnt.getIsFolder())
      _children = null;
    // Links to the content's own id, not to any TOC entry.
    setLinkInfo(Link.ReferredToType.CONTENT, cnt.getId());
  }

  /*
   * (non-Javadoc)
   * @see blackboard.data.coursemap.ContainsContent#getContent()
   */
  public Content getContent()
  {
    return _content;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.data.coursemap.ContainsContent#isReviewed()
   */
  public boolean isReviewed()
  {
    return _reviewed;
  }
}
