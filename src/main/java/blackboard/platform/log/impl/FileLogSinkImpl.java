/*
 * Drains log entries from a QueuedLogger on its own non-daemon thread and appends them as UTF-8
 * lines through one FileChannel kept open for the sink's lifetime. initLogSink resolves the path,
 * adding the cluster id when set, and calls initialize, which creates the file, opens the channel,
 * allocates a reusable byte buffer and builds the worker thread that start() runs. The worker
 * writes each entry at once with no delay between writes, copying the text through the buffer in
 * chunks of at most 8192 bytes. stop() sets _closed, waits for the worker to empty the queue, then
 * closes the channel.
 */
package blackboard.platform.log.impl;

import blackboard.base.InitializationException;
import blackboard.platform.config.ConfigurationService;
import blackboard.util.BbFileEncoding;
import blackboard.util.FileUtil;
import blackboard.util.PlatformUtil;
import blackboard.util.PropertiesReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;

public class FileLogSinkImpl implements LogSink, Runnable
{
    private QueuedLogger _logger;
    private Thread _thread;
    private File _logFile;
    /**
     * Opened in append mode by initializeFileChannel and closed only by stop() after the worker
     * has finished.
     */
    private FileChannel _logFileChannel;
    /**
     * Reused for every write and touched only by the worker thread; its capacity caps the size of
     * one channel write.
     */
    private ByteBuffer _buf;

    private volatile boolean _closed = false;
    
    private static final int BUFFER_SIZE_BYTES = 8192;
    private static final int MAX_MESSAGE_FLUSH_PER_REV = 100;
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
         
            // Each cluster node gets its own file: -<clusterId> goes between the base name and the
            // extension returned by FileUtil.
            _logFile = new File(_logFile.getParentFile(), name + "-" + clusterId + ext);
        }
        
        initialize();        
    }

    public void initialize() throws InitializationException
    {
        try
        {
            // The channel is opened before the thread is built, so a file problem fails
            // initialization rather than the first write.
            initializeFileChannel();
            _buf = ByteBuffer.allocate(BUFFER_SIZE_BYTES);
        }
        catch (Exception e)
        {
            throw new InitializationException("Error creating log file: " + e, e);
        }
        _closed = false;
        _thread = new Thread(this, "FileLogSinkImpl Daemon (" + _logFile + ")");
        _thread.setPriority(Thread.NORM_PRIORITY);
        _thread.setDaemon(false);
    }
    
    /**
     * Creates the log file (if it hasn't been created) and writes the UTF-8 file marker into an empty file.
     * @throws IOException
     */
    private void initializeLogFile() throws IOException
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

        // The marker goes only into an empty file, because this stream opens without append and
        // would truncate existing content.
        if (0 == FileUtil.size(_logFile))
        {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(_logFile));
            FileUtil.addFileMarker(out, BbFileEncoding.Utf8);
            out.close();
        }
    }
    
    /**
     * Creates the file channel used to append to the log.
     * @throws IOException
     */
    private void initializeFileChannel() throws IOException
    {
        initializeLogFile();
        // Append mode makes every channel write land at the end of the file.
        FileOutputStream fos = new FileOutputStream(_logFile, true);
        _logFileChannel = fos.getChannel();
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
            // No interrupt is sent, so join waits until the worker's current dequeue returns and
            // it finds _closed set with an empty queue; the channel is closed only afterwards.
            if(_thread.isAlive())
            {
                _thread.join();
            }
            _logFileChannel.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void run()
    {
        try
        {
            // Keeps running after stop() until the queue is empty, so queued entries are still
            // written on shutdown.
            while (!_closed || (_closed && _logger.numMessagesInQueue() > 0))
            {
                LogEntry logEntry = null;
                try
                {
                    logEntry = _logger.removeNextMessage();
                    
                    if (logEntry == null)
                            continue;
                    
                    write(logEntry.toString());
                    
                    //lets flush up to MAX_MESSAGE_FLUSH_PER_REV messages since we've already sorted
                    //through the hassle of writing to file.  If we need to take more,
                    //we'll end up needing to write again any way.
                    int numToFlush = Math.min(_logger.numMessagesInQueue(), MAX_MESSAGE_FLUSH_PER_REV - 1);
                    // Batch rule: up to 99 extra entries per pass; with 1500 queued it becomes
                    // max(99, 1500 - 1000) = 500, bringing the queue back to 1000.
                    if(_logger.numMessagesInQueue() > MAX_QUEUE_SIZE)
                    {
                        System.out.println("WARNING: LOG QUEUE REACHED MAX -- NEED TO ADJUST CONFIG.  SIZE: " + _logger.numMessagesInQueue());
                        numToFlush = Math.max(numToFlush, _logger.numMessagesInQueue() - MAX_QUEUE_SIZE);
                        System.out.println("FLUSHING: " + numToFlush);
                    }
                    
                    for(int i=0; i<numToFlush; i++)
                    {
                        logEntry = _logger.removeNextMessage();
                        write(logEntry.toString());                
                    }              
                }
                catch (Exception ex)
                {
                    // An exception here ends only the current batch; the loop goes on with the
                    // next entry.
                    ex.printStackTrace();
                }
            }
        }
        finally
        {
            // Marks the sink closed even when an Error escapes the inner catch and ends the
            // thread.
            _closed = true;
        }
    }
    
    private void write(String text)
    {
        try
        {
            // Clearing first makes writeBytes start at position 0 with the full 8192 bytes
            // available.
            _buf.clear();
            // Adds the line separator only when the text lacks one, so each entry ends as exactly
            // one line.
            if (!text.endsWith(PlatformUtil.EOL()))
                text = text + PlatformUtil.EOL();
            byte[] bytes = text.getBytes("UTF-8");
            int remaining = _buf.remaining();
  
            if (bytes.length <= remaining)
            {
                writeBytes(bytes, 0, bytes.length);
            }
            else
            {
                // Chunked path for text longer than the buffer. Example: 20000 bytes are written
                // as 8192, 8192 and a last chunk trimmed to 3616.
                for(int offset = 0; offset < bytes.length; offset += remaining)
                {                   
                    if (remaining > (bytes.length - offset))
                        remaining = bytes.length - offset;
       
                    writeBytes(bytes, offset, remaining);
                    
                    _buf.clear();
                    remaining = _buf.remaining();   // will be a full BUFFER_SIZE_BYTES bytes.
                }
            }
        }
        catch (ClosedByInterruptException cbe)
        {
            // Thrown when the worker is interrupted during a channel write, which also closes the
            // channel; like any other failure it is printed and the line is dropped.
            cbe.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void writeBytes(byte[] bytes, int offset, int length) 
        throws IOException
    {
        _buf.put(bytes, offset, length);
        // Precondition: the buffer was cleared before put, so the chunk sits at 0..length; rewind
        // and limit then expose exactly that chunk to the channel.
        _buf.rewind();
        _buf.limit(length);     // adjust this to avoid sending data that isn't for the log line.
        _logFileChannel.write(_buf);
    }
}
