package blackboard.platform.contentsystem.manager;

import blackboard.persist.PersistenceException;
import blackboard.platform.contentsystem.data.Resource;

import java.util.List;

/**
 * Searches a folder's contents recursively.
 */
public interface SearchManager
{
    /**
     * Searches for items within the provided location recursively. Sorts by last modified date descending
     * in addition to the location.
     *
     * @param location - The folder to search within
     * @return List - Resource
     * @throws PersistenceException
     */
    public List<Resource> search(String location) throws PersistenceException;

}
