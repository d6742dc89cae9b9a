package blackboard.persist.impl;

import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * An unmarshaller that also exposes the object map describing its target.
 */
public interface DbObjectMapUnmarshaller extends DbUnmarshaller {
    /**
     * Gets the DbObjectMap that represents the target object
     * @return the object map
     */
    public DbObjectMap getDbObjectMap();
}
