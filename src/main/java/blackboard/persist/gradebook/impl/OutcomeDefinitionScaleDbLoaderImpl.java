/*
 * Loads outcome definition scales together with their symbols by outer-joining the scale table
 * (alias GT) to the symbol table (alias GS), which yields one row per symbol, or one row for a
 * scale that has no symbols. Each private query class builds the join in Oracle `(+)` syntax or
 * ANSI `left join` syntax depending on the database. Its processRow lazily creates two
 * unmarshallers over the shared ResultSet and rebuilds scales from the GT columns, attaching each
 * GS symbol to its scale. The overloads without a Connection pass null through to the Connection
 * overloads, which hand the query to NewBaseDbLoader's loadObject or loadList. isInUse answers
 * through the OutcomeDefinitionDbLoader obtained from the persistence manager instead.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.data.gradebook.impl.OutcomeDefinitionScaleSymbol;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.OutcomeDefinitionScaleDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SelectQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DbLoader implementation for OutcomeDefinitionScale objects.
 */
public class OutcomeDefinitionScaleDbLoaderImpl extends NewBaseDbLoader<OutcomeDefinitionScale> implements
    OutcomeDefinitionScaleDbLoader
{
  /**
   * Loads an instance from persistence.
   * 
   * @param id
   * @return OutcomeDefinitionScale
   */
  public OutcomeDefinitionScale loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // The null Connection reaches loadObject unchanged, so how a connection is obtained in that
    // case is left to NewBaseDbLoader.
    return loadById(id, null);
  }

  /**
   * Loads an instance from persistence using the given Connection.
   * @param id
   * @param con Connection to use
   * @return OutcomeDefinitionScale
   */
  public OutcomeDefinitionScale loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    LoadByIdQuery query = new LoadByIdQuery(id);
    // The query calls addResult only once, for the first row, so the single object loaded is that
    // scale with all of its symbols already attached.
    OutcomeDefinitionScale outcomeDefinitionScale = super.loadObject(query, con);

    return outcomeDefinitionScale;
  }

  /**
   * Loads an instance from persistence by course id and title.
   * 
   * @param courseId course id
   * @param title outcomeDefinitionScale/translator title
   * @return OutcomeDefinitionScale
   */
  public OutcomeDefinitionScale loadByCourseIdAndTitle(Id courseId, String title) throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null Connection, the same way loadById does.
    return loadByCourseIdAndTitle(courseId, title, null);
  }

  /**
   * Loads an instance from persistence by course id and title using the Connection.
   * @param courseId
   * @param con  the Connection to use
   * @return OutcomeDefinitionScale
   */
  public OutcomeDefinitionScale loadByCourseIdAndTitle(Id courseId, String title, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    LoadByCourseIdAndTitleQuery query = new LoadByCourseIdAndTitleQuery(courseId, title);
    OutcomeDefinitionScale outcomeDefinitionScale = super.loadObject(query, con);

    return outcomeDefinitionScale;
  }

  /**
   * Loads a list of instances from persistence by course id
   * 
   * @param courseId
   * @return list of OutcomeDefinitionScale
   */
  public List<OutcomeDefinitionScale> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseId(courseId, null);
  }

  /**
   * Loads a list of instances from persistence by course id using the Connection
   * @param courseId
   * @param con  the Connection to use
   * @return list of OutcomeDefinitionScale
   */
  public List<OutcomeDefinitionScale> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    LoadByCourseIdQuery query = new LoadByCourseIdQuery(courseId);
    // Scales appear in the order their ids are first met in the result set, which, given the ORDER
    // BY, is by title.
    List<OutcomeDefinitionScale> outcomeDefinitionScales = super.loadList(query, con);

    return outcomeDefinitionScales;
  }

  public boolean isInUse(Id scaleId) throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null Connection.
    return isInUse(scaleId, null);
  }

  public boolean isInUse(Id scaleId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The loader is looked up by name on the persistence manager and cast, so the registration
    // under that name must be an OutcomeDefinitionDbLoader.
    OutcomeDefinitionDbLoader odLoader = (OutcomeDefinitionDbLoader) _pm.getLoader("OutcomeDefinitionDbLoader");
    List<OutcomeDefinition> odList = odLoader.loadByScaleId(scaleId, con);
    // Full outcome definitions are loaded only to be counted: two definitions using the scale give
    // true, and an empty list gives false.
    return (0 < odList.size());
  }

  // LoadById Query class
  private static class LoadByIdQuery extends SelectQuery
  {
    /**
     * The scale built from the first row; every later row's symbol is attached to this same
     * object.
     */
    Id _id = null;
    OutcomeDefinitionScale _outcomeDefinitionScale = null;

    /**
     * Both unmarshallers start as null and are created on the first processRow call, because they
     * need the ResultSet to initialise.
     */
    DbBbObjectMapUnmarshaller _scaleUnmarshaller;
    DbBbObjectMapUnmarshaller _symbolUnmarshaller;

    public LoadByIdQuery(Id id)
    {
      _id = id;
    }

    /**
     * The select list holds the scale columns prefixed with GT, then a comma, then the symbol
     * columns prefixed with GS, so both unmarshallers can read from the same row.
     */
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sqlColumns = new StringBuilder();
      sqlColumns.append(OutcomeDefinitionScaleDbMap.MAP.getSelectColumnListSql("GT") + ", ");
      sqlColumns.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getSelectColumnListSql("GS"));

      StringBuilder sqlTables = new StringBuilder();
      StringBuilder sql = new StringBuilder();
      // Both branches express the same outer join, so a scale with no symbols still returns one
      // row, with its GS columns empty.
      if (getBbDatabase().isOracle())
      {
        sqlTables.append(OutcomeDefinitionScaleDbMap.MAP.getTableName() + " GT" + ", ");
        sqlTables.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getTableName() + " GS");

        sql.append("select " + sqlColumns.toString());
        sql.append(" from " + sqlTables.toString());
        sql.append(" where GT.pk1 = ? and ");
        sql.append("       GT.pk1 = GS.gradebook_translator_pk1 (+)");
        // Sorting lower_bound in descending order makes addSymbol receive the symbols from the
        // highest bound down.
        sql.append(" order by GS.lower_bound desc");
      }
      else
      {
        sqlTables.append(OutcomeDefinitionScaleDbMap.MAP.getTableName() + " GT");
        sqlTables.append(" left join ");
        sqlTables.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getTableName() + " GS");
        sqlTables.append(" on (GT.pk1 = GS.gradebook_translator_pk1) ");

        sql.append("select " + sqlColumns.toString());
        sql.append(" from " + sqlTables.toString());
        sql.append(" where GT.pk1 = ?");
        sql.append(" order by GS.lower_bound desc");
      }

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The only placeholder is the scale primary key.
      Bb5Util.setId(stmt, 1, _id);

      return stmt;
    }

    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // The unmarshallers are initialised against the first row's ResultSet and reused for every
      // later row of the same cursor.
      if (null == _scaleUnmarshaller)
      {
        _scaleUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionScaleDbMap.MAP, "GT");
        _scaleUnmarshaller.init(getContainer(), rst);
      }

      if (null == _symbolUnmarshaller)
      {
        _symbolUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionScaleSymbolDbMap.MAP,
            "GS");
        _symbolUnmarshaller.init(getContainer(), rst);
      }

      // the scale is unmarshalled once; each row adds one of its symbols
      if (null == _outcomeDefinitionScale)
      {
        _outcomeDefinitionScale = (OutcomeDefinitionScale) _scaleUnmarshaller.unmarshall();
        addResult(_outcomeDefinitionScale);
      }

      // Symbol unmarshalling can yield null; the null check below then skips the row, leaving a
      // scale without symbols.
      OutcomeDefinitionScaleSymbol outcomeDefinitionScaleSymbol = (OutcomeDefinitionScaleSymbol) _symbolUnmarshaller.unmarshall();

      if (null != outcomeDefinitionScaleSymbol)
      {
        _outcomeDefinitionScale.addSymbol(outcomeDefinitionScaleSymbol);
      }
    }
  }

  // LoadByCourseId and Title Query class
  private static class LoadByCourseIdAndTitleQuery extends SelectQuery
  {
    /**
     * _courseId and _title fill the two placeholders; _outcomeDefinitionScale holds the single
     * scale that all symbols are attached to.
     */
    Id _courseId = null;
    String _title = null;
    OutcomeDefinitionScale _outcomeDefinitionScale = null;

    DbBbObjectMapUnmarshaller _scaleUnmarshaller;
    DbBbObjectMapUnmarshaller _symbolUnmarshaller;

    /**
     * The first parameter is the course id, despite its name.
     */
    public LoadByCourseIdAndTitleQuery(Id id, String title)
    {
      _courseId = id;
      _title = title;
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sqlColumns = new StringBuilder();
      sqlColumns.append(OutcomeDefinitionScaleDbMap.MAP.getSelectColumnListSql("GT") + ", ");
      sqlColumns.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getSelectColumnListSql("GS"));

      StringBuilder sqlTables = new StringBuilder();
      StringBuilder sql = new StringBuilder();
      if (getBbDatabase().isOracle())
      {
        sqlTables.append(OutcomeDefinitionScaleDbMap.MAP.getTableName() + " GT" + ", ");
        sqlTables.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getTableName() + " GS");

        sql.append("select " + sqlColumns.toString());
        sql.append(" from " + sqlTables.toString());
        // Matching on both course and exact title; since every row then has the same title, the
        // effective ordering is lower_bound in descending order.
        sql.append(" where GT.crsmain_pk1 = ? and gt.title=? and ");
        sql.append("       GT.pk1 = GS.gradebook_translator_pk1 (+)");
        sql.append(" order by GT.title, GS.lower_bound desc");
      }
      else
      {
        sqlTables.append(OutcomeDefinitionScaleDbMap.MAP.getTableName() + " GT");
        sqlTables.append(" left join ");
        sqlTables.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getTableName() + " GS");
        sqlTables.append(" on (GT.pk1 = GS.gradebook_translator_pk1) ");

        sql.append("select " + sqlColumns.toString());
        sql.append(" from " + sqlTables.toString());
        sql.append(" where GT.crsmain_pk1 = ? and gt.title=? ");
        sql.append(" order by GT.title, GS.lower_bound desc");
      }

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      Bb5Util.setId(stmt, 1, _courseId);
      // The title is bound as a national-character string, with the database type passed so DbUtil
      // can choose the binding.
      DbUtil.setNString(stmt, 2, _title, _bbDatabase.isOracle());

      return stmt;
    }

    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // As in LoadByIdQuery, the unmarshallers are created once per query and bound to this
      // ResultSet.
      if (null == _scaleUnmarshaller)
      {
        _scaleUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionScaleDbMap.MAP, "GT");
        _scaleUnmarshaller.init(getContainer(), rst);
      }

      if (null == _symbolUnmarshaller)
      {
        _symbolUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionScaleSymbolDbMap.MAP,
            "GS");
        _symbolUnmarshaller.init(getContainer(), rst);
      }

      // the scale is unmarshalled once; each row adds one of its symbols
      if (null == _outcomeDefinitionScale)
      {
        // Only the first row creates a scale, and every symbol below is added to it regardless of
        // which GT row it came from.
        _outcomeDefinitionScale = (OutcomeDefinitionScale) _scaleUnmarshaller.unmarshall();
        addResult(_outcomeDefinitionScale);
      }

      OutcomeDefinitionScaleSymbol outcomeDefinitionScaleSymbol = (OutcomeDefinitionScaleSymbol) _symbolUnmarshaller.unmarshall();

      if (null != outcomeDefinitionScaleSymbol)
      {
        _outcomeDefinitionScale.addSymbol(outcomeDefinitionScaleSymbol);
      }
    }
  }

  // LoadByCourseId Query class
  private static class LoadByCourseIdQuery extends SelectQuery
  {
    /**
     * _scaleMap ties each scale id to the first scale object built for it, so that symbols on
     * later rows reach that same object.
     */
    Id _courseId = null;
    Map<Id, OutcomeDefinitionScale> _scaleMap = null;

    DbBbObjectMapUnmarshaller _scaleUnmarshaller;
    DbBbObjectMapUnmarshaller _symbolUnmarshaller;

    public LoadByCourseIdQuery(Id id)
    {
      _courseId = id;
      // The map is created here rather than lazily, because processRow calls it on every row.
      _scaleMap = new HashMap<Id, OutcomeDefinitionScale>();
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sqlColumns = new StringBuilder();
      sqlColumns.append(OutcomeDefinitionScaleDbMap.MAP.getSelectColumnListSql("GT") + ", ");
      sqlColumns.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getSelectColumnListSql("GS"));

      StringBuilder sqlTables = new StringBuilder();
      StringBuilder sql = new StringBuilder();
      if (getBbDatabase().isOracle())
      {
        sqlTables.append(OutcomeDefinitionScaleDbMap.MAP.getTableName() + " GT" + ", ");
        sqlTables.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getTableName() + " GS");

        sql.append("select " + sqlColumns.toString());
        sql.append(" from " + sqlTables.toString());
        sql.append(" where GT.crsmain_pk1 = ? and ");
        sql.append("       GT.pk1 = GS.gradebook_translator_pk1 (+)");
        // the ORDER BY clause is to accomodate the unmarshalling results
        sql.append(" order by GT.title, GS.lower_bound desc");

      }
      else
      {
        sqlTables.append(OutcomeDefinitionScaleDbMap.MAP.getTableName() + " GT");
        sqlTables.append(" left join ");
        sqlTables.append(OutcomeDefinitionScaleSymbolDbMap.MAP.getTableName() + " GS");
        sqlTables.append(" on (GT.pk1 = GS.gradebook_translator_pk1) ");

        sql.append("select " + sqlColumns.toString());
        sql.append(" from " + sqlTables.toString());
        sql.append(" where GT.crsmain_pk1 = ?");
        // the ORDER BY clause is to accomodate the unmarshalling results
        sql.append(" order by GT.title, GS.lower_bound desc");
      }

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      // The course primary key is the only bound parameter.
      Bb5Util.setId(stmt, 1, _courseId);

      return stmt;
    }

    protected void processRow(ResultSet rst) throws SQLException, PersistenceException
    {
      // Both unmarshallers are initialised once with the first row's ResultSet.
      if (null == _scaleUnmarshaller)
      {
        _scaleUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionScaleDbMap.MAP, "GT");
        _scaleUnmarshaller.init(getContainer(), rst);
      }

      if (null == _symbolUnmarshaller)
      {
        _symbolUnmarshaller = new DbBbObjectMapUnmarshaller(OutcomeDefinitionScaleSymbolDbMap.MAP,
            "GS");
        _symbolUnmarshaller.init(getContainer(), rst);
      }

      // A scale is unmarshalled on every row, but only the first object for each id is kept; the
      // copies built from later rows are discarded.
      OutcomeDefinitionScale outcomeDefinitionScale = (OutcomeDefinitionScale) _scaleUnmarshaller.unmarshall();

      // each scale is added once; later rows only contribute symbols
      if (!_scaleMap.containsKey(outcomeDefinitionScale.getId()))
      {
        // Example: a course with scale A (two symbols) and scale B (none) gives the rows A/s1,
        // A/s2, B/empty; A is added on the first row, the second row finds A in the map, and B is
        // added on the third row, giving the list [A, B].
        _scaleMap.put(outcomeDefinitionScale.getId(), outcomeDefinitionScale);
        addResult(outcomeDefinitionScale);
      }

      OutcomeDefinitionScaleSymbol outcomeDefinitionScaleSymbol = (OutcomeDefinitionScaleSymbol) _symbolUnmarshaller.unmarshall();

      if (null != outcomeDefinitionScaleSymbol)
      {
        // The symbol is placed by its own scale id rather than by this row's GT id; that id is
        // always in the map because the join condition makes it equal to GT.pk1, which was put
        // there above.
        _scaleMap.get(outcomeDefinitionScaleSymbol.getScaleId()).addSymbol(outcomeDefinitionScaleSymbol);
      }
    }
  }
}
