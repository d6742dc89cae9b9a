/*
 * Saves and deletes objects described by one DbObjectMap. persist passes the map and the object to
 * the inherited doPersist. deleteById runs a table delete keyed on the column of the map's id
 * field.
 */
package blackboard.persist.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;

/**
 * Default implementation of a {@see IdentifiableDbPersister}.
 *
 */
public class DefaultIdentifiableDbPersister<T extends Identifiable>
        extends blackboard.persist.impl.NewBaseDbPersister<Identifiable>
        implements IdentifiableDbPersister<T>
{
    public DefaultIdentifiableDbPersister(DbObjectMap map)
    {
        _map = map;
    }

    public DefaultIdentifiableDbPersister(DbObjectMap map, boolean useInsertProcedure)
    {
        // The flag only goes to the superclass, and the other constructor leaves the superclass
        // default in place.
        super(useInsertProcedure);
        _map = map;
    }

    @Override
    public void deleteById(Id id)
            throws PersistenceException
    {
        deleteById(id, null);
    }

    @Override
    public void deleteById(Id id, Connection conn)
            throws PersistenceException
    {
        // This DeleteByIdQuery constructor resolves the map's table name and the first column of
        // its id mapping, so it runs a plain DELETE instead of a stored procedure.
        runQuery(new DeleteByIdQuery(_map, "id", id), conn);
    }

    @Override
    public void persist(T t, Connection conn)
            throws ValidationException, PersistenceException
    {
        doPersist(_map, t, conn);
    }

    @Override
    public void persist(T t)
            throws ValidationException, PersistenceException
    {
        persist(t, null);
    }

    private final DbObjectMap _map;
}
