package blackboard.platform.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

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
import blackboard.platform.collab.CollabGradeManagerFactory;
import blackboard.platform.collab.CollabObject;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * A graded course blog gets its grade center column (with the points given) through the blog
 * grade manager and is found again by its grade handle; a member's blog is graded through the
 * grading of collaborative tools; exported to XML and read back, it keeps its
 * grading and dates (a blog without dates reads back without them), and script tags in its title
 * are disabled.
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
    assertEquals(0f, grades.getBlogPointsPossible(blog), 0f);
    grades.saveBlogGradeInformation(blog, 25f);
    assertEquals(25f, grades.getBlogPointsPossible(blog), 0f);
    assertEquals(blog.getId(), grades.getBlogByGradeHandle(handle, blog.getCourseId()).getId());

    CXBlog back = exportAndRead(blog);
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
    blog.setStartDate(null);
    blog.setEndDate(null);
    Blog back = exportAndRead(blog).getBlog();
    assertEquals("Reading log<disable-script>x</disable-script>", back.getTitle());
    assertNull(back.getStartDate());
    assertNull(back.getEndDate());
  }

  private static CXBlog exportAndRead(Blog blog) throws Exception
  {
    // an archive writes ids through a persistence context
    BbPersistenceManager xmlPm = BbPersistenceManager.getInstance(
        PersistenceServiceFactory.getInstance().getXmlPersistenceManager().getContainer(), new DefaultPersistenceContext());
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element element = ((BlogXmlPersister) xmlPm.getPersister(BlogXmlPersister.TYPE)).persist(blog, doc, null);
    return ((BlogXmlLoader) xmlPm.getLoader(BlogXmlLoader.TYPE)).load(element);
  }

  /**
   * A member's contribution to a graded blog, graded through the grading of collaborative tools.
   */
  @Test
  public void contributionGraded() throws Exception
  {
    Blog blog = gradedBlog();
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
    CollabObject collab = new CollabObject(blog.getCourseId(), null, blog.getGradeHandle());
    CollabGradeManagerFactory.getInstance().grade(collab, member.getId(), null, 20f, "well read", null);
    assertEquals(20.0, CollabGradeManagerFactory.getInstance().getAttempt(collab, member.getId(), null).getScore(), 0.001);
  }

  /**
   * A course blog, graded (grade handle blog-<n>), in a new course.
   */
  private static Blog gradedBlog() throws Exception
  {
    long run = System.nanoTime();
    Course course = new Course();
    course.setCourseId("P5-BLOG-" + run);
    course.setBatchUid("P5-BLOG-" + run);
    course.setTitle("Blogs");
    CourseDbPersister.Default.getInstance().persist(course);
    Blog blog = new Blog();
    blog.setCourseId(course.getId());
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
