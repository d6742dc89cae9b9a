package blackboard.platform.forms.service;

import blackboard.persist.metadata.AttributeDefinition;
import blackboard.platform.forms.Field;

import java.util.List;

/**
 * A manager class containing business logic for fields. The methods in this class manually managed transaction but depends on
 * the functionality of no other managers to complete the transaction. It then can use the same database connection.
 * The method signatures themselves do not require a database connection because they may be executed
 * standalone.
 */
public interface FieldManager
{

    /**
     * Get the <code>Field.FieldType</code>s applicable to the given attribute definition (<code>attributeDef</code>).
     *
     * All of the methods in this class depend on the functionality of no other managers to complete the transaction. They can use the
     * same connection so they don't need to pass one.
     *
     * @param attributeDef the attribute definition to match.
     * @return the supported field types.
     */
    List<Field.FieldType> getSupportedFieldTypes(AttributeDefinition attributeDef);

    /**
     * Instantiate a new instance of a field based on its field type from a given attribute definition. This new field object will not be
     * persisted, until the client invokes the <code>FormManager.persistForm</code> with this field.
     *
     * All of the methods in this class depend on the functionality of no other managers to complete the transaction. They can use the
     * same connection so they don't need to pass one.
     *
     * @param fieldType the type of field to be instantiated.
     * @param attributeDef the attribute definition to populate the new instance with.
     * @return the new field.
     */
    Field instantiateField(Field.FieldType fieldType, AttributeDefinition attributeDef);
}
