package blackboard.base;

import blackboard.data.IBbObject;
import blackboard.platform.intl.LocalizationUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of a ListFilter that filters based on a String field name. The compare method used depends on the field type. If the
 * attribute is a String, LocalizationUtil.compareStrings will be used.
 *
 */
public class GenericAttributeFilter extends ListFilter
{
    // The class of list objects this filter expects.
    private final Class<?> _targetClass;

    // Object to compare against
    private final Object _targetForComparison;

    // Name of the field
    private final String _fieldDef;

    // Comparison to perform on the listElement's field.
    private final ListFilter.Comparison _comparison;


    /**
     * Constructor
     *
     * @param fieldDef
     *           Name of the field used for comparison
     * @param targetClass
     *           The class type of the list objects passed to this filter.
     * @param targetForComparison
     *           The object the field is compared against.
     * @param comparison
     *           ListFilter.Comparison type
     */
    public GenericAttributeFilter(String fieldDef, Class<?> targetClass, Object targetForComparison, ListFilter.Comparison comparison)
    throws IllegalArgumentException, SecurityException
    {
        // Nothing is checked here. An unsupported comparison or field value is reported only when
        // an element is tested.
        _fieldDef = fieldDef;
        _targetClass = targetClass;
        _targetForComparison = targetForComparison;
        _comparison = comparison;
    }

    /**
     * This method returns true if the field of the parameter compares to the target as the comparison requires.
     *
     * @param listElement
     *           The object to test if it is included in this list filter.
     * @return true if listElement passes the filter.
     * @exception ClassCastException
     *              if listElement is not an instance of the target class
     * @exception IllegalArgumentException
     *              if the field definition is not valid for the target comparison
     */
    protected boolean passesFilter(Object listElement)
    {
        // Verify that this objects listElement is of the appropriate type.
        if (!_targetClass.isInstance(listElement))
        {
            // This is thrown before the try block, so a wrongly typed element reaches the caller
            // as ClassCastException rather than being filtered out.
            throw new ClassCastException(listElement.getClass().getName());
        }

        // Get the field we are going to compare
        try
        {
            // Inside the try, a ClassCastException from the IBbObject cast or from compareTo
            // excludes the element instead of failing the whole iteration.
            Object field1 = ((IBbObject)listElement).getBbAttributes().getBbAttribute(_fieldDef).getValue();

            // Compare the field with the passed comparison object.
            int compareVal = compareFields(field1, _targetForComparison);

            // The result compares the element's field against the target. For example, field 5
            // against target 3 gives a positive value: GREATER_THAN and NOT_EQUALS pass, and
            // LESS_THAN fails.
            if (_comparison == ListFilter.Comparison.EQUALS)
            {
                return (compareVal == 0);
            }
            else if (_comparison == ListFilter.Comparison.NOT_EQUALS)
            {
                return (compareVal != 0);
            }
            else if (_comparison == ListFilter.Comparison.LESS_THAN)
            {
                return (compareVal < 0);
            }
            else if (_comparison == ListFilter.Comparison.GREATER_THAN)
            {
                return (compareVal > 0);
            }
            else if (_comparison == ListFilter.Comparison.LESS_THAN_EQUALS)
            {
                return (compareVal <= 0);
            }
            else if (_comparison == ListFilter.Comparison.GREATER_THAN_EQUALS)
            {
                return (compareVal >= 0);
            }
            else
            {
                // Only ClassCastException is caught, so this exception and the
                // IllegalArgumentException from compareFields reach the caller.
                throw new IllegalArgumentException(_comparison.toString());
            }
        }
        catch (ClassCastException e)
        {
            // this can happen if the attribute class is not compatible with the _targetForComparison class.
            // since we are filtering out items based on a field's value and the field was not recognized, we
            // should not add the object to the list.
            return false;
        }

    }


    /**
     * Method to compare the fields of two capable Objects. Throws an IllegalArgumentException if field defs refer to non-comparable objects.
     *
     * @param field1
     *           The base field for comparison
     * @param field2
     *           The object to test if it is included in this list filter.
     * @return 0 if field1 = field2, negative if field1 < fiend 2, positive if field 1 > field2
     * @exception IllegalArgumentException
     *              if the field definition is not valid for the target comparison
     */
    protected int compareFields(Object field1, Object field2) throws IllegalArgumentException
    {
        // A null value sorts before any non-null value, as in GenericAttributeComparator
        if (field1 == null || field2 == null)
        {
            if (field1 == field2) return 0;
            return (field1 == null) ? -1 : 1;
        }

        // Check for strings
        if (field1 instanceof String && field2 instanceof String)
        {
            // The flag passed here is false, where the comparator passes true.
            return LocalizationUtil.compareStrings((String)field1, (String)field2, false);
        }


        // Check for comparables
        if ((field1 instanceof Comparable) && (field2 instanceof Comparable))
        {
            @SuppressWarnings("unchecked")
            Comparable<Object> comparableField1 = (Comparable<Object>)field1;
            return comparableField1.compareTo(field2);
        }

        // check for booleans
        if ((field1 instanceof Boolean) && (field2 instanceof Boolean))
        {
            boolean b1 = ((Boolean)field1).booleanValue();
            boolean b2 = ((Boolean)field2).booleanValue();
            if (b1 == b2)
            {
                return 0;
            }
            else if (!b1 && b2)
            {
                return -1;
            }
            else
            {
                return 1;
            }
        }

        // check for dates (instanceof excludes nulls)
        if ((field1 instanceof Calendar) && (field2 instanceof Calendar))
        {
            Date d1 = ((Calendar)field1).getTime();
            Date d2 = ((Calendar)field2).getTime();
            // Calendars are compared by the instant they stand for.
            return d1.compareTo(d2);
        }

        // Throw the exception
        throw new IllegalArgumentException(_fieldDef);
    }

}
