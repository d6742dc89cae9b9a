package blackboard.persist.calendar;

import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * A Loader interface for CalendarEntry
 *
 */
public interface CalendarEntryXmlLoader extends Loader {

  /** the unique identifier for this <code>Loader</code> object */
  public static final String TYPE = "CalendarEntryXmlLoader";

  /**
   * Load a object from XML element.
   *
   * @param xmlElement element
   * @return loaded object
   * @throws IllegalArgumentException on parse error
   */
  public CalendarEntry load(Element xmlElement) throws IllegalArgumentException, PersistenceException;

  /**
   * Load a CalendarEntry from an XML stream
   *
   * @param in stream
   * @return CalendarEntry
   * @throws IllegalArgumentException on parse error
   * @throws PersistenceException
   */
  public CalendarEntry load(InputStream in) throws IllegalArgumentException, PersistenceException;
}
