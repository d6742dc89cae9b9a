/*
 * Maps each row of the course-member select queries to a CourseUserInformation, reading columns by
 * name, so any query that uses this handler must return all of the columns read here.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.gradebook2.CourseUserInformation;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseUserInformationResultHandler implements ResultHandler
{
  @Override
  public List<Object> processResults(SelectQuery query, ResultSet rst) 
    throws SQLException, PersistenceException 
  {
    List<Object> lst = new ArrayList<Object>();

    while (rst.next())
    {
      CourseUserInformation courseUserInformation = new CourseUserInformation();
      
      courseUserInformation.setFirstName(rst.getString("firstname"));
      courseUserInformation.setLastName(rst.getString("lastname"));
      courseUserInformation.setUserName(rst.getString("user_id"));
      courseUserInformation.setStudentId(rst.getString("student_id"));
      
      courseUserInformation.setLastAccessDate(rst.getDate("last_access_date"));

      // Starts at the epoch so the later of the two modification timestamps wins; for example, a
      // membership changed after the user record gives the membership time, and if both are null
      // the epoch itself is stored.
      Date maxDate = new Date(0);

      Date memberModifiedDate = rst.getTimestamp("memberdtmodified");
      // wasNull is checked right after its own getTimestamp call, before the next column is read.
      if(!rst.wasNull() && memberModifiedDate.after(maxDate))
        maxDate = memberModifiedDate;

      Date userModifiedDate = rst.getTimestamp("userdtmodified");
      if(!rst.wasNull() && userModifiedDate.after(maxDate))
        maxDate = userModifiedDate;

      courseUserInformation.setLastModifyTime(maxDate);
      // Available only when both the membership flag and the user flag are 'Y'.
      courseUserInformation.setAvailable(rst.getString("available_ind").equals("Y") && rst.getString("u_available_ind").equals("Y"));

      // The row's pk1 becomes the object's id under CourseUserInformation's data type, while
      // users_pk1 becomes a separate User id.
      Id studentId = Id.generateId(CourseUserInformation.DATA_TYPE, rst.getInt("pk1"));
      
      courseUserInformation.setId(studentId);
      courseUserInformation.setUserId(Id.generateId(User.DATA_TYPE, rst.getInt("users_pk1")));
      courseUserInformation.setCourseRoleName(rst.getString("course_rolesname"));
      courseUserInformation.setOrgRoleName(rst.getString("org_rolesname"));
      courseUserInformation.setCourseRoleIdentifier(rst.getString("memberrole"));
      
      lst.add(courseUserInformation);
    }

    return lst;
  }
}
