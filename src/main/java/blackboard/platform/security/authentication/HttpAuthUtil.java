package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.LocaleUtil;
import blackboard.util.StringUtil;
import blackboard.util.URLUTF8Encoder;
import blackboard.util.UrlUtil;
import blackboard.util.XSSUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility methods.
 */
public class HttpAuthUtil
{
   /** Blackboard's default location after a user has been authenticated. */
   private static final String DEFAULT_AFTER_LOGIN_URI = "/webapps/portal/frameset.jsp";
   /**
    * Used only by sendLogoutRedirect, and only when the auth type is not Windows authentication.
    */
   private static final String DEFAULT_LOGOUT_URI = "/";

   /**
    * Returns the current user from the context object (if one exists)
    * @return  null if not found, else the valid user.
    */
   public static User getCurrentUser()
   {
      // Stays null if any lookup step throws, so callers get no user instead of an exception.
      User currentUser = null;

      try
      {
         ContextManager ctxMgr = ContextManagerFactory.getInstance();
         Context ctx = ctxMgr.getContext();
         currentUser = ctx.getUser();
      }
      catch(Exception ignored)
      {
         // no usable context, no current user
      }

      return currentUser;
   }

   // session setup check
   public static void checkSessionSetup(HttpServletRequest request, HttpServletResponse response)
      throws BbSecurityException
   {
      // The SessionStub constructor performs the check.
      new SessionStub(request);
   }

   /**
    * Redirect to the configured login page, indicating the page from which
    * they came.
    * @param request
    * @param response
    * @throws IOException
    */
   public static void sendLoginRedirect(HttpServletRequest request, HttpServletResponse response)
      throws IOException
   {
      // When the request already carries new_loc, the login URL is sent without a new_loc of its
      // own.
      String targetLoc = "/webapps/login";
      String newLoc = request.getParameter("new_loc");

      if (StringUtil.isEmpty(newLoc))
      {
         // After a forward, the servlet container keeps the originally requested URI in this
         // attribute. Preferring it sends the user back to the page they asked for, not the page
         // forwarded to.
         newLoc = (String)request.getAttribute("javax.servlet.forward.request_uri");
         if (StringUtil.isEmpty(newLoc))
         {
            newLoc = request.getRequestURI();
            if (StringUtil.isEmpty(newLoc))
               newLoc = "";
         }
         String queryStr = request.getQueryString();
         if (StringUtil.notEmpty(queryStr))
            newLoc = (newLoc + "?" + queryStr).trim(); //reattach our queryStrings

         // Example: /a/b.jsp?x=1 becomes /webapps/login?new_loc=%2Fa%2Fb.jsp%3Fx%3D1. Encoding
         // keeps '?' and '=' from merging into the login URL's own query.
         targetLoc = targetLoc + "?" + "new_loc" + "=" + URLUTF8Encoder.encode(newLoc);
      }
      if (StringUtil.notEmpty(targetLoc))
         targetLoc = UrlUtil.calculateFullUrl(request.getServerName(), UrlUtil.isLoginSSL(), targetLoc);
      sendRedirect(request, response, targetLoc);
   }

   /**
    * Redirect to the configured logout page.
    * @param request
    * @param response
    * @throws IOException
    */
   public static void sendLogoutRedirect(HttpServletRequest request, HttpServletResponse response)
      throws IOException
   {
      // Under Windows authentication the user is shown a close-browser page instead of being
      // redirected, and nothing else is written.
      if (new WindowsAuthModule().getAuthType().equals(HttpAuthManager.getAuthType()))
      {
         sendBrowserCloseNotice(response);
         return;
      }
      try
      {
         sendRedirect(request, response, DEFAULT_LOGOUT_URI);
      }
      catch (IllegalStateException e)
      {
         // Someone else may have already redirected, so this is only logged at debug level.
         String failMsg = "Blackboard logout redirection aborted because redirect already existed, likely due to custom authentication";
         LogServiceFactory.getInstance().logDebug(failMsg, e);
      }
   }

   /**
    * Sends the user back to the page from which they came after authentication.
    * @param request
    * @param response
    * @throws IOException
    */
   public static void sendNewLocRedirect(HttpServletRequest request, HttpServletResponse response)
      throws IOException
   {
      String targetLoc = null;
      String newLoc = request.getParameter("new_loc");

      //target location was passed in from a previous location, use this
      if (StringUtil.notEmpty(newLoc))
      {
         String encodedPercent = "%25";

         // A %25 means the value was encoded twice. For example, %253F decodes once to %3F.
         boolean isDoubleEncoded = newLoc.indexOf(encodedPercent) >= 0;

         //we have some decoding to do...
         if (isDoubleEncoded)
         {
            String doubleDecodedUrl = URLUTF8Encoder.decode(newLoc);

            // Any non-empty disable_promiscuous_decodes in the decoded URL keeps newLoc in its
            // still-encoded form.
            String disableParam = UrlUtil.getRequestParameter(doubleDecodedUrl, "disable_promiscuous_decodes");

            //don't do destructive promiscuous decodes
            if((disableParam == null) || (disableParam.length() == 0))
               newLoc = doubleDecodedUrl;
         }
         // Filtering comes after the optional decode, so it sees the exact value that is
         // redirected to.
         String filteredURL = XSSUtil.filterURL(newLoc);

         // At this point newLoc either doesn't need to be decoded, or it
         // was destructively decoded.
         targetLoc = UrlUtil.calculateFullUrl(request, filteredURL);
      }

      //without a targetLoc, sendRedirect falls back to the default page
      HttpAuthManager authMgr = new HttpAuthManager(request, response);
      // No redirect is sent unless the session validates.
      if(authMgr.validateSession())
         sendRedirect(request, response, targetLoc);
   }

   /**
    * Sends a redirect to the new location
    * @param request
    * @param response
    * @param targetLoc
    * @throws IOException
    */
   public static void sendRedirect(HttpServletRequest request, HttpServletResponse response, String targetLoc)
      throws IOException
   {
      if (StringUtil.isEmpty(targetLoc))
      {
         targetLoc = UrlUtil.calculateFullUrl(request.getServerName(), UrlUtil.isForcedSystemSSL(), DEFAULT_AFTER_LOGIN_URI);
      }

      // With no cookies sent, the page tests cookie support in script and sends cookieless
      // browsers to /nocookies.html. Otherwise a plain servlet redirect is used.
      Cookie[] cookie_jar = request.getCookies();
      if (cookie_jar == null)
      {
         PrintWriter out = response.getWriter();
         response.setContentType("text/html");

         StringBuilder sbHtmlTag = new StringBuilder();
         sbHtmlTag.append("<HTML ");
         sbHtmlTag.append("dir='");
         sbHtmlTag.append(LocaleUtil.isLeftToRight() ? "ltr" : "rtl");
         sbHtmlTag.append("'>");

         out.println(sbHtmlTag + "<HEAD>");
         out.println("<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">" +
                      "<META HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\">");
         out.println("<script language=\"Javascript\">");
         out.println("  cookie_name = \"cookies_enabled\";");
         out.println("  document.cookie=cookie_name+\"=yes\";");
         out.println("  if (!document.cookie) {");
         out.println("    document.location.href=\"/nocookies.html\";");
         out.println("  }");
         out.println("  document.cookie=cookie_name+\"yes;expires=Thu, 01-Jan-1970 " + "00:00:01 GMT\";");
         out.println("</script>");
         out.println("<SCRIPT language=\"Javascript\"><!--");
         // targetLoc is written into a single-quoted script string here and into an attribute
         // below. Each context has its own escaper; swapping them would let quotes or angle
         // brackets end the string or the tag.
         out.println("document.location.replace('" + escapeJavaScriptString(targetLoc) + "');");
         out.println("//--></SCRIPT></HEAD>");
         out.println("<BODY BGCOLOR='#FFFFFF' LINK='#000000' ALINK='#000000'>");
         out.println("<br><br><br><br>" +
                      "<div style=\"text-align: center;\"><hr width='350' height='5'><br>");
         out.println("<strong>You are being redirected to another page</strong>");
         out.println("<p><strong>Please Wait...</strong><br><br><hr width='350' height='5'>");
         out.println("<br><A HREF='" + escapeHtmlAttribute(targetLoc) + "'>" +
                     "<strong>Click here to access the page to which you are being forwarded.</strong></A></div>");
         out.println("</BODY></HTML>");
      }
      else
      {
         response.sendRedirect(targetLoc);
      }
   }

   /**
    * Escapes a value for use inside a single- or double-quoted JavaScript string literal.
    */
   private static String escapeJavaScriptString(String value)
   {
      StringBuilder sb = new StringBuilder(value.length() + 16);
      for (int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' ||
             c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029')
         {
            sb.append(String.format("\\u%04x", (int) c));
         }
         else
         {
            sb.append(c);
         }
      }
      return sb.toString();
   }

   /**
    * Escapes a value for use inside a quoted HTML attribute.
    */
   private static String escapeHtmlAttribute(String value)
   {
      StringBuilder sb = new StringBuilder(value.length() + 16);
      for (int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         // Both quote kinds are escaped, so the result fits attributes quoted with either.
         // Example: a&b becomes a&amp;b.
         switch (c)
         {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   /**
    * Written in place of a redirect at Windows-auth logout. The content type is set before
    * getWriter, as the servlet API requires for it to apply to the writer.
    */
   private static void sendBrowserCloseNotice(HttpServletResponse response)
         throws IOException
    {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<HTML><HEAD>");
        out.println("<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">" +
                 "<META HTTP-EQUIV=\"Cache-Control\" CONTENT=\"no-cache\">");
         out.println("<TITLE>Browser Close Notice</TITLE>");
         out.println("</HEAD>");
         out.println("<BODY BGCOLOR='#FFFFFF' LINK='#000000' ALINK='#000000'>");
         out.println("<br><br><br><br>" +
                      "<div style=\"text-align: center;\"><hr width='350' height='5'><br>");
         out.println("<strong>You have been logged out.&nbsp;&nbsp;Please close your browser to ensure " +
            "that another user cannot enter your Blackboard session.</strong></div>");
         out.println("</BODY></HTML>");
    }

   /**
    * This works out the BbUid for the current VI
    * @return the BbUid for the current VI
    * @throws PersistenceException
    */
   private static String getViBbUid()
         throws PersistenceException
   {
      // Throws if the context or its virtual installation is missing. Both callers handle that
      // inside their own try blocks.
      ContextManager cm = ContextManagerFactory.getInstance();
      return cm.getContext().getVirtualInstallation().getBbUid();
   }

   /**
    * Deduces whether a custom login page exists in the current virtual installation.
    * @return true if a custom login page exists in the VI's directory, false otherwise.
    * @throws SecurityException
    */
   private static boolean viLoginPageExists()
         throws SecurityException
   {
      try
      {
         ConfigurationService cServ = ConfigurationServiceFactory.getInstance();
         File baseDir = cServ.getBlackboardDir();
            // Resolves to <Blackboard dir>/webapps/login/custom/<VI BbUid>/ using platform
            // separators.
            String relFileName = "webapps" + File.separator + "login" + File.separator + "custom" +
                              File.separator + getViBbUid() + File.separator;
         File viLoginDir = new File(baseDir, relFileName);

         if (!viLoginDir.exists())
         {
            return false;
         }
         // Both the VI directory and the login page inside it must exist. Any exception counts as
         // absent.
         File viLoginPg = new File(viLoginDir, HttpAuthManager.getDefaultLoginUri());
         return viLoginPg.exists();
      }
      catch (Exception e)
      {
         return false;
      }
   }

   /**
    * Retrieves the handle to the appropriate custom login page if present in the current virtual installation, and
    * refers to default login if not.
    * @return the handle of the custom login page for the current VI if present, or the default login page otherwise.
    * @throws SecurityException
    */
   public static String getViLoginUri()
         throws SecurityException
   {
      try
      {
         String uri;

         if (viLoginPageExists())
         {
            // A forward-slash path relative to the login webapp, unlike the platform File path
            // checked above.
            uri = "custom/" + getViBbUid() + "/" + HttpAuthManager.getDefaultLoginUri();
         }
         else
         {
            uri = HttpAuthManager.getDefaultLoginUri();
         }
         return uri;
      }
      catch (Exception e)
      {
         LogServiceFactory.getInstance().logDebug("Exception occurred while attempting to get the " +
               "login URI for the current virtual installation.", e);

         // Any failure, including a second getViBbUid call throwing after the existence check,
         // becomes a SecurityException with a localized message. The cause is only logged.
         throw new SecurityException(BundleManagerFactory.getInstance().getBundle("security").getString("auth.impl.no.vi.login.page"));
      }
   }


   /**
    * Checks whether the current user has the given user name.
    * @param UserName the user name to compare against
    * @return true if the user name matches the current user, false otherwise or if there is no current user.
    */
   public static boolean validateUserByName(String UserName)
   {
       // Exact, case-sensitive match. Returns false when there is no current user.
       User currentUser = getCurrentUser();
       if(currentUser != null)
        {
           return (UserName.equals(currentUser.getUserName()));
        }
     return false;
   }

}
