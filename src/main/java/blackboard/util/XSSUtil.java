package blackboard.util;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.XssFilter;
import blackboard.platform.security.XssFilterFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;

public class XSSUtil
{
	public final static String XSS_ENTITLEMENT = "content.trustedcontent.MODIFY";

	/**
	 * Checks that the given string parses as a URI. Empty input is returned
	 * unchanged.
	 *
	 *  @param stringURL the input url
	 *  @param defaultForEvilURL the value returned if the input is not a valid URI or uses a script or data scheme
	 *  @return the parsed URI as a string, or defaultForEvilURL if it could not be parsed or uses a script or data scheme
	 */
	public final static String filterUrl(String stringURL, String defaultForEvilURL)
	{
		if (StringUtil.isEmpty(stringURL))
			return stringURL;

		try {
			URI uri = new URI(stringURL);
			String scheme = uri.getScheme();
			// The scheme test ignores case, so "JavaScript:" is caught too. Relative URIs have no
			// scheme and pass.
			if (scheme != null && (scheme.equalsIgnoreCase("javascript") || scheme.equalsIgnoreCase("vbscript") || scheme.equalsIgnoreCase("data")))
				return defaultForEvilURL;
			return uri.toString();
		} catch (URISyntaxException e) {
			return defaultForEvilURL;
		}
	}

	public final static String filter(String input)
	{
		return filter(input, false);
	}

	public final static String filter(String input, boolean enforceFilter)
	{
		// Users holding XSS_ENTITLEMENT get their input back unfiltered unless enforceFilter is
		// set.
		if (enforceFilter || !isTrusted())
		{
			String output = input;

			for (XssFilter filter : XssFilterFactory.getFilters())
			{
				// Each filter sanitizes the previous filter's output, so the order the factory
				// returns matters.
				output = filter.sanitize(output);
			}

			input = output;
		}

		return input;
	}

	/**
	 * Filters strings that potentially represent a URL. 
	 * Based on the bbconfig.url.filter.mode property
	 *
	 * If set to all ... the method will filter all URLs
	 * If set to relative ... filter only relative URLs (begins with "/" or "%2f"); others become empty
	 * If set to list ... Uses names from bbconfig.url.filter.allow and performs a case-insensitive match
	 *                   on the full string. A matching URL is returned unchanged.
	 *                   If there is no list, or the URL is not in the list, it is handled
	 *                   as in relative mode.
	 * Any other mode ... no filtering performed
	 *
	 * @param input the string URL
	 * @return Filtered string
	 */
	public static String filterURL(String input)
	{
		ConfigurationService confService = ConfigurationServiceFactory.getInstance();
		// If the property is unset, relative mode applies.
		String urlFilterMode = confService.getBbProperty("bbconfig.url.filter.mode", "relative");
		String output = "";
		if ("all".equals(urlFilterMode))
		{
			output = filter(input, true);
		}
		else if ("relative".equals(urlFilterMode))
		{
		    output = filterRelativeURLs(input);
		}
		else if ("list".equals(urlFilterMode))
		{
			String allowList = confService.getBbProperty("bbconfig.url.filter.allow", "");
			if (StringUtil.isEmpty(allowList))
			{
			    output = filterRelativeURLs(input);
			}
			else
			{
				String tmp = null;
				StringTokenizer st = new StringTokenizer(allowList, "|");
				boolean foundMatch = false;
				while (st.hasMoreTokens())
				{
					tmp = st.nextToken();
					if (tmp.equalsIgnoreCase(input))
					{
						foundMatch = true;
						break;
					}
				}
				if (foundMatch)
				{
					// An allowed URL skips the XSS filters entirely.
					output = input;
				}
				else
				{
				    output = filterRelativeURLs(input);
				}
			}
		}
		else
		{
			output = input;
		}
		return output;
	}

	private final static boolean isTrusted()
	{
		return SecurityUtil.userHasEntitlement(XSS_ENTITLEMENT);
	}

	/**
	 * Filters relative URLs.
	 * If the URL begins with "/" or "%2f", then it is relative.
	 * Also removes extra attempts that represent duplicate "/"
	 *
	 * @param input the input relative URL
	 * @return Filtered string
	 */
	private final static String filterRelativeURLs(String input)
	{
		 String output = "";
		 
		 // Drops one leading character at a time until no doubled-slash form remains. Example:
		 // "///x" becomes "/x". "/\host" becomes "\host" and "%2F%2Fx" becomes "2F%2Fx", and both
		 // are then rejected below.
		 while (input.startsWith("//") || input.startsWith("/\\") || input.toLowerCase().startsWith("%2f%2f"))
		 {
			 input = input.substring(1);
		 }
		 // Relative URLs are always filtered, whatever the user's entitlements.
		 output = filter(input, true);
		 // Only input that still starts with "/" or "%2f" (any case) is kept. Absolute URLs and
		 // bare paths return an empty string.
		 if (!input.startsWith("/") && !input.toLowerCase().startsWith("%2f"))
	     {
			 output = "";
	     }
		 return output;
	}
}
