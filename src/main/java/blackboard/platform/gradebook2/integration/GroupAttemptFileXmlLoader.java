/*
 * Declares a loader that turns an input stream into a list of group attempt files, reporting read
 * failures as PersistenceException.
 */
package blackboard.platform.gradebook2.integration;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.GroupAttemptFile;

import java.io.InputStream;
import java.util.List;

/**
 * Interface to GroupAttemptFileXmlLoader
 */
public interface GroupAttemptFileXmlLoader extends Loader
  {
    /**
     * Key string that names this loader type.
     */
    public static final String TYPE = "GroupAttemptFileXmlLoader";

    List<GroupAttemptFile> loadList(InputStream in) throws PersistenceException;
}
