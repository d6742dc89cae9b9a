/*
 * Declares how form fields are saved to and deleted from the database. A field can be deleted by
 * id, or all of a step's fields at once. Each operation also has a form that runs on a connection
 * the caller supplies.
 */
package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.Field;

import java.sql.Connection;

/**
 * Persists form fields to db
 * <strong> Do not rely on the contract. Semantics may change</strong>
 */
public interface FieldDbPersister extends Persister
{
    public static final String TYPE = "FieldDbPersister";

    /**
     * Shared factory that supplies the implementation registered under TYPE.
     */
    public static final DbPersisterFactory<FieldDbPersister> Default = DbPersisterFactory.newInstance(FieldDbPersister.class, TYPE);

    public void persist(Field field) throws ValidationException, PersistenceException;

    /**
     * Runs on the given connection, so the caller can group the save with its other work.
     */
    public void persist(Field field, Connection con) throws ValidationException, PersistenceException;

    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    /**
     * Removes every field that belongs to the given step.
     */
    public void deleteByStepId(Id stepId) throws KeyNotFoundException, PersistenceException;

    public void deleteByStepId(Id stepId, Connection con) throws KeyNotFoundException, PersistenceException;
}
