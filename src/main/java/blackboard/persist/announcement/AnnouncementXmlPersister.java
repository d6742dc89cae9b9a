package blackboard.persist.announcement;

import blackboard.data.ValidationException;
import blackboard.data.announcement.Announcement;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface to persist Announcement data into an XML document.
 *
 */

public interface AnnouncementXmlPersister extends Persister 
{
  /**
   * Name identifying this persister type. persist builds the element from the given document but
   * does not attach it.
   */
  final static String TYPE = "AnnouncementXmlPersister";
  
  /**
   * This method persists an Announcement object into the given XML document.
   * @param announcement The Announcement you wish to persist.
   * @param document The XML document used to build the element.
   * @return An XML element representing the Announcement
   * @throws ValidationException If the BbObject can not support editing.
   * @throws PersistenceException If the BbObject can not be persisted.
  */
  Element persist(Announcement announcement, Document document) throws ValidationException, PersistenceException;
  
}
