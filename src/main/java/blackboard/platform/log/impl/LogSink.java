package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.util.PropertiesReader;

/**
 * The actual work of encoding and writing LogEntry
 * objects is delegated to a LogSink.  This decouples
 * the Logger's responsibility of creating, filting, 
 * formatting and encoding Log entries from that of the 
 * LogSink's, which are responsible for the actual writing.
 * 
 * Each LogSink has 3 phases that must occur for it to operate.
 * 
 * First, the LogSink is constructed and initLogSink is called,
 * passing in information about the log request.  This phase
 * should do any set-up that requires knowledge of these 
 * paramenters.
 * 
 * The second phase is called after the LogSink has been
 * configured and created.  An appropriate time for a LogSink
 * to run initialization. Examples of operations a LogSink
 * might perform during this phase is:
 *   - connecting to any needed resources (i.e. database, file, etc)
 *   - parsing expensive configuration documents
 * 
 * A LogSink must be finished performing all of its driver/
 * resource initialization by the time this phase exits.  
 * Initialization should not be delayed until start() is called.  
 *   
 * The third phase is kicked off by calling the LogSink's start()
 * method.  This is the phase where log events are written.
 * 
 * It is best whereever possible that actual log writes are 
 * surrounded in an exception handler that prevent log writing
 * failures from propogating back to callers. 
 * 
 * Each LogSink should handle its own threading, if necessary.
 */
public interface LogSink
{
    /**
     * Performs the first initialization phase.
     * @throws InitializationException if the sink cannot be set up
     */
    void initLogSink(QueuedLogger logger, PropertiesReader logDefProps, ConfigurationService configService) throws InitializationException;
    
    /**
     * Performs the second initialization phase.
     * @throws InitializationException if the sink cannot be initialized
     */
    void initialize() throws InitializationException;
    
    /**
     * third initialization phase and operation phase.
     */
    void start();
    
    /**
     * Instructs the LogSink to begin shutting down.
     */
    void stop();
    
    /**
     * Instructs the LogSink to write out any cached log entries.
     */
    void flush();
}
