package blackboard.persist.announcement;

import blackboard.data.announcement.Announcement;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Builds a single Announcement from XML, given either a parsed DOM element or a raw input stream.
 * Both forms throw IllegalArgumentException when the XML does not describe an announcement.
 */
public interface AnnouncementXmlLoader extends Loader
{
  /**
   * Name identifying this loader type, following the same constant pattern the Db loader uses for
   * lookup.
   */
  final static String TYPE = "AnnouncementXmlLoader";

  /**
   * Load the Announcement object matching an element. For example - An Element representing
   * the blackboard.data.announcement <Announcement>...</Announcement>.
   * @param element The BbObject element to load.
   * @return BbObject The Announcement object represented by the data source.
   * @throws IllegalArgumentException if type does not match class type requested to load
   *         PersistenceException if a low level exception occurs. 
   * 
   */
  public Announcement load(Element element) throws IllegalArgumentException, PersistenceException;
  
  /**
   * Load the Announcement objects matching an XML file supplied as an input stream.
   *
   * @param inputStream    An input stream representing the object to load.
   * @return BbObject      An Announcement object represented by inputStream.
   * @throws IllegalArgumentException if type does not match class type requested to load
   *         PersistenceException if a low level exception occurs. 
   */
  public Announcement load(InputStream inputStream) throws IllegalArgumentException, PersistenceException;

}
