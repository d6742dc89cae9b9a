/*
 * Models a file attached to a content item, keeping its name, size, owning content id, registry,
 * attach action and any child files in the inherited attribute map. The constructors seed defaults
 * and can copy name and size from a platform file object or a local file. Child files are linked
 * back to this file's id as they are added. Validation runs the platform validator and reports
 * failures as a ValidationException.
 */
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.base.BbList;
import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.data.registry.Registry;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.service.ValidatorFactory;

import java.io.File;

public class ContentFile extends AbstractContentFile
{
  public final static DataType DATA_TYPE = new DataType(ContentFile.class);
  
  /**
   * Seeds the content id as unset and registers empty slots for the registry and child-file list,
   * so the getters read from keys that already exist.
   */
  public ContentFile()
  { 
    super();
    _bbAttributes.setId(ContentFileDef.CONTENT_ID, Id.UNSET_ID);
    _bbAttributes.setObject(ContentFileDef.REGISTRY);
    _bbAttributes.setObject(ContentFileDef.CHILD_FILES);
  }
  
  /**
   * The platform file's path, not only its last segment, becomes the stored name.
   */
  public ContentFile(BbFile bbFile)
  {
    this();
    setName(bbFile.getPath());
    setSize(bbFile.getSize());
  }
  
  public ContentFile(File file)
  {
    this();
    
    // A missing file is rejected here instead of leaving name and size at their defaults.
    if(file.exists())
    {
      setName(file.getName());
      setSize(file.length());
    }
    else
    {
      // The error text comes from the "common" resource bundle, so it follows the current locale.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new IllegalArgumentException(bundle.getString("common.error.file.does.not.exist"));
    }
  }

  public Action getAction() { return (Action) _bbAttributes.getBbEnum(ContentFileDef.ACTION); }
  public void setAction(Action action) { _bbAttributes.setBbEnum(ContentFileDef.ACTION, action); }
  
  public Id getContentId() { return _bbAttributes.getId(ContentFileDef.CONTENT_ID); }
  public void setContentId(Id iContentId) { _bbAttributes.setId(ContentFileDef.CONTENT_ID, iContentId); }
  
  public Registry getRegistry() { return (Registry) _bbAttributes.getObject(ContentFileDef.REGISTRY); }
  public void setRegistry(Registry reg) { _bbAttributes.setObject(ContentFileDef.REGISTRY, reg); }
  
  public BbList<ChildFile> getChildFiles() { return (BbList) _bbAttributes.getObject(ContentFileDef.CHILD_FILES); }
  public void setChildFiles(BbList<ChildFile> children) { _bbAttributes.setObject(ContentFileDef.CHILD_FILES, children); }
  /**
   * Stamps the child with this file's current id before storing it. If this file's id is still
   * unset, the child carries that unset parent id. The child list is created and stored on first
   * use when it is null.
   */
  public void addChildFile(ChildFile file)
  {
    file.setParentId(getId());
    BbList<ChildFile> children = getChildFiles();
    
    if(children == null)
    {
      children = new BbList<ChildFile>();
      setChildFiles(children);
    }
    children.add(file);
  }
  
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Violations are grouped under the "maxlength" key with messages from the data-validation
   * bundle. The exception is thrown only when at least one warning was added, so a clean object
   * returns normally.
   */
  public void validate() throws ValidationException 
  {
    ValidationException ve = new ValidationException();
    ConstraintViolation[] cv = ValidatorFactory.getInstance().validate(this);
    ve.addConstraintViolations("maxlength", cv, getDataValidationBundle());
    
    if(ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }
  
  private BbResourceBundle getDataValidationBundle()
  {
    return BundleManagerFactory.getInstance().getBundle("data_validation");
  }
  
  /**
   * Typed enum for how a file is attached. LINK is the default, and lookups by external string or
   * field name go through the BbEnum registry for this class.
   */
  public final static class Action extends BbEnum
  {                 
    public static final Action BROKEN_IMAGE    = new Action("BROKEN_IMAGE");
    public static final Action EMBED           = new Action("EMBED");
    public static final Action LINK            = new Action("LINK");
    public static final Action PACKAGE         = new Action("PACKAGE");
    
    public static final Action DEFAULT = (Action) defineDefault(LINK);

    private Action(String enumFieldName)
    {
      super(enumFieldName);    
    }
    
    public static Action[] getValues()
    {
      return (Action[]) BbEnum.getValues(Action.class);
    }
    
    public static Action fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Action) BbEnum.fromExternalString(externalString, Action.class);
    }
    
    public static Action fromFieldName(String fieldName)
    {
      return (Action) BbEnum.fromFieldName(fieldName, Action.class);
    }
  }
}
