/*
 * Reports the system's SSL settings for the gradebook: a registry check gates a database query for
 * the instructor gradebook, and a separate check recognizes full SSL.
 */
package blackboard.platform.gradebook2;

import blackboard.data.registry.SystemRegistryUtil;
import blackboard.persist.impl.JdbcQueryHelper;

public final class GradeCenterSSLUtil
{

    private GradeCenterSSLUtil()
    {
    }

    public static boolean isGradeCenterSSL()
    {
        // The registry value defaults to "Y", and any other value, including "F", returns false
        // before the query.
        if(!SystemRegistryUtil.getString("ssl_ind", "Y").equals("Y"))
            return false;
        JdbcQueryHelper query = new JdbcQueryHelper("select ssl_ind from application where application = 'instructor_gradebook'");
        try
        {
            query.executeQuery();
            // No application row means false; the helper is closed in finally on every path.
            if(!query.next())
                return false;
            return query.getString(1).equals("Y");
        }
        finally
        {
            query.close();
        }
    }

    public static boolean isFullSSL()
    {
        // Only the registry value "F" counts as full SSL.
        return "F".equals(SystemRegistryUtil.getString("ssl_ind", "Y"));
    }
}
