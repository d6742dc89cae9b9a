package blackboard.platform.security.impl;

import blackboard.persist.Container;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.AbstractDbMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.security.DomainCollection;
import blackboard.util.ReflectionUtil;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DomainCollectionDbMapping is based on AbstractDbMapping but leverages mapping behind the scenes to
 * make mapping easier.  Columns have different name patterns depending on the type of the collection
 * (course, org, etc), as well as different flavors of boolean values.  So there's no "script" mapping
 * for an Inclusion object. But we can build up a list of logical mappings to leverage.  It's as if
 * AbstractDbMapping were an AbstractListDbMapping (which doesn't exist)... To any calling method, it 
 * looks like there's just one mapping, but internally, multiple mappings "get the job done."
 */
public class DomainCollectionDbMapping extends AbstractDbMapping
{
  // The kind of collection the mapping deals with.
  protected DomainCollection.Type _collType;
  
  // The column prefix used to find everything...
  protected String _prefix;
  
  // Maps type enum to prefix.
  protected static final Map<DomainCollection.Type, String> _prefixMap = 
      new HashMap<DomainCollection.Type, String>();
  static
  {
    _prefixMap.put(DomainCollection.Type.Course, "crs");
    _prefixMap.put(DomainCollection.Type.Organization, "org");
    _prefixMap.put(DomainCollection.Type.User, "usr");
    _prefixMap.put(DomainCollection.Type.Tab, "tab");
    _prefixMap.put(DomainCollection.Type.Module, "mod");
  }
  
	// 
	// The DbMappings used to create the bigger picture.
	// 
  protected List<DbMapping> _mappingList = new ArrayList<DbMapping>();
  
  public DomainCollectionDbMapping(String name, DomainCollection.Type type)
  {
    super(name, Use.INPUT, Use.INPUT, false);
    _collType = type;
    // A type missing from _prefixMap yields a null prefix, producing column names like
    // "null_include_crit".
    _prefix = _prefixMap.get(type);
  
    // For Course the columns are crs_include_crit, crs_check_availability_ind,
    // crs_check_availability_val and crs_check_list_ind.
    _mappingList.add(new DbJavaEnumMapping("includeObjects", 
    		_prefix + "_include_crit", Use.INPUT, Use.INPUT, 
    		DomainCollection.Include.values()));
    
    _mappingList.add(new DbBooleanMapping("checkAvailability",
    		_prefix + "_check_availability_ind", Use.INPUT, Use.INPUT, false));
    
    _mappingList.add(new DbBooleanMapping("availabilityValue",
        _prefix + "_check_availability_val", Use.INPUT, Use.INPUT, false));
    
    _mappingList.add(new DbBooleanMapping("checkList",
    		_prefix + "_check_list_ind", Use.INPUT, Use.INPUT, false));
  }

  protected DomainCollection getCollectionInstance()
  {
    return DomainCollection.Type.getCollectionInstance(_collType);
  }

  /**
   * @see blackboard.persist.impl.mapping.DbMapping#getColumns()
   */
  public String[] getColumns()
  {
    List<String> list = new ArrayList<String>();
    for(DbMapping mapping : _mappingList)
    {
      // Sub-mappings not written on both insert and update are skipped here and in marshall, so
      // column order and parameter count stay aligned.
      if((mapping.getUpdateUse() == Use.NONE) || (mapping.getInsertUse() == Use.NONE))
        continue;
      String[] cols = mapping.getColumns();
      // Each sub-mapping maps one column, so only the first name is taken.
      list.add(cols[0]); // We only care about the one column in the result.
    }
    return list.toArray(new String[list.size()]);
  }

  /**
   * @see blackboard.persist.impl.mapping.DbMapping#marshall(blackboard.persist.Container, 
   *   java.sql.PreparedStatement, int, java.lang.Object)
   */
  public int marshall(Container container, PreparedStatement stmt, int nStartPos,
      Object obj) throws SQLException, PersistenceException
  {
    // Counts the parameters actually bound; the caller advances its position by the returned
    // value.
    int i = 0;
    for(DbMapping mapping : _mappingList)
    {
      if((mapping.getUpdateUse() == Use.NONE) || (mapping.getInsertUse() == Use.NONE))
        continue;
      String propertyName = mapping.getName();
      // Each sub-mapping reads its value from the bean property of the same name on obj.
      mapping.marshall(container, stmt, nStartPos + i, 
          ReflectionUtil.getPropertyValue(propertyName, obj));
      i++;
    }
    return i;
  }

  /**
   * @see blackboard.persist.impl.mapping.DbMapping#registerOutParameter(java.sql.CallableStatement, int)
   */
  public void registerOutParameter(CallableStatement stmt, int nStartPos)
  {
  }

  /**
   *
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.CallableStatement, int)
   */
  @Override
  public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
  {
    // Stored procedure output is not supported for this mapping, so nothing is read back.
    return null; // We only care about results.
  }

  /**
   * @see blackboard.persist.impl.mapping.DbMapping#unmarshall(blackboard.persist.Container, java.sql.ResultSet, java.lang.String)
   */
  public Object unmarshall(Container container, ResultSet rst, String strTableAlias) 
  throws SQLException, PersistenceException
  {
    // A fresh collection of the matching type is built and filled from every sub-mapping,
    // including ones skipped for writing.
    DomainCollection dc = getCollectionInstance();
    for(DbMapping mapping : _mappingList)
    {
      String propertyName = mapping.getName();
      Object value = mapping.unmarshall(container, rst, strTableAlias);
      ReflectionUtil.setPropertyValue(propertyName, dc, value);
    }
    return dc;
  }
}
