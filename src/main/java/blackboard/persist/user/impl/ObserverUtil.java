package blackboard.persist.user.impl;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.user.observer.impl.ObserverUserStrategyExecutor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collection of observer utility functions
 */
public class ObserverUtil
{
  
  /**
   * Returns list of courses where observers will see the tool
   * 
   * based on observers, observee's and courses
   * relationship
   * 
   * @param applicationHandle tool app handle
   * @param observeeUserId observee user id
   * @return list of courses associated with observer / observee where the tool is visible
   */
  public static List<Id> getCourseIdsObserversCanSeeTool(String applicationHandle, Id observeeUserId)
  {
    
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "observer/observer/observer.courses_for_tool_and_user");
  
    final List<Id> ids = new ArrayList<Id>();
    // The handler fills ids as rows arrive; the return value of processRow is not used to build
    // the result.
    query.setRowHandler(new RowHandler()
    {
      public Object processRow(SelectQuery myQuery, ResultSet rst) throws SQLException, PersistenceException
      {
        Id courseId = Id.generateId(Course.DATA_TYPE, rst.getInt(1));
        int allowObserverMask = rst.getInt(2);
        // A null service level throws NullPointerException in the equals call below.
        String serviceLevel = rst.getString(3);
  
        // bit checked in the tool's observer mask: 4 for course service level "C", otherwise 2
        int courseMask = (serviceLevel.equals("C") ? 4 : 2);
  
        // The course is kept only when its bit is set in the mask, e.g. mask 6 passes both "C" (4)
        // and other levels (2), mask 2 passes only non-"C" courses.
        if ((courseMask & allowObserverMask) == courseMask)
        {
          ids.add(courseId);
        }
  
        return courseId;
      }
    });
  
    query.setValue("application", applicationHandle);
    query.setValue("observee_id", observeeUserId);
    
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      // Wrapped as a runtime exception so callers need not declare PersistenceException.
      throw new PersistenceRuntimeException(e);
    }
    
    // Empty when no row matches; never null.
    return ids;
  }
  
  /**
   * Return current observee for given observer
   * @param observer the observing user
   * @return the current observee, or <code>null</code> if there is none
   */
  public static User getCurrentObservee(User observer)
  {
    
    User currentUser = null;
    
    List<User> currentList = ObserverUserStrategyExecutor.newLoadCurrentObserveeQuery().runQueryForUser(observer);
    // With several current observees only the first returned by the query is used.
    if (currentList.size() > 0){
      currentUser = currentList.get(0);
    }
    
    return currentUser;
    
  }
  
  /**
   * Check if observer has valid system role
   * 
   * @param observer the user to check
   * @return boolean
   */
  public static boolean isObserver(User observer){
    
    boolean _validObserverRole = false;
    
    // Only the OBSERVER system role counts; observer must not be null.
    if (User.SystemRole.OBSERVER == observer.getSystemRole()) {
      _validObserverRole = true;
    }

    return _validObserverRole;
    
  }
  
}
