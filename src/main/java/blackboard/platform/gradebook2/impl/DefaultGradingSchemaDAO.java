package blackboard.platform.gradebook2.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.BaseGradingSchema;
import blackboard.platform.gradebook2.DefaultGradingSchema;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

/**
 * 
 * DAO for a DefaultGradingSchema. Used for getting GradingSchema data from the predefined_gb_translator table.
 * 
 *
 */
public class DefaultGradingSchemaDAO extends SimpleDAO<DefaultGradingSchema> {

  /**
   * Updates every row whose scale_type is 'T', not a single schema chosen by id.
   */
  public static final String UPDATE_TITLE = " UPDATE predefined_gb_translator  SET title = ?  WHERE scale_type = 'T' ";
  /**
   * DAO constructor
   */
  public DefaultGradingSchemaDAO() {
    // The second argument is the name under which this DAO is registered with SimpleDAO.
    super(DefaultGradingSchema.class, "DefaultGradingSchema");
  }

  private static String GRADEBOOK_SCHEMA = "gs";

  /**
   * Get the DbObjectMap that maps the DefaultGradingSchema class to the appropriate table
   * 
   * @return the map
   */
  public DbObjectMap getMap() {
    return AnnotationMappingFactory.getMap(DefaultGradingSchema.class);
  }

  /**
   * Get the default grading schema, which has the scale type of 'tabular'.
   * 
   * @return the default grading schema
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException
   */
  public DefaultGradingSchema getDefaultSchema() throws KeyNotFoundException, PersistenceRuntimeException {
    // "gs" is the table alias used in the generated select.
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_SCHEMA);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    // Matches on the tabular scale type; load throws KeyNotFoundException when no row matches.
    crit.add(activityBuilder.equal("scaleType", BaseGradingSchema.Type.TABULAR));
    return getDAOSupport().load(q);
  }
  
  /**
   * Runs raw JDBC outside the object mapping, so loaded DefaultGradingSchema objects keep their
   * old title until reloaded.
   */
  public void updateTitle(String title) {
    JdbcQueryHelper jdbcHelper = new JdbcQueryHelper(UPDATE_TITLE);
    jdbcHelper.setString(1, title);
    jdbcHelper.executeUpdate();
    
  }
  
}
