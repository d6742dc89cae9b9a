package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.log.Log;

/**
 * A log that must be opened before use and can be flushed or permanently closed.
 */
public interface FlushableLog extends Log
{
    /**
     * Opens the receiver for append/insert. This should only be called
     * once the user of the Log has set any initialization/configuration
     * attributes the log uses.
     * 
     * @throws InitializationException Thrown if the log cannot be instantiated
     *          due to initialization error. This is usually an I/O exception
     *          of some type like the underlying file cannot be created.
     */
    void open() throws InitializationException;
    
    /**
     * If close() has been called, this method
     * will always return false.
     * @return whether the log is open
     */
    boolean isOpen();
    
    /**
     * Forces any unwritten data out to the log store, then closes the log for
     * writing.  If this method has been called, the log will no longer be
     * writeable - appends will have no effect.
     */
    void close();
    
    /**
     * Calling flush forces any unwritten data to be saved the log store.
     */
    void flush();
}
