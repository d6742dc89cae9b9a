/*
 * Gives portfolio page content one shared way to load its attachments. getAttachments passes the
 * object's own id and a mapping that each subclass supplies through getAreaAttachmentMap to the
 * default attachment loader.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.AttachmentDbLoader;
import blackboard.platform.portfolio.PortfolioPageContent;

import java.util.List;

public abstract class AbstractPortfolioPageContent implements PortfolioPageContent  {

  public List<Attachment> getAttachments()
  {
    // An object with a null or unset id has no stored rows to look up, so the method returns null
    // here rather than an empty list.
    if ( getId() != null  && ( getId() != Id.UNSET_ID ) )
    {  
      try 
      {
        AttachmentDbLoader attachmentLoader = AttachmentDbLoader.Default.getInstance
        ();
        return attachmentLoader.loadByEntityId(getId(), getAreaAttachmentMap());
      } 
      catch (PersistenceException e) 
      {
        throw new RuntimeException("could not attachment for " + getId().getExternalString(), e);
      } 
    }
    return null;
  }
  
  
  
  protected abstract DbObjectMap getAreaAttachmentMap();

}
