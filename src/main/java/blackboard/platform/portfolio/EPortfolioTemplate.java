/*
 * Represents an ePortfolio template as a deployable instrument owned by a work context. Besides
 * holding setting flags, it gives the deployment framework the instrument type, a per-instance
 * instrument key, fixed deployment options, localized announcement and email text, and URL paths
 * built from its id. When a deployment starts, the template links itself to that deployment once
 * and asks every registered instrument event handler to copy deployed instruments; the other
 * deployment events do nothing. Work context details and child evidence-area templates are loaded
 * through their managers on demand, and only the work context info is cached on the instance.
 */
package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.common.instrument.service.InstrumentEventHandler;
import blackboard.platform.common.instrument.service.InstrumentEventHandlerFactory;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerExFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateManagerEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateManagerExFactory;
import blackboard.platform.portfolio.service.impl.EPortfolioInstrumentType;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.WorkContextOwned;
import blackboard.platform.workctx.service.WorkContextInfoDbLoader;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EPortfolioTemplate extends PortfolioTemplate implements Identifiable, DeployableInstrument,
    WorkContextOwned
{

  public static final DataType DATA_TYPE = new DataType(EPortfolioTemplate.class);

  /**
   * Returned as-is by getDeploymentOptions, so every template reports the same four options and
   * shares this one array.
   */
  private static final DeploymentOptions[] DEPLOYMENT_OPTIONS = new DeploymentOptions[] { DeploymentOptions.ForbidAnonymousResponses,
      DeploymentOptions.ForbidEmailLists,
      DeploymentOptions.RequireUserAccount,
      DeploymentOptions.AllowMultipleSubmissions };

  private Id _parentId = Id.UNSET_ID;  //If template has parent, then it's frozen
  private Id _workContextId = Id.UNSET_ID;
  private boolean _public = false;

  private boolean _reflectionRequired = false;
  private boolean _proxyDeploymentAllowed = false;
  private boolean _selfEvaluationAllowed = false;
  private boolean _copyAllowed = false;
  /**
   * Unlike the other flags, which start false, a disclaimer is required unless it is turned off.
   */
  private boolean _disclaimerRequired = true;
  private String _instrumentKey;

  {
    // Each constructed template asks the deployment manager for a new unique key, even one that
    // will later get a key through setInstrumentKey.
    _instrumentKey = DeploymentManagerFactory.getInstance().createUniqueInstrumentKey();
  }

  private WorkContextInfo _workContextInfo;

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * A template that has a parent is frozen.
   * @return whether this template has a parent
   */
  public boolean isFrozen()
  {
    // A null parent id, which setParentId accepts, counts as no parent, as does an unset id.
    return _parentId != null && _parentId.isSet();
  }
  /**
   * @return the parentId
   */
  public Id getParentId()
  {
    return _parentId;
  }

  /**
   * @param parentId the parentId to set
   */
  public void setParentId(Id parentId)
  {
    _parentId = parentId;
  }

  @Override
  public boolean isProxyDeploymentAllowed()
  {
    return _proxyDeploymentAllowed;
  }

  public void setProxyDeploymentAllowed(boolean proxyDeploymentAllowed)
  {
    _proxyDeploymentAllowed = proxyDeploymentAllowed;
  }

  /**
   * @return whether this portfolio template is public
   */
  public boolean isPublic()
  {
    return _public;
  }

  /**
   * @param pub whether this template is public
   */
  public void setPublic(boolean pub)
  {
    _public = pub;
  }

  /**
   * 
   * @return whether a reflection is required
   */
  public boolean isReflectionRequired()
  {
    return _reflectionRequired;
  }

  public void setReflectionRequired(boolean reflectionRequired)
  {
    _reflectionRequired = reflectionRequired;
  }

  public boolean isSelfEvaluationAllowed()
  {
    return _selfEvaluationAllowed;
  }

  public void setSelfEvaluationAllowed(boolean selfEvaluationAllowed)
  {
    _selfEvaluationAllowed = selfEvaluationAllowed;
  }

  @Override
  public boolean isCopyAllowed()
  {
    return _copyAllowed;
  }

  public void setCopyAllowed(boolean copyAllowed)
  {
    _copyAllowed = copyAllowed;
  }

  @Override
  public Id getWorkContextId()
  {
    return _workContextId;
  }

  @Override
  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }

  public boolean isDisclaimerRequired()
  {
    return _disclaimerRequired;
  }

  public void setDisclaimerRequired(boolean disclaimerRequired)
  {
    _disclaimerRequired = disclaimerRequired;
  }

  public WorkContextInfo getWorkContextInfo()
  {
    // Loaded once from the work context id and then cached; setWorkContextId does not clear the
    // cache, so the first loaded info stays in use.
    if(_workContextInfo != null){
      return _workContextInfo;
    }
    try
    {
      _workContextInfo = WorkContextInfoDbLoader.Default.getInstance().loadById(getWorkContextId());
    }
    catch (PersistenceException e)
    {
      // Persistence failures become unchecked so that getContextOwnerTitle, which declares no
      // checked exceptions, can call this.
      throw new RuntimeException(e);
    }
    return _workContextInfo;
  }

  @Override
  public String getContextOwnerTitle()
  {
    return getWorkContextInfo().getTitle();
  }

  @Override
  public InstrumentType getInstrumentType()
  {
    return EPortfolioInstrumentType.getInstrumentType();
  }

  public void setInstrumentKey(String instrumentKey)
  {
    _instrumentKey = instrumentKey;
  }

  @Override
  public String getInstrumentKey()
  {
    return _instrumentKey;
  }

  @Override
  public DeploymentOptions[] getDeploymentOptions()
  {
    return DEPLOYMENT_OPTIONS;
  }

  @Override
  public String getReportingUrl()
  {
    // This and the other path builders put the id's external string form into a query parameter,
    // so they need a template that has an id.
    return "/execute/reporting/displayDefinitions?prtfl_template_id=" + getId().toExternalString();
  }

  @Override
  public String getSubmissionPath(Deployment deployment)
  {
    return "/webapps/bbcms/execute/portfolio/portfolioManager?" + "dispatch=addEval&deploymentId=" +
      deployment.getId().getExternalString();
  }

  @Override
  public void handleDeploymentStart(Deployment deployment, Connection connection)
  {
    // Only the start event does work: the template links itself to the deployment and the handlers
    // copy instruments.
    copyDeployedInstrument(deployment, connection);
  }

  @Override
  public void handleDeploymentEnd(Deployment deployment, Connection connection)
  {
  }

  @Override
  public void handleDeploymentCopy(Deployment deployment, Connection connection)
  {
    //nothing to do
  }

  @Override
  public void handleDeploymentCreate(Deployment deployment, Connection connection)

  {
    //nothing to do
  }

  private void copyDeployedInstrument(Deployment deployment, Connection connection)
  {
    // If a template can already be loaded by this deployment id, the start was handled before;
    // returning here keeps a repeated start from linking and copying twice.
    if (instrumentAlreadyCopied(deployment, connection))
    {
      return;
    }

    // Associate this template with the deployment before the child instruments are copied.
    EPortfolioTemplateManagerEx templateManager = EPortfolioTemplateManagerExFactory.getInstance();
    templateManager.addPortfolioDeployment(getId(), deployment.getId(), connection);

    // Let each registered handler copy its deployed instruments
    Collection<InstrumentEventHandler> handlerList = InstrumentEventHandlerFactory.getAll();

    for (InstrumentEventHandler eventHandler : handlerList)
    {
      try
      {
        eventHandler.copyDeployedInstrument(deployment, getId(),
                                            EPortfolioInstrumentType.getInstrumentType(),
                                            connection);
      }
      catch (Exception e)
      {
        // A failing handler stops the loop, so the handlers after it do not run; the exception is
        // wrapped because handleDeploymentStart declares none.
        throw new RuntimeException(e);
      }
    }
  } // copyDeployedInstrument()

  private boolean instrumentAlreadyCopied(Deployment deployment, Connection connection)
  {
    try
    {
      // Uses the caller's connection, the same one copyDeployedInstrument writes the link with.
      EPortfolioTemplateDbLoaderEx loader = EPortfolioTemplateDbLoaderEx.Default.getInstance();
      EPortfolioTemplate template = loader.loadByDeploymentId(deployment.getId(), connection);
      return (null != template);
    }
    catch (KeyNotFoundException e)
    {
      // KeyNotFoundException means no template is linked to the deployment, so copying goes ahead;
      // it is caught before the general PersistenceException, which is rethrown unchecked.
      return false;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void handleDeploymentRemove(Deployment deployment, Connection connection)
  {
     //nothing to do
  }


  @Override
  public String getInstrumentPreviewPath()
  {
    String id = getId().toExternalString();
    return "/webapps/bbcms/execute/portfolio/previewPortfolioTemplate?dispatch=preview&prtfl_template_id=" + id;
  }

  /**
   * The deployment argument is not used; the path is the same as from the no-argument overload.
   */
  @Override
  public String getInstrumentPreviewPath(Deployment deployment)
  {
    String id = getId().toExternalString();
    return "/webapps/bbcms/execute/portfolio/previewPortfolioTemplate?dispatch=preview&prtfl_template_id=" + id;

  }

  @Override
  public String getSubmissionDetailsPath(Deployment deployment)
  {
    return "/webapps/caliper/execute/portfolio/managePortfolioSubmissionDetail?dispatch=list&prtfl_template_id=" +
      getId().toExternalString();
  }

  public Id getReportContextId()
  {
    return this.getWorkContextId();
  }

  @Override
  public DuplicationTolerance getDuplicationTolerance()
  {
    return DeployableInstrument.DuplicationTolerance.Person;
  }

  @Override
  public String getAnnouncement()
  {
    // All deployment text comes from the clp_eportfolio bundle through getResourceBundle, which
    // fetches the bundle again on every call.
    return getResourceBundle().getString("deployment.announcement.body");
  }

  @Override
  public String getEmailSubject()
  {
    return getResourceBundle().getString("deployment.email.subject");
  }

  @Override
  public String getEmailMessage()
  {
    return getResourceBundle().getString("deployment.email.message");
  }

  @Override
  public String getCourseAnnouncementSubject()
  {
    return getResourceBundle().getString("deployment.course.announcement.subject");
  }

  @Override
  public String getSystemAnnouncementSubject()
  {
    return getResourceBundle().getString("deployment.announcement.subject");
  }

  @Override
  public BbResourceBundle getResourceBundle()
  {
    return BundleManagerFactory.getInstance().getBundle("clp_eportfolio");
  }

  @Override
  public String get360ViewEntitlement()
  {
    return EPortfolioTemplateManagerEx.Entitlement.VIEW_360_REPORT.getUid();
  }

  @Override
  public boolean getIsPublic()
  {
    // Both getIsPublic and isPublic read the same _public flag.
    return isPublic();
  }

  @Override
  public List<DeployableInstrument> getChildInstruments()
  {
    try
    {
      // Loads the evidence-area templates whose parent portfolio template is this one.
      List<EvidenceAreaTemplate> eatList = EvidenceAreaTemplateManagerExFactory.getInstance().loadByParentPortfolioTemplateId(getId(),
                                                                                                                              null);
      // The elements are copied into a new list because Java generics do not let a List of
      // EvidenceAreaTemplate be returned as a List of DeployableInstrument, even though each
      // element is one.
      List<DeployableInstrument> output = new ArrayList<DeployableInstrument>();
      for(EvidenceAreaTemplate eat : eatList){
        output.add(eat);
      }
      return output;

    }
    catch (KeyNotFoundException e)
    {
      // Both persistence failures are rethrown unchecked, so callers get a RuntimeException
      // instead of a checked exception.
      throw new RuntimeException(e);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

}
