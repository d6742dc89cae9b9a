/*
 * Implements the checked-exception persister by handing saves and deletes to a new
 * GroupMembershipDAO, which also notifies group listeners. Runtime persistence errors from persist
 * go through convertToCheckedPEorVE, so they can surface as validation failures as well as
 * persistence failures. Deletes use convertToCheckedPE. The Connection argument is not handed on
 * to the DAO.
 */
package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.GroupMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.GroupMembershipDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class GroupMembershipDbPersisterImpl extends NewBaseDbPersister<GroupMembership> implements GroupMembershipDbPersister {
  public void persist(GroupMembership target) throws ValidationException, PersistenceException {
    persist(target, null);
  }

  public void persist(GroupMembership target, Connection con) throws ValidationException, PersistenceException {
    try {
      GroupMembershipDAO.get().persist(target);
    } catch (PersistenceRuntimeException pre) {
      pre.convertToCheckedPEorVE();
    }
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    try {
      GroupMembershipDAO.get().deleteById(id);
    } catch (PersistenceRuntimeException pre) {
      pre.convertToCheckedPE();
    }
  }
}
