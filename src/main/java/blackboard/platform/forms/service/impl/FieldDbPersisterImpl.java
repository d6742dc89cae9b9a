/*
 * Saves and deletes Field rows through FieldDbMap.MAP: it can remove one field by id or all fields
 * of a step, and store a field via doPersist. Each overload without a connection passes null to
 * the overload that takes one.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.service.FieldDbPersister;

import java.sql.Connection;

public class FieldDbPersisterImpl extends NewBaseDbPersister<Field> implements FieldDbPersister {

    public FieldDbPersisterImpl() {
        super(false);
    }

     public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        runQuery(new DeleteByIdQuery(FieldDbMap.MAP, "id", id), con);
    }

      public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
        deleteById(id,null);
    }

      public void deleteByStepId(Id stepId, Connection con) throws KeyNotFoundException, PersistenceException {
        // Deletes by the "StepId" property, that is the step_pk1 column, so every field of the
        // step is removed in one query.
        runQuery(new DeleteByIdQuery(FieldDbMap.MAP, "StepId", stepId), con);
    }

      public void deleteByStepId(Id stepId) throws KeyNotFoundException, PersistenceException {
        deleteByStepId(stepId,null);
    }


        public void persist(Field field, Connection con) throws ValidationException, PersistenceException {
        // doPersist writes the field's columns using the mappings registered in FieldDbMap's
        // static block.
        doPersist(FieldDbMap.MAP, field, con);
    }

    public void persist(Field field) throws ValidationException, PersistenceException {
        persist(field, null);
    }


}
