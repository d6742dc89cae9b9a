package blackboard.platform.integration.launch;

import blackboard.persist.Id;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.exchange.ExchangeObject;
import blackboard.platform.integration.launch.LaunchHandler.Type;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class for generating Internal Blackboard Launch Target URLs.
 *
 */
public final class InternalLaunchHelper
{
  /** The URL string. */
  private static final String URL_STR = "/webapps/blackboard/execute/launcher?type=%s&id=%s&url=%s";

  /** JavaScript start string. */
  private static final String JS_START = "javascript:";

  /**
   * URLs with this prefix are returned unchanged, without going through the launcher.
   */
  private static final String JS_ALERT_START = "javascript:alert";

  /**
   * javascript: URLs with this prefix use the openBox pattern; any other javascript: URL is tried
   * against the window.open pattern.
   */
  private static final String JS_OPENBOX_START = "javascript:openBox";

  /** JavaScript window.open() RegEx Pattern. */
  private static final Pattern JS_WINDOW_OPEN_PATTERN =
      Pattern.compile("javascript:window.open\\s*\\(\\s*['\"]([^'\"]+).*");

  /** JavaScript openBox() RegEx Pattern. */
  private static final Pattern JS_WINDOW_OPENBOX_PATTERN =
      Pattern.compile("javascript:openBox\\s*\\(\\s*['\"]([^'\"]+).*");

  /**
   * Private constructor.
   *
   */
  private InternalLaunchHelper()
  {
  }

  /**
   * Returns an instance of {@link InternalLaunchHelper}.
   *
   * @return the instance
   */
  public static final InternalLaunchHelper getInstance()
  {
    return new InternalLaunchHelper();
  }

  /**
   * Gets the url.
   *
   * @param xo
   *          the xo
   * @return the url
   * @throws IntegrationException
   *           if invalid or missing parameters
   */
  public String getUrl(ExchangeObject xo) throws IntegrationException
  {
    // No destination is passed, so a type that resolves to Url throws here.
    return getUrl(Type.fromXO(xo), xo.getId(), null);
  }

  /**
   * Gets the url.
   *
   * @param type
   *          the type
   * @param objectId
   *          the object id
   * @param destinationUrl
   *          the destination url
   * @return the url
   * @throws IntegrationException
   *           if invalid or missing parameters
   */
  public String getUrl(Type type, Id objectId, String destinationUrl) throws IntegrationException
  {
    // A null id becomes an empty id parameter.
    return getUrl(type, (null == objectId) ? "" : objectId.toExternalString(), destinationUrl);
  }

  /**
   * Gets the url.
   *
   * @param type
   *          the type
   * @param objectIdExternalStr
   *          the external string value of the object id, may be null
   * @param destinationUrl
   *          the destination url
   * @return the url
   * @throws IntegrationException
   *           if invalid or missing parameters
   */
  public String getUrl(Type type, String objectIdExternalStr, String destinationUrl)
  {
    // Types other than Url skip the javascript handling but still carry destinationUrl, encoded,
    // in the url parameter.
    String url = destinationUrl;

    // Only URL types can have javascript that needs encoding and URL building
    if (type == Type.Url)
    {
      if (StringUtil.isEmpty(destinationUrl))
      {
        throw new IntegrationException("Destination url is required for url type launch");
      }

      // Check if this is a javascript: URL.
      if (destinationUrl.startsWith(JS_START))
      {
        // If the url starts with javascript alert() then the URL as-is works fine.
        if (destinationUrl.startsWith(JS_ALERT_START))
        {
          return destinationUrl;
        }
        else
        {
          // Match the expected patterns and modify the URL in place.
          if (destinationUrl.startsWith(JS_OPENBOX_START))
          {
            // matches() must cover the whole string; group 1 is the text between the opening quote
            // and the next quote. On no match, the whole javascript: string falls through to the
            // generic encoding below.
            Matcher matcher = JS_WINDOW_OPENBOX_PATTERN.matcher(destinationUrl);
            if (matcher.matches())
            {
              // E.g. javascript:openBox('/x?a=1','w') becomes
              // javascript:openBox('/webapps/blackboard/execute/launcher?type=..&id=..&url=<encoded
              // /x?a=1>','w'), keeping the quotes and trailing arguments.
              String jsUrl = matcher.group(1);
              String launchUrl =
                  String.format(URL_STR, type.toExternalString(), objectIdExternalStr, UrlUtil.encodeUrl(jsUrl));

              // To prevent having to encode the entire javascript: line we are going to splice the entry and only
              // encode the URL.
              url =
                  destinationUrl.substring(0, matcher.start(1)) + launchUrl + destinationUrl.substring(matcher.end(1));

              // Short-Circuit and return the URL
              return url;
            }
          }
          else
          {
            // Same splice as the openBox branch, for window.open calls.
            Matcher matcher = JS_WINDOW_OPEN_PATTERN.matcher(destinationUrl);
            if (matcher.matches())
            {
              String jsUrl = matcher.group(1);
              String launchUrl =
                  String.format(URL_STR, type.toExternalString(), objectIdExternalStr, UrlUtil.encodeUrl(jsUrl));

              // To prevent having to encode the entire javascript: line we are going to splice the entry and only
              // encode the URL.
              url =
                  destinationUrl.substring(0, matcher.start(1)) + launchUrl + destinationUrl.substring(matcher.end(1));

              // Short-Circuit and return the URL
              return url;
            }
          }
        }
      }
    }

    // An empty url gives an empty url parameter; a null id string is formatted as the text null.
    return String.format(URL_STR, type.toExternalString(), objectIdExternalStr, StringUtil.notEmpty(url) ? UrlUtil
        .encodeUrl(url) : "");
  }

  /**
   * Check if url will open a new window.
   *
   * @param url
   *          the url
   * @return true, if opening a new window
   */
  public boolean isOpeningNewWindow(String url)
  {
    boolean result = false;

    // Lower-casing makes the check case-insensitive; a null url throws NullPointerException.
    String lower = url.toLowerCase();
    // Both substrings may appear anywhere and in either order.
    if ((lower.indexOf("javascript") != -1) && (lower.indexOf("window.open") != -1))
    {
      result = true;
    }

    return result;
  }
}
