/*
 * Keeps the members of advanced lists, whose definitions pick users by criteria. createMembers
 * runs the definition's criteria as one user query and persists a recipient row for each selected
 * user under the id of the definition's current materialised list. loadByMLId reads those rows
 * back as members, and getMembers loads them and drops duplicates by the tolerance given.
 * getPrematerializedMembers and countMembers run the same selection without storing anything.
 * Persistence failures are rethrown as ListManagementException, which no method here declares, so
 * it reaches callers unchecked.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.listmanager.AdvancedListDefinition;
import blackboard.platform.listmanager.ListCriterion;
import blackboard.platform.listmanager.MaterializedListMember;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.service.AdvancedMLMemberManager;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.listmanager.service.RecipientDbLoader;
import blackboard.platform.listmanager.service.RecipientDbPersister;
import blackboard.platform.listmanager.service.RecipientImpl;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Members of advanced lists, whose definitions select users by criteria on user attributes
 * (every criterion must hold). A materialised list keeps its members as deployment_recipient rows.
 */
public class AdvancedMLMemberManagerImpl implements AdvancedMLMemberManager
{
  /** The list type key (extension id) of advanced lists. */
  public static final String ADVANCED_TYPE_KEY = "blackboard.caliper.AdvancedMLMemberManager";

  /**
   * Turns each recipient row of the list into a member that carries the given list id, in the
   * order the loader returns them; getMembers passes a null connection here.
   */
  public List<AdvancedMLMember> loadByMLId(Id mlId, Connection connection)
  {
    try
    {
      List<AdvancedMLMember> members = new ArrayList<AdvancedMLMember>();
      for (Recipient r : RecipientDbLoader.Default.getInstance().loadByListId(mlId, connection))
      {
        members.add(new AdvancedMLMember(mlId, r.getUserId(), r.getCourseId(), r.getEmailAddress()));
      }
      return members;
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error loading list members", e);
    }
  }

  /**
   * The options are not read, and members come from the stored rows rather than a fresh selection,
   * so they reflect the users chosen when the list was materialised.
   */
  public List<MaterializedListMember> getMembers(Id mlId, DeployableInstrument.DuplicationTolerance courseTolerance,
                                                 DeployableInstrument.DeploymentOptions[] options)
      throws PersistenceException
  {
    return scrub(loadByMLId(mlId, null), courseTolerance);
  }

  /** Stores the users the definition selects now as the members of its current materialised list. */
  public void createMembers(AdvancedListDefinition listDef, Connection connection)
  {
    // Read before the try, so a definition without a current materialised list fails here before
    // any row is written.
    Id mlId = listDef.getCurrentMaterializedList().getId();
    try
    {
      RecipientDbPersister persister = RecipientDbPersister.Default.getInstance();
      // The selection runs on the same connection as the inserts; the course id is never set, so
      // stored members carry no course.
      for (User user : selectUsers(listDef, connection))
      {
        RecipientImpl recipient = new RecipientImpl();
        recipient.setParentListId(mlId);
        recipient.setUserId(user.getId());
        recipient.setEmailAddress(user.getEmailAddress());
        persister.persist(recipient, connection);
      }
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error creating list members", e);
    }
    catch (ValidationException e)
    {
      throw new ListManagementException("Error creating list members", e);
    }
  }

  /**
   * Counts by building the whole prematerialised member list, so each call costs a full user
   * query.
   */
  public int countMembers(AdvancedListDefinition list, DeployableInstrument.DuplicationTolerance tolerance,
                          DeployableInstrument.DeploymentOptions[] options)
  {
    return getPrematerializedMembers(list, tolerance, options).size();
  }

  /** The members the definition would have if it were materialised now. */
  public List<MaterializedListMember> getPrematerializedMembers(AdvancedListDefinition list,
                                                                DeployableInstrument.DuplicationTolerance tolerance,
                                                                DeployableInstrument.DeploymentOptions[] options)
  {
    List<AdvancedMLMember> members = new ArrayList<AdvancedMLMember>();
    for (User user : selectUsers(list, null))
    {
      // No list or course id exists before materialisation, so under Entity tolerance every key in
      // scrub ends in "/null", and both tolerances keep each selected user once.
      members.add(new AdvancedMLMember(null, user.getId(), null, user.getEmailAddress()));
    }
    return scrub(members, tolerance);
  }

  /**
   * Person tolerance keeps one member per user; entity tolerance one per user and course.
   */
  private static List<MaterializedListMember> scrub(List<AdvancedMLMember> members,
                                                    DeployableInstrument.DuplicationTolerance tolerance)
  {
    List<MaterializedListMember> result = new ArrayList<MaterializedListMember>();
    Set<String> seen = new HashSet<String>();
    for (AdvancedMLMember m : members)
    {
      // Example: user U seen through courses C1 and C2 gives the keys "U/C1" and "U/C2" under
      // Entity tolerance, so both stay; any other tolerance, null included, keys on "U" alone and
      // keeps only the first.
      String key = String.valueOf(m.getUserId());
      if (tolerance == DeployableInstrument.DuplicationTolerance.Entity)
      {
        key += "/" + m.getCourseId();
      }
      // Set.add returns false for a key already seen, so the first member of each key wins and the
      // input order is kept.
      if (seen.add(key))
      {
        result.add(m);
      }
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  private static List<User> selectUsers(AdvancedListDefinition listDef, Connection con)
  {
    // The alias "u" must match the one each criterion is given below.
    SimpleSelectQuery query = new SimpleSelectQuery(UserDbMap.MAP, "u");
    for (ListCriterion criterion : listDef.getListCriteria(con))
    {
      // One criterion of another entity type aborts the whole selection before any query runs.
      if (!User.DATA_TYPE.toString().equals(criterion.getEntityType()))
      {
        throw new ListManagementException("Unsupported list criterion entity type: " + criterion.getEntityType());
      }
      criterion.getValues();
      criterion.addToCriteria(User.DATA_TYPE, query.getCriteria(), "u", true);
    }
    try
    {
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, con);
      return new ArrayList<User>(query.getResults());
    }
    catch (PersistenceException e)
    {
      throw new ListManagementException("Error selecting list members", e);
    }
  }
}
