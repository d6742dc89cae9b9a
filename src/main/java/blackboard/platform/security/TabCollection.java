/*
 * Links navigation tabs to a domain and reads them back, using the domain id kept by
 * DomainCollection. Adding and removing each check that the given id is a Tab id, then call a
 * stored procedure with two input parameters, the domain id and the tab id, through runQuery.
 * Reads go through TabDAO rather than a procedure. Bulk removal is a loop over single removals.
 */
package blackboard.platform.security;

import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.navigation.impl.TabDAO;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.sql.Connection;
import java.util.List;

/**
 * A domain collection whose members are navigation tabs.
 */
public class TabCollection extends DomainCollection
{
  public TabCollection()
  {
    // Tags this collection with the Tab type for the base class.
    super(Type.Tab);
  }

  public void addTab(Id tabId)
  	throws PersistenceException, ValidationException
  {
    // Passes a null connection, leaving runQuery to choose the connection.
    addTab(tabId, null);
  }
  
  public void addTab(Id tabId, Connection con)
      throws PersistenceException, ValidationException
    {
      /*
       * Verify the parameter.
       */
      if (!tabId.getDataType().equals(Tab.DATA_TYPE))
      {
        // Thrown with no warnings before any database call, for example when a course id is passed
        // instead of a tab id.
        throw(new ValidationException());
      }

      // Creates the link; the two parameters below are added in the order domain, then tab.
      SimpleProcedureQuery query = new SimpleProcedureQuery("domain_tab_cr");
      query.addInputParameter(new DbIdMapping("domain_pk1",
                                              Domain.DATA_TYPE,
                                              "domain_pk1",
                                              DbMapping.Use.INPUT,
                                              DbMapping.Use.NONE,
                                              false),
                              getDomainId());
      query.addInputParameter(new DbIdMapping("tab_pk1",
                                              Tab.DATA_TYPE,
                                              "tab_pk1",
                                              DbMapping.Use.INPUT,
                                              DbMapping.Use.NONE,
                                              false),
                              tabId);
      // Runs on the caller's connection when one is given, so the insert can join the caller's
      // work.
      runQuery(query, con);
    }

  public void removeTab(Id tabId)
    throws PersistenceException, ValidationException
  {
    /*
     * Verify the parameter.
     */
    if (!tabId.getDataType().equals(Tab.DATA_TYPE))
    {
      throw(new ValidationException());
    }

    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_tab_rm");
    query.addInputParameter(new DbIdMapping("domain_pk1",
                                            Domain.DATA_TYPE,
                                            "domain_pk1",
                                            DbMapping.Use.INPUT,
                                            DbMapping.Use.NONE,
                                            false),
                            getDomainId());
    query.addInputParameter(new DbIdMapping("tab_pk1",
                                            Tab.DATA_TYPE,
                                            "tab_pk1",
                                            DbMapping.Use.INPUT,
                                            DbMapping.Use.NONE,
                                            false),
                            tabId);
    // Always runs with a null connection, unlike addTab, so a removal cannot share a caller's
    // connection.
    runQuery(query,null);
  }

  public List<Tab> getTabList()
  {
    // Both read methods pass the same domain id but use different TabDAO queries.
    return TabDAO.get().loadByDomainId(getDomainId());
  }

  public List<Tab> getTabsInCollection()
  {
    return TabDAO.get().loadByDomainCollId(getDomainId());
  }

  public void removeTabs(List<Tab> selectedTabs)
      throws PersistenceException, ValidationException
  {
    for (Tab tab : selectedTabs)
    {
      // Each tab is removed by its own call; an exception stops the loop, leaving tabs already
      // removed as they are.
      removeTab(tab.getId());
    }
  }
}
