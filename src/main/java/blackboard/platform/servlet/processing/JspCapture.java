package blackboard.platform.servlet.processing;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JspCapture is a utility class that renders a JSP into a string. Given an
 * <code>HttpServletRequest</code> and an <code>HttpServletResponse</code> the application can
 * generate a block of HTML, for example to store it in a cache entry.
 * <pre>
 * ...
 * JspCapture capture = new JspCapture(request, response);
 * // The jsp takes one request attribute, a string called "userName".
 * capture.addRequestAttribute("userName", request.getRemoteUser());
 * // Now generate the string. mybox.jsp should be the file that contains the JSP tags for the box.
 * String box = capture.capture("/mybox.jsp");
 * ...
 * </pre>
 * 
 *
 * @see	#addRequestAttribute(String, Object)
 * @see	#capture(String)
 */
public class JspCapture
{
	
	/**
	 * Marker that replaces '#' when escape is requested.
	 */
	public static final String POUND_TOKEN = "___POUND___";
	public static final String HYPHEN_TOKEN = "___HYPHEN___";
	
  private final HttpServletRequest _request;
  private final HttpServletResponse _response;
  
  /**
   * Constructor.  Both parameters are required.
   * 
   * @param	request
   * @param	response
   */
  public JspCapture(HttpServletRequest request, HttpServletResponse response)
  {
    this._request = request;
    this._response = response;
  }

  /**
   * Add a string to a request that will be used to generate the custom HTML block.
   * 
   * @param	key
   * @param	value	value of string
   */
  public void addRequestStringAttribute(String key, String value)
  {
    // Stores the value unescaped.
    addRequestStringAttribute(key, value, false);
  }

  /**
   * Add a string to a request that will be used to generate the custom HTML block.
   * 
   * @param	key
   * @param	value	value of string
   * @param	escape	set to true if '#' and '-' in the string should be replaced by
   * 		{@link #POUND_TOKEN} and {@link #HYPHEN_TOKEN}.
   */
  public void addRequestStringAttribute(String key, String value, boolean escape)
  {
	// Escaping happens before the value is stored, so the JSP sees the tokens, not the original
	// characters; a null value with escape set throws in escape().
	if(escape)
    {
      value = escape(value);
    }
    addRequestAttribute(key, value);
  }

  /**
   * Add a bean or an array to a request that will be used to generate the custom HTML block.
   * 
   * @param	key
   * @param	value	an object that can't be converted to a string (such as a bean or an array);
   */
  public void addRequestAttribute(String key, Object value)
  {
    // Sets the attribute on the shared request, so it stays on the request after capture returns.
    this._request.setAttribute(key, value);
  }

  /**
   * Generate the HTML block.
   * 
   * @param	pathToJsp	path of the JSP to generate
   * @return		HTML block that can be cached
   */
  public String capture(String pathToJsp)
    throws ServletException, IOException
  {
    // The included JSP writes into the wrapper, not the real response, so its output comes back as
    // a string.
    BbServletResponseWrapper wrapper = new BbServletResponseWrapper(this._response);
    RequestDispatcher rd = this._request.getRequestDispatcher(pathToJsp);
    // Include, not forward, so the caller can keep using the response after the capture.
    rd.include(this._request, wrapper);
    return wrapper.getContents();
  }
  
  private String escape(String value)
  {
    String escapedString = value.replace("#", POUND_TOKEN);
    // Order matters only for clarity here; neither token contains '#' or '-', so the second
    // replace cannot touch text from the first.
    escapedString = escapedString.replace("-", HYPHEN_TOKEN);
    return escapedString;
  }

}
