package blackboard.platform.portfolio;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;

import java.util.Calendar;

/**
 * A user's e-portfolio instance. An instance with a set parent is a copy; one without a parent is
 * live.
 */
public class Portfolio implements Identifiable
{
  public static final DataType DATA_TYPE = new DataType(Portfolio.class);

  public static enum CompletionStatus
  {
    COMPLETE("eportfolio.status.complete"),
    DRAFT("eportfolio.status.draft");

    private final String _key;

    CompletionStatus(String key)
    {
      _key = key;
    }

    public String getStatus()
    {
      // Resolved from the "clp_eportfolio" bundle on each call, so the text follows the current
      // locale.
      return LocalizationUtil.getBundleString("clp_eportfolio", _key);
    }
  };

  /**
   * Id starts null, unlike the other ids, which start as UNSET_ID.
   */
  private Id _id = null;
  private Calendar _createdDate = null;
  private Calendar _modifiedDate = null;
  private Id _portfolioTemplateId = Id.UNSET_ID;
  private Id _portfolioStyleId = Id.UNSET_ID;
  private Id _userId = Id.UNSET_ID;
  private Id _responseId = Id.UNSET_ID;
  private Id _parentId = Id.UNSET_ID;
  private String _title = null;
  private String _description = null;
  private String _submissionComment = null;
  private boolean _available = false;
  private boolean _accountsAccessInd = false;
  private boolean _complete = false;
  private boolean _evaluationViewable = false;
  private boolean _commentShared = false;
  private boolean _isSubmitted;
  private Calendar _submittedDate;
  private FormattedText _reflection;
  private boolean _basic = true;
  private User _user;

    //tag status
    private String _tagstatusstyle = null;
    private String _tagstatusbuild = null;
    private String _tagstatusreflect = null;
    private String _tagstatussettings = null;

  /* (non-Javadoc)
   * @see blackboard.data.Identifiable#getId()
   */
  @Override
  public Id getId()
  {
    return _id;
  }
  /* (non-Javadoc)
   * @see blackboard.data.Identifiable#setId(blackboard.persist.Id)
   */
  @Override
  public void setId(Id id)
  {
    _id = id;
  }
  /**
   * @return the created date
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }
  /**
   * @param dtcreated the created date to set
   */
  public void setCreatedDate(Calendar dtcreated)
  {
    _createdDate = dtcreated;
  }
  /**
   * @return the modified date
   */
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }
  /**
   * @param dtmodified the modified date to set
   */
  public void setModifiedDate(Calendar dtmodified)
  {
    _modifiedDate = dtmodified;
  }
  /**
   * @return the portfolioTemplateId
   */
  public Id getPortfolioTemplateId()
  {
    return _portfolioTemplateId;
  }
  /**
   * @param templateId the portfolioTemplateId to set
   */
  public void setPortfolioTemplateId(Id templateId)
  {
    _portfolioTemplateId = templateId;
  }
  /**
   * @return the portfolioStyleId
   */
  public Id getPortfolioStyleId()
  {
    return _portfolioStyleId;
  }
  /**
   * @param styleId the portfolioStyleId to set
   */
  public void setPortfolioStyleId(Id styleId)
  {
    _portfolioStyleId = styleId;
  }
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  /**
   * @return the available
   */
  public boolean isAvailable()
  {
    return _available;
  }
  /**
   * @param available the available to set
   */
  public void setAvailable(boolean available)
  {
    _available = available;
  }

  /**
   * @return the accountAccessInd
   */
  public boolean getAccountsAccessInd()
  {
    return _accountsAccessInd;
  }
  /**
   * @param ind the accountAccessInd to set
   */
  public void setAccountsAccessInd(boolean ind)
  {
    _accountsAccessInd = ind;
  }
  /**
   * @return true if complete
   */
  public boolean isComplete()
  {
    return _complete;
  }

  /**
   * @param complete the complete to set
   */
  public void setComplete(boolean complete)
  {
    _complete = complete;
  }

  /**
   * Returns localized text, not an enum name, so it must not be compared against a fixed string.
   */
  public String getCompletionStatus()
  {
    if(isComplete()){
      return CompletionStatus.COMPLETE.getStatus();
    }
    return CompletionStatus.DRAFT.getStatus();
  }

  /**
   * 
   * @return whether comments are shared; defaults to false
   */
  public boolean isCommentShared()
  {
  	return _commentShared;
  }

  public void setCommentShared(boolean shared)
  {
  	_commentShared = shared;
  }


  /**
   * @return the description
   */
  public String getDescription()
  {
    return _description;
  }
  /**
   * @param description the description to set
   */
  public void setDescription(String description)
  {
    _description = description;
  }

  public boolean isEvaluationViewable()
  {
    return _evaluationViewable;
  }

  public void setEvaluationViewable(boolean viewable)
  {
    _evaluationViewable = viewable;
  }

  /**
   * @return the title
   */
  public String getTitle()
  {
    return _title;
  }
  /**
   * @param title the title to set
   */
  public void setTitle(String title)
  {
    _title = title;
  }
  /**
   * @return the userId
   */
  public Id getUserId()
  {
    return _userId;
  }
  /**
   * @param id the userId to set
   */
  public void setUserId(Id id)
  {
    _userId = id;
  }
  /**
   * @return the user
   */
  public User getUser()
  {
    return _user;
  }
  /**
   * @param user the user to set
   */
  public void setUser(User user)
  {
    _user = user;
  }
  /**
   * @return the responseId set
   */
  public Id getResponseId()
  {
    return _responseId;
  }
  /**
   * @param responseId the responseId to set
   */
  public void setResponseId(Id responseId)
  {
   _responseId = responseId;
  }

  public boolean getIsSubmitted()
  {
    return _isSubmitted;
  }

  public void setIsSubmitted(boolean submitted)
  {
    _isSubmitted = submitted;
  }

  public Calendar getSubmittedDate()
  {
    return _submittedDate;
  }

  public void setSubmittedDate(Calendar date)
  {
    _submittedDate = date;
  }

  public String getSubmissionComment()
  {
    return _submissionComment;
  }

  public void setSubmissionComment(String submissionComment)
  {
    _submissionComment = submissionComment;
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

  public FormattedText getReflection()
  {
    return _reflection;
  }

  public void setReflection(FormattedText reflection)
  {
    _reflection = reflection;
  }

  public boolean isBasic()
  {
    return _basic;
  }
  public void setBasic(boolean basic)
  {
    _basic = basic;
  }

  /**
   * An eportfolio instance is 'live' if it has no parent.
   * @return whether this instance has no set parent
   */
  public boolean isLive()
  {
    // Mirrors EPortfolioTemplate.isFrozen: null and unset parents both count as live.
    return _parentId == null || !_parentId.isSet();
  }

  /**
   * @return an unpersisted copy of the eportfolio without an id
   */
  public Portfolio unpersistedShallowCopy(){

    // Id, created and modified dates, style id and tag statuses are not copied, so the result
    // stays unpersisted and carries no tag state.
    Portfolio target = new Portfolio();

    target._title = _title;
    target._description = _description;
    target._portfolioTemplateId = _portfolioTemplateId;
    // The parent is copied, not set to this portfolio, so a copy of a live portfolio is also live.
    target._parentId = _parentId;
    target._responseId = _responseId;
    target._userId = _userId;
    // The User object, submitted date and other references are shared with the source, not cloned.
    target._user = _user;
    target._accountsAccessInd = _accountsAccessInd;
    target._available = _available;
    target._basic = _basic;
    target._commentShared = _commentShared;
    target._complete = _complete;
    target._evaluationViewable = _evaluationViewable;
    // Reflection is rebuilt from text and type so edits to the copy's reflection do not affect the
    // source.
    if(_reflection != null){
      target._reflection = new FormattedText(_reflection.getText(), _reflection.getType());
    }
    target._isSubmitted = _isSubmitted;
    target._submissionComment = _submissionComment;
    target._submittedDate = _submittedDate;
    return target;

  }

    public String getTagStatusStyle()
    {
        return _tagstatusstyle;
    }

    public void setTagStatusStyle(String tagstatusstyle)
    {
        _tagstatusstyle = tagstatusstyle;
    }

    public String getTagStatusBuild()
    {
        return _tagstatusbuild;
    }

    public void setTagStatusBuild(String tagstatusbuild)
    {
        _tagstatusbuild = tagstatusbuild;
    }

    public String getTagStatusReflect()
    {
        return _tagstatusreflect;
    }

    public void setTagStatusReflect(String tagstatusreflect)
    {
        _tagstatusreflect = tagstatusreflect;
    }

    public String getTagStatusSettings()
    {
        return _tagstatussettings;
    }

    public void setTagStatusSettings(String tagstatussettings)
    {
        _tagstatussettings = tagstatussettings;
    }

}
