package blackboard.platform.modulepage;

import blackboard.data.content.Content;
import blackboard.data.content.Link;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.portal.data.LayoutFamily;

/**
 * The CourseModulePage class represents a physical course module page, the Tab, Layout, Link, and Content (or CourseToc).
 * 
 *
 */
public class CourseModulePage 
{
  /**
   * The owner type records which constructor built the page; exactly one of the content and course
   * TOC fields is non-null, matching this value.
   */
  public enum OwnerType { CONTENT, COURSE_TOC };
  private final OwnerType  _type;
  private final Content    _content;
  private final CourseToc  _courseToc;
  private final Link       _link;
  private final Id         _tabId;
  private final LayoutFamily _layoutFamily;
  
  /**
   * Create a new CourseModulePage
   * @param   content       a Content object, part of the module page.
   * @param   link          the Link object connecting this content to the tab.
   * @param   tabId         the tabId where this Content is located (stored in the Tab table via the Link.referredToId)
   * @param   lf            the LayoutFamily for this Content/Tab.
   */
  public CourseModulePage(Content content, Link link, Id tabId, LayoutFamily lf)
  {
    // Content-owned page: the course TOC field stays null, so callers must branch on getOwnerType
    // before using getCourseToc.
    _type = OwnerType.CONTENT;
    _content = content;
    _courseToc = null;
    _link = link;
    _tabId = tabId;
    _layoutFamily = lf;
  }
  
  /**
   * Create a new CourseModulePage.
   * @param   toc           the CourseToc containing the starting information for the module page.
   * @param   link          the Link object connecting this coursetoc to the tab.
   * @param   tabId         the tabId where this CourseToc is located (stored in the Tab table via the Link.referredToId)
   * @param   lf            the LayoutFamily for this CourseToc/Tab.
   */
  public CourseModulePage(CourseToc toc, Link link, Id tabId, LayoutFamily lf)
  {
    // Course-TOC-owned page: the content field stays null, so getContent returns null for this
    // owner type.
    _type = OwnerType.COURSE_TOC;
    _content = null;
    _courseToc = toc;
    _link = link;
    _tabId = tabId;
    _layoutFamily = lf;
  }
  
  /**
   * @return  the Content object or null if the module page is owned by a CourseToc.
   */
  public Content getContent() { return _content;}
  /**
   * @return the CourseToc object or null if the module page is owned by a Content object.
   */
  public CourseToc getCourseToc() { return _courseToc;}
  /**
   * @return the Link object connecting the owner of this module page to the tab.
   */
  public Link getLink() { return _link;}
  /**
   * @return the tabId for this module page.
   */
  public Id getTabId(){ return _tabId;}
  /**
   * @return the layout family object for this module page.
   */
  public LayoutFamily getLayoutFamily() { return _layoutFamily;}
  
  /**
   * @return The OwnerType of this module page.
   */
  public OwnerType getOwnerType() { return _type;}
}
