package blackboard.persist.task;

import blackboard.data.task.Task;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * The TaskXmlLoader is a data specific loader for Task objects.
 */
public interface TaskXmlLoader extends Loader 
{
  /**
   * Name for this XML loader. No factory is declared on this interface.
   */
  public static final String TYPE = "TaskXmlLoader";  

  /**
   * TaskLoad
   * @param element       task element
   * @return Task         task object
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public Task load(Element element) throws IllegalArgumentException, PersistenceException;

  /**
   * TaskLoad
   * @param instream      task input stream
   * @return Task         task object
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public Task load(InputStream instream) throws IllegalArgumentException, PersistenceException;
}
