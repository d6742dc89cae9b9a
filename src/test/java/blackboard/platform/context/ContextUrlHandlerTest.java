package blackboard.platform.context;

import static org.junit.Assert.assertEquals;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.navigation.NavigationItemDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

/**
 * A page of the web app (its web.xml filters set the session and the context) with a course
 * and a navigation bridge in the request: the navigation context handler, registered on the
 * contextHandler point, puts the bridge item into the context, and ContextUrlHandler fills the
 * URL template's course, session, request and system tags (a guest session, made by the page).
 */
public class ContextUrlHandlerTest
{
  static final String TEMPLATE = "http://localhost/tool.jsp?c=@X@course.batch_uid@X@&u=@X@course.url@X@"
                                 + "&s=@X@session.id@X@&r=@X@request.id@X@&h=@X@system.site_id@X@&x=@X@course.title@X@";

  /** prints the context's bridge handles, the encoded template, the session md5 and request id */
  public static class Page extends HttpServlet
  {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
      // With no session cookie, safeGetSession gives the guest session this test relies on.
      BbSession session = BbSessionManagerServiceFactory.getInstance().safeGetSession(req, res);
      try
      {
        for (NavigationItem item : ContextManagerFactory.getInstance().getContext().getNavigationBridgeList())
          res.getWriter().print(item.getInternalHandle() + " ");
        res.getWriter().println();
        res.getWriter().println(new ContextUrlHandler(session, req).encodeUrl(TEMPLATE));
        // The third line holds the session md5, then the request id, split on the space in the
        // test.
        res.getWriter().println(session.getBbSessionIdMd5() + " " + session.getGlobalKey("REQUEST.ID"));
      }
      catch (Exception e)
      {
        // doGet here may throw only IOException, so other failures are wrapped.
        throw new IOException(e);
      }
    }
  }

  /** prints the encoded template of a content page: its content url, and the course role */
  public static class ContentPage extends HttpServlet
  {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
      BbSession session = BbSessionManagerServiceFactory.getInstance().safeGetSession(req, res);
      try
      {
        res.getWriter().println(new ContextUrlHandler(session, req).encodeUrl(
            "http://localhost/tool.jsp?u=@X@content.url@X@&r=@X@course.role@X@"));
      }
      catch (Exception e)
      {
        throw new IOException(e);
      }
    }
  }

  @Test
  public void templateOfCoursePageIsFilledAndBridgeIsInContext() throws Exception
  {
    // The platform is started here instead of in a BeforeClass method.
    PlatformTestSupport.start();
    String tag = "p2-ctx-" + System.nanoTime();
    NavigationItem bridge = new NavigationItem();
    bridge.setInternalHandle(tag);
    NavigationItemDbPersister.Default.getInstance().persist(bridge);
    Course course = new Course();
    // The upper-cased course id appears in the expected /courses/1/<id>/ URL.
    course.setCourseId(tag.toUpperCase());
    course.setBatchUid(tag + "-batch");
    course.setTitle("Context course");
    CourseDbPersister.Default.getInstance().persist(course);
    Content content = new Content();
    content.setCourseId(course.getId());
    content.setTitle("Week one");
    // The content row is inserted directly through its db map, with the course set.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, content));

    Tomcat tomcat = new Tomcat();
    // The web app carries the web.xml filters that set the session and the context.
    org.apache.catalina.Context ctx = PlatformTestSupport.webApp(tomcat);
    Tomcat.addServlet(ctx, "page", new Page());
    ctx.addServletMapping("/page", "page");
    Tomcat.addServlet(ctx, "contentPage", new ContentPage());
    ctx.addServletMapping("/contentPage", "contentPage");
    // Requests use getLocalPort, the port the connector actually bound.
    tomcat.start();
    try
    {
      HttpURLConnection con = (HttpURLConnection) new URL(
          "http://localhost:" + tomcat.getConnector().getLocalPort() + "/page?course_id="
          + course.getId().toExternalString() + "&nav_bridge=" + tag).openConnection();
      assertEquals(200, con.getResponseCode());
      // The \A delimiter reads the whole body; it is split on both \r\n and \n line ends.
      String[] lines = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next().split("\r?\n");
      String[] ids = lines[2].split(" ");

      assertEquals(tag + " ", lines[0]);
      // An md5 in hex is 32 characters.
      assertEquals(32, ids[0].length());
      // a tag of an unknown attribute is taken out (its value starts empty)
      assertEquals("http://localhost/tool.jsp?c=" + tag + "-batch&u=/courses/1/" + tag.toUpperCase() + "/&s="
                   + ids[0] + "&r=" + ids[1] + "&h=localhost&x=", lines[1]);

      // a content page's url tag comes first; the guest has no membership, so the role stays empty
      con = (HttpURLConnection) new URL(
          "http://localhost:" + tomcat.getConnector().getLocalPort() + "/contentPage?course_id="
          + course.getId().toExternalString() + "&content_id=" + content.getId().toExternalString()).openConnection();
      assertEquals(200, con.getResponseCode());
      assertEquals("http://localhost/tool.jsp?u=/courses/1/" + tag.toUpperCase() + "/content/"
                   + content.getId().toExternalString() + "&r=",
                   new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next().trim());
    }
    finally
    {
      // The server is stopped and the course deleted even when an assertion fails.
      tomcat.stop();
      tomcat.destroy();
      CourseDbPersister.Default.getInstance().deleteById(course.getId());
    }
  }
}
