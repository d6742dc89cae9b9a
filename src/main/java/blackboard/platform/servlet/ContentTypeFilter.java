/*
 * Sets the response content type to application/octet-stream when the servlet context reports no
 * MIME type for the request URI, then always continues the chain, so later code can still replace
 * that type. init stores the config that doFilter needs, and destroy clears it, so requests after
 * destroy would find no config.
 */
package blackboard.platform.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class ContentTypeFilter implements Filter
{
  private static final String OCTETSTREAM = "application/octet-stream";

  public ContentTypeFilter()
  {
  }

  public void doFilter(ServletRequest req, ServletResponse res,
      FilterChain chain) throws IOException, ServletException
  {
    if (req instanceof HttpServletRequest) 
    {
      HttpServletRequest request = (HttpServletRequest)req;
      String uri = request.getRequestURI();

      // The lookup uses the full request URI, including the context path; an empty string is
      // treated the same as an unknown type.
      String mimetype = _filterConfig.getServletContext().getMimeType(uri);
      if (null == mimetype || mimetype.length() <= 0)
      {
        res.setContentType(OCTETSTREAM);
      }
    }
     
    chain.doFilter(req, res);
  }

  protected FilterConfig _filterConfig;

  public void init(FilterConfig filterConfig)
  {
    _filterConfig = filterConfig;
  }

  public void destroy()
  {
     _filterConfig = null;
  }
}
