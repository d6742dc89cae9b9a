/*
 * Runs an embedded Tomcat holding the platform's web app plus two servlets, and drives them over
 * HTTP as a browser would. The login servlet ties a session to a user and returns its MD5 id,
 * which the client then sends back as the session_id cookie. The course page servlet reads that
 * session and writes three lines: the tool URL through ContextUrlHandler, the nav URL through
 * NavItemUrlHandler, and the session's REQUEST.ID key. The tests compare those lines with values
 * taken from the rows they set up, so the container must be running before any test and each
 * request must carry the cookie of its login.
 */
package blackboard.apps.bb5.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.security.authentication.SessionStub;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The deprecated context and nav-item URL handlers on a course page of the web app (its
 * web.xml filters set the session and context), for a user logged in to a session and enrolled in
 * a course that the test makes.
 */
public class ContextUrlHandlerWebTest
{
  /**
   * Tool URL template; the first test expects every placeholder but course.title to be replaced,
   * and the second expects the course and membership ones left in place.
   */
  static final String URL = "http://localhost/tool.jsp?u=${user.id}&b=${user.batch_uid}&c=${course.batch_uid}"
                            + "&m=${membership.role}&s=${session.id}&r=${request.id}&x=${course.title}";
  /**
   * Nav template; on a course page the first test expects the course's pk1, 1 for
   * crsmain_sos_id_pk2 and the user name.
   */
  static final String NAV = "http://localhost/nav.jsp?c=${crsmain_pk1}&k=${crsmain_sos_id_pk2}&u=${user_id}";

  private static Tomcat _tomcat;

  /** logs the session in as the user named by the parameter */
  public static class LoginPage extends HttpServlet
  {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
      // This first call carries no cookie; the session obtained here is the one whose MD5 id the
      // body returns and that later requests name.
      BbSession session = BbSessionManagerServiceFactory.getInstance().safeGetSession(req, res);
      try
      {
        new SessionStub(req).associateSessionWithUser(req.getParameter("user"));
      }
      catch (Exception e)
      {
        throw new IOException(e);
      }
      // The body is only the MD5 session id; the tests use it both as the session_id cookie value
      // and as the expected s parameter.
      res.getWriter().print(session.getBbSessionIdMd5());
    }
  }

  /** a course page that encodes a tool URL and a nav-item URL */
  public static class CoursePage extends HttpServlet
  {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
      // Only looks the session up from the request, so it relies on the cookie that the test sends
      // from an earlier login.
      BbSession session = BbSessionManagerServiceFactory.getInstance().getSession(req);
      try
      {
        res.getWriter().println(new ContextUrlHandler(session, req).encodeUrl(URL));
        res.getWriter().println(new NavItemUrlHandler(req, session).encodeUrl(NAV));
        // The third line tells the test which request id the handler used for the r parameter.
        res.getWriter().println(session.getGlobalKey("REQUEST.ID"));
      }
      catch (Exception e)
      {
        throw new IOException(e);
      }
    }
  }

  @BeforeClass
  public static void startContainer() throws Exception
  {
    // Starts the platform before the web app is built and before the servlets below use its
    // session and persistence services.
    PlatformTestSupport.start();
    _tomcat = new Tomcat();
    Context ctx = PlatformTestSupport.webApp(_tomcat);
    Tomcat.addServlet(ctx, "login", new LoginPage());
    ctx.addServletMapping("/login", "login");
    Tomcat.addServlet(ctx, "course", new CoursePage());
    ctx.addServletMapping("/coursepage", "course");
    // Both servlets are mapped before start, so they serve from the first request.
    _tomcat.start();
  }

  @AfterClass
  public static void stopContainer() throws Exception
  {
    _tomcat.stop();
    _tomcat.destroy();
  }

  /**
   * Returns the whole response body as one string; the Referer is set only together with a cookie,
   * so login calls go out with neither.
   */
  private static String get(String path, String cookie, String referer) throws IOException
  {
    HttpURLConnection con = (HttpURLConnection) new URL("http://localhost:" + _tomcat.getConnector().getLocalPort()
                                                        + path).openConnection();
    if (cookie != null)
    {
      con.setRequestProperty("Cookie", cookie);
      con.setRequestProperty("Referer", referer);
    }
    // Any status other than 200, for instance a servlet exception wrapped as IOException, fails
    // the test here.
    assertEquals(200, con.getResponseCode());
    // The \A delimiter matches only at the start of input, so next() returns the whole body; an
    // empty body has no token and yields "".
    Scanner in = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
    String body = in.hasNext() ? in.next() : "";
    con.disconnect();
    return body;
  }

  @Test
  public void handlesOfCoursePageAreFilled() throws Exception
  {
    User user;
    try
    {
      // Reuses the user of an earlier run if there is one and creates it otherwise, so repeated
      // runs do not collide on the user name.
      user = UserDbLoader.Default.getInstance().loadByUserName("p1-ctx-user");
    }
    catch (KeyNotFoundException e)
    {
      user = new User();
      user.setUserName("p1-ctx-user");
      user.setBatchUid("p1-ctx-batch");
      user.setGivenName("Ada");
      user.setFamilyName("Context");
      UserDbPersister.Default.getInstance().persist(user);
    }
    try
    {
      // A course left by an interrupted run is removed first; its memberships are deleted before
      // the course row they point to.
      Course old = CourseDbLoader.Default.getInstance().loadByCourseId("P1-CTX-COURSE");
      CourseMembershipDbPersister.Default.getInstance().deleteByCourseId(old.getId());
      CourseDbPersister.Default.getInstance().deleteById(old.getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
    Course course = new Course();
    course.setCourseId("P1-CTX-COURSE");
    course.setBatchUid("P1-CTX-BATCH");
    course.setTitle("Context course");
    CourseDbPersister.Default.getInstance().persist(course);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    // Enrols the user as student, which the test expects back as the m parameter.
    CourseMembershipDbPersister.Default.getInstance().persist(cm);

    String md5 = get("/login?user=p1-ctx-user", null, null);
    String courseId = course.getId().toExternalString();
    // The course_id parameter and a Referer under the course's path put the request on a course
    // page; lines are split on an optional carriage return so either line ending works.
    String[] lines = get("/coursepage?course_id=" + courseId, "session_id=" + md5,
                         "http://localhost/webapps/blackboard/courses/" + courseId + "/content/list.jsp").split("\r?\n");

    // unknown attributes stay as they are
    assertEquals("http://localhost/tool.jsp?u=p1-ctx-user&b=p1-ctx-batch&c=P1-CTX-BATCH&m="
                 + CourseMembership.Role.STUDENT.getIdentifier() + "&s=" + md5 + "&r=" + lines[2] + "&x=${course.title}", lines[0]);
    assertEquals("http://localhost/nav.jsp?c=" + ((PkId) course.getId()).getPk1() + "&k=1&u=p1-ctx-user", lines[1]);

    // Cleanup deletes memberships before the course, the same order as the leftover removal above.
    CourseMembershipDbPersister.Default.getInstance().deleteByCourseId(course.getId());
    CourseDbPersister.Default.getInstance().deleteById(course.getId());
  }

  @Test
  public void courseHandlesStayOffACoursePage() throws Exception
  {
    String md5 = get("/login?user=administrator", null, null);
    // Neither a course_id nor a course Referer is given, so this request has no course context.
    String[] lines = get("/coursepage", "session_id=" + md5, "http://localhost/webapps/portal/frameset.jsp").split("\r?\n");

    assertTrue(lines[0], lines[0].startsWith("http://localhost/tool.jsp?u=administrator&"));
    // The course and membership placeholders come back unreplaced while the session id is still
    // filled in.
    assertTrue(lines[0], lines[0].contains("&c=${course.batch_uid}&m=${membership.role}&s=" + md5 + "&"));
  }
}
