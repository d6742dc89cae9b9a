/*
 * Builds a course roster by turning the course id string into a course Id, loading every roster
 * user through RosterDAO, and, if a filter is given, keeping only users whose first or last name
 * passes the filter's comparison. A null DAO result becomes an empty list, and a null filter
 * returns the DAO list unchanged.
 */
package blackboard.platform.roster.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.roster.RosterFilter;
import blackboard.platform.roster.RosterManager;
import blackboard.platform.roster.dao.RosterDAO;
import blackboard.platform.roster.dao.RosterUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RosterManagerImpl implements RosterManager
{

    public RosterManagerImpl()
    {

    }

    @Override
    public List<RosterUser> loadCourseRoster(String courseId, RosterFilter rosterFilter) throws PersistenceException
    {
        RosterDAO rosterDAO = new RosterDAO();
        Id cid = null;

        List<RosterUser> rosterUsers = null;
        cid = Id.generateId(Course.DATA_TYPE, courseId); 

        rosterUsers = rosterDAO.loadRoster(cid);
        if (rosterUsers == null) {
        	return new ArrayList<RosterUser>();
        }
        if (rosterFilter == null) {
        	return rosterUsers;
        } 
        	
        List<RosterUser> filteredList = new ArrayList<RosterUser>();
        Iterator<RosterUser> it = rosterUsers.iterator();
        while (it.hasNext()) {
        	RosterUser ru = it.next();
        	// Any FilterBy other than FIRSTNAME tests the last name. filterBy and filterType must
        	// both be set, since each is dereferenced for every user.
        	if (rosterFilter.getFilterBy().equals(RosterFilter.FilterBy.FIRSTNAME)) {
        		if (filter(ru.getUserFirstName(), rosterFilter.getFilterText(), rosterFilter.getFilterType())) {
        			filteredList.add(ru);
        		}
        	} else {  //last name
        		if (filter(ru.getUserLastName(), rosterFilter.getFilterText(), rosterFilter.getFilterType())) {
        			filteredList.add(ru);
        		}
        		
        	}
        }
        return filteredList;
    }
	
    /**
     * Returns true when the name passes the comparison named by filterType, and matching is
     * case-sensitive. For example, name "Anna" with text "An" passes CONTAINS and STARTSWITH but
     * fails EQUALS.
     */
    private boolean filter(String name, String filterText, RosterFilter.FilterType filterType) {

    	if (filterType.equals(RosterFilter.FilterType.CONTAINS) && name.contains(filterText)) {
    		return true;
    	}
    	if (filterType.equals(RosterFilter.FilterType.EQUALS) && name.equals(filterText)) {
    		return true;
    	}
    	// A name made only of spaces fails, and filterText is not used.
    	if (filterType.equals(RosterFilter.FilterType.NOTBLANK) && name.trim().length() > 0) {
    		return true;
    	}
    	if (filterType.equals(RosterFilter.FilterType.STARTSWITH) && name.startsWith(filterText)) {
    		return true;
    	}
    	return false;
    }
}
