package blackboard.util;

import blackboard.data.BbFile;
import blackboard.platform.filesystem.MultipartRequest;
import blackboard.platform.session.CookieUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.URLCodec;

/**
 * Utility methods related to javax.servlet.http.HttpServletRequest.
 */
public class RequestUtil {
    
    private static URLCodec  _urlCodec = new URLCodec();
    private static String    STR_LAST_MOD_DATE = "1972.10.11 AD at 20:00:00:00";
    private static Calendar  LAST_MOD_DATE;
    
    static {
        // The pattern matches the constant above; if parsing fails the date stays null and
        // setCache then omits Last-Modified.
        SimpleDateFormat fmt = new SimpleDateFormat ("yyyy.MM.dd G 'at' HH:mm:ss:SS");
        try 
        {
            fmt.parse(STR_LAST_MOD_DATE);
            LAST_MOD_DATE = fmt.getCalendar();
        }
        catch (Exception exc)
        {
            
        }
    }

    /**
     * clear all kinds of page caching, to make sure the latest data is always displayed
     * @param response
     */
    public static HttpServletResponse setNoCache(HttpServletResponse response) 
    {
        // setting Pragma no-cache is enough for good old HTTP/1.0 clients
        response.setHeader("Pragma", "no-cache");

        // HTTP/1.1 caches might not store the response
        response.setHeader("Cache-Control", "no-cache");
        // Cause internal no-cache:
        response.addHeader("Cache-Control", "max-age=0");
        // Stronger recommendation:
        response.addHeader("Cache-Control", "no-store");
        response.addHeader("Cache-Control", "must-revalidate");

        // Last-Modified is now and Expires is one year back, so any cache holding the page already
        // treats it as stale.
        Calendar now = Calendar.getInstance();
        response.setDateHeader("Last-Modified", now.getTimeInMillis());

        now = Calendar.getInstance();
        // roll changes only the year field without touching smaller fields, so for 29 February the
        // date may not exist in the target year and the calendar adjusts it.
        now.roll(Calendar.YEAR, -1);
        response.setDateHeader("Expires", now.getTimeInMillis());

        return response;
    }

    public static HttpServletResponse setCache(HttpServletResponse response) 
    {
        // HTTP/1.1 caches might store the response
        response.setHeader("Cache-Control", "public");

        // A fixed ETag means every cached response compares as the same version.
        response.setHeader("ETag", "*bb-cache-1");

        if (LAST_MOD_DATE != null) {
            response.setDateHeader("Last-Modified", LAST_MOD_DATE.getTimeInMillis());
        }

        Calendar now = Calendar.getInstance();
        // Expires one year ahead lets caches keep the response for about a year.
        now.roll(Calendar.YEAR, 1);
        response.setDateHeader("Expires", now.getTimeInMillis());

        return response;
    }

    /**
     * dump the parameter's names and values found in the request,
     * both the parameter name and the parameter value will be printed to one line.
     * @param request
     * @return
     */
    public static String dumpParameters(HttpServletRequest request)
    {
        Enumeration<String> enum_parameters = request.getParameterNames();
        StringBuilder sb = new StringBuilder ();
        
        while (enum_parameters.hasMoreElements ())
        {
            // Only the first value of a multi-valued parameter is dumped here.
            String sName = (String)enum_parameters.nextElement ();
            sb.append ("param name = " + sName);
            sb.append (" ");
            sb.append ("para value = " + request.getParameter (sName));
            sb.append ("\r\n");
        }

        return sb.toString ();
    }

    public static MultipartRequest createMultipartRequestWrapper(HttpServletRequest request) {
        MultipartRequest mr = new MultipartRequest();
        Enumeration<String> enum_parameters = request.getParameterNames();
        while (enum_parameters.hasMoreElements()) {
            String sName = (String)enum_parameters.nextElement();
            String[] values = request.getParameterValues(sName);

            // Every value of a multi-valued parameter is copied, so repeated names keep all their
            // values.
            for (String sValue : values) {
                	mr.addParameter(sName, sValue);
            }
        }
        return mr;
    }

    /**
     * dump the parameter's names and values found in the request,
     * including file parameters; each name and each value is printed to its own line.
     * @param request
     * @return
     */
    public static String dumpParameters(MultipartRequest request)
    {
        String[] stringParams = request.getParameters();
        String[] fileParams = request.getFileParameters();
        StringBuilder sb = new StringBuilder ();
        
        sb.append ("\r\n");
        for (String sName : stringParams)
        {
            sb.append ("param name = " + sName);
            sb.append ("\r\n");
            
            String[] values = request.getParameterValues(sName);
            for (String sValue : values) {
                sb.append ("\tpara value = " + sValue);
                sb.append ("\r\n");
            }
            sb.append ("\r\n");
        }

        sb.append ("\r\n\r\n");
        for (String sName : fileParams)
        {
            sb.append ("param(file) name = " + sName);
            sb.append ("\r\n");
            
            File sValue = request.getFile(sName);
            sb.append ("\tpara value = " + sValue);
            sb.append ("\r\n");
            sb.append ("\r\n");
        }

        return sb.toString ();
    }

    
    /**
     * Return a cookie value for the specified key.
     * @param request Session of the HTTP request.
     * @param key The cookie key.
     * @return The cookie value, null if one could not be found.
     */
    public static String getCookie(HttpServletRequest request, String key) 
    {
        Cookie cookie = _getCookie(request, key);
        if (cookie != null) {
            return cookie.getValue();
        }
        else {
            return null;
        }
    }

    /**
     * Uses the key to set a cookie.  If the cookie already exists 
     * the value of the cookie will be updated.
     * @param request Session of the request.
     * @param response Session of the response.
     * @param key New cookie key.
     * @param value New cookie value.
     */
    public static void setCookie(HttpServletRequest request, HttpServletResponse response, String key, String value) 
    {
        // The existing request cookie is reused so the update keeps its name; the path is always
        // forced to "/".
        Cookie cookie = _getCookie(request, key);
        if (cookie == null) {
            cookie = new Cookie(key, value);
        }
        cookie.setValue(value);
        cookie.setPath("/");
        response.addCookie(cookie);
    }
    
    /**
     * Returns a cookie for the specified key.
     * @param request Session of the HTTP request.
     * @param key The cookie key.
     * @return The cookie, null if one couldn't be found.
     */
    private static Cookie _getCookie(HttpServletRequest request, String key) 
    {
        return CookieUtil.getCookie(request, key, true);
    }
    
	/**
	 * A BbFile without an underlying file is treated as existing.
	 */
	public static boolean fileExists(BbFile file) {
		// A BbFile with no file reports true, while a present but empty file reports false.
		if (null == file.getFile()) {
			return true;
		}
		else {
			return fileExists(file.getFile());
		}
	}
    
    public static boolean fileExists(File file)
	{
		if (file != null && file.exists()) {
			// A zero-length file counts as not existing.
			if (file.length() == 0) {
				return false;
			} 
			else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	private static String doStringParameter(String strParamValue, String defaultVal) {

		if (strParamValue != null) {
			// Blank values and the literal text "null" in any case fall back to the default; other
			// values are trimmed and passed through XSSUtil.filter.
			if (strParamValue.trim().length() == 0 || strParamValue.equalsIgnoreCase("null")) {
				return defaultVal;
			} else {
				return XSSUtil.filter(strParamValue.trim(), false);
			}
		} else {
			return defaultVal;
		}
	}

	public static String getStringParameter(HttpServletRequest request, String name)
	{
		return getStringParameter(request, name, "");
	}

	public static String getStringParameter(HttpServletRequest request, String name, String defaultVal)
	{
		String strParamValue = request.getParameter(name);
		return doStringParameter(strParamValue, defaultVal);
	}

	public static String getStringParameter(MultipartRequest request, String name, String defaultVal) 
	{
		// With no request the result is null, not the default.
		if (request == null) {
			return null;
		}
		
		String strParamValue = request.getParameter(name);
		return doStringParameter(strParamValue, defaultVal);
	}

    /**
     * Construct a URI suitable for returning to a particular page. If a query 
     * exists, then it is added to the URI.
     * @param request
     * @return
     * @throws EncoderException
     */
    public static String createReturnURI(HttpServletRequest request) throws EncoderException
    {
        return request.getRequestURI() + createQueryString(request.getParameterMap());
    }

    /**
     * Create a query string based on the map of parameters. 
     * 
     * The value of each parameter may be either a String, or String[] in the 
     * case of parameters with multiple values.
     * 
     * The query string will be prefixed with a "?".
     *  
     * @param params
     * @return
     * @throws EncoderException
     */
    public static String createQueryString(Map<String,Object> params) throws EncoderException
    {
        return createQueryString(params, false);
    }
    
    private static String createQueryString(Map<String,Object> params, boolean paramOnly) throws EncoderException
    {
        // An empty map gives "" with no "?" or "&" prefix.
        if (params.isEmpty())
        {
            return "";
        }
        StringBuilder queryString = new StringBuilder("");
        if (!paramOnly) {
            queryString.append("?");
        } else {
            // In params-only mode the string starts with "&" so it can be appended to an existing
            // query.
            queryString.append("&");
        }
        for (Iterator<String> keys = params.keySet().iterator(); keys.hasNext();)
        {
            String key = keys.next();
            Object value = params.get(key);
            
            if (value == null) 
            {
                // A null value still emits the key with an empty value, for example "a=".
                appendQueryParam(queryString, key, "");
            }
            else if (value instanceof String[])
            {
                String[] values = (String[])value;
                for (String value2 : values)
                {
                    appendQueryParam(queryString, key, value2);
                }
            }
            else
            {
                appendQueryParam(queryString, key, value.toString());
            }
        }
        
        return queryString.toString();
    }
    
    public static String createParamsForQueryString(Map<String,Object> params) throws EncoderException
    {
        return createQueryString(params, true);
    }
    
    /**
     * create a uri with a subset of the query parameters
     * 
     * for now, we are forcing the params to come to us as a map of scalars
     */
    public static String createFilteredQueryString(Map<String,String> params, String[] paramsToInclude)
    {
        return createFilteredQueryString(params, paramsToInclude, false, false);
    }
    
    /**
     * create the parameters to append to a URI with a subset of the query parameters
     * @param params
     * @param paramsToInclude
     * @return the parameters, without a leading "?"
     */
    public static String createFilteredParamsForQueryString(Map<String,String> params, String[] paramsToInclude)
    {
        return createFilteredQueryString(params, paramsToInclude, true, false);
    }
    
    public static String createCleanFilteredParamsForQueryString(Map<String,String> params, String[] paramsToInclude)
    {
        return createFilteredQueryString(params, paramsToInclude, true, true);
    }

    private static String createFilteredQueryString(Map<String,String> params, String[] paramsToInclude, boolean paramsOnly, boolean isFilterDupes)
    {
        try
        {
            // Arrays.asList gives a fixed list; contains compares names exactly, so case differs
            // matters.
            List<String> p = Arrays.asList(paramsToInclude);

            if (params.isEmpty())
            {
                return "";
            }
            StringBuilder queryString = new StringBuilder();
            if (!paramsOnly)
            {
                queryString.append("?"); 
            }
            for (Iterator<String> keys = params.keySet().iterator(); keys.hasNext();)
            {
                String key = keys.next();
                
                if (p.contains(key))
                {    
                    Object value = params.get(key);
                    
                    if (value == null) 
                    {
                        appendQueryParam(queryString, key, "");
                    }
                	
                	// when filtering duplicates, only the first value is kept
                    else if (value instanceof String[])
                    {
                        String[] values = (String[])value;                        
                        if(!isFilterDupes)
                        {
                            for (String value2 : values) {
                                appendQueryParam(queryString, key, value2);
                            }
                        }
                        else
                        {
                            // Only values[0] is kept; an empty array would throw
                            // ArrayIndexOutOfBoundsException.
                            appendQueryParam(queryString, key, values[0]);
                        }
                    }
                    else
                    {
                        appendQueryParam(queryString, key, value.toString());
                    }
                }
            }
            return queryString.toString();
        }
        catch (EncoderException e)
        {
            // unlikely
            throw new RuntimeException(e);
        }
    }
    private static void appendQueryParam(StringBuilder queryString, String key, String value) throws EncoderException
    {
        // Length above 1 means something follows the leading "?" or "&", so a separator is needed;
        // for an empty builder in filtered params-only mode the first pair gets no leading "&".
        if (queryString.length() > 1)
        {
            queryString.append("&");
        }
        queryString.append( _urlCodec.encode(key) );
        queryString.append('=');
        queryString.append( _urlCodec.encode(value) );
    }
}
