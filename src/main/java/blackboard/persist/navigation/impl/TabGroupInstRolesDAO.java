/*
 * Reads and deletes TabGroupInstRoles entries, which pair a tab group id with an institution role
 * id, using a map built from the annotations on that class. Entries can be listed from either side
 * of the pair, and all entries of one group can be deleted in a single query.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.TabGroupInstRoles;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

/**
 * DAO for a {@link TabGroupInstRoles}.
 * 
 */
public class TabGroupInstRolesDAO extends SimpleDAO<TabGroupInstRoles>
  {
  /**
   * Alias of the table in both select queries.
   */
  private static String TAB_GROUP_INST_ROLES = "TGI";

  public static TabGroupInstRolesDAO get()
    {
    return new TabGroupInstRolesDAO();
    }

  public TabGroupInstRolesDAO()
    {
    super(TabGroupInstRoles.class, "TabGroupInstRoles");
    }

  public DbObjectMap getMap()
    {
    DbObjectMap map = AnnotationMappingFactory.getMap(TabGroupInstRoles.class);
    return map;
    }

  /**
   * Lists every entry whose tabGroupId equals the given id.
   */
  public List<TabGroupInstRoles> loadByTabGroupId(Id tabGroupId)
    {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_GROUP_INST_ROLES);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("tabGroupId", tabGroupId));
    List<TabGroupInstRoles> tabGroupInstRoles = getDAOSupport().loadList(q);
    return tabGroupInstRoles;
    }

  /**
   * Same as loadByTabGroupId, but matches on the institution role side of the pair.
   */
  public List<TabGroupInstRoles> loadByInstRoleId(Id institutionRoleId)
    {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_GROUP_INST_ROLES);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("institutionRoleId", institutionRoleId));
    List<TabGroupInstRoles> tabGroupInstRoles = getDAOSupport().loadList(q);
    return tabGroupInstRoles;
    }

  /**
   * Deletes all institution role entries of the given tab group.
   *
   * @param groupId The id of the tab group
   */

  public void deleteByGroupId(Id groupId)
    {
    // The delete query has no alias and removes every entry of the group in one statement.
    SimpleDeleteQuery q = new SimpleDeleteQuery(getMap());
    q.addWhere("tabGroupId", groupId);
    getDAOSupport().delete(q);
    }
  }
