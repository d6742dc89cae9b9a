package blackboard.persist.calendar;

import blackboard.data.ValidationException;
import blackboard.data.calendar.CalendarEntry;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Write CalendarEntry to xml
 * 
 * 
 */
public interface CalendarEntryXmlPersister extends Persister {
  /** the unique identifier for this <code>Persister</code> object */
  public static final String TYPE = "CalendarEntryXmlPersister";

  /**
   * Generate an xml representation of the CalendarEntry Object
   *
   * @param calendarEntry
   * @return Element
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Element persist(CalendarEntry calendarEntry, Document doc) throws ValidationException, PersistenceException;

}
