/*
 * Drains log entries from a QueuedLogger on its own non-daemon thread and appends them as UTF-8
 * lines to one log file. initLogSink resolves the file path, tagging it with the cluster id when
 * one is set, and calls initialize, which creates the file and its UTF-8 marker and builds the
 * worker thread; start() must then be called to run it. Each pass of run() takes one entry, waits
 * so that file writes are at least 500 ms apart, opens the file in append mode, writes that entry
 * plus a batch of queued ones, and closes it. stop() sets the shared _closed flag, wakes the
 * worker only while it is waiting, and joins it once the queue is empty.
 */
package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.util.BbFileEncoding;
import blackboard.util.FileUtil;
import blackboard.util.PlatformUtil;
import blackboard.util.PropertiesReader;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileLogSink6Impl implements LogSink, Runnable
{
    private QueuedLogger _logger;
    private Thread _thread;
    private File _logFile;

    /**
     * Written by stop() and by the worker after a write failure, and read by the worker's loop;
     * volatile so each thread sees the other's change.
     */
    private volatile boolean _closed = false;
    /**
     * True only while the worker is blocked taking an entry or sitting in the throttle sleep, so
     * stop() interrupts it there and not in the middle of a file write.
     */
    private volatile boolean _canInterrupt = false;
    
    private static final int BUFFER_SIZE_BYTES = 2048;
    private static final int MAX_MESSAGE_FLUSH_PER_REV = 100;
    /**
     * Minimum gap between the close of one file write and the start of the next; the wait is
     * skipped once the sink is closed.
     */
    private static final int MIN_SLEEP_BETWEEN_WRITES_MILLIS = 500;
    /**
     * Queue length above which a pass writes extra entries to bring the queue back down to this
     * size.
     */
    private static final int MAX_QUEUE_SIZE = 1000;
    
    /*-------------------------------------------------------
     * Implements LogSink interface
     *-------------------------------------------------------
     */
    
    public void initLogSink(QueuedLogger logger, PropertiesReader logDefProps, ConfigurationService configService) throws InitializationException
    {
        _logger = logger;
        
        _logFile = configService.resolveFile(logDefProps.getProperty("logFile"));
        
        String clusterId = System.getProperty("bbconfig.appserver.cluster.id");
        if (clusterId != null && clusterId.length() > 0)
        {
            String name = FileUtil.stripFileExtension(FileUtil.getFileName(_logFile.getName()));
            String ext = FileUtil.getFileExtension(_logFile);
         
            // Puts -<clusterId> between the base name and the extension returned by FileUtil, so
            // each cluster node writes its own file in the same directory.
            _logFile = new File(_logFile.getParentFile(), name + "-" + clusterId + ext);
        }
        
        initialize();        
    }

    public void initialize() throws InitializationException
    {
        try
        {
            if (!_logFile.exists())
            {
                File parentDir = _logFile.getParentFile();
                if(!parentDir.exists())
                {
                    if(!parentDir.mkdirs())
                    {
                        throw new IOException("Unable to create directory: " + parentDir);
                    }
                }
                FileUtil.createNewFile(_logFile, false);
            }

            // Only a zero-length file gets the UTF-8 marker, because this stream opens without
            // append and would truncate existing log content.
            if (FileUtil.size(_logFile) == 0)
            {
                OutputStream out = new BufferedOutputStream(new FileOutputStream(_logFile));
                FileUtil.addFileMarker(out, BbFileEncoding.Utf8);
                out.close();
            }
        }
        catch (Exception e)
        {
            throw new InitializationException("Error creating log file: " + e, e);
        }
        _closed = false;
        // The thread is created but not started; start() runs it. As a non-daemon thread it keeps
        // the JVM alive until run() returns.
        _thread = new Thread(this, "FileLogSink6Impl Daemon");
        _thread.setPriority(Thread.NORM_PRIORITY);
        _thread.setDaemon(false);
    }

    public void start()
    {
        //signal daemon thread to begin processing messages
        _thread.start();        
    }
    
    public void flush()
    {
        //cannot do a forceful flush with this implementation, and 
        //not guaranteed that this method will be called anyway.  
        //only use at best effort
    }

    public void stop()
    {
        _closed = true;
        try
        {
        	if(_canInterrupt)
        	{
        		_thread.interrupt();
        	}
            // join waits until the worker has drained every queued entry, so stop() can block for
            // as long as the remaining writes take.
            if(_thread.isAlive())
            {
                _thread.join();
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public void run()
    {
        long lastFileAccess = System.currentTimeMillis();
        
        // The loop ends only once _closed is set and the queue is empty, so entries queued before
        // stop() are still written.
        while (!_closed || (_closed && _logger.numMessagesInQueue() > 0))
        {
            Writer writer = null;
            LogEntry logEntry = null;
            try
            {
               try
               {
                   //take next string
                    _canInterrupt = true;
                    // Recheck after stop(): with nothing left, continue goes back to the loop
                    // test, which now fails and ends the thread.
                    if (_closed && _logger.numMessagesInQueue() == 0)
                    {
                        _canInterrupt = false;
                        continue;
                    }
                    logEntry = _logger.removeNextMessage();
                    _canInterrupt = false;
               }
               catch (InterruptedException ignored)
               {                    
                   //interrupt thrown while sleeping waiting for 
                   //another log message
                   _canInterrupt = false;
                   continue;
               }
                if (logEntry == null)
                    continue;
                
                //sleep for a minimum period of time before writing again
                long timeSinceLastWrite = System.currentTimeMillis() - lastFileAccess;
                // Example: if the last close was 200 ms ago, the worker sleeps 300 ms, letting
                // more entries pile up for the batch below.
                if(timeSinceLastWrite < MIN_SLEEP_BETWEEN_WRITES_MILLIS && !_closed)
                {
                    try
                    {
                        _canInterrupt = true;
                        Thread.sleep(MIN_SLEEP_BETWEEN_WRITES_MILLIS - timeSinceLastWrite);
                        _canInterrupt = false;
                    }
                    catch(InterruptedException ignored)
                    {
                        _canInterrupt = false;
                        //interrupted during sleep -- just fall through and 
                        //write out the message
                    }
                }
                
                //open the log file
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(_logFile.getAbsolutePath(), true), "UTF-8"), BUFFER_SIZE_BYTES);

                //write out this first message
                writer.write(logEntry.toString());
                writer.write(PlatformUtil.EOL());        
                
                //lets flush up to MAX_MESSAGE_FLUSH_PER_REV messages since we've already sorted
                //through the hassle of writing to file.  If we need to take more,
                //we'll end up needing to write again any way.
                int numToFlush = Math.min(_logger.numMessagesInQueue(), MAX_MESSAGE_FLUSH_PER_REV - 1);
                // The normal batch is at most 99 more entries, so at most 100 lines per file open.
                // With 1500 queued the overflow rule raises it to max(99, 1500 - 1000) = 500,
                // taking the queue back to 1000.
                if(_logger.numMessagesInQueue() > MAX_QUEUE_SIZE)
                {
                    System.out.println("WARNING: LOG QUEUE REACHED MAX -- NEED TO ADJUST CONFIG.  SIZE: " + _logger.numMessagesInQueue());
                    numToFlush = Math.max(numToFlush, _logger.numMessagesInQueue() - MAX_QUEUE_SIZE);
                    System.out.println("FLUSHING: " + numToFlush);
                }
                
                for(int i=0; i<numToFlush; i++)
                {
                    logEntry = _logger.removeNextMessage();
                    writer.write(logEntry.toString());                
                    writer.write(PlatformUtil.EOL());        
                }
                
                //flush the data to the stream
                writer.flush();
                
            }
            catch (Exception ex)
            {
                // a write failure stops the sink once the queue is drained
                ex.printStackTrace();
                _closed = true;
            }
            finally
            {
                //close the file and output stream
                if(writer != null)
                {
                    try
                    {
                        // Flushed and closed even after a failed write, so the file handle is
                        // released on every pass.
                        writer.flush();
                    }
                    catch(IOException ignored)
                    {
                        ignored.printStackTrace();
                    }
                    try
                    {
                        writer.close();
                        // Taken only after a successful close; it is the base for the next pass's
                        // throttle wait.
                        lastFileAccess = System.currentTimeMillis();
                    }
                    catch(IOException ignored)
                    {                        
                        ignored.printStackTrace();
                    }
                }
            }
        }
        _closed = true;
    }
}
