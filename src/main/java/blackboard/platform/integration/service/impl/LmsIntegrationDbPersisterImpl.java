package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.ExceptionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Database Persister for LmsIntegration type.
 *
 */
public class LmsIntegrationDbPersisterImpl extends NewBaseDbPersister<LmsIntegration>
        implements LmsIntegrationDbPersister {
    /**
     * A mapping of constraint names to messages that will be displayed to the user when a certain constraint is
     * violated. Each key is the name of a database constraint. The value is the key of a resource bundle entry for the
     * error message that should be displayed to the user when the given constraint is violated.
     */
    private static Map<String, String> constraintViolationMessages;
    static {
        // Each key must match a database constraint name exactly, because validateConstraints
        // checks an exception against each name in turn.
        constraintViolationMessages = new HashMap<String, String>();
        constraintViolationMessages.put("lms_integrations_if1",
                "portal.admin.edit_lms_integration.error.long_name.not_unique");
        constraintViolationMessages.put("lms_integrations_if2",
                "portal.admin.edit_lms_integration.error.short_name.not_unique");
        constraintViolationMessages.put("lms_integrations_if3",
                "portal.admin.edit_lms_integration.error.delegation_priority.not_unique");
        constraintViolationMessages.put("lms_integrations_if4",
                "portal.admin.edit_lms_integration.error.institution_glcid.not_unique");
    }

    public LmsIntegrationDbPersisterImpl() {
        // The superclass takes false here, and the setting is used as given.
        super(false);
    }

    @Override
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
        DeleteByIdQuery query = new DeleteByIdQuery(LmsIntegrationDbMap.MAP, "id", id);
        // The row is deleted before the caches are touched, so a failed delete leaves the cached
        // entry in place.
        runQuery(query, null);
        BbPersistenceManager persistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();

        // The loader refresh flushes the whole integration cache, and then this id is flushed
        // explicitly as well.
        persistenceManager.refreshLoader("LmsIntegrationDbLoader");
        try {
            LmsIntegrationCache.getInstance().flushIntegrationById(id);
        } catch (Exception e) {
            throw new PersistenceException("Error flushing integration", e);
        }
    }

    @Override
    public void persist(LmsIntegration integration) throws ValidationException, PersistenceException {
        try {
            // Any PersistenceException from the insert or update, the loader refresh or the cache
            // write is sent to validateConstraints, which either turns it into a
            // ValidationException or rethrows it.
            super.doPersist(LmsIntegrationDbMap.MAP, integration, null);

            BbPersistenceManager persistenceManager = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            persistenceManager.refreshLoader("LmsIntegrationDbLoader");

            try {
                // The cache is updated only after a successful persist, so a rejected write never
                // reaches it.
                LmsIntegrationCache.getInstance().cacheIntegration(integration);
            } catch (Exception e) {
                throw new PersistenceException("Error caching integration", e);
            }
            
        } catch (PersistenceException e) {
            validateConstraints(e);
        }
    }

    /**
     * Verifies that constraints have not been violated, and throws a ValidationException if they have. If constraints
     * have not been violated, re-throws the exception.
     * 
     * @param e
     *            The exception.
     * @throws ValidationException
     *             If constraints were violated.
     * @throws PersistenceException
     *             If constraints were not violated.
     */
    private void validateConstraints(PersistenceException e) throws ValidationException, PersistenceException {
        for (String key : constraintViolationMessages.keySet()) {
            // The first matching constraint wins, and HashMap iteration order is unspecified, so
            // only one warning is ever reported.
            if (ExceptionUtil.isSqlConstraintViolation(e, key)) {
                BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("portal_admin");
                // Messages come from the portal_admin bundle, so each value in the map must be a
                // key in that bundle.
                String message = bundle.getString(constraintViolationMessages.get(key));
                ValidationException ve = new ValidationException();
                ValidationWarning warning = new ValidationWarning(message);
                ve.addWarning(warning);
                throw ve;
            }
        }
        // we didn't find any constraint violations, re-throw
        throw e;
    }
}
