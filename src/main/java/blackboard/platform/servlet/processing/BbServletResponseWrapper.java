/*
 * Captures text written through the servlet writer into an in-memory string instead of sending it
 * to the client. getWriter hands out a CustomWriter built over a stream that drops every byte.
 * Each CustomWriter write overload appends its text to the shared _contents field, which
 * getContents then returns.
 */
package blackboard.platform.servlet.processing;

import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class BbServletResponseWrapper extends HttpServletResponseWrapper
{
	/**
	 * Only a staging buffer: each write appends to it, copies it onto _contents and swaps in a new
	 * empty buffer, so it holds nothing between calls.
	 */
	private StringBuffer _sb = null;
	private String _contents = "";
	
	public BbServletResponseWrapper(HttpServletResponse pResponse)
	{
		super(pResponse);
	}

	public ServletOutputStream getOutputStream()
	{
		ServletOutputStream retStream = new BogusServletOutputStream();
		return retStream;
	}
	
	/**
	 * Returns a PrintWriter that collects everything written into the contents of this wrapper.
	 */
	public PrintWriter getWriter()
	{	
		return new CustomWriter(getOutputStream());
	}
	
	public String getContents()
	{
		return _contents;
	}
	
	private static class BogusServletOutputStream extends ServletOutputStream
	{
		public BogusServletOutputStream()
		{
			
		}
		
		/**
		 * Bytes written straight to getOutputStream are discarded, so only text sent through the
		 * writer overloads reaches getContents.
		 */
		public void write(int b)
		{
		}
	}
	
	class CustomWriter extends PrintWriter
	{
		CustomWriter(OutputStream pOutStream)
		{
			super(pOutStream);
			_sb = new StringBuffer();
		}
		
		public void write(String s)
		{
			_sb.append(s);
			_contents += _sb.toString();
			_sb = new StringBuffer();
		}
		
		public void write(String s, int off, int len)
		{
			_sb.append(s, off, len);
			_contents += _sb.toString();
			_sb = new StringBuffer();
		}
		
		/**
		 * A single char arrives here as an int; it is appended as a character and moved into the
		 * contents at once.
		 */
		public void write(int i)
		{
			_sb.append((char) i);
			_contents += _sb.toString();
			_sb = new StringBuffer();
		}
		
		public void write(char[] buf, int off, int len)
		{
			_sb.append(buf, off, len);
			_contents += _sb.toString();
			_sb = new StringBuffer();
		}
		public void write(char[] buf)
		{
			_sb.append(buf);
			_contents += _sb.toString();
			_sb = new StringBuffer();
		}
	}

	
}
