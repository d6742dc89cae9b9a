package blackboard.platform.filesystem;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Represents an HTTP multipart POST request.  This class is built around the
 * assumption that the number of parameters and files in a single HTTP
 * multipart post won't be too much to store into memory and that in any
 * service handling multipart posts we can handle the complexities of pulling
 * them off the wire and storing them into digestable objects.
 * <p>
 * Every file is added into one map keyed by parameter name, so a page with
 * multiple upload fields shares a single collection of files.
 *
 */
public class MultipartRequest
{
  /**
   * Name token used to identify a request object in
   * an attribute list.
   */
  public static final String MULTIPART_TKN = "bb.ciee.multipart.request";

  /**
   * Map of parameter name to vector of string elements.
   */
  protected Map<String, Vector<String>> _hashParams = new Hashtable<String, Vector<String>>();

  /**
   * Map of parameter names to File parameters
   */
  protected Map<String, Vector<File>> _hashFiles = new Hashtable<String, Vector<File>>();
  
  /**
   * Mapping from file parameters to the file objects they reference.  The file
   * parameters are associated with fields in forms which admit multiple file
   * attachments.
   */
  protected Map<String, Vector<File>> _paramToFiles = new Hashtable<String, Vector<File>>();

  /**
   * Returns a list of parameter names.
   *
   * @return list of fields
   */
  public String[] getParameters()
  {
    Set<String> keys = this._hashParams.keySet();
    Vector<String> v = new Vector<String>();
    for (String key : keys)
    {
      v.add(key);
    }

    String[] list = new String[v.size()];
    v.copyInto(list);
    return list;
  }

  /**
   * Returns a list of file parameter names.
   *
   * @return list of file parameter fields
   */
  public String[] getFileParameters()
  {
    Set<String> keys = this._hashFiles.keySet();
    Vector<String> v = new Vector<String>();
    for (String key : keys)
    {
      v.add(key);
    }

    String[] list = new String[v.size()];
    v.copyInto(list);
    return list;
  }

  /**
   * Returns the value of a parameter.
   *
   * @param name name of the parameter
   * @return String with value of parameter
   */
  public String getParameter(String name)
  {
    Vector<String> params = this._hashParams.get(name);
    // A missing or empty parameter returns "" rather than null, so callers cannot tell absent from
    // blank.
    if (params == null)
      return("");
    // Only return the first value because this is assumed
    // to be a single-element request

    if (params.size() > 0)
    {
      // Only the first value is returned, trimmed; later values need getParameterValues.
      String val = (String)params.elementAt(0);

      if (val != null)
        return val.trim();

      return val;
    }

    return("");
  }

  /**
   * Returns the value of a file parameter.
   *
   * @param name name of the parameter
   * @return File parameter
   */
  public File getFile(String name)
  {
    Vector<File> files = this._hashFiles.get(name);
    if (files != null && files.size() > 0)
    {
      // only return the first value because this is assumed
      // to be a single-element request.
      return (File)files.elementAt(0);
    }

    return null;
  }
  
  /**
   * Uses the value of the named parameter as the key into the map of File
   * objects.
   *
   * @param name String
   * @return File
   */
  public File getFileFromParameterName(String name)
  {
    // This is a two-step lookup: the parameter's value, not its name, is the key into the file
    // map. A missing parameter gives "" as the key.
    String fileName = getParameter(name);
    Vector<File> files = _hashFiles.get(fileName);
    if(files != null && files.size() > 0)
    {
      // only return the first value because this is assumed
      // to be a single-element request.
      return (File) files.elementAt(0);
    }

    return null;
  }



  /**
   * Returns the values of a parameter.
   *
   * @param name name of the parameter
   * @return array of strings holding the values of the parameter
   */
  public String[] getParameterValues(String name)
  {
    // Unlike getParameter, this returns null when the name is absent.
    String[] values = null;
    Vector<String> params = this._hashParams.get(name);
    if (params != null)
    {
      values = new String[params.size()];
      params.copyInto(values);
    }

    return values;
  }

  /**
   * Returns true if the specified parameter name is
   * found in the multipart wrapper.
   */
  public boolean hasParameter(String name)
  {
    return _hashParams.containsKey(name);
  }

  /**
   * Returns the files uploaded for the specified parameter name.
   */
  public File[] getFiles(String name)
  {
    Vector<File> files = this._hashFiles.get(name);
    // Returns null rather than an empty array when no file was added under this name.
    if (files == null || files.size() == 0)
      return null;

    File[] fileArray = new File[files.size()];
    files.copyInto(fileArray);
    return fileArray;
  }

  /**
   * Adds a Filename into the MultipartRequest object.
   *
   * @param  name the parameter name corresponding to the file
   * @param  file the path of the uploaded file
   */
  protected void addFile(String name, File file)
  {
    Vector<File> files =  this._hashFiles.get(name);
    if (files == null)
    {
      files = new Vector<File>();
      this._hashFiles.put(name, files);
    }

    // Files under the same name accumulate in arrival order, and duplicates are kept.
    files.addElement( file );
  }

  protected void addFileParameter(String paramName, File f)
  {
    // This map is separate from _hashFiles, so files added here are seen only through
    // getAllFileParameters.
    Vector<File> files = _paramToFiles.get(paramName);

    if (files == null)
    {
      files = new Vector<File>();
      _paramToFiles.put(paramName, files);
    }

    files.addElement( f );
  }
  
  public File[] getAllFileParameters(String paramName)
  {
    Vector<File> files = _paramToFiles.get(paramName);
    
    if (files == null || files.size() == 0)
      return null;
    
    File[] fileArray = new File[files.size()];
    files.copyInto(fileArray);
    
    return fileArray;
  }

  /**
   * Adds a parameter value in the Hashtable of parameter/values pair.
   */
  public void addParameter(String name, String value)
  {
    // Hashtable rejects null keys and values, so a null name or value throws NullPointerException.
    Vector<String> values = this._hashParams.get(name);
    if (values == null)
    {
      values = new Vector<String>();
      this._hashParams.put(name, values);
    }
    values.addElement(value);
  }

  /**
   * Static utility method which handles storing the MultipartRequest object
   * in the request object.
   *
   * @param req the servlet request
   * @param mr the multipart request to store; must not be null
   */
  public static void setRequestInstance(HttpServletRequest req,
                                        MultipartRequest mr)
  {
    // Rejected early because the servlet request would treat a null attribute value as a removal.
    if (mr == null)
      throw new IllegalArgumentException();

    req.setAttribute(MULTIPART_TKN, mr);
  }

  /**
   * Static utility method to retrieve the MultipartRequest instance
   * which contains a replica of the HTTP POST content.
   *
   * @param req the servlet request
   * @return the stored MultipartRequest, or null if none
   */
  public static MultipartRequest
    getRequestInstance(HttpServletRequest req)
  {
    if ( null == req )
    {
      return null;
    }

    // Returns null when no instance was stored for this request.
    return (MultipartRequest)req.getAttribute(MULTIPART_TKN);
  }
}
