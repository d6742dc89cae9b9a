package blackboard.data.content;

/**
 * Provides definition of constants used by the content classes.
 */
public interface ContentConstants
{
  // The ContextPath key
  public static final String CTX_PATH_KEY = "content.context.path.key";
}
