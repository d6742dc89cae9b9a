/*
 * Loads course-member details for the gradebook and keeps a per-membership hidden flag in
 * gradebook_courseusers_ext. The student, single-student and teaching-role lookups run named
 * external select queries whose rows CourseUserInformationResultHandler turns into
 * CourseUserInformation objects, rethrowing checked persistence errors as unchecked ones. Hiding a
 * student first tries to create the membership's extension row and falls back to updating it.
 * Showing only ever updates, so a membership that never had a row stays without one.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.gradebook2.CourseUserInformation;

import java.util.ArrayList;
import java.util.List;

public class CourseUserInformationDAO
{
  /**
   * Two dialect forms of one insert: the Oracle form supplies pk1 from a sequence, while the SQL
   * Server form lists only the membership key.
   */
  private static final String INSERT_MSSQL = "insert into gradebook_courseusers_ext (course_users_pk1) values (?)";
  private static final String INSERT_ORACLE = "insert into gradebook_courseusers_ext (pk1, course_users_pk1) values (gradebook_courseusers_ext_seq.nextval, ?)";
  private static final String GET_INS_NAME = "select label from tab where ext_ref = 'my_institution'";


  public static CourseUserInformationDAO get()
  {
    return new CourseUserInformationDAO();
  }

  public List<CourseUserInformation> getStudentList(Id courseId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.student.information");
    query.setResultHandler(new CourseUserInformationResultHandler());
    query.setValue("course_id", courseId);
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    List<CourseUserInformation> results = query.getResults();
    return results;
  	
  }

  public CourseUserInformation getStudent(Id courseUserId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.one.student.information");
    query.setResultHandler(new CourseUserInformationResultHandler());
    query.setValue("course_user_id", courseUserId);
    
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    List<CourseUserInformation> results = query.getResults();
    // Zero rows and more than one row both yield null.
    if (results.size() == 1)
    {
      return results.get(0); 
    }
    else
    {
      return null;
    }
  }

  //hidden students to be filtered
  public List<Id> getHiddenCourseUserIdByCourse(Id courseId)
  {
    // Rejects a null or unset id before any query runs; getHiddenUserIds itself does no such
    // check.
    if(courseId == null || !courseId.isSet())
      throw new IllegalArgumentException("courseId=" + courseId);
    
    return getHiddenUserIds(courseId);
  }

  public List<Id> getHiddenUserIds(Id courseId)
  {
    List<Id> users = new ArrayList<Id>();

    // Returns only memberships that have an extension row whose visible_ind is 'N'; a membership
    // with no row counts as visible.
    JdbcQueryHelper query = new JdbcQueryHelper("select course_users_pk1 from gradebook_courseusers_ext e"
                                       +"                                        join course_users cu on cu.pk1=course_users_pk1"
                                       +"                                       where cu.crsmain_pk1 = ? and visible_ind='N'");
    query.setId(1, courseId);
    try
    {
      query.executeQuery();
      while (query.next())
      {
        users.add(query.getId(1, CourseMembership.DATA_TYPE));
      }
    }

    finally
    {
      query.close();
    }
    return users;
  }
  
  public void showStudent(Id studentId)
  {
    // Only updates; if the membership has no extension row, nothing changes, and by the rule in
    // getHiddenUserIds it still counts as visible.
    updateVisibility(studentId, true);
  }

  public void hideStudent(Id studentId)
  {
    // If the insert throws for any reason, the exception is swallowed and the existing row is
    // updated to 'N' instead; when the insert succeeds, no update runs.
    if(!hideByInsert(studentId))
    {
      updateVisibility(studentId, false);
    }
  }

  private void updateVisibility(Id studentId, boolean visible)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("update gradebook_courseusers_ext"
                                              + " set visible_ind=?"
                                              + " where course_users_pk1=?");

    query.setString(1, visible?"Y":"N");
    query.setId(2, studentId);
    query.executeUpdate();
  }

  private boolean hideByInsert(Id studentId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper(INSERT_MSSQL, INSERT_ORACLE, false);
    query.setId(1, studentId);

    try
    {
      query.executeUpdate();
      return true;
    }
    catch(Exception e)
    {
      // if the insert fails, the caller updates visibility instead
      return false;
    }
  }

  public void showAllStudents(Id courseId)
  {
    // Sets every existing extension row of the course's memberships to 'Y' in one statement; no
    // rows are deleted.
    JdbcQueryHelper query = new JdbcQueryHelper("update gradebook_courseusers_ext"
                                       +" set visible_ind='Y'"
                                       +" where course_users_pk1 in (select pk1 from course_users where crsmain_pk1=?)");
    query.setId(1, courseId);
    query.executeUpdate();
  }

  public List<CourseUserInformation> getTeachingRoleList(Id courseId)
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.teachingrole.information");
    query.setResultHandler(new CourseUserInformationResultHandler());
    query.setValue("course_id", courseId);
    
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    List<CourseUserInformation> results = query.getResults();
    return results;
  }

  public String getInsName()
  {
    JdbcQueryHelper query = new JdbcQueryHelper(GET_INS_NAME);
    
    try
    {
      query.executeQuery();
      // An empty result yields an empty string rather than null; otherwise the label from the
      // first row is returned.
      if (!query.next())
        return "";
      return query.getString(1);
    }
    finally
    {
      query.close();
    }
  }
}
