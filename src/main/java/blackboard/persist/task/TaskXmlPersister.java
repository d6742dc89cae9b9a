package blackboard.persist.task;

import blackboard.data.ValidationException;
import blackboard.data.task.Task;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The TaskXmlPersister is a data specific persister for Task objects.
 */
public interface TaskXmlPersister extends Persister {
  /**
   * Name for this XML persister. No factory is declared on this interface.
   */
  public static final String TYPE = "TaskXmlPersister";  

  /**
   * Task persist
   * @param task     Task
   * @param doc      XML document
   * @return Element task element
   * @throws ValidationException
   * @throws PersistenceException
   */
  public Element persist(Task task, Document doc) throws ValidationException, PersistenceException;
}
