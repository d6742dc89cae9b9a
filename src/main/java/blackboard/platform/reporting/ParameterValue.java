package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistUtil;

import java.util.Objects;

/**
 * A named report parameter whose value is an Id, a string or any other object.
 */
public class ParameterValue extends AbstractIdentifiable
{
   public static final DataType DATA_TYPE = new DataType(ParameterValue.class);

   // Constructors

   public ParameterValue()
   {
      this(null, null);
   }

   public ParameterValue(String name, Object value)
   {
      _name = name;
      _value = value;
   }

   // Getters / Setters

   public String getName()
   {
      return _name;
   }

   public void setName(String name)
   {
      _name = name;
   }

   public Object getValue()
   {
      return _value;
   }

   public void setValue(Object value)
   {
      _value = value;
   }

   public String getValueAsString()
   {
      // Id values are written in their external string form so they can be read back by
      // setValueAsString.
      if (_value instanceof Id)
      {
         return PersistUtil.createExternalIdString((Id) _value);
      }
      else
      {
         // A null value becomes the empty string, so a null value and an empty string value read
         // the same here.
         return _value != null ? _value.toString() : "";
      }
   }

   /**
    * Tries to turn the text into an Id first; any exception from PersistUtil.generateId leaves the
    * plain string as the value, so null or non-Id text is stored as given.
    */
   public void setValueAsString(String stringValue)
   {
      // Check for pk1-style Id
      Object value = stringValue;

      try
      {
         value = PersistUtil.generateId(stringValue);
      } catch (Exception e)
      {
         // Not an Id; keep the plain string
      }

      _value = value;
   }

   // Public Methods

   /**
    * Compares this ParamValue against another. Returns true if this class is another ParamValue 
    * with the same name and value attributes, or false otherwise 
    * @param obj Java Object to compare
    * @return true if the objects are the same, false otherwise 
    * @see java.lang.Object#equals(java.lang.Object)
    */

   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      if (obj instanceof ParameterValue)
      {
         ParameterValue param = (ParameterValue) obj;
         // Both fields may be null; Objects.equals treats two nulls as equal, matching hashCode,
         // which maps null to 0.
         return Objects.equals(this.getName(), param.getName())
               && Objects.equals(this.getValue(), param.getValue());
      }
      return false;
   }

   /**
    * Returns a representative hash code for this object 
    * @return a hash code representing this object 
    * @see java.lang.Object#hashCode()
    */
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // Standard 31-multiplier hash over name then value; order matters, so swapping the lines
      // changes every hash.
      result = prime * result + ((_name == null) ? 0 : _name.hashCode());
      result = prime * result + ((_value == null) ? 0 : _value.hashCode());
      return result;
   }

   // Attributes

   private String _name;

   private Object _value;
}
