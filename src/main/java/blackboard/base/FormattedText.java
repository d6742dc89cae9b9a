package blackboard.base;

import blackboard.util.TextFormat;

/**
 * The FormattedText is a wrapper containing text and the type of formatting it
 * contains.
 * 
 *
 */
public class FormattedText
{
    
  /**
   * Default Constructor
   */
  public FormattedText()
  {
    _eType = Type.DEFAULT;
    _strText = "";
  }
  
  /**
   * Constructor
   * 
   * @param strText
   * @param eType
   */
  public FormattedText(String strText, Type eType)
  {
    // Nulls are replaced, so neither field is ever null and equals can call _strText.equals
    // directly.
    _eType = (null == eType) ? Type.DEFAULT : eType;
    _strText = (null == strText) ? "" : strText;
  }
  
  /**
   * Fetches the text formatting type
   * 
   * @return the type of formatting
   */
  public Type getType()
  {
    return _eType;
  }
  
  /**
   * Fetches the raw text
   * 
   * @return the raw text
   */
  public String getText()
  {
    return _strText;
  }
  
  /**
   * Fetches the formatted text
   * 
   * @return the formatted text
   */
  public String getFormattedText()
  {
    return TextFormat.format(this);
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    
    if (obj instanceof FormattedText)
    {
      FormattedText target = (FormattedText)obj;
      // Types are compared by identity. This works because each Type is a single constant, and
      // BbEnum.readResolve restores that constant after deserialization.
      return ((_eType == target._eType) && (_strText.equals(target._strText)));
    }
    
    return false;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Uses the same two fields as equals, so equal objects produce equal hashes.
    result = prime * result + ((_eType == null) ? 0 : _eType.hashCode());
    result = prime * result + ((_strText == null) ? 0 : _strText.hashCode());
    return result;
  }
  
  @Override
  public String toString()
  {
    // For example, HTML text "abc" prints as
    // FormattedText{type=blackboard.base.FormattedText$Type:HTML, text=abc}.
    return new StringBuilder().append("FormattedText{")
                              .append("type=").append(_eType).append(", ")
                              .append("text=").append(_strText).append("}")
                              .toString();
  }

  /**
   * The Type is a typesafe enum describing the type of formatting used
   * for the contents of the FormattedText.
   */
  public static final class Type extends BbEnum
  {
    /**
     * The default {@code SMART_TEXT} {@code Type}
     */
    public static final Type DEFAULT;
    
    /**
     * Defines content is HTML with possible transformations applied
     */
    public static final Type HTML = new Type("HTML");
    
    /**
     * Defines that a content is plain text with formatting ignored
     */
    public static final Type PLAIN_TEXT = new Type("PLAIN_TEXT");
    
    /**
     * Defines that a content will retain carriage returns and apply content
     * filtering
     */
    public static final Type SMART_TEXT = new Type("SMART_TEXT");
    
    /**
     * Private constructor
     * 
     * @param enumFieldName
     */
    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }
    
    /**
     * Fetches an array of the values for this enum
     * 
     * @return the array of values
     * @RunAsSystem
     */
    public static Type[] getValues()
    {
      // SMART_TEXT and its alias DEFAULT are the same object and appear once, so this returns
      // three values.
      return (Type[])BbEnum.getValues(Type.class);
    }

    /**
     * Returns the type matching the external string
     * 
     * @param externalString
     * @return type matching the external string
     * @throws IllegalArgumentException if no type matches
     * @RunAsSystem
     */
    public static Type fromExternalString(String externalString)
                                          throws IllegalArgumentException
    {
      return (Type)BbEnum.fromExternalString(externalString, Type.class);
    }

    /**
     * Returns the type matching the field name
     * 
     * @param fieldName
     * @return type matching the field name
     * @throws IllegalArgumentException if no type matches
     * @RunAsSystem
     */
    public static Type fromFieldName(String fieldName)
                                     throws IllegalArgumentException
    {
      return (Type)BbEnum.fromFieldName(fieldName, Type.class);
    }
    
    static
    {
      // Static initializers run in source order, so this block must stay below SMART_TEXT.
      // Otherwise defineDefault would receive null.
      DEFAULT = (Type)defineDefault(SMART_TEXT);
    }
    
    private static final long serialVersionUID = -6914578918642973413L;
   }
  
  private final Type _eType;
  private final String _strText;  
}
