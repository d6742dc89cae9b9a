package blackboard.platform.servlet;

import static org.junit.Assert.*;

import blackboard.platform.PlatformTestSupport;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.MultipartRequest;
import blackboard.platform.session.BbSessionManagerServiceFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Servlet filters and web sessions: the web app of src/main/webapp (its web.xml maps
 * the filters) in an embedded Tomcat, on the started services. Requests go through
 * RequestSessionFilter, which sets the context and the cache headers; a page that asks for the
 * platform session gets one, with its cookie.
 */
public class RequestFilterWebTest
{
  private static Tomcat _tomcat;

  /** a page of the web app that needs the platform session */
  public static class SessionPage extends HttpServlet
  {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
      res.getWriter().print(BbSessionManagerServiceFactory.getInstance().safeGetSession(req, res).getBbSessionIdMd5());
    }
  }

  /** a form target that reads its multipart body through the file-system service */
  public static class UploadPage extends HttpServlet
  {
    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
      MultipartRequest mr = FileSystemServiceFactory.getInstance().processUpload(req);
      res.getWriter().print(mr.getParameter("title") + ":" + mr.getFileFromParameterName("file").length());
    }
  }

  @BeforeClass
  public static void startContainer() throws Exception
  {
    PlatformTestSupport.start();
    _tomcat = new Tomcat();
    Context ctx = PlatformTestSupport.webApp(_tomcat);
    ctx.setCrossContext(true);
    Tomcat.addServlet(ctx, "default", new DefaultServlet());
    ctx.addServletMapping("/", "default");
    Tomcat.addServlet(ctx, "session", new SessionPage());
    ctx.addServletMapping("/session", "session");
    Tomcat.addServlet(ctx, "upload", new UploadPage());
    ctx.addServletMapping("/upload", "upload");
    ctx.addMimeMapping("txt", "text/plain");
    _tomcat.start();
  }

  @AfterClass
  public static void stopContainer() throws Exception
  {
    _tomcat.stop();
    _tomcat.destroy();
  }

  private HttpURLConnection get(String path) throws IOException
  {
    int port = _tomcat.getConnector().getLocalPort();
    return (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
  }

  @Test
  public void pageGetsPlatformSessionWithCookie() throws Exception
  {
    HttpURLConnection con = get("/session");
    assertEquals(200, con.getResponseCode());
    String md5 = new java.util.Scanner(con.getInputStream(), "UTF-8").next();
    String cookie = con.getHeaderField("Set-Cookie").split(";")[0];
    assertEquals("session_id=" + md5, cookie);
    con.disconnect();

    // the next request brings the cookie: the filter renews it, marks the page uncacheable, and
    // the page finds the same session
    con = get("/session");
    con.setRequestProperty("Cookie", cookie);
    assertEquals(200, con.getResponseCode());
    assertEquals(md5, new java.util.Scanner(con.getInputStream(), "UTF-8").next());
    assertEquals(cookie, con.getHeaderField("Set-Cookie").split(";")[0]);
    assertEquals("no-cache", con.getHeaderField("Pragma"));
    con.disconnect();
  }

  /** the upload rules come from the fileFilterConfiguration extension */
  @Test
  public void multipartUploadIsRead() throws Exception
  {
    HttpURLConnection con = get("/upload");
    con.setRequestMethod("POST");
    con.setDoOutput(true);
    con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
    String body = "--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nWeek 1\r\n"
        + "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"notes.txt\"\r\n"
        + "Content-Type: text/plain\r\n\r\nhello\r\n--XyZ--\r\n";
    OutputStream out = con.getOutputStream();
    out.write(body.getBytes("UTF-8"));
    out.close();
    assertEquals(200, con.getResponseCode());
    assertEquals("Week 1:5", new java.util.Scanner(con.getInputStream(), "UTF-8").nextLine());
    con.disconnect();
  }

  /** the reader takes 65535 bytes at a time: here the delimiter after the file meets a block's end */
  @Test
  public void uploadWithBoundaryAtBlockEndIsRead() throws Exception
  {
    for (int size : new int[] { 65528, 65533 })
    {
      HttpURLConnection con = get("/upload");
      con.setRequestMethod("POST");
      con.setDoOutput(true);
      con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
      OutputStream out = con.getOutputStream();
      out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"big.txt\"\r\n"
          + "Content-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
      out.write(new String(new char[size]).replace('\0', 'x').getBytes("UTF-8"));
      out.write("\r\n--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nWeek 2\r\n--XyZ--\r\n".getBytes("UTF-8"));
      out.close();
      assertEquals(200, con.getResponseCode());
      assertEquals("Week 2:" + size, new java.util.Scanner(con.getInputStream(), "UTF-8").nextLine());
      con.disconnect();
    }
  }

  /** the export servlet sends a file of the folder the server runs in, and none outside it */
  @Test
  public void exportSendsOnlyFilesOfItsFolder() throws Exception
  {
    HttpURLConnection con = get("/portal/export?file_name=pom.xml");
    assertEquals(200, con.getResponseCode());
    con.disconnect();
    java.io.File outside = java.io.File.createTempFile("export", ".txt");
    outside.deleteOnExit();
    con = get("/portal/export?file_name=" + outside.getAbsolutePath());
    assertEquals(500, con.getResponseCode());
    con.disconnect();
  }

  @Test
  public void imagesAreSentCacheable() throws Exception
  {
    HttpURLConnection con = get("/images/logo.gif");
    assertEquals(404, con.getResponseCode());
    assertEquals("public", con.getHeaderField("Cache-Control"));
    con.disconnect();
  }
}
