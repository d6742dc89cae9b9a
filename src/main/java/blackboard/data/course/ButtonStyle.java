package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.Immutable;
import blackboard.data.ImmutableException;
import blackboard.persist.DataType;
import blackboard.platform.intl.LocalizationUtil;

/**
 * Represents a button style. This is the preferred way to represent button
 * style information. An object of this type can be passed to one of:
 * {@link blackboard.data.course.Course#setButtonStyle(ButtonStyle)} or
 * {@link blackboard.data.course.Course#setDefaultButtonStyle(ButtonStyle)}.
 */

public class ButtonStyle extends BbObject implements Immutable
{
  /**
   * Localized descriptions are looked up in this resource bundle.
   */
  public static final DataType DATA_TYPE = new DataType(ButtonStyle.class);
  public static final String RESOURCE_BUNDLE = "buttonstyles";
  /**
   * Becomes true after setComplete(). From then on every setter throws ImmutableException.
   */
  private boolean _bIsComplete = false;

  /**
   * Starts as a SOLID, RECTANGULAR style with no text color, name or description set.
   */
  public ButtonStyle()
  {
    _bbAttributes.setBbEnum(ButtonStyleDef.TYPE, Type.DEFAULT);
    _bbAttributes.setBbEnum(ButtonStyleDef.SHAPE, Shape.DEFAULT);
    _bbAttributes.setString(ButtonStyleDef.TEXT_COLOR, null);
    _bbAttributes.setString(ButtonStyleDef.NAME, null);
    _bbAttributes.setString(ButtonStyleDef.DESCRIPTION, null);
  }

  /* -------------------------------------------------------------------- */
  /* property getters, setters */
  /* -------------------------------------------------------------------- */

  /**
   * Gets the value of the Type property.
   * 
   * @return The value of the Type property.
   */
  public Type getType()
  {
    return ((Type) _bbAttributes.getBbEnum(ButtonStyleDef.TYPE));
  }

  /**
   * Sets the value of the style type property. Valid values are: solid,
   * pattern or striped
   * 
   * @param eStyleType The value of the style type.
   */
  public void setType(Type eStyleType)
  {
    // Each setter checks completeness before it writes, so a completed style is never partly
    // changed.
    assertIsNotComplete();
    _bbAttributes.setBbEnum(ButtonStyleDef.TYPE, eStyleType);
  }

  /**
   * Gets the value of the Shape property.
   * 
   * @return The value of the Shape property.
   */
  public Shape getShape()
  {
    return ((Shape) _bbAttributes.getBbEnum(ButtonStyleDef.SHAPE));
  }

  /**
   * Sets the value of the shape type property. Valid values are: sq, rc or re
   * 
   * @param eShapeType The value of the shape type.
   */
  public void setShape(Shape eShapeType)
  {
    assertIsNotComplete();
    _bbAttributes.setBbEnum(ButtonStyleDef.SHAPE, eShapeType);
  }

  /**
   * Gets the value of the TextColor property.
   * 
   * @return The value of the TextColor property.
   */
  public String getTextColor()
  {
    return _bbAttributes.getSafeString(ButtonStyleDef.TEXT_COLOR);
  }

  public void setTextColor(String strTextColor)
  {
    assertIsNotComplete();
    _bbAttributes.setString(ButtonStyleDef.TEXT_COLOR, strTextColor);
  }

  /**
   * Gets the value of the Name property.
   * 
   * @return The value of the Name property.
   */
  public String getName()
  {
    return _bbAttributes.getSafeString(ButtonStyleDef.NAME);
  }

  public void setName(String strName)
  {
    assertIsNotComplete();
    _bbAttributes.setString(ButtonStyleDef.NAME, strName);
  }

  /**
   * Gets the value of the Description property in it's persistent format.
   * 
   * @return The value of the Description property in it's persistent format.
   */
  public String getPersistentDescription()
  {
    return _bbAttributes.getSafeString(ButtonStyleDef.DESCRIPTION);
  }

  /**
   * Gets the value of the Description property in it's localized format.
   * 
   * @return The value of the Description property in it's localized format.
   */
  public String getDescription()
  {
    // The stored description is a resource key. It is resolved against the buttonstyles bundle on
    // each call.
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentDescription());
  }

  public void setDescription(String strDescription)
  {
    assertIsNotComplete();
    _bbAttributes.setString(ButtonStyleDef.DESCRIPTION, strDescription);
  }

  /* -------------------------------------------------------------------- */
  /* base object methods */
  /* -------------------------------------------------------------------- */

  /**
   * {@inheritDoc}
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /* -------------------------------------------------------------------- */
  /* inner classes */
  /* -------------------------------------------------------------------- */

  /**
   * Enum representing Button Style Type.
   * 
   */
  public static final class Type extends BbEnum
  {
    /**
     * The second argument is the path component matched by fromPathComponent. Values must stay
     * unique among the types.
     */
    public static final Type PATTERN = new Type("PATTERN", "pattern");
    public static final Type SOLID = new Type("SOLID", "solid");
    public static final Type STRIPED = new Type("STRIPED", "striped");

    /**
     * New ButtonStyle objects start with this type.
     */
    public static final Type DEFAULT = (Type) defineDefault(SOLID);

    private final String _pathComponent;

    private Type(String enumFieldName, String pathComponent)
    {
      super(enumFieldName);

      _pathComponent = pathComponent;
    }

    /**
     * @return the path component of the enum field.
     */
    public String getPathComponent()
    {
      return _pathComponent;
    }

    public static Type[] getValues()
    {
      return (Type[]) BbEnum.getValues(Type.class);
    }

    public static Type fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Type) BbEnum.fromExternalString(externalString, Type.class);
    }

    /**
     * Return the correct button style type based on the specified path
     * component.
     * 
     * @param pathComponent The name of the path component
     * @return The correct button style type
     */
    public static Type fromPathComponent(String pathComponent)
    {
      // A null argument returns null instead of throwing.
      if(null == pathComponent)
        return null;

      // This is a linear scan with an exact, case-sensitive match. An unknown component such as
      // "Solid" returns null, not DEFAULT.
      for(Type value : getValues())
      {
        if(pathComponent.equals(value.getPathComponent()))
          return value;
      }

      return null;
    }
  }

  /**
   * Enum representing Button Style Shape.
   * 
   */
  public static final class Shape extends BbEnum
  {
    /**
     * Path components sq, rc and re must stay unique, because fromPathComponent returns the first
     * match.
     */
    public static final Shape RECTANGULAR = new Shape("RECTANGULAR", "sq");
    public static final Shape ROUNDED_CORNERS = new Shape("ROUNDED_CORNERS", "rc");
    public static final Shape ROUNDED_ENDS = new Shape("ROUNDED_ENDS", "re");

    /**
     * New ButtonStyle objects start with this shape.
     */
    public static final Shape DEFAULT = (Shape) defineDefault(RECTANGULAR);

    private final String _pathComponent;

    private Shape(String enumFieldName, String pathComponent)
    {
      super(enumFieldName);

      _pathComponent = pathComponent;
    }

    /**
     * @return the path component of the enum field.
     */
    public String getPathComponent()
    {
      return _pathComponent;
    }

    public static Shape[] getValues()
    {
      return (Shape[]) BbEnum.getValues(Shape.class);
    }

    public static Shape fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Shape) BbEnum.fromExternalString(externalString, Shape.class);
    }

    /**
     * Return the correct button style shape based on the specified path
     * component
     * 
     * @param pathComponent The name of the path component
     * @return The correct button style shape
     */
    public static Shape fromPathComponent(String pathComponent)
    {
      // Null input and an unmatched component both return null.
      if(null == pathComponent)
        return null;

      for(Shape value : getValues())
      {
        if(pathComponent.equals(value.getPathComponent()))
          return value;
      }

      return null;
    }
  }

  /* --------------------------------------------------------------------- */
  /* Constructs */
  /* --------------------------------------------------------------------- */
  /**
   * {@inheritDoc}
   */
  @Override
  public void setComplete()
  {
    // This cannot be undone. No method resets the flag.
    _bIsComplete = true;
  }

  /**
   * Throws an {@link ImmutableException} if the object is immutable.
   * 
   * @throws ImmutableException
   */
  private final void assertIsNotComplete() throws ImmutableException
  {
    if(_bIsComplete)
      throw new ImmutableException();
  }
}
