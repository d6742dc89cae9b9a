/*
 * Computes a message authentication code for the lti_basic_hash_message_security scheme by sorting
 * the argument names, concatenating their values in that order, appending the shared secret and
 * hashing the result with the given digest algorithm; web service tokens are unsupported.
 */
package blackboard.platform.proxytool.impl;

import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.SecurityProfile;
import blackboard.util.UuidFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates authentication hashes based on the scheme lti_basic_hash_message_security
 *
 */
public class MACSecurityProfile implements SecurityProfile
{
    private static LogService LOG = LogServiceFactory.getInstance();

    @Override
    public String generateMACAuthenticationToken(Map<String, String> arguments, String sharedSecret, String digestAlgorithm)
    {
        try
        {
            Set<String> argsKeySet = arguments.keySet();
            List<String> argsKeys = new ArrayList<String>();
            for(String k : argsKeySet)
            {
                argsKeys.add(k);
            }
            // Sorting makes the hash input independent of the map's iteration order.
            Collections.sort(argsKeys);
            StringBuilder dataValue = new StringBuilder(256);
            for (String key : argsKeys)
            {
                // Only values are joined, without names or separators, so {b=2, a=1} gives "12".
                dataValue.append(arguments.get(key));
            }
            // With secret "s", that example hashes "12s".
            String withSecret = dataValue + sharedSecret;
            return ProxyToolUtil.getInstance().applyCryptographicHash(digestAlgorithm, withSecret);
        }
        catch (Exception e)
        {
            LOG.logError("Failed to generate mac.", e);
            // On any failure a UUID is returned instead of a hash, so callers never see the
            // exception.
            return UuidFactory.createFormattedUuid();
        }
    }

    @Override
    public boolean supportsSecurityScheme(String scheme)
    {
        // Exact, case-sensitive match; a null scheme throws.
        return scheme.equals("lti_basic_hash_message_security");
    }

    @Override
    public String generateWebserviceAuthenticationToken(Map<String, String> arguments, String sharedSecret,
            String digestAlgorithm)
    {
        throw new UnsupportedOperationException();
    }

}
