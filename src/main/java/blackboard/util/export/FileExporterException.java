/*
 * Checked exception for file export failures that carries a Type alongside the usual message and
 * cause. Each constructor without a Type argument delegates with Type.Unknown, so getType returns
 * null only when a caller passes null as the Type.
 */
package blackboard.util.export;

public class FileExporterException extends Exception
{
  public enum Type
  {
    DuplicateFile,
    Unknown
  };

  private final Type _type;

  public Type getType()
  {
    return _type;
  }

  public FileExporterException()
  {
    this(Type.Unknown);
  }

  public FileExporterException(Type type)
  {
    _type = type;
  }

  public FileExporterException(String message, Throwable cause)
  {
    this(Type.Unknown, message, cause);
  }

  public FileExporterException(Type type, String message, Throwable cause)
  {
    super(message, cause);
    _type = type;
  }

  public FileExporterException(String message)
  {
    this(Type.Unknown, message);
  }

  public FileExporterException(Type type, String message)
  {
    super(message);
    _type = type;
  }

  public FileExporterException(Throwable cause)
  {
    this(Type.Unknown, cause);
  }

  public FileExporterException(Type type, Throwable cause)
  {
    super(cause);
    _type = type;
  }
}
