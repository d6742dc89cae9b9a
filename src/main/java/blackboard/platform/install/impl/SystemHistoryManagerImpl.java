/*
 * Puts an entitlement check in front of the cached history: each getSystemHistory call first
 * requires system.administration.VIEW, then returns the list the DAO loaded when it was
 * constructed.
 */
package blackboard.platform.install.impl;

import blackboard.platform.install.SystemHistoryEntry;
import blackboard.platform.install.SystemHistoryManager;
import blackboard.platform.security.SecurityUtil;

import java.util.List;

public class SystemHistoryManagerImpl implements SystemHistoryManager
{

  private final SystemHistoryEntryDAO dao;

  public SystemHistoryManagerImpl()
  {
    this.dao = new SystemHistoryEntryDAO();
  }

  /**
   * Loads all system history entries
   */
  @Override
  public List<SystemHistoryEntry> getSystemHistory()
  {
    SecurityUtil.checkEntitlement("system.administration.VIEW");
    return dao.loadAll();
  }

}
