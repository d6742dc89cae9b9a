/*
 * Resolves key to the entity record's key and name to that key looked up as a message in the
 * clp_forms resource bundle, comparing method names ignoring case; any other method gives null.
 */
package blackboard.util.resolver;

import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

public class EntityRecordResolver implements ResolverComponent
{
  private EntityTypeRegistry.EntityRecord _entityRecord = null;
  
  /**
   * @param entityRecord EntityRecord
   */
  public EntityRecordResolver(EntityTypeRegistry.EntityRecord entityRecord)
  {
    _entityRecord = entityRecord;
  }
  
  /**
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
  {
    return new String[] { "entityRecord" };
  }
    
  /**
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String method, String[] attributes)
  {
    if (method.equalsIgnoreCase("name"))
    {
      // name therefore relies on the record's key also being a message key in clp_forms.
      BbResourceBundle bndl = BundleManagerFactory.getInstance().getBundle("clp_forms");
      String key = _entityRecord.getKey();
      return bndl.getString(key);
    }
    else if (method.equalsIgnoreCase("key"))
    {
      return _entityRecord.getKey();
    }
    
    return null;
  }
}
