package blackboard.platform.context;

/**
 * This class is a name/value pair that holds context values.
 *
 */
public class ContextEntry
{
  /**
   * The fields are public as well as behind accessors, so they can change without the setters;
   * nothing is checked or copied.
   */
  public String _string;
  public Object _object;

  /**
   * Either argument may be null; both are stored as given.
   */
  public ContextEntry(String string, Object object)
  {
    _string = string;
    _object = object;
  }

  /**
   * get the name of the context value
   * @return
   */
  public String getString()
  {
    return _string;
  }

  /**
   * set the name of the context value.
   * @param string
   */
  public void setString(String string)
  {
    this._string = string;
  }

  /**
   * get the object that goes with a context value
   * @return
   */
  public Object getObject()
  {
    return _object;
  }

  /**
   * Set the object that goes with the value
   * @param object
   */
  public void setObject(Object object)
  {
    this._object = object;
  }

}
