/*
 * A plain mutable bean for one lesson plan part: an id, a type, a label, either a single value
 * with its value type or a map of values, and two flags. It keeps no rules between fields. Each
 * setter stores its argument as given, and getValues returns the same map reference that setValues
 * received, so later changes the caller makes to that map show through.
 */
package blackboard.data.content;

import java.util.Map;

/**
 * One part of a lesson plan (objectives, materials, ...): a value, or a map of values, shown under
 * a label; stored as XML in the lesson plan's extended data.
 */
public class LessonPlanComponent
{
  private String _id;
  private String _type;
  private String _label;
  /**
   * _value and _valueType belong to the single-value form and _values to the map form. Setting one
   * form does not clear the other, so both can be filled at once.
   */
  private String _value;
  private String _valueType;
  private Map<String, String> _values;
  private boolean _labelOverridden;
  private boolean _visibleToStudents;

  public String getId()
  {
    return _id;
  }

  public void setId(String id)
  {
    _id = id;
  }

  public String getType()
  {
    return _type;
  }

  public void setType(String type)
  {
    _type = type;
  }

  public String getLabel()
  {
    return _label;
  }

  public void setLabel(String label)
  {
    _label = label;
  }

  public String getValue()
  {
    return _value;
  }

  public void setValue(String value)
  {
    _value = value;
  }

  public String getValueType()
  {
    return _valueType;
  }

  public void setValueType(String valueType)
  {
    _valueType = valueType;
  }

  public Map<String, String> getValues()
  {
    return _values;
  }

  public void setValues(Map<String, String> values)
  {
    _values = values;
  }

  public boolean getLabelOverridden()
  {
    return _labelOverridden;
  }

  public void setLabelOverriden(boolean labelOverridden)
  {
    _labelOverridden = labelOverridden;
  }

  public boolean isVisibleToStudents()
  {
    return _visibleToStudents;
  }

  public void setVisibleToStudents(boolean visibleToStudents)
  {
    _visibleToStudents = visibleToStudents;
  }
}
