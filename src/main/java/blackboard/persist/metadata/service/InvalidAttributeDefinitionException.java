package blackboard.persist.metadata.service;

/**
 * An exception thrown when an <code>AttributeDefinition</code> is invalid for one
 * reason or another.
 *
 */
public class InvalidAttributeDefinitionException
extends RuntimeException
{
/**
 * Unchecked, so callers are not forced to catch it even where a method declares it.
 */
public InvalidAttributeDefinitionException()
{
    super();
}

public InvalidAttributeDefinitionException(String message)
{
    super(message);
}

/**
 * Keeps the underlying failure attached when a definition is rejected because of another error.
 */
public InvalidAttributeDefinitionException(String message, Throwable cause)
{
    super(message, cause);
}

public InvalidAttributeDefinitionException(Throwable cause)
{
    super(cause);
}

}
