package blackboard.data.content;

import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A utility class for converting LessonPlan components into XML and vice versa. It uses a simple format of XML for describing 
 * LessonPlan components.
 *<pre>
 * &lt;LessonPlanComponents&gt;
 *  &lt;LessonPlanComponent&gt; 
 *     &lt;componentId&gt;id&lt;/componentId&gt;
 *     &lt;componentType&gt;&lt;/componentType&gt;
 *     &lt;componentValue&gt;&lt;/componentValue&gt; 
 *     &lt;componentValueType&gt;&lt;/componentValueType&gt;
 *     &lt;componentLabel&gt;label&lt;/componentLabel&gt;
 *     &lt;labelOverridden&gt;true&lt;/labelOverridden&gt;
 *     &lt;vislableToStudents&gt;true&lt;/vislableToStudents&gt;
 *     &lt;componentValuesMap&gt; 
 *        &lt;selectedKey&gt;&lt;/selectedKey&gt;
 *        &lt;textValue&gt;&lt;/textValue&gt;  
 *     &lt;/componentValuesMap&gt;
 *  &lt;/LessonPlanComponent&gt; 
 *  &lt;LessonPlanComponent&gt; 
 *     &lt;componentId&gt;id&lt;/componentId&gt;
 *     &lt;componentType&gt;&lt;/componentType&gt;
 *     &lt;componentValue&gt;&lt;/componentValue&gt; 
 *     &lt;componentValueType&gt;&lt;/componentValueType&gt;
 *     &lt;componentLabel&gt;label&lt;/componentLabel&gt;
 *     &lt;labelOverridden&gt;true&lt;/labelOverridden&gt;
 *     &lt;vislableToStudents&gt;true&lt;/vislableToStudents&gt;
 *     &lt;componentValuesMap&gt; 
 *        &lt;selectedKey&gt;&lt;/selectedKey&gt;
 *        &lt;textValue&gt;&lt;/textValue&gt;  
 *     &lt;/componentValuesMap&gt;
 *  &lt;/LessonPlanComponent&gt;
 * &lt;/LessonPlanComponents&gt;
 *</pre>
 */

public class LessonPlanComponentXMLConverter
{

  /**
   * Tag name constants
   */
  public static final String LESSON_PLAN_COMPONENTS = "LessonPlanComponents";
  public static final String LESSON_PLAN_COMPONENT = "LessonPlanComponent";

  public static final String COMPONENT_VALUES_MAP = "componentValuesMap";
  public static final String COMPONENT_ID = "componentId";
  public static final String TYPE = "componentType";
  public static final String LABEL = "componentLabel";
  public static final String LABEL_OVERRIDDEN = "labelOverridden"; // true/false
  public static final String VISIBLE_TO_STUDENTS = "vislableToStudents"; // true/false

  public static final String VALUE = "componentValue";
  public static final String VALUE_TYPE = "componentValueType";
  public static final String TEXT_VALUE = "textValue";
  public static final String SELECTED_KEY = "selectedKey";

  /**
   * Converts a List of LessonPlanComponent objects into XML.
   *
   * @param lstLessonPlanComponent  LessonPlanComponent objects that need to be converted into XML
   * @return String  representing the XML data
   * @throws Exception
   */
  public static String toXML(List<LessonPlanComponent> lstLessonPlanComponent) throws Exception
  {

    Document doc = XmlUtil.buildDocument();
    Element subElement;
    // The root element holds one LessonPlanComponent child per list entry, in list order.
    Element rootElement = XmlUtil.buildElement(doc, LESSON_PLAN_COMPONENTS, null);
    doc.appendChild(rootElement);

    Iterator<LessonPlanComponent> it = lstLessonPlanComponent.iterator();

    while (it.hasNext())
    {
      subElement = XmlUtil.buildChildElement(doc, rootElement, LESSON_PLAN_COMPONENT, null);
      LessonPlanComponent component = it.next();

      XmlUtil.buildChildValueElement(doc, subElement, COMPONENT_ID, component.getId());
      XmlUtil.buildChildValueElement(doc, subElement, TYPE, component.getType());
      XmlUtil.buildChildValueElement(doc, subElement, VALUE, component.getValue());
      XmlUtil.buildChildValueElement(doc, subElement, VALUE_TYPE, component.getValueType());

      XmlUtil.buildChildValueElement(doc, subElement, LABEL, component.getLabel());
      // Booleans are written as "true"/"false" text, which Boolean.valueOf reads back when
      // parsing.
      XmlUtil.buildChildValueElement(doc, subElement, LABEL_OVERRIDDEN, String.valueOf(component.getLabelOverridden()));

      XmlUtil.buildChildValueElement(doc, subElement, VISIBLE_TO_STUDENTS, String.valueOf(component.isVisibleToStudents()));

      // A null or empty values map writes no componentValuesMap element, and parsing then leaves
      // the values unset.
      if ((component.getValues() != null) && !component.getValues().isEmpty())
      {
        Element nestedSubElement = XmlUtil.buildChildElement(doc, subElement, COMPONENT_VALUES_MAP, null);

        for (String key : component.getValues().keySet())
        {
          // Each map key becomes an element name, so keys must be valid XML names. Parsing reads
          // back only selectedKey and textValue, so other keys are dropped on the round trip.
          XmlUtil.buildChildValueElement(doc, nestedSubElement, key, component.getValues().get(key));
        }
      }
    }
    return XmlUtil.createStringFromDoc(doc);
  }

  /**
   * Returns the LessonPlanComponents from the XML passed in
   *
   * @param strXML - the XML string representing the LessonPlan components
   * @return List<LessonPlanComponent> - List of LessonPlan components
   * @throws Exception
   */
  public static List<LessonPlanComponent> fromXml(final String strXML) throws Exception
  {
    final List<LessonPlanComponent> components = new ArrayList<LessonPlanComponent>();
    // Null or empty input returns an empty list without any XML parsing.
    if (StringUtil.isEmpty(strXML))
    {
      return components;
    }

    final Document doc = XmlUtil.createDocFromString(strXML);

    // Get the root Element (LessonPlanComponents)
    Element rootElement = doc.getDocumentElement();

    // Get the list of Item elements
    NodeList itemElementList = rootElement.getElementsByTagName(LESSON_PLAN_COMPONENT);

    // Loop through the Item Elements
    for (int i = 0; i < itemElementList.getLength(); i++)
    {
      // Cast as an Element
      Element lpcElement = (Element) itemElementList.item(i);

      // Construct the LessonPlanComponent object, and set all the required values
      LessonPlanComponent lessonPlanComponent = new LessonPlanComponent();

      lessonPlanComponent.setId(XmlUtil.getValueElementValue(lpcElement, COMPONENT_ID));
      lessonPlanComponent.setType(XmlUtil.getValueElementValue(lpcElement, TYPE));
      lessonPlanComponent.setLabel(XmlUtil.getValueElementValue(lpcElement, LABEL));
      // A missing or non-"true" value parses as false, compared without regard to case.
      lessonPlanComponent.setLabelOverriden(Boolean.valueOf(XmlUtil.getValueElementValue(lpcElement, LABEL_OVERRIDDEN)));
      lessonPlanComponent.setVisibleToStudents(Boolean.valueOf(XmlUtil.getValueElementValue(lpcElement, VISIBLE_TO_STUDENTS)));

      String componentValue = XmlUtil.getValueElementValue(lpcElement, VALUE);
      String componentValueType = XmlUtil.getValueElementValue(lpcElement, VALUE_TYPE);

      // A non-empty componentValue takes precedence, and the values map is then not read for this
      // component.
      if (StringUtil.notEmpty(componentValue))
      {
        lessonPlanComponent.setValue(componentValue);

        // The value type is applied only alongside a non-empty value.
        if (StringUtil.notEmpty(componentValueType))
        {
          lessonPlanComponent.setValueType(componentValueType);
        }
      }
      else
      {
        // if the component value is empty, then we look at the component value map
        Map<String, String> componentHashValues = new HashMap<String, String>();
        NodeList compMapList = lpcElement.getElementsByTagName(COMPONENT_VALUES_MAP);

        // Only the first componentValuesMap element is read; any others are ignored.
        if ((compMapList != null) && compMapList.getLength() > 0) // as we should only have 1 element
        {
          Element compElement = (Element) compMapList.item(0);

          String selectedKey = XmlUtil.getValueElementValue(compElement, SELECTED_KEY);
          if (StringUtil.notEmpty(selectedKey))
          {
            // Empty entries are left out, so the map may be empty but is never null once set.
            componentHashValues.put(SELECTED_KEY, selectedKey);
          }

          String textValue = XmlUtil.getValueElementValue(compElement, TEXT_VALUE);
          if (StringUtil.notEmpty(textValue))
          {
            componentHashValues.put(TEXT_VALUE, textValue);
          }

          // With no componentValuesMap element, setValues is not called at all.
          lessonPlanComponent.setValues(componentHashValues);
        }
      }

      components.add(lessonPlanComponent);
    }

    return components;
  }
}
