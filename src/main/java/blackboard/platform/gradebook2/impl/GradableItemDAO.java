/*
 * Reads and writes gradebook item rows in gradebook_main. Criteria lookups are built on the
 * annotation mapping of GradableItem and run through the inherited DAO support, and most of them
 * skip rows whose deleted flag is true. Targeted updates use fixed SQL, either through
 * JdbcQueryHelper or through two small ModificationQuery subclasses run by the persistence
 * manager. Items are removed by the gradebook_main_rm stored procedure (per item with soft_delete
 * set, or per course) or by physically deleting a course's soft-deleted rows. Yes/no columns are
 * written as "Y"/"N" strings, and no state is kept between calls apart from static SQL text.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.RowVersion;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.ResultHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.util.StringUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds SimpleDAO to GradableItem, so the inherited support loads and maps rows of that type.
 */
public class GradableItemDAO extends SimpleDAO<GradableItem>
{
  /**
   * Takes the Y/N flag first and the item key second, in that order; UpdateVisibleInBookQuery
   * binds them that way.
   */
  private static String UPDATE_VISIBLE_IN_BOOK = "UPDATE gradebook_main SET visible_in_book_ind=? WHERE pk1 = ?";
  private static String UPDATE_VISIBLE_INDEX = "UPDATE gradebook_main SET visible_ind=? WHERE pk1 = ? ";
  /**
   * Table alias for gradebook_main, so criteria built against this alias refer to item columns.
   */
  private static String GRADEBOOK_MAIN = "gm";
  /**
   * Alias for the joined gradebook settings table in loadExternalGradeItem.
   */
  private static String GRADEBOOK_SETTINGS = "gs";

  public GradableItemDAO()
  {
    super(GradableItem.class, "GradableItem");
  }

  /**
   * Returns a fresh instance on every call, which is fine because instances hold no per-call
   * state.
   */
  public static GradableItemDAO get()
  {
    return new GradableItemDAO();
  }

  public DbObjectMap getMap()
  {
    // Criteria in this class name mapped properties such as "courseId" and "deleted", which this
    // map resolves to columns.
    return AnnotationMappingFactory.getMap(GradableItem.class);
  }

  public void deleteById(final Id itemId)
  {
    // The name array lists the procedure parameters in the order marshallParams binds them:
    // position 1 is the item id, position 2 is soft_delete set to true.
    getDAOSupport().execute(new StoredProcedureQuery("gradebook_main_rm", new String[] { "p1", "soft_delete" }) {

      protected void marshallParams(CallableStatement stmt) throws SQLException
      {
        Bb5Util.setId(stmt, 1, itemId);
        stmt.setBoolean(2, true);
      }

    });
  }

  /**
   * delete all GradableItems in a course the physical and brute force way using stored procedure.
   * 
   * @param courseId
   */
  public void deleteByCourseId(final Id courseId)
  {
    // A null or unset id is rejected before any database call; the message is the id's text, or
    // null when the id is null.
    if ((courseId == null) || !courseId.isSet()) {
      throw new IllegalArgumentException(courseId == null ? null : courseId.toString());
    }

    // Only the course parameter is named and bound, so the procedure is called with the course key
    // alone.
    getDAOSupport().execute(new StoredProcedureQuery("gradebook_main_rm", new String[] { "crsmain_pk1" }) {

      protected void marshallParams(CallableStatement stmt) throws SQLException
      {
        Bb5Util.setId(stmt, 1, courseId);
      }

    });
  }

  public List<GradableItem> getGradableItemByCourse(Id courseId)
  {
    if ((courseId == null) || !courseId.isSet()) {
      throw new IllegalArgumentException("courseId=" + courseId);
    }

    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    c.add(cb.equal("courseId", courseId));
    // notEqual TRUE leaves out soft-deleted items.
    c.add(cb.notEqual("deleted", Boolean.TRUE));
    return (List<GradableItem>) getDAOSupport().loadList(q);
  }

  public GradableItem getGradableItemByAssessmentId(Id assessmentId)
  {

    if ((assessmentId == null) || !assessmentId.isSet()) {
      throw new IllegalArgumentException("assessmentId=" + assessmentId);
    }

    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    c.add(cb.equal("assessmentId", assessmentId));
    c.add(cb.notEqual("deleted", Boolean.TRUE));
    try
    {
      // load expects a single match. When there is none, the KeyNotFoundException becomes null, so
      // callers test for null instead of catching.
      return (GradableItem) getDAOSupport().load(q);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }

  }

  public GradableItem getGradableItemByCourseIdAndLinkRefId(Id courseId, String linkRefId)
  {
    if ((courseId == null) || !courseId.isSet()) {
      throw new IllegalArgumentException("courseId=" + courseId);
    }
    // StringUtil.isEmpty rejects both null and empty link ids before querying.
    if (StringUtil.isEmpty(linkRefId)) {
      throw new IllegalArgumentException("linkRefId=" + linkRefId);
    }
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    c.add(cb.equal("courseId", courseId));
    c.add(cb.equal("linkId", linkRefId));
    c.add(cb.notEqual("deleted", Boolean.TRUE));
    try
    {
      return (GradableItem) getDAOSupport().load(q);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  public List<GradableItem> getGradableItemByCourseAndColumnTitle(Id courseId, String title)
  {
    if ((courseId == null) || !courseId.isSet()) {
      throw new IllegalArgumentException("courseId=" + courseId);
    }
    if (StringUtil.isEmpty(title)) {
      throw new IllegalArgumentException("title=" + title);
    }
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    c.add(cb.equal("courseId", courseId));
    c.add(cb.equal("title", title));
    c.add(cb.notEqual("deleted", Boolean.TRUE));
    return (List<GradableItem>) getDAOSupport().loadList(q);
  }

  public List<GradableItem> loadCourseGradebook(Id courseId, long bookVersionNumber)
      throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_MAIN);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("courseId", courseId));

    // A positive version turns this into an incremental fetch. With 120, only rows whose version
    // is above 120 come back, deleted ones included, so a caller learns of deletions too. Zero or
    // a negative value loads every non-deleted item instead.
    if (bookVersionNumber > 0)
    {
      crit.add(activityBuilder.greaterThan("bookVersionNumber", new RowVersion(bookVersionNumber)));
    }
    else
    {
      crit.add(activityBuilder.equal("deleted", Boolean.FALSE));
    }

    // Results come back in gradebook column order.
    OrderBy ob = q.getOrderBy();
    ob.add(ob.ascending("position"));

    return (List<GradableItem>) getDAOSupport().loadList(q);
  }

  public GradableItem loadExternalGradeItem(Id courseId) throws KeyNotFoundException
  {
    // query for the column associated with the external grading grade
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), GRADEBOOK_MAIN);
    // Asks the join query for one object, matching the single-item load below.
    query.setSingleObject(true);
    // An inner join to the settings table on publicItemId and id, so only an item referenced by a
    // settings row can match.
    SimpleJoinQuery.Join j = query.addJoin(SimpleJoinQuery.JoinType.Inner,
        AnnotationMappingFactory.getMap(GradebookSettings.class), GRADEBOOK_SETTINGS,
        "publicItemId", "id", false);
    Criteria joinCriteria = j.getCriteria();
    // The builder is tied to the settings alias, so courseId here filters on the settings row's
    // course. If nothing matches, KeyNotFoundException reaches the caller.
    CriterionBuilder m = joinCriteria.createBuilder(GRADEBOOK_SETTINGS);
    joinCriteria.add(m.equal("courseId", courseId));

    // load the column
    return (GradableItem) getDAOSupport().load(query);
  }

  public List<GradableItem> loadCategoryItems(Id gradebookTypeId) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_MAIN);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    // No deleted filter is added, so soft-deleted items in the category are returned too.
    crit.add(activityBuilder.equal("categoryId", gradebookTypeId));
    OrderBy ob = q.getOrderBy();
    ob.add(ob.ascending("position"));

    return (List<GradableItem>) getDAOSupport().loadList(q);
  }

  public List<GradableItem> getGrdableItemByGradingPeriod(Id gradingPeriodId, long bookVersionNumber)
      throws PersistenceRuntimeException
  {

    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_MAIN);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("gradingPeriodId", gradingPeriodId));
    // Same version rule as loadCourseGradebook: a positive number returns rows changed after it,
    // including deleted ones; otherwise only live rows are returned.
    if (bookVersionNumber > 0)
    {
      crit.add(activityBuilder.greaterThan("bookVersionNumber", new RowVersion(bookVersionNumber)));
    }
    else
    {
      crit.add(activityBuilder.equal("deleted", Boolean.FALSE));
    }
    // Do not get weighted total & total columns
    Criterion weightedGrade = activityBuilder.notEqual("calculatedInd",
        GradableItem.CalculationType.WEIGHTED_TOTAL);
    Criterion totalGrade = activityBuilder.notEqual("calculatedInd", GradableItem.CalculationType.TOTAL);
    Criterion notIncludeGrade = activityBuilder.and(weightedGrade, totalGrade);
    crit.add(notIncludeGrade);

    OrderBy ob = q.getOrderBy();
    ob.add(ob.ascending("position"));

    return (List<GradableItem>) getDAOSupport().loadList(q);
  }

  /**
   * Get the maximum position in gradebook item bucket
   * 
   * @param courseId
   */
  public int getMaxPosition(Id courseId)
  {
    // The SQL comes from a named external query file, not from this class.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "gradebook2/gradebook/gradebook.get_max_item_position");

    // The handler reads only the first row's first column as an int. For SQL NULL, JDBC getInt
    // gives 0.
    query.setResultHandler(new ResultHandler() {

      public List<Object> processResults(SelectQuery selectQuery, ResultSet rst) throws SQLException
      {
        List<Object> results = new ArrayList<Object>();
        if (rst.next())
        {
          results.add(rst.getInt(1));
        }

        return results;
      }
    });

    // Binds the course to the query's named course_id parameter.
    query.setValue("course_id", courseId);
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      // The checked exception is wrapped so the method signature stays unchecked.
      throw new PersistenceRuntimeException(e);
    }

    List<?> results = query.getResults();
    if (results.isEmpty())
    {
      // An empty result surfaces as a NullPointerException with the course in the message, not as
      // a default position.
      throw new NullPointerException("no book version for " + courseId);
    }
    return (Integer) results.get(0);
  }

  /**
   * Parameter order is position, grading term, category, visible-in-book, visible-in-all-terms,
   * then the item key; updateLayout binds by these indexes.
   */
  private static String UPDATE_LAYOUT = "UPDATE gradebook_main "
      + "SET position = ?, grading_term_pk1 = ?, gradebook_type_pk1 = ?, visible_in_book_ind=?, visible_in_all_terms_ind=?  WHERE pk1 = ?";

  public void updateLayout(Id itemId, Id gradingPeriodId, int position, Id categoryId, boolean visibleInBook,
      boolean visibleInAllGradingPeriods)
  {
    JdbcQueryHelper query;

    query = new JdbcQueryHelper(UPDATE_LAYOUT);
    query.setInt(1, position);

    // A null grading period is written as SQL NULL, which clears the item's period rather than
    // leaving it unchanged.
    if (null == gradingPeriodId)
    {
      query.setNull(2, Types.INTEGER);
    }
    else
    {
      query.setId(2, gradingPeriodId);
    }

    // A null category is likewise stored as NULL.
    if (null == categoryId)
    {
      query.setNull(3, Types.INTEGER);
    }
    else
    {
      query.setId(3, categoryId);
    }
    // Booleans are stored as "Y"/"N" text, as elsewhere in this class.
    query.setString(4, visibleInBook ? "Y" : "N");

    query.setString(5, visibleInAllGradingPeriods ? "Y" : "N");

    query.setId(6, itemId);

    query.executeUpdate();
  }

  public RowVersion getMaxItemVersion(Id courseId)
  {
    JdbcQueryHelper max;
    // Takes the highest version among all of the course's items, deleted rows included.
    max = new JdbcQueryHelper("SELECT max(i.version) from gradebook_main i where i.crsmain_pk1 = ?");
    max.setId(1, courseId);

    try
    {
      max.executeQuery();
      // RowVersion 0 is returned only when the query yields no row at all.
      if (max.next()) { return max.getRowVersion(1); }
      return new RowVersion(0L);
    }
    finally
    {
      // Closing in finally releases the statement and result set even when reading fails.
      max.close();
    }
  }

  private static String DELETE_CUSTOM_VIEW_ALIAS = "DELETE gb_custom_view_alias WHERE gradebook_main_pk1 = ?";
  private static String DELETE_FORMULA_ALIAS = "DELETE gradebook_formula_alias WHERE gradebook_main_pk1 = ?";
  private final static String clearExternalRefQuery = "UPDATE gradebook_main SET qti_asi_data_pk1 = null, course_contents_pk1 = null, linkrefid = null "
      + ",ext_asmt_analysis_url = null, ext_atmpt_handler_url = null,score_provider_handle = null ";

  public void preDeleteItem(Id id) throws PersistenceRuntimeException
  {
    JdbcQueryHelper query;

    // Alias rows that reference the item are removed first from custom views, then from formulas,
    // each as its own statement, before the item itself goes.
    query = new JdbcQueryHelper(DELETE_CUSTOM_VIEW_ALIAS);
    query.setId(1, id);
    query.executeUpdate();

    query = new JdbcQueryHelper(DELETE_FORMULA_ALIAS);
    query.setId(1, id);
    query.executeUpdate();
  }

  public void updateGradeVersionOnAggregationModelChange(GradableItem g)
  {
    // Items not yet saved have no grade rows to touch, so they are skipped.
    if (g.getId() == null || g.getId() == Id.UNSET_ID) return;

    JdbcQueryHelper update;
    // The self-assignment rewrites each grade row of the item, but only when the stored
    // aggregation_model differs from g's model. It must therefore run before the new model is
    // saved; after that the subquery matches nothing.
    update = new JdbcQueryHelper(
        "update gradebook_grade set gradebook_main_pk1 = gradebook_main_pk1 where gradebook_main_pk1 in ( select pk1 from gradebook_main where pk1=? and aggregation_model <> ?)");

    update.setId(1, g.getId());
    update.setString(2, g.getAggregationModel().getDbValue());

    update.executeUpdate();
  }

  public void removeSoftDeletedItems(Id courseId)
  {
    // Physically deletes only the course's rows whose deleted flag is true; live items stay.
    SimpleDeleteQuery query = new SimpleDeleteQuery(getMap());
    query.addWhere("courseId", courseId);
    query.addWhere("deleted", true);
    getDAOSupport().delete(query);
  }

  /**
   * Load a GradableItem based on the contentId
   * 
   * @param contentId
   * @return GradableItem with the given contentId
   */
  public GradableItem loadByContentId(Id contentId) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    CriterionBuilder cb = c.createBuilder();
    // Matches on the linked content id and skips soft-deleted items; no match gives null.
    c.add(cb.equal("courseContentId", contentId));
    c.add(cb.notEqual("deleted", Boolean.TRUE));
    try
    {
      return (GradableItem) getDAOSupport().load(q);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  public Id getIdFromContentId(Id contentId)
  {
    // The deleted flag is not checked. The first row's key is returned, or null when no item
    // points at the content.
    JdbcQueryHelper query = new JdbcQueryHelper("select pk1 from gradebook_main where course_contents_pk1 = ?");

    query.setId(1, contentId);
    try
    {
      query.executeQuery();

      if (!query.next()) { return null; }

      return query.getId(1, GradableItem.DATA_TYPE);
    }
    finally
    {
      query.close();
    }
  }

  public Id getIdFromGroupAssignmentId(Id groupAssignmentId)
  {
    // Reaches the item through course_content_group, whose row shares the content id with the
    // item, and looks it up by the group row's key.
    JdbcQueryHelper query = new JdbcQueryHelper(
        "select gm.pk1 from gradebook_main gm join course_content_group ccg on "
            + "ccg.course_contents_pk1 = gm.course_contents_pk1 where ccg.pk1 = ?");
    query.setId(1, groupAssignmentId);
    try
    {
      query.executeQuery();

      if (!query.next()) { return null; }

      return query.getId(1, GradableItem.DATA_TYPE);
    }
    finally
    {
      query.close();
    }
  }

  public List<GradableItem> getGradableItemByCourse(Id courseId, boolean visibleToStudent, boolean onlyWithDueDate,
      boolean onlyManualColumns)
  {
    // The same course-id validation as the other course lookups.
    if ((courseId == null) || !courseId.isSet()) { throw new IllegalArgumentException("courseId=" + courseId); }

    SimpleSelectQuery query = new SimpleSelectQuery(getMap());

    query.addWhere("courseId", courseId);
    // Visibility must equal the flag exactly, so passing false returns only hidden items, not all
    // of them.
    query.addWhere("visibleToStudents", visibleToStudent);

    if (onlyWithDueDate)
    {
      // When requested, items without a due date are dropped.
      query.addNotNullWhere("due_date");
    }

    if (onlyManualColumns)
    {
      // Manual columns are the ones with no linked content, found by a null content id.
      query.addNullWhere("courseContentId");
    }

    // Soft-deleted items are always excluded here.
    query.addWhere("deleted", false);

    return getDAOSupport().loadList(query);
  }

  public void updateLinkIdById(Id itemId, String linkId) throws PersistenceRuntimeException
  {
    // Writes the new linkId only on the row whose id equals itemId; a null linkId is passed
    // through as given.
    GenericUpdateQuery query = new GenericUpdateQuery(getMap());
    query.set("linkId", linkId);
    Criteria crit = query.getCriteria();
    crit.add(crit.equal("id", itemId));

    getDAOSupport().execute(query);
  }

  public List<GradableItem> loadByIds(Id[] gradableItemIds) throws PersistenceRuntimeException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap(), GRADEBOOK_MAIN);
    Criteria criteria = query.getCriteria();
    CriterionBuilder builder = criteria.createBuilder(GRADEBOOK_MAIN);
    // The cast passes the array as the varargs list itself, so each id becomes one IN value.
    criteria.add(builder.in("id", (Object[]) gradableItemIds));
    return getDAOSupport().loadList(query);
  }

  public void updateVisibleInBook(Id gradableItemId, boolean visibleInBook) throws PersistenceException
  {
    UpdateVisibleInBookQuery query = new UpdateVisibleInBookQuery(gradableItemId, visibleInBook);
    // Runs through the database persistence manager, which calls prepareStatement below.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
  }

  public boolean isAttemptHiddenToInstructors(Id gradableItemId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("select hide_attempt_ind from gradebook_main where pk1 = ?");

    query.setId(1, gradableItemId);
    try
    {
      query.executeQuery();

      // A missing item reads as not hidden.
      if (!query.next()) { return false; }

      // The Y/N column is read back as a boolean.
      return query.getYesNo(1);
    }
    finally
    {
      query.close();
    }
  }

  /**
   * Carries one item id and flag into the visible_in_book_ind update.
   */
  private static class UpdateVisibleInBookQuery extends ModificationQuery
  {
    private final Id _gradableItemId;
    private final boolean _visibleInBook;

    public UpdateVisibleInBookQuery(Id gradableItemId, boolean visibleInBook)
    {
      _gradableItemId = gradableItemId;
      _visibleInBook = visibleInBook;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();
      sql.append(UPDATE_VISIBLE_IN_BOOK);

      return sql.toString();
    }

    /**
     * Binds the Y/N flag at position 1 and the item key at position 2, matching the placeholder
     * order in UPDATE_VISIBLE_IN_BOOK.
     */
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();
      PreparedStatement stmt = con.prepareStatement(sql);
      stmt.setString(1, _visibleInBook ? "Y" : "N");
      Bb5Util.setId(stmt, 2, _gradableItemId);
      return stmt;
    }
  }

  public void setColumnStudentVisibility(Id gradableItemId, boolean visible) throws PersistenceException
  {
    UpdateVisibleToStudentsQuery query = new UpdateVisibleToStudentsQuery(gradableItemId, visible);
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
  }

  /**
   * The same pattern as UpdateVisibleInBookQuery, but it writes visible_ind, the student
   * visibility flag.
   */
  private static class UpdateVisibleToStudentsQuery extends ModificationQuery
  {
    private final Id _gradableItemId;
    private final boolean _visible;

    public UpdateVisibleToStudentsQuery(Id gradableItemId, boolean visible)
    {
      _gradableItemId = gradableItemId;
      _visible = visible;
    }

    private String getSql()
    {
      StringBuilder sql = new StringBuilder();
      sql.append(UPDATE_VISIBLE_INDEX);

      return sql.toString();
    }

    /**
     * Flag first, then item key, following UPDATE_VISIBLE_INDEX.
     */
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sql = getSql();
      PreparedStatement stmt = con.prepareStatement(sql);
      stmt.setString(1, _visible ? "Y" : "N");
      Bb5Util.setId(stmt, 2, _gradableItemId);
      return stmt;

    }
  }

  /**
   * Nulls the assessment, content and link references, the external URLs and the score provider
   * handle on one item, leaving the row and its other columns in place.
   */
  public void clearExternalReferences(Id gradableItemId)
  {
    final String query = "UPDATE gradebook_main SET qti_asi_data_pk1 = null, course_contents_pk1 = null, linkrefid = null "
        + ",ext_asmt_analysis_url = null, ext_atmpt_handler_url = null,score_provider_handle = null WHERE pk1=?";
    JdbcQueryHelper jdbcQueryHelper = new JdbcQueryHelper(query);
    jdbcQueryHelper.setId(1, gradableItemId);
    jdbcQueryHelper.executeUpdate();
  }

  /**
   * Clears the same columns on every item in the course whose linkrefid equals the given value, so
   * several rows may change in one call.
   */
  public void clearExternalReferences(Id courseId, String linkrefid)
  {
    final String query = "UPDATE gradebook_main SET qti_asi_data_pk1 = null, course_contents_pk1 = null, linkrefid = null "
        + ",ext_asmt_analysis_url = null, ext_atmpt_handler_url = null,score_provider_handle = null WHERE crsmain_pk1=? and linkrefid=?";
    JdbcQueryHelper jdbcQueryHelper = new JdbcQueryHelper(query);
    jdbcQueryHelper.setId(1, courseId);
    jdbcQueryHelper.setString(2, linkrefid);
    jdbcQueryHelper.executeUpdate();
  }
}
