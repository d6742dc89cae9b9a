package blackboard.platform.session.impl;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.persist.Id;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.session.BbSession;
import blackboard.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class SessionFingerprintHelper
{

  public static enum Content
  {
    ip, userAgent, ipAndUserAgent
  }
  public static enum Action
  {
    log, logAndInvalidate
  }

  public static final String ENABLED_KEY = "session.fingerprint.enabled";
  public static final String CONTENT_KEY = "session.fingerprint.content";
  public static final String ACTION_KEY = "session.fingerprint.action";
  public static final String FILTER_KEY = "session.fingerprint.filter";


  private static final String FP_SECRET = "fp";
  private static final String USER_AGENT_HEADER = "User-Agent";
  /**
   * Each octet may hold one to three digits and the optional prefix zero to two, so values over
   * 255 or over 32 still match and are not range checked.
   */
  private static final Pattern IP_PATTERN = Pattern.compile(
      "^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})/?(\\d{0,2})$");
  private final Map<Long, Integer> _ignoredIpSubnets = new HashMap<Long, Integer>();

  /**
   * Load ignored IP subnets
   *
   * @param ignoredIpFile File to load
   */
  public SessionFingerprintHelper(File ignoredIpFile)
  {
    // if no file was supplied there is no work to be done
    if (ignoredIpFile != null && ignoredIpFile.exists())
    {
      try (FileInputStream fis = new FileInputStream(ignoredIpFile))
      {
        parseIgnoredIps(fis);
      }
      catch (IOException e)
      {
        LogServiceFactory.getInstance().logError("Could not load ignored IP file "
            + "for session fingerprinting.");
      }
    }
  }

  /**
   * Load ignored IP subnets from a stream
   *
   * @param is Stream to load
   */
  public SessionFingerprintHelper(InputStream is)
  {
    // if no stream was supplied there is no work to be done
    if (is != null)
    {
      parseIgnoredIps(is);
    }
  }

  private void parseIgnoredIps(InputStream is)
  {
    try
    {
      // read stream line by line and convert each line to long equivalent
      BufferedReader reader = new BufferedReader(new InputStreamReader(is));
      String line = null;

      while ((line = reader.readLine()) != null)
      {
        Matcher matcher = IP_PATTERN.matcher(line);
        // Lines that do not match, such as blanks or IPv6 addresses, are skipped without logging.
        if (matcher.matches())
        {
          long octet1 = Long.parseLong(matcher.group(1));
          long octet2 = Long.parseLong(matcher.group(2));
          long octet3 = Long.parseLong(matcher.group(3));
          long octet4 = Long.parseLong(matcher.group(4));
          String prefixStr = matcher.group(5);

          int prefixShift = 0;
          if (StringUtil.notEmpty(prefixStr))
          {
            // The map stores how many low bits to ignore rather than the prefix itself; "/24"
            // gives a shift of 8, and a missing prefix gives 0, so only the exact address matches.
            prefixShift = 32 - Integer.parseInt(prefixStr);
          }

          long ip = octet4 + (octet3 << 8) + (octet2 << 16) + (octet1 << 24);
          _ignoredIpSubnets.put(ip, prefixShift);
        }
      }
    }
    catch (IOException e)
    {
      LogServiceFactory.getInstance().logError("Could not load ignored IP file "
          + "for session fingerprinting.");
    }
  }

  public SessionFingerprintHelper()
  {
  }

  /**
   * Whether the session should be fingerprinted: fingerprinting is enabled and the session has a valid user.
   *
   * @param session Session to check
   * @return true if the session should be fingerprinted
   */
  public boolean shouldFingerprintSession(BbSession session)
  {
    return isFingerprintingEnabled() && Id.isValid(session.getUserId());
  }

  /**
   * Checks the supplied fingerprint (derived from the request) with that in the
   * supplied session.
   *
   * @param session Session to check
   * @param newFingerprint Fingerprint from request
   * @return true if the fingerprints match
   */
  public boolean validFingerprint(BbSession session, String newFingerprint)
  {
    // The cast means this only works with BbSessionImpl sessions. A null stored fingerprint simply
    // fails to match, since equals with null returns false.
    String oldFingerprint = ((BbSessionImpl) session).getFingerprint();
    return newFingerprint.equals(oldFingerprint);
  }

  /**
   * Constructs fingerprint for this request
   *
   * @param request Servlet request to convert to fingerprint
   * @return fingerprint
   */
  public String constructFingerprint(HttpServletRequest request)
  {
    Content content = getFingerprintContentSetting();
    String ipStr = request.getRemoteAddr();

    // perform ignored IP check
    if (isIpFilteringEnabled())
    {
      Matcher matcher = IP_PATTERN.matcher(ipStr);
      if (matcher.matches())
      {
        long octet1 = Long.parseLong(matcher.group(1));
        long octet2 = Long.parseLong(matcher.group(2));
        long octet3 = Long.parseLong(matcher.group(3));
        long octet4 = Long.parseLong(matcher.group(4));

        long ip = octet4 + (octet3 << 8) + (octet2 << 16) + (octet1 << 24);
        // check against ignored IP subnets
        for (Map.Entry<Long, Integer> entry : _ignoredIpSubnets.entrySet())
        {
          if ((ip >> entry.getValue()) == (entry.getKey() >> entry.getValue()))
          {
            // A remote address in an ignored subnet adds nothing to the fingerprint, so sessions
            // coming from anywhere in that subnet keep matching on IP.
            ipStr = "";
            break;
          }
        }
      }
    }

    // The fixed prefix goes in front of the request data before hashing, so the stored value is
    // never the plain IP or user agent.
    StringBuilder fingerprintBuilder = new StringBuilder(FP_SECRET);
    switch (content)
    {

      case ip:
        fingerprintBuilder.append(ipStr);
        break;
      case userAgent:
        // A missing User-Agent header comes back as null and is appended as the text "null".
        fingerprintBuilder.append(request.getHeader(USER_AGENT_HEADER));
        break;
      case ipAndUserAgent:
        fingerprintBuilder.append(ipStr);
        fingerprintBuilder.append(request.getHeader(USER_AGENT_HEADER));
        break;
    }
    return SecurityUtil.getHashValue(fingerprintBuilder.toString());
  }

  public boolean isFingerprintingEnabled()
  {
    return SystemRegistryUtil.getBoolean(ENABLED_KEY, true);
  }

  public void setFingerprintingEnabled(boolean fingerprintingEnabled)
  {
    SystemRegistryUtil.setBoolean(ENABLED_KEY, fingerprintingEnabled);
  }

  public Content getFingerprintContentSetting()
  {
    // An unknown value in the registry makes valueOf throw IllegalArgumentException; the default
    // when nothing is set is userAgent.
    return Content.valueOf(SystemRegistryUtil.getString(CONTENT_KEY,
                                                        Content.userAgent.name()));
  }

  public void setFingerprintContentSetting(Content content)
  {
    SystemRegistryUtil.setString(CONTENT_KEY, content.name());
  }

  public Action getFingerprintActionSetting()
  {
    return Action.valueOf(SystemRegistryUtil.getString(ACTION_KEY,
                                                       Action.log.name()));
  }

  public void setFingerprintActionSetting(Action action)
  {
    SystemRegistryUtil.setString(ACTION_KEY, action.name());
  }

  public boolean isIpFilteringEnabled()
  {
    return SystemRegistryUtil.getBoolean(FILTER_KEY, false);
  }

  public void setIpFilteringEnabled(boolean ipFilteringEnabled)
  {
    SystemRegistryUtil.setBoolean(FILTER_KEY, ipFilteringEnabled);
  }
}
