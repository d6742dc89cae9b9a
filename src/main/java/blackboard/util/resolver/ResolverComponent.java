package blackboard.util.resolver;

/**
 * Resolves the variables <code>@X@key.method@X@</code> of the keys it names.
 */
public interface ResolverComponent
{
  /**
   * @return the keys (the part before the dot) this component answers
   */
  public String[] getKeys();

  /**
   * @return the value of the method for one of the keys, or null when this component has none
   */
  public String resolve(String method, String[] attributes);
}
