/*
 * Declares the write operations for gradebook column definitions, each with an overload that takes
 * a caller-supplied Connection. Implementations are obtained through the Default factory, which is
 * registered under TYPE.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface OutcomeDefinitionDbPersister extends Persister {
    public static final String TYPE = "OutcomeDefinitionDbPersister";

    /**
     * Factory created from the interface and its TYPE key, through which callers obtain the
     * registered implementation.
     */
    public static final blackboard.persist.DbPersisterFactory<OutcomeDefinitionDbPersister> Default =
        blackboard.persist.DbPersisterFactory.newInstance(OutcomeDefinitionDbPersister.class, TYPE);

    public void persist(OutcomeDefinition od) 
        throws blackboard.data.ValidationException, PersistenceException;
    
    public void persist( OutcomeDefinition od, Connection conn )
        throws blackboard.data.ValidationException, PersistenceException;

    public void deleteById(Id id) 
         throws KeyNotFoundException, PersistenceException;
    
    public void deleteById( Id id, Connection conn )
         throws KeyNotFoundException, PersistenceException;

    /**
     * Takes the definition id and the new position value, the field stored in the position column.
     */
    public void reposition(Id id,int position) 
        throws KeyNotFoundException,PersistenceException;
    
    public void reposition( Id id, int position, Connection conn )
        throws KeyNotFoundException,PersistenceException;
}
