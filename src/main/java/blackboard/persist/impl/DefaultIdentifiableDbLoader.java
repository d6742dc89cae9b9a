/*
 * Loads one object of the mapped type by id. It builds a join query over the map and hands it to
 * the inherited loadObject.
 */
package blackboard.persist.impl;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;

/**
 * Default implementation of an {@see IdentifiableDbLoader}
 *
 */
public class DefaultIdentifiableDbLoader<T extends Identifiable>
        extends NewBaseDbLoader<T>
        implements IdentifiableDbLoader<T>
{
    public DefaultIdentifiableDbLoader(DbObjectMap map)
    {
        super();
        _map = map;
    }

    protected DbObjectMap getMap()
    {
        return _map;
    }

    @Override
    public T loadById(Id id, Connection connection)
            throws PersistenceException
    {
        SimpleJoinQuery q = new SimpleJoinQuery(_map, "o");
        // The equality is on the mapped field named id, not on a raw column name, and it narrows
        // the query to the requested object.
        q.getCriteria().add(q.getCriteria().equal("id", id));
        q.setSingleObject(true);
        return loadObject(q, connection);
    }

    @Override
    public T loadById(Id id)
            throws PersistenceException
    {
        // A null connection leaves the choice of connection to loadObject.
        return loadById(id, null);
    }

    private final DbObjectMap _map;
}
