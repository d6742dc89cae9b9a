package blackboard.portal.servlet;

import blackboard.platform.servlet.processing.BbServletResponseWrapper;
import blackboard.portal.data.ModuleType;

import java.io.IOException;
import java.io.StringWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 * A Module Class set to the JspModuleClass will render the JSP declared in the ModuleType
 * directly onto the calling page.
 */
public class JspModuleClass extends ModuleClass
{
  /* (non-Javadoc)
  * @see blackboard.portal.servlet.ModuleClass#displayModuleBody(javax.servlet.ServletContext, javax.servlet.ServletRequest, javax.servlet.ServletResponse)
  */
   public void displayModuleBody(ServletContext ctx, ServletRequest req, ServletResponse res)
		throws java.io.IOException, javax.servlet.ServletException
	{
		// The JSP is resolved in the module type's target context, not the caller's. A
		// ServletContext dispatcher path must begin with "/", hence the prefix below.
		ModuleType mt = getModuleType();
		ctx = PortalUtil.getTargetContext(ctx, mt);
		String jspPage = mt.getJspDir() + "/" + mt.getViewJsp();
		if(!jspPage.startsWith("/"))   //make sure the page starts with a /
			jspPage = "/" + jspPage;

		RequestDispatcher rd = ctx.getRequestDispatcher(jspPage); 

		// include writes straight into the caller's response, so the body appears where the module
		// sits on the page.
		rd.include(req, res);
	}

  /* Writes the portal's please wait content into the response.
   */
  public void displayPleaseWait(ServletContext ctx, ServletRequest req, ServletResponse res, String tabId) throws java.io.IOException
  {
    PortalUtil.displayPleaseWait(res.getWriter(), this, (HttpServletRequest)req, tabId);
  }

	public String getPleaseWait(ServletContext ctx, HttpServletRequest req, HttpServletResponse res, String tabId) throws java.io.IOException
  {
    StringWriter sw = new StringWriter();
    PortalUtil.displayPleaseWait(sw, this, req, tabId);
    return sw.toString();
  }


  /**
   * Unlike displayModuleBody, this first stores the module, layout and type as request attributes
   * for the JSP, then captures the output as a string instead of writing it. Any failure becomes a
   * RuntimeException.
   */
  public String getModuleBody(ServletContext ctx, HttpServletRequest req, HttpServletResponse res)
  throws ServletException {
	  String results = "";
	  
	  ModuleType mt = getModuleType();
		
	  //store the module, module layout and module type in the request
	  PortalUtil.setModule(getModule(), req);
	  PortalUtil.setModuleLayout(getModuleLayout(), req);
	  PortalUtil.setModuleType(getModuleType(), req);		

	  ctx = PortalUtil.getTargetContext(ctx, mt);		
	  String jspPage = mt.getJspDir() + "/" + mt.getViewJsp();
	  if(!jspPage.startsWith("/"))   //make sure the page starts with a /
		  jspPage = "/" + jspPage;
	  try{
		  // The wrapper collects the included output, and getContents returns it.
		  BbServletResponseWrapper wrapper = new BbServletResponseWrapper(res);
		  RequestDispatcher rd = ctx.getRequestDispatcher(jspPage);
		  rd.include(req, wrapper);		
		  results = wrapper.getContents();
	  }catch(Exception e){			
		  throw new RuntimeException(e.getMessage(),e);
	  }	
	  
	  return results;
}	
}
