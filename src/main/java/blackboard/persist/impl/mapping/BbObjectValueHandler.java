/*
 * Reads and writes named attribute values on IBbObject targets through their BbAttributes, so a
 * DbObjectMap can move field values by mapping name. Both directions look up the attribute by the
 * mapping name, then dispatch on its declared type to the matching typed getter or setter. On
 * read, a missing attribute yields null; on write, it is skipped without error. A type with no
 * branch throws a RuntimeException.
 */
package blackboard.persist.impl.mapping;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.data.BbAttribute;
import blackboard.data.BbAttributes;
import blackboard.data.IBbObject;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.Calendar;

public class BbObjectValueHandler implements ValueHandler
{
  // Class Methods
  /**
   * @see blackboard.persist.impl.mapping.ValueHandler#getTargetValue(java.lang.Object, blackboard.persist.impl.mapping.DbObjectMap, java.lang.String)
   */
  public Object getTargetValue(Object target, DbObjectMap map, String strMappingName)
  {
    // Reading from a non-IBbObject target returns null instead of failing, unlike setTargetValue,
    // which throws PersistenceException for such targets.
    if(target instanceof IBbObject == false)
      return null;
    
    BbAttributes attribs = ((IBbObject)target).getBbAttributes();
    BbAttribute attrib = attribs.getBbAttribute(strMappingName);
    
    if(attrib == null)
      return null;
    
    // The attribute's declared type, not the class of any value, selects which typed getter is
    // used.
    BbAttribute.Type type = attrib.getType();
    
    if(type == BbAttribute.Type.INTEGER)
      return attribs.getInteger(strMappingName);
    if(type == BbAttribute.Type.LONG)
      return attribs.getLong(strMappingName);
    if(type == BbAttribute.Type.FLOAT)
      return attribs.getFloat(strMappingName);
    if(type == BbAttribute.Type.DOUBLE)
      return attribs.getDouble(strMappingName);
    if(type == BbAttribute.Type.BOOLEAN)
      return attribs.getBoolean(strMappingName);
    if(type == BbAttribute.Type.STRING)
      return attribs.getString(strMappingName);
    if(type == BbAttribute.Type.CALENDAR)
      return attribs.getCalendar(strMappingName);
    if(type == BbAttribute.Type.OBJECT)
      return attribs.getObject(strMappingName);
    if(type == BbAttribute.Type.ID)
      return attribs.getId(strMappingName);
    if(type == BbAttribute.Type.BBENUM)
      return attribs.getBbEnum(strMappingName);
    if(type == BbAttribute.Type.FORMATTEDTEXT)
      return attribs.getFormattedText(strMappingName);
    if(type == BbAttribute.Type.BBOBJECT)
      return attribs.getBbObject(strMappingName);
    if(type == BbAttribute.Type.JAVAENUM)
      return attribs.getJavaEnum(strMappingName);
    
    // Reached only for an attribute type that none of the branches above handles.
    throw new RuntimeException("Unable to handle attribute of type: " + type.toString());
  }
  
  
  
  /**
   * @see blackboard.persist.impl.mapping.ValueHandler#setTargetValue(java.lang.Object, blackboard.persist.impl.mapping.DbObjectMap, java.lang.String, java.lang.Object)
   */
  public void setTargetValue(Object target, DbObjectMap map, String strMappingName, Object obj)
    throws PersistenceException
  {
    if(target instanceof IBbObject == false)
      throw new PersistenceException("Trying to unmarshall non-BbObject type");
    
    BbAttributes attribs = ((IBbObject)target).getBbAttributes();
    BbAttribute attrib = attribs.getBbAttribute(strMappingName);
    
    // An attribute name the object does not have is ignored, so the value is dropped and nothing
    // is set.
    if(attrib == null)
      return;
    
    BbAttribute.Type type = attrib.getType();
    
    // Each branch casts the incoming value to the attribute's declared type. A value of another
    // class throws ClassCastException, for example a Long passed for an INTEGER attribute. A null
    // value passes every cast.
    if(type == BbAttribute.Type.INTEGER)
      attribs.setInteger(strMappingName, (Integer)obj);
    
    else if(type == BbAttribute.Type.LONG)
      attribs.setLong(strMappingName, (Long)obj);
    
    else if(type == BbAttribute.Type.FLOAT)
      attribs.setFloat(strMappingName, (Float)obj);
    
    else if(type == BbAttribute.Type.DOUBLE)
      attribs.setDouble(strMappingName, (Double)obj);
    
    else if(type == BbAttribute.Type.BOOLEAN)
      attribs.setBoolean(strMappingName, (Boolean)obj);
    
    else if(type == BbAttribute.Type.STRING)
      attribs.setString(strMappingName, (String)obj);
    
    else if(type == BbAttribute.Type.CALENDAR)
      attribs.setCalendar(strMappingName, (Calendar)obj);

    else if(type == BbAttribute.Type.OBJECT)
      attribs.setObject(strMappingName, obj);
    
    else if(type == BbAttribute.Type.ID)
      attribs.setId(strMappingName, (Id)obj);
    
    else if(type == BbAttribute.Type.BBENUM)
      attribs.setBbEnum(strMappingName, (BbEnum)obj);

    else if(type == BbAttribute.Type.FORMATTEDTEXT)
      attribs.setFormattedText(strMappingName, (FormattedText)obj);

    else if(type == BbAttribute.Type.BBOBJECT)
      attribs.setBbObject(strMappingName, (IBbObject)obj);

    else if(type == BbAttribute.Type.JAVAENUM)
      attribs.setJavaEnum(strMappingName, (Enum<?>) obj);

    else
      throw new RuntimeException("Unable to handle attribute of type: " + type.toString());
  }
}
