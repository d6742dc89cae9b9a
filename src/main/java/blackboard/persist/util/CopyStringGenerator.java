/*
 * Works out the next free copy name for a value stored in one attribute of a DbObjectMap. The
 * constructor builds one query that selects only that attribute where it looks like "value (n)"
 * but not "value (n) (m)". getNextIndex runs that query, and processResults keeps the largest n it
 * can parse. getNextValue appends " (n+1)" to the value, fitting the result within a character
 * limit when one was given.
 */
package blackboard.persist.util;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.util.StringUtil;

import java.sql.SQLException;

/**
 * Generates strings that provide copies of other strings.
 * Example: for "Old", getNextValue() returns "Old (1)" when no copy exists yet
 * and "Old (2)" when "Old (1)" is already stored
 *
 */
public class CopyStringGenerator
{
  /**
   * Preset length limits of 100, 255 and 1000 characters for the int-based constructor.
   */
  public enum MaxChars {
    SHORT(100), 
    MEDIUM(255), 
    LONG(1000);
    
    private int _maxChars;
    
    private MaxChars(int maxChars) { _maxChars = maxChars; }
    
    public int getInt() { return _maxChars; }
  }

  
  // class to perform query
  private class NextValueQuery extends SimpleJoinQuery
  {
    public NextValueQuery(DbObjectMap map, String alias)
    {
      super(map, alias);
    }

    @SuppressWarnings("unchecked")
    protected void processResults() throws SQLException, 
      PersistenceException
    {
      int num;
      String value;
      int startParen, endParen;
      
      String numStr;
      
      // The last '(' and the last ')' bound the number, so "Old (12)" gives 12; a match such as
      // "Old (x)" fails to parse, is logged at debug level and is ignored.
      while (getResultSet().next())    {
        DbMapping mapping = _map.getMapping(_attribute);
        value = (String) mapping.unmarshall(getContainer(),
                                                 getResultSet(),
                                                 QUERY_ALIAS);
        if (value != null)
        {
          // find last index of '(' and > the index of ')'
          startParen = value.lastIndexOf('(');
          endParen = value.lastIndexOf(')');
          if (startParen != -1 && endParen > startParen)  {
            // grab the number inside
            numStr = value.substring(startParen + 1,
                                                  endParen);
            try  {
              num = Integer.parseInt(numStr);
              _max = Math.max(_max, num);
            }
            catch (NumberFormatException err)  {
              LogServiceFactory.getInstance().logDebug(err.getMessage(), err);
            }
          }
        }
       }
     }

    /**
     * Starts at zero, so when nothing matches the next index is 1. It is never reset, so running
     * the same query again keeps the highest number seen so far.
     */
    private int _max = 0;
  }
  
  // initialize data members
  private void init(DbObjectMap map, String attribute, String value, 
    int maxChars)
  {
    _map = map;
    _attribute = attribute;
    _searchValue = value;
    _maxChars = maxChars;
  }
  
  public CopyStringGenerator(DbObjectMap map, String attribute, String value)
  {
    // -1 marks no limit; getNextValue only truncates when the limit is positive.
    init(map, attribute, value, -1);
    _query = getConstructedQuery(value);
  }

  public CopyStringGenerator(DbObjectMap map, String attribute, String value,
                             int maxChars)
  {
    init(map, attribute, value, maxChars);
    int lengthAdjustment = 3;
    
    // length of the shortest index suffix, " (1)"
    int sampleIndexStringLength = getNextIndexString(1).length();
    
    // When the value leaves too little room for a suffix, the search base is cut by three suffix
    // lengths. Example: maxChars 100 and a 98-character value give 98 >= 96, so truncate is asked
    // for 98 - 12 = 86 characters, and copies are counted against that shorter base.
    if (value.length() >= (maxChars - sampleIndexStringLength))
    {
      int numberOfCharsToTruncate = sampleIndexStringLength * lengthAdjustment;
      _searchValue = 
        StringUtil.truncate(value, value.length() - numberOfCharsToTruncate, false);
    }

    _query = getConstructedQuery(_searchValue);
  }

  public CopyStringGenerator(DbObjectMap map, String attribute, String value,
                             MaxChars maxChars)
  {
    this(map, attribute, value, maxChars.getInt());
  }

  private NextValueQuery getConstructedQuery(String value)
  {
    NextValueQuery nvq = new NextValueQuery(getFilteredMap(), QUERY_ALIAS);
    Criteria crit = nvq.getCriteria();
    // match "value (n)" but not "value (n) (m)"
    crit.add(crit.like(_attribute, 
                            getSearch(value), true));
    crit.add(crit.not(crit.like(_attribute, 
                                     getNotSearch(value), true)));
    return nvq;
  }

  protected String getSearch(String value)
  {
    // '%' is the SQL LIKE wildcard, so "Old (%)" matches "Old (3)" and also non-numeric suffixes,
    // which processResults skips.
    return value + " (%)";
  }

  protected String getNotSearch(String value)
  {
    // Excludes copies of copies such as "Old (1) (2)", whose last number belongs to a different
    // base.
    return value + " (%) (%)";
  }

  private FilteredDbObjectMap getFilteredMap()
  {
    return new FilteredDbObjectMap(_map, new String[] { _attribute });
  }

  public final SimpleJoinQuery getSelectQuery()
  {
    return _query;
  }

  public final int getNextIndex() throws PersistenceException
  {
    BbPersistenceManager bpm =
      PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    bpm.runDbQuery(_query);
    // Example: stored "Old (1)" and "Old (4)" give a maximum of 4, so the next index is 5.
    return _query._max + 1;
  }

  protected String generateNextValue(String value, int nextIndex)
  {
    return value + getNextIndexString(nextIndex);
  }

  protected String getNextIndexString(int nextIndex)
  {
    return " (" + nextIndex + ')';
  }
  
  public final String getNextValue() throws PersistenceException
  {
    int next = getNextIndex();
    if (_maxChars > 0)
    {
      return StringUtil.truncateAndAppend(_maxChars, _searchValue,                                           
                                    getNextIndexString(next));
    }
    else
    {
      return generateNextValue(_searchValue, next);
    }
  }

  private final NextValueQuery _query;
  private DbObjectMap _map;
  private String _attribute;
  private String _searchValue;
  private int _maxChars;
  /**
   * This alias names the query's table and is also used by the unmarshall call in processResults,
   * so the two must match.
   */
  public static final String QUERY_ALIAS = "a";
}
