/*
 * Holds one user's evidence area: its title, description, reflection text, submission state and
 * dates, and the template, parent and response ids that tie it to other records. As
 * PortfolioPageContent it can be placed on a portfolio page: createPortfolioPageContentLink wraps
 * it in a PortfolioEvidenceArea link, and getPortfolioPageContentMapping supplies the database map
 * for that link. An area whose parent id is unset counts as live, and getVersionDate reports the
 * submission date, so setting a parent id marks the area as not live. unpersistedShallowCopy
 * builds a new area with no id from the content and submission fields.
 */
package blackboard.platform.evidencearea;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.portfolio.PortfolioEvidenceArea;
import blackboard.platform.portfolio.PortfolioPageContent;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.service.impl.PortfolioEvidenceAreaDbMap;

import java.util.Calendar;

public class EvidenceArea implements Identifiable, PortfolioPageContent
{
  /**
   * One shared type token, returned by getDataType for every instance.
   */
  public static final DataType DATA_TYPE = new DataType(EvidenceArea.class);

  private Id _id;

  private Id _evidenceAreaTemplateId;

  private Id _userId;

  private String _title;

  private String _description;

  private FormattedText _reflection;
  
  private boolean _submitted;
  
  private String _submissionComment;

  private Calendar _createdDate;
  
  private Calendar _submittedDate;

  private Calendar _modifiedDate;

  /**
   * Starts as UNSET_ID, and isLive reads this field, so an area whose parent is never set stays
   * live.
   */
  private Id _parentId = Id.UNSET_ID;
  
  /**
   * Defaults to UNSET_ID like the other ids, and unpersistedShallowCopy carries it over to copies.
   */
  private Id _responseId = Id.UNSET_ID;
  
  /**
   * Kept beside _userId, but setUser and setUserId are independent, so setting one does not change
   * the other.
   */
  private User _user;
  
  public Id getResponseId() {
    return _responseId;
  }

  public void setResponseId(Id responseId) {
    this._responseId = responseId;
  }

  /**
   * The four tag status strings start null, and unpersistedShallowCopy does not carry them over.
   */
  private String _tagstatusstyle = null;
  private String _tagstatusbuild = null;
  private String _tagstatusreflect = null;
  private String _tagstatussettings = null;
  
  /**
   * Defaults to false, and it is also left at its default in copies made by
   * unpersistedShallowCopy.
   */
  private boolean _instantEvalInd = false;

  /**
   * Sets default values
   */
  public EvidenceArea()
  {
    // Ids start as UNSET_ID rather than null, so getId on a new area returns UNSET_ID until setId
    // is called.
    _id = Id.UNSET_ID;
    _evidenceAreaTemplateId = Id.UNSET_ID;
    _userId = Id.UNSET_ID;
  }

  /**
   * Returns the data type
   * @return the data type
   */
  @Override
  public DataType getDataType()
  {
    return (DATA_TYPE);
  }
  
  public Id getParentId() {
    return this._parentId;
  }

  public void setParentId(Id parentId) {
    this._parentId = parentId;
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContent#getDescription()
   */
  @Override
  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    this._description = description;
  }
  
  public String getSubmissionComment()
  {
    return _submissionComment;
  }

  public void setSubmissionComment(String submissionComment)
  {
    this._submissionComment = submissionComment;
  }

  /**
   * @return the reflection
   */
  public FormattedText getReflection()
  {
    return _reflection;
  }

  /**
   * @param reflection the reflection to set
   */
  public void setReflection(FormattedText reflection)
  {
    _reflection = reflection;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.portfolio.PortfolioPageContent#getTitle()
   */
  @Override
  public String getTitle()
  {
    return _title;
  }

  public void setTitle(String title)
  {
    this._title = title;
  }

  public Calendar getCreatedDate()
  {
    return _createdDate;
  }
  
  public void setCreatedDate(Calendar createdDate)
  {
    this._createdDate = createdDate;
  }
  
  public Id getEvidenceAreaTemplateId()
  {
    return _evidenceAreaTemplateId;
  }
  
  public void setEvidenceAreaTemplateId(Id evidenceAreaTemplateId)
  {
    this._evidenceAreaTemplateId = evidenceAreaTemplateId;
  }

  /**
   * Return the ID
   * 
   * @return the ID
   */
  @Override
  public Id getId()
  {
    return (_id);
  }

  /**
   * Sets the ID
   * 
   * @param id
   *          the ID
   */
  @Override
  public void setId(Id id)
  {
    _id = id;
  }

  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }

  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }
  
  public Id getUserId()
  {
    return _userId;
  }

  public void setUserId(Id usersId)
  {
    _userId = usersId;
  }
  
  public User getUser()
  {
    return _user;
  }

  public void setUser(User user)
  {
    _user = user;
  }

  @Override
  public String getTypeLabel()
  {
    // Looks up the "ea.type_label" key in the "portfolio" bundle on every call rather than caching
    // it, so the label follows whatever bundle the factory instance returns at that moment.
    return BundleManagerFactory.getInstance().getBundle("portfolio").getString("ea.type_label");
  }

  @Override
  public PortfolioPageContentLink createPortfolioPageContentLink(Id portfolioPageId, int displayOrder)
  {
    // The link holds both this object and its id; if this area has not been given an id yet, getId
    // returns UNSET_ID and the link's evidence area id is unset too.
    PortfolioEvidenceArea pea = new PortfolioEvidenceArea();

    pea.setPortfolioPageId(portfolioPageId);
    pea.setDisplayOrder(displayOrder);
    pea.setEvidenceArea(this);
    pea.setEvidenceAreaId(this.getId());

    return pea;
  }

  @Override
  public DbObjectMap getPortfolioPageContentMapping()
  {
    return PortfolioEvidenceAreaDbMap.MAP;
  }
  
  public boolean isSubmitted(){
    return _submitted;
  }
  
  public void setSubmitted(boolean submitted){
    this._submitted = submitted;
  }
  
  public Calendar getSubmittedDate(){
    
    return _submittedDate;
  }

  public void setSubmittedDate(Calendar date)
  {
    this._submittedDate = date;
  }
  
  @Override
  public boolean isLive()
  {
    // Null is checked before isSet so that an area whose parent was set to null also counts as
    // live. Example: a new area has an UNSET_ID parent and is live; after setParentId with a set
    // id it is not.
    return _parentId == null || !_parentId.isSet();
  }
  
  @Override
  public Calendar getVersionDate()
  {
    // The version date is the submission date, so an area whose submitted date was never set
    // returns null here.
    return getSubmittedDate();
  }

  public boolean getInstantEvalInd() {
    return _instantEvalInd;
  }

  public void setInstantEvalInd(boolean instantEvalInd) {
    this._instantEvalInd = instantEvalInd;
  }
  
  public String getTagStatusStyle(){
    return _tagstatusstyle;
  }
  
  public void setTagStatusStyle(String tagstatusstyle){
    this._tagstatusstyle = tagstatusstyle;
  }
  
  public String getTagStatusBuild(){
    return _tagstatusbuild;
  }
  
  public void setTagStatusBuild(String tagstatusbuild){
    this._tagstatusbuild = tagstatusbuild;
  }
  
  public String getTagStatusReflect(){
    return _tagstatusreflect;
  }
  
  public void setTagStatusReflect(String tagstatusreflect){
    this._tagstatusreflect = tagstatusreflect;
  }
  
  public String getTagStatusSettings(){
    return _tagstatussettings;
  }
  
  public void setTagStatusSettings(String tagstatussettings){
    this._tagstatussettings = tagstatussettings;
  }
  
  /**
   * Creates an unpersisted copy of this evidence area with its content and submission fields.
   * 
   * @return the copy
   */
  public EvidenceArea unpersistedShallowCopy()
  {
    // The new object keeps _id at UNSET_ID, and its created and modified dates, tag status strings
    // and instantEvalInd stay at their defaults.
    EvidenceArea target = new EvidenceArea();
    target._title = this._title;
    target._description = this._description;
    target._evidenceAreaTemplateId = this._evidenceAreaTemplateId;
    // The parent id is copied as is, so a live area gives a live copy and an area that is not live
    // gives a copy that is not live.
    target._parentId = this._parentId;
    target._responseId = this._responseId;
    target._userId = this._userId;
    // User and Calendar fields are assigned by reference, so the copy shares those objects with
    // the source and changing one changes both.
    target._user = this._user;
    if(_reflection != null){
      // Reflection is the only field rebuilt as a new FormattedText from the text and type, so
      // changing the copy's reflection object leaves the source untouched.
      target._reflection = new FormattedText(_reflection.getText(), _reflection.getType());
    }
    target._submitted = this._submitted;
    target._submissionComment = this._submissionComment;
    target._submittedDate = this._submittedDate;
    return target;
  }
}
