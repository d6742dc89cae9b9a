package blackboard.util;

import blackboard.persist.SearchOperator;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.Calendar;

/**
* This is a general utility class used to build criteria that is
* not context-specific.
*/
public final class SearchUtil
{
	/**
	* Get the current date with hours, minutes, and seconds set to zero.
	* @return calendar date
	*/
	public static final Calendar getCurrentDate()
	{
		// The clone keeps the current date values while the original is cleared; clear zeroes
		// hour, minute, second and millisecond so only year, month and day are set again.
		Calendar currentDate = Calendar.getInstance();
		Calendar clone = (Calendar) currentDate.clone();
		currentDate.clear();
		currentDate.set(clone.get(Calendar.YEAR),
						clone.get(Calendar.MONTH),
						clone.get(Calendar.DATE));

		return currentDate;
	}

	/**
	* Add a single criterion to the provided criteria object
	* @param c
	*            the criteria object where the new criterion should be added
	* @param cb
	*            the criterion builder to use
	* @param sfd
	*            the field definition of the field to search on
	* @param operator
	*            the operator
	* @param value
	*            the value to match
	* @throws IllegalArgumentException
	*             if the operator is not valid for the field
	*/
	public static final void addCriteria(Criteria c,
								  CriterionBuilder cb,
								  SearchFieldDefinition sfd,
								  SearchOperator operator,
								  Object value)
	{ String attributeName = sfd.getAttributeName();
	  // The check happens before building so no partial criterion is added on failure.
	  if (!sfd.isValidOperator(operator))
	  {
		  throw new IllegalArgumentException("cannot search using " + operator.name() + " operator on " + attributeName);
	  }
	  
	  // The single value is wrapped in an array because buildCriteria takes its values as
	  // Object[].
	  c.add(operator.buildCriteria(cb, attributeName, new Object[]{value}));
	}

	/**
	* Add an OR of two criteria, one per search field, to the provided criteria object
	* @param c
	*            the criteria object where the new criterion should be added
	* @param sfd1
	*            search field one
	* @param cb1
	*            the criterion builder to use for the first criterion
	* @param sfd2
	*            search field two
	* @param cb2
	*            the criterion builder to use for the second criterion
	* @param operator
	*            the operator
	* @param value
	*            the value to match
	* @throws IllegalArgumentException
	*             if the fields' data types differ or the operator is not valid for them
	*/
	public static final void addOrCriteria(Criteria c,
									SearchFieldDefinition sfd1,
									CriterionBuilder cb1,
									SearchFieldDefinition sfd2,
									CriterionBuilder cb2,
									SearchOperator operator,
									Object value)
	{ String attributeName1 = sfd1.getAttributeName();
	  String attributeName2 = sfd2.getAttributeName();
	  
	  // Both fields must share a data type, since the one operator and value are applied to both;
	  // this throws with no message.
	  if (sfd1.getDataType() != sfd2.getDataType())
	  {
		  throw new IllegalArgumentException();
	  }

	  if (!sfd1.isValidOperator(operator))
	  {
		  throw new IllegalArgumentException("cannot search using " + operator.name() + " operator on " + attributeName1);
	  }
	  
	  if (!sfd2.isValidOperator(operator))
	  {
		  throw new IllegalArgumentException("cannot search using " + operator.name() + " operator on " + attributeName2);
	  }
	  
	  // build criteria
	  c.add(c.or(operator.buildCriteria(cb1, attributeName1, new Object[]{value}), 
			  operator.buildCriteria(cb2, attributeName2, new Object[]{value})));
	}

	/**
	* Encapsulates column field information used by search engines.
	* A column field defines the name of the field and the data type.
	*/
	public static final class SearchFieldDefinition
	{
		private final String _attributeName;
		private final DataType _dataType;

		public enum DataType { STRING, DATE, NUMERIC, BOOLEAN };

		/**
		* Constructor
		* @param attributeName
		* @param dataType
		*/
		public SearchFieldDefinition( String attributeName, DataType dataType )
		{
			// Null name or type is rejected, so every getter returns non-null.
			if (attributeName == null || dataType == null) {
				throw new IllegalArgumentException();
			}

			_attributeName = attributeName;
			_dataType = dataType;
		}

		/**
		* Get the name of the attribute this object represents
		* @return attribute name
		*/
		public String getAttributeName()
		{
			return _attributeName;
		}

		/**
		* Get the data type for this field.  Only some types of operators
		* are valid for each data type.
		* @return data type
		*/
		public DataType getDataType()
		{
			return _dataType;
		}

		/**
		 * Check to see if the given operator is valid for this field
		 * @param operator
		 * @return true if the operator can be used on a field of this field's data type
		 */
		public boolean isValidOperator(SearchOperator operator) {
			// The final branch returns true only if a new DataType is added without a check here.
			if (isString()) {
				return operator.textOperator();
			} else if (isDate()) {
				return operator.dateOperator();
			} else if (isNumeric()) {
				return operator.numericOperator();
			} else if (isBoolean()) {
				return operator.booleanOperator();
			} else {
				return true;
			}

		}

		/**
		* Is this field a string?
		* @return
		*/
		public boolean isString()
		{
			return (_dataType == DataType.STRING);
		}

		/**
		* Is this field a date?
		* @return
		*/
		public boolean isDate()
		{
			return (_dataType == DataType.DATE);
		}

		/**
		* Is this field numeric (a number)?
		* @return
		*/
		public boolean isNumeric()
		{
			return (_dataType == DataType.NUMERIC);
		}

		/**
		* Is this field boolean?
		* @return
		*/
		public boolean isBoolean()
		{
			return (_dataType == DataType.BOOLEAN);
		}
	}
}
