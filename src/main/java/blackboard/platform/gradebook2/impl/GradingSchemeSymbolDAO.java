/*
 * Loads, copies and deletes the symbol rows that belong to grading schemas. Reads use the mapped
 * query builders and sort by schema id, then by descending upper bound. Copy and delete run raw
 * SQL against gradebook_symbol, keyed by gradebook_translator_pk1, which holds the owning schema's
 * pk1.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.JdbcQueryHelper;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GradingSchemaSymbol;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.Reference;

import java.util.List;

public class GradingSchemeSymbolDAO extends SimpleDAO<GradingSchemaSymbol>
{

  /**
   * Table aliases for the symbol side and the schema side of the queries below.
   */
  private static String GRADEBOOK_SYMBOL = "gsym";
  private static String GRADEBOOK_SCHEMA = "gs";

  /**
   * An insert-select copy: parameter 1 is the target schema pk1, written into every copied row,
   * and parameter 2 is the source schema pk1. No pk1 column is listed in this form.
   */
  public static final String COPY_SYMBOLS = "insert into gradebook_symbol ( symbol, lower_bound, upper_bound, absolute_translation, gradebook_translator_pk1) ( select symbol, lower_bound, upper_bound, absolute_translation, ? from gradebook_symbol where gradebook_translator_pk1 = ? )";
  /**
   * The Oracle form of the copy, which fills pk1 for each new row from gradebook_symbol_seq.
   */
  public static final String COPY_SYMBOLS_ORACLE = "insert into gradebook_symbol ( pk1, symbol, lower_bound, upper_bound, absolute_translation, gradebook_translator_pk1) ( select gradebook_symbol_seq.nextval, symbol, lower_bound, upper_bound, absolute_translation, ? from gradebook_symbol where gradebook_translator_pk1 = ? )";
  public static final String DELETE_SYMBOLS = "delete gradebook_symbol where gradebook_translator_pk1 = ?";

  public static GradingSchemeSymbolDAO get()
  {
    return new GradingSchemeSymbolDAO();
  }

  public GradingSchemeSymbolDAO()
  {
    super(GradingSchemaSymbol.class, "GradebookSymbol");
  }

  public DbObjectMap getMap()
  {
    return AnnotationMappingFactory.getMap(GradingSchemaSymbol.class);
  }

  /**
   * Returns all symbols of the course's schemas in one query. The inner join to the schema table
   * keeps only rows whose schema has the given courseId. The sort groups each schema's symbols
   * together, with the highest upper bound first.
   */
  public List<GradingSchemaSymbol> getSymbolForCourse(Id courseId)
  {
    SimpleJoinQuery q = new SimpleJoinQuery(getMap(), GRADEBOOK_SYMBOL);
    OrderBy ob = q.getOrderBy();
    ob.add(ob.ascending("gradingSchemaId"));
    ob.add(ob.descending("upperBound"));

    SimpleJoinQuery.Join gradingSymbolJoin = q.addJoin(SimpleJoinQuery.JoinType.Inner, AnnotationMappingFactory.getMap(GradingSchema.class), GRADEBOOK_SCHEMA, false);

    Criteria crit2 = gradingSymbolJoin.getCriteria();

    CriterionBuilder activityBuilder2 = crit2.createBuilder();
    crit2.add(activityBuilder2.equal("gradingSchemaId", new Reference("gradingSchemaPk1Id")));
    crit2.add(activityBuilder2.equal("courseId", courseId));

    q.setSingleObject(true);

    return getDAOSupport().loadList(q);
  }

  /**
   * Within a single schema, only the descending upper bound order takes effect, giving for example
   * 100, 90, 80.
   */
  public List<GradingSchemaSymbol> getSymbolsForSchema(Id schemaId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_SYMBOL);

    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("gradingSchemaId", schemaId));

    OrderBy ob = q.getOrderBy();
    ob.add(ob.ascending("gradingSchemaId"));
    ob.add(ob.descending("upperBound"));

    return getDAOSupport().loadList(q);
  }

  /**
   * Chooses the SQL by database vendor and binds the new pk1, then the old one, to match the
   * placeholders. Copying schema 12 to 57 reads the rows with translator pk1 12 and inserts copies
   * carrying 57. Both ids must be PkId instances.
   */
  public void copySymbols(Id oldTranslatorPk1, Id newTranslatorPk1)
  {
    String query = COPY_SYMBOLS;
    if (BbDatabase.getDefaultInstance().isOracle()) {
      query = COPY_SYMBOLS_ORACLE;
    }

    JdbcQueryHelper jdbcHelper = new JdbcQueryHelper(query);
    jdbcHelper.setLong(1, ((PkId) newTranslatorPk1).getPk1());
    jdbcHelper.setLong(2, ((PkId) oldTranslatorPk1).getPk1());
    jdbcHelper.executeUpdate();
  }

  /**
   * Deletes all symbol rows of the schema; for a schema with no symbols the statement affects no
   * rows.
   */
  public void deleteBySchemaId(Id translatorPk)
  {
    JdbcQueryHelper jdbcHelper = new JdbcQueryHelper("delete gradebook_symbol where gradebook_translator_pk1 = ?");
    jdbcHelper.setLong(1, ((PkId) translatorPk).getPk1());
    jdbcHelper.executeUpdate();
  }
}
