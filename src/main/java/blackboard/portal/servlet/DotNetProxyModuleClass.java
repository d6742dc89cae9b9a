/*
 * Renders a portal module supplied by a plug-in by fetching the plug-in's view page over HTTP from
 * this same server and using the returned text as the module body. displayModuleBody writes that
 * text to the response and getModuleBody returns it. Both build the page address with getViewUrl
 * and fetch it with loadUrlBodyWithBbCookie, which sends along the caller's cookies. The static
 * URL builders produce the view, edit and admin addresses from the module type's page settings and
 * the plug-in's URI stem.
 */
package blackboard.portal.servlet;

import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.PlugInUtil;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleType;
import blackboard.portal.data.PortalViewer;
import blackboard.util.UrlUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ModuleClass for modules provided by extensions.  The module body is loaded
 * from the extension's view page, passing along the caller's cookies.
 */
public class DotNetProxyModuleClass extends ModuleClass 
{
	/**
	 * Writes the module body, loaded from the extension's view page, into the response.
	 */
	public void displayModuleBody(ServletContext ctx, ServletRequest req, ServletResponse res) throws IOException {

		ModuleType mt = getModuleType();
		Module m = getModule();
		PortalViewer pv = PortalUtil.getPortalRequestContext(req).getPortalViewer();

		// Only module types tied to a plug-in are served, and any other type gets a
		// RuntimeException; without a plug-in id, getViewUrl would have no plug-in to take the URI
		// stem from.
		if (mt.getPlugInId().isSet()) 
		{
			String relUrl = getViewUrl(m, mt, pv);
			// The relative address is joined to the server name of the incoming request, so the
			// fetch goes back to the host the caller used.
			String fullUrl = UrlUtil.calculateFullUrl(req.getServerName(), false,
					relUrl);
			// Casting the ServletRequest to HttpServletRequest means a non-HTTP request fails here
			// with a ClassCastException.
			String strDisplay = loadUrlBodyWithBbCookie(fullUrl,
					(HttpServletRequest) req);

			PrintWriter out = res.getWriter();
			// println adds a line separator after the fetched body.
			out.println(strDisplay);
			return;
		} else {
			throw new RuntimeException(
					"DotNetProxyModuleClass only works for modules provided by extensions.");
		}

	}

	/**
	 * Returns the module body, loaded from the extension's view page.
	 */
	 
	public String getModuleBody(ServletContext ctx, HttpServletRequest req, HttpServletResponse res) throws IOException {
		
		ModuleType mt = getModuleType();
		Module m = getModule();
		PortalViewer pv = PortalUtil.getPortalRequestContext(req).getPortalViewer();
				
		if (mt.getPlugInId().isSet())
		{
			String relUrl = getViewUrl(m, mt, pv);
			String fullUrl = UrlUtil.calculateFullUrl(req.getServerName(), false, relUrl);
			String strDisplay = loadUrlBodyWithBbCookie(fullUrl,(HttpServletRequest)req);
			
			return strDisplay;
		} else 
		{
			throw new RuntimeException("DotNetProxyModuleClass only works for modules provided by extensions.");
		}

		
		
	}
		
	/**
	 * Builds the plug-in stem followed by /jspDir/viewJsp and the ids. For example, jspDir
	 * "modules" and viewJsp "view.jsp" give "modules/view.jsp", then "/modules/view.jsp", then the
	 * stem is prepended, then "?module_id=...&portal_viewer_id=..." is appended.
	 */
	public static String getViewUrl(Module m, ModuleType mt, PortalViewer pv) {

		PlugInManager pluginMngr = PlugInManagerFactory.getInstance();
		PlugIn pi = pluginMngr.getPlugIn(mt.getPlugInId());

		String strPlugInCtx = PlugInUtil
				.getUriStem(pi.getVendorId(), pi.getHandle());

		String relUrl = mt.getJspDir() + "/" + mt.getViewJsp();
		// The slash is added before the stem is prepended, so the page path always begins with a
		// slash where it joins the stem.
		if (!relUrl.startsWith("/")) { // make sure the page starts with a /
			relUrl = "/" + relUrl;
		}

		// add the plugin context
		relUrl = strPlugInCtx + relUrl;

		// now add the parameters
		if (relUrl.indexOf("?") >= 0) {
			// When the page setting already carries a query, such as view.jsp?mode=x, the ids are
			// added with & instead of starting a second query with ?.
			relUrl += "&";
		} else {
			relUrl += "?";
		}
		// Ids are written in their external string form, and pv must not be null because its id is
		// read on the next line.
		relUrl += "module_id=" + m.getId().toExternalString();
		relUrl += "&portal_viewer_id=" + pv.getId().toExternalString();

		return relUrl;
	}

	/**
	 * Built the same way as getViewUrl but from the edit page, the same getEditJsp value that
	 * isPersonalizable checks is non-empty.
	 */
	public static String getPersonalizeUrl(Module m, ModuleType mt, PortalViewer pv) {

		PlugInManager pluginMngr = PlugInManagerFactory.getInstance();
		PlugIn pi = pluginMngr.getPlugIn(mt.getPlugInId());

		String strPlugInCtx = PlugInUtil
				.getUriStem(pi.getVendorId(), pi.getHandle());

		String relUrl = mt.getJspDir() + "/" + mt.getEditJsp();
		if (!relUrl.startsWith("/")) { // make sure the page starts with a /
			relUrl = "/" + relUrl;
		}

		// add the plugin context
		relUrl = strPlugInCtx + relUrl;

		// now add the parameters
		if (relUrl.indexOf("?") >= 0) {
			relUrl += "&";
		} else {
			relUrl += "?";
		}
		relUrl += "module_id=" + m.getId().toExternalString();
		relUrl += "&portal_viewer_id=" + pv.getId().toExternalString();

		return relUrl;
	}

	/**
	 * The admin address uses the admin page and carries only module_id, because no portal viewer
	 * is passed in.
	 */
	public static String getAdminUrl(Module m, ModuleType mt) {
		PlugInManager pluginMngr = PlugInManagerFactory.getInstance();
		PlugIn pi = pluginMngr.getPlugIn(mt.getPlugInId());
		
		String strPlugInCtx = PlugInUtil	.getUriStem(pi.getVendorId(), pi.getHandle());

		String relUrl = mt.getJspDir() + "/" + mt.getAdminJsp();
		if (!relUrl.startsWith("/")) { // make sure the page starts with a /
			relUrl = "/" + relUrl;
		}

		// add the plugin context
		relUrl = strPlugInCtx + relUrl;

		// now add the parameters
		if (relUrl.indexOf("?") >= 0) {
			relUrl += "&";
		} else {
			relUrl += "?";
		}
		relUrl += "module_id=" + m.getId().toExternalString();

		return relUrl;
	}
	
	/**
	 * Opens strUrl with a plain URLConnection, sends every cookie of origReq in one Cookie header,
	 * and returns the whole response body as text; open and read errors propagate as IOException.
	 */
	public static String loadUrlBodyWithBbCookie(String strUrl, HttpServletRequest origReq) throws IOException, MalformedURLException {
		
			StringBuilder sb = new StringBuilder(8192);
			InputStream is = null;
			InputStreamReader ir = null;
			BufferedReader br = null;

			char cText[] = new char[8192];
			try {
				URL u = new URL(strUrl);
				URLConnection uConnection = u.openConnection();
				String bbCookieString = "";
				Cookie[] cookies = origReq.getCookies();
				
				// getCookies returns null when the request has no cookies, and in that case the
				// Cookie header is sent with an empty value.
				if (cookies != null) {
					for (Cookie ck : cookies) {
						// Each cookie is written as name=value followed by "; ", so cookies a=1
						// and b=2 give "a=1; b=2; " with a trailing separator.
						bbCookieString += ck.getName() + "=" + ck.getValue() + "; ";				
					}
				}
				uConnection.setRequestProperty("Cookie", bbCookieString);

				is = uConnection.getInputStream();
				// With no charset given, InputStreamReader decodes the body with the platform
				// default charset.
				ir = new InputStreamReader(is);
				br = new BufferedReader(ir);
				int len = 0;
				// Reads in chunks of up to 8192 chars and appends only len chars each time,
				// because the last chunk may not fill the buffer.
				while ((len = br.read(cText)) != -1) {
					sb.append(cText, 0, len);
				}
				br.close();

			} finally {
				// we must close in the finally block to ensure
				// our input stream is closed
				try {
					// Closing the underlying stream in finally releases it even when reading
					// throws, and errors from this close are ignored so they cannot replace an
					// exception already in flight.
					if (is != null) {
						is.close();
					}
				} catch (IOException ioe) {
					// ignored
				}
			}

			return sb.toString();

	}
}
