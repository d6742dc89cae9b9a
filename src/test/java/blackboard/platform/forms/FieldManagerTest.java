/*
 * Tests form field services for a user attribute whose value type is ShortString. The definition
 * is persisted first, then two default forms are generated from it with SimpleFormGenerator, and
 * the second is deleted with its steps and instructions. Field counts by attribute name show what
 * each form adds and removes. A second attribute definition and two form associations then give
 * the count of objects using the form. The finally block removes the associations, then the form,
 * then both definitions.
 */
package blackboard.platform.forms;

import static blackboard.platform.PlatformTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.user.User;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.service.PropertyAttributeDefinitionDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.forms.service.FieldDbLoader;
import blackboard.platform.forms.service.FieldManager;
import blackboard.platform.forms.service.FieldManagerFactory;
import blackboard.platform.forms.service.FormAssociationDbPersister;
import blackboard.platform.forms.service.StepDbLoader;
import blackboard.platform.forms.service.impl.FormUtil;
import blackboard.platform.forms.util.SimpleFormGenerator;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The field types and field for a short-string user attribute, a default form generated
 * from it, a second one deleted by the generator with its steps, fields and instructions (the
 * tables' foreign keys), and the count of objects using the form (the entity's associatedFormId
 * attribute names the table holding form_pk1: here entity_form, filled through the form
 * association persister).
 */
public class FieldManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  /**
   * Builds an unsaved Core, Active definition on the user entity; the caller persists it and
   * deletes it by id in the finally block.
   */
  private static BasePropertyDefinition userAttribute(String name, PropertyAttributeDefinition.ValueType type)
  {
    BasePropertyDefinition def = new BasePropertyDefinition();
    def.setName(name);
    def.setLabel(name);
    def.setEntityDataTypeKey("user");
    def.setValueType(type);
    def.setDefinitionType(AttributeDefinition.DefinitionType.Core);
    def.setStatus(AttributeDefinition.Status.Active);
    return def;
  }

  @Test
  public void defaultFormIsGeneratedAndItsUsersCounted() throws Exception
  {
    // The nanoTime suffix keeps the attribute name unique, so field counts by name see only this
    // test's forms.
    BasePropertyDefinition nickname = userAttribute("nickname" + System.nanoTime(), PropertyAttributeDefinition.ValueType.ShortString);
    PropertyAttributeDefinitionDbPersister defs = PropertyAttributeDefinitionDbPersister.Default.getInstance();
    defs.persist(nickname);
    FieldManager mgr = FieldManagerFactory.getInstance();
    assertTrue(mgr.getSupportedFieldTypes(nickname).contains(Field.FieldType.InputText));
    assertTrue(mgr.instantiateField(Field.FieldType.InputText, nickname) instanceof InputText);

    Form form = SimpleFormGenerator.generateForm("Generated " + System.nanoTime(), User.DATA_TYPE,
        Collections.<AttributeDefinition>singleton(nickname));
    // A form generated from one attribute has two steps but only one field.
    assertEquals(2, form.getSteps().size());
    assertEquals(1, FieldDbLoader.Default.getInstance().loadByFormId(form.getId()).size());

    Form other = SimpleFormGenerator.generateForm("Other " + System.nanoTime(), User.DATA_TYPE,
        Collections.<AttributeDefinition>singleton(nickname));
    FieldDbLoader fields = FieldDbLoader.Default.getInstance();
    // Both generated forms hold a field for the attribute, so the count is 2, and it drops to 1
    // after other is deleted.
    assertEquals(2, fields.loadCountByAttributeNameAndEntityDatatype(nickname.getName(), User.DATA_TYPE, null));
    SimpleFormGenerator.deleteForm(other);
    assertTrue(StepDbLoader.Default.getInstance().loadByFormId(other.getId()).isEmpty());
    // The step ids are read from the in-memory form after deletion, and no instructions row may
    // still point at either step.
    assertEquals(0, count("SELECT COUNT(*) FROM instructions WHERE step_pk1 IN (?, ?)",
        other.getSteps().get(0).getId(), other.getSteps().get(1).getId()));
    assertEquals(1, fields.loadCountByAttributeNameAndEntityDatatype(nickname.getName(), User.DATA_TYPE, null));
    assertEquals(2, StepDbLoader.Default.getInstance().loadByFormId(form.getId()).size());

    // An Id-valued definition stored to entity_form.form_pk1; with the two associations below, the
    // count of objects using the form is expected to be 2.
    BasePropertyDefinition associated = userAttribute("associatedFormId", PropertyAttributeDefinition.ValueType.Id);
    associated.setTableName("entity_form");
    associated.setColumnName("form_pk1");
    defs.persist(associated);
    try
    {
      // Two distinct entity ids associated with the same form give the expected count of 2.
      for (String entity : new String[] { "e1", "e2" })
      {
        FormAssociation fa = new FormAssociation();
        fa.setEntityId(entity);
        fa.setFormId(form.getId());
        FormAssociationDbPersister.Default.getInstance().persist(fa);
      }
      assertEquals(2, FormUtil.loadFormEditableObjectsCount(form.getId(), User.DATA_TYPE));
    }
    finally
    {
      // Associations carry the form's id, so they are deleted before the form and its steps; the
      // definitions go last.
      FormAssociationDbPersister.Default.getInstance().deleteByFormId(form.getId());
      FormUtil.deleteHeavyForm(form);
      defs.deleteById(associated.getId());
      defs.deleteById(nickname.getId());
    }
  }
}
