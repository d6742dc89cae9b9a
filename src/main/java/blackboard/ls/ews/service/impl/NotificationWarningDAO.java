/*
 * Maintains early-warning rows in ews_status and the refresh stamp in ews_rule by running
 * hand-built SQL through the persistence manager's runDbQuery. Each public method builds one of
 * three ModificationQuery subclasses. InsertWarningQuery adds a 'Y' row for each student who
 * matches an available rule, DeleteWarningByCourseIdAndRuleIdsQuery removes the rows of available
 * rules, and UpdateRuleRefreshDateQuery stamps last_refresh_date. The three share one filter
 * idiom: a course id of 0 means every course, and an empty rule id list means every available
 * rule. Rule id lists that could exceed the database's bind parameter limit are split into groups
 * sized from getBatchSize, and each group runs as its own statement.
 */
package blackboard.ls.ews.service.impl;

import blackboard.data.course.Course;
import blackboard.db.BbDatabase;
import blackboard.ls.ews.NotificationWarning;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.CollectionUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * This <code>NotificationWarningDAO</code> provide the methods to ajust warning about
 * rule status in 'ews_status' table.
 *
 */
public class NotificationWarningDAO extends SimpleDAO<NotificationWarning>
{
  /**
   * Registers NotificationWarning with the SimpleDAO base under the name "NotificationWarning";
   * the methods below run their own SQL rather than that mapping.
   */
  public NotificationWarningDAO() {
    super(NotificationWarning.class, "NotificationWarning");
  }

  /**
   * Refresh all students who violate the available rules of the course (populate the warnings) in a single query.
   * A '0' courseId stands for all courses.
   * For new warnings, 'rule_status_ind' is Y.
   * @throws PersistenceRuntimeException
   * @throws PersistenceException
   */
  public void refreshRulesByCourseId(Id courseId)
    throws PersistenceRuntimeException, PersistenceException
  {
    // The empty list makes the query bind 0 to each rule flag, so every available rule of the
    // course is evaluated. Rows are only inserted here; existing warnings for the same student and
    // rule are not removed first.
    List<Id> ruleIdsList = new ArrayList<Id>();
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertWarningQuery(courseId, ruleIdsList));
  }

  /**
   * Refresh all students who violate the available rules of all courses (populate the warnings) in a single query.
   * @throws PersistenceRuntimeException
   * @throws PersistenceException
   */
  public void refreshAllRules()
    throws PersistenceRuntimeException, PersistenceException
  {
    //pass '0' courseId indicating refresh action for all courses in one query
    refreshRulesByCourseId(Id.generateId(Course.DATA_TYPE, 0));
  }

  public void destroyAllWarnings()
    throws PersistenceException
  {
    //an empty ruleIds list indicates to remove all warnings
    List<Id> ruleIdsSet1000 = new ArrayList<Id>();
    // With no ids the delete binds 0 to its flag, which removes every ews_status row whose rule is
    // available; rows of unavailable rules stay.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new DeleteWarningByCourseIdAndRuleIdsQuery( ruleIdsSet1000));
  }

  /**
   * Refresh the warnings of a single rule in all courses.
   */
  public void refreshSingleRule(Id ruleId)
    throws PersistenceException
  {
    // One rule id with a course id of 0: the course filter passes every course, while the rule
    // filter keeps only this rule, and only if it is available.
    List<Id> ruleIdsList = new ArrayList<Id>();
    ruleIdsList.add(ruleId);
    Id courseId = Id.generateId(Course.DATA_TYPE, 0);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertWarningQuery(courseId, ruleIdsList));
  }

  /**
   * Refresh the warnings of the given rules of the course, in batches.
   */
  public void refreshSelectedRules(Id courseId, List<Id> ruleIds)
    throws PersistenceException
  {
    // A null list or course returns without touching the database instead of reaching the query
    // constructor, which would throw IllegalArgumentException.
    if(ruleIds == null|| courseId == null)
    {
      return;
    }
    // InsertWarningQuery binds four times the group size plus 12, so batches are sized to keep
    // that total within the database's maximum number of bind parameters.
    List<List<Id>> ruleIdsSets = CollectionUtils.splitListIntoGroups(ruleIds, (getBatchSize() - 12) / 4);
    // For example, a limit of 1000 gives groups of (1000 - 12) / 4 = 247 ids, and each group then
    // binds 4 * 247 + 12 = 1000 parameters; each group is a separate runDbQuery call.
    for(List<Id> ruleIdsSet1000 : ruleIdsSets)
    {
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertWarningQuery(courseId, ruleIdsSet1000));
    }
  }

  /**
   * Inner class inserting the warnings for all rule types (last access, grade, due date) into
   * EWS_STATUS in a single statement, restricted to the course and rule ids if given.
   */
  private static class InsertWarningQuery extends ModificationQuery
  {

    /**
     * Bound into both slots of every "(course = ? OR 0 = ?)" test, so a course id built from 0
     * makes the second test true and lifts the course restriction.
     */
    private Id _courseId;
    /**
     * Rule ids to restrict to; each must be a PkId because prepareStatement casts it to read pk1.
     * An empty list means all available rules.
     */
    private List<Id> _ruleIds;

    public InsertWarningQuery(Id courseId, List<Id> ruleIds)
    {
      // Null is rejected here, but an empty rule list is allowed and means no rule restriction.
      if(courseId == null|| ruleIds == null)
      {
        throw new IllegalArgumentException("Invalid arguments passed to InsertWarningQuery of NotificationWarningDAO.");
      }

      _courseId = courseId;
      _ruleIds = ruleIds;

    }

    /**
     * Builds one INSERT ... SELECT with four UNION ALL branches, each yielding course user, rule,
     * rule_status_value and 'Y': last access (LA), grade (GG), due date with an attempt (GD) and
     * due date with no attempt (GD). Each branch ends with the same course and rule filters, so
     * the placeholders come in four identical runs that prepareStatement must fill in this order.
     */
    private String getSql()
    {
      StringBuilder sql = new StringBuilder();

      if(getBbDatabase().isSqlServer())
      {
        // The SQL Server column list leaves out pk1, so this statement does not set that column.
        sql.append(" INSERT INTO ews_status(course_users_pk1, ews_rule_pk1, rule_status_value,rule_status_ind) ");
        sql.append(" SELECT cu.pk1 course_users_pk1, er.pk1 ews_rule_pk1,");
        // rule_status_value holds the whole days since the student's last access, as text.
        sql.append(" CAST(datediff(d, cu.last_access_date, getdate()) AS nvarchar) rule_value, 'Y' ");
      }
      else // assumes we're not sql server
      {
        sql.append(" INSERT INTO ews_status(course_users_pk1, ews_rule_pk1, rule_status_value, rule_status_ind,pk1) ");
        // Here the union is wrapped as the derived table bb, so each row takes pk1 from
        // ews_status_seq.nextval; the closing ") bb" is appended at the end only when the database
        // is Oracle.
        sql.append(" SELECT  bb.*,ews_status_seq.nextval FROM (  ");
        sql.append(" SELECT cu.pk1 course_users_pk1, er.pk1 ews_rule_pk1,");
        sql.append(" to_char(trunc(sysdate-cu.last_access_date)) rule_value, 'Y' ");
      }

      sql.append(" FROM course_users cu, ews_rule er ");
      // Matches only students of the rule's own course, and only available rules of type LA.
      sql.append(" WHERE cu.role='S' ");
      sql.append(" AND er.rule_type='LA' ");

      sql.append(" AND er.available_ind='Y' ");
      sql.append(" AND cu.crsmain_pk1=er.course_main_pk1 ");
      if(getBbDatabase().isSqlServer())
      {
        // null value of the immediate one will take rule_value+1 as the interval
        sql.append(" AND datediff(d, isnull(cu.last_access_date, getdate()-CAST(er.rule_value AS int)-1),getdate())>CAST(er.rule_value AS int) ");
      }
      else
      {
        // Warns when whole days since last access exceed rule_value. Example: with rule_value 7, a
        // last access 8.5 days ago floors to 8, and 8 > 7 inserts a row; 7.9 days floors to 7 and
        // is skipped. A null last access counts as 8 days, so a student who never accessed the
        // course always gets a warning.
        sql.append(" AND (floor(sysdate-nvl(cu.last_access_date, sysdate-to_number(er.rule_value)-1)))>to_number(er.rule_value) ");
      }
      // Both placeholders take the course id, so a course pk1 of 0 makes 0=? true and every course
      // passes.
      sql.append(" AND (cu.crsmain_pk1=? OR 0=?) ");
      // The leading 0 keeps the IN list valid when there are no rule ids. The trailing OR 0=? is
      // bound to -1 when ids are given, so the IN list decides, or to 0 when none are given, so
      // every rule passes.
      sql.append(" AND (er.pk1 in ( 0");
      for(int i = 0; i < _ruleIds.size(); i++)
      {
        sql.append(", ?");
      }
      sql.append(")  OR 0=?) ");

      sql.append(" UNION ALL ");

      if(getBbDatabase().isSqlServer())
      {
        sql.append(" select s.course_users_pk1,er.pk1 ews_rule_pk1, CAST(s.score AS nvarchar) rule_value, 'Y' ");
      }
      else
      {
        sql.append(" select s.course_users_pk1,er.pk1 ews_rule_pk1, to_char(s.score) rule_value, 'Y' ");
      }

      sql.append(" from  ");
      // Subquery s picks one score per grade row: the manual score when a manual grade exists, the
      // average score for aggregation model 5, and otherwise the score of the attempt chosen
      // below.
      sql.append(" (  select  case when gg.manual_grade is not null then ");
      sql.append("                      gg.manual_score ");
      sql.append("                  else case gm.aggregation_model ");
      sql.append("                           when 5 then ");
      sql.append("                               gg.average_score ");
      sql.append("                           else ");
      sql.append("                               a.score ");
      sql.append("                           end ");
      sql.append("                  end score, cu.pk1 course_users_pk1, gm.crsmain_pk1 crsmain_pk1, gm.pk1 ");
      sql.append("    from gradebook_main gm ");
      sql.append("         left join gradebook_grade gg on gm.pk1 = gg.gradebook_main_pk1 ");
      sql.append("         left join course_users cu on gg.course_users_pk1=cu.pk1 ");
      // Aggregation models 1 to 4 pick the last, highest, lowest or first attempt column; any
      // other model falls back to the last attempt.
      sql.append("         left join attempt a on a.pk1 = case gm.aggregation_model ");
      sql.append("                         when 1 then last_attempt_pk1 ");
      sql.append("                         when 2 then highest_attempt_pk1 ");
      sql.append("                         when 3 then lowest_attempt_pk1 ");
      sql.append("                         when 4 then first_attempt_pk1 ");
      sql.append("                         else last_attempt_pk1 end   ");
      sql.append("    where  cu.row_status=0  ");
      // Keeps only memberships with row_status 0, and only grades that are manual or whose attempt
      // has status 7.
      sql.append("           and (gg.manual_grade is not null or a.status=7)  ");
      sql.append(" ) s, ews_rule er ");
      // Grade rules reach s through rule_item_pk1, which is matched to the gradebook column within
      // the same course.
      sql.append(" where er.rule_item_pk1=s.pk1   ");
      sql.append(" AND er.available_ind='Y' ");
      sql.append(" and er.course_main_pk1=s.crsmain_pk1 ");
      sql.append(" AND (er.course_main_pk1=? OR 0=?) ");
      sql.append(" AND (er.pk1 in ( 0");
      for(int i = 0; i < _ruleIds.size(); i++)
      {
        sql.append(", ?");
      }
      sql.append(")  OR 0=?) ");
      sql.append(" AND ( ");
      // rule_cmp_type chooses how the score is compared with rule_value; for example, rule_value
      // 60 with LE warns on a score of 55 and skips 65.
      sql.append("          (s.score<=er.rule_value AND er.rule_cmp_type='LE') OR ");
      sql.append("          (s.score>=er.rule_value AND er.rule_cmp_type='GE') OR ");
      sql.append("          (s.score=er.rule_value AND er.rule_cmp_type='EQ') ");
      sql.append("     )    ");
      // Null scores never produce a warning.
      sql.append(" AND s.score is not null  ");
      sql.append(" AND er.rule_type='GG'  ");
      sql.append(" AND er.available_ind='Y'  ");

      sql.append(" UNION ALL ");
      sql.append(" SELECT gg.course_users_pk1, er.pk1 ews_rule_pk1,  ");

      //rule_value is the attempt date in milliseconds since 1970, e.g. '1322286600000'
      if(getBbDatabase().isSqlServer())
      {
        sql.append(" cast(convert( bigint, ( datediff( second,  convert( datetime, '01-jan-1970' ), at.attempt_date ) ) ) * 1000 as nvarchar)  rule_value,'Y' ");
      }
      else
      {
        // Oracle date subtraction yields days, so multiplying by 86400000 gives milliseconds; one
        // day after the epoch becomes '86400000'.
        sql.append(" to_char((  at.attempt_date - to_date( '01-JAN-1970', 'DD-MON-YYYY') ) * 86400000 )  rule_value ,'Y' ");
      }

      // Due-date rules with an attempt: each attempt is joined to its grade row, its gradebook
      // column and the student's membership.
      sql.append(" FROM  attempt at,gradebook_grade gg, gradebook_main gm, ews_rule er, course_users cu ");
      sql.append(" WHERE at.gradebook_grade_pk1= gg.pk1 ");
      sql.append(" AND gg.gradebook_main_pk1=gm.pk1 ");
      sql.append(" AND er.rule_item_pk1=gm.pk1 ");
      sql.append(" AND cu.pk1=gg.course_users_pk1 ");
      sql.append(" AND cu.role='S' ");
      sql.append(" AND er.rule_type='GD' ");
      sql.append(" AND er.available_ind='Y' ");
      sql.append(" AND er.course_main_pk1=gm.crsmain_pk1 ");
      sql.append(" AND (gm.crsmain_pk1=? OR 0=?) ");
      sql.append(" AND (er.pk1 in ( 0");
      for(int i = 0; i < _ruleIds.size(); i++)
      {
        sql.append(", ?");
      }
      sql.append(")  OR 0=?) ");
      sql.append(" AND ( ");
      // attempt_selection 'L' keeps the attempt with the highest pk1 for each grade row and 'F'
      // the lowest, so each student is judged on one attempt per column.
      sql.append("       (at.pk1 IN (SELECT max(pk1) FROM attempt GROUP BY gradebook_grade_pk1)  ");
      sql.append("        AND er.attempt_selection='L') ");
      sql.append("       OR                            ");
      sql.append("      (at.pk1 IN (SELECT min(pk1) FROM attempt GROUP BY gradebook_grade_pk1)  ");
      sql.append("        AND er.attempt_selection='F') ");
      sql.append("     )  ");
      sql.append(" AND ( ");
      //compare the attempt date with the due date plus rule_value days
      if(getBbDatabase().isSqlServer())
      {
        sql.append("      ( at.attempt_date>dateadd(day,CAST(er.rule_value AS int), gm.due_date)  ");
      }
      else
      {
        sql.append("      ( at.attempt_date>(gm.due_date+to_number(er.rule_value) )  ");
      }
      // GT warns when the attempt comes after the due date plus rule_value days, and LT when it
      // comes before. For example, with a due date on day 10 and rule_value 2, an attempt on day
      // 13 matches GT and one on day 11 matches LT.
      sql.append("      AND er.rule_cmp_type='GT')  ");

      sql.append("      OR    ");

      if(getBbDatabase().isSqlServer())
      {
        sql.append("     ( at.attempt_date< dateadd(day,CAST(er.rule_value AS int), gm.due_date) ");
      }
      else
      {
        sql.append("     ( at.attempt_date<(gm.due_date+to_number(er.rule_value))   ");
      }
      sql.append("       AND er.rule_cmp_type='LT') ");
      sql.append("     )  ");

      sql.append(" UNION ALL  ");

      if(getBbDatabase().isSqlServer())
      {
        // Students without an attempt get a row with a null value; both dialects use the same text
        // here.
        sql.append(" SELECT cu.pk1 course_users_pk1, er.pk1 ews_rule_pk1, null rule_value, 'Y'  ");
      }
      else
      {
        sql.append(" SELECT cu.pk1 course_users_pk1, er.pk1 ews_rule_pk1, null rule_value,'Y'  ");
      }

      sql.append(" FROM course_users cu, ews_rule er, gradebook_main gm ");
      sql.append(" WHERE cu.crsmain_pk1=er.course_main_pk1 ");
      sql.append(" AND gm.pk1=er.rule_item_pk1 ");
      sql.append(" AND cu.role='S' ");
      sql.append(" AND er.available_ind='Y' ");
      sql.append(" AND er.rule_type='GD' ");

      sql.append(" AND (cu.crsmain_pk1=? OR 0=?) ");
      sql.append(" AND (er.pk1 in ( 0");
      for(int i = 0; i < _ruleIds.size(); i++)
      {
        sql.append(", ?");
      }
      sql.append(")  OR 0=?) ");

      // NOT IN keeps only course members who have no attempt on the rule's column.
      sql.append(" AND cu.pk1 NOT  ");
      sql.append(" IN (  ");
      sql.append("      SELECT course_users_pk1 FROM attempt at, gradebook_grade gg, gradebook_main gm ");
      sql.append("      WHERE at.gradebook_grade_pk1= gg.pk1 and gg.gradebook_main_pk1=gm.pk1 AND gm.crsmain_pk1=cu.crsmain_pk1 ");
      sql.append("      AND er.rule_item_pk1=gm.pk1 ");
      sql.append("     ) ");
      // Only GT rules apply here, once the current time passes the due date plus rule_value days;
      // LT rules never warn students who have no attempt.
      sql.append(" AND (  ");
      if(getBbDatabase().isSqlServer())
      {
        sql.append("      getdate()>dateadd(day,CAST(er.rule_value AS int), gm.due_date)  ");
      }
      else
      {
        sql.append("      sysdate>(gm.due_date+to_number(er.rule_value) )   ");
      }
      sql.append("       AND er.rule_cmp_type='GT') ");

      if(getBbDatabase().isOracle())
      {
        // Closes the derived table opened before the first branch on Oracle.
        sql.append(" ) bb ");
      }
      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // Binds in the order getSql wrote the placeholders: for each of the four branches, the
      // course id twice, then each rule pk1, then the rule flag. With two rule ids, each branch
      // takes 2 + 2 + 1 = 5 values, 20 in all, which equals 4 * 2 + 12.
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);

      Bb5Util.setId(stmt, 1, _courseId);
      Bb5Util.setId(stmt, 2, _courseId);
      int bindIndex = 3;
      if(_ruleIds.size() != 0)
      {
        for(Id ruleId : _ruleIds)
        {
          // Every id must be a PkId; any other Id type throws ClassCastException here.
          stmt.setInt(bindIndex, ((PkId)ruleId).getPk1());
          bindIndex++;
        }
        // -1 makes 0=? false, so only the listed rule ids pass in this branch.
        stmt.setInt(bindIndex, -1);
        bindIndex++;
      }
      else
      {
        // 0 makes 0=? true, which lifts the rule restriction for this branch.
        stmt.setInt(bindIndex, 0);
        bindIndex++;
      }
      // The grade branch starts here with the same course, rules and flag pattern.
      Bb5Util.setId(stmt, bindIndex, _courseId);
      bindIndex++;

      Bb5Util.setId(stmt, bindIndex, _courseId);
      bindIndex++;
      if(_ruleIds.size() != 0)
      {
        for(Id ruleId : _ruleIds)
        {
          stmt.setInt(bindIndex, ((PkId)ruleId).getPk1());
          bindIndex++;
        }
        stmt.setInt(bindIndex, -1);
        bindIndex++;
      }
      else
      {
        stmt.setInt(bindIndex, 0);
        bindIndex++;
      }
      // The due-date-with-attempt branch starts here.
      Bb5Util.setId(stmt, bindIndex, _courseId);
      bindIndex++;


      Bb5Util.setId(stmt, bindIndex, _courseId);
      bindIndex++;
      if(_ruleIds.size() != 0)
      {
        for(Id ruleId : _ruleIds)
        {
          stmt.setInt(bindIndex, ((PkId)ruleId).getPk1());
          bindIndex++;
        }
        stmt.setInt(bindIndex, -1);
        bindIndex++;
      }
      else
      {
        stmt.setInt(bindIndex, 0);
        bindIndex++;
      }
      // The no-attempt branch starts here; its flag is the last parameter in the statement.
      Bb5Util.setId(stmt, bindIndex, _courseId);
      bindIndex++;

      Bb5Util.setId(stmt, bindIndex, _courseId);
      bindIndex++;
      if(_ruleIds.size() != 0)
      {
        for(Id ruleId : _ruleIds)
        {
          stmt.setInt(bindIndex, ((PkId)ruleId).getPk1());
          bindIndex++;
        }
        stmt.setInt(bindIndex, -1);
        bindIndex++;
      }
      else
      {
        stmt.setInt(bindIndex, 0);
        bindIndex++;
      }

      return stmt;

    }

  }

  /**
   * Remove all warnings for a CERTAIN rule.
   * Remove the rows from the "EWS_STATUS" table belonging to the supplied rule ID, if that rule is available.
   */
  public void removeWarningsByRuleId(Id ruleId) throws PersistenceRuntimeException,
    PersistenceException
  {
    // A one-element list limits the delete to this rule; nothing is removed if the rule is not
    // available.
    List<Id> ruleIdsSet1000 = new ArrayList<Id>();
    ruleIdsSet1000.add(ruleId);

    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new DeleteWarningByCourseIdAndRuleIdsQuery( ruleIdsSet1000));
  }

  /**
   * Doing Batch delete since there may be large number of deletions required.
   * Remove the rows from the "EWS_STATUS" table belonging to the supplied available rule IDs.
   */
  public void removeWarningsByCourseIdAndRuleIds(Id courseId, List<Id> ruleIds)
    throws PersistenceRuntimeException, PersistenceException
  {
    // courseId is only checked for null; the delete is filtered by rule ids alone.
    if(ruleIds == null|| courseId == null)
    {
      return;
    }
    // DeleteWarningByCourseIdAndRuleIdsQuery binds the group plus one flag.
    List<List<Id>> ruleIdsSets = CollectionUtils.splitListIntoGroups(ruleIds, getBatchSize() - 1);
    // With a limit of 1000, each group holds 999 ids plus the flag.
    for(List<Id> ruleIdsSet1000 : ruleIdsSets)
    {
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new DeleteWarningByCourseIdAndRuleIdsQuery(ruleIdsSet1000));
    }
  }

  /**
   * The batch size is the database's maximum number of binding parameters.
   */
  private int getBatchSize()
  {
    // Every batching method derives its group size from this limit, read from BbDatabase's default
    // instance.
    return BbDatabase.getDefaultInstance().getMaximumNumberOfBindingParameters();
  }

  /**
   * Remove the rows from the "EWS_STATUS" table belonging to the supplied available rule IDs.
   * An empty ruleIds list removes the warnings of all available rules.
   */
  private static class DeleteWarningByCourseIdAndRuleIdsQuery extends ModificationQuery
  {

    /**
     * Ids of the rules whose warnings are removed; an empty list means all available rules, and
     * each id must be a PkId.
     */
    private List<Id> _ruleIds =null;

    public DeleteWarningByCourseIdAndRuleIdsQuery(List<Id> ruleIds)
    {
      if(ruleIds == null)
      {
        throw new IllegalArgumentException("Invalid arguments passed to DeleteWarningByCourseIdAndRuleIdsQuery of NotificationWarningDAO.");
      }
      _ruleIds = ruleIds;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();
      // Only rows whose rule is available can be deleted; the leading 0 keeps the IN list valid
      // when there are no ids.
      sql.append(" delete from ews_status where ews_rule_pk1 in (select pk1 from ews_rule where available_ind='Y') and (ews_rule_pk1 in ( 0");
      for(int i=0; i<_ruleIds.size(); i++)
      {
        sql.append(",? ");
      }
      sql.append(")  OR 0=?) ");
      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(getSql());

      // Binds each rule pk1 from index 1 and then the flag: -1 keeps the IN list in force, and 0
      // removes the rows of every available rule.
      int bindIndex = 1;
      if(_ruleIds.size() != 0)
      {
        for(Id ruleId : _ruleIds)
        {
          stmt.setInt(bindIndex, ((PkId)ruleId).getPk1());
          bindIndex++;
        }
        stmt.setInt(bindIndex, -1);
        bindIndex++;
      }
      else
      {
        stmt.setInt(bindIndex, 0);
        bindIndex++;
      }
      return stmt;
    }
  }

  /**
   * Update the LAST_REFRESH_DATE for all available rules of all courses in the EWS_RULE table.
   */
  public void updateRuleRefreshDate()
    throws PersistenceRuntimeException, PersistenceException
  {
    // Course 0 with an empty list stamps every available rule in every course.
    List<Id> ruleIdsList = new ArrayList<Id>();
    Id courseId = Id.generateId(Course.DATA_TYPE, 0);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new UpdateRuleRefreshDateQuery(courseId, ruleIdsList));
  }

  /**
   * Update the LAST_REFRESH_DATE for the rule in the EWS_RULE table for the supplied rule ID.
   */
  public void updateRuleRefreshDateByRuleId(Id ruleId)
    throws PersistenceRuntimeException, PersistenceException
  {
    // One rule across all courses: the course filter passes because of the 0 id, and the rule
    // filter keeps this rule.
    List<Id> ruleIdsList = new ArrayList<Id>();
    ruleIdsList.add(ruleId);
    Id courseId = Id.generateId(Course.DATA_TYPE, 0);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new UpdateRuleRefreshDateQuery(courseId, ruleIdsList));
  }

  /**
   * Update the LAST_REFRESH_DATE for the rules in the EWS_RULE table for the supplied course ID and rule IDs, in batches.
   */
  public void updateRuleRefreshDateByCourseIdAndRuleIds(Id courseId, List<Id> ruleIds)
    throws PersistenceRuntimeException, PersistenceException
  {
    // A null list or course returns early, before the constructor would throw.
    if(ruleIds == null|| courseId == null)
    {
      return;
    }
    // UpdateRuleRefreshDateQuery binds the course id twice, the group and one flag.
    List<List<Id>> ruleIdsSets = CollectionUtils.splitListIntoGroups(ruleIds, getBatchSize() - 3);
    // For example, a limit of 1000 gives groups of 997 ids, plus two course slots and one flag.
    for(List<Id> ruleIdsSet1000 : ruleIdsSets)
    {
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new UpdateRuleRefreshDateQuery(courseId, ruleIdsSet1000));
    }
  }

  /**
   * Inner class update the LAST_REFRESH_DATE for the rule in the EWS_RULE table for various cases.
   */
  private static class  UpdateRuleRefreshDateQuery extends ModificationQuery
  {

    private Id _courseId;
    private List<Id> _ruleIds;

    public UpdateRuleRefreshDateQuery(Id courseId, List<Id> ruleIds)
    {
      if(courseId == null || ruleIds == null)
      {
        throw new IllegalArgumentException("Invalid arguments passed to UpdateRuleQuery of NotificationWarningDAO.");
      }
      _courseId = courseId;
      _ruleIds = ruleIds;
    }

    /**
     * Sets last_refresh_date to the database's current time for available rules, using the insert
     * query's course and rule filters but only one set of placeholders.
     */
    private String getSql()
    {
      StringBuilder sql = new StringBuilder();
      sql.append(" update ews_rule ");
      if(getBbDatabase().isSqlServer())
      {
        sql.append(" set last_refresh_date=getdate() ");
      }
      else
      {
        sql.append(" set last_refresh_date=sysdate ");
      }
      sql.append(" where (course_main_pk1=? OR 0=?) ");
      sql.append(" and available_ind='Y' ");
      sql.append(" AND (pk1 in ( 0");
      for(int i = 0; i < _ruleIds.size(); i++)
      {
        sql.append(", ?");
      }
      sql.append(")  OR 0=?) ");

      return sql.toString();
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();

      PreparedStatement stmt = con.prepareStatement(sql);

      // Binds the course id into both course slots, then each rule pk1, then the flag (-1 with
      // ids, 0 without), in getSql's placeholder order.
      Bb5Util.setId(stmt, 1, _courseId);
      Bb5Util.setId(stmt, 2, _courseId);
      int bindIndex = 3;
      if(_ruleIds.size() != 0)
      {
        for(Id ruleId : _ruleIds)
        {
          stmt.setInt(bindIndex, ((PkId)ruleId).getPk1());
          bindIndex++;
        }
        stmt.setInt(bindIndex, -1);
        bindIndex++;
      }
      else
      {
        stmt.setInt(bindIndex, 0);
        bindIndex++;
      }
      return stmt;

    }

  }

}
