package blackboard.data;

/**
 *  Thrown when an attribute is read or set as the wrong type.
 */
public class BbAttributeException extends RuntimeException
{
	/**
	 * Unchecked, so callers of the typed getters and setters need not declare it.
	 */
	public BbAttributeException()
	{}

	public BbAttributeException( String str )
	{
		super( str );
	}
}
