/*
 * Decides which kinds of form field can show a given attribute, and creates a field of a chosen
 * kind. Non-enumerated properties are answered from a static table that maps each value type to
 * its candidate field types. Enumerated properties always get the three choice widgets.
 * Relationship attributes get one picker kind, chosen by the relationship class. instantiateField
 * builds the chosen kind reflectively in the same way FieldDbMap does when reading rows, but it
 * reports failure as an unchecked exception.
 */
package blackboard.platform.forms.service.impl;

import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.FileRelationship;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.Relationship;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.persist.metadata.StringRelationship;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.service.FieldManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldManagerImpl implements FieldManager {

    /**
     * map attribute ValueType to list of fields that can
     * be used to represent a value of a type
     */
    private static Map<PropertyAttributeDefinition.ValueType, List<Field.FieldType>> _map =
        new HashMap<PropertyAttributeDefinition.ValueType, List<Field.FieldType>>();

    static {
         // map FormattedText to TextArea and SpellcheckedText
        List<Field.FieldType> fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.TextArea);
        fieldList.add(Field.FieldType.SpellcheckedText);
        // Each value type gets its own new list, and these list objects are the ones
        // getSupportedSimpleFieldTypes hands out to callers.
        _map.put(PropertyAttributeDefinition.ValueType.FormattedText, fieldList);

        // ShortString to InputText
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.InputText);
        _map.put(PropertyAttributeDefinition.ValueType.ShortString, fieldList);

        // MediumString to InputText and SpellcheckedText
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.InputText);
        fieldList.add(Field.FieldType.SpellcheckedText);
        _map.put(PropertyAttributeDefinition.ValueType.MediumString, fieldList);

        // LongString to SpellcheckedText
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.SpellcheckedText);
        _map.put(PropertyAttributeDefinition.ValueType.LongString, fieldList);

        // UnlimitedString to SpellcheckedText
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.SpellcheckedText);
        _map.put(PropertyAttributeDefinition.ValueType.UnlimitedString, fieldList);

        // Integer to Integer
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.Integer);
        _map.put(PropertyAttributeDefinition.ValueType.Integer, fieldList);

        // Long to Long
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.Long);
        _map.put(PropertyAttributeDefinition.ValueType.Long, fieldList);

        // Float to Float
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.Float);
        _map.put(PropertyAttributeDefinition.ValueType.Float, fieldList);

        // Id to InputHidden
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.InputHidden);
        _map.put(PropertyAttributeDefinition.ValueType.Id, fieldList);

        // LoadableCourseId to SelectCourse
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.SelectCourse);
        _map.put(PropertyAttributeDefinition.ValueType.LoadableCourseId, fieldList);

        // LoadableUserId to SelectUser
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.SelectUser);
        _map.put(PropertyAttributeDefinition.ValueType.LoadableUserId, fieldList);

        // Boolean to Boolean
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.Boolean);
        _map.put(PropertyAttributeDefinition.ValueType.Boolean, fieldList);

        // Date to Date
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.Date);
        _map.put(PropertyAttributeDefinition.ValueType.Date, fieldList);

        // Time to Time
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.Time);
        _map.put(PropertyAttributeDefinition.ValueType.Time, fieldList);

        // DateTime to DateTime
        fieldList = new ArrayList<Field.FieldType>();
        fieldList.add(Field.FieldType.DateTime);
        _map.put(PropertyAttributeDefinition.ValueType.DateTime, fieldList);

        // UniqueId (UUID) to InputText
        fieldList = new ArrayList<Field.FieldType>();
        // UniqueId shares InputText with ShortString; any value type not put in this block has no
        // entry, which makes getSupportedSimpleFieldTypes throw.
        fieldList.add(Field.FieldType.InputText);
        _map.put(PropertyAttributeDefinition.ValueType.UniqueId, fieldList );

    }
    
    /**
     * Returns the list stored in _map itself, not a copy, so a caller that edits it changes the
     * answer for every later call with that value type. For example, MediumString returns
     * [InputText, SpellcheckedText].
     */
    private List<Field.FieldType> getSupportedSimpleFieldTypes(PropertyAttributeDefinition.ValueType type) {
        List<Field.FieldType> l = _map.get(type);
        if (null != l) {
            return l;
        }

        // A value type with no entry is treated as an error; the message is taken from the
        // clp_forms bundle under fieldtypes.error and thrown unchecked.
        String msg = BundleManagerFactory.getInstance().getBundle("clp_forms").getString("fieldtypes.error");

        throw new RuntimeException(msg);
    }

    /**
     * Builds a new list on every call, so callers may change it without affecting others.
     */
    private List<Field.FieldType> getSupportedEnumeratedFieldTypes() {
        List<Field.FieldType> fieldTypes = new ArrayList<Field.FieldType>();
        fieldTypes.add(Field.FieldType.RadioGroup);
        fieldTypes.add(Field.FieldType.Select);
        fieldTypes.add(Field.FieldType.SelectBox);
        return fieldTypes;
    }

    public List<Field.FieldType> getSupportedFieldTypes(AttributeDefinition attributeDefinition) {
        if (attributeDefinition instanceof PropertyAttributeDefinition) {
            PropertyAttributeDefinition pad =
                (PropertyAttributeDefinition)attributeDefinition;

            // first, check if attribute is enumerated
            if (pad.isEnumerated()) {
                return getSupportedEnumeratedFieldTypes();
            }

            // Reached only for non-enumerated properties. A ShortString property, for example,
            // yields [InputText], while an enumerated ShortString would have yielded RadioGroup,
            // Select and SelectBox.
            return getSupportedSimpleFieldTypes(pad.getValueType());
        } else if (attributeDefinition instanceof RelationshipAttributeDefinition) {
            Relationship<?,?,?> rel =
                ((RelationshipAttributeDefinition)attributeDefinition).getRelationship();

            // The relationship kinds are tested in the order File, String, then any other, so the
            // first match wins; each branch returns a new one-element list.
            if (rel instanceof FileRelationship) {
                List<Field.FieldType> list = new ArrayList<Field.FieldType>(1);
                list.add(Field.FieldType.FilePicker);
                return list;
            }
            else if (rel instanceof StringRelationship) {
                List<Field.FieldType> list = new ArrayList<Field.FieldType>(1);
                list.add(Field.FieldType.StringPicker);
                return list;
            }
            else {
               List<Field.FieldType> list = new ArrayList<Field.FieldType>(1);
               list.add(Field.FieldType.Picker);
               return list;
           }
        } else {
            // A definition that is neither a property nor a relationship also gets Picker; this
            // includes null, since instanceof is false for null.
            List<Field.FieldType> list = new ArrayList<Field.FieldType>(1);
            list.add(Field.FieldType.Picker);
            return list;
        }

    }

    public Field instantiateField(Field.FieldType type,
                                  AttributeDefinition definition) {

        Field f = null;

        // getFieldClass must give a fully qualified class name, and that class needs a public
        // constructor taking RelationshipAttributeDefinition or PropertyAttributeDefinition,
        // matching the kind of definition passed.
        String typeClass = type.getFieldClass();

        try {
            Class<?> fieldClass = Class.forName(typeClass);

            // The constructor is chosen by the definition's runtime class, not by type; a null or
            // non-relationship definition goes, after a cast, to the property constructor.
            if (definition instanceof RelationshipAttributeDefinition) {
                f = (Field)fieldClass.getConstructor(RelationshipAttributeDefinition.class).newInstance(
                    (RelationshipAttributeDefinition)definition);
            } else {
                f = (Field)fieldClass.getConstructor(PropertyAttributeDefinition.class).newInstance(
                    (PropertyAttributeDefinition)definition);
            }

            return f;
        }
        catch (Exception e) {
            throw new RuntimeException("This field type (" + type +
                                   ") is not supported for the given attribute definition:" + definition, e);
        }
    }

}
