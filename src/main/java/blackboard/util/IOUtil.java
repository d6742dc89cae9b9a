/*
 * Copies a byte stream or a character stream to its sink in chunks of BUFFER_SIZE units, then
 * flushes the sink so buffered output is written.
 */
package blackboard.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Stream copying; the streams are left open.
 */
public class IOUtil
{
  private static final int BUFFER_SIZE = 8192;

  private IOUtil()
  {
  }

  public static void writeInputStreamToOutputStream(InputStream in, OutputStream out) throws IOException
  {
    byte[] buf = new byte[BUFFER_SIZE];
    int n;
    // read gives -1 only at end of input, and each write sends just the n units read, so a short
    // last chunk writes no stale buffer data.
    while ((n = in.read(buf)) != -1)
    {
      out.write(buf, 0, n);
    }
    out.flush();
  }

  public static void writeReaderToWriter(Reader in, Writer out) throws IOException
  {
    char[] buf = new char[BUFFER_SIZE];
    int n;
    while ((n = in.read(buf)) != -1)
    {
      out.write(buf, 0, n);
    }
    out.flush();
  }
}
