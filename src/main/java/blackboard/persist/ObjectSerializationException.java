/*
 * A SQLException subtype that only carries a message, handed unchanged to the SQLException
 * constructor.
 */
package blackboard.persist;

import java.sql.SQLException;

/**
 * ObjectSerializationException
 *
 */
public class ObjectSerializationException extends SQLException
{
	/**
	 * Constructor
	 * 
	 * @param s
	 *            String
	 */
	public ObjectSerializationException(String s)
	{
		super(s);
	}
}
