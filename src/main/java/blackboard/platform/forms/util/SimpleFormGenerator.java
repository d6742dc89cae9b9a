package blackboard.platform.forms.util;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.DataType;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.InputBoolean;
import blackboard.platform.forms.InputDate;
import blackboard.platform.forms.InputDateTime;
import blackboard.platform.forms.InputFloat;
import blackboard.platform.forms.InputInteger;
import blackboard.platform.forms.InputLong;
import blackboard.platform.forms.InputText;
import blackboard.platform.forms.InputTime;
import blackboard.platform.forms.Instructions;
import blackboard.platform.forms.Select;
import blackboard.platform.forms.SelectCourse;
import blackboard.platform.forms.SelectUser;
import blackboard.platform.forms.Step;
import blackboard.platform.forms.TextArea;
import blackboard.platform.forms.service.FieldDbPersister;
import blackboard.platform.forms.service.FormDbPersister;
import blackboard.platform.forms.service.InstructionsDbPersister;
import blackboard.platform.forms.service.StepDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.UuidFactory;

import java.sql.Connection;
import java.util.Set;

/**
 * A simple form generator that will generate a Form object
 * from the attribute definitions of an entity type. The generated form object
 * will have a system attributes step and a custom attributes step, with one
 * input field per supported definition.
 *
 */
public class SimpleFormGenerator {

	public static final String PAGE_HEADER = "Page Header";
	public static final String FORM_INSTRUCTIONS = "Form Instructions";
	public static final FormattedText STEP_1_INSTRUCTIONS = new FormattedText("Fill in System Attributes",
			FormattedText.Type.SMART_TEXT);
	public static final FormattedText STEP_2_INSTRUCTIONS = new FormattedText("Fill in Custom Attributes",
			FormattedText.Type.SMART_TEXT);


	/**
	 * Generate a form based on the entity data type, using all attribute definitions
	 * registered for that type.
	 *
	 * @param title
	 *  the title of the form
	 * @param entityDataType
	 *  the data type of the entity that the form represents
	 *
	 * @throws PersistenceException
	 *  if a database error occurs
	 * @throws ValidationException
	 *
	 * @return
	 *  the generated form
	 */
	public static Form generateForm(String title, DataType entityDataType)
	throws PersistenceException, ValidationException
	{
		return generateForm(title, entityDataType,
  			              AttributeDefinitionManagerFactory.getInstance().getDefinitions(entityDataType));   
	}
	
	/**
	 * Generate a form based on the set of AttributeDefinitions, with a form field
	 * for each definition. The form is created within a single transaction.
	 *
	 * @param title
	 *  the title of the form
	 * @param entityDataType
	 *  the data type of the entity that the form represents
	 * @param definitions 
	 * 	the set of attributes to create                                   
	 *
	 * @throws PersistenceException
	 *  if a database error occurs
	 *  
	 * @throws ValidationException
	 * 
	 */ 
	public static Form generateForm(String title, DataType entityDataType, Set<AttributeDefinition> definitions)
	throws PersistenceException, ValidationException
	{
		// The transaction only captures its inputs; the form is built inside run, on the
		// connection the transaction supplies.
		CreateFormTransaction formTransaction = new CreateFormTransaction(title, entityDataType, definitions);
		DatabaseContainer container = (DatabaseContainer) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
				.getContainer();
		// The form, its steps, instructions and fields are all written by this one transaction, so
		// a failure in any of them surfaces here as an exception instead of a returned form.
		container.getBbDatabase().getConnectionManager().performTransaction(formTransaction, true);
		// Read after performTransaction returns; it is null only if run never completed, in which
		// case an exception has already been thrown.
		return formTransaction.getForm();
	}
	
	/**
	 * Generate and persist a form based on the set of AttributeDefinitions, with a form field
	 * for each definition.
	 *
	 * @param title
	 *  the title of the form
	 * @param entityDataType
	 *  the data type of the entity that the form represents
	 * @param definitions 
	 * 	the set of attributes to create                                   
	 * @param con
	 *  the connection used to persist the form
	 * 
	 * @throws PersistenceException
	 *  if a database error occurs
	 *  
	 * @throws ValidationException
	 * 
	 */ 
	private static Form doGenerateForm(String title, DataType entityDataType, Set<AttributeDefinition> definitions, Connection con)
	throws PersistenceException, ValidationException
	{
		Form form = new Form();
		form.setPageHeader(PAGE_HEADER);
		form.setInstructions(new FormattedText(FORM_INSTRUCTIONS,FormattedText.Type.SMART_TEXT));
		form.setTitle(title);
		form.setEntityKey(EntityTypeRegistryFactory.getInstance().getKey(entityDataType));
		form.setIsHidden(false);
		form.setIntegrationKey(UuidFactory.createFormattedUuid());
		//Persist the form
		FormDbPersister formPersister = FormDbPersister.Default.getInstance();
		// The form is persisted before its steps are added, so it can already carry its id when
		// the steps are attached and saved.
		formPersister.persist(form, con);
		
		Step systemStep = new Step();
		systemStep.setTitle("System Attributes");
		Step customStep = new Step();
		customStep.setTitle("Custom Attributes");

		// The system step is added first, so it comes before the custom step in the form's step
		// order.
		form.addStep(systemStep);
		form.addStep(customStep);

		StepDbPersister stepPersister = StepDbPersister.Default.getInstance();
		// Steps are saved only after being attached to the form, so each one is persisted with its
		// parent already set.
		stepPersister.persist(systemStep, con);
		stepPersister.persist(customStep, con);

		InstructionsDbPersister instPersister = InstructionsDbPersister.Default.getInstance();
		Instructions systemInstructions = new Instructions();
		systemInstructions.setText(STEP_1_INSTRUCTIONS);
		// Each instructions block is attached to its step before being saved, and is added ahead
		// of any field, so it is the first child of that step.
		systemStep.addChild(systemInstructions);
		instPersister.persist(systemInstructions, con);

		Instructions customInstructions = new Instructions();
		customInstructions.setText(STEP_2_INSTRUCTIONS);
		customStep.addChild(customInstructions);
		instPersister.persist(customInstructions, con);
		
		FieldDbPersister fieldPersister = FieldDbPersister.Default.getInstance();
		
		for(AttributeDefinition definition:definitions)
		{
			// Custom definitions go to the custom step and all others to the system step,
			// whichever field type results.
			Step step = definition.isCustom() ? customStep: systemStep;
			Field field = null;	
			// Enumerated definitions become a Select whatever their value type; this check runs
			// before the relationship test, so it casts every enumerated definition to a property
			// definition.
			if(definition.isEnumerated())
				field = new Select((PropertyAttributeDefinition)definition);
			else if(!(definition instanceof RelationshipAttributeDefinition))
			{
				// Only property definitions reach this cast; relationship definitions leave field
				// null and get no input.
				switch(((PropertyAttributeDefinition)definition).getValueType())
				{
					case Enum:
					{
						field = new Select((PropertyAttributeDefinition)definition);
						break;
					}
					case LoadableUserId:
					{
						field = new SelectUser((PropertyAttributeDefinition)definition);
						break;
					}
					case LoadableCourseId:
					{
						field = new SelectCourse((PropertyAttributeDefinition)definition);
						break;
					}
					case Boolean:
					{
						field = new InputBoolean((PropertyAttributeDefinition)definition);
						break;
					}
					case Date:
					{
						field = new InputDate((PropertyAttributeDefinition)definition); 
						break;
					}
					case Time:
					{
						field = new InputTime((PropertyAttributeDefinition)definition); 
						break;
					}
					case DateTime:
					{
						field = new InputDateTime((PropertyAttributeDefinition)definition); 
						break;
					}
					case Float:
					{
						field = new InputFloat((PropertyAttributeDefinition)definition);
						break;
					}
					case Integer:
					{
						field = new InputInteger((PropertyAttributeDefinition)definition);
						break;
					}
					case Long:
					{
						field = new InputLong((PropertyAttributeDefinition)definition); 
						break;
					}
					case LongString:
					case UnlimitedString:
					case FormattedText:
					{
						field = new TextArea((PropertyAttributeDefinition)definition); 
						break;
					}
					case UniqueId:
					case ShortString:
					case MediumString:
					case TinyString:
					{
						field = new InputText((PropertyAttributeDefinition)definition);
						break;
					}
					// Value types with no case here produce no field, so those definitions are
					// silently left off the form.
					default:
					{
						break;
					}
				}
			}
			if(null != field)
			{
				field.setLabel(definition.getLabel());
				// Required-ness comes from the system-required flag only, so custom fields are not
				// marked required by this code.
				field.setIsRequired(definition.isSystemRequired());
				step.addChild(field);
				
				/* Attributes that belong to another entity type
				   are not writable through this form.
				 */
				if (!definition.getEntityDataType().equals(entityDataType)) {
					// Fields whose definition belongs to a different entity type than the form are
					// shown but made read-only.
					field.setIsWritableOverride(false);
				}
				
				// Each field is persisted only after its label, required flag, step and writable
				// override are set.
				fieldPersister.persist(field, con);
			}
		}
		
		return form;
	}
	
	public static final void deleteForm(Form form)
		throws PersistenceException
	{
		// A null form, or one whose id was never set (never saved), is ignored and nothing is
		// deleted.
		if(null != form && form.getId().isSet())
		{
			FormDbPersister persister = FormDbPersister.Default.getInstance();
			persister.deleteById(form.getId());
		}
	}
	
	private static class CreateFormTransaction extends DatabaseTransaction{

		private final Set<AttributeDefinition> _definitions;
		private final DataType _entityDataType;
		private final String _title;
		private Form _form;
		
		public CreateFormTransaction(String title, DataType dataType, Set<AttributeDefinition> definitions)
		{
			// The transaction name is the title followed by " transaction", e.g. "Survey
			// transaction".
			super(title + " transaction");
			_title = title;
			_entityDataType = dataType;
			_definitions = definitions;
		}
		
		@Override
		public void run(Connection con) throws PersistenceException, ValidationException
		{
			_form = doGenerateForm(_title, _entityDataType, _definitions, con);
		}

		public Form getForm()
		{
			return _form;
		}
		
	}


}
