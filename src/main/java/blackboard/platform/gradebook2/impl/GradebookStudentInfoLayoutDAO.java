/*
 * Stores the per-course layout of student information columns in the gradebook. Each row links a
 * course and an attribute name to a position and a visible flag. addStudentInfoLayout builds one
 * object and persists it through the inherited SimpleDAO support. Two finders load a course's
 * rows: one unordered and one sorted by position. Two native-SQL updates write visible_ind as "Y"
 * or "N". One targets a single row by its key, and the other targets rows matched by course and
 * attribute name.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;

import java.util.List;

public class GradebookStudentInfoLayoutDAO extends SimpleDAO<GradebookStudentInfoLayout> {
  /**
   * Table alias used by the select queries of the two finders.
   */
  private static String GRADEBOOK_STUDENT_INFO_LAYOUT = "gsil";

  public static GradebookStudentInfoLayoutDAO get() {
    return new GradebookStudentInfoLayoutDAO();
  }

  public GradebookStudentInfoLayoutDAO() {
    super(GradebookStudentInfoLayout.class, "GradebookStudentInfoLayout");
  }

  private DbObjectMap getMap() {
    DbObjectMap map = AnnotationMappingFactory.getMap(GradebookStudentInfoLayout.class);
    return map;
  }

  public void addStudentInfoLayout(Id courseId, String attributeName, int position,
      boolean visible) {
    // Nothing here looks for an existing row with the same course and attribute before persisting.
    GradebookStudentInfoLayout lo = new GradebookStudentInfoLayout();
    lo.setCourseId(courseId);
    lo.setAttributeName(attributeName);
    lo.setPosition(position);
    lo.setVisible(visible);
    persist(lo);
  }

  /**
   * Get the list of GradebookStudentInfoLayout for the specified course.
   */
  public List<GradebookStudentInfoLayout> getGradebookStudentInfoLayoutByCourse(Id courseId)
      throws PersistenceRuntimeException {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_STUDENT_INFO_LAYOUT);
    Criteria c = q.getCriteria();
    // No order is added, so rows come back in whatever order the database returns them.
    c.add(c.createBuilder().equal("courseId", courseId));
    return getDAOSupport().loadList(q);
  }

  /**
   * Get the list of GradebookStudentInfoLayout for the specified course.
   * The layout is ordered by position.
   */
  public List<GradebookStudentInfoLayout> getGradingSchemeForCourse(Id courseId)
      throws PersistenceRuntimeException {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_STUDENT_INFO_LAYOUT);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("courseId", courseId));
    OrderBy ob = q.getOrderBy();
    // Ascending position order: stored positions 2, 0, 1 come back as 0, 1, 2.
    ob.add(ob.ascending("position"));
    return getDAOSupport().loadList(q);
  }

  static private String UPDATE_LAYOUT =
      "UPDATE gb_student_info_layout SET position = ?, visible_ind=? WHERE pk1 = ?";

  /**
   * Matches one row by pk1 and overwrites both position and visibility. Callers wanting only to
   * move a column must pass its current visibility.
   */
  public void updateStudentInfoLayoutPosition(Id gradebookStudentInfoLayoutId, int position,
      boolean visible) {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_LAYOUT);
    query.setInt(1, position);
    // The boolean is stored as "Y" for true and "N" for false, the same encoding updateVisible
    // uses.
    query.setString(2, (visible ? "Y" : "N"));
    query.setId(3, gradebookStudentInfoLayoutId);
    query.executeUpdate();
  }

  static private String UPDATE_VISIBLE =
      "UPDATE gb_student_info_layout SET visible_ind=? WHERE crsmain_pk1 = ? and attribute_name = ?";

  /**
   * Can change zero or several rows: every row of the course whose attribute_name equals the
   * converted column id.
   */
  public void updateVisible(Id courseId, boolean visible, String columnId) {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_VISIBLE);
    query.setString(1, visible ? "Y" : "N");
    query.setId(2, courseId);
    // The caller's column id is turned into the attribute name, because the table is matched on
    // attribute_name.
    query.setString(3, GradebookStudentInfoLayout.columnIdToAttributeName(columnId));
    query.executeUpdate();
  }
}
