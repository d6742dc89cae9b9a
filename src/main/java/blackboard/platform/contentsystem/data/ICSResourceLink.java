package blackboard.platform.contentsystem.data;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;

/**
 * Persisted object that associates a Content System resource to Link Resource
 * tool or a Link Module tool
 */
public interface ICSResourceLink extends Identifiable
{
  /**
   * Identifies the storage medium used to store the resource
   * 
   */
  @EnumValueMapping(values = { "PUBLIC", "PRIVATE" })
  public static enum StorageType
  {
    // Reordering these constants or the values list above changes which string each constant is
    // stored as.
    PUBLIC, PRIVATE
  };
  
  /**
   * @return the {@link Id} of the course containing the associated Content Item
   */
  public Id getCourseId();

  /**
   * @param courseId
   *          the {@link Id} of the course containing the associated Content Item
   */
  public void setCourseId(Id courseId);
  

  /**
   * @return the {@link Id} of the Link Resource tool or Link Module tool that links to the
   *         associated Content Item.
   */
  public Id getParentId();

  /**
   * @param parentId
   *          the {@link Id} of the Link Resource tool or Link Module tool that links to the
   *          associated Content Item.
   */
  public void setParentId(Id parentId);

  /**
   * @return the permanent id of the resource associated with this Content
   *         Item.
   */
  public String getResourceId();

  /**
   * @param resourceId
   *          the permanent id of the resource associated with this Content
   *          Item.
   */
  public void setResourceId(String resourceId);

  /**
   * @return the document version of the associated resource
   */
  public int getResourceVersion();

  /**
   * @param resourceVersion
   *          the document version of the associated resource
   */
  public void setResourceVersion(int resourceVersion);

  /**
   * @return the storage type of the associated resource
   */
  public StorageType getStorageType();

  /**
   * @param storageType
   *          the storage type of the associated resource
   */
  public void setStorageType(StorageType storageType);
}
