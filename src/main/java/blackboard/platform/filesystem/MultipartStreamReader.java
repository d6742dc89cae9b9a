package blackboard.platform.filesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

import javax.servlet.ServletInputStream;

/**
 * <p>
 * MultipartStreamReader is a buffered nio-based InputStream processor that is used for reading the multipart
 * InputStream data provided during POST requests from the client. A ByteBuffer and a ReadableByteChannel are used
 * to read the stream in blocks rather than byte-at-a-time.
 * </p>
 * <p>
 * The parts of a multipart request are delineated via a MIME boundary string. This reader can read text lines
 * (such as part headers) as well as binary part data, stopping at the boundary. In addition, it limits the total
 * number of bytes read from the InputStream to the given maximum length.
 * </p>
 */
public class MultipartStreamReader
{
    /**
     * Carriage Return and New Line constant
     */
    public static final String CRLF = "\r\n";

    /**
     * The buffer is filled from position 0 and its position marks the end of the bytes read so
     * far, so the readers scan indices 0 to position.
     */
    private final ByteBuffer         _byteBuffer;
    private final ReadableByteChannel     _inChannel;

    private byte[]           _boundaryBytes;
    /**
     * This is the ByteBuffer's backing array, so it shares the buffer's content and index-based
     * access on it skips the buffer's position.
     */
    private final byte[]             _bufferAsArray;

    private long             _totalRead      = 0;

    /**
     * This is counted in chars while _boundaryBytes is counted in UTF-8 bytes; the two agree only
     * for single-byte boundary text.
     */
    private int              _boundaryLength;
    private int              _maxLength      = 0;
    private int              _realLimit      = 0;
    private int              _skipLength     = 0;
    private int              _pendingSkip    = 0;

    private boolean          _partialBoundary = false;
    
    /**
     * Creates a reader over the given stream.
     * 
     * @param is the request input stream
     * @param boundary the boundary string separating the parts
     * @param maxLength the maximum number of bytes to read from the stream
     */
    public MultipartStreamReader(ServletInputStream is, String boundary, int maxLength)
    {
        // A fixed 65535-byte block; a line or a boundary longer than this can never be completed
        // inside one buffer.
        this._byteBuffer = ByteBuffer.allocate(65535);
        this._byteBuffer.clear();
        this._bufferAsArray = this._byteBuffer.array();
        this._inChannel = Channels.newChannel(is);
        this._maxLength = maxLength;
        this._totalRead = 0;
        
        // The boundary is required here because setBoundary dereferences it at once, so a null
        // boundary fails in the constructor.
        this.setBoundary(boundary);
        
    }

    /**
     * Sets the boundary value
     * 
     * @param boundary
     */
    public void setBoundary( String boundary )
    {
        this._boundaryLength = boundary.length();
        try
        {
            this._boundaryBytes = boundary.getBytes("UTF-8");
        }
        catch ( UnsupportedEncodingException uee )
        {
            this._boundaryBytes = boundary.getBytes();
        }
    }
    
    /**
     * Reads a String line from the stream, without its line terminator
     * 
     * @return the line that was read
     * @throws IOException
     */
    public String readLine() throws IOException
    {
        // Each pass appends one block's text; the loop stops once a CR is found or the stream
        // yields no more bytes.
        StringBuilder currentBuffer = new StringBuilder();
        
        // Read each line from the stream
        while (readPartialLine(currentBuffer));
        
        return currentBuffer.toString();
    }
    
    /**
     * Reads a line from the stream and appends it to the given buffer. The internal byte buffer is
     * compacted past the newline once one is found.
     * 
     * @return true if the internal buffer was fully consumed without finding a newline
     * @throws IOException
     */
    private boolean readPartialLine(StringBuilder buf) throws IOException
    {
        boolean partialLine = false;
        
        // Read bytes from Stream
        readBytesFromStream();
        
        // After readBytesFromStream the position equals the limit, which is the count of buffered
        // bytes.
        int limit = _byteBuffer.position();
        if ( 0 == limit )
        {
            return partialLine;
        }

        int len = 0;
        int pos = limit;
        int i;

        // Iterate over the bytes of top buffer
        for ( i = 0; i < _byteBuffer.position(); ++i )
        {
            if ( _byteBuffer.get(i) == '\r' )
            {
                // pos points past the terminator: one byte for a lone CR, two for CRLF.
                pos = i + 1;
                if ( pos < _byteBuffer.position() && _byteBuffer.get(pos) == '\n' )
                {
                    ++pos;
                }
                break;
            }
        }

        // When no CR is found, i equals the buffered count, so the whole block is taken as line
        // text.
        len = i;

        // Check whether buffer was fully consumed
        partialLine = _byteBuffer.position() == i;

        // A multi-byte UTF-8 character split across two blocks decodes as replacement characters
        // in both halves.
        String line = new String(_bufferAsArray, 0, len, "UTF-8");
        if (null != line && !line.equals("")) buf.append(line);

        // Reset byte buffer and position
        if( pos < limit ) 
        { 
            _byteBuffer.position(pos);
            limit = limit-pos;
        }
        
        // The bytes after the terminator move to index 0 and the position lands after them, ready
        // for the next fill.
        _byteBuffer.compact();
        _byteBuffer.limit(limit);

        return partialLine;
    }
    
    /**
     * Reads bytes from the underlying ServletInputStream.  It stops reading when it encounters
     * the boundary string, or when there are no bytes to read on the stream.  When there is a
     * partial match in the boundary string, it stops, rewinds back to the buffer position, and
     * keeps the buffer until more is read.
     * 
     * @return number of readable bytes from the internal byte buffer
     * @throws IOException
     */
    public int readBytes() throws IOException 
    {
        // Read bytes from the stream
        readBytesFromStream();

        int pos = _byteBuffer.position();
        // This records how many bytes are really buffered, since the limit set below hides any
        // boundary bytes from the writer.
        _realLimit = pos;

        // EOC?
        if ( 0 == pos )
        {
            return -1;
        }

        // Check for boundary. This method also resets the
        // position of the byte buffer in the case of a partial match.
        int idx = findBoundaryPosition();
        
        if ( -1 != idx )
        {
            pos = idx;
            // The skip covers the CRLF in front of the boundary, the boundary and the CRLF after
            // it; for a 40-char boundary that is 44 bytes.
            _skipLength = _boundaryLength + 2 * CRLF.length();
            // Is the CRLF before the boundary?
            if ( pos >= 2 &&
                 CRLF.charAt(0) == _bufferAsArray[idx - 2] &&
                 CRLF.charAt(1) == _bufferAsArray[idx - 1] )
            {
                // The CRLF in front of the boundary belongs to the delimiter, so it is excluded
                // from the part data.
                pos -= 2;
            }
        }
        // Partial boundary
        else if ( _partialBoundary )
        {
            pos = _byteBuffer.position();
        }
        // A full block ending in CR or CRLF keeps them, as they may precede a boundary in the next block
        else if ( pos == _byteBuffer.capacity() && ( CRLF.charAt(0) == _bufferAsArray[pos - 1] ||
                  CRLF.charAt(0) == _bufferAsArray[pos - 2] && CRLF.charAt(1) == _bufferAsArray[pos - 1] ) )
        {
            pos -= CRLF.charAt(0) == _bufferAsArray[pos - 1] ? 1 : 2;
            _partialBoundary = true;
        }

        // update limit
        _byteBuffer.limit(pos);
        // The position goes to 0 so that the next write sends bytes 0 up to the limit.
        _byteBuffer.rewind();

        return pos;
    }

    /**
     * Read bytes from the stream and add them to the end of the byte buffer.
     * 
     * @return number of bytes read
     * @throws IOException
     */
    private int readBytesFromStream() throws IOException
    {
        // Have we read the specified maximum?
        if (this._totalRead >= this._maxLength)
        {
            // Past maxLength nothing more is read, and the callers keep working on the bytes
            // already buffered.
            return 0;
        }

        int bytesRead = 0;
        int read = 0;

        // Allow for maximum buffer capacity
        _byteBuffer.limit(_byteBuffer.capacity());

        // Attempt to read from the stream
        while ( read >= 0 && _byteBuffer.hasRemaining() )
        {
            // The channel may return fewer bytes than requested, so reading repeats until the
            // buffer is full or the stream ends.
            read = _inChannel.read(_byteBuffer);
            if ( -1 == read )
            {
                break;
            }
            bytesRead += read;
        }

        // How much did we read
        this._totalRead += bytesRead;

        // Drop the rest of a delimiter whose trailing bytes were not buffered when it was skipped
        if ( _pendingSkip > 0 )
        {
            int skip = Math.min(_pendingSkip, _byteBuffer.position());
            _byteBuffer.flip();
            _byteBuffer.position(skip);
            _byteBuffer.compact();
            _pendingSkip -= skip;
        }

        // Resize byte buffer to bytes read
        _byteBuffer.limit(_byteBuffer.position());

        return bytesRead;
    }

    /**
     * Writes bytes from the internal ByteBuffer downstream.
     * 
     * @return number of bytes written
     * @throws IOException
     */
    public int writeBytesToFileChannel(FileChannel ch) throws IOException
    {
        // The write sends only the bytes between the position and the limit, which excludes any
        // boundary that was found.
        int written = ch.write(_byteBuffer);

        // Adjust real limit if needed
        if ( 0 != _realLimit )
        {
            _byteBuffer.limit(_realLimit);
            // _realLimit now holds the number of buffered bytes that are still unsent after the
            // compact below.
            _realLimit -= written;
        }

        // The unsent bytes, which may include a held-back boundary fragment, move to the front for
        // the next readBytes call.
        _byteBuffer.compact();

        // Clear the partial boundary flag
        if ( _partialBoundary )
        {
            _partialBoundary = false;
        }
        // Adjust limit to real limit
        else if ( 0 != _realLimit )
        {
            _byteBuffer.limit(_realLimit);
        }

        return written;
    }

    /**
     * Helper method to scan the byte buffer and find match for the boundary.  It will only
     * match the full string, if there is a partial match, the position is rewound, the 
     * _partialBoundary is set to true, and -1 is returned.
     *  
     * @return position in the buffer where match was found, or -1
     */
    private int findBoundaryPosition()
    {
        int idx = -1;
        int bufferPos;

        // loop over the contents of the buffer
        for ( bufferPos=0; bufferPos < _byteBuffer.limit(); ++bufferPos )
        {
            int boundaryPos;
            // does this position match the boundary?
            for ( boundaryPos=0; boundaryPos < _boundaryBytes.length; ++boundaryPos )
            {
                // incomplete boundary
                if ( bufferPos + boundaryPos >= _byteBuffer.limit() )
                {
                    // Data is released only up to before the possible boundary start and the CRLF
                    // that may precede it, so the fragment stays buffered until more bytes arrive.
                    _byteBuffer.position(Math.max(bufferPos - 2, 0));  
                    //set a flag telling downstream processors that we are forcing them to write less data until the partial boundary has been recovered
                    _partialBoundary = true;
                    return -1;
                }
                //check incrementally in the buffer to find possible divisions where the boundary could begin
                if ( _bufferAsArray[ bufferPos + boundaryPos ] != _boundaryBytes[ boundaryPos ] )
                {
                    // does not match ... finish checking the boundary
                    break;
                }
            }

            // found match?
            if ( boundaryPos == _boundaryBytes.length )
            {
                break;
            }
        }

        // matched boundary position?
        if ( bufferPos < _byteBuffer.limit() )
        {
            // The outer loop stops early only on a full match, so bufferPos below the limit means
            // the boundary was found.
            idx = bufferPos;
        }

        return idx;
    }

    /**
     * Resets the position of the buffer. We expect this to be called AFTER data has been processed. This method
     * restores the original limit, sets the position to the new position, and compacts() the data.
     */
    public void resetAfterWrite()
    {
        //ensure we have a limit to reset
        if ( _realLimit > 0 )
        {
            //since we reset the limit to the real limit,
            //and compact the data we reset pos to 0
            _byteBuffer.limit(_realLimit);
            //increment position to skip the boundary data when we compact
            int skip = Math.min(_skipLength, _realLimit);
            _byteBuffer.position(skip);
            
            //compact the data by moving the leading bytes to the the zero position
            _byteBuffer.compact();

            // After skipping the delimiter, the remaining buffered bytes are those that follow the
            // boundary line.
            _byteBuffer.limit(_realLimit - skip) ;//adjust the limit the fix the inclusion of the boundary data
            _pendingSkip = _skipLength - skip;
            
            //reset values
            _realLimit = 0;
            _skipLength = 0;
        }
    }

    /**
     * Determines whether more data is in the buffer
     *
     * @return a boolean value of the results
     */
    public boolean hasMoreDataInBuffer()
    {
        return _byteBuffer.hasRemaining();
    }

}
