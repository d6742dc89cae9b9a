package blackboard.util;

import blackboard.platform.log.LogServiceFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Creates and reads a delimited file.
 *
 *
 */
public class DelimitedFileManager
{

  /**
   * Export always uses UTF-16LE, preceded by a matching byte order mark.
   */
  private final Charset writeCharSet = Charset.forName("UTF-16LE");

  /**
   * Constructor for DelimtedFile
   *
   * @param delimiter
   */
  public DelimitedFileManager(char delimiter)
  {
    _strDelimiter = String.valueOf(delimiter);
    _list = new ArrayList<List<String>>();
    _isGlossory = false;
  }

  /**
   * Constructor for DelimtedFile
   *
   * @param delimiters
   */
  public DelimitedFileManager(String delimiters)
  {
    _strDelimiter = delimiters;
    _list = new ArrayList<List<String>>();
    _isGlossory = false;
  }

  public DelimitedFileManager(String delimiters, boolean isGlossory)
  {
    _strDelimiter = delimiters;
    _list = new ArrayList<List<String>>();
    _isGlossory = isGlossory;
  }

  /**
   * Get the List
   *
   * @return List
   */
  public List<List<String>> getList()
  {
    return _list;
  }

  /**
   * Set the list
   *
   * @param list
   */
  public void setList(List<List<String>> list)
  {
    _list = list;
  }

  /**
   * Import a file into the List
   *
   * @param aFile
   * @throws IOException
   */
  public void importFile(File aFile) throws IOException
  {
    BufferedReader reader = null;
    try
    {
      reader = FileUtil.getPreparedFileReader(aFile);
      String line = "";
      // Every line is parsed into the shared list, and rows add to any rows already there. Blank
      // lines add nothing.
      while ((line = reader.readLine()) != null)
      {
        _load(line);
      }
    }
    catch (UnmappableCharacterException umc)
    {
      throw new IOException(umc.getMessage());
    }
    catch (MalformedInputException mie)
    {
      throw new IOException(mie.getMessage());
    }
    finally
    {
      // close the stream
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (Exception exc)
        {
          // Close failures are only logged, so they do not mask a read exception.
          LogServiceFactory.getInstance().logDebug("importFile", exc);
        }
      }
    }
  }

  /**
   * Export the list to a file.
   *
   * @param aFile
   * @throws IOException
   */
  public void exportFile(File aFile) throws IOException
  {

    BufferedWriter writer = null;
    try
    {
      // write the byte order mark
      OutputStream oStream = new FileOutputStream(aFile);
      // The mark is written to the raw stream before the encoding writer wraps it, so it comes
      // first in the file.
      FileUtil.addFileMarker(oStream, BbFileEncoding.Utf16_LE);

      writer = new BufferedWriter(new OutputStreamWriter(oStream, writeCharSet.newEncoder()));
      Iterator<List<String>> iterator = _list.iterator();
      while (iterator.hasNext())
      {
        List<String> innerList = iterator.next();
        _write(writer, innerList);
      }
      writer.close();
      writer = null;
    }
    catch (UnmappableCharacterException umc)
    {
      throw new IOException(umc.getMessage());
    }
    catch (MalformedInputException mie)
    {
      throw new IOException(mie.getMessage());
    }
    finally
    {
      if (writer != null)
      {
        try
        {
          writer.flush();
        }
        catch (Exception exc)
        {
          LogServiceFactory.getInstance().logDebug("exportFile", exc);
        }

        try
        {
          writer.close();
        }
        catch (Exception exc)
        {
          LogServiceFactory.getInstance().logDebug("exportFile", exc);
        }
      }
    }
  }

  /**
   * Writes the elements of one row, joined by the delimiter, as a line.
   *
   * @param line
   */
  private void _write(BufferedWriter writer, List<String> line) throws IOException
  {
    StringBuilder sBuffer = new StringBuilder();
    Iterator<String> iterator = line.iterator();
    boolean append = false;
    while (iterator.hasNext())
    {
      // append delimiter for all but first
      if (append)
      {
        sBuffer.append(_strDelimiter);
      }

      sBuffer.append(iterator.next());

      append = true;
    }
    // A row with no text is skipped, so empty rows do not round-trip.
    if (sBuffer.length() > 0)
    {
      writer.write(sBuffer.toString());
      writer.newLine();
    }
  }

  /**
   * This method parses each element in the line and adds the resulting row to
   * the list.
   *
   * @param line
   */
  private void _load(String line)
  {
    StringTokenizer tkn;
    if (_isGlossory)
    {

      //for Glossory TKD, only one "," may present but need to be exchanged by "\t" for
      //properly handling quotes which may follow dash "-".  If it has already "\t"
      // in the file, do nothing.
      if (line.indexOf('\t') == -1)
      {
        line = line.replaceFirst(",", "\t");
      }

      // Delimiters are returned as tokens, so adjacent delimiters can be detected. The glossary
      // path only splits on tab, even when the delimiter string differs.
      tkn = new StringTokenizer(line, "\t", true);
    }
    else
    {
      tkn = new StringTokenizer(line, _strDelimiter, true);
    }
    List<String> theList = new ArrayList<String>();
    StringBuilder sBuffer = new StringBuilder();
    while (tkn.hasMoreElements())
    {
      String value = (String) tkn.nextElement();
      // A delimiter at the end of the line ends the row and adds no empty field.
      if ((value.length() == 1) && (_strDelimiter.indexOf(value) >= 0))
      {
        if (!tkn.hasMoreElements())
        {
          break; // end of the row
        }
        // support unescaped comma or semi ";" separated value
        // example: "Business, Service Mgt, Industry",END,END,END,END
        // basically, if the string starts with a quote, and this token
        // delimiter char is a comma or semicolon, then continue with this
        // string,
        // appending the value and next token until we find a closing quote
        if (sBuffer.toString().startsWith("\"") && !sBuffer.toString().endsWith("\"")
            && !value.equals("\t"))
        {
          sBuffer.append(value);
          continue;
        }
        // An empty field between delimiters is recorded as an empty value.
        theList.add(_unescape(sBuffer.toString()));
        sBuffer = new StringBuilder();
        continue;
      }
      sBuffer.append(value);
    }
    if (sBuffer.length() > 0)
    {
      theList.add(_unescape(sBuffer.toString()));
    }
    if (!theList.isEmpty())
    {
      _list.add(theList);
    }
  }

  /**
   * Unescape the filed value to convert \" to ".
   *
   *
   * @param value
   * @return String
   */
  private String _unescape(String value)
  {
    if (value == null)
    {
      return value;
    }
    value = value.trim();
    // A lone quote (for example from "" after trimming) becomes an empty value.
    if (value.equals("\""))
    {
      return "";
    }
    int startIdx = 0;
    if (value.startsWith("\""))
    {
      startIdx++;
    }
    int endIdx = value.length();
    if (value.endsWith("\""))
    {
      endIdx--;
    }
    value = value.substring(startIdx, endIdx).trim();
    // Backslash-escaped quotes are unescaped first, then doubled quotes, after one outer quote is
    // removed from each end.
    value = StringUtil.replace(value, "\\\"", "\"");
    value = StringUtil.replace(value, "\"\"", "\"");
    return value;
  }

  /** atts */
  private final String _strDelimiter;
  private List<List<String>> _list;
  private final boolean _isGlossory;
}
