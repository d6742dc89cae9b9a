/*
 * Static helpers for the observer persistence code, with no state, so calls can come in any order.
 * One group loads a user's qualifying enrolled courses, or a user by Id, and wraps persistence
 * failures in ObserverException. Another classifies users by availability flag, row status and
 * system role, with overloads taking a User, a role string or a SystemRole. The rest hands out
 * padded SQL keyword fragments and filtered column lists built from a DbObjectMap, so callers can
 * assemble query strings by concatenation.
 */
package blackboard.persist.user.observer;

import blackboard.base.FilteringIterator;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.data.user.User.SystemRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.UserDbLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ObserverManagerHelper
 * <br> Helper methods for observer users and SQL building.
 */
public final class ObserverManagerHelper 
{
	/**
	 * Keywords are padded with spaces on both sides so plain concatenation never fuses tokens;
	 * _WITH is left unpadded so an alias joins its column, e.g. select() + "u" + with() + "id"
	 * gives " SELECT u.id".
	 */
	static final String _SELECT = " SELECT ";	
	static final String _AND = " AND ";	
	static final String _FROM = " FROM ";	
	static final String _WHERE = " WHERE ";	
	static final String _EQUALS = " = ";
	static final String _ORDERBY = " ORDER BY ";	
	static final String _SPACE = " ";		
	static final String _INPUT = " ? ";		
	static final String _COMMA = " , ";
	static final String _WITH = ".";	
	
	/**
     * ObserverTypeEnum
     */
    public enum ObserverTypeEnum {
        OBSERVER, OBSERVABLE, UNOBSERVABLE
    };

	
	/**
	 * Returns the external ids of the available, full-service, observer-accessible
	 * courses in which the user is a current student.
	 */
	public static List<String> getEnrolledCourses(User aUser) throws PersistenceException
    {	
    	List<Course> courses = null;
    	List<CourseMembership> enrollments = null;
		
		// Courses and memberships are loaded separately because the membership list feeds the role
		// and duration filters below.
		courses = CourseDbLoader.Default.getInstance().loadByUserId(aUser.getId());
		enrollments = CourseMembershipDbLoader.Default.getInstance().loadByUserId(aUser.getId());
		Map<Id, Object> enrollMap = new HashMap<Id, Object>();
		for (CourseMembership enroll : enrollments){
			enrollMap.put(enroll.getCourseId(), enroll);
		}
		
		@SuppressWarnings("unchecked")
    	FilteringIterator<Course> itr = new FilteringIterator<Course>(courses.iterator());
        // The iterator yields a course only when every added filter accepts it: available, full
        // service level, observer access on, a STUDENT role in the user's memberships, and passing
        // the duration check against the current date.
        itr.addFilter(Course.createAvailabilityFilter(true));
        itr.addFilter(Course.createServiceLevelFilter(Course.ServiceLevel.FULL));
        itr.addFilter(Course.createObserverAccessFilter(true));
        itr.addFilter(Course.createMembershipRoleFilter(enrollments, CourseMembership.Role.STUDENT, true));
        itr.addFilter(Course.createDurationFilter(new Date(), enrollments));
        
        List<String> courseList = new ArrayList<String>();
        Course crs = null;
        while(itr.hasNext()) {
          crs = itr.next();
          // Ids are returned in external string form; an empty list means no course passed the
          // filters.
          courseList.add(crs.getId().toExternalString());
        }
        
        return courseList;
    }

	/**
	 * Returns the number of enrolled courses, or 0 if they cannot be loaded.
	 */
	public static int getNumberEnrolledCourses(User aUser)
    {	
    	List<String> courseList = null;
		try {
			courseList = getEnrolledCourses(aUser);
		} catch (PersistenceException pe) {
			// A load failure and a user with no qualifying courses both yield 0, so callers cannot
			// tell them apart.
			return 0;
		}
    	return courseList.size();
	}
	
	public static FilteredDbObjectMap getFilteredMap(DbObjectMap aDbObjectMap, String[] oFields)
	{
		return new FilteredDbObjectMap(aDbObjectMap, oFields);
		
	}
	
	/**
	 * Builds a throwaway map limited to oFields and asks it for the select-list SQL under
	 * aTableAlias.
	 */
	public static String getSelectColumnListSql(DbObjectMap aDbObjectMap, String[] oFields, String aTableAlias)
	{
		FilteredDbObjectMap filteredMap = new FilteredDbObjectMap(aDbObjectMap, oFields);
		return filteredMap.getSelectColumnListSql(aTableAlias);
	}
	
	public static String getDBColumnName(DbObjectMap aDbObjectMap, String aField)
	{
		// Only the first mapped column is returned, so a field mapped to several columns yields
		// just its first.
		return aDbObjectMap.getMapping(aField).getColumns()[0];
	}
	
	public static Id getId(String aUserId)
	{
		Id userId = null;
		try {
			// The checked PersistenceException is rethrown as ObserverException, with the original
			// kept as the cause.
			userId = Id.generateId(User.DATA_TYPE, aUserId);
		}
		catch (PersistenceException pe) {
			throw new ObserverException(
        		"Failed to generate an object Id for " + aUserId, pe);
    	}
		
		return userId;
	}
	
	public static User loadUserById(Id oUserId) 
	{
		User user = null;
		try {
			user = UserDbLoader.Default.getInstance().loadById(oUserId, null, true);
		} catch (KeyNotFoundException knfe) {
        	throw new ObserverException("No such a User: " + oUserId.toExternalString(), knfe);
        } catch (PersistenceException pe) {
    		throw new ObserverException(
        		"Failed to load User: " + oUserId.toExternalString(), pe);
    	}
		return user;
	}

	public static boolean isAvailable(User aUser) 
	{
		String availabity = aUser.getBbAttributes().getString("IsAvailable");
		return isAvailable(availabity);
	}

	public static boolean isDisabled(User aUser) 
	{
		Integer rowStatus = aUser.getBbAttributes().getInteger("RowStatus");
		return isDisabled(rowStatus.intValue());
	}
	
	public static boolean isDeleted(User aUser) 
	{
		Integer rowStatus = aUser.getBbAttributes().getInteger("RowStatus");
		return isDeleted(rowStatus.intValue());
	}
	
	/*
	 * Available if the flag is "Y".
	 */
	public static boolean isAvailable(String availablity) 
	{
		// The check ignores case, so "y" also counts; a null flag throws NullPointerException
		// because the method is called on it.
		return availablity.equalsIgnoreCase("Y");
	}

	public static boolean isDisabled(int disableIndex) 
	{
		// Only row status 2 means disabled; e.g. 3 is deleted but not disabled, and 0 is neither.
		return disableIndex == 2;
	}
	
	public static boolean isDeleted(int disableIndex) 
	{
		return disableIndex == 1 || disableIndex == 3;
	}
	
	public static boolean isObserver(String aRole)
	{
		// The constant is the receiver, so a null role returns false instead of throwing.
		return "O".equalsIgnoreCase(aRole);
	}

	public static boolean canBeObservee(String aRole)
	{
		// Rejects O, U and Z in any case; any other string, including null, returns true.
		return !"O".equalsIgnoreCase(aRole) && !"U".equalsIgnoreCase(aRole) && !"Z".equalsIgnoreCase(aRole);
	}

	/**
	 * determine if aUser is an Observer or not.
	 * @param aUser the aUser to test.
	 * @return boolean.
	 */
	public static boolean isObserver(User aUser) 
	{
		return isObserver(aUser.getSystemRole());
	}

	public static boolean isObserver(SystemRole aRole) 
	{
		return aRole == SystemRole.OBSERVER;
	}
	
	/**
	 * determine if aUser is an Observee or not.
	 * @param aUser the aUser to test.
	 * @return boolean.
	 */
	public static boolean isObservee(User aUser) 
	{
		return canBeObservee(aUser.getSystemRole());
	}

	public static boolean canBeObservee(SystemRole aRole) 
	{
		// Excludes three roles; every other role, and also null, can be observed.
		return aRole != SystemRole.OBSERVER && aRole != SystemRole.SYSTEM_ADMIN && aRole != SystemRole.GUEST;
	}
	
	public static boolean isSystemAdmin(User aUser) 
	{
		return (aUser.getSystemRole() == SystemRole.SYSTEM_ADMIN);
	}

	public static String comma() 
	{
		return _COMMA;
	}

	public static String input() 
	{
		return _INPUT;
	}

	public static String space() 
	{
		return _SPACE;
	}

	public static String with() 
	{
		return _WITH;
	}

	public static String and() 
	{
		return _AND;
	}

	public static String equals() 
	{
		return _EQUALS;
	}

	public static String from() 
	{
		return _FROM;
	}

	public static String where() 
	{
		return _WHERE;
	}

	public static String orderBy() 
	{
		return _ORDERBY;
	}
	
	public static String select() 
	{
		return _SELECT;
	}
    
    /**
     * Private constructor.
     *
     */
    private ObserverManagerHelper()
    {
    }
    

    
}
