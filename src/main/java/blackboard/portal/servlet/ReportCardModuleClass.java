/*
 * Renders a report card module by including its JSP from the gradebook web application, either
 * straight into the response or captured as a string.
 */
package blackboard.portal.servlet;

import blackboard.platform.servlet.processing.BbServletResponseWrapper;
import blackboard.portal.data.ModuleType;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportCardModuleClass extends ModuleClass
{
  @Override
  public void displayModuleBody(ServletContext ctx, ServletRequest req,
                                ServletResponse res) throws IOException,
      ServletException
  {
    ModuleType mt = getModuleType();
    // The JSP lives in the gradebook application, so the dispatcher comes from that context rather
    // than the current one.
    ServletContext cmsCtx = ctx.getContext("/webapps/gradebook/");
    String jspPage = mt.getJspDir() + "/" + mt.getViewJsp();
    // Dispatcher paths must start with a slash: dir "x" and view "v.jsp" give "x/v.jsp", which
    // becomes "/x/v.jsp".
    if (!jspPage.startsWith("/")){
      jspPage = "/" + jspPage;
    }

    RequestDispatcher rd = cmsCtx.getRequestDispatcher(jspPage);
    rd.include(req, res);
  }

  @Override
  public String getModuleBody(ServletContext ctx, HttpServletRequest req,
                              HttpServletResponse res)
  {
    ModuleType mt = getModuleType();
    ServletContext cmsCtx = ctx.getContext("/webapps/gradebook/");
    String jspPage = mt.getJspDir() + "/" + mt.getViewJsp();
    if (!jspPage.startsWith("/")){
      jspPage = "/" + jspPage;
    }

    try
    {
      // The wrapper collects the included output so it can be returned instead of written to the
      // client; any failure is rethrown unchecked.
      BbServletResponseWrapper wrapper = 
        new BbServletResponseWrapper(res);
      RequestDispatcher rd = cmsCtx.getRequestDispatcher(jspPage);
      rd.include(req, wrapper);
      return wrapper.getContents();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

}
