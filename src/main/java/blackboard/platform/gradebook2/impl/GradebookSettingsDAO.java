/*
 * Reads and updates one course's gradebook settings row. getSettingsForCourse uses the annotation
 * mapping of GradebookSettings to build a select filtered on courseId and loads a single object.
 * The three update methods skip the mapping and run native SQL against gradebook_settings, keyed
 * by crsmain_pk1. Each update changes only its own columns. An UPDATE that matches no course row
 * changes nothing and creates no row.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Types;

public class GradebookSettingsDAO extends SimpleDAO<GradebookSettings> {
  /**
   * Table alias passed to the select query built in getSettingsForCourse.
   */
  private static String GRADEBOOK_SETTINGS = "gs";

  public static GradebookSettingsDAO get() {
    return new GradebookSettingsDAO();
  }

  public GradebookSettingsDAO() {
    super(GradebookSettings.class, "GradebookSettings");
  }

  /**
   * The mapping is looked up again on every call and is not cached in a field.
   */
  public DbObjectMap getMap() {
    DbObjectMap map = AnnotationMappingFactory.getMap(GradebookSettings.class);
    return map;
  }

  public GradebookSettings getSettingsForCourse(Id courseId) {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_SETTINGS);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("courseId", courseId));
    try {
      return getDAOSupport().<GradebookSettings>load(q);
    } catch (PersistenceException e) {
      // Wraps the checked PersistenceException in an unchecked one, so callers need not declare
      // it.
      throw new PersistenceRuntimeException(e);
    }
  }

  static private String UPDATE_NUM_FROZEN_COLUMNS =
      "UPDATE gradebook_settings SET num_frozen_columns = ? WHERE crsmain_pk1 = ?";

  /**
   * The count is written exactly as passed. The method applies no range check.
   */
  public void updateNumFrozenColumnsSetting(Id courseId, int numFrozenColumns) {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_NUM_FROZEN_COLUMNS);
    query.setInt(1, numFrozenColumns);
    query.setId(2, courseId);
    query.executeUpdate();
  }

  static private String UPDATE_DEFAULT_VIEW =
      "UPDATE gradebook_settings SET default_grading_period_pk1 = ?, default_custom_view_pk1 = ?  WHERE crsmain_pk1 = ?";

  /**
   * A null grading period or custom view clears that default by binding a NUMERIC SQL NULL. This
   * keeps a null from being handed to setId.
   */
  public void updateDefaultView(Id courseId, Id defaultGradingPeriod, Id defaultCustomView) {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_DEFAULT_VIEW);
    try {
      if (null != defaultGradingPeriod) {
        query.setId(1, defaultGradingPeriod);
      } else {
        query.setNull(1, Types.NUMERIC);
      }

      if (null != defaultCustomView) {
        query.setId(2, defaultCustomView);
      } else {
        query.setNull(2, Types.NUMERIC);
      }
      query.setId(3, courseId);
      query.executeUpdate();
    } finally {
      // Releases the helper in finally, so it is closed even when executeUpdate throws.
      query.close();
    }
  }

  static private String UPDATE_PUBLIC_ITEM =
      "UPDATE gradebook_settings SET public_item_pk1 = ? WHERE crsmain_pk1 = ?";

  public void updatePublicItemId(Id courseId, Id publicItemId) {
    JdbcQueryHelper query = new JdbcQueryHelper(UPDATE_PUBLIC_ITEM);
    // The item id is bound with setId directly, with no null branch as updateDefaultView has.
    query.setId(1, publicItemId);
    query.setId(2, courseId);
    query.executeUpdate();
  }
}
