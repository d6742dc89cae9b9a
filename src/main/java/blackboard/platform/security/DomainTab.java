/*
 * Maps one row of the domain_tab table, pairing a domain id with a tab id. The persistence layer
 * fills both fields through the column annotations, and the accessors only read or replace them.
 */
package blackboard.platform.security;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.navigation.Tab;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * Associates a tab with a domain.
 *
 */
@Table("domain_tab")
public class DomainTab extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(DomainTab.class);
  
  /**
   * References a Domain row through domain_pk1; the setter stores whatever Id it is given, with no
   * check on it.
   */
  @Column("domain_pk1")
  @RefersTo(Domain.class)
  private Id _domainId;
  
  @Column("tab_pk1")
  @RefersTo(Tab.class)
  private Id _tabId;
  
  public Id getDomainId()
  {
    return _domainId;
  }
  
  public void setDomainId(Id domainId)
  {
    this._domainId = domainId;
  }
  
  public Id getTabId()
  {
    return _tabId;
  }
  
  public void setTabId(Id tabId)
  {
    this._tabId = tabId;
  }
}
