package blackboard.util;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;

/**
 * Writes CSV rows lazily. The file is created on the first write (or, when no row was written, at close),
 * and every row must have the field count of the first row.
 */
public class CsvExporter
{
  public static final String UTF8 = "UTF-8";
  public static final String UTF16LE = "UTF-16LE";
  public static final String UTF16BE = "UTF-16BE";

  public static final char COMMA = CSVWriter.DEFAULT_SEPARATOR;
  public static final char TAB = '\t';
  public static final char QUOTE = CSVWriter.DEFAULT_QUOTE_CHARACTER;
  public static final char BACKSLASH = '\\';
  public static final String CR = "\r";
  public static final String LF = "\n";
  public static final String CRLF = "\r\n";
  public static final char NO_QUOTE = CSVWriter.NO_QUOTE_CHARACTER;
  public static final char NO_ESCAPE = CSVWriter.NO_ESCAPE_CHARACTER;

  private final File _file;
  private final String _encoding;
  private final char _delimiter;
  private final char _quoteChar;
  private final char _escapeChar;
  private final String _lineEnd;

  private int _fieldCount = 0;
  private int _rowCount = 0;

  private CSVWriter _writer;

  public CsvExporter(File file, String encoding, char delimiter, char quoteChar, char escapeChar, String lineEnd)
  {
    _file = file;
    _encoding = encoding;
    _delimiter = delimiter;
    _quoteChar = quoteChar;
    _escapeChar = escapeChar;
    _lineEnd = lineEnd;
  }

  public int write(String... fields)
  {
    // Empty rows are rejected, because a field count of zero marks the "not yet set" state.
    if (fields == null || fields.length == 0)
    {
      throw new IllegalArgumentException();
    }

    // all records are required to consist of the same number of fields
    if (_fieldCount == 0)
    {
      _fieldCount = fields.length;
    }
    else if (_fieldCount != fields.length)
    {
      throw new IllegalArgumentException("Unexpected field count in row = " + Arrays.asList(fields).toString());
    }

    if (_writer == null)
    {
      Writer writer;
      try
      {
        // Opening the file truncates any existing content. Checked failures are rethrown
        // unchecked.
        writer = new OutputStreamWriter(new FileOutputStream(_file), _encoding);
      }
      catch (FileNotFoundException e)
      {
        throw new RuntimeException(e);
      }
      catch (UnsupportedEncodingException e)
      {
        throw new RuntimeException(e);
      }

      _writer = new CSVWriter(writer, _delimiter, _quoteChar, _escapeChar, _lineEnd);
    }

    _writer.writeNext(fields);

    // Returns the 1-based count of rows written so far.
    return ++_rowCount;
  }

  public void close()
  {
    try
    {
      // If no row was ever written, the writer is created here so that an empty file is produced.
      if (_writer == null)
      {
        _writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(_file), _encoding), _delimiter, _quoteChar, _escapeChar, _lineEnd);
      }
      _writer.close();
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }
}
