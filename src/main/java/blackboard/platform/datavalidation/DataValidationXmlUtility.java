/*
 * Parses the validation XML file with a validating DOM parser and turns each objectdef element
 * into an ObjectDef keyed by its java.target value. A bad element does not stop the loop: its
 * failure is recorded as a warning, and once all elements are tried any warning fails the whole
 * load.
 */
package blackboard.platform.datavalidation;

import blackboard.data.ValidationException;
import blackboard.xml.ValidatingDOMParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads object definitions from the data validation XML file.
 */
public class DataValidationXmlUtility
{
	private static String OBJECT_DEF = "objectdef";
	public DataValidationXmlUtility()
	{
	}
	
	
	static public Map<String, ObjectDef> loadFromXmlStream(File file) throws FileNotFoundException, IOException, SAXException, ValidationException
	{
		ValidationException ve = new ValidationException();
		ValidatingDOMParser parser = new ValidatingDOMParser();
		InputSource src = new InputSource(new FileInputStream(file));
		Document doc = parser.parse(src); 
		
		NodeList nList = doc.getElementsByTagName(OBJECT_DEF);
		// Sized to the element count, since each element adds at most one entry.
		Map<String, ObjectDef> map = new HashMap<String, ObjectDef>(nList.getLength());
		for (int iter = 0; iter < nList.getLength(); iter++)
		{

			try
			{
				Node aNode = nList.item(iter);
				ObjectDef def = ObjectDef.unMarshall(aNode);
				// Two definitions with the same java.target leave only the later one in the map.
				map.put(def.getJavaTarget(), def);
			}
			catch (Exception exc)
			{
				// Any exception while reading one element, including a missing attribute or an
				// unknown rule class, becomes a warning carrying its message.
				ve.addWarning("Failure encountered", exc.getMessage());
			}

		}
		// A single failed element throws away every definition loaded, so the caller gets either
		// all of them or an exception.
		if (! ve.getWarnings().isEmpty())
			throw ve;
		return map;	
	}
}
