/*
 * Reads and writes the grading schemas of a course through the persistence layer, using the
 * annotation mapping of GradingSchema for every query. Lookups are simple filtered selects, named
 * external queries whose row handlers shape each row, or a left outer join with symbols that is
 * folded back into one schema per id. Writing a schema persists it first and then replaces its
 * symbol rows, so the schema has its id before the symbols are relinked.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GradingSchemaSymbol;
import blackboard.platform.query.Criteria;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GradingSchemaDAO extends SimpleDAO<GradingSchema>
{

  /**
   * Alias for the schema table; the course filter in getGradingSchemaByCourse names this same
   * alias, so the two must agree.
   */
  private final static String GB_TRANSLATOR_ALIAS = "t";

  // Query for the course's grading schemas along with their inuse flag
  private static String GET_SCHEMAS_WITH_INUSE_QUERY = "gradebook2/gradebook/gradebook.get_schemas_with_inuse";
  // Query for grading schema titles only in a given course
  private static String GET_SCHEMAS_NAMES_IN_COURSE = "gradebook2/gradebook/gradebook.get_schemas_names_in_course";

  public static GradingSchemaDAO get()
  {
    return new GradingSchemaDAO();
  }

  public GradingSchemaDAO()
  {
    super(GradingSchema.class, "GradingSchema");
  }

  public DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(GradingSchema.class);
    return map;
  }

  /**
   * Matches the course and the exact title; with onlySystemDefined true, rows flagged userDefined
   * are excluded, otherwise both kinds are returned.
   */
  public List<GradingSchema> loadByCourseIdAndTitle(Id courseId, String title, boolean onlySystemDefined)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap(), GB_TRANSLATOR_ALIAS);
    query.addWhere("courseId", courseId);
    query.addWhere("title", title);
    if (onlySystemDefined)
    {
      query.addWhere("userDefined", false);
    }
    return getDAOSupport().loadList(query);
  }

  /**
   * Runs the named external query bound to the course pk1 and the book version. Each row is
   * unmarshalled into a GradingSchema, and its inuse flag is set from the inuse column, so 3 gives
   * true and 0 gives false. The courseId must be a PkId or the cast throws.
   */
  public List<GradingSchema> getGradingSchemeForCourse(Id courseId, long bookVersionNumber) throws PersistenceRuntimeException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(GET_SCHEMAS_WITH_INUSE_QUERY, getMap());
    query.setValue("crsmain_pk1", ((PkId) courseId).getPk1());
    query.setValue("version", bookVersionNumber);
    query.setRowHandler(new RowHandler()
    {      
      @Override
      public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
      {
        GradingSchema s = (GradingSchema)(GradingSchema)((ExternalSelectQuery)query).getUnmarshaller().unmarshall();
        s.setInuse(DbUtil.getInteger(rst, "inuse") > 0);
        return s;
      }
    });
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    List<GradingSchema> results = query.getResults();
    return results;
  }

  /**
   * Rejects a null or unset id before the join runs, so the query always has a course filter.
   */
  public List<GradingSchema> getGradingSchemaByCourse(Id courseId)
  {
    if ((courseId == null) || (!courseId.isSet()))
      throw new IllegalArgumentException("courseId=" + courseId);

    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), GB_TRANSLATOR_ALIAS);
    // The left outer join keeps schemas that have no symbols; for them the symbol slot of the row
    // is null.
    query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, GradingSchemeSymbolDAO.get().getMap(), "s", "gradingSchemaId", "id", true);
    Criteria c = query.getCriteria();
    c.add(c.createBuilder(GB_TRANSLATOR_ALIAS).equal("courseId", courseId));
    List output = getDAOSupport().loadList(query);

    // Folds the flat join rows into one schema per id plus its symbols: rows (A,s1), (A,s2),
    // (B,null) give schemas A and B, with A holding [s1, s2].
    Map<Id, GradingSchema> schemaMap = new HashMap<Id, GradingSchema>();
    Map<Id, List<GradingSchemaSymbol>> symbolMap = new HashMap<Id, List<GradingSchemaSymbol>>();
    for (List list : (List<List>) output) {
      GradingSchema gs = (GradingSchema)list.get(0);
      GradingSchemaSymbol gss = (GradingSchemaSymbol)list.get(1);

      Id gsId = gs.getId();
      // Only the first row's schema object for an id is kept; later rows for that id only add
      // symbols.
      if (!schemaMap.containsKey(gsId))
        schemaMap.put(gsId, gs);

      Id gssId = gss == null ? null : gss.getId();
      if ((gssId != null) && (gssId.isSet()))
        if (symbolMap.containsKey(gsId)) {
          symbolMap.get(gsId).add(gss);
        }
        else {
          List<GradingSchemaSymbol> l = new ArrayList<GradingSchemaSymbol>();
          l.add(gss);
          symbolMap.put(gsId, l);
        }
    }
    List<GradingSchema> results = new ArrayList<GradingSchema>();

    // Results come out in HashMap order, so no order is guaranteed. A schema with no symbols keeps
    // whatever symbols it already had, because setSymbols is skipped for it.
    for (Map.Entry<Id, GradingSchema> entry : schemaMap.entrySet()) {
      GradingSchema gs = entry.getValue();
      List<GradingSchemaSymbol> l = symbolMap.get(gs.getId());
      if ((l != null) && (l.size() > 0))
        gs.setSymbols(l);
      results.add(gs);
    }
    return results;
  }

  public void createGradingSchema(GradingSchema schema)
  {
    // Persisting first gives the schema the id used below to clear old symbol rows and to link the
    // new ones. Symbols are always deleted but re-created only for a tabular schema with a
    // non-null list, so saving a non-tabular schema leaves it with none.
    persist(schema);
    GradingSchemeSymbolDAO gradebookSymDAO = new GradingSchemeSymbolDAO();
    gradebookSymDAO.deleteBySchemaId(schema.getId());
    List<GradingSchemaSymbol> symbols = schema.getSymbols();
    if ((schema.isTabular()) && (symbols != null)) {
      for (Iterator<GradingSchemaSymbol> it = symbols.iterator(); it.hasNext();) {
        GradingSchemaSymbol s = it.next();
        s.setGradingSchemaId(schema.getId());
        gradebookSymDAO.persist(s);
      }
    }
  }

  /**
   * Returns only title strings from the named query, bound to the course pk1 and the given title.
   * Like the other external query, it needs a PkId and rethrows checked failures as
   * PersistenceRuntimeException.
   */
  public List<String> getGradingSchemeForCourseByName(Id courseId, String name)
    throws PersistenceRuntimeException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(GET_SCHEMAS_NAMES_IN_COURSE, getMap());
    query.setValue("crsmain_pk1", ((PkId) courseId).getPk1());
    query.setValue("title", name);
    query.setRowHandler(new RowHandler()
    {
      @Override
      public Object processRow(SelectQuery query, ResultSet rst) throws SQLException
      {
        String s = rst.getString("title");
        return s;
      }
    });
    try
    {
      query.run();
    }
    catch (PersistenceException e) {
      throw new PersistenceRuntimeException(e);
    }
    List<String> results = query.getResults();
    return results;
  }
}
