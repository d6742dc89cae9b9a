/*
 * Guards user conversion behind the LMS-integration modify entitlement. The caller's entitlement
 * is checked first, and only when it is held does the call pass unchanged to the inherited
 * conversion.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.PersistenceException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;

import java.util.Set;

public class UserIntegrationManagerWithEntitlements extends UserIntegrationManagerImpl {

        /**
         * Entitlement checked before any conversion; its uid is also reported in the
         * AccessException.
         */
        private static final Entitlement ENTITLEMENT_MODIFY =
                new Entitlement("system.lmsintegration.admin.MODIFY");

    public @Override Set<LmsUserConversionResult> convertUsers(Set<String> userNames,
                                                       Log auditLog, boolean changeDataSource)
            throws PersistenceException {
        // Without the entitlement, a localized access-denied message from the common bundle is
        // thrown with the entitlement uid, and no user is converted.
        if (!SecurityUtil.userHasEntitlement(ENTITLEMENT_MODIFY)) {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
                    "common"); //$NON-NLS-1$
            throw new AccessException(bundle.getString("common.accessdenied.text"),  //$NON-NLS-1$
                    ENTITLEMENT_MODIFY.getEntitlementUid());
        }

        return super.convertUsers(userNames, auditLog, changeDataSource);
    }
}
