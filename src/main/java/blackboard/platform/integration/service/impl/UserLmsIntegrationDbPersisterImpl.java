package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.UserLmsIntegrationDbPersister;

/**
 * Writes and deletes user-to-LMS-integration link rows, both through UserLmsIntegrationDbMap.
 */
public class UserLmsIntegrationDbPersisterImpl extends NewBaseDbPersister<UserLmsIntegration> implements UserLmsIntegrationDbPersister {
    public UserLmsIntegrationDbPersisterImpl() {
        super(false);
    }

    @Override
    public void persist(UserLmsIntegration integration)
            throws ValidationException, PersistenceException {
        // Delegates the save to the inherited doPersist with the shared link-table map.
        super.doPersist(UserLmsIntegrationDbMap.MAP, integration, null);

    }

    @Override
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
        // Builds a delete matching the map's "id" column to the given Id and runs it through the
        // inherited runQuery.
        DeleteByIdQuery query = new DeleteByIdQuery(UserLmsIntegrationDbMap.MAP, "id", id); //$NON-NLS-1$
        runQuery(query, null);
    }
}
