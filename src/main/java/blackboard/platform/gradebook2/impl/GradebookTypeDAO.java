package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

/**
 * DAO for gradebook categories (gradebook_type rows) of a course.
 */
public class GradebookTypeDAO extends SimpleDAO<GradebookType> {
  private static String GRADEBOOK_TYPE = "gt";

  public static GradebookTypeDAO get() {
    return new GradebookTypeDAO();
  }

  public GradebookTypeDAO() {
    super(GradebookType.class, "GradebookType");
  }

  public DbObjectMap getMap() {
    DbObjectMap map = AnnotationMappingFactory.getMap(GradebookType.class);
    return map;
  }

  /**
   * Get the list of GradebookType area for the specified course.
   *
   * @param courseId course id
   * @return categories for specified course
   * @throws PersistenceRuntimeException if cannot issue the query
   */
  public List<GradebookType> getGradebookTypeByCourse(Id courseId)
      throws PersistenceRuntimeException {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    c.add(c.createBuilder().equal("courseId", courseId));
    return getDAOSupport().loadList(q);
  }

  /**
   * Return the list of GradebookType for the specified course and categoryTitle
   */
  public List<GradebookType> getGradebookTypeByCourseAndTitle(Id courseId, String title)
      throws PersistenceRuntimeException {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap());
    Criteria c = q.getCriteria();
    c.add(c.createBuilder().equal("courseId", courseId));
    c.add(c.createBuilder().equal("title", title));
    return getDAOSupport().loadList(q);
  }

  /**
   * Get the list of GradebookType for the specified course.
   * Calculated categories are excluded.
   */
  public List<GradebookType> getGradebookTypeForCourse(Id courseId)
      throws PersistenceRuntimeException {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_TYPE);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("courseId", courseId));
    crit.add(activityBuilder.or(
        activityBuilder.equal("calculated", Boolean.valueOf(false)),
        activityBuilder.isNull("calculated")));
    List<GradebookType> gradebookTypeList = getDAOSupport().loadList(q);
    return gradebookTypeList;
  }

  static private String DELETE_CUSTOM_VIEW_ALIAS =
      "DELETE gb_custom_view_alias WHERE gradebook_type_pk1 = ?";

  static private String DELETE_FORMULA_ALIAS =
      "DELETE gradebook_formula_alias WHERE gradebook_type_pk1 = ?";

  static private String USER_DEFINED_IN_COURSE =
      " AND gradebook_type_pk1 IN (SELECT pk1 FROM gradebook_type WHERE crsmain_pk1 = ? AND user_defined_ind = 'Y')";

  /**
   * Removes the alias rows of the category in custom views and formulas so that none are left
   * pointing at it once it is gone; only a user-defined category of the course is matched.
   */
  private void preDeleteCategory(Id id, Id courseId) throws PersistenceRuntimeException {
    JdbcQueryHelper customAliasQuery = new JdbcQueryHelper(DELETE_CUSTOM_VIEW_ALIAS + USER_DEFINED_IN_COURSE);
    customAliasQuery.setId(1, id);
    customAliasQuery.setId(2, courseId);
    customAliasQuery.executeUpdate();

    JdbcQueryHelper formulaAliasQuery = new JdbcQueryHelper(DELETE_FORMULA_ALIAS + USER_DEFINED_IN_COURSE);
    formulaAliasQuery.setId(1, id);
    formulaAliasQuery.setId(2, courseId);
    formulaAliasQuery.executeUpdate();
  }

  /**
   * Deletes a user-defined category of the course with native SQL, after removing its aliases.
   */
  public void deleteUserDefinedCategory(Id gradebookTypeId, Id courseId) {
    preDeleteCategory(gradebookTypeId, courseId);
    JdbcQueryHelper delete = new JdbcQueryHelper(
        "delete from gradebook_type where pk1=? and crsmain_pk1=? and user_defined_ind='Y'");
    delete.setId(1, gradebookTypeId);
    delete.setId(2, courseId);
    delete.executeUpdate();
  }
}
