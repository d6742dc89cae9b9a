/*
 * Binds one named property of an object to a declared data type and a list of Rule objects, all
 * read from a propertydef element. To validate, the name is turned into a no-argument getter, the
 * value is fetched by reflection, checked against the type by DataType, and then passed to each
 * rule in document order. Every failure along the way becomes a warning on one
 * ValidationException, which is thrown at the end only if a warning was added.
 */
package blackboard.platform.datavalidation;

import blackboard.data.ValidationException;
import blackboard.platform.datavalidation.rule.Rule;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * It represents a property definition and its validation rules.
 * 
 * 
 */
public class PropertyDef
{
	private static final String UI_NAME = "name";
	private static final String OBJ_TYPE = "type";
	private static final String UI_TITLE = "title";
	private static final String UI_TYPE = "uitype";
	private static final String CLASS_STUB = "blackboard.platform.datavalidation.rule.";
	private static final String METHOD_STUB = "get";
	/**
	 * An empty parameter list, used both to find the getter and to invoke it with no arguments.
	 */
	private static final Class<?> PARAMS[] = { };
	private String _strName;
	private String _strType;
	private String _strTitle;
	private String _strUIType;
	/**
	 * The list gives rule order for validate; the map is keyed by rule class name for getRule and
	 * getRules.
	 */
	private final ArrayList<Rule> _lRules = new ArrayList<Rule>();
	private final Map<String, Rule> _hRules = new HashMap<String, Rule>(); 
	
	
	private PropertyDef() {}

	public String getName()
	{
		return _strName;
	}

	public void setName(String val)
	{
		this._strName = val;
	}

	public String getType()
	{
		return _strType;
	}

	public void setType(String val)
	{
		this._strType = val;
	}

	public String getTitle()
	{
		return _strTitle;
	}

	public void setTitle(String val)
	{
		this._strTitle = val;
	}

	public String getUIType()
	{
		return _strUIType;
	}

	public void setUIType(String val)
	{
		this._strUIType = val;
	}
	
	public void addRule(Rule val)
	{
		_lRules.add(val);
		// Two rules of the same class both stay in the list and both run, but the map keeps only
		// the later one.
		_hRules.put(val.getClass().getName(), val);
	}

	public Map<String, Rule> getRules()
	{
		return _hRules;
	}
	
	public Rule getRule(Object key)
	{
		return _hRules.get(key);
	}
	
	public void validate(Object obj) throws ValidationException
	{
		ValidationException ve = new ValidationException();
		Iterator<Rule> iter = _lRules.iterator();
		
		// The getter name is built by upper-casing the first letter, so a property named givenName
		// is read through getGivenName.
		StringBuilder methodName = new StringBuilder(getName());
		try
		{
		// An empty name makes setCharAt throw, which the catch below turns into a warning.
		methodName.setCharAt(0, Character.toUpperCase(methodName.charAt(0)));
		System.out.println("methodName = " + methodName);

		// getMethod finds only public methods, so a property without a public no-argument getter
		// fails here and is reported as a warning.
		Method m = obj.getClass().getMethod(METHOD_STUB + methodName.toString(), PARAMS);
		System.out.println("method = " + m);
		Object val = m.invoke(obj, (Object[]) PARAMS);
		System.out.println("value : " + val);
		// A type failure throws into the catch, so the rule loop below is skipped for that value.
		PropertyDef.DataType.validateObjectForDataType(this, val);
		
		
		while (iter.hasNext())
		{
			Rule r = iter.next();
			// Every rule is tried, and each failing one adds its own warning naming the property
			// title and rule class.
			if (! r.isValid(val))
				ve.addWarning("Rule constraint failed on " + getTitle(), "{" + r.getClass().getName() + "}");
				
		}
		}
		catch(Exception e)
		{
			System.out.println(" catching exception: " + e.toString()) ;
			// Any exception from the reflection steps or the type check lands here, with its
			// message kept as the warning detail.
			ve.addWarning("Validation failed ( get" + methodName.toString() +") .", e.getMessage());
		}

		
		if (! ve.getWarnings().isEmpty())
			throw ve;
	}

	/**
	 * Reads the property through the same getter-name scheme as validate but swallows failures, so
	 * null means either a null value or a failed call.
	 */
	public Object invokeMethod(Object obj)
	{

		StringBuilder methodName = new StringBuilder(getName());
		Object val = null;
		try
		{
		methodName.setCharAt(0, Character.toUpperCase(methodName.charAt(0)));
		System.out.println("methodName = " + methodName);

		Method m = obj.getClass().getMethod(METHOD_STUB + methodName.toString(), PARAMS);
		System.out.println("method = " + m);
		 val = m.invoke(obj, (Object[]) PARAMS);
		}
		catch(Exception e)
		{
			System.out.println("Error invoking method: " + e.toString());
		}
		return val;
	}

	public static final PropertyDef unMarshall(Node aNode) throws ClassNotFoundException,
	IllegalArgumentException, IllegalAccessException, InstantiationException
	{
		PropertyDef def = new PropertyDef();
		NamedNodeMap nnm = aNode.getAttributes();
		def.setName(nnm.getNamedItem(UI_NAME).getNodeValue());
		def.setTitle(nnm.getNamedItem(UI_TITLE).getNodeValue());
		def.setType(nnm.getNamedItem(OBJ_TYPE).getNodeValue());
		def.setUIType(nnm.getNamedItem(UI_TYPE).getNodeValue());
		NodeList nList = aNode.getChildNodes();
		for (int cnt = 0; cnt < nList.getLength(); cnt++)
		{
			Node currNode = nList.item(cnt);
			
			// Whitespace and comments between elements are skipped so that only element children
			// are taken as rules.
			if (currNode.getNodeType() != Node.ELEMENT_NODE)
				continue;
			// each child element names a rule class in the rule package
			StringBuilder buf = new StringBuilder(currNode.getNodeName());
			buf.setCharAt(0, Character.toUpperCase(buf.charAt(0)));
			// A child element named maxLength, for example, becomes the class
			// blackboard.platform.datavalidation.rule.MaxLength; an unknown name throws
			// ClassNotFoundException to the caller.
			String className = CLASS_STUB + buf.toString();
			Class<?> c = Class.forName(className);
			// newInstance needs an accessible no-argument constructor, and the cast fails if the
			// class is not a Rule.
			Rule r = (Rule) c.newInstance();
			r.unMarshall(currNode);
			def.addRule(r);
		}
		return def;
	}

	public static final class DataType
	{
		public static final String EMAIL_TYPE = "email";
		public static final String DATE_TYPE = "date";
		
		public static final void validateObjectForDataType(PropertyDef pDef, Object val) throws ValidationException
		{
			String cmp = pDef.getType();
			// A null value passes the type check, so required-ness is left to the rules.
			if (val == null)
				return;
						
			try
			{
				if (cmp.equals(DATE_TYPE))
				{
					// A date value must be a Calendar; any other type fails the cast and is
					// reported as invalid for the date type.
					Calendar cal = (Calendar) val;
				    // A date must carry no time of day; any non-zero time field fails
				    // validation.
				    if (cal.get(Calendar.AM_PM) != 0 || cal.get(Calendar.HOUR) != 0 || 
				    		cal.get(Calendar.HOUR_OF_DAY) != 0 || cal.get(Calendar.MINUTE) != 0 ||
				    		cal.get(Calendar.MILLISECOND) != 0 || cal.get(Calendar.SECOND) != 0)
				    		throw new Exception("Calendar includes extraneous information.");
				}
				else if (cmp.equals(EMAIL_TYPE))
				{
				}
			}
			catch (Exception exc)
			{
				// For a Calendar at 00:30, MINUTE is 30, so the inner exception is thrown and
				// rewrapped here as a ValidationException naming the type.
				throw new ValidationException("Data invalid for type " +
						"[" + cmp + " ]." + exc.getMessage() + ".");
			}
		}
	}
	
}
