/*
 * Builds and runs a SELECT over a primary table plus any number of joined tables, each named by an
 * alias. Joins are kept in insertion order, keyed by their joined alias, and each Join holds its
 * own Criteria for its ON clause, which is rendered through a JoinType format string. generateSql
 * builds the column list from the primary table and from every join marked for the select, lists
 * all joined tables after FROM, passes the text to QuerySupport, and adds GROUP BY when any map is
 * an AggregateObjectMap. bind supplies parameters in the same order those parts appear in the SQL.
 * Rows are read either by the primary table's unmarshaller alone, in single-object mode, or by a
 * chain with one unmarshaller per selected table, whose List result passes through transformRow.
 */
package blackboard.persist.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AggregateObjectMap;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.MappingUtils;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Bindable;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriteriaSource;
import blackboard.platform.query.QuerySupport;
import blackboard.platform.query.Reference;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleJoinQuery extends SelectQuery implements Bindable
{
  /**
   * Each syntax takes the table name, the alias and the ON condition, in that order, which is the
   * argument order createSql passes to String.format.
   */
  public enum JoinType { 
    Inner("INNER JOIN %s %s ON %s"), 
    LeftOuter("LEFT OUTER JOIN %s %s ON %s"), 
    RightOuter("RIGHT OUTER JOIN %s %s ON %s"), 
    FullOuter("FULL OUTER JOIN %s %s ON %s");
    
    private JoinType(String joinSyntax)
    {
      _joinSyntax=joinSyntax;
    }
    protected String getJoinSyntax()
    {
      return _joinSyntax;
    }
    private String _joinSyntax=null;
  }
  
  
  public SimpleJoinQuery(DbObjectMap map, String alias)
  {
    // Every map is looked up and registered by alias, and getMapByAlias compares against the
    // primary alias, so a null alias here would break those lookups.
    if(alias == null)
      throw new IllegalArgumentException("Join queries REQUIRE an alias on every table.");
    _primaryMap = map;
    _primaryAlias = alias;
    _distinct=false;
    // Turns on GROUP BY in generateSql; addJoin can also set it later, but nothing clears it.
    _aggregation = _primaryMap instanceof AggregateObjectMap;
    getQuerySupport().getDbMappingQueryContext().registerMap(_primaryAlias, map);
  }
  
  public SimpleJoinQuery(DbObjectMap map, String alias, boolean useColumnAliases)
  {
    this(map, alias);
    setUseColumnAliases(useColumnAliases);
  }
  
  public boolean getDistinct()
  {
    return _distinct;
  }
  public void setDistinct(boolean dist)
  {
    _distinct=dist;
  }

  protected void setUseColumnAliases(boolean b)
  {
    _useColumnAliases = b;
  }
  
  public boolean isSingleObject()
  {
    return _singleObject;
  }
  
  public void setSingleObject(boolean singleObject)
  {
    // Single-object mode returns only the primary unmarshaller, so it cannot coexist with joins in
    // the select; addJoin and createDefaultUnmarshaller enforce the same rule from the other side.
    if(containsJoinsInSelect())
      throw new IllegalStateException("This query already contains joins in the select clause.  You can not set it to return a single object.");
    _singleObject = singleObject;
  }

  /**
   * Add a new map to the list of maps used for the select clause.  This map will
   * be written with a different set of database columns.  The key is the table alias.  Otherwise
   * the join map will be used in the select as well as the criteria.
   * @throws IllegalArgumentException if no table is registered under the alias
   */
  public void addSelectMap(String alias, DbObjectMap map) throws IllegalArgumentException
  {
    // The replacement map only changes the selected columns and unmarshaller; the criteria still
    // resolve through getMapByAlias, which returns the original join map.
    if(getMapByAlias(alias) == null)
      throw new IllegalArgumentException(alias);
    _selectMaps.put(alias, map);
  }
  
  public DbMapping getDbMapping(String alias, String attribute)
  {
    return getMapByAlias(alias).getMapping(attribute);
  }

  /**
   * Returns null for an alias that is neither the primary alias nor a joined one.
   */
  protected DbObjectMap getMapByAlias(String alias) 
  {
    if(alias.equals(_primaryAlias))
      return _primaryMap;
    else
    {
      Join join = _joins.get(alias);
      return join == null ? null : join.getJoinedMap();
    }
  }
  
  protected DbObjectMap getSelectMapByAlias(String alias)
  {
    DbObjectMap map = _selectMaps.get(alias);
    return (map == null)? getMapByAlias(alias) : map;
  }
  
  /**
   * @param joinedMapping ID for the joined table
   * @param primaryMapping ID for the primary table
   */
  public Join addJoin(JoinType joinType, DbObjectMap joinedMap, String joinedAlias, String joinedMapping, String primaryMapping, boolean includeInSelect)
  {
    Join join = addJoin(joinType, joinedMap, joinedAlias, includeInSelect);
    // Builds the ON condition as joinedMapping = primaryMapping, with the Reference resolving
    // primaryMapping against the query's primary alias.
    join.getCriteria().add(join.getCriteria().equal(joinedMapping, new Reference(_primaryAlias, primaryMapping)));
    return join;
  }
  
  /**
   * @param joinedMapping ID for the joined table
   * @param primaryAlias alias of an already joined table to join against
   * @param primaryMapping ID for the primary table
   */
  public Join addJoin(JoinType joinType, DbObjectMap joinedMap, String joinedAlias, String joinedMapping, String primaryAlias, String primaryMapping, boolean includeInSelect)
  {
    // The four-argument overload only looks in _joins, so primaryAlias must name an earlier join;
    // passing the query's own primary alias throws, because the primary table is never stored in
    // _joins.
    Join join = addJoin(joinType, joinedMap, joinedAlias, primaryAlias, includeInSelect);
    join.getCriteria().add(join.getCriteria().equal(joinedMapping , new Reference(primaryAlias, primaryMapping)));
    return join;
  }
  
  public Join addJoin(JoinType joinType, DbObjectMap joinedMap, String joinedAlias, boolean includeInSelect)
  {
    // The Join starts with empty criteria, so the caller adds the ON condition through
    // getCriteria.
    Join join = new Join(joinType, joinedMap, joinedAlias, _primaryMap, _primaryAlias, includeInSelect);
    addJoin(join);
    return join;
  }
  
  public Join addJoin(JoinType joinType, DbObjectMap joinedMap, String joinedAlias, String primaryAlias, boolean includeInSelect){
  
    Join primaryJoin = _joins.get(primaryAlias);
    
    if(primaryJoin == null)
      throw new IllegalArgumentException("Primary join '" + primaryAlias + "' has not been made yet.");
    
    // The new join's primary side is the earlier join's table and alias, chaining the join onto
    // it.
    Join join = new Join(joinType, joinedMap, joinedAlias, primaryJoin.getJoinedMap(), primaryJoin.getJoinedAlias(), includeInSelect);
    addJoin(join);
    return join;
  }
  
  public String toString()
  {
    return getSqlQuery();
  }
  
  
  public class Join implements CriteriaSource, Bindable
  {
    private Join(JoinType joinType, DbObjectMap joinedMap, String joinedAlias, DbObjectMap primaryMap,  String primaryAlias, boolean includeIsSelect){
      _joinType=joinType;
      _primaryMap = primaryMap;
      _primaryAlias = primaryAlias;
      _joinedMap = joinedMap;
      _joinedAlias = joinedAlias;
      _includeInSelect = includeIsSelect;
      // Criteria are scoped to the joined alias, or to the table name when no alias is given.
      _criteria = getQuerySupport().getQueryContext().createCriteria(joinedAlias == null ? joinedMap.getTableName() : joinedAlias);
    }
    
    public DbObjectMap getPrimaryMap()
    {
      return _primaryMap;
    }
    public DbObjectMap getJoinedMap()
    {
      return _joinedMap;
    }
    public String getPrimaryAlias()
    {
      return _primaryAlias;
    }
    public String getJoinedAlias()
    {
      return _joinedAlias;
    }
    public boolean isInSelect()
    {
      return _includeInSelect;
    }
    public Criteria getCriteria()
    {
      return _criteria;
    }
    
    private String createSql()
    {
      // For example, Inner with table "users", alias "u" and criteria text "u.id = c.user_id"
      // yields "INNER JOIN users u ON u.id = c.user_id".
      return String.format(_joinType.getJoinSyntax(), _joinedMap.getTableName(), _joinedAlias, _criteria.generateSql());
    }
    public String toString()
    {
      return createSql();
    }
    
    private JoinType _joinType=null;
    private DbObjectMap _primaryMap=null;
    private String _primaryAlias=null;
    private DbObjectMap _joinedMap=null;
    private String _joinedAlias=null;
    private boolean _includeInSelect=true;
    private Criteria _criteria=null;
    @Override
    public void bind(PreparedStatement stmt, BindIndex index) throws SQLException
    {
      // The joined map's parameters come before the ON criteria, matching the table-then-ON order
      // in createSql.
      if(getJoinedMap() instanceof Bindable)
        ((Bindable)getJoinedMap()).bind(stmt, index);
      getCriteria().bind(stmt, index);
    }
  }  
  
  protected String getPrimaryAlias()
  {
    return _primaryAlias;
  }
  protected DbObjectMap getPrimaryMap()
  {
    return _primaryMap;
  }
  protected Map<String,Join> getJoins()
  {
    return _joins;
  }
  
  protected DbUnmarshaller createUnmarshaller()
  {
    return createDefaultUnmarshaller();
  }
  
  protected DbUnmarshaller getUnmarshaller()
  {
    // Nothing is cached: with no explicit unmarshaller set, each call builds a fresh one.
    return _unmarshaller == null ? createUnmarshaller() : _unmarshaller;
  }
  
  public void setUnmarshaller(DbUnmarshaller unmarshaller)
  {
    _unmarshaller = unmarshaller;
  }
  
  private void addUnmarshaller(DbUnmarshaller um, ChainedDbUnmarshaller chain)
  {
    if (um == null)
      return;
    
    chain.add(um);
  }
  
  private boolean containsJoinsInSelect()
  {
    for(Join join : _joins.values())
      if(join.isInSelect())
        return true;
    return false;
  }
  
  protected final DbUnmarshaller createDefaultUnmarshaller() {
    // Guards against a query switched to single-object mode through a path that skipped the check
    // in setSingleObject.
    if(isSingleObject() && containsJoinsInSelect())
      throw new IllegalStateException("This query is set to return a single object but there are joins in the select clause.");
    
    DbUnmarshaller primary = getSelectMapByAlias(_primaryAlias).getUnmarshaller(_primaryAlias);
    if(isSingleObject())
      return primary;
    else
    {
      // The chain holds the primary table first, then each selected join in insertion order,
      // matching the column order written by generateSql.
      ChainedDbUnmarshaller chain = new ChainedDbUnmarshaller();
      addUnmarshaller(primary, chain);
      for(Join join : _joins.values())
        if(join.isInSelect())
          addUnmarshaller(getSelectMapByAlias(join.getJoinedAlias()).getUnmarshaller(join.getJoinedAlias()), chain);
      return chain;
    }
  }
  
  protected void processRow(ResultSet rst) throws SQLException, PersistenceException
  {
    DbUnmarshaller um = getUnmarshaller();
    um.init(_container, rst);
    Object o = um.unmarshall();
    // A List result, such as the one a chain produces, goes through the transformRow hook, which
    // returns it unchanged unless a subclass overrides it.
    if(o instanceof List){
      o = transformRow((List<Object>)o);
    }
    // A null result adds nothing, so no placeholder entry is added for that row.
    if(o != null)
      addResult(o);
  }

  private void bindMappings(DbObjectMap map, PreparedStatement stmt, BindIndex index) throws SQLException{
    for(DbMapping mapping : map.getMappingList()){
      if(mapping instanceof Bindable)
        ((Bindable)mapping).bind(stmt, index);
    }
  }
  
  public void bind(PreparedStatement stmt, BindIndex index) throws SQLException
  {
    // Binds the primary map's mapping parameters, then the primary map itself, then each join in
    // insertion order, and finally QuerySupport's own criteria.
    bindMappings(getPrimaryMap(), stmt, index);
    if(getPrimaryMap() instanceof Bindable)
      ((Bindable)getPrimaryMap()).bind(stmt, index);
    for(Join join : getJoins().values())
      join.bind(stmt, index);
    getQuerySupport().bind(stmt, index);
  }
  
  protected Statement prepareStatement(Connection con) throws SQLException {
    String query = getSqlQuery();
    PreparedStatement stmt = con.prepareStatement(query);
    // A new BindIndex starts counting afresh for each prepared statement.
    bind(stmt, new BindIndex());
    return stmt;
  }
  
  private void addGroupings(DbObjectMap map, String alias, StringBuilder groupings) {
    // For aggregate maps only the simple mappings are grouped, so the aggregated columns stay out
    // of GROUP BY.
    List<DbMapping> list = map instanceof AggregateObjectMap ? ((AggregateObjectMap) map).getSimpleMappingList() : map.getMappingList();
    groupings.append(MappingUtils.getSelectColumnListSql(list, alias, getBbDatabase(), false, true));
  }

  public String getSqlQuery()
  {
    return generateSql(true);
  }
  public String getSqlQueryNoColumnDuplicate(){
    return generateSql(false);
  }
  
  protected String generateSql(boolean allowDuplicate)
  {
    String distinctStr = "";
    if(_distinct){
      distinctStr = "DISTINCT ";
    }
    String sql = "SELECT " + distinctStr + "%s FROM %s";
    
    StringBuilder columns = new StringBuilder();
    StringBuilder tables = new StringBuilder();
    StringBuilder groupings = new StringBuilder();
    
    String primaryTableName = _primaryMap.getTableName();
    
    columns.append(MappingUtils.getSelectColumnListSql(getSelectMapByAlias(_primaryAlias).getMappingList(), _primaryAlias, getBbDatabase(), _useColumnAliases, allowDuplicate));
    // A comma goes before the first join's columns only when the primary table wrote any columns.
    boolean addComma = StringUtil.notEmpty(columns.toString());

    
    tables.append(primaryTableName);
    if (_primaryAlias != null)
    {
      tables.append(" ");
      tables.append(_primaryAlias);
    }
    
    if(_aggregation) {
      addGroupings(_primaryMap, _primaryAlias, groupings);
    }
    
    // Joins are visited in insertion order, so the columns and the FROM text follow the order of
    // the addJoin calls.
    for(Join join : _joins.values()){
      if(join.isInSelect())
      {
        DbObjectMap map = join.getJoinedMap();
        String alias = join.getJoinedAlias();
        
        if(addComma) {
            columns.append(", ");
        }
        addComma = true;
        columns.append(MappingUtils.getSelectColumnListSql(getSelectMapByAlias(alias).getMappingList(), alias, getBbDatabase(), _useColumnAliases, allowDuplicate));
        
        if(_aggregation) {
          groupings.append(", ");
          addGroupings(map, alias, groupings);
        }
      }
      // Every join goes into FROM whether or not its columns are selected; isInSelect only
      // controls the column list and grouping.
      tables.append(" ");
      tables.append(join);
    }
    
    sql = String.format(sql, columns.toString(), tables.toString());       
    QuerySupport qs = getQuerySupport();
    
    // QuerySupport receives the assembled SELECT ... FROM text and returns the statement it
    // produces from it.
    String sqlString = qs.generateSql(sql);
    
    if(_aggregation) {
      // GROUP BY is added after whatever QuerySupport returns, so it comes last in the final text.
      sqlString += " GROUP BY " + groupings;
    }
    
    return sqlString;
    
  }
  
  protected void addJoin(Join join)
  {
    if(isSingleObject() && join.isInSelect())
      throw new IllegalStateException("This query is set to return a single object.  You can not add a join to the select clause.");
    
    // A repeated alias replaces the earlier join but, because the map is a LinkedHashMap, keeps
    // that alias's original position.
    _joins.put(join.getJoinedAlias(), join);
    // Once any aggregate map is joined, the flag stays true for the rest of the query's life.
    _aggregation |= join.getJoinedMap() instanceof AggregateObjectMap;
    getQuerySupport().getDbMappingQueryContext().registerMap(join.getJoinedAlias(), join.getJoinedMap());  
  }  
  
  /**
   * Hook for subclasses to reshape the per-row list of objects; by default it returns the list as
   * is.
   */
  protected Object transformRow(List<Object> objects){
    return objects;
  }
  
  private DbObjectMap _primaryMap=null;
  private String _primaryAlias=null;
  /**
   * Insertion order drives the column order, FROM order, bind order and unmarshaller order
   * together.
   */
  private Map<String,Join> _joins = new LinkedHashMap<String,Join>();
  private DbUnmarshaller _unmarshaller=null;
  private boolean _distinct = false;
  /**
   * When true, the column list uses column aliases; the three-argument constructor can turn this
   * off.
   */
  private boolean _useColumnAliases = true;
  private boolean _aggregation=false;
  private boolean _singleObject=false;
  /**
   * Holds select-only replacement maps keyed by alias; getSelectMapByAlias falls back to the join
   * map when no replacement exists.
   */
  private final Map<String, DbObjectMap> _selectMaps=new HashMap<String, DbObjectMap>();
}
