/*
 * Creates, loads, validates, registers and deletes the response rows of a deployment.
 * createResponses gathers the deployment's recipient lists and makes two passes over them through
 * createListResponses, first over the non-e-mail lists and then over the e-mail lists. Each pass
 * reads the deployment's stored responses of every status to learn who already has one, then
 * persists a pending response for each new person. A submission goes through validateResponse,
 * which checks the deployment's status and the response's status, and registerResponse, which
 * marks the response received and saves it through updateResponse. Persistence failures are
 * rethrown as ResponseException.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.ResponseException;
import blackboard.platform.deployment.service.InternalResponseManager;
import blackboard.platform.deployment.service.InternalResponseManagerFactory;
import blackboard.platform.deployment.service.internal.DeploymentDbLoader;
import blackboard.platform.deployment.service.internal.ResponseDbLoader;
import blackboard.platform.deployment.service.internal.ResponseDbPersister;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;
import blackboard.platform.listmanager.EMailList;
import blackboard.platform.listmanager.MaterializedListMember;
import blackboard.platform.listmanager.Recipient;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.MaterializedListManagerFactory;
import blackboard.platform.listmanager.service.MaterializedListMemberManager;
import blackboard.platform.listmanager.service.MaterializedListMemberManagerFactory;
import blackboard.platform.listmanager.service.RecipientDbLoader;
import blackboard.platform.listmanager.service.RecipientListMappingDbLoader;
import blackboard.platform.listmanager.service.impl.AdvancedMLMember;
import blackboard.platform.portfolio.service.impl.EPortfolioInstrumentType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The response manager of the platform's own instruments (subsystem "Caliper", and the
 * e-portfolio and evidence-area instrument types): one response row per recipient of a
 * deployment's materialised lists, in deployment_response.
 */
public class InternalResponseManagerImpl implements InternalResponseManager
{
  @Override
  public boolean canHandle(String subsystem)
  {
    // Three subsystem keys are accepted: Caliper and the keys of the e-portfolio and evidence-area
    // instrument types.
    return InternalResponseManagerFactory.CALIPER_SUBSYSTEM.equals(subsystem)
           || EPortfolioInstrumentType.getInstrumentType().getKey().equals(subsystem)
           || EvidenceAreaInstrumentType.getInstrumentType().getKey().equals(subsystem);
  }

  @Override
  public Response getResponse(Id responseId) throws ResponseException
  {
    try
    {
      // No caller connection is available in this overload, so null is passed to the loader.
      return ResponseDbLoader.Default.getInstance().loadById(responseId, null);
    }
    catch (PersistenceException e)
    {
      throw new ResponseException("Could not load response " + responseId, e);
    }
  }

  @Override
  public Response getResponse(String responseKey, Connection conn) throws ResponseException
  {
    try
    {
      Response response = ResponseDbLoader.Default.getInstance().loadByToken(responseKey, conn);
      // A token that matches no row is reported as a ResponseException, so this method never
      // returns null.
      if (response == null)
      {
        throw new ResponseException("No response for key " + responseKey);
      }
      return response;
    }
    catch (PersistenceException e)
    {
      throw new ResponseException("Could not load response for key " + responseKey, e);
    }
  }

  @Override
  public List<Response> getResponses(Id deploymentId, Response.Status status, Connection conn)
  {
    try
    {
      List<Response> responses = ResponseDbLoader.Default.getInstance().loadByStatus(deploymentId, status, conn);
      // A null result from the loader becomes an empty list, so createListResponses and
      // deleteResponses can loop over it without a null check.
      return responses == null ? new ArrayList<Response>() : responses;
    }
    catch (PersistenceException e)
    {
      throw new ResponseException("Could not load responses of deployment " + deploymentId, e);
    }
  }

  @Override
  public RegistrationResult registerResponse(Id responseId)
  {
    return registerResponse(responseId, null);
  }

  @Override
  public RegistrationResult registerResponse(Id responseId, Connection conn)
  {
    try
    {
      // The loaded response is handed to the Response overload, which does the status checks and
      // the save on the same connection.
      return registerResponse(ResponseDbLoader.Default.getInstance().loadById(responseId, conn), conn);
    }
    catch (KeyNotFoundException e)
    {
      // An id with no row yields InvalidResponse instead of an exception; any other load failure
      // is rethrown below.
      return RegistrationResult.InvalidResponse;
    }
    catch (PersistenceException e)
    {
      throw new ResponseException("Could not load response " + responseId, e);
    }
  }

  /** Marks a pending response received now; a response already received is closed. */
  @Override
  public RegistrationResult registerResponse(Response response, Connection conn)
  {
    // A null response also lands here, because instanceof is false for null; only a ResponseImpl
    // can have its status and date set.
    if (!(response instanceof ResponseImpl))
    {
      return RegistrationResult.InvalidResponse;
    }
    // Only Received is refused; any other status is overwritten with Received.
    if (response.getStatus() == Response.Status.Received)
    {
      return RegistrationResult.ResponseClosedFailure;
    }
    ResponseImpl impl = (ResponseImpl) response;
    impl.setStatus(Response.Status.Received);
    // The received date is the current time from Calendar.getInstance, in the default time zone.
    impl.setReceivedDate(Calendar.getInstance());
    // The object is changed in memory before the save, so if updateResponse throws, the caller's
    // instance already shows Received.
    updateResponse(impl, conn);
    return RegistrationResult.Success;
  }

  @Override
  public ValidationResult validateResponse(Response response)
  {
    return validateResponse(response, null);
  }

  /**
   * A response can be submitted while its deployment runs (Deployed) and it is still pending.
   */
  @Override
  public ValidationResult validateResponse(Response response, Connection conn)
  {
    // Null is checked first, so no deployment lookup is tried for it.
    if (response == null)
    {
      return ValidationResult.ResponseUnavailable;
    }
    Deployment deployment;
    try
    {
      deployment = DeploymentDbLoader.Default.getInstance().loadById(response.getDeploymentId(), conn);
    }
    catch (PersistenceException e)
    {
      // A failed lookup is not thrown; it is reported as the deployment being unavailable.
      return ValidationResult.DeploymentUnavailable;
    }
    // The deployment's states are checked before the response's own state, so a received response
    // on a completed deployment gives DeploymentEnded, not ResponseClosed.
    if (deployment.getStatus() == Deployment.Status.Created)
    {
      return ValidationResult.DeploymentUnavailable;
    }
    if (deployment.getStatus() == Deployment.Status.Complete)
    {
      return ValidationResult.DeploymentEnded;
    }
    if (response.getStatus() == Response.Status.Received)
    {
      return ValidationResult.ResponseClosed;
    }
    return ValidationResult.Success;
  }

  /** The courses the recipients of the deployment's lists came through. */
  @Override
  public List<Course> getAssociatedCourses(Deployment deployment, Connection conn) throws ResponseException
  {
    try
    {
      // courseIds makes sure each course is loaded only once, and courses keeps them in the order
      // they are first met; e.g. recipients from courses A, A and B across two lists give [A, B].
      Set<Id> courseIds = new HashSet<Id>();
      List<Course> courses = new ArrayList<Course>();
      for (RecipientListMapping mapping : RecipientListMappingDbLoader.Default.getInstance()
          .loadMappingsByDeploymentId(deployment.getId(), conn))
      {
        for (Recipient recipient : RecipientDbLoader.Default.getInstance().loadByListId(mapping.getRecipientListId(), conn))
        {
          Id courseId = recipient.getCourseId();
          // Recipients with no course or an unset course id are skipped. add returns false for a
          // course already seen, so its load is not repeated.
          if (courseId != null && courseId.isSet() && courseIds.add(courseId))
          {
            courses.add(CourseDbLoader.Default.getInstance().loadById(courseId, conn));
          }
        }
      }
      return courses;
    }
    catch (PersistenceException e)
    {
      throw new ResponseException("Could not load the courses of deployment " + deployment.getId(), e);
    }
  }

  @Override
  public List<Response> createResponses(Deployment deployment, Connection extensionConn) throws ResponseException
  {
    try
    {
      List<Id> listIds = new ArrayList<Id>();
      for (RecipientListMapping mapping : RecipientListMappingDbLoader.Default.getInstance()
          .loadMappingsByDeploymentId(deployment.getId(), extensionConn))
      {
        listIds.add(mapping.getRecipientListId());
      }
      DeployableInstrument instrument = InstrumentUtils.getInstrumentforDeployment(deployment);
      List<Response> responses = new ArrayList<Response>();
      // Non-e-mail lists are handled first, with the instrument's duplication tolerance and
      // deployment options. Nothing is removed, so an empty removal list is passed.
      responses.addAll(createResponsesForAdvancedMLs(deployment, listIds, new ArrayList<Id>(),
                                                     instrument.getDuplicationTolerance(),
                                                     instrument.getDeploymentOptions(), extensionConn));
      // The e-mail pass begins by reading the deployment's stored responses again, so a person the
      // first pass persisted through this connection is skipped when found again in an e-mail
      // list.
      responses.addAll(createResponsesForEMailMLs(deployment, listIds, new ArrayList<Id>(), extensionConn));
      return responses;
    }
    catch (PersistenceException e)
    {
      throw new ResponseException("Could not create responses for deployment " + deployment.getId(), e);
    }
  }

  @Override
  public List<Response> createResponsesForAdvancedMLs(Deployment deployment, List<Id> listsToAdd, List<Id> listsToRemove,
                                                      DeployableInstrument.DuplicationTolerance duplicateTolerance,
                                                      DeployableInstrument.DeploymentOptions[] deploymentOptions,
                                                      Connection extensionConn) throws ResponseException
  {
    // false selects, from listsToAdd, only the lists whose type is not the e-mail type.
    return createListResponses(deployment, listsToAdd, false, duplicateTolerance, deploymentOptions, extensionConn);
  }

  @Override
  public List<Response> createResponsesForEMailMLs(Deployment deployment, List<Id> listsToAdd, List<Id> listsToRemove,
                                                   Connection extensionConn) throws ResponseException
  {
    // true selects only e-mail-type lists, and no tolerance or options are passed to their member
    // managers.
    return createListResponses(deployment, listsToAdd, true, null, null, extensionConn);
  }

  /**
   * One pending response per member of the given lists of one kind (e-mail lists or the others),
   * skipping a person (user, else e-mail address) who already has a response to the deployment.
   */
  private List<Response> createListResponses(Deployment deployment, List<Id> listIds, boolean emailLists,
                                             DeployableInstrument.DuplicationTolerance tolerance,
                                             DeployableInstrument.DeploymentOptions[] options, Connection con)
  {
    try
    {
      // people holds the key of everyone who already has a response to the deployment, in any
      // status. It grows as responses are created, so a person in two lists gets one response,
      // from the first list.
      Set<String> people = new HashSet<String>();
      for (Response.Status status : Response.Status.values())
      {
        for (Response existing : getResponses(deployment.getId(), status, con))
        {
          people.add(personKey(existing.getUserId(), existing.getEmailAddress()));
        }
      }
      List<Response> responses = new ArrayList<Response>();
      for (Id listId : listIds)
      {
        // Each list's type decides both whether this pass takes the list and which member manager
        // reads its members.
        String typeKey = MaterializedListManagerFactory.getInstance().loadById(listId, con).getTypeKey(con);
        if (EMailList.EMAIL_TYPE_KEY.equals(typeKey) != emailLists)
        {
          continue;
        }
        MaterializedListMemberManager memberManager = MaterializedListMemberManagerFactory.getInstance(typeKey);
        // Members are keyed by person within the list. put replaces a duplicate's value but keeps
        // the position of the first entry; e.g. two entries for one user leave one entry, holding
        // the later member, in the earlier position.
        Map<String, MaterializedListMember> members = new LinkedHashMap<String, MaterializedListMember>();
        for (MaterializedListMember member : memberManager.getMembers(listId, tolerance, options))
        {
          Id userId = member instanceof AdvancedMLMember ? ((AdvancedMLMember) member).getUserId() : null;
          members.put(personKey(userId, member.getEmail()), member);
        }
        for (Map.Entry<String, MaterializedListMember> entry : members.entrySet())
        {
          // add returns false when the person already has a response, whether it was stored before
          // this call or created earlier in it.
          if (!people.add(entry.getKey()))
          {
            continue;
          }
          MaterializedListMember member = entry.getValue();
          // Every new response is Pending and records the list it came from and the member's
          // e-mail.
          ResponseImpl response = new ResponseImpl(deployment.getId(), listId, Response.Status.Pending, member.getEmail());
          if (member instanceof AdvancedMLMember)
          {
            // Only advanced members carry a user id; members of e-mail lists get a response
            // without one.
            response.setUserId(((AdvancedMLMember) member).getUserId());
          }
          // Each response is saved at once, so a failure later in the loop leaves the earlier ones
          // already persisted through this connection.
          ResponseDbPersister.Default.getInstance().persist(response, con);
          responses.add(response);
        }
      }
      return responses;
    }
    catch (PersistenceException e)
    {
      throw new ResponseException("Could not create responses for deployment " + deployment.getId(), e);
    }
    catch (ValidationException e)
    {
      throw new ResponseException("Could not create responses for deployment " + deployment.getId(), e);
    }
  }

  private static String personKey(Id userId, String email)
  {
    return (userId != null && userId.isSet()) ? "u:" + userId.toExternalString() : "e:" + String.valueOf(email).toLowerCase();
  }

  @Override
  public void updateResponse(Response response, Connection extensionConn) throws ResponseException
  {
    try
    {
      ResponseDbPersister.Default.getInstance().persist(response, extensionConn);
    }
    catch (PersistenceException e)
    {
      throw new ResponseException("Could not save response " + response.getId(), e);
    }
    catch (ValidationException e)
    {
      throw new ResponseException("Could not save response " + response.getId(), e);
    }
  }

  /**
   * Requires a ResponseImpl: any other Response fails the cast with a ClassCastException before
   * anything is saved.
   */
  @Override
  public void updateResponseInclusionFlag(Response response, boolean included, Connection extensionConn)
      throws ResponseException
  {
    ((ResponseImpl) response).setIncludeInReports(included);
    updateResponse(response, extensionConn);
  }

  @Override
  public void deleteResponses(Deployment deployment, Connection extensionConn) throws ResponseException
  {
    try
    {
      // Responses are fetched status by status because the loader selects by status; each one is
      // then deleted by its id.
      for (Response.Status status : Response.Status.values())
      {
        for (Response response : getResponses(deployment.getId(), status, extensionConn))
        {
          // Deletions happen one at a time, so a failure partway leaves the earlier rows already
          // deleted through this connection.
          ResponseDbPersister.Default.getInstance().deleteById(response.getId(), extensionConn);
        }
      }
    }
    catch (PersistenceException e)
    {
      throw new ResponseException("Could not delete the responses of deployment " + deployment.getId(), e);
    }
  }

  @Override
  public void deleteUnusedResponses(Id deploymentId, Connection extensionConn) throws ResponseException
  {
    try
    {
      // Which responses count as unused is decided by the persister; this method only wraps its
      // failure.
      ResponseDbPersister.Default.getInstance().deleteUnusedResponses(deploymentId, extensionConn);
    }
    catch (PersistenceException e)
    {
      throw new ResponseException("Could not delete the unused responses of deployment " + deploymentId, e);
    }
  }
}
