/*
 * Builds the unsaved records for a course assignment and saves them, along with helpers that load
 * and remove related files, outcome definitions and outcomes. The three set methods only fill new
 * objects: a Content item marked with the assignment handler, and either an OutcomeDefinition or a
 * GradableItem that draws its category and scale from records loaded for the course.
 * persistAssignment then saves the content first, so that its id can be copied into the outcome
 * definition, and after that it raises the assignment event.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.content.ContentManager;
import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.content.ContentFileDbPersister;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbLoader;
import blackboard.persist.gradebook.ext.OutcomeDefinitionScaleDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.platform.coursecontent.AssignmentManager;
import blackboard.platform.coursecontent.CourseContentManagerFactory;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradingSchema;

import java.util.List;

public class AssignmentManagerImpl implements AssignmentManager
{
	@Override
	public Content setAssignmentContentValues(String title, Id parentId, Id courseId)
	{
		Content cnt = new Content();
		cnt.setParentId(parentId);
		cnt.setTitle(title);
		cnt.setCourseId(courseId);
		// The assignment handler string set here is the same one that persistAssignment later
		// writes as the score provider handle on the outcome definition.
		cnt.setContentHandler(ScoreProviderStrings.ASSIGNMENT);

		return cnt;
	}

	@Override
	public OutcomeDefinition setOutcomeDefinitionValues(String title, Id contentId, Id courseId) throws KeyNotFoundException, PersistenceException
	{
		OutcomeDefinition od = new OutcomeDefinition();
		od.setCourseId(courseId);
		od.setContentId(contentId);

		// the category to OD
		OutcomeDefinitionCategory odc = OutcomeDefinitionCategoryDbLoader.Default.getInstance().loadByCourseIdAndTitle(
				courseId, "Assignment.name");
		od.setCategoryId(odc.getId());

		// the default scoring scale
		OutcomeDefinitionScale ods = OutcomeDefinitionScaleDbLoader.Default.getInstance().loadByCourseIdAndTitle(
				courseId, "Score.title");
		od.setScaleId(ods.getId());

		od.setTitle(title);

		return od;
	}

	@Override
	public GradableItem setGradableItemValues(String title, Id contentId, Id courseId) throws KeyNotFoundException, PersistenceException
	{
		GradableItem od = new GradableItem();
		od.setCourseId(courseId);
		od.setCourseContentId(contentId);

		// the category to OD
		OutcomeDefinitionCategory odc = OutcomeDefinitionCategoryDbLoader.Default.getInstance().loadByCourseIdAndTitle(
				courseId, "Assignment.name");
		od.setCategoryId(odc.getId());

		// the default scoring scale
		OutcomeDefinitionScale ods = OutcomeDefinitionScaleDbLoader.Default.getInstance().loadByCourseIdAndTitle(
				courseId, "Score.title");
		// The scale's id is turned into its external string and rebuilt as a GradingSchema id, so
		// both ids carry the same key under different data types.
		Id gradingSchemaId = Id.generateId(GradingSchema.DATA_TYPE, ods.getId().toExternalString());
		od.setGradingSchemaId(gradingSchemaId);

		od.setTitle(title);

		return od;
	}

	/**
	 * Persist an Assignment and its Outcome Definition. If an <tt>Operation</tt> is passed in,
	 * then {@link AssignmentEventManager#handleAssignmentOperation} will be called.
	 * 
	 * @param operation
	 *            <tt>Operation</tt> performed (either add or modify assignment)
	 */
	@Override
	public void persistAssignment(Content content, OutcomeDefinition outcomeDefinition, AssignmentEventHandler.Operation operation)
			throws PersistenceException, ValidationException
	{
		// Both old values stay null unless the operation is MODIFY, and they are passed to the
		// event handler in that state.
		Content oldContent = null;
		OutcomeDefinition oldOutcomeDefinition = null;

		if ((operation != null) && (operation == AssignmentEventHandler.Operation.MODIFY))
		{
			// The old values are loaded before anything is persisted, because the persist calls
			// below overwrite the stored records. The old content is looked up through the content
			// id on the definition that was passed in.
			oldOutcomeDefinition = getOutcomeDefinition(content.getId());
			oldContent = getContent(outcomeDefinition);
		}

		// Group content is switched off on every save, whatever the caller set.
		content.setIsGroupContent(false);
		ContentDbPersister.Default.getInstance().persist(content);

		// The content id is copied only after persist has run, because a new Content item only
		// then has its id.
		outcomeDefinition.setContentId(content.getId());
		outcomeDefinition.setScoreProviderHandle(ScoreProviderStrings.ASSIGNMENT);

		OutcomeDefinitionDbPersister.Default.getInstance().persist(outcomeDefinition);

		// A null operation saves the records but raises no event.
		if (operation != null)
		{
			AssignmentEventManager.handleAssignmentOperation(operation, content, outcomeDefinition, oldContent,
					oldOutcomeDefinition, false, false);
		}
	}

	@Override
	public List<ContentFile> loadContentFiles(Id contentId) throws PersistenceException
	{
		// Content-file loading is handed to the shared course content manager.
		return CourseContentManagerFactory.getInstance().loadContentFiles(contentId);
	}

	@Override
	public void removeContentFile(Id removeId) throws PersistenceException
	{
		// Deletes the file record by its own id, not by the id of its content item.
		ContentFileDbPersister.Default.getInstance().deleteById(removeId);
	}

	@Override
	public OutcomeDefinition getOutcomeDefinition(Id contentId) throws KeyNotFoundException, PersistenceException
	{
		// The definition is found through its content id, which persistAssignment sets to the id
		// of the saved content.
		OutcomeDefinition outcomeDef = OutcomeDefinitionDbLoader.Default.getInstance().loadByContentId(contentId);
		return outcomeDef;
	}

	@Override
	public Content getContent(OutcomeDefinition outcomeDef) throws KeyNotFoundException, PersistenceException
	{
		Content content = ContentDbLoader.Default.getInstance().loadById(outcomeDef.getContentId());
		return content;
	}

	@Override
	public boolean isAssignmentAvailable(Content content)
	{
		// Availability is decided entirely by the content manager's check.
		return ContentManager.checkAvailability(content);
	}

	/**
	 * Returns whether an OutcomeDefinition has Outcomes.
	 * 
	 * @param outcomeDefId
	 *            <tt>OutcomeDefinition</tt> id
	 * @return true if the <tt>OutcomeDefinition</tt> has associated <tt>Outcome</tt>s
	 */
	@Override
	public boolean hasOutcomeDefinitons(Id outcomeDefId) throws PersistenceException
	{
		OutcomeDbLoader outcomeLoader = OutcomeDbLoader.Default.getInstance();
		List<Outcome> outcomes = outcomeLoader.loadByOutcomeDefinitionId(outcomeDefId);
		// A null result and an empty list both count as having no outcomes.
		return (outcomes != null) && (outcomes.size() > 0);
	}
}
