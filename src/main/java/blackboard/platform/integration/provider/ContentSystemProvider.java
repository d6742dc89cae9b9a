package blackboard.platform.integration.provider;

import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.service.HttpPost;

public interface ContentSystemProvider extends IntegrationProvider
{
  /// <summary>
  /// Called when it has been marked to change whether a content system is available.
  /// </summary>
  /// <param name="available">Specifies whether the content system should be marked as available or not.</param>
  void updateContentSystemAvailability(boolean available);

  /// <summary>
  /// Retrieves the HTTP post that should be used as the content system callback for the selected item.
  /// </summary>
  /// <param name="userSelectedItem">The item the user selected in the content system.</param>
  /// <param name="contentSystemPath">The full path of the directory in which the browser should be initially set as the current directory when displayed. The directory must begin with a forward slash and be in UNIX format.</param>
  /// <exception cref="IntegrationException">Thrown if there are any problems that occur when accessing the remote content system.</exception>
  HttpPost getContentSystemCallbackUrl(ContentSystemItem userSelectedItem, String contentSystemPath) throws IntegrationException;

  // could make this expose much more than the properties below to provider implementations, but for now...
  public class ContentSystemItem
  {
    private final String _id;
    private final String _name;
    private final boolean _isFile;
    private final String _size;

    /**
     * The size is kept as the String the caller gave and is not parsed, so its units and format
     * are whatever that caller chose.
     */
    public ContentSystemItem(final String id, final String name, final boolean isFile, final String size)
    {
      this._id = id;
      this._name = name;
      this._isFile = isFile;
      this._size = size;
    }

    public String getId()
    {
      return _id;
    }

    public String getName()
    {
      return _name;
    }

    public boolean isFile()
    {
      return _isFile;
    }

    public String getSize()
    {
      return _size;
    }
  }
}
