/*
 * Declares a loader that reads a list of group attempts from an input stream, reporting failures
 * as PersistenceException.
 */
package blackboard.platform.gradebook2.integration;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.GroupAttempt;

import java.io.InputStream;
import java.util.List;

/**
 * Interface to GroupAttemptXmlLoader
 */
public interface GroupAttemptXmlLoader extends Loader
  {
    /**
     * Key string that names this loader type.
     */
    public static final String TYPE = "GroupAttemptXmlLoader";

    List<GroupAttempt> loadList(InputStream in) throws PersistenceException;
}
