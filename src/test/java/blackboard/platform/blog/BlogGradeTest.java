package blackboard.platform.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DefaultPersistenceContext;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.blog.impl.BlogDAO;
import blackboard.platform.blog.impl.BlogEntryCommentDAO;
import blackboard.platform.blog.impl.BlogEntryDAO;
import blackboard.platform.collab.CollabGradeManagerFactory;
import blackboard.platform.collab.CollabObject;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.xml.XmlUtil;

/**
 * A graded course blog gets its grade center column (with the points given) through the blog
 * grade manager and is found again by its grade handle; a member's blog is graded through the
 * grading of collaborative tools; exported to XML and read back, it keeps its
 * grading and dates (a blog without dates reads back without them), its entries and their comments,
 * and script tags in its title are disabled.
 */
public class BlogGradeTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void gradedBlogGetsColumn() throws Exception
  {
    Blog blog = gradedBlog();
    String handle = blog.getGradeHandle();
    BlogGradeManager grades = BlogGradeManagerFactory.getInstance();
    // A graded blog has 0 points possible until saveBlogGradeInformation gives its column points.
    assertEquals(0f, grades.getBlogPointsPossible(blog), 0f);
    grades.saveBlogGradeInformation(blog, 25f);
    assertEquals(25f, grades.getBlogPointsPossible(blog), 0f);
    // The grade handle is looked up within the blog's course.
    assertEquals(blog.getId(), grades.getBlogByGradeHandle(handle, blog.getCourseId()).getId());

    CXBlog back = exportAndRead(blog);
    // The script tags set in gradedBlog come back as disable-script tags.
    assertEquals("Reading log<disable-script>x</disable-script>", back.getBlog().getTitle());
    assertEquals(handle, back.getBlog().getGradeHandle());
    assertTrue(back.getBlog().isGradingAllowed());
    assertTrue(back.getBlog().getStartDate() != null);
  }

  /**
   * A blog without start and end dates: the archive leaves them out, and the blog reads back
   * without them.
   */
  @Test
  public void blogWithoutDatesReadBack() throws Exception
  {
    Blog blog = gradedBlog();
    // Only the in-memory blog loses its dates; the export is written from this object, not
    // reloaded.
    blog.setStartDate(null);
    blog.setEndDate(null);
    Blog back = exportAndRead(blog).getBlog();
    assertEquals("Reading log<disable-script>x</disable-script>", back.getTitle());
    assertNull(back.getStartDate());
    assertNull(back.getEndDate());
  }

  /**
   * A blog with two entries, the first commented anonymously, the second anonymous, read back from
   * the exported document and from its text: each entry keeps its own flag (the first one's is not
   * taken from its comment).
   */
  @Test
  public void entriesAndCommentReadBack() throws Exception
  {
    Blog blog = gradedBlog();
    // The list order is the order the entries are exported and read back: the first gets the
    // comment, the second is marked anonymous.
    List<BlogEntry> entries = Arrays.asList(entry(blog, "First"), entry(blog, "Second"));
    entries.get(1).setAnonymous(true);
    BlogEntryComment comment = new BlogEntryComment();
    comment.setBlogEntryId(entries.get(0).getId());
    comment.setDescription("Well put");
    comment.setCreationDate(Calendar.getInstance());
    comment.setAnonymous(true);
    BlogEntryCommentDAO.get().persistAndUpdateTimeStamp(comment);

    // Both read paths are checked: the document's element, and the document turned into text and
    // parsed again.
    for (boolean fromStream : new boolean[] { false, true })
    {
      List<CXBlogEntry> back = exportAndRead(blog, entries, fromStream).getEntries();
      assertEquals(2, back.size());
      assertEquals("First", back.get(0).getEntry().getTitle());
      assertEquals("Well put", back.get(0).getComments().get(0).getDescription());
      assertTrue(back.get(0).getComments().get(0).isAnonymous());
      // The anonymous comment must not make its entry anonymous.
      assertFalse(back.get(0).getEntry().isAnonymous());
      assertEquals("Second", back.get(1).getEntry().getTitle());
      assertTrue(back.get(1).getEntry().isAnonymous());
      assertTrue(back.get(1).getComments().isEmpty());
    }
  }

  private static BlogEntry entry(Blog blog, String title)
  {
    BlogEntry e = new BlogEntry();
    e.setBlogId(blog.getId());
    e.setTitle(title);
    e.setDescription(new FormattedText(title + " text", FormattedText.Type.PLAIN_TEXT));
    e.setStatus(BlogEntry.BlogEntryStatus.POSTED);
    BlogEntryDAO.get().persist(e);
    return e;
  }

  private static CXBlog exportAndRead(Blog blog) throws Exception
  {
    // No entry list is passed, so only the blog itself is checked.
    return exportAndRead(blog, null, false);
  }

  private static CXBlog exportAndRead(Blog blog, List<BlogEntry> entries, boolean fromStream) throws Exception
  {
    // an archive writes ids through a persistence context
    BbPersistenceManager xmlPm = BbPersistenceManager.getInstance(
        PersistenceServiceFactory.getInstance().getXmlPersistenceManager().getContainer(), new DefaultPersistenceContext());
    Document doc = XmlUtil.buildDocument();
    // The persister returns the blog element; it becomes the document root, which the text path
    // needs.
    doc.appendChild(((BlogXmlPersister) xmlPm.getPersister(BlogXmlPersister.TYPE)).persist(blog, doc, entries));
    BlogXmlLoader loader = (BlogXmlLoader) xmlPm.getLoader(BlogXmlLoader.TYPE);
    if (fromStream)
      return loader.load(new ByteArrayInputStream(XmlUtil.createStringFromDoc(doc).getBytes("UTF-8")));
    return loader.load(doc.getDocumentElement());
  }

  /**
   * A member's contribution to a graded blog, graded through the grading of collaborative tools.
   */
  @Test
  public void contributionGraded() throws Exception
  {
    Blog blog = gradedBlog();
    // The column is given 25 points before the member is graded.
    BlogGradeManagerFactory.getInstance().saveBlogGradeInformation(blog, 25f);
    long run = System.nanoTime();
    User user = new User();
    user.setUserName("p5-blogger" + run);
    user.setGivenName("Blog");
    user.setFamilyName("Writer");
    UserDbPersister.Default.getInstance().persist(user);
    CourseMembership member = new CourseMembership();
    member.setCourseId(blog.getCourseId());
    member.setUserId(user.getId());
    member.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(member);
    // The collab object is found by course and the blog's grade handle.
    CollabObject collab = new CollabObject(blog.getCourseId(), null, blog.getGradeHandle());
    // The grade is keyed by the course membership id, not the user id.
    CollabGradeManagerFactory.getInstance().grade(collab, member.getId(), null, 20f, "well read", null);
    assertEquals(20.0, CollabGradeManagerFactory.getInstance().getAttempt(collab, member.getId(), null).getScore(), 0.001);
  }

  /**
   * A course blog, graded (grade handle blog-<n>), in a new course.
   */
  private static Blog gradedBlog() throws Exception
  {
    // One nanoTime value makes the course id, batch uid and grade handle unique for each call.
    long run = System.nanoTime();
    Course course = new Course();
    course.setCourseId("P5-BLOG-" + run);
    course.setBatchUid("P5-BLOG-" + run);
    course.setTitle("Blogs");
    CourseDbPersister.Default.getInstance().persist(course);
    Blog blog = new Blog();
    blog.setCourseId(course.getId());
    // The script tag is here so the exports can check that it comes back disabled.
    blog.setTitle("Reading log<script>x</script>");
    blog.setDescription(new FormattedText("What I read", FormattedText.Type.PLAIN_TEXT));
    blog.setType(Blog.BlogType.COURSE);
    blog.setStartDate(Calendar.getInstance());
    blog.setEndDate(Calendar.getInstance());
    blog.setGradingAllowed(true);
    blog.setGradeHandle("blog-" + run);
    BlogDAO.get().persist(blog);
    return blog;
  }
}
