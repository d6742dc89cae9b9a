package blackboard.platform.filesystem;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * The Disposition class allows extraction of Content-Disposition header
 * information from URL and Apache HTTP POST requests.  The Content-Disposition
 * header has the following format:
 * <p>
 *
 * <pre>
 *   Content-Disposition: <disposition>; <field>; filename=&lt;<filename>&gt;
 *
 *   where:  disposition = "form-data"
 *
 *   and:    field = name=&lt;<field_name>&gt;
 *
 */
class Disposition
{
  /**
   * _disposition is of the form "form-data" and comes from the
   * "Content-Disposition" line in the HTTP header of a URL
   * or apache-formatted HTTP POST request.
   */
  String _disposition;

  /**
   * _field is the name entered (by the user) in an HTML form page.
   */
  String _field;

  /**
   * _filename is a String containing the filename of a file to be
   * uploaded as part of a form post.
   */
  String _fileName;

  /**
   * Create a Content-Disposition object. It accepts a String in the form
   * "Content-Disposition: form-data; name=&lt;quoted_name&gt;;
   * [filename=&lt;quoted_filename&gt;]
   *
   * @param line A String representing the disposition header line.
   * @exception IOException If there is an error parsing the input.
   */
  protected Disposition ( String line )  throws IOException
  {
    // The first 19 characters must spell the header name in any case. A line shorter than 19
    // characters throws StringIndexOutOfBoundsException rather than IOException.
    if ( !(line.substring(0, 19).equalsIgnoreCase("content-disposition")) )
      throw new IOException("Malformed content-disposition line: " + line);

    try
    {
      // Splitting on ';' means a quoted field name or filename containing ';' shifts every later
      // token.
      StringTokenizer strTok = new StringTokenizer( line, ";" );

      String tok = strTok.nextToken();
      // Everything after the first ':' becomes the disposition, e.g. "Content-Disposition:
      // form-data" gives "form-data".
      this._disposition = tok.substring
                          ( tok.indexOf( ":" ) + 1 ).trim();

      // This Class expects 'form-data' as the dispositions so throw an
      // exception if this is not the case
      if ( !(this._disposition.equalsIgnoreCase("form-data")) )
        throw new IOException
              ( "Malformed content-disposition: expected " + "form-data." );

      tok = strTok.nextToken();
      // Skips '=' and the opening quote, then drops the last character, so name="title" yields
      // title. The quotes are assumed rather than checked.
      this._field = tok.substring
                    ( tok.indexOf( "=" ) + 2, tok.length() - 1 );

      // Screen for headers that carry a filename
      int pos = line.indexOf("filename", line.indexOf(tok) + tok.length());
      // The filename is read only when a third token exists, so a field literally named "filename"
      // with no third part is not mistaken for a file.
      if ( pos >= 0 && strTok.hasMoreTokens() )
      {
        // search backwards for the closing quote to get the path + filename
        int lastPos = line.lastIndexOf("\"");
        // pos + 10 skips filename=" (ten characters). The value runs to the last quote on the
        // whole line, which keeps quotes that appear inside the path.
        if ( lastPos >= 0 )
          this._fileName = line.substring(pos + 10, lastPos);
        else
          this._fileName = line.substring(pos+10);
      }

    } catch ( NoSuchElementException nse )
     {
      // Too few ';' parts is reported as IOException so callers handle one exception type.
      throw new IOException( "Malformed content-disposition line: " +
                             "not enough tokens." );
     }
  }

  /**
   * Returns the disposition of the Content-Disposition header line that
   * was passed to the constructor.
   *
   * @return disposition of the header line
   */
  public String getDisposition()
  {
    return this._disposition;
  }

  /**
   * Returns the field name (from the HTML form) of the Content-Disposition
   * header line that was passed to the constructor.
   *
   * @return name of the parameter
   */
  public String getField()
  {
    return this._field;
  }

  /**
   * Returns the file name from the Content-Disposition header line that
   * was passed to the constructor, or null if none exists.
   *
   * @return file name or null
   */
  public String getFileName()
  {
    return this._fileName;
  }
}
