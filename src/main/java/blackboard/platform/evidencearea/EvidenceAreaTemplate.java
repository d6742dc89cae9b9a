package blackboard.platform.evidencearea;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.SequenceMapData;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.common.instrument.service.InstrumentEventHandler;
import blackboard.platform.common.instrument.service.InstrumentEventHandlerFactory;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerEx;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerExFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDbLoader;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerEx;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerExFactory;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.WorkContextOwned;
import blackboard.platform.workctx.service.WorkContextInfoDbLoader;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * POJO representing an evidence area template
 */
public class EvidenceAreaTemplate implements Identifiable, WorkContextOwned, DeployableInstrument, SequenceMapData
{
  public static final DataType DATA_TYPE = new DataType(EvidenceAreaTemplate.class);

  private Id _id = null;
  private Calendar _createdDate = null;
  private Calendar _modifiedDate = null;
  private Id _workContextId = Id.UNSET_ID;
  private Id _parentId = Id.UNSET_ID;
  private String _title = null;
  private String _description = null;
  private FormattedText _instructions = null;
  private String _artifactInstructions = null;
  /**
   * Each new instance asks the deployment manager for a fresh key at construction time. Loaded
   * objects overwrite it through setInstrumentKey.
   */
  private String _instrumentKey = DeploymentManagerFactory.getInstance().createUniqueInstrumentKey();
  private boolean _reflectionRequired = false;
  private boolean _available = false;
  private boolean _public = false;
  private boolean _commentAllowed = false;
  private boolean _proxyDeploymentAllowed = false;
  private boolean _selfEvaluationAllowed = false;
  private boolean _copyAllowed = false;
  private boolean _disclaimerRequired = false;
  private String _disclaimer = null; 
  private String _tagstatusbuild = null;
  private String _tagstatusbenchmark = null;
  private String _tagstatusrubric = null;
  private String _tagstatussettings = null;
  private boolean _instantEvalInd = false;
  private WorkContextInfo _workContextInfo;
  private boolean _tabHiddenBuild;
  private boolean _tabHiddenRubrics;
  private boolean _tabHiddenBenchmarks;
  /**
   * New templates allow resubmission always unless the rule is changed.
   */
  private ResubmitRule _resubmitRule = ResubmitRule.Always;          

  /**
   * Default options for every template. setInstantEvalInd replaces this array with one that also
   * holds InstantSubmissions.
   */
  private DeploymentOptions[] _deploymentOptions = new DeploymentOptions[]{
                                                                  DeploymentOptions.ForbidAnonymousResponses,
                                                                  DeploymentOptions.ForbidEmailLists,
                                                                  DeploymentOptions.RequireUserAccount,
                                                                  DeploymentOptions.AllowMultipleSubmissions};

  /**
   * Persisted codes follow declaration order: Always is stored as A, UntilEvaluationStarted as S
   * and UntilEvaluationPublished as P. Reordering either list changes the stored mapping.
   */
  @EnumValueMapping(values={"A","S","P"})
  public enum ResubmitRule { Always, UntilEvaluationStarted, UntilEvaluationPublished };

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public boolean isCopyAllowed()
  {
    return _copyAllowed;
  }
  
  /**
   * Sets whether this evidence area can be copied or not.
   * @param copyAllowed true to specify that this evidence area can be copied.  False otherwise
   */
  public void setCopyAllowed(boolean copyAllowed)
  {
    _copyAllowed = copyAllowed;
  }

  public boolean isDisclaimerRequired() {
      return _disclaimerRequired;
  }
  
  public void setDisclaimerRequired(boolean disclaimerRequired) {
      _disclaimerRequired=disclaimerRequired;
  }
  
  /**
   * Returns true if this evidence area is available, false otherwise.
   */
  public boolean isAvailable()
  {
    return _available;
  }

  /**
   * Set availability of this evidence area.
   * @param available a boolean value indicating availability
   */
  public void setAvailable(boolean available)
  {
    _available = available;
  }

  /**
   * Determines whether comments can be added to the template or not.  Returns true if it can be commented on.
   */
  public boolean isCommentAllowed()
  {
    return _commentAllowed;
  }

  /**
   * Sets whether comments can be added to the template or not.
   * @param commentSupported true to specify that comments will be allowed for this evidence area.  False otherwise
   */
  public void setCommentAllowed(boolean commentSupported)
  {
    _commentAllowed = commentSupported;
  }

  /**
   * Returns the date the evidence area was created.
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  /**
   * Set date the evidence area was created.
   * @param createdDate of type Calendar representing the date it was created
   */
  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }

  /** {@inheritDoc} */
  public String getDescription()
  {
    return _description;
  }

  /**
   * Set the description of the evidence area.
   * @param description a String representing the description
   */
  public void setDescription(String description)
  {
    _description = description;
  }

  /** {@inheritDoc} */
  public Id getId()
  {
    return _id;
  }

  /** {@inheritDoc} */
  public void setId(Id id)
  {
    _id = id;
  }

  /**
   * Returns the instructions for the evidence area.
   */
  public FormattedText getInstructions()
  {
    return _instructions;
  }

  /**
   * Set instructions for the evidence area.
   * @param instructions a FormatedText object representing the instructions
   */
  public void setInstructions(FormattedText instructions)
  {
    _instructions = instructions;
  }

  /**
   * Returns the date the evidence area was last modified.
   */
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  /**
   * Set the date the evidence area was last modified.
   * @param modifiedDate a Calendar representing last modification date
   */
  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }

  /**
   * Returns boolean representing if the evidence area is public or not.
   */
  public boolean isPublic()
  {
    return _public;
  }
  
  /**
   * Set public property of the evidence area.
   * @param public_ boolean value indicating if this evidence area should be public
   */
  public void setPublic(boolean public_)
  {
    _public = public_;
  }
  
  /**
   * Returns true if this evidence area requires reflection, false otherwise
   */
  public boolean isReflectionRequired()
  {
    return _reflectionRequired;
  }

  /**
   * Set whether reflection is required for this evidence area.
   * @param reflectionRequired true to require reflection responses.  False otherwise.
   */
  public void setReflectionRequired(boolean reflectionRequired)
  {
    _reflectionRequired = reflectionRequired;
  }

  /**
   * Returns the title assigned to this evidence area.
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * Set title of this evidence area.
   * @param title a String representing the title
   */
  public void setTitle(String title)
  {
    _title = title;
  }

  /** 
   * Returns the work context ID associated with this evidence area.
   */
  public Id getWorkContextId()
  {
    return _workContextId;
  }

  /** {@inheritDoc} */
  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }

  /**
   * Returns the id of the parent evidence area.
   */
  public Id getParentId()
  {
    return _parentId;
  }

  /**
   * Set the id of the parent evidence area.
   * @param parentId a Id representing the parent evidence area id
   */
  public void setParentId(Id parentId)
  {
    _parentId = parentId;
  }

  /** {@inheritDoc} */
  public boolean isProxyDeploymentAllowed()
  {
    return _proxyDeploymentAllowed;
  }

  /**
   * Set if a proxy may make submissions on behalf of others for this template.
   * @param proxyDeploymentAllowed boolean to determine if artifact proxy is allowed
   */
  public void setProxyDeploymentAllowed(boolean proxyDeploymentAllowed) {
    _proxyDeploymentAllowed = proxyDeploymentAllowed;
  }

  /** 
   * Determines if this evidence area has self evaluation enabled.
   */
  public boolean isSelfEvaluationAllowed()
  {
    return _selfEvaluationAllowed;
  }

  /**
   * Sets if self evaluation should be enabled for all submissions for this evidence area
   * @param selfEvaluationAllowed boolean to determine if this evidence area has self evaluation enabled.
   */
  public void setSelfEvaluationAllowed(boolean selfEvaluationAllowed)
  {
    _selfEvaluationAllowed = selfEvaluationAllowed;
  }

  /**
   * Gets the text that visitors will see prior to submitting any evidence items for a user
   */
  public String getArtifactInstructions() {
    return _artifactInstructions;
  }

  /**
   * Set the text that visitors will see prior to submitting any evidence items for a user
   * @param artifactInstructions a String representing the submission instructions for self submitters
   */
  public void setArtifactInstructions(String artifactInstructions) {
    _artifactInstructions = artifactInstructions;
  }

  public boolean isFrozen() {
    return _parentId!=null && _parentId.isSet();
  }

  /* (non-Javadoc)
   * @see blackboard.platform.deployment.DeployableInstrument#getDeploymentOptions()
   */
  public DeploymentOptions[] getDeploymentOptions()
  {
    return _deploymentOptions;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.deployment.DeployableInstrument#getInstrumentPreviewPath()
   */
  public String getInstrumentPreviewPath()
  {
    // Calls getId, so it throws a NullPointerException if the template has not been given an id
    // yet. The same holds for the other path builders.
    String id = this.getId().toExternalString();
    return ("/webapps/caliper/execute/evidencearea/manageEvidenceArea?dispatch=propertiesPreview&clp_evidencearea_template_id=" + id);
}

  public String getInstrumentPreviewPath(Deployment deployment)
  {
    String id = this.getId().toExternalString();
    return ("/webapps/caliper/execute/evidencearea/manageEvidenceArea?dispatch=propertiesPreview&clp_evidencearea_template_id=" + id);
  }

  public String getSubmissionDetailsPath(Deployment deployment)
  {
    return ("/webapps/caliper/execute/evidencearea/manageEvidenceAreaSubmissionDetail?dispatch=list&clp_evidencearea_template_id=" 
             + this.getId().toExternalString());
  }
  
  public String getReportingUrl() {
    return ("/execute/reporting/displayDefinitions?clp_evidencearea_template_id=" + this.getId().toExternalString());
  }
  
  public String getSubmissionPath(Deployment deployment)
  {
    // Uses the deployment id, not the template id, unlike the preview and detail paths.
    return ("/webapps/caliper/execute/evidencearea/manageEvidenceArea?dispatch=add&deploymentId=" + deployment.getId().getExternalString());
  }

  /* (non-Javadoc)
   * @see blackboard.platform.deployment.DeployableInstrument#handleDeploymentStart(blackboard.platform.deployment.Deployment, java.sql.Connection)
   */
  public void handleDeploymentStart(Deployment deployment, Connection con)
  {
    copyDeployedInstrument(deployment, con);
    // Instant submissions are persisted only after the instrument copy, within the same
    // connection. Checked exceptions are wrapped as RuntimeException because the deployment
    // callback signature declares none.
    if (_instantEvalInd)
    {
      EvidenceAreaManagerEx eaManager = EvidenceAreaManagerExFactory.getInstance();
      try
      {
        eaManager.persistInstantSubmissions(deployment.getId(), con);
      } 
      catch (KeyNotFoundException e)
      {
        throw new RuntimeException(e);
      } 
      catch (PersistenceException e)
      {
        throw new RuntimeException(e);
      }

    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.deployment.DeployableInstrument#handleDeploymentEnd(blackboard.platform.deployment.Deployment, java.sql.Connection)
   */
  public void handleDeploymentEnd(Deployment deployment, Connection con)
  {

  }

  /* (non-Javadoc)
   * @see blackboard.platform.deployment.DeployableInstrument#handleDeploymentCopy(blackboard.platform.deployment.Deployment, java.sql.Connection)
   */
  public void handleDeploymentCopy(Deployment deployment, Connection con)
  {

  }  
  
  /* (non-Javadoc)
   * @see blackboard.platform.deployment.DeployableInstrument#handleDeploymentCreate(blackboard.platform.deployment.Deployment, java.sql.Connection)
   */
  public void handleDeploymentCreate(Deployment deployment, Connection con)
  {
    // Records the link between this template and the new deployment on the caller's connection.
    EvidenceAreaTemplateManagerEx templateManager = EvidenceAreaTemplateManagerExFactory.getInstance();
    
    templateManager.addEvidenceAreaDeployment(getId(), deployment.getId(), con);
  }
  
  /**
   * Runs every registered InstrumentEventHandler once per deployment. The first handler to fail
   * stops the loop, and later handlers do not run.
   */
  private void copyDeployedInstrument(Deployment deployment, Connection con)
  {
    // If already copied return
    if(instrumentAlreadyCopied(deployment, con))
    {
      return;
    }
    
    // Invoke all the copy deployment code in various areas.
    Collection<InstrumentEventHandler> handlerList = InstrumentEventHandlerFactory.getAll();
    for (InstrumentEventHandler eventHandler : handlerList)
    {
      try
      {
        eventHandler.copyDeployedInstrument(deployment, getId(),EvidenceAreaInstrumentType.getInstrumentType(), con );
      }
      catch(Exception e)
      {
        throw new RuntimeException(e);
      }     
    }
  }
  
  /**
   * Counts as copied only when a template is found for the deployment and that template has a
   * non-null parent id. A missing key means not yet copied, and any other persistence failure is
   * rethrown unchecked.
   */
  private boolean instrumentAlreadyCopied(Deployment deployment, Connection con)
  {
    boolean alreadyCopied = false;
    try
    {
        EvidenceAreaTemplateDbLoader loader = EvidenceAreaTemplateDbLoader.Default.getInstance();
        EvidenceAreaTemplate eat = loader.loadByDeploymentId(deployment.getId(), con);
        alreadyCopied = (null  != eat && null != eat.getParentId());
    }
    catch (KeyNotFoundException e) 
    {
       alreadyCopied = false;
    }    
    catch (PersistenceException e) // something else is wrong
    {
      throw new RuntimeException(e);
    }
    
    return alreadyCopied;
  }  

  /* (non-Javadoc)
   * @see blackboard.platform.deployment.DeployableInstrument#handleDeploymentRemove(blackboard.platform.deployment.Deployment, java.sql.Connection)
   */
  public void handleDeploymentRemove(Deployment deployment, Connection con)
  {

  }

  /** {@inheritDoc} */
  public String getName()
  {
    return getTitle();
  }

  /**
   * Loads the work context on first use and caches it for the lifetime of this object. A later
   * setWorkContextId does not clear the cached value.
   */
  public WorkContextInfo getWorkContextInfo() {
    if (_workContextInfo != null)
      return _workContextInfo;

    try {
      _workContextInfo = WorkContextInfoDbLoader.Default.getInstance().loadById(getWorkContextId());
      return _workContextInfo;
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }
  
  /** {@inheritDoc} */
  public String getContextOwnerTitle() {
       return getWorkContextInfo().getTitle();
  }

  public InstrumentType getInstrumentType() {
    return EvidenceAreaInstrumentType.getInstrumentType();
  }

  public void setInstrumentKey(String instrumentKey) {
    _instrumentKey = instrumentKey;
  }

  public String getInstrumentKey() {
    return _instrumentKey;
  }

  public boolean getInstantEvalInd()
  {
    return _instantEvalInd;
  }
  
  /**
   * One-way switch: once true it stays true, and passing false afterwards throws a
   * RuntimeException. Passing true again, or false while still false, changes nothing. Turning it
   * on swaps in a new options array that adds InstantSubmissions, so callers holding the old array
   * from getDeploymentOptions keep the four-entry version.
   */
  public void setInstantEvalInd(boolean instantEvalInd)
  {
    // Check to ensure that they don't try and reverse flag.
    if(!_instantEvalInd)
    {
      if(instantEvalInd)
      {
              _instantEvalInd = true;
        _deploymentOptions = new DeploymentOptions[]{
                                                                      DeploymentOptions.ForbidAnonymousResponses,
                                                                      DeploymentOptions.ForbidEmailLists,
                                                                      DeploymentOptions.RequireUserAccount,
                                                                      DeploymentOptions.AllowMultipleSubmissions,
              DeploymentOptions.InstantSubmissions};          
      }  
    }
    else if(!instantEvalInd)
    {
      throw new RuntimeException("illegal attempt to reverse instant evaluation setting");
    }
  }

  public Id getReportContextId()
  {
    return getWorkContextId();
  }

  /**
   * Duplicate submissions are judged per person for every template.
   */
  public DuplicationTolerance getDuplicationTolerance()
  {
    return DuplicationTolerance.Person; 
  }

  public String getAnnouncement()
  {
    return getResourceBundle().getString("deployment.announcement.body");
  }

  public String getEmailSubject()
  {
    return getResourceBundle().getString("deployment.email.subject");
  }

  public String getEmailMessage()
  {
    return getResourceBundle().getString("deployment.email.message");
  }
 
  public String getCourseAnnouncementSubject() {
    return getResourceBundle().getString("deployment.course.announcement.subject");
  }

  public String getSystemAnnouncementSubject() {
    return getResourceBundle().getString("deployment.announcement.subject");
  }

  public BbResourceBundle getResourceBundle()
  {
    // All announcement and email texts come from the clp_evidencearea bundle.
    return BundleManagerFactory.getInstance().getBundle("clp_evidencearea");
  }

  public String get360ViewEntitlement() {
    return EvidenceAreaTemplateManagerEx.Entitlement.VIEW_360_REPORT.getUid();
  }

  public boolean getIsPublic() {
    return isPublic();
  }

  /**
   * Always returns null, never an empty list, so callers must check for null.
   */
  public List<DeployableInstrument> getChildInstruments() {
    return null;
  }

	public String getTagStatusBuild() {
		return _tagstatusbuild;
	}
	
	public void setTagStatusBuild(String tagstatusbuild) {
		this._tagstatusbuild = tagstatusbuild;
	}
	  
	public String getTagStatusBenchmark() {
		return _tagstatusbenchmark;
	}
	
	public void setTagStatusBenchmark(String tagstatusbenchmark) {
		this._tagstatusbenchmark = tagstatusbenchmark;
	}	  

	public String getTagStatusRubric() {
		return _tagstatusrubric;
	}
	
	public void setTagStatusRubric(String tagstatusrubric) {
		this._tagstatusrubric = tagstatusrubric;
	}

	public String getTagStatusSettings() {
		return _tagstatussettings;
	}
	
	public void setTagStatusSettings(String tagstatussettings) {
		this._tagstatussettings = tagstatussettings;
	}

	/**
	 * Style tag status is not stored: the getter always returns null and the setter ignores its
	 * argument.
	 */
	public String getTagStatusStyle() {
		return null;
	}
	
	public void setTagStatusStyle(String tagstatusstyle) {}
	  
  public void setDisclaimer(String disclaimer) {
	  this._disclaimer=disclaimer;
  }
  
  public String getDisclaimer() {
	  return this._disclaimer;
  }

  public void setTabHiddenBuild(boolean flag) {
	  this._tabHiddenBuild=flag;
  }
  
  public boolean getTabHiddenBuild() {
	  return this._tabHiddenBuild;
  }

  public void setTabHiddenRubrics(boolean flag) {
	  this._tabHiddenRubrics=flag;
  }
  
  public boolean getTabHiddenRubrics() {
	  return this._tabHiddenRubrics;
  }

  public void setTabHiddenBenchmarks(boolean flag) {
	  this._tabHiddenBenchmarks=flag;
  }
  
  public boolean getTabHiddenBenchmarks() {
	  return this._tabHiddenBenchmarks;
  }
  
  public ResubmitRule getResubmitRule() {
    return this._resubmitRule;
  }
  
  public void setResubmitRule(ResubmitRule resubmitRule) {
    this._resubmitRule = resubmitRule;
  }

}
