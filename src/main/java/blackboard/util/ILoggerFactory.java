/*
 * Declares a serializable factory that hands out ILogger instances.
 */
package blackboard.util;

import java.io.Serializable;

public interface ILoggerFactory extends Serializable
{
    public ILogger getLogger ();
}
