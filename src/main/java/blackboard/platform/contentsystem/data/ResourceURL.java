package blackboard.platform.contentsystem.data;

/**
 * Simple web-xml-friendly way to reference a Resource.  In cases where you only want
 * the limited functionality provided by Resource, this may be a more efficient
 * way to reference a file or folder.
 * 
 * 
 */
public interface ResourceURL
{
  /**
   * The permanent id without the ".xml" suffix, the same form as Resource.getPermanentId.
   */
  public String getPermanentId();
  public String getDocstoreId();
  /**
   * Revision of the stored document that this reference points at.
   */
  public int getRevisionId();

  public String getLocation();
}
