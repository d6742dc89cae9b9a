/*
 * Extends the id loader with loadAll, which queries the same map with no criteria and returns the
 * rows as a list through the inherited loadList.
 */
package blackboard.persist.impl;

import blackboard.data.Identifiable;
import blackboard.persist.LoadAllIdentifiableDbLoader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.Connection;
import java.util.List;

/**
 * Default implementation of {@see LoadAllIdentifiableDbLoader}.
 *
 */
public class DefaultLoadAllIdentifiableDbLoader<T extends Identifiable>
    extends DefaultIdentifiableDbLoader<T>
    implements LoadAllIdentifiableDbLoader<T>
{
    public DefaultLoadAllIdentifiableDbLoader(DbObjectMap map)
    {
        super(map);
    }

    @Override
    public List<T> loadAll()
        throws PersistenceException
    {
        // Passing null leaves the choice of connection to loadList, as loadById does for
        // loadObject.
        return loadAll(null);
    }

    @Override
    public List<T> loadAll(Connection conn)
        throws PersistenceException
    {
        SimpleJoinQuery q = new SimpleJoinQuery(getMap(), "a");
        q.setSingleObject(true);
        return loadList(q, conn);
    }
}
