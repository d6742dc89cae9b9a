package blackboard.platform.batch;

import au.com.bytecode.opencsv.CSVReader;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinitionUtil;
import blackboard.persist.metadata.EnumeratedAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.EntityTypeNotFoundException;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.batch.helper.EntityHelper;
import blackboard.platform.batch.helper.EntityHelperFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManager;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.FileUtil;
import blackboard.util.ObjectSerializer;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generic batch processing capability, which allows for the import, update, and delete
 * of data as supported by their corresponding entity helpers.
 */
public class BatchController {

  protected int _lineNumber = 0;
  protected int _successCount = 0;
  protected BatchOptions _options;
  protected List<BatchError> _errors;
  protected List<BatchWarning> _warnings;
  protected List<BatchSuccess> _successes;
  protected EntityHelper _helper;
  private CSVReader _csv;
  private Class<?> _targetClass;
  private Map<String, PropertyAttributeDefinition> _defMap = new HashMap<String, PropertyAttributeDefinition>();
  private final List<PropertyAttributeDefinition> _attributeDefs;
  private String[] _header;
  private final EntityTypeRegistry _etr;
  private BbResourceBundle _bundle = null;
  private final Set<String> _courseIdsForBatchEnrollment = new HashSet<String>();

  /**
   * BatchController Constructor takes a batch processing options object as its
   * parameter, which specifies the data and operation to perform.
   *
   *  @param options the options object specifying the data and operation to perform
   *  @throws BatchException if no EntityHelper exists for the specified batchable data
   */
  public BatchController(BatchOptions options) throws BatchException {
    _options = options;
    _errors = new ArrayList<BatchError>();
    _warnings = new ArrayList<BatchWarning>();
    _successes = new ArrayList<BatchSuccess>();
    _helper = EntityHelperFactory.getInstance(_options.getDataType());
    _etr = EntityTypeRegistryFactory.getInstance();
    _attributeDefs = _helper.getAttributeDefinitions();
    _bundle = (BbResourceBundle) BundleManagerFactory.getInstance().getBundle("clp_batch");

    _defMap = _helper.getAttributeDefinitionsMap();
    String className = null;
    try {
      // The class name comes from the entity type registry when it has one, and otherwise from the
      // data type's own class.
      className = _etr.getClassName(_etr.getKey(_options.getDataType()));
    } catch (EntityTypeNotFoundException f) {
      className = _options.getDataType().getTypeClass().getName();
    }
    try {
      _targetClass = Class.forName(className);
    } catch (Exception e) {
      String msg = String.format("Could not load class associated with data type %s", _options.getDataType());
      throw new BatchException(msg, e);
    }
  }

  /**
   * Processes the InputStream passed in as a batch using the previously specified
   * BatchOptions object and EntityHelper in the creation of the controller.
   *
   *  @param is InputStream to read and perform the batch
   *  @throws BatchException If an error is encountered while preparing the CSV reader
   */
  public void processBatch(InputStream is) throws BatchException {
    try {
      String encoding = _options.getEncoding();
      Reader reader;

      if (_options.getAutoDetectEncoding()) {
        reader = FileUtil.getPreparedStreamReader(is);
      } else {
        BufferedInputStream bufStream = new BufferedInputStream(is);
        reader = FileUtil.removeFileMarker(bufStream, encoding, false);
      }

      processBatch(reader);
    } catch (UnsupportedEncodingException e) {
      throw new BatchException(_bundle.getString("batch.error.illegalencoding"), e);
    } catch (IOException io) {
      throw new BatchException("", io); // translated error downstream
    }
  }

  /**
   * Processes the file passed in as a batch using the previously specified
   * BatchOptions object and EntityHelper in the creation of the controller.
   *
   *  @param file File to read and perform the batch
   *  @throws BatchException If an error is encountered while preparing the CSV reader
   */
  public void processBatch(File file) throws BatchException {
    try {
      Reader reader = getReaderForFile(file);

      processBatch(reader);

    } catch (UnsupportedEncodingException e) {
      throw new BatchException(_bundle.getString("batch.error.illegalencoding"), e);
    } catch (IOException io) {
      throw new BatchException("", io); // translated error downstream
    }
  }

  /**
   * Returns the reader used for batch processing.
   * @param file Data file to read
   * @return Reader to be used for batch processing
   * @throws IOException If an I/O error occurs
   * @throws FileNotFoundException If the file does not exist, is a directory instead
   *   of a file, or cannot be opened.
   */
  private Reader getReaderForFile(File file) throws IOException, FileNotFoundException {
    String encoding = _options.getEncoding();
    Reader reader;

    if (_options.getAutoDetectEncoding()) {
      reader = FileUtil.getPreparedFileReader(file);
    } else {
      BufferedInputStream bufStream = new BufferedInputStream(new FileInputStream(file));
      reader = FileUtil.removeFileMarker(bufStream, encoding, false);
    }

    return reader;
  }

  /**
   * Processes the Reader passed in as a batch using the previously specified
   * BatchOptions object and EntityHelper in the creation of the controller.
   *
   *  @param reader Reader to read and perform the batch
   *  @throws BatchException If an error is encountered while preparing the CSV reader
   */
  public void processBatch(Reader reader) throws BatchException {
    processBatch(reader, new ImportProcessingStrategy());
  }

  /**
   * Processes the Reader passed in as a batch using the previously specified
   * BatchOptions object and EntityHelper in the creation of the controller.
   *
   * @param reader Reader to read and perform the batch
   * @param strategy Processing strategy to use when handling any row that does not result in a BatchError
   * @throws BatchException If an error is encountered while preparing the CSV reader
   */
  private void processBatch(Reader reader, ProcessingStrategy strategy) throws BatchException {

    _helper.init();
    boolean varLength = _helper.variableLineLengthAllowed();

    String[] line;
    initReader(reader);
    processHeader();
    try {
      //Grab the lines one by one and make sure they're the correct size
      while ((line = readNext()) != null) {
        // With fixed-length lines every line moves on to the exact-length test below. With
        // variable length, a line may be shorter than the header down to the helper's minimum, but
        // never longer.
        if (!varLength || (line.length <= _header.length && line.length >= _helper.minimumColumns())) {
          if (varLength || line.length == _header.length) {
            // trim the trailing spaces from each value if option is true
            if (_options.isTrimValues()) {
              for (int i = 0; i < line.length; i++) {
                line[i] = line[i].trim();
              }
            }
            /* Try and handle the line.
             * processLine will add a BatchError
             * if it can't be handled
             */
            try {
              strategy.processLine(line);

            } catch (ValidationException e) {
              _errors.add(new BatchError(_lineNumber, e.getMessage(), line, e));
            } catch (PersistenceException e) {
              _errors.add(new BatchError(_lineNumber, _bundle.getString("batch.error.processline"),
                                        line, e));
            }
            // Stops early when more than 100 errors pile up before any row has succeeded or
            // warned, so a wholly wrong file is cut short instead of producing one error per row.
            // One row of progress turns the check off for the rest of the file.
            if (_successCount == 0 && _warnings.size() == 0 && _errors.size() > 100) {
              _errors.add(new BatchError(_lineNumber, _bundle.getString("batch.error.oversize"),
                                        line, BatchError.ErrorType.Other));
              break;
            }
          } else {
            // make sure line is not empty, which is valid since line # is matching in  results report
            if (line.length != 0 && !(line.length == 1 && line[0].trim().length() == 0)) {
              _errors.add(new BatchError(_lineNumber, _bundle.getString("batch.error.colheadermismatch"),
                                      line, BatchError.ErrorType.ColHeaderMismatch));
            }
          }
        } else {
          // make sure line is not empty, which is valid since line # is matching in  results report
          if (line.length != 0 && !(line.length == 1 && line[0].trim().length() == 0)) {
            _errors.add(new BatchError(_lineNumber,  _bundle.getString("batch.error.colheadermismatch"),
                                    line, BatchError.ErrorType.ColHeaderMismatch));
          }
        }
      }
      doPostEvent();

    } catch (InstantiationException ie) {
      throw new BatchException(_bundle.getString("batch.error.targetobj.notcreated"), ie);
    } catch (IllegalAccessException iae) {
      throw new BatchException(_bundle.getString("batch.error.targetobj.notcreated"), iae);
    } catch (IOException e) {
      throw new BatchException(_bundle.getString("batch.error.readfile"), e);
    }
  }

  /**
   * Prepares for either an insertion or an update on the specified line
   * @param line String array of parsed line of data
   * @throws InstantiationException If creating the new object type fails
   * @throws IllegalAccessException If the class or nullary constructor is not accessible
   * @return Existing object to update, or a new instance to insert
   */
  private Object prepareInsertOrUpdate(String[] line) throws InstantiationException, IllegalAccessException {
    try {
      if (_helper.exists(line, _options.getExtraInfo())) {
        return _helper.load(line, _options.getExtraInfo());
      }
    } catch (Exception e) {
      // Object will be inserted as new
    }
    // Any failure while checking existence or loading is swallowed, and the row is inserted as a
    // new instance. A lookup error therefore becomes an insert, not a row error.
    return _targetClass.newInstance();
  }

  /**
   * Prepares for an update on the specified line
   * @param line String array of parsed line of data
   * @throws BatchException If an error occurs loading the object
   * @return Resulting object to save, null if ID not found
   */
  private Object prepareUpdateOnly(String[] line) throws BatchException {
    try {
      return _helper.load(line, _options.getExtraInfo());
    } catch (KeyNotFoundException k) {
      _errors.add(new BatchError(_lineNumber,
        _bundle.getString("batch.error.uniqueid.notexist", _helper.getKeyColumnId(line)),
        line, BatchError.ErrorType.IdNotFound));
    } catch (Exception e) {
      throw new BatchException(_bundle.getString("batch.error.targetobj.notloaded",
        _helper.getKeyColumnId(line)), e);
    }
    return null;
  }

  /**
   * Prepares for an insertion on the specified line
   * @param line String array of parsed line of data
   * @throws InstantiationException If creating the new object type fails
   * @throws IllegalAccessException If the class or nullary constructor is not accessible
   * @return Resulting new object to save, null if ID already exists
   */
  private Object prepareInsertOnly(String[] line) throws InstantiationException, IllegalAccessException {
    if (_helper.exists(line, _options.getExtraInfo())) {
      if (_helper.isUniqueAttributeKeyExists()) {
        String key = _helper.getKeyColumnId(line);
        String suggestedId = generateSuggestedId(line);
        String[] args = {key, suggestedId};
        _errors.add(new BatchError(_lineNumber,
          _bundle.getString("batch.error.field.duplicate", args),
          line, BatchError.ErrorType.Duplicate, suggestedId));
      } else {
        _errors.add(new BatchError(_lineNumber,
          _bundle.getString("batch.error.fields.duplicate"),
          line, BatchError.ErrorType.Duplicate));
      }
      return null;
    }
    return _targetClass.newInstance();
  }

  /**
   * Helper method that handles processing of a deletion row
   * @param line String array of parsed line of data
   * @throws PersistenceException If an error occurs deleting the entity
   */
  private void processDeleteRow(String[] line) throws PersistenceException {
    try {
    BatchSuccess res;
    if (_options.isPreviewOnly()) {
      res = _helper.previewRemove(line, _options.getExtraInfo());
      if (res == null) {
        // throw KeyNotFoundException so catch block below can handle messages
        throw new KeyNotFoundException("");
      }
    } else {
      res = _helper.remove(line, _options.getExtraInfo());
    }
    // The helper can return a success object flagged as an error. That row is then counted as an
    // error and not as a success.
    if (res != null && res.isActuallyAnError()) {
      _errors.add(new BatchError(_lineNumber, res.get_message(), line, BatchError.ErrorType.Other));
    } else {
      addResult(line, res);
      _successCount++;
    }
    } catch (KeyNotFoundException e) {
      // Reported as a batch error rather than propagated as an exception
      if (_helper.isUniqueAttributeKeyExists()) {
        _errors.add(new BatchError(_lineNumber,
          _bundle.getString("batch.error.uniqueid.notexist", _helper.getKeyColumnId(line)),
          line, BatchError.ErrorType.IdNotFound));
      } else {
        _errors.add(new BatchError(_lineNumber,
          _bundle.getString("batch.error.fields.notexist"),
          line, BatchError.ErrorType.IdNotFound));
      }
    }
  }

  /**
   * Helper method that handles an insertion or update row
   * @param line String array of parsed line of data
   * @param target Object to process and map fields, either create or modify
   * @throws PersistenceException If an error occurs persisting the object
   * @throws ValidationException If a column value is invalid or a required field is missing
   */
  private void processInsertUpdate(String[] line, Object target) throws PersistenceException,
  ValidationException {
    // Loads and maps each column value to its corresponding attribute
    mapRow(line, target);
    validateRequiredFields(target);
    BatchSuccess res = _helper.persist(target, _options.getExtraInfo());
    if (res != null && res.isActuallyAnError()) {
      _errors.add(new BatchError(_lineNumber, res.get_message(), line, BatchError.ErrorType.Other));
    } else {
      addResult(line, res);
      _successCount++;
    }
  }
  
  /**
   * Results are only recorded when detailed success is on. Courses touched by batch enrollment are
   * tracked in either mode, so doPostEvent can queue its task.
   */
  private void addResult(String[] line, BatchSuccess res) {
    if (_options.is_detailedSuccess()) {
      if(res == null) {
        // result was null so create a new BatchSuccess with default message
        res = new BatchSuccess("TODO: Generic success l10n + per-operation detailed success msg");
      }
      res.set_lineNumber(_lineNumber);
      if(res instanceof BatchWarning) {
        // set the line in the BatchWarning so it can be re-exported
        res.set_line(line);
        _warnings.add((BatchWarning)res);
      } else {
        // not a BatchWarning so add to successes
        _successes.add(res);
      }
    }
    if(res != null && res.getIsBatchEnrollment() && Id.isValid(res.getAffectedCourseId())) {
      // Keep track of the courseIds that were affected by the newly enrolled Users
      // so a post batch enrollment task can be queued for them.
      _courseIdsForBatchEnrollment.add(res.getAffectedCourseId().toExternalString());
    }
  }

  /**
   * Helper method that will check to make sure any required fields are not empty
   * @param target Object to be investigated
   * @throws ValidationException If a required field is missing
   */
  private void validateRequiredFields(Object target) throws ValidationException {
    List<String> missingFields = new ArrayList<String>();
    for (int i = 0; i < _attributeDefs.size(); i++) {
      PropertyAttributeDefinition def = _attributeDefs.get(i);
      // workContextId is not checked when the helper has a unique attribute key. For an Id value
      // only the UNSET_ID instance itself counts as missing, because the test uses identity.
      if (def.isSystemRequired() && !(def.getName().equals("workContextId") && _helper.isUniqueAttributeKeyExists())) {
        Object val = def.getValue(target);
        if (val == null || (val instanceof String && StringUtil.isEmpty((String) val))) {
          missingFields.add(def.getName());
        } else if (val instanceof Id && val == Id.UNSET_ID) {
          missingFields.add(def.getName());
        }
      } else if(def.getName().equals(_helper.getUniqueAttributeKey()) && !def.isSystemRequired() ) {
        // Check to see of the uniqueId attribute is System required otherwise
        // it's ok to set this value.
        Object val = def.getValue(target);
        if (val == null || (val instanceof String && StringUtil.isEmpty((String) val))) {
          def.setValue(target, UuidFactory.createFormattedUuid());
        }
      }
    }
    if (missingFields.size() > 0) {
      BbResourceBundle commonBundle = (BbResourceBundle) BundleManagerFactory.getInstance().getBundle("common");
      String fieldDisplayList = "";
      // Builds the list of field names through the localized separator pattern, one name at a
      // time. For example, a, b, c becomes sep(sep(a,b),c).
      for (String field : missingFields) {
        if (fieldDisplayList.length() > 0) {
          String[] args = {fieldDisplayList, field};
          fieldDisplayList = commonBundle.getString("common.list.separator.comma", args);
        } else {
          fieldDisplayList = field;
        }
      }
      throw new ValidationException(_bundle.getString("batch.error.missing.reqfields", fieldDisplayList));
    }
  }

  /**
   * Helper method for finding an ID string that doesn't already exist
   * @param line String array of parsed line of data
   * @return New unique ID
   */
  private String generateSuggestedId(String[] line) {
    // Works on a copy, so the caller's line keeps its original key when the error row is reported.
    String[] lineToCompare = new String[line.length];
    System.arraycopy(line, 0, lineToCompare, 0, line.length);
    String oldId = _helper.getKeyColumnId(lineToCompare);
    String newId = oldId;
    int i = 1;
    // Appends 1, 2, 3 and so on to the original key, not to the previous candidate, until no
    // entity exists. For example, "abc" gives abc1, then abc2. Each try calls exists once more,
    // and there is no upper bound.
    while(_helper.exists(lineToCompare, _options.getExtraInfo())) {
      newId = oldId + i;
      lineToCompare[_helper.getKeyColumn()] = newId;
      i++;
    }
    return newId;
  }

  /**
   * Returns list of BatchError objects that resulted from the batch processing
   * @return List of resulting BatchError objects that will need to be resolved by
   *    the user to result in a successful batch import
   */
  public List<BatchError> getErrors() {
    return _errors;
  }

  /**
   * Returns list of BatchWarning objects that resulted from the batch processing
   * @return List of resulting BatchWarning objects that may need to be
   *   resolved by the user
   */
  public List<BatchWarning> getWarnings() {
    return _warnings;
  }

  /**
   * Returns list of BatchSuccess objects that resulted from the batch processing.
   * The only time this list will contain objects is when detailed success is
   * set in the BatchOptions.
   * 
   * @return List of resulting BatchSuccess objects that were successfully rows.
   */
  public List<BatchSuccess> getSuccesses() {
    return _successes;
  }

  /**
   * Initializes the CSV reader
   * @param reader Reader for the file being processed
   */
  private void initReader(Reader reader) {
    _csv = new CSVReader(reader, _options.getDelimiter(), _options.getQuoteChar());
    _lineNumber = 0;
  }

  /**
   * Reads the header row, unless the helper supplies a fixed one, and lets the helper
   * determine the key column from it
   * @throws BatchException If an error occurs processing the header
   */
  private void processHeader() throws BatchException {
    try {
      // A helper with a fixed header means the file has no header line to read, and the first line
      // is treated as data.
      _header = _helper.getFixedHeaderRow();
      if (_header == null) {
        _header = readNext();
        _helper.processKeyColumn(_header, _defMap);
      }
    } catch (IOException  ioe) {
      throw new BatchException(_bundle.getString("batch.error.readfile"), ioe);
    }
  }

  /**
   * Method for mapping the columns of the line to the attributes of the object
   * @param line String array of parsed line of data
   * @param target Object to attempt to map to
   * @throws PersistenceException If there is a problem loading session or registry information from the Container Services
   * @throws ValidationException If there is a problem validating the container or any of the services being used to populate the data
   */
  private void mapRow(String[] line, Object target) throws PersistenceException, ValidationException {
    for (int i = 0; i < line.length; i++) {
      // Columns are matched by header position. Variable-length lines are never longer than the
      // header, so _header[i] exists. Header names are looked up trimmed, as processKeyColumn
      // checked them against the map.
      PropertyAttributeDefinition def = _defMap.get(_header[i].trim());
      Object value = null;
      // A new Calendar is made per column, so each date value set on the target is its own object.
      Calendar cal = Calendar.getInstance();
      DateFormat dateFormatter = null; 
      // With ignore-blanks on, empty cells are skipped and the target keeps its existing or
      // default value. Otherwise a blank is converted and written.
      if (!_options.getIgnoreBlanks() || (_options.getIgnoreBlanks() && !StringUtil.isEmpty(line[i]))) {
        switch (def.getValueType()) {
          case Boolean : {
            // allow for the easy short-hand "Y" and "N" responses
            String val = line[i];
            // Y and N are accepted in any case as TRUE and FALSE. Any other value, including an
            // empty one, is rejected.
            if ("Y".equalsIgnoreCase(val)) {
              val = "TRUE";
            }
            if ("N".equalsIgnoreCase(val)) {
              val = "FALSE";
            }
            if (!(val.equalsIgnoreCase("TRUE") || val.equalsIgnoreCase("FALSE"))) {
              String[] args = {val};
              throw new ValidationException(_bundle.getString("batch.error.invalid.boolean", args));
            }
            value = AttributeDefinitionUtil.convertValue(def, val);
            break;
          }
          case DateTime :
            String dateTime = line[i];
            if(StringUtil.notEmpty(dateTime) ) {
              dateFormatter = _options.getDateTimeFormat();
              try {
                cal.setTime(dateFormatter.parse(dateTime));
                value = cal;
              } catch (ParseException e) {
                String[] args = {_options._dateFormatString,dateTime};
                throw new ValidationException(_bundle.getString("batch.error.invalid.dateformat", args));
              }
            }
            break;
          case Date : {
            String date = line[i];
            if (StringUtil.notEmpty(date)) {
              dateFormatter = _options.getDateFormat();
              try {
                cal.setTime(dateFormatter.parse(date));
                value = cal;
              } catch (ParseException e) {
                String[] args = {_options._dateFormatString, date};
                throw new ValidationException(_bundle.getString("batch.error.invalid.dateformat", args));
              }
            }
            break;
          }
          case Time: {
            String time = line[i];
            if(StringUtil.notEmpty(time)) {
              dateFormatter = _options.getTimeFormat();
              try {
                cal.setTime(dateFormatter.parse(time));
                value = cal;
              } catch (ParseException e) {
                String[] args = {_options._timeFormatString, time};
                throw new ValidationException(_bundle.getString("batch.error.invalid.timeformat", args));
              }
            }
            break;
          }
          case TinyString: {
            if (line[i] != null && 50 < line[i].length()) {
              String[] args = {String.valueOf(50), line[i]};
              throw new ValidationException(_bundle.getString("batch.error.exceedsmaxlength", args));
            }
            value = AttributeDefinitionUtil.convertValue(def, line[i]);
            break;
          }
          case ShortString: {
            if (line[i] != null && 100 < line[i].length()) {
              String[] args = {String.valueOf(100), line[i]};
              throw new ValidationException(_bundle.getString("batch.error.exceedsmaxlength", args));
            }
            value = AttributeDefinitionUtil.convertValue(def, line[i]);
            break;
          }
          case MediumString: {
            if (line[i] != null && 255 < line[i].length()) {
              String[] args = {String.valueOf(255), line[i]};
              throw new ValidationException(_bundle.getString("batch.error.exceedsmaxlength", args));
            }
            value = AttributeDefinitionUtil.convertValue(def, line[i]);
            break;
          }
          case LongString: {
            if (line[i] != null && 1000 < line[i].length()) {
              String[] args = {String.valueOf(1000), line[i]};
              throw new ValidationException(_bundle.getString("batch.error.exceedsmaxlength", args));
            }
            value = AttributeDefinitionUtil.convertValue(def, line[i]);
            break;
          }
          case UnlimitedString:
          case FormattedText:
          case Enum: {
            value = AttributeDefinitionUtil.convertValue(def, line[i]);
            break;
          }
          case UniqueId: {
            if (line[i] != null && 256 < line[i].length()) {
              String[] args = {String.valueOf(256), line[i]};
              throw new ValidationException(_bundle.getString("batch.error.exceedsmaxlength", args));
            }
            value = AttributeDefinitionUtil.convertValue(def, line[i]);
            break;
          }
          case Float : {
            String fStr = line[i];
            // The parse only validates the text. Conversion is still done by convertValue, and an
            // empty string passes the check.
            try {
              if(fStr != null && fStr.length() > 0) {
                Float.parseFloat(fStr);
              }
            } catch (NumberFormatException n) {
              throw new ValidationException(_bundle.getString("batch.error.invalid.float", fStr));
            }
            value = AttributeDefinitionUtil.convertValue(def, line[i]);
            break;
          }
          case Integer: {
            String intStr = line[i];
            try {
              if(intStr != null && intStr.length() > 0) {
                Integer.parseInt(intStr);
              }
            } catch (NumberFormatException n) {
              throw new ValidationException(_bundle.getString("batch.error.invalid.integer", intStr));
            }
            value = AttributeDefinitionUtil.convertValue(def, line[i]);
            break;
          }
          case Long: {
            String longStr = line[i];
            try {
              if(longStr != null && longStr.length() > 0) {
                Long.parseLong(longStr);
              }
            } catch (NumberFormatException n) {
              throw new ValidationException(_bundle.getString("batch.error.invalid.long", longStr));
            }
            value = AttributeDefinitionUtil.convertValue(def, line[i]);
            break;
          }
          case Id:
          case LoadableUserId:
          case LoadableCourseId: {
            value = _helper.mapFromSymbolicReference(line[i], def);
            break;
          }
          default:
            throw new IllegalStateException(
                BundleManagerFactory.getInstance().getBundle("clp_forms").getString("error.valuetype.undefined"));
        }
        def.setValue(target, value);
        // An enum value is checked after it is set. If the text matches no constant, the stored
        // enumerated value reads back null and the row fails.
        if(def instanceof EnumeratedAttributeDefinition && StringUtil.notEmpty(line[i])) {
          EnumeratedAttributeDefinition enumAttrDef = (EnumeratedAttributeDefinition) def;
          if(enumAttrDef.getEnumeratedValue(target) == null) {
            throw new ValidationException(_bundle.getString("batch.error.invalid.enum",
              def.getName(), line[i]));
          }
        }
      }
    }
  }

  /**
   * Helper method for reading the next CSV line from the CSVReader
   * @return String array of parsed line of data
   * @throws IOException If an I/O error occurs
   */
  private String[] readNext() throws IOException {
    // The counter goes up before the read, so the header is line 1 and the first data row is line
    // 2. It also goes up on the final read that returns null.
    _lineNumber ++;
    return _csv.readNext();
  }

  /**
   * Returns the number of lines successfully processed
   * @return Number of lines successfully processed
   */
  public int getSuccessCount() {
    return _successCount;
  }

  public List<PropertyAttributeDefinition> getSupportedAttributes() {
    return _helper.getSupportedAttributes();
  }

  /**
   * Queues a single post-enrollment task for all affected courses after the whole file is done.
   * Any failure is only logged, so the batch result still stands.
   */
  private void doPostEvent() {
    try {
      if(_courseIdsForBatchEnrollment != null && _courseIdsForBatchEnrollment.size() > 0) {
        Map<String, Object> argMap = new HashMap<String, Object>();
        BbResourceBundle bundle = (BbResourceBundle) BundleManagerFactory.getInstance().
        getBundle("batch_tools");
        String sourceName = bundle.getString("batch.enrollment.title");
        argMap.put("source.name", sourceName);
        argMap.put("is.command.line", Boolean.FALSE.toString());
        argMap.put("course.ids", _courseIdsForBatchEnrollment);
        QueuedTaskManager qtm = QueuedTaskManagerFactory.getInstance();
        QueueTask task = new QueueTask();
        task.setArguments(ObjectSerializer.serializeObject(argMap));
        task.setTitle("batch_tools|post.batch.enroll.users.title|");
        task.setType(QueueTask.Type.POST_BATCH_ENROLL_EVENT);
        qtm.addTask(task);
      }
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError(
      "Could not post Batch Enrollment event.");
    }
  }

  /**
   * Returns the number of rows in the file being processed.
   * 
   * @param file Data file to read
   * @return The number of non-header rows in the file
   * @throws BatchException If the Reader could not be properly prepared
   */
  public int countRows(File file) throws BatchException {
    try {
      Reader reader = getReaderForFile(file);
      return countRows(reader);
    } catch (UnsupportedEncodingException e) {
      throw new BatchException(_bundle.getString("batch.error.illegalencoding"), e);
    } catch (IOException io) {
      throw new BatchException("", io); // translated error downstream
    }
  }
  
  /**
   * Returns the number of rows contained in the Reader. This does not include the header row.
   * 
   * @param reader Reader to perform the count
   * @return The number of non-header rows in the file
   * @throws BatchException If the Reader could not be properly prepared
   */
  public int countRows(Reader reader) throws BatchException {
    // Uses the same loop as an import, so only rows that pass the length checks are counted.
    // processBatch returns early on too many errors, but the counter never adds any, so it does
    // not stop early here.
    CountingProcessingStrategy strategy = new CountingProcessingStrategy();
    processBatch(reader, strategy);
    return strategy.getRowCount();
  }
  
  private class ImportProcessingStrategy implements ProcessingStrategy {

    public void processLine(String[] line) throws PersistenceException, InstantiationException,
      IllegalAccessException, BatchException, ValidationException {
      Object target = null;

      /* Handle the specific operators, Delete, InsertOnly, etc.
      * If the object can be inserted/updated then continue
      */

      switch (_options.getOperation()) {
        case Delete:
          processDeleteRow(line);
          return;
        case InsertOrUpdate:
          target = prepareInsertOrUpdate(line);
          break;
        case UpdateOnly:
          target = prepareUpdateOnly(line);
          if (null == target) { return; }
          break;
        case InsertOnly:
          target = prepareInsertOnly(line);
          if (null == target) { return; }
          break;
        default:
          break;
      }
      processInsertUpdate(line, target);
    }
  }

  private static class CountingProcessingStrategy implements ProcessingStrategy {

    private int _rowCount = 0;

    public void processLine(String[] line) throws PersistenceException, InstantiationException,
      IllegalAccessException, BatchException, ValidationException {
      _rowCount++;
    }
    
    public int getRowCount() {
      return _rowCount;
    }
  }

  private interface ProcessingStrategy {
    
    /**
     * Executes the strategy for the specified line of data from a comma-separated
     * values (CSV) file.
     * 
     * @param line The contents of the line, which must not be null
     * @throws PersistenceException If processing the line required a persistence resource
     * @throws InstantiationException If processing the line required instantiating an object
     * @throws IllegalAccessException If processing the line required access to a non-public resource
     * @throws BatchException If there was a problem processing the line that is recoverable
     * @throws ValidationException If the line failed a validation rule.
     */
    void processLine(String[] line) throws PersistenceException, InstantiationException, IllegalAccessException,
      BatchException, ValidationException;
  }
}
