package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.listmanager.AdvancedListDefinition;
import blackboard.platform.listmanager.EMailList;
import blackboard.platform.listmanager.ListCriterion;
import blackboard.platform.listmanager.ListDefinition;
import blackboard.platform.listmanager.ListDefinitionMemberCount;
import blackboard.platform.listmanager.service.impl.ListDefinitionSearch;
import blackboard.platform.workctx.WorkContextInfo;

import java.sql.Connection;
import java.util.List;

/**
 * Manages ListDefinition at a high-level.
 */

public interface ListDefinitionManager
{
  /**
   * Loads a single ListDefinition based on the supplied ID.
   * 
   * @param id
   *          the Id to be used to uniquely identify the List Definition.
   * @param connection
   *          The Connection object to use.
   */
  public ListDefinition loadById(Id id, Connection connection);

  /**
   * Loads all WorkContexts associated with the specified ListDefinition
   * 
   * @param id
   * @param connection
   * @return the associated WorkContexts
   */
  public List<WorkContextInfo> loadAssociatedWorkContexts(Id id, Connection connection);

  /**
   * Adds the given WorkContexts to the specified List
   * 
   * @param listId
   * @param workContextIds
   * @param connection
   */
  public void addWorkContextMapping(Id listId, List<Id> workContextIds, Connection connection);

  /**
   * removes the given WorkContexts from the specified List
   * 
   * @param listId
   * @param workContextIds
   * @param connection
   */
  public void removeWorkContextMapping(Id listId, List<Id> workContextIds, Connection connection);

  /**
   * Loads every list definition in the system, wrapped as ListDefinition rather than the raw
   * records.
   */
  public List<ListDefinition> loadAll(Connection connection);

  /**
   * Loads the list definitions that match the given search criteria.
   */
  public List<ListDefinition> loadBySearch(ListDefinitionSearch srchCriteria, Connection connection);

  /**
   * Deletes the list definition with the given id.
   */
  public void deleteById(Id listDefinitionId, Connection connection);

  /**
   * Copies the list definition with the given id and returns the new copy.
   */
  public ListDefinition copy(Id listDefinitionId, Connection connection);

  /**
   * Persists an email list together with two lists of course ids; the parameter names alone do not
   * tell the two lists apart, so the implementation decides which one adds and which one removes.
   */
  public void persistEmailList(EMailList emailList, List<Id> addCourseIds, List<Id> addCourseIds1,
                               Connection c);

  /**
   * Persists an advanced list with two course id lists, as for email lists; the flag controls
   * whether members are populated after goals are created.
   */
  public void persistAdvancedList(AdvancedListDefinition advancedList, List<Id> addCourseIds,
                                  List<Id> addCourseIds1, boolean populateAfterGoalsCreated, Connection c);

  /**
   * Persists a criterion together with its values, one entry of the array per value.
   */
  public void persistCriterion(ListCriterion criterion, String[] value, Connection c);

  /**
   * Deletes a criterion.
   * 
   * @param listDefinitionId
   *          the id of the list definition owning the criterion
   * @param criterionId
   *          the unique id of the ListCriterion to delete
   * @param c
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void deleteCriterion(Id listDefinitionId, Id criterionId, Connection c) throws PersistenceException,
      ValidationException;

  /**
   * Counts recipients per list definition id under the given tolerance and options. This call
   * takes no Connection.
   */
  List<ListDefinitionMemberCount> getNumberOfRecipients(List<Id> ids, DeployableInstrument.DuplicationTolerance tolerance, DeployableInstrument.DeploymentOptions[] options) throws PersistenceException;

}
