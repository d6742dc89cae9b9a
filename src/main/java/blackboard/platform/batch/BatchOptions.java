package blackboard.platform.batch;

import blackboard.persist.DataType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * What a batch run does: the kind of record a row holds (the data type of its entity helper), the operation,
 * and how the file is read. The file is comma separated with double quotes, UTF-8 unless its byte-order mark
 * tells otherwise, values trimmed, blank values ignored; dates as MM/dd/yyyy, times as HH:mm; each row's result
 * is kept.
 */
public class BatchOptions
{
  /**
   * What each row does to its record.
   */
  public enum Operation
  {
    InsertOnly, UpdateOnly, InsertOrUpdate, Delete
  }

  /**
   * Protected so subclasses can change the formats. The date-time format joins date and time with
   * a space, giving "MM/dd/yyyy HH:mm" by default.
   */
  protected String _dateFormatString = "MM/dd/yyyy";

  protected String _timeFormatString = "HH:mm";

  private final DataType _dataType;

  private final Operation _operation;

  private final Object _extraInfo;

  private final boolean _previewOnly;

  /**
   * extraInfo may be null when the helper needs nothing besides the row.
   */
  public BatchOptions(DataType dataType, Operation operation, Object extraInfo, boolean previewOnly)
  {
    _dataType = dataType;
    _operation = operation;
    _extraInfo = extraInfo;
    _previewOnly = previewOnly;
  }

  public DataType getDataType()
  {
    return _dataType;
  }

  public Operation getOperation()
  {
    return _operation;
  }

  /**
   * What the entity helper needs besides the row (e.g. BatchUserExtraInfo), or null.
   */
  public Object getExtraInfo()
  {
    return _extraInfo;
  }

  /**
   * Delete rows are only checked, not carried out.
   */
  public boolean isPreviewOnly()
  {
    return _previewOnly;
  }

  public String getEncoding()
  {
    return "UTF-8";
  }

  public boolean getAutoDetectEncoding()
  {
    return true;
  }

  public boolean isTrimValues()
  {
    return true;
  }

  public boolean getIgnoreBlanks()
  {
    return true;
  }

  public boolean is_detailedSuccess()
  {
    return true;
  }

  public char getDelimiter()
  {
    return ',';
  }

  public char getQuoteChar()
  {
    return '"';
  }

  /**
   * Each call returns a new SimpleDateFormat, since that class is not thread-safe; callers must
   * not share one across threads.
   */
  public DateFormat getDateFormat()
  {
    return new SimpleDateFormat(_dateFormatString);
  }

  public DateFormat getDateTimeFormat()
  {
    return new SimpleDateFormat(_dateFormatString + " " + _timeFormatString);
  }

  public DateFormat getTimeFormat()
  {
    return new SimpleDateFormat(_timeFormatString);
  }
}
