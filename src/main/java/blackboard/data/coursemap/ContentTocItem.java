package blackboard.data.coursemap;

import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.course.Course;
import blackboard.data.coursemap.impl.MapItemUtil;
import blackboard.data.navigation.CourseToc;
import blackboard.platform.plugin.ContentHandlerInfo;

/**
 * TOC entry backed by a content item; children always start null.
 */
public class ContentTocItem extends CourseTocItem implements ContainsContent
{
  private Content _content;
  private final boolean _reviewed;

  /**
   * Construct a MapItem representing a content item in the CourseTOC
   *
   * @param toc The CourseToc item
   * @param cnt The content represented
   * @param isAvailable Is the item available for students
   * @param isReviewed Should the item be highlighted as reviewed
   */
  public ContentTocItem(CourseToc toc, Content cnt, Course course, boolean isAvailable, boolean isReviewed)
  {
    super(toc, "/images/ci/icons/folderopen_ti.gif",
          MapItemUtil.getContentTocViewUrl(cnt, course, cnt.getIsLesson()),
          (MapItemUtil.isContentEditable(toc.getTargetType(), null) ?
                                     MapItemUtil.getContentTocEditUrl(cnt, course) : MapItemUtil.getContentTocViewUrl(cnt, course, cnt.getIsLesson())),
          isAvailable);
    _content = cnt;
    _reviewed = isReviewed;
    _children = null;
    // Uses the TOC's content id rather than cnt.getId(), so the link follows the TOC record.
    setLinkInfo(Link.ReferredToType.CONTENT, toc.getContentId());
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
  * @see blackboard.data.coursemap.CourseTocItem#getIsEmptyContainer()
  */
  @Override
  public boolean getIsEmptyContainer()
  {
    // A blank page is never reported empty, whatever the TOC says, so it still renders as a real
    // entry.
    if(ContentHandlerInfo.BlankPage.getHandle().equals(_content.getContentHandler()))
    {
    	return false;
    }else
    {
    	return _toc.getContentEmpty();
    }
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
