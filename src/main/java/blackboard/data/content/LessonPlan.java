package blackboard.data.content;

import blackboard.persist.DataType;
import blackboard.platform.plugin.ContentHandlerInfo;

import java.util.List;

/**
 * Represents the LessonPlan content handler.
 *
 * <pre>
 * &lt;extend-data&gt;
 * &lt;extend-field name="<b>Components</b>" required="false" /&gt;
 * &lt;/extend-data&gt;
 * </pre>
 *
 */
public class LessonPlan extends ContentFolder
{
  /**
   * The semantic type for this object
   */
  public static final DataType DATA_TYPE = new DataType(LessonPlan.class);

  /**
   * Constructor
   */
  public LessonPlan()
  {
    // The handler handle is written into the attributes at construction, so a new instance carries
    // the LessonPlan handler before anything is saved.
    _bbAttributes.setString("ContentHandler", ContentHandlerInfo.LessonPlan.getHandle());
  }

  /**
   * @see blackboard.data.content.ContentFolder#acceptsType(java.lang.String)
   */
  @Override
  public boolean acceptsType(String type)
  {
    // Any content type may be placed inside a lesson plan; the type is not checked.
    return true;
  }

  /**
   * Gets the semantic type for this LessonPlan object. 
   * 
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Gets the content handler of this LessonPlan object. 
   * 
   * @return String the handle of the LessonPlan content handler.
   */
  @Override
  public String getContentHandler()
  {
    return ContentHandlerInfo.LessonPlan.getHandle();
  }

  /**
   * Gets a list of LessonPlanComponent objects of this LessonPlan object. 
   * 
   * @return List<LessonPlanComponent> a list of LessonPlanComponent objects of this LessonPlan object.
   */
  public List<LessonPlanComponent> getComponents() throws Exception
  {

    // An absent or empty Components value parses to an empty list rather than null.
    return LessonPlanComponentXMLConverter.fromXml(getExtendedData().getValue(COMPONENTS));

  }

  /**
   * Gets the components value of this LessonPlan object. 
   * 
   * @return String the components value of this LessonPlan object.
   */
  public String getComponentsAsString()
  {
    // Returns the stored XML exactly as it is, without parsing it.
    return getExtendedData().getValue(COMPONENTS);
  }


  /**
   * Sets the components value of this LessonPlan object. 
   * 
   * @param components the list of lesson plan components.
   */
  public void setComponents(List<LessonPlanComponent> components) throws Exception
  {
    // The whole list is serialized and replaces any earlier Components value; a null list fails
    // inside the converter.
    getExtendedData().setValue(COMPONENTS, LessonPlanComponentXMLConverter.toXML(components));
  }

  /**
   * Extended-data field name; it must match the extend-field name declared for this handler.
   */
  private static final String COMPONENTS = "Components";
}
