package blackboard.platform.servlet.processing;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.impl.services.task.AsyncTask;
import blackboard.platform.servlet.InlineReceiptUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class ProcessingPageUtil 
{
	private static final long serialVersionUID = 1L;
	public static final String ENCODING = "UTF-8";

	/**
	 * This method is used to make a remote POST request to the Server the Wrapper instance specifies
	 * 
	 * @param wrapper The ProcessingRequestResponseWrapper instance that contains information 
	 * 					from the original request
	 * @param newCmd The new action parameter value the remote request will be called with
	 * @return A byte[] containing the response data
	 */
	public static byte[] sendAsyncPageRequest(ProcessingRequestResponseWrapper wrapper, String newCmd)
	{
		HttpClient client = new HttpClient();
		// Targets the host, port and protocol recorded from the original request, so the POST goes
		// back to the same server.
		client.getHostConfiguration().setHost(wrapper.getHost(), wrapper.getPort(), wrapper.getProtocol());

		// The context path field holds the original request URI, so the POST repeats that page.
		PostMethod httpPost = new PostMethod(wrapper.getContextPath());
		client.getParams().setCookiePolicy("compatibility");
		// Sends Expect: 100-continue, so the server can refuse the request before the body is
		// sent.
		httpPost.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, true); 
		
		int mapsize = wrapper.getParamsIn().size();
		Iterator<Map.Entry<String, Object>> keyValuePairs = wrapper.getParamsIn().entrySet().iterator();
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		boolean paramFound = false;
		String parameter = wrapper.getActionParameter();
		String key = null; 
		String value = null;
		
		for (int i=0; i<mapsize; i++) 
		{
			Map.Entry<String, Object> entry = keyValuePairs.next();
			key = entry.getKey();
			// Every value must be a String here; a multi-valued String[] entry throws
			// ClassCastException unless it was converted to comma-separated text first.
			value = (String)entry.getValue();
			// Throws NullPointerException if the wrapper's action parameter is null.
			if (parameter.equals(key)) 
			{
				paramFound = true;
				paramList.add(new NameValuePair(key, newCmd));
			} 
			else
			{
				paramList.add(new NameValuePair(key, value));
			}
		}
		
		//the action parameter must always be sent with the new value, even if the original request lacked it
		if (paramFound == false)
		{
			paramList.add(new NameValuePair(parameter, newCmd));
		}
		
		//add the params to the Post call
		for (NameValuePair nvp : paramList)
		{
			httpPost.addParameter(nvp);
		}
		List<NameValuePair> receiptParams = 
				InlineReceiptUtil.getUrlParamsFromReceiptOptions(wrapper.getReceiptOptions());
		for (NameValuePair param : receiptParams)
		{
			httpPost.addParameter(param);
		}

		//also add our Cookies!
		httpPost.addRequestHeader("Cookie", getCookieString(wrapper.getCookies()));
		byte[] retBytes = null;
		try 
		{	
			// Execute the method.
			int statusCode = client.executeMethod(httpPost);
			if (statusCode != HttpStatus.SC_OK)
			{
				// Any status other than 200, redirects included, is treated as failure.
				throw new RuntimeException("Method failed: " +  httpPost.getStatusLine(), new Exception());
			}
			retBytes = httpPost.getResponseBody();
		} 
		catch (Exception httpe) 
		{
			throw new RuntimeException(httpe);
		} 
		finally 
		{
			// Releases the connection in every case, including the error paths.
			httpPost.releaseConnection();
		}
		
		return retBytes;
		
	}

	/**
	 * Method that submits an AsyncTask to the thread pool and forwards to the /taskResponse URL,
	 * which renders the please wait page.
	 * 
	 * This is the easiest to use method below and assumes the delay time is the same.
	 * 
	 * @param task The AsyncTask instance to be executed - this shouldf be an instance of a class that 
	 * 					implements the AsyncTask Interface
	 * @param delaySeconds The number of seconds to poll before refresh
	 * @param request the request object
	 * @param response the response object
	 * @param sc the ServletContext instance
	 * @param wrapper the ProcessingRequestResponseWrapper instance
	 * @throws Exception on any exception
	 */
	public static void sendPleaseWaitRequest(AsyncTask task,
														  int delaySeconds,
														  HttpServletRequest request,
														  HttpServletResponse response,
														  ServletContext sc,
														  ProcessingRequestResponseWrapper wrapper) 
															  throws Exception
    {
		// -1 leaves initWaitSeconds unset on the request.
		sendPleaseWaitRequest(task, -1, delaySeconds, request, response, sc, wrapper, true);
    }

	/**
	 * Method that submits an AsyncTask to the thread pool and forwards to the /taskResponse URL,
	 * which renders the please wait page.
	 * 
	 * This is the easiest to use method below and assumes the delay time is the same.
	 * 
	 * @param task The AsyncTask instance to be executed - this shouldf be an instance of a class that 
	 * 					implements the AsyncTask Interface
	 * @param delaySeconds The number of seconds to poll before refresh
	 * @param request the request object
	 * @param response the response object
	 * @param sc the ServletContext instance
	 * @param wrapper the ProcessingRequestResponseWrapper instance
	 * @param convert Whether or not to convert to comma separated values
	 * @throws Exception on any exception
	 */
	public static void sendPleaseWaitRequest(AsyncTask task,
														  int delaySeconds,
														  HttpServletRequest request,
														  HttpServletResponse response,
														  ServletContext sc,
														  ProcessingRequestResponseWrapper wrapper,
														  boolean convert) 
	 															throws Exception
	 {
		sendPleaseWaitRequest(task, -1, delaySeconds, request, response, sc, wrapper, convert);
	 }

	/**
	 * Method that submits an AsyncTask to the thread pool and forwards to the /taskResponse URL,
	 * which renders the please wait page.
	 * 
	 * @param task The AsyncTask instance to be executed - this shouldf be an instance of a class that 
	 * 					implements the AsyncTask Interface
	 * @param delaySeconds The number of seconds to poll before refresh
	 * @param alwaysShowPleaseWait Boolean indicating whether to delay before showing the please
	 * 					wait page (false) or always show the please wait page (true)
	 * @param request the request object
	 * @param response the response object
	 * @param sc the ServletContext instance
	 * @param wrapper the ProcessingRequestResponseWrapper instance
	 * @param convert Whether or not to convert to comma separated values
	 * @throws Exception on any exception
	 */
	public static void sendPleaseWaitRequest(AsyncTask task,
														  int delaySeconds,
														  boolean alwaysShowPleaseWait,
														  HttpServletRequest request,
														  HttpServletResponse response,
														  ServletContext sc,
														  ProcessingRequestResponseWrapper wrapper,
														  boolean convert)
		throws Exception
	{
		// true leaves the initial wait unset with -1; false sets it to 0.
		int initDelaySeconds = (alwaysShowPleaseWait == true) ? -1 : 0;
		sendPleaseWaitRequest(task, initDelaySeconds,  delaySeconds, request, response, sc, wrapper, convert);
	}
	
	/**
	 * Method that submits an AsyncTask to the thread pool and forwards to the /taskResponse URL,
	 * which renders the please wait page.
	 * 
	 * @param task The AsyncTask instance to be executed - this shouldf be an instance of a class that 
	 * 					implements the AsyncTask Interface
	 * @param initDelaySeconds initial wait in seconds; a negative value leaves the initial wait unset
	 * @param deltaDelaySeconds The number of seconds to poll before refresh
	 * @param request the request object
	 * @param response the response object
	 * @param sc the ServletContext instance
	 * @param wrapper the ProcessingRequestResponseWrapper instance
	 * @param convert Whether or not to convert to comma separated values
	 * @throws Exception on any exception
	 */
	public static void sendPleaseWaitRequest(AsyncTask task,
														  int initDelaySeconds,
														  int deltaDelaySeconds,
														  HttpServletRequest request,
														  HttpServletResponse response,
														  ServletContext sc,
														  ProcessingRequestResponseWrapper wrapper,
														  boolean convert)
	 		throws Exception
	{		
		//because we are about to perform a forward in all cases, we need to pass the same params to the taskResponse
		//URLs so that way, when they forward back to us, we'll have the same values we started with 
		Map<String, Object> params = marshallParams(request,wrapper);
		
		//only convert to comma separated values when requested
		if (convert)
		{
			// Needed by sendAsyncPageRequest, which reads every parameter value as a String.
			params = convertToCommaSeparatedValues(params);
		}
		// setParamsIn merges into any existing map, so parameters from pullRequestData survive and
		// these values override them.
		wrapper.setParamsIn(params);
		// The task is submitted before the forward, so it runs even if the forward fails.
		Future<?> f = LongRunningTaskThreadPoolServiceFactory.getInstance().executeTask(task);
		
		// Throws NullPointerException when no product has been set on the wrapper.
		String product = wrapper.getProduct().name();
		String imgFileName = "/images/ci/misc/progress/" + ProcessingRequestResponseWrapper.Product.valueOf(product).getImageName();
		
		//now set all the request parameters this jsp will need
		request.setAttribute("imgFileName", imgFileName);
		if (initDelaySeconds >= 0) {
			request.setAttribute("initWaitSeconds", initDelaySeconds);
		}
		request.setAttribute("delaySeconds", deltaDelaySeconds);
		// The future's hash code is the task id that the wait page gets back; it is not guaranteed
		// unique.
		request.setAttribute("taskId", Integer.toString(f.hashCode()));
		request.setAttribute("paramMap", params);
		request.setAttribute("prodName", product);
		
		
		// The wait page lives in another web context; getContext can return null when
		// cross-context access is not allowed.
		ServletContext context2 = sc.getContext("/webapps/blackboard");
		
		RequestDispatcher rd = context2.getRequestDispatcher("/taskResponse");
		// After the forward the response is committed, so callers must not write to it again.
		rd.forward(request, response);		
	}
	
	/**
	 * Convert all possible String[] parameter values into comma separated values.
	 * 
	 * @param pParamMap Map object containing attribute names and String[] values.
	 * @return Map of attribute names mapped to comma separated values.
	 */
	private static Map<String, Object> convertToCommaSeparatedValues(Map<String, Object> pParamMap)
	{
		String param = "";
		String value = "";
		
		int mapsize = pParamMap.size();
		Iterator<Map.Entry<String, Object>> keyValuePairs = pParamMap.entrySet().iterator();

		//loop over all parameters
		for (int i=0; i<mapsize; i++) 
		{
		    // get the info for this one
		    Map.Entry<String, Object> entry = keyValuePairs.next();
		    param = entry.getKey();
		    
		    // taskId, delaySeconds, and prodName are left unconverted
		    if (param.equalsIgnoreCase("taskId") || 
		    		param.equalsIgnoreCase("delaySeconds") || 
		    		param.equalsIgnoreCase("prodName"))
		    {
		        continue;
		    }
		    
		    if (entry.getValue() instanceof String)
		    {
		    	// Values that are neither String nor String[] are replaced by the previous entry's
		    	// value, because value carries over from the last pass.
		    	value  = (String)entry.getValue();	    	
		    }
		    else if (entry.getValue() instanceof String[])
		    {
		      //does the parameter have more than 1 value? ie, is it a String[]?
		      String[] values = (String[])entry.getValue();
		      
		      value = "";
		      for (int j = 0; j < values.length; j++)
		      {
		    	  // Example: {"a","b","c"} becomes "a,b,c"; commas inside the values are not
		    	  // escaped, so the split cannot be undone.
		    	  value += values[j];
		    	  if (j != (values.length - 1))
		    	  {
		    		  value += ",";
		    	  }
		      }	          
		    }
		    
		    // Changes the caller's map in place; the same map is returned.
		    entry.setValue(value);	
		}		
		
		return pParamMap;
	}
	
	/**
	 * Method that pulls out request parameters and puts them in a map so they can be pulled out again later
	 * 
	 * 
	 * @param request
	 * @param wrapper
	 * @return map of parameter names to values
	 */
	public static Map<String, Object> marshallParams(HttpServletRequest request,
																	  ProcessingRequestResponseWrapper wrapper) 
	{
		Enumeration<String> paramNames = request.getParameterNames();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		
		while(paramNames.hasMoreElements()) 
		{
			String key = paramNames.nextElement();
			//parameter with no value - we don't need to store this
			if (request.getParameter(key) == null)
			{
				continue;
			}
		    if (wrapper != null)
		    {
		    	//this param needs to be replaced in the URL since we intend on forwarding
		    	//to another request (the Please Wait Screen)
		    	if (key.equals(wrapper.getActionParameter()))
		    	{
		    		paramMap.put(key, wrapper.getNewAction());
		    	}
		    	else  //store the parameter just as we got it
		    	{
		    		//does the parameter have more than 1 value? ie, is it a String[]?
		    		if (request.getParameterValues(key).length > 1) 
		    		{
		    			paramMap.put(key, request.getParameterValues(key));
		    		}
		    		else
		    		{
		    			paramMap.put(key, request.getParameter(key));
		    		}
		    	}
		    }  
		    else
		    {
		    	//does the parameter have more than 1 value? ie, is it a String[]?
	    		if (request.getParameterValues(key).length > 1) 
	    		{
	    			paramMap.put(key, request.getParameterValues(key));
	    		}
	    		else
	    		{
	    			paramMap.put(key, request.getParameter(key));
	    		}
		    }
		}
		
		return paramMap;
	}
	
	/**
	 * Method that does a bare bones cookie string construction.
	 * @param cookies An array of cookies that need to be sent.
	 * @return A string representation of the cookies array passed in.
	 */
	public static String getCookieString(Cookie[] cookies)
	{
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<cookies.length; i++)
		{
			//we're not sending the JSESSIONID!!
			if (!cookies[i].getName().equals("JSESSIONID"))
			{
				if (sb.length() > 0)
				{
					sb.append("; ");
				}
				sb.append(cookies[i].getName() + "=" + cookies[i].getValue()); 
			}
		}		
		return sb.toString();
	}
	
	public static org.apache.commons.httpclient.Cookie[] translateCookies(Cookie[] cookies)
	{
		// Copies the servlet cookies into the HttpClient form field by field; a null array throws.
		org.apache.commons.httpclient.Cookie[] commonsCookies = new org.apache.commons.httpclient.Cookie[cookies.length];
		for (int i=0; i<cookies.length; i++)
		{
			org.apache.commons.httpclient.Cookie currCookie = new org.apache.commons.httpclient.Cookie();
			currCookie.setName(cookies[i].getName());
			currCookie.setValue(cookies[i].getValue());
			currCookie.setPath(cookies[i].getPath());
			currCookie.setSecure(cookies[i].getSecure());
			currCookie.setComment(cookies[i].getComment());
			currCookie.setDomain(cookies[i].getDomain());
			currCookie.setVersion(cookies[i].getVersion());
			commonsCookies[i] = currCookie;
		}
		return commonsCookies;
	}

	
	
	/**
	 * Copies what is needed to replay this request later into a new wrapper: attributes,
	 * parameters, cookies, target address and user context.
	 */
	public static ProcessingRequestResponseWrapper pullRequestData(HttpServletRequest request) 
	{
		ProcessingRequestResponseWrapper wrapper = new ProcessingRequestResponseWrapper();
		
		//pull request Attributes and add them to our Wrapper
		Enumeration<?> attrNames = request.getAttributeNames();
		String key = null;
		Map<String, Object> attrMap = wrapper.getAttributesIn();
		// A new wrapper has null maps, so fresh maps are always created here.
		if (attrMap == null)
		{
			attrMap = new HashMap<String, Object>();
		}
		//null values are skipped
		while (attrNames.hasMoreElements())
		{
			try
			{
				key = (String)attrNames.nextElement();
				if (request.getAttribute(key) == null)
				{
					continue;
				}
				attrMap.put(key, request.getAttribute(key));
			}
			catch(Exception e)
			{
				// An attribute that fails to read is logged and skipped; the rest are still
				// copied.
				e.printStackTrace();
			}
		}
		
		wrapper.setAttributesIn(attrMap);
		
		//pull request parameters and add them to our Wrapper
		Enumeration<String> paramNames = request.getParameterNames();
		Map<String, Object> paramMap = wrapper.getParamsIn();
		if (paramMap == null)
		{
			paramMap = new HashMap<String, Object>();
		}
		//null values are skipped
		while(paramNames.hasMoreElements()) {
			
			key = paramNames.nextElement();
			
			//parameter with no value - we don't need to store this
			if (request.getParameter(key) == null)
			{
				continue;
			}
			
			//this param needs to be replaced in the URL since we intend on forwarding
	    	//to another request (the Please Wait Screen)
	    	if (key.equals(wrapper.getActionParameter()))
	    	{
	    		paramMap.put(key, wrapper.getNewAction());
	    	}
	    	else  //store the parameter just as we got it
	    	{
	    		//does the parameter have more than 1 value? ie, is it a String[]?
	    		if (request.getParameterValues(key).length > 1) 
	    		{
	    			paramMap.put(key, request.getParameterValues(key));
	    		}
	    		else
	    		{
	    			paramMap.put(key, request.getParameter(key));
	    		}
	    	}
		}		
		wrapper.setParamsIn(paramMap);

		// getCookies returns null when the request has no cookies, and getCookieString then
		// throws.
		wrapper.setCookies(request.getCookies());
		wrapper.setPort(request.getLocalPort());
		// Always plain http to the local address and port, whatever scheme the client used.
		wrapper.setProtocol("http");
		String reqPath = request.getRequestURI();
		String hostName = request.getLocalAddr();
		wrapper.setHost(hostName);
		wrapper.setContextPath(reqPath);
		ContextManager ctxMgr = null;
	    try
	    {
	      ctxMgr = ContextManagerFactory.getInstance();
	    }
	    catch(Exception e)
	    {
	      throw new RuntimeException(e);
	    }
	    
	    // Sets the request context as a side effect and keeps the result for use on the task
	    // thread.
	    Context ctx = ctxMgr.setContext(request);
	    wrapper.setUserCtx(ctx);
		
	    return wrapper;
	}
	
	/**
	 * Method that takes all the attributes in the wrapper and adds them to the request object.
	 * @param request
	 * @param wrapper
	 */
	public static void addRequestAttributesFromWrapper(HttpServletRequest request, ProcessingRequestResponseWrapper wrapper)
	{
		Map<String, Object> map = wrapper.getAttributesIn();
		
		if (map != null)
		{
			for (Map.Entry<String, Object> entry : map.entrySet())
			{
				  // A value set here replaces any attribute already on the request under the same
				  // key.
				  request.setAttribute(entry.getKey(),entry.getValue());
			}
		}		
	}
}
