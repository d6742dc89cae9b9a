package blackboard.platform.roster;

import blackboard.persist.PersistenceException;
import blackboard.platform.roster.dao.RosterUser;

import java.util.List;

/**
 * Provides access to the course roster.
 *
 */
public interface RosterManager
{
    /**
     * Returns the "roster" for the course, optionally filtered.
     * 
     * @param courseId id of the course
     * @param rosterFilter filter to apply to results, or null for no filtering.
     * 
     * @return the roster for the course or an empty list if no match
     */
    List<RosterUser> loadCourseRoster(String courseId, RosterFilter rosterFilter) throws PersistenceException;
}
