/*
 * Holds one filter condition of a list definition: an attribute name, an operator and a list of
 * string values, and turns it into a query criterion. Values come from whichever is called first:
 * the setters, addValue, or a lazy load of stored CriterionValue rows by this criterion's id.
 * addToCriteria first converts the strings into typed objects using the attribute definition
 * registered for the given data type. It then picks a builder call from the operator and adds the
 * result to the criteria, wrapped in not for the negated operators.
 */
package blackboard.platform.listmanager;

import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.EnumAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.listmanager.service.CriterionValueDbLoader;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ListCriterion
{
	public static final DataType DATA_TYPE = new DataType(ListCriterion.class);
	private Id _id;
	private String _entityType;
	private String _attributeName;
	
  /**
   * The annotation lists one stored string per constant, in the same order as the constants;
   * BEFORE_OR_ON and AFTER_OR_ON are stored as "BEFOREON" and "AFTERON".
   */
  @EnumValueMapping(values={"EQUAL", "BEFORE", "AFTER", "BEFOREON", "AFTERON", "LESS", "LESSEQUAL", "GTR", "GTREQUAL", 
      "IN", "INCHILDREN",
      "STARTSWITH", "ENDSWITH", "CONTAINS",
      "NEQUAL",  "NIN", 
      "NINCHILDREN",  "NSTARTSWITH", "NENDSWITH", "NCONTAINS",
  }) 
  public enum Operator {
		EQUAL,
    BEFORE,
    AFTER,
    BEFORE_OR_ON,
    AFTER_OR_ON,
    LESS,
    LESSEQUAL,
    GTR,
    GTREQUAL,
    
    IN,
    INCHILDREN,
    STARTSWITH,
    ENDSWITH,
    CONTAINS,
    
    NEQUAL,
		NIN,
		NINCHILDREN,
		
    NSTARTSWITH,
    NENDSWITH,
    NCONTAINS;  
        
        // Looks up the display text in the "clp_instrument_core" bundle under a key built from the
        // constant name, e.g. BEFORE_OR_ON reads "add_criterion.label.operator.BEFORE_OR_ON".
        public String getOperatorLabel() {
        	BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
        	return bundle.getString("add_criterion.label.operator." + toString());
        }
  }
  
	/**
	 * Null means not yet set or loaded; getValues uses this to decide whether to read stored
	 * values.
	 */
	private List<String> _values = null;
	private Operator _operator;
	/**
	 * Id of the list definition this criterion belongs to.
	 */
	private Id _listDefintionId;
	
	public Id getId()
	{
		return _id;
	}
	
	public void setId(Id id)
	{
		_id = id;
	}
	

	public String getEntityType()
	{
		return _entityType;
	}
	
	public void setEntityType(String entityType)
	{
		_entityType = entityType;
	}
	
	public String getAttributeName()
	{
		return _attributeName;
	}
	
	public void setAttributeName(String attributeName)
	{
		_attributeName = attributeName;
	}
	
  /**
   * Triggers the lazy load, so for a saved criterion with no values set this may query the
   * database.
   */
  public List<String> getValues() {
    this.lazyLoadValues();
    return _values;
  }

  /**
   * Appends to whatever list is present; once this has created a list, the lazy load no longer
   * runs, so stored values are not merged in.
   */
  public void addValue(String value) {
    if (_values == null) _values = new ArrayList<String>();
    _values.add(value);
  }

  public void setValues(List<String> values) {
  	_values = values;
  }	
	
	/**
	 * Replaces any existing values with a new one-element list.
	 */
	public void setValue(String value)
	{
		ArrayList<String> values = new ArrayList<String>();
		values.add(value);
		setValues(values);
	}
	
	public Operator getOperator()
	{
		return _operator;
	}
	
	public void setOperator(Operator operator)
	{
		_operator = operator;
	}
	
	public Id getListDefinitionId() {
		return _listDefintionId;
	}

	public void setListDefinitionId(Id listDefintionId) {
		_listDefintionId = listDefintionId;
	}
	
  /**
   * Reads _values directly rather than through getValues, so values must already be set or loaded.
   * With no values, convert throws on null, and an empty list fails at values[0]. Only LIKE, equal
   * and the string form of in honour caseInsensitive.
   */
  public void addToCriteria(DataType dataType, Criteria criteria, String alias, boolean caseInsensitive) {
    Criterion criterion = null;
    CriterionBuilder builder = criteria.createBuilder(alias);
    Object[] values = convert(dataType, _attributeName, _values).toArray();
    boolean negateOperator = false;
    // Several cases fall through on purpose; the negated cases only set the flag and reuse the
    // positive case below them.
    switch (_operator)
    {
      case NEQUAL:
      case NIN:
      case NINCHILDREN:
        negateOperator = true;
//        no break here, fall through
      case EQUAL:
        // A single String value gives an equality test; anything else drops into the IN case.
        if (values[0] instanceof String && values.length == 1) {
          criterion = builder.equal(_attributeName, (String)values[0], caseInsensitive);
          break;
        }
      case IN:
        // Two or more String values give a case-aware in. A single non-String value, such as one
        // Integer under EQUAL, falls through to the plain in below.
        if (values[0] instanceof String && values.length > 1) {
          criterion = builder.in(_attributeName, caseInsensitive, values);
          break;
        }
                  
      case INCHILDREN:    
        // Used for INCHILDREN and for every EQUAL or IN value set the two checks above did not
        // take.
        criterion = builder.in(_attributeName, values);
        break;
        
      case GTR:
      case AFTER:
        // Comparison operators use only the first value; any further values are ignored.
        criterion = builder.greaterThan(_attributeName, values[0]);
        break;

      case GTREQUAL:
      case AFTER_OR_ON:
        criterion = builder.greaterThanEqual(_attributeName, values[0]);
        break;
        
      case LESS:
      case BEFORE:
        criterion = builder.lessThan(_attributeName, values[0]);
        break;
        
      case LESSEQUAL:
      case BEFORE_OR_ON:      
        criterion = builder.lessThanEqual(_attributeName, values[0]);
        break;
        
      case NCONTAINS:  
        negateOperator = true;
//      no break here, fall through
      case CONTAINS:
        // Wraps the first value in wildcards, e.g. "abc" becomes "%abc%"; NCONTAINS negates the
        // same pattern.
        criterion = builder.like(_attributeName, "%" + values[0] + "%", caseInsensitive);
        break;
        
      case NENDSWITH:  
        negateOperator = true;
//      no break here, fall through
      case ENDSWITH:
        // Leading wildcard only, so "abc" becomes "%abc" and matches values that end with it.
        criterion = builder.like(_attributeName, "%" + values[0], caseInsensitive);
        break;
        
      case NSTARTSWITH:
        negateOperator = true;
//      no break here, fall through

      case STARTSWITH:
        // Trailing wildcard only, so "abc" becomes "abc%".
        criterion = builder.like(_attributeName, values[0] + "%", caseInsensitive);
        break;
    }
    // For NEQUAL, NIN and NINCHILDREN the not wraps whichever of the equal or in criteria was
    // built above.
    if (negateOperator) {
      criteria.add(builder.not(criterion));
    }else {
      criteria.add(criterion);
    }
  }


  /**
   * Maps each string to the Java type the attribute definition declares, keeping input order.
   * Number parsing throws NumberFormatException on bad text. Boolean.valueOf yields false for
   * anything but "true" in any case.
   */
  private List<Object> convert(DataType dataType, String attributeName, List<String> values) 
  {

    List<Object>out = new ArrayList<Object>();
    AttributeDefinitionManager aDMgr = AttributeDefinitionManagerFactory.getInstance();
    // The definition is cast to PropertyAttributeDefinition, so only property attributes of the
    // data type can be used here.
    PropertyAttributeDefinition adef = (PropertyAttributeDefinition) aDMgr.getDefinition(dataType, attributeName);
    PropertyAttributeDefinition.ValueType valueType = adef.getValueType();

  	if (adef.isIdValueType()) {
  		try
  		{
  			for (String value : values) {
          // Id values are generated against the data type passed in, not against the attribute's
          // own type.
          out.add(Id.generateId(dataType, value));
  			}
  		} catch (PersistenceException e)
  		{
  	    // A failure on any value aborts the whole conversion.
  	    throw new ListManagementException("Error creating Materialized List Members");
  		}
  	} else {
      switch (valueType) {
        case ShortString:
        case MediumString:
        case LongString:
        case UniqueId:
        case UnlimitedString:
          for (String value : values) {
            out.add(value);
          }        
        
          break;
        case Integer:
          for (String value : values) {
            out.add(Integer.valueOf(value));
          }        
          
          break;
        case Float:
          for (String value : values) {
            out.add(Float.valueOf(value));
          }
          
          break;

        case Long:
          for (String value : values) {
            out.add(Long.valueOf(value));
          }
          
          break;
        case Boolean:
          for (String value : values) {
            out.add(Boolean.valueOf(value));
          }
          
          break;
        case Enum:
          EnumAttributeDefinition enumADef = (EnumAttributeDefinition)adef;
          for (String value : values) {
            // Enum attributes are converted from their external string form into the definition's
            // enumerated value objects.
            EnumeratedAttributeDefinition.EnumeratedValue eval = enumADef.fromExternalString(value);
            out.add(eval);
          }
          
          break;
        case Date:
        case Time:
        case DateTime:
          for (String value : values) {
            // Date, Time and DateTime all become Calendar objects through the same database string
            // parser.
            Calendar cal = DbUtil.stringToCalendar(value);
            out.add(cal);
          }
          
          break;
        default:
          // Any value type not listed above is rejected rather than passed through as a string.
          throw new ListManagementException(valueType.toString() + " params not yet implemented");
      }      
    }
    return out;
  }


  /**
   * Assigns the empty list before loading, so an unsaved criterion with no id ends with an empty
   * list and no query. Because _values is then non-null, a failed load is not retried on later
   * calls.
   */
  private void lazyLoadValues()
  {
    if (_values == null) {
      _values = new ArrayList<String>();
      if (getId() != null) {
        try
        {
          CriterionValueDbLoader cvLoader = CriterionValueDbLoader.Default.getInstance();
          // Null is passed as the second argument to the loader.
          List<CriterionValue> criterionValues = cvLoader.loadByListCriterionId(getId(), null);
          for (CriterionValue criterionValue : criterionValues)
          {
            _values.add(criterionValue.getValue());
          }
        } catch (PersistenceException e)
        {
          throw new ListManagementException("Error loading list criteria", e);
        }
      }
    }
  }

}
