package blackboard.platform.security;

import blackboard.persist.DataType;

/**
 * Contains a iew and aggregate of domain admins assigned to this domain.
 *
 */
public class DomainStatistics extends Domain
{
  public static final DataType DATA_TYPE = new DataType(DomainStatistics.class);
  
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  public DomainStatistics()
  {
    super();
    // -1 marks a count that was never loaded, so it can be told apart from a domain with zero
    // admins.
    _bbAttributes.setInteger(DomainDef.ADMIN_COUNT, -1);
  }

  /**
   * Number of admins for this domain.
   * @return int
   */
  public int getAdminCount() 
  {
    // Reads the value stored under ADMIN_COUNT, which stays -1 unless it is loaded.
    return _bbAttributes.getInteger(DomainDef.ADMIN_COUNT);
  }
}
