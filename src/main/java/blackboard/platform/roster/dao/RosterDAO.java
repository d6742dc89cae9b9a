/*
 * Loads every user on a course roster by running a named external select query with the course id
 * bound to it. Each result row becomes a RosterUser through an anonymous result handler, which is
 * installed on the query before it runs.
 */
package blackboard.platform.roster.dao;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RosterDAO
{
  public List<RosterUser> loadRoster(Id courseId) throws PersistenceException
  {
    String queryName = "roster/roster/roster.load.all"; //$NON-NLS-1$
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(queryName);

    query.setValue("course_id", courseId); //$NON-NLS-1$
    // The handler must be set before run(), because it is what turns rows into the RosterUser
    // objects that getResults() returns.
    setResultHandler(query);
    query.run();

    List<RosterUser> results = query.getResults();
    return results;
  }

  private void setResultHandler(ExternalSelectQuery query) {
    query.setResultHandler(new ResultHandler() {
      @Override
      public List<Object> processResults(SelectQuery q, ResultSet rst) throws SQLException, PersistenceException {
        List<Object> results = new ArrayList<Object>();
        while (rst.next()) {
          RosterUser ru = new RosterUser();
          // Columns are read by position, so the query's select list must keep this order.
          ru.setUserLastName(rst.getString(1));
          ru.setUserFirstName(rst.getString(2));
          ru.setUserId(rst.getString(3));
          ru.setUserEmail(rst.getString(4));
          ru.setUserRole(rst.getString(5));
          // Only the exact value "Y" shows email; any other value hides it, and a null column
          // would fail because equals is called on it.
          if (rst.getString(6).equals("Y")) {  //$NON-NLS-1$
        	  ru.setShowEmail(true);
          } else {
        	  ru.setShowEmail(false);
          }
          // Column 7 holds the raw user key, so it is wrapped as a User Id and stored in its
          // external string form.
          Id userId = Id.generateId(User.DATA_TYPE, rst.getString(7));
          ru.setUserPk1(userId.getExternalString());
          results.add(ru);
        }
        return results;
      }
    });
  }
}
