/*
 * Streams a file, named by the file_name request parameter, back as the response body after
 * FileUtil confirms its path lies inside a base directory; any failure is rethrown as a
 * ServletException.
 */
package blackboard.portal.servlet;

import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * General-purpose file-transfer servlet.  It accepts a parameter containing
 * a file name, and writes that file to the servlet output stream.
 */
public class ExportServlet extends HttpServlet
{
  public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException
  {
    // Set before the output stream is written, since headers can no longer change once the
    // response is committed.
    res.setContentType("application/octet");
    try
    {
      String fileName = req.getParameter("file_name");
      File absFile = new File(fileName);
      if (!FileUtil.isFileInsideDirectory(new File(""), absFile))
      {
        // Throwing here skips the write, so nothing is sent for rejected paths.
        throw new IOException("File name resolves outside the working directory: " + fileName);
      }
      ServletOutputStream out = res.getOutputStream();
      FileUtil.writeFileToStream(absFile, out);
      out.flush();
    }
    catch(Exception e)
    {
      // A missing parameter also ends here, because new File(null) throws NullPointerException.
      throw new ServletException(e);
    }
  }
}
