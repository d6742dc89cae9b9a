/*
 * Describes one validated type: its target names and an ordered set of PropertyDef entries read
 * from a DOM element. unMarshall builds it from the XML, and validate then runs every property
 * definition against one object, gathering all failures into one ValidationException instead of
 * stopping at the first.
 */
package blackboard.platform.datavalidation;

import blackboard.data.ValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Definition of an object and the property definitions used to validate it.
 */
public final class ObjectDef
{
	private String _strJavaTgt;
	private String _strPerlTgt;
	/**
	 * The list keeps document order and drives validate; the map below serves
	 * getPropertyDefinition by name.
	 */
	private final List<PropertyDef> _lPropDefs = new ArrayList<PropertyDef>();
	private final Map<String, PropertyDef> _hPropDefs = new HashMap<String, PropertyDef>();
	private static final String JAVA_TARGET = "java.target";
	private static final String PERL_TARGET = "perl.target";
	private static final String PROP_DEF = "propertydef";	
	
	private ObjectDef() {}
	
	public String getJavaTarget()
	{
		return _strJavaTgt;
	}

	public void setJavaTarget(String val)
	{
		this._strJavaTgt = val;
	}

	public String getPerlTarget()
	{
		return _strPerlTgt;
	}
	
	public void addPropertyDefinition(PropertyDef def)
	{
		_lPropDefs.add(def);
		// With a repeated property name, the map keeps only the last definition while the list
		// keeps both, so both are still validated.
		_hPropDefs.put(def.getName(), def);
	}

	public PropertyDef getPropertyDefinition(String propName)
	{
		return _hPropDefs.get(propName);
	}
	
	public void setPerlTarget(String val)
	{
		this._strPerlTgt = val;
	}
	
	public void validate(Object obj) throws ValidationException
	{
		System.out.println("mark 1 validate ObjDef");
		// Collects failures from every property; each caught exception is merged with include so
		// later properties still run.
		ValidationException ve = new ValidationException();
		Iterator<PropertyDef> iter = _lPropDefs.iterator();
		while (iter.hasNext())
		{
			try 
			{
				PropertyDef pd = iter.next();
				System.out.println("\n\n\n validating: " + pd);
				pd.validate(obj);		
			}
			catch (ValidationException pve)
			{
				ve.include(pve);
			}
		}
		System.out.println("mark 2 validate ObjDef ");
		// An exception is thrown only when at least one property failed; no property definitions
		// means a pass.
		if (! ve.getWarnings().isEmpty())
			throw ve;
	}

	public static final ObjectDef unMarshall(Node aNode) throws InstantiationException, ClassNotFoundException, IllegalAccessException
	{
		ObjectDef def = new ObjectDef();
		NamedNodeMap nnm = aNode.getAttributes();
		// getNamedItem returns null for an absent attribute, so a definition lacking java.target
		// or perl.target fails here with a NullPointerException.
		def.setJavaTarget(nnm.getNamedItem(JAVA_TARGET).getNodeValue());
		def.setPerlTarget(nnm.getNamedItem(PERL_TARGET).getNodeValue());
		NodeList nList = aNode.getChildNodes();
		for (int cnt = 0; cnt < nList.getLength(); cnt++)
		{
			Node currNode = nList.item(cnt);
			// Only children named exactly propertydef are read; text nodes and other elements are
			// passed over by this name check.
			if (currNode.getNodeName().equals(PROP_DEF))
				def.addPropertyDefinition(PropertyDef.unMarshall(currNode));
		}
		return def;
	}
}
