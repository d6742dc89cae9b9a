/*
 * Declares a persister that writes a list of group attempt files into a DOM document and returns
 * the element built for them.
 */
package blackboard.platform.gradebook2.integration;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.gradebook2.GroupAttemptFile;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Interface to GroupAttemptFileXmlPersister
 */
public interface GroupAttemptFileXmlPersister extends Persister {
  public static final String TYPE = "GroupAttemptFileXmlPersister";

  /**
   * The caller supplies the target Document; problems are reported through PersistenceException or
   * ValidationException.
   */
  Element persistList(List<GroupAttemptFile> groupAttemptFiles, Document document)
      throws PersistenceException, ValidationException;
}
