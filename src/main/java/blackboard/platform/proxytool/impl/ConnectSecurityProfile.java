package blackboard.platform.proxytool.impl;

import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.proxytool.SecurityProfile;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.UuidFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * Creates authentication hashes based on the scheme bb:connect-ws-security
 *
 */
public class ConnectSecurityProfile implements SecurityProfile
{

	private static LogService LOG = LogServiceFactory.getInstance();

	/**
	 * The token is the hash of "OURGUID|secret|yyyyMMdd|HHmm" in UTC, followed by "|" and ourguid
	 * as given. For timestamp 0, the date and time parts are 19700101 and 0000. Both sides must
	 * therefore agree to the same minute.
	 */
	@Override
	public String generateWebserviceAuthenticationToken(Map<String, String> arguments, String sharedSecret, String digestAlgorithm)
	{
		try
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");

			// Date and time values are formatted in UTC.
			TimeZone utcTimezone = TimeZone.getTimeZone("UTC");
			dateFormat.setTimeZone(utcTimezone);
			timeFormat.setTimeZone(utcTimezone);

			// We use the provided timestamp argument (milliseconds since epoch)
			// and decorate that to produce properly-formatted (UTC-based,
			// string-formatted) time values.
			Date trialTime = new Date(Long.valueOf(arguments.get("timestamp"))
					.longValue());
			String dateStr = dateFormat.format(trialTime);
			String timeStr = timeFormat.format(trialTime);

			// The hash input is built like this:
			String key = arguments.get("ourguid").toUpperCase() + "|" + sharedSecret + "|" + dateStr + "|" + timeStr;

			String result = SecurityUtil.calculateHash(key, digestAlgorithm);

			return result + "|" + arguments.get("ourguid");
		}
		catch (Exception e)
		{
			LOG.logError("Failed to generate connect authentication token", e);
			// A missing or non-numeric timestamp, or a missing ourguid, ends up here. A random
			// UUID is returned in place of a token instead of an exception reaching the caller.
			return UuidFactory.createFormattedUuid();
		}
	}

	@Override
	public boolean supportsSecurityScheme(String scheme)
	{
		return scheme.equals("bb:connect-ws-security");
	}

	@Override
	public String generateMACAuthenticationToken(Map<String, String> arguments, String sharedSecret, String digestAlgorithm)
	{
		throw new UnsupportedOperationException();
	}

}
