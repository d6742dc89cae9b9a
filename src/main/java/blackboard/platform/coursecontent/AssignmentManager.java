/*
 * Declares the operations for building and saving an assignment. The three set...Values methods
 * each take a title and ids and return a Content, OutcomeDefinition or GradableItem;
 * persistAssignment saves the content and outcome definition together under an
 * AssignmentEventHandler.Operation. The rest handle the content files and move between content and
 * outcome definition.
 */
package blackboard.platform.coursecontent;

import blackboard.platform.coursecontent.impl.AssignmentEventHandler;
import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.GradableItem;
import java.util.List;

public interface AssignmentManager
{
  Content setAssignmentContentValues(String title, Id parentId, Id courseId);

  OutcomeDefinition setOutcomeDefinitionValues(String title, Id contentId, Id courseId) throws KeyNotFoundException, PersistenceException;

  GradableItem setGradableItemValues(String title, Id contentId, Id courseId) throws KeyNotFoundException, PersistenceException;

  /**
   * Content and outcome definition are saved in one call, so both must be ready before it.
   */
  void persistAssignment(Content content, OutcomeDefinition outcomeDefinition, AssignmentEventHandler.Operation operation) throws PersistenceException, ValidationException;

  List<ContentFile> loadContentFiles(Id contentId) throws PersistenceException;

  void removeContentFile(Id removeId) throws PersistenceException;

  OutcomeDefinition getOutcomeDefinition(Id contentId) throws KeyNotFoundException, PersistenceException;

  Content getContent(OutcomeDefinition outcomeDef) throws KeyNotFoundException, PersistenceException;

  /**
   * Takes the Content alone and declares no checked exception.
   */
  boolean isAssignmentAvailable(Content content);

  boolean hasOutcomeDefinitons(Id outcomeDefId) throws PersistenceException;

}
