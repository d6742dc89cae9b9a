/*
 * Runs another servlet or JSP through a forward and collects what it writes as bytes, so the page
 * never reaches the real client. capture picks a dispatcher, wraps the live response in
 * JspResponseWrapper and forwards the unchanged request into it. The wrapper sends the writer and
 * the output stream into one in-memory CapturedServletOutputStream and turns header, status,
 * cookie, redirect and reset calls into no-ops, so the forwarded resource cannot change the real
 * response through them.
 */
package blackboard.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * This class simulates requests/serves, and uses the http servlet forward
 * method to capture output.
 */
public class ServletForwardCapture
{

  /**
   * When null, paths are resolved by the request, so they may be relative to it; a ServletContext
   * dispatcher needs a path starting with "/".
   */
  ServletContext       _ctx = null;
  HttpServletRequest  _req;
  HttpServletResponse _res;

  public ServletForwardCapture(HttpServletRequest req, HttpServletResponse res)
  {
    _req = req;
    _res = res;
  }

  public ServletForwardCapture(ServletContext ctx, HttpServletRequest req, HttpServletResponse res)
  {
    _ctx = ctx;
    _req = req;
    _res = res;
  }

  /**
   * A ServletException from the forward reaches the caller unchanged, while an IOException is
   * rethrown as a RuntimeException naming the path.
   */
  public byte[] capture(String pathToCapture) throws ServletException
  { RequestDispatcher rd = getRequestDispatcher(pathToCapture);
    JspResponseWrapper responseWrapper = new JspResponseWrapper(_res);

    //
    // Forward to the resource, capturing its output
    //
    try
    {  rd.forward(_req, responseWrapper);
    }
    catch(IOException e)
    { throw new RuntimeException("could not capture output from " + pathToCapture, e);
    }

    // Holds only bytes that reached the stream; text written through getWriter stays in the
    // PrintWriter's buffer until the writer is flushed, for example by flushBuffer.
    return responseWrapper.getOutputBytes();
  }
  
  private RequestDispatcher getRequestDispatcher(String pathToCapture)
  { 
    if(_ctx == null)
    { return _req.getRequestDispatcher(pathToCapture);
    }
    else
    { return _ctx.getRequestDispatcher(pathToCapture);
    }
  }

  static class JspResponseWrapper extends HttpServletResponseWrapper
  {

    String                     contentType       = null;
    /**
     * Only reported back by getCharacterEncoding; it is never used to encode or decode the
     * captured output.
     */
    String                     characterEncoding = "UTF-8";
    CapturedServletOutputStream outputStream      = null;
    PrintWriter                outputWriter      = null;

    public JspResponseWrapper(HttpServletResponse response)
    {
      super(response);
      outputStream = new CapturedServletOutputStream();
      // PrintWriter over an OutputStream encodes with the platform default charset and buffers, so
      // writer output lands in the same byte buffer only after a flush.
      outputWriter = new PrintWriter(outputStream);
    }

    @Override
    public void setContentType(String contentType)
    {
      // Kept on the wrapper alone, so the wrapped real response never receives the content type.
      this.contentType = contentType;
    }

    public String getContentType()
    {
      return contentType;
    }

    public String getCharacterEncoding()
    {
      return characterEncoding;
    }

    public void setCharacterEncoding(String characterEncoding)
    {
      this.characterEncoding = characterEncoding;
    }

    @Override
    public PrintWriter getWriter()
    {
      return outputWriter;
    }

    public ServletOutputStream getOutputStream()
    {
      return outputStream;
    }

    public String getOutput()
    {
      String output = null;
      try
      {
        // Always decodes as UTF-8; since every Java platform supports UTF-8, the catch does not
        // run and null is not returned.
        output = new String(outputStream.getBytes(), "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        // ignore
      }
      return output;
    }

    public byte[] getOutputBytes()
    {
      return outputStream.getBytes();
    }

    // status, error and redirect calls are ignored while capturing
    public void sendError()
    {
    }

    public void sendError(int statusCode)
    {
    }

    public void sendError(int statusCode, String message)
    {
    }

    public void sendRedirect(String location)
    {
    }

    public void setStatus(int statusCode, String message)
    {
    }

    public void setDateHeader(String name, long date)
    {
    }

    public void setHeader(String name, String value)
    {
    }

    public void setBufferSize(int size)
    {
    }

    public void setIntHeader(String name, int value)
    {
    }

    public void setLocale(Locale locale)
    {
    }

    public void setStatus(int statusCode)
    {
    }

    // header and cookie additions are ignored as well
    public void addDateHeader(String name, long date)
    {
    }

    public void addHeader(String name, String value)
    {
    }

    public void addCookie(Cookie cookie)
    {
    }

    public void addIntHeader(String name, int value)
    {
    }
    /**
     * Does nothing; the captured output is kept.
     */
    public void reset() {

    }

    /**
     * Does nothing; the captured output is kept.
     */
    public void resetBuffer() {

    }

    /**
     * Flushes the writer into the capture buffer.
     */
    public void flushBuffer() {
      // Pushes pending writer text into the capture buffer; without it, writer output may be
      // missing from getOutputBytes.
      this.outputWriter.flush();
    }

    static class CapturedServletOutputStream extends ServletOutputStream
    {

      /**
       * Grows without limit to hold the whole captured response in memory.
       */
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();

      @Override
      public void write(int b)
      {
        buffer.write(b);
      }

      public byte[] getBytes()
      {
        // toByteArray returns a copy, so later writes do not change an array already returned.
        return buffer.toByteArray();
      }
      @Override
      public void flush() throws IOException {
        this.buffer.flush();
      }
    }
  }
}
