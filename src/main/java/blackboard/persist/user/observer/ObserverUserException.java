/*
 * Unchecked exception for failed observer user queries; ObserverUserStrategy.runQuery wraps each
 * PersistenceException in one, logs it and throws it.
 */
package blackboard.persist.user.observer;

public class ObserverUserException extends RuntimeException{
	
	/**
	 * Constructor.
	 */
	public ObserverUserException()
	{
	}
	
	
	public ObserverUserException(String message) 
	{
		super(message);
	}
	
	public ObserverUserException(String message, Throwable cause) 
	{
		super(message, cause);
	}
	
	public ObserverUserException(Throwable cause) 
	{
		super(cause);
	}
	
	private static final long serialVersionUID = -358942630255130534L;
}
