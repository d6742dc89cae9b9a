/*
 * Declares how a StaffInfo object is written into an XML DOM, under the registry key held in TYPE.
 */
package blackboard.persist.content;

import blackboard.data.content.StaffInfo;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface StaffInfoXmlPersister extends Persister
{
  public static final String TYPE = "StaffInfoXmlPersister";

  /**
   * Builds the element from obj using doc as the owner document; any failure to write surfaces as
   * PersistenceException.
   */
  Element persist(StaffInfo obj, Document doc) throws PersistenceException;

}
