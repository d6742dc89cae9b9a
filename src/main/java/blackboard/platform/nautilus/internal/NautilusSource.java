package blackboard.platform.nautilus.internal;

import blackboard.data.navigation.CourseNavigationApplicationType;

/**
 * The NautilusSource is a class that represents a source in Nautilus.
 * 
 */
public class NautilusSource
{
  private String _type;
  private String _nameKey;
  private CourseNavigationApplicationType _parentToolType;
  
  /**
   * All values are stored as given and may be null.
   */
  public NautilusSource(String type, String nameKey, CourseNavigationApplicationType parentToolType)
  {
    _type = type;
    _nameKey = nameKey;
    _parentToolType = parentToolType;
  }
  
  /**
   * @param nameKey the nameKey to set
   */
  public void setNameKey(String nameKey)
  {
    this._nameKey = nameKey;
  }

  /**
   * @param parentToolType the parentToolType to set
   */
  public void setParentToolType(CourseNavigationApplicationType parentToolType)
  {
    this._parentToolType = parentToolType;
  }
  
  /**
   * @param type the type to set
   */
  public void setType(String type)
  {
    this._type = type;
  }

  /**
   * @return the nameKey
   */
  public String getNameKey()
  {
    return _nameKey;
  }

  /**
   * @return the parentToolType
   */
  public CourseNavigationApplicationType getParentToolType()
  {
    return _parentToolType;
  }
  
  /**
   * @return the type
   */
  public String getType()
  {
    return _type;
  }
}
