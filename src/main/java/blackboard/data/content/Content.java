/*
 * Content keeps a course content item's fields in the string-keyed attribute map inherited from
 * BbObject, fills defaults in its constructor, and reads or writes one key per getter or setter.
 * Beside the map it holds two in-memory lists: attached ContentFile objects, and ids of files
 * taken off through removeContentFile, which moves an entry from the first list into the second.
 * The static traverseContent walks a Content tree depth-first through Folder children. validate
 * merges annotation-driven length checks with a start/end date check, and getGradebookItem loads
 * and caches the linked gradable item on first use.
 */
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.base.BbList;
import blackboard.base.FormattedText;
import blackboard.data.Available;
import blackboard.data.BbObject;
import blackboard.data.ExtendedData;
import blackboard.data.HasExtendedData;
import blackboard.data.Positionable;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;

import java.util.Calendar;
import java.util.List;

/**
 * Description of a content <code>Object</code>.
 */
public class Content extends BbObject implements Available, Positionable, HasExtendedData
{
  /**
   * Constructor
   */
  public Content()
  {
    // The handler defaults to the plain item handle; subclasses such as BlankPage set their own in
    // their constructors, and getBody compares this value to decide whether to strip assignment
    // markup.
    _bbAttributes.setString("ContentHandler", ContentHandlerInfo.Item.getHandle());
    _bbAttributes.setBbEnum("RenderType", RenderType.REGULAR);
    // A position of -1 is what the object holds until setPosition assigns one.
    _bbAttributes.setInteger("Position", -1);
    // Black is the default title colour; the seven-character string fits the 10-character limit
    // declared on getTitleColor.
    _bbAttributes.setString("TitleColor", "#000000");
    _bbAttributes.setString("MainData", null);
    _bbAttributes.setBbEnum("TextFormat", FormattedText.Type.DEFAULT);
    _bbAttributes.setString("OfflineName", null);
    _bbAttributes.setString("OfflinePath", null);
    _bbAttributes.setCalendar("StartDate", null);
    _bbAttributes.setId("CourseId", Id.UNSET_ID);
    _bbAttributes.setCalendar("EndDate", null);
    _bbAttributes.setBoolean("IsLesson", false);
    _bbAttributes.setBoolean("IsSequential", false);
    _bbAttributes.setBoolean("LaunchInNewWindow", false);
    _bbAttributes.setBoolean("IsTracked", false);
    _bbAttributes.setBoolean("Folder", false);
    _bbAttributes.setBoolean("IsDescribed", false);
    _bbAttributes.setBoolean("IsFromCartridge", false);
    // New content starts available, and guests and observers start allowed, so a caller must set
    // these flags to false explicitly to restrict it.
    _bbAttributes.setBoolean("IsAvailable", true);
    _bbAttributes.setBoolean("IsGroupContent", false);
    _bbAttributes.setBoolean("IsReviewable", false);
    // The view mode starts as ContentView.DEFAULT, which is TEXT_ICON_ONLY.
    _bbAttributes.setBbEnum("ViewMode", ContentView.DEFAULT);
    _bbAttributes.setString("LinkRef", null);
    _bbAttributes.setString("Url", null);
    _bbAttributes.setBoolean("AllowGuests", true);
    _bbAttributes.setBoolean("AllowObservers", true);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setId("ParentId", Id.UNSET_ID);
    _bbAttributes.setInteger("DataVersion",3);
    // Each instance gets its own ExtendedData up front; getExtendedData still recreates one if it
    // is later set to null.
    _bbAttributes.setObject("ExtendedData",new ExtendedData());
    _bbAttributes.setBbObject("ContentStatus", null);
    _bbAttributes.setBbObject("Metadata");

    // The file lists live outside the attribute map; getContentFiles and getRemovedFiles hand out
    // these same list objects, so callers who change them change this object's state.
    _contentFiles = new BbList<ContentFile>();
    _removedFiles = new BbList<Id>();
  }

  public Id getCourseId()
  { return _bbAttributes.getId("CourseId"); }
  public void setCourseId(Id iCourseId)
  { _bbAttributes.setId("CourseId",iCourseId); }

  public Id getParentId()
  { return _bbAttributes.getSafeId("ParentId"); }
  public void setParentId(Id iParentId)
  { _bbAttributes.setId("ParentId",iParentId); }

  /**
   * Returns the stored title as-is, while getTitle passes it through the resource bundle for
   * display.
   */
  public String getPersistentTitle()
  { return _bbAttributes.getSafeString("Title"); }

  /**
   * The length limit is attached to the localized getter rather than to getPersistentTitle.
   */
  @Length(
    max = 333,
    message = "title.length")
  public String getTitle()
  { return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentTitle()); }
  /**
   * Stores the raw string; getTitle may return a different, localized text for the same value.
   */
  public void setTitle(String strTitle)
  { _bbAttributes.setString("Title",strTitle); }

  /**
   * Builds a fresh FormattedText from the stored text and format on each call, so edits to the
   * returned object are kept only after passing it to setBody.
   */
  public FormattedText getBody()
  { 
    // The comparison ignores case, so a handler stored in any letter case that matches the
    // assignment handle takes the stripped path.
    if(ContentHandlerInfo.Assignment.getHandle().equalsIgnoreCase(getContentHandler()))
    {      
      return getRealBody();
    }
    else
    {
    return new FormattedText(_bbAttributes.getSafeString("MainData"),
                         (FormattedText.Type) _bbAttributes.getBbEnum("TextFormat"));
    }
  }
  /**
   * Text and its type go under two separate keys, which getBody and getRealBody recombine into a
   * new object.
   */
  public void setBody(FormattedText text)
  {
    _bbAttributes.setString("MainData", text.getText());
    _bbAttributes.setBbEnum("TextFormat", text.getType());
  }
  
  /**
   * Same as the plain body except that the text is cut at the assignment internals marker; the
   * format type is carried over unchanged.
   */
  private FormattedText getRealBody()
  {
    FormattedText originalBody = new FormattedText(_bbAttributes.getSafeString("MainData"),
        (FormattedText.Type)_bbAttributes.getBbEnum("TextFormat"));
    String realBody = removeInternalArtifacts(originalBody.getText());
    FormattedText displayBody = new FormattedText(realBody, originalBody.getType());
    return displayBody;
  }

  @Length(
    max = 10,
    message = "titlecolor.length")
  public String getTitleColor()
  { return _bbAttributes.getSafeString("TitleColor"); }
  public void setTitleColor(String strTitleColor)
  { _bbAttributes.setString("TitleColor",strTitleColor); }

  // Implementation of Available
  @Override
  public boolean getIsAvailable()
  { return _bbAttributes.getSafeBoolean("IsAvailable"); }
  @Override
  public void setIsAvailable(boolean bIsAvailable)
  { _bbAttributes.setBoolean("IsAvailable", bIsAvailable); }
  // END implementation of Available
  
  public void setIsGroupContent(boolean bIsGroupContent)
  { _bbAttributes.setBoolean("IsGroupContent", bIsGroupContent); }
  
  public boolean getIsGroupContent()
  { return _bbAttributes.getSafeBoolean("IsGroupContent"); }

  public ContentView getViewMode()
  { return (ContentView)_bbAttributes.getBbEnum("ViewMode"); }
  public void setViewMode(ContentView eViewContent)
  { _bbAttributes.setBbEnum("ViewMode", eViewContent); }

  public boolean getIsFromCartridge()
  { return _bbAttributes.getSafeBoolean("IsFromCartridge"); }
  public void setIsFromCartridge(boolean bIsFromCartridge)
  { _bbAttributes.setBoolean("IsFromCartridge", bIsFromCartridge); }

  public boolean getIsTracked()
  { return _bbAttributes.getSafeBoolean("IsTracked"); }
  public void setIsTracked(boolean bIsTracked)
  { _bbAttributes.setBoolean("IsTracked", bIsTracked); }

  public boolean getIsReviewable()
  { return _bbAttributes.getSafeBoolean("IsReviewable"); }
  public void setIsReviewable(boolean bIsReviewable)
  { _bbAttributes.setBoolean("IsReviewable", bIsReviewable); }

  public boolean getIsDescribed()
  { return _bbAttributes.getSafeBoolean("IsDescribed"); }
  public void setIsDescribed(boolean bIsDescribed)
  { _bbAttributes.setBoolean("IsDescribed",bIsDescribed); }

  @Length(
    max = 255,
    message = "offlinename.length")
  public String getOfflineName()
  { return _bbAttributes.getSafeString("OfflineName"); }
  public void setOfflineName(String strOfflineName)
  { _bbAttributes.setString("OfflineName",strOfflineName); }

  @Length(
    max = 255,
    message = "offlinepath.length")
  public String getOfflinePath()
  { return _bbAttributes.getSafeString("OfflinePath"); }
  public void setOfflinePath(String strOfflinePath)
  { _bbAttributes.setString("OfflinePath",strOfflinePath); }

  // Implementation of Positional Methods
  @Override
  public int getPosition()
  { return _bbAttributes.getSafeInteger("Position"); }
  @Override
  public void setPosition(int nPos)
  { _bbAttributes.setInteger("Position",nPos); }
  // END implementation of Positional methods

  public boolean getIsFolder()
  { return _bbAttributes.getSafeBoolean("Folder"); }
  /**
   * This flag is stored on its own and is not what traverseContent checks when deciding whether to
   * descend.
   */
  public void setIsFolder(boolean isFolder)
  { _bbAttributes.setBoolean("Folder",isFolder); }

  public boolean getIsLesson()
  { return _bbAttributes.getSafeBoolean("IsLesson"); }
  public void setIsLesson(boolean isLesson)
  { _bbAttributes.setBoolean("IsLesson",isLesson); }

  public boolean getIsSequential()
  { return _bbAttributes.getSafeBoolean("IsSequential"); }
  public void setIsSequential(boolean sequential)
  { _bbAttributes.setBoolean("IsSequential",sequential); }

  public boolean getLaunchInNewWindow()
  { return _bbAttributes.getSafeBoolean("LaunchInNewWindow"); }
  public void setLaunchInNewWindow(boolean newWindow)
  { _bbAttributes.setBoolean("LaunchInNewWindow",newWindow); }

  @Length(
    max = 1024,
    message = "url.length")
  public String getUrl()
  { return _bbAttributes.getSafeString("Url"); }
  public void setUrl(String strUrl)
  { _bbAttributes.setString("Url",strUrl); }

  public boolean getAllowGuests()
  { return _bbAttributes.getSafeBoolean("AllowGuests"); }
  public void setAllowGuests(boolean bAllowGuests)
  { _bbAttributes.setBoolean("AllowGuests", bAllowGuests); }

  public boolean getAllowObservers()
  { return _bbAttributes.getSafeBoolean("AllowObservers"); }
  public void setAllowObservers(boolean bAllowObservers)
  { _bbAttributes.setBoolean("AllowObservers", bAllowObservers); }

  /**
   * Start and end dates may each be null; validate compares them only when both are set.
   */
  public Calendar getStartDate()
  { return _bbAttributes.getCalendar("StartDate"); }
  public void setStartDate(Calendar cal)
  { _bbAttributes.setCalendar("StartDate",cal); }

  public Calendar getEndDate()
  { return _bbAttributes.getCalendar("EndDate"); }
  public void setEndDate(Calendar cal)
  { _bbAttributes.setCalendar("EndDate",cal); }

  public RenderType getRenderType()
  { return (RenderType)_bbAttributes.getBbEnum("RenderType"); }
  public void setRenderType(RenderType eRenderType)
  { _bbAttributes.setBbEnum("RenderType",eRenderType); }

  @Length(
    max = 65,
    message = "contenthandler.length")
  public String getContentHandler()
  { return _bbAttributes.getSafeString("ContentHandler"); }
  public void setContentHandler(String handler)
  { _bbAttributes.setString("ContentHandler",handler); }

  /**
   * Starts null from the constructor and is held as a nested BbObject in the attribute map.
   */
  public ContentStatus getContentStatus()
  { return (ContentStatus)_bbAttributes.getBbObject("ContentStatus"); }
  public void setContentStatus(ContentStatus status)
  { _bbAttributes.setBbObject("ContentStatus",status); }

  @Length(
    max = 255,
    message = "linkref.length")
  public String getLinkRef()
  { return _bbAttributes.getString("LinkRef"); }
  public void setLinkRef(String strLinkRef)
  { _bbAttributes.setString("LinkRef",strLinkRef); }

  @Override
  public ExtendedData getExtendedData()
  { 
    ExtendedData ed = (ExtendedData)_bbAttributes.getObject("ExtendedData");
    // Never returns null: a missing ExtendedData is replaced by a new empty one, which is stored
    // so later calls return that same instance.
    if(ed == null)
    {
      ed = new ExtendedData();
      setExtendedData(ed);
    }
    return ed; 
  }
  @Override
  public void setExtendedData(ExtendedData ed)
  { _bbAttributes.setObject("ExtendedData",ed); }

  public static final DataType DATA_TYPE = new DataType(Content.class);
  /**
   * Bundle name that getTitle uses to localize the stored title.
   */
  public static final String RESOURCE_BUNDLE = "design_template_item";

  // Attributes
  private BbList<ContentFile> _contentFiles = null;
  /**
   * Ids of files dropped through removeContentFile; an id is added only when a matching file was
   * actually found and removed.
   */
  private BbList<Id> _removedFiles = null;

  /**
   * Cache for getGradebookItem; stays null until a load returns an item.
   */
  private GradableItem _gradebookItem;

  /**
   * Add a content file
   */
  public void addContentFile(ContentFile cf)
  { 
    // The file is stamped with this content's id as of this call, before it joins the list.
    cf.setContentId(getId());
    _contentFiles.add(cf); 
  }
  
  /**
   * Returns the live list, not a copy.
   */
  public BbList<Id> getRemovedFiles()
  {
    return _removedFiles;
  }
  
  /**
   * Removes a content file
   */
  public void removeContentFile(ContentFile cf)
  {
    // Delegates to the id-based overload, so a file matches by id, not by object identity.
    removeContentFile(cf.getId());
  }
  
  /**
   * Removes a content file based on its ID
   * 
   * @param id the ID of the content file to remove
   */
  public void removeContentFile(Id id)
  {
    // Linear scan: only the first file whose id equals the given id is removed and recorded, and
    // the loop then stops; if none matches, both lists stay unchanged. For files with ids a and b,
    // removing b leaves only a in the file list and adds b to the removed list.
    ContentFile file = null;
    for (int i = 0; i < _contentFiles.size(); i++)
    {
      file = _contentFiles.get(i);

      if (file.getId().equals(id))
      {
        _contentFiles.remove(i);
        _removedFiles.add(id);
        break;
      }
    }
  }

  /**
   * Returns a list of the ContentFile objects
   * @return a list of the ContentFile objects
   */
  public BbList<ContentFile> getContentFiles() { return _contentFiles; }

  /**
   * Static method used to traverse a tree of Content objects
   * @param visitor the object class that performs some action on each
   *   node of the content tree.
   * @param item the current node
   */
  public static final void traverseContent(ContentVisitor visitor, Content item)
  {
    // The visitor sees a node before any of its children and leaves it after all of them. For a
    // folder F holding A and B the calls run visit F, visit A, leave A, visit B, leave B, leave F.
    visitor.visitContent(item);
    // Descent depends on the runtime type implementing Folder, not on the stored Folder flag, so a
    // plain Content with that flag set is treated as a leaf.
    if (item instanceof Folder)
    {
      // Each child is handled by a recursive call, so stack depth grows with the depth of the
      // folder tree.
      List<Content> children = ((Folder)item).getChildren();
      int len = children.size();
      for (int i = 0; i < len; i++)
      {
        traverseContent(visitor, children.get(i));
      }

    }
    visitor.leaveContent(item);
  }

  /**
   * Prints the content tree starting at this object.
   */
  public final void printTree()
  { traverseContent(new DebugContentVisitor(),this); }

  /** @return this object's data type. */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Content item render type.
   */
  public static final class RenderType extends BbEnum
  {
    // Constructors
    private RenderType(String enumFieldName)
    { super(enumFieldName); }

    /**
     * Render type for a regular content item.
     **/
    public static final RenderType REGULAR = new RenderType("REG");

    /**
     * Render type for a file.
     **/
    public static final RenderType FILE = new RenderType("FILE");

    /**
     * Render type for a link.
     **/
    public static final RenderType LINK = new RenderType("LINK");

    /**
     * Render type for a url.
     **/
    public static final RenderType URL = new RenderType("URL");

    /**
     * The default value
     */
    public static final RenderType DEFAULT = (RenderType)defineDefault(REGULAR);

    public static RenderType[] getValues()
    { return (RenderType[])BbEnum.getValues(RenderType.class); }

    public static RenderType fromExternalString(String externalString)
        throws IllegalArgumentException
    { return (RenderType)BbEnum.fromExternalString(externalString,RenderType.class); }
  }

  /**
   * This enum defines the way the content is displayed on the contentbrowser
   */
  public static final class ContentView extends BbEnum
  {
    // Constructors
    private ContentView(String enumContentView)
    { super(enumContentView); }

    /**
     * ContentView names match their field names; TEXT_ICON_ONLY is also the DEFAULT that the
     * Content constructor assigns.
     */
    public static final ContentView ICON_ONLY = new ContentView("ICON_ONLY");

    public static final ContentView TEXT_ONLY = new ContentView("TEXT_ONLY");

    public static final ContentView TEXT_ICON_ONLY = new ContentView("TEXT_ICON_ONLY");

    /**
     * The default value.
     */
    public static final ContentView DEFAULT = (ContentView)defineDefault(TEXT_ICON_ONLY);

    public static ContentView[] getValues()
    { return (ContentView[])BbEnum.getValues(ContentView.class); }

    public static ContentView fromExternalString(String externalString)
        throws IllegalArgumentException
    { return (ContentView)BbEnum.fromExternalString(externalString,ContentView.class); }

  }

  /**
   * Overrides the default <code>validate()</code> method.
   */
  @Override
  public void validate() throws ValidationException
  {
    // All findings are gathered into one exception so a caller receives every problem together
    // rather than only the first.
    ValidationException ve = new ValidationException();
    // Checks the constraint annotations declared on this object's getters, such as the Length
    // limits, and adds any violations under the maxlength key with messages from the
    // data_validation bundle.
    ConstraintViolation[] dvviolations = ValidatorFactory.getInstance().validate(this);
    ve.addConstraintViolations("maxlength", dvviolations, getDataValidationBundle());
    
    // If end date is before the start date, set a validation warning to flag it.
    // Both dates must be set to perform the comparison.
    Calendar calStartDate = _bbAttributes.getCalendar("StartDate");
    Calendar calEndDate = _bbAttributes.getCalendar("EndDate");
    // The test is strictly after, so equal start and end dates pass, and a missing date on either
    // side skips it. A start on the 5th with an end on the 3rd adds the dates.order warning.
    if ((calStartDate != null) && (calEndDate != null) && (calStartDate.after(calEndDate)))
    {
      ve.addWarning(new ValidationWarning(getDataValidationBundle().getString("invalid.dates"), 
                    getDataValidationBundle().getString("dates.order")));
    }
    // The exception is thrown only when it holds at least one warning; with none, validate returns
    // normally.
    if (ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }

  /**
   * The bundle is looked up on each call rather than kept in a field.
   */
  private BbResourceBundle getDataValidationBundle()
  {
    return BundleManagerFactory.getInstance().getBundle("data_validation");
  }

  /**
   * Retrieves the GradableItem associated with this Content.  This method will load the items from the 
   * database if they have not already been loaded.
   * 
   * @return associated GradableItem
   */
  public GradableItem getGradebookItem()
  {
    // Once an item is loaded it is returned from this field without a new lookup, even if this
    // content's id changes later.
    if(_gradebookItem != null)
    {
      return _gradebookItem;
    }
    
    // A null result is not cached, so each later call queries again until an item is found.
    _gradebookItem = GradableItemDAO.get().loadByContentId(getId());

    return _gradebookItem;
  }
  
  /**
   * Removes any internal BB assignment markup from the assignment body text.
   * 
   * @param bodyText - the text to clean
   * @return text minus the markup
   */
  public static String removeInternalArtifacts(String bodyText)
  {   
    // Only the first occurrence of the marker counts. For example "Read this<!--BB ASSIGNMENT
    // INTERNALS: SKIP REST-->hidden" becomes "Read this", and a body that starts with the marker
    // becomes an empty string.
    int skipIndex = bodyText.indexOf("<!--BB ASSIGNMENT INTERNALS: SKIP REST-->");
    if ( skipIndex >= 0 )
    {
      // Drop everything from the internals marker onward.
      return bodyText.substring(0, skipIndex);
    }
    // Without the marker the text comes back unchanged.
    return bodyText;
  }
  
}
