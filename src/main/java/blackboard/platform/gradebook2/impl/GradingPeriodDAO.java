/*
 * Persists grading periods and keeps rows that point at them in step. getGradingPeriodByCourse
 * rejects a missing course id, while getGradingPeriodsByCourse returns the course's periods
 * ordered by position. getMaxPosition runs a named external query and reduces it to one int, with
 * -1 meaning no result. associatePeriodToItems writes a period's key into every gradebook_main
 * item of its course that is due within its date range. deleteById removes the custom view and
 * formula alias rows that name a period before deleting the period itself.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access object for GradingPeriod.
 */
public class GradingPeriodDAO extends SimpleDAO<GradingPeriod> {
  /**
   * Table alias for the position-ordered select in getGradingPeriodsByCourse.
   */
  private static String GRADEBOOK_GRADING_PERIOD = "ggp";

  public GradingPeriodDAO() {
    super(GradingPeriod.class, "GradingPeriod");
  }

  public static GradingPeriodDAO get() {
    return new GradingPeriodDAO();
  }

  private DbObjectMap getMap() {
    DbObjectMap map = AnnotationMappingFactory.getMap(GradingPeriod.class);
    return map;
  }

  /**
   * Query for all GradingPeriod of the course. The course id must be set.
   */
  public List<GradingPeriod> getGradingPeriodByCourse(Id courseId)
      throws PersistenceRuntimeException {
    // Both a null id and an id that is not set fail fast with IllegalArgumentException before any
    // query runs.
    if (courseId == null || !courseId.isSet()) {
      throw new IllegalArgumentException("courseId=" + courseId);
    }
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    c.add(c.createBuilder().equal("courseId", courseId));
    return getDAOSupport().<GradingPeriod>loadList(q);
  }

  /**
   * Query for all GradingPeriod, ordered by position.
   */
  public List<GradingPeriod> getGradingPeriodsByCourse(Id courseId)
      throws PersistenceRuntimeException {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_GRADING_PERIOD);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("courseId", courseId));
    OrderBy ob = q.getOrderBy();
    ob.add(ob.ascending("position"));
    return getDAOSupport().<GradingPeriod>loadList(q);
  }

  /**
   * Query for the maximum position; -1 if there is no result.
   */
  public int getMaxPosition(Id courseId) {
    ExternalSelectQuery query =
        ExternalQueryFactory.getInstance().loadSelect("gradebook2/gradebook/gradebook.get_max_period_position");
    // The handler keeps only column 1 of the first row as an Integer. When there is no row the
    // list stays empty.
    query.setResultHandler(new ResultHandler() {
      @Override
      public List<Object> processResults(SelectQuery innerQuery, ResultSet rst) throws SQLException {
        List<Object> results = new ArrayList<Object>();
        if (rst.next()) {
          results.add(rst.getInt(1));
        }
        return results;
      }
    });
    query.setValue("course_id", courseId);
    try {
      // A failed run is rethrown unchecked, as in the other DAO methods.
      query.run();
    } catch (PersistenceException e) {
      throw new PersistenceRuntimeException(e);
    }
    // Reads back the list the handler built. The cast is unchecked, relying on the handler adding
    // only Integer values.
    List<Integer> results = (List<Integer>)(new QueryLoader<Integer>()).getResults(query);
    // An empty result maps to -1, so a caller adding one, as createGradingPeriod does, gives the
    // first period position 0.
    if (results.isEmpty()) {
      return -1;
    } else {
      return results.get(0);
    }
   }

  /**
   * Both bounds are inclusive: an item due exactly on the start or end date joins the period.
   */
  static private String ASSOCIATE_ITEMS_TO_PERIOD =
      "UPDATE gradebook_main " +
      "  SET grading_term_pk1 = ? " +
      "WHERE due_date <= ? " +
      "  AND due_date >=  ? " +
      "  AND crsmain_pk1 = ?";
  /**
   * The period's id is written into the items, so it must already be persisted. Items outside the
   * range keep their current grading_term_pk1.
   */
  public void associatePeriodToItems(GradingPeriod gp) {
    JdbcQueryHelper query = new JdbcQueryHelper(ASSOCIATE_ITEMS_TO_PERIOD);
    query.setId(1, gp.getId());
    // The end date binds to the "<=" placeholder and the start date to the ">=" one, matching the
    // order in the SQL.
    query.setCalendar(2, gp.getEndDate());
    query.setCalendar(3, gp.getStartDate());
    query.setId(4, gp.getCourseId());
    query.executeUpdate();
  }

  static private String UPDATE_POSITION =
      "UPDATE gradebook_grading_period SET position = ? WHERE pk1 = ?";
  /**
   * Sets one period's position by key. Other periods' positions are not shifted.
   */
  public void updatePostion(Id gradingPeriodId, int position) {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_POSITION);
    query.setInt(1, position);
    query.setId(2, gradingPeriodId);
    query.executeUpdate();
  }

  static private String DELETE_CUSTOM_VIEW_ALIAS =
      "DELETE gb_custom_view_alias WHERE gb_grading_period_pk1 = ?";

  static private String DELETE_FORMULA_ALIAS =
      "DELETE gradebook_formula_alias WHERE gradebook_grading_period_pk1 = ?";

  /**
   * The two alias deletes run first, so no custom view or formula alias row is left naming the
   * period. Only then does the inherited support delete the period row.
   */
  @Override
  public void deleteById(Id id) throws PersistenceRuntimeException {
    JdbcQueryHelper query = new JdbcQueryHelper(DELETE_CUSTOM_VIEW_ALIAS);
    query.setId(1, id);
    query.executeUpdate();

    // The same local is reused for a second helper, bound to the formula alias delete.
    query = new JdbcQueryHelper(DELETE_FORMULA_ALIAS);
    query.setId(1, id);
    query.executeUpdate();

    getDAOSupport().deleteById(id);
  }
}
