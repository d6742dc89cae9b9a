package blackboard.platform.gradebook2.impl;

import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.DefaultGradingSchemaSymbol;
import blackboard.platform.query.OrderBy;

import java.util.List;

/**
 * 
 * DAO for a DefaultGradingSchemaSymbol. Used for getting GradingSchema data from the predefined_gb_symbol table.
 * 
 *
 */
public class DefaultGradingSchemeSymbolDAO extends SimpleDAO<DefaultGradingSchemaSymbol> {

  private static String GRADEBOOK_SYMBOL = "gsym";
  
  /**
   * Has no WHERE clause, so it removes every row in predefined_gb_symbol.
   */
  public static final String DELETE_SYMBOLS = "delete predefined_gb_symbol";

  /**
   * Returns a new instance on each call rather than a shared one.
   */
  public static DefaultGradingSchemeSymbolDAO get() {
    return new DefaultGradingSchemeSymbolDAO();
  }

  public DefaultGradingSchemeSymbolDAO() {
    super(DefaultGradingSchemaSymbol.class, "DefaultGradingSchemaSymbol");
  }

  /**
   * {@inheritDoc}
   */
  public DbObjectMap getMap() {
    return AnnotationMappingFactory.getMap(DefaultGradingSchemaSymbol.class);
  }

  /**
   * Loads the symbols of the default grading schema, ordered by descending upper bound.
   * 
   * @return the default grading schema symbols
   */
  public List<DefaultGradingSchemaSymbol> getDefaultSymbolsForSchema() {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_SYMBOL);
    OrderBy ob = q.getOrderBy();
    // Sorting highest upper bound first lets callers scan symbols from the top band down.
    ob.add(ob.descending("upperBound"));
    return getDAOSupport().loadList(q);

  }
  
  /**
   * Delete all the symbols of the default grading schema 
   */
  public void deleteDefaultSchema() {
    JdbcQueryHelper jdbcHelper = new JdbcQueryHelper(DELETE_SYMBOLS);
    jdbcHelper.executeUpdate();
  }

}
