package blackboard.platform.deployment.service.internal;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.ResponseException;
import blackboard.platform.deployment.service.InternalResponseManager;
import blackboard.platform.deployment.service.InternalResponseManagerFactory;
import blackboard.platform.deployment.service.impl.DeploymentException;
import blackboard.platform.deployment.service.impl.InstrumentUtils;
import blackboard.platform.listmanager.AdvancedListDefinition;
import blackboard.platform.listmanager.ListDefinition;
import blackboard.platform.listmanager.ListDefinitionMapping;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.ListDefinitionManager;
import blackboard.platform.listmanager.service.ListDefinitionManagerFactory;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbLoader;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbPersister;
import blackboard.platform.listmanager.service.RecipientListMappingDbLoader;
import blackboard.platform.listmanager.service.RecipientListMappingDbPersister;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Turns a deployment's recipient and list-definition mappings into responses. All list and mapping
 * changes go through the caller's connection.
 */
public class StartDeploymentUtil
{


  public static final String BUNDLE = "clp_instrument_core";

  /**
   * Runs in this order: resolve materialized lists, create responses, then stamp send times.
   * Stamping last keeps the lists just used out of "not yet sent" until their responses exist.
   */
  public static Result generateResponsesNew(Deployment deployment, Connection con)
  {
    List<Response> responses = new ArrayList<Response>();

    List<Id> matListIds = new ArrayList<Id>();
    List<Id> previousMatListIds = new ArrayList<Id>();
    try {
      // This fills both id lists in place. Unsent mappings go to matListIds and already sent ones
      // to previousMatListIds; it may also materialize refreshable definitions.
      getMaterializedListsForDeployment(deployment, con, true, matListIds, previousMatListIds);

      // to support multiple instruments, we will have to create multiple response managers and pass them around to
      // create the different responses. The response mgr can decide which type of response to create and the deployment
      // can decide which manager to use.
      InternalResponseManager mgr = InternalResponseManagerFactory.getInstance("Caliper");

      // TODO - Need to be updated to support other instruments.
      DeployableInstrument instr = InstrumentUtils.getInstrumentforDeployment(deployment);

      generateResponses(deployment, instr, matListIds, previousMatListIds, mgr, con, responses);

      // This only runs when response creation did not throw. A failed run therefore leaves send
      // times null, and the same lists count as unsent next time.
      setRecipientListSendTimes(deployment);
    } catch (ResponseException e) {
      // A ResponseException is logged and swallowed. The caller still gets a Result, holding
      // whatever responses were added before the failure.
      LogServiceFactory.getInstance().logError("Could not generate responses", e);
    } catch (Exception  err) {
      throw new DeploymentException("Error generating responses for deployment [" + deployment.getId() + "]", err);
    }

    // The id lists are handed back as they are, so generateChildResponses can reuse them without
    // reloading mappings.
    return new Result(responses, matListIds, previousMatListIds);
  }

  /**
   * Child deployments reuse the parent's list ids and instrument rather than resolving their own.
   * Call this after generateResponsesNew, using its Result.
   */
  public static List<Response> generateChildResponses(Result parentGenerationResult, Deployment deployment, DeployableInstrument parentInstrument, Connection con)
  {

    try {
      List<Id> matListIds = parentGenerationResult.getMatListIds();
      List<Id> previousMatListIds = parentGenerationResult.getPreviousMatListIds();

      // to support multiple instruments, we will have to create multiple response managers and pass them around to
      // create the different responses. The response mgr can decide which type of response to create and the deployment
      // can decide which manager to use.
      InternalResponseManager mgr = InternalResponseManagerFactory.getInstance("Caliper");

      List<Deployment> childDeployments = InternalDeploymentManagerFactory.getInstance().getChildDeployments(deployment.getId());

      List<Response> responses = new ArrayList<Response>();
      for (Deployment childDeployment : childDeployments)
      {
        // Every child appends to the same list, so the result holds the responses of all children
        // in the order the manager returns them.
        generateResponses(childDeployment, parentInstrument, matListIds, previousMatListIds, mgr, con, responses);
      }

      return responses;

    } catch (Exception  err) {
      throw new DeploymentException("Error generating child responses for deployment [" + deployment.getId() + "]", err);
    }
  }

  /**
   * This method reads the deployment to find out what materialized lists need to be used
   * to tie to responses.  If the corresponding MaterializedList is attached to a ListDefinition
   * that is refreshable then a new MaterializedList is created.  Then the deployment's ListDefinition
   * mapping is replaced by a mapping to the ListDefinition's current MaterializedList.
   *
   * @param deployment deployment object
   * @param con connection
   * @param canMaterializeIfRefreshable can materialize if refreshable
   * @param matListIds materialized list id
   * @param previousMatListIds previous materialized list id
   * @throws Exception when there is a data exception
   */
  private static void getMaterializedListsForDeployment(Deployment deployment,
                                                        Connection con,
                                                        boolean canMaterializeIfRefreshable,
                                                        List<Id> matListIds, List<Id> previousMatListIds) throws Exception {

    /*
     * find which of the deployment's mappings have already been sent
     */
    List<RecipientListMapping> mLMappings = RecipientListMappingDbLoader.Default.getInstance().loadMappingsByDeploymentId(deployment.getId(), con);
    // A null send time means the mapping has not been sent yet; any non-null time means it was
    // sent on an earlier start.
    for (RecipientListMapping mapping : mLMappings) {
      Id matListId = mapping.getRecipientListId();
      if (mapping.getSendTime() == null) {
        matListIds.add(matListId);
      } else {
        previousMatListIds.add(matListId);
      }
    }

    /*
     * find which of the List Definitions need to be materialized
     */
    List<ListDefinitionMapping> lDMappings = ListDefinitionMappingDbLoader.Default.getInstance().loadByDeploymentId(deployment.getId(), con);
    ListDefinitionManager lDMgr = ListDefinitionManagerFactory.getInstance();
    for (ListDefinitionMapping mapping : lDMappings) {
      Id listDefId = mapping.getListDefinitionId();
      ListDefinition listDef = lDMgr.loadById(listDefId, con);

      MaterializedList latest = listDef.getCurrentMaterializedList();

      // A null id means the definition has never been materialized. Refreshable definitions are
      // materialized again on every start when canMaterializeIfRefreshable is true.
      if (latest.getId() == null
          || canRefreshDistributionList(canMaterializeIfRefreshable, listDef.getIsRefreshable())) {
        // materialize if the current list does not exist or the deployment is refreshable

        if (listDef instanceof AdvancedListDefinition) // only Email Lists (and just those for CLP) can refresh
        {
          AdvancedListDefinition aListDef = (AdvancedListDefinition) listDef;
          String versionName = generateUniqueVersionName(listDef);
          // Materializing replaces the current list, so the getCurrentMaterializedList call below
          // sees the new version.
          aListDef.materialize(versionName, null, con);
        } else {
          // Only advanced definitions can be materialized here. Any other type with no current
          // list stops the whole start.
          throw new DeploymentException("Email List Definition ["
              + listDef.getName()
              + "] does not have any materialized lists");
        }

      }

      Id matListId = listDef.getCurrentMaterializedList().getId();
      // If this version is already mapped to the deployment, sent or not, only the definition
      // mapping is dropped. This avoids a duplicate recipient mapping.
      if (matListIds.contains(matListId) || previousMatListIds.contains(matListId)) {
        String msg = "Removing listDef " + listDef.getId().toExternalString()
            + " from deployment because the newest version is already associated with this deployment";
        LogServiceFactory.getInstance().logWarning(msg);

        removeListDefFromDeployment(deployment, listDef, con);
      } else {
        // The id is added before the mapping is converted, so a later definition whose current
        // list is the same id is caught by the check above.
        matListIds.add(matListId);
        convertListDefToMaterializedList(deployment, listDef, con);
      }

    }
  }

  /**
   * Migrates a List Definition mapping to a RecipientList Mapping using the database only.
   *
   * @param deployment deployment
   * @param listDef list definition
   * @param con Connection
   * @throws PersistenceException exception
   * @throws ValidationException validation exception
   */
  private static void convertListDefToMaterializedList(Deployment deployment,
                                                       ListDefinition listDef,
                                                       Connection con) throws PersistenceException, ValidationException {
    RecipientListMappingDbPersister recipientListPersister = RecipientListMappingDbPersister.Default.getInstance();

    // Persist the recipient mapping before the definition mapping is deleted, so a failure in
    // between never leaves the deployment with neither mapping.
    RecipientListMapping materializedListMapping = new RecipientListMapping(listDef.getCurrentMaterializedList().getId(), deployment.getId());
    recipientListPersister.persist(materializedListMapping, con);

    removeListDefFromDeployment(deployment, listDef, con);
  }

  private static void removeListDefFromDeployment(Deployment deployment, ListDefinition listDef, Connection con) throws PersistenceException {
    ListDefinitionMappingDbPersister listDefPersister = ListDefinitionMappingDbPersister.Default.getInstance();
    listDefPersister.delete(deployment.getId(), listDef.getId(), con);
  }


  /**
   * The name is unique only to the millisecond. For example, "Staff" gives "Staff 1700000000000".
   * Two calls in the same millisecond would give the same name.
   */
  private static String generateUniqueVersionName(ListDefinition listDef) {
    /* this logic will have to be refactored to use an incremental logic */
    return listDef.getName() + " " + System.currentTimeMillis();
  }

  private static boolean canRefreshDistributionList(boolean canMaterializeIfRefreshable, boolean isRefreshable) {
    return canMaterializeIfRefreshable && isRefreshable;
  }


  /**
   * Advanced-list responses are created before email-list responses. Both receive the same id
   * lists, and each manager call picks out the lists it handles.
   */
  private static void generateResponses(Deployment deployment, DeployableInstrument instrument, List<Id> matListIds, List<Id> previousMatListIds, InternalResponseManager responseMgr, Connection con, List<Response> responses) {
    // generate advanced distribution list (CLP) responses
    responses.addAll(responseMgr.createResponsesForAdvancedMLs(deployment, matListIds, previousMatListIds, instrument.getDuplicationTolerance(), instrument.getDeploymentOptions(), con));

    // generate email distribution list responses
    responses.addAll(responseMgr.createResponsesForEMailMLs(deployment, matListIds, previousMatListIds, con));
  }

  private static void setRecipientListSendTimes(Deployment deployment) throws PersistenceException {
    RecipientListMappingDbPersister persister = RecipientListMappingDbPersister.Default.getInstance();

    // Every mapping of the deployment is stamped with the current time, including mappings just
    // created from list definitions.
    persister.updateSendTimes(deployment.getId(), Calendar.getInstance());

  }


  /**
   * Holds the generated responses and the id lists used to build them, so child generation can
   * reuse the lists.
   */
  public static class Result
  {
    private final List<Response> _responses;
    private final List<Id> _matListIds;
    private final List<Id> _previousMatListIds;

    public Result(List<Response> responses, List<Id> matListIds, List<Id> previousMatListIds) {
      _responses = responses;
      _matListIds = matListIds;
      _previousMatListIds = previousMatListIds;
    }

    public List<Response> getResponses() {
      return _responses;
    }

    public List<Id> getMatListIds() {
      return _matListIds;
    }

    public List<Id> getPreviousMatListIds() {
      return _previousMatListIds;
    }
  }


}
