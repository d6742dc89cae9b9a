/*
 * Exposes group saving and deleting through the checked-exception GroupDbPersister interface by
 * handing each call to the course group manager obtained without a transaction. Each overload
 * without a connection forwards null to its connection-taking twin.
 */
package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.GroupDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.course.CourseGroupManagerFactory;

import java.sql.Connection;

public class GroupDbPersisterImpl extends NewBaseDbPersister<Group> implements GroupDbPersister {
    @Override
    public void persist(Group target) throws ValidationException, PersistenceException {
        persist(target, null);
    }

    @Override
    public void persist(Group target, Connection con) throws ValidationException, PersistenceException {
        try {
            CourseGroupManagerFactory.getInstanceNoTransaction().persistGroup(target);
        } catch(PersistenceRuntimeException pre) {
            // Uses convertToCheckedPEorVE here, matching the ValidationException in this method's
            // throws clause, whereas deletes use convertToCheckedPE.
            pre.convertToCheckedPEorVE();
        }
    }
    
    @Override
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
        deleteById(id, null);
    }

    @Override
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        try {
            // Deletion goes through the course group manager rather than calling GroupDAO
            // directly.
            CourseGroupManagerFactory.getInstanceNoTransaction().deleteGroup(id);
        } catch(PersistenceRuntimeException pre) {
            pre.convertToCheckedPE();
        }
    }
}
