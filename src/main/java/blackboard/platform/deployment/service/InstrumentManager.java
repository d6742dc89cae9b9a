package blackboard.platform.deployment.service;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.InstrumentType;

import java.sql.Connection;
import java.util.List;

/**
 * Standard interface for all instrument-specific business logic. This can be used
 * by callers when the type of instrument is known
 */
public interface InstrumentManager
{
  /**
   * Fields usable as search criteria for loadByUserId; getName returns the enum constant name,
   * such as "InstantEvalInd".
   */
  public static enum SearchField
  {
    Name, Description, InstantEvalInd;
    
    public String getName()
    {
      return name();
    }
  }
  
  /**
   * Loads an instrument from the given instrumentKey and extension 
   * connection.
   * 
   * @param instrumentKey
   * @param extensionConn
   * @return
   */
  Instrument loadByInstrumentKey(String instrumentKey, Connection extensionConn);
  
  /**
   * Loads the given user's instruments
   * 
   * @param userId
   * @param searchField - the field to search
   * @param searchOperator - equals, starts with, ends with, etc
   * @param searchValue
   * @return
   */
  List<Instrument> loadByUserId(Id userId, SearchField searchField, SearchOperator searchOperator, String searchValue);
  
  /**
   * Returns the instrument type that this manager supports
   * 
   * @return
   */
  InstrumentType getInstrumentType();
  
  /**
   * Returns true if this manager handles the given instrument type
   * 
   * @param instrumentType
   * @return
   */
  boolean canHandle(InstrumentType instrumentType);
}
