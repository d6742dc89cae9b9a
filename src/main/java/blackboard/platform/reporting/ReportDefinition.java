package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.InsertUse;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.reporting.service.ReportPackageManagerFactory;
import blackboard.platform.reporting.service.ReportProvider;
import blackboard.platform.reporting.service.ReportProviderServiceFactory;
import blackboard.platform.tagging.Tag;
import blackboard.platform.validation.constraints.NotEmpty;
import blackboard.platform.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Report definition - represents a definition or template for a report that can be invoked to
 * produce a report.
 * 
 */
@Table("report_def")
public class ReportDefinition extends AbstractIdentifiable
{
  /**
   * Report availability available to a context. See {@link ReportDefinition#getContextAvailability()}.
   */
  @EnumValueMapping(values = {"A", "S", "C"})
    public enum Availability {
      // Persisted as "A", "S" and "C" in declaration order, so reordering or inserting constants
      // breaks stored values.
      All,
      Selected,
      SelectedWithChildren
  }

  /**
   * Data type.
   */
  public static final DataType DATA_TYPE = new DataType(ReportDefinition.class);

  /**
   * Name. See {@link #getName()}.
   */
  @Column(value = "name", def = "name", multiByte = true)
  private String _name;

  /**
   * Title. See {@link #getTitle()}.
   */
  @Column(value = "title", def = "title", multiByte = true)
  private String _title;

  /**
   * Description. See {@link #getDescription()}.
   */
  @Column(value = "description", def = "description", multiByte = true)
  private String _description;

  /**
   * Name of the report package this definition belongs to. See {@link #getPackageName()}.
   */
  @Column(value = "package_name", def = "packageName", multiByte = true)
  private String _packageName;

  /**
   * Path of the catalog file used to run this report. See {@link #getCatalogFile()}.
   */
  @Column(value = "catalog_file", def = "catalogFile", multiByte = true)
  private String _catalogFile;

  /**
   * Path of the definition file. This is the XML file that defines the report definition.
   */
  @Column(value = "definition_file", def = "definitionFile", multiByte = true)
  private String _definitionFile;

  /**
   * Class name of the custom parameter form handler. See {@link #getCustomParameterHandler()}.
   */
  @Column(value = "parameter_handler", def = "customParameterHandler", multiByte = true)
  private String _customParameterHandler;

  /**
   * Name of the report definition source.
   */
  @Column(value = "source", def = "source", multiByte = true)
  private String _source;

  /**
   * Scheduled availability. See {@link #isScheduled()}.
   */
  @Column(value = "scheduled_ind", def = "scheduled")
  private boolean _scheduled = false;

  /**
   * System availability. See {@link #getSystemAvailability()}.
   */
  @Column(value = "system_avail_ind", def = "systemAvailability")
  private boolean _systemAvailability = true;

  /**
   * Context availability. See {@link #getContextAvailability()}.
   */
  @Column(value = "context_avail", def = "contextAvailability")
  private Availability _contextAvailability = Availability.All;

  /**
   * Last modification date. See {@link #getModifiedDate()}.
   */
  @Column(value = "dtmodified", def = "modifiedDate")
  @InsertUse(value = Use.None)
  @UpdateUse(value = Use.None)
  private Calendar _modifiedDate;

  /**
   * Import date.
   * See {@link #getImportedDate()}.
   */
  @Column(value = "imported_date", def = "importedDate")
  private Calendar _importedDate;

  /**
   * Version. See {@link #getVersion()}.
   */
  @Column(value = "version", def = "version")
  private String _version = "1.0.0.0";

  /**
   * Report definition run date. See {@link #getLastRunDate()}.
   */
  @Column(value = "last_run_date", def = "lastRunDate")
  private Calendar _lastRunDate;

  /**
   * Report definition last run duration. See {@link #getLastRunDuration()}.
   */
  @Column(value = "last_run_duration", def = "lastRunDuration")
  private Long _lastRunDuration;

  /**
   * Provider. See {@link #getProvider()}.
   */
  @Column(value = "provider", def = "provider")
  private String _provider;

  /**
   * PlugIn ID. See {@link #getPlugInId()}.
   */
  @Column(value = "plugins_pk1", def = "plugInId")
  @RefersTo(value = PlugIn.class)
  private Id _plugInId;

  /**
   * Tags. See {@link #getTags()}.
   */
  private List<Tag> _tags;

  /**
   * Returns the localized name of the definition.
   * 
   * @return the localized name of the definition
   */
  public String getName()
  {
    // Uses the stored name as a key into the package's common bundle and falls back to the raw
    // name when the key is missing.
    return getCommonBundleString(getPersistentName());
  }

  /**
   * Returns the name of the definition.
   * 
   * @return the name of the definition
   */
  @NotNull(message = "definition.name.required")
  @NotEmpty(message = "definition.name.required")
  public String getPersistentName()
  {
    // This unlocalized value is what validation checks, not the localized getName().
    return _name;
  }

  /**
   * Sets the name of the definition.
   * 
   * @param name
   *          the name of the definition
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Returns the localized title of the definition.
   * 
   * @return the localized title of the definition.
   */
  public String getTitle()
  {
    // Localized the same way as getName(); an unknown key comes back unchanged.
    return getCommonBundleString(getPersistentTitle());
  }

  /**
   * Returns the title of the definition.
   *
   * @return the title of the definition
   */
  @NotNull(message = "definition.title.required")
  @NotEmpty(message = "definition.title.required")
  public String getPersistentTitle()
  {
    return _title;
  }

  /**
   * Sets the title of the definition.
   * 
   * @param title
   *          the title of the definition
   */
  public void setTitle(String title)
  {
    _title = title;
  }

  /**
   * Returns a boolean value indicating whether the definition is available for general use.
   * 
   * @return a boolean value indicating whether the definition is available for general use
   */
  public boolean getSystemAvailability()
  {
    return _systemAvailability;
  }

  /**
   * Sets a boolean value indicating whether the definition is available for general use.
   * 
   * @param systemAvailability
   *          boolean value indicating whether the definition is available for general use
   */
  public void setSystemAvailability(boolean systemAvailability)
  {
    _systemAvailability = systemAvailability;
  }

  /**
   * Returns the context under which the definition is available.
   * 
   * @return the context under which the definition is available
   */
  @NotNull(message = "definition.availability.required")
  public Availability getContextAvailability()
  {
    return _contextAvailability;
  }

  /**
   * Sets the context under which the definition is available.
   * 
   * @param availability
   *          the context under which the definition is available
   */
  public void setContextAvailability(Availability availability)
  {
    _contextAvailability = availability;
  }

  /**
   * Returns the localized description of the definition.
   * 
   * @return the localized description of the definition
   */
  public String getDescription()
  {
    // A null description is returned as is, since ResourceBundle.getString throws
    // NullPointerException for a null key.
    String description = getPersistentDescription();
    return description == null ? null : getCommonBundleString(description);
  }
  
  /**
   * Returns the description of the definition.
   * 
   * @return the description of the definition
   */
  public String getPersistentDescription()
  {
    return _description;
  }

  /**
   * Sets the description of the definition.
   * 
   * @param description
   *          the description of the definition
   */
  public void setDescription(String description)
  {
    _description = description;
  }

  /**
   * Returns if the Report Definition is scheduled or not
   * @return true if scheduled, false otherwise
   */
  public boolean isScheduled()
  {
    return _scheduled;
  }

  /**
   * Sets the scheduled indicator
   * @param scheduled The new value
   */
  public void setScheduled(boolean scheduled)
  {
    _scheduled = scheduled;
  }
  
  /**
   * Returns the date of last modification of the definition.
   * 
   * @return the date of last modification of the definition
   */
  public Calendar getModifiedDate()
  {
    // The column is excluded from inserts and updates, so this value is only read back from the
    // database and never written by this object.
    return _modifiedDate;
  }

  /**
   * Sets the date of last modification of the definition.
   * 
   * @param modifiedDate
   *          the date of last modification of the definition
   */
  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }

  /**
   * Gets the package name.
   *
   * @return the package name.
   */
  public String getPackageName()
  {
    return _packageName;
  }

  /**
   * Gets the label for the package, or the package name if no label is found.
   *
   * @return the label for the package
   */
  public String getPackageLabel()
  {
    // For example, package "foo" looks up "foo.label"; if the lookup returns the key itself, the
    // label is treated as missing.
    String labelKey = getPackageName() + ".label";
    String label = getCommonBundleString(labelKey);
    // getCommonBundleString returns the key on a miss, so equality with the key is how a miss is
    // detected here.
    if(label.equals(labelKey))
    {
      return getPackageName();
    }
    return label;
  }

  /**
   * Sets the package name.
   *
   * @param packageName the new package name.
   */
  public void setPackageName(String packageName)
  {
    _packageName = packageName;
  }

  /**
   * Returns the path to the catalog file used to run this report.
   *
   * @return the path to the catalog file used to run this report
   */
  public String getCatalogFile()
  {
    return _catalogFile;
  }

  /**
   * Sets the path to the catalog file.
   *
   * @param catalogFile the path to the catalog file
   */
  public void setCatalogFile(String catalogFile)
  {
    _catalogFile = catalogFile;
  }

  /**
   * Returns the path to the definition file. This is the XML file that defines this report
   * definition.
   *
   * @return the path to the definition file
   */
  public String getDefinitionFile()
  {
    return _definitionFile;
  }

  /**
   * Sets the path to the definition file.
   *
   * @param definitionFile the path to the definition file
   */
  public void setDefinitionFile(String definitionFile)
  {
    _definitionFile = definitionFile;
  }

  /**
   * Gets the last run date of the definition.
   * 
   * @return the Calendar corresponding to the last date the definition was ran
   */
  public Calendar getLastRunDate()
  {
      return _lastRunDate;
  }

  /**
   * Sets the last run date.
   * 
   * @param lastRunDate
   *          the Calendar object storing the last run date of the definition
   */
  public void setLastRunDate(Calendar lastRunDate)
  {
      _lastRunDate = lastRunDate;
  }

  /**
   * Returns the last run end date of the report definition, or null if the last
   * run date or last run duration is null.
   *
   * @return the last run end date of the report definition, or null
   */
  public Calendar getLastRunEndDate()
  {
    if(getLastRunDate() != null && getLastRunDuration() != null)
    {
      // Cloned so that adding the duration does not change the stored run date.
      Calendar cal = (Calendar)getLastRunDate().clone();
      // intValue() wraps for durations above Integer.MAX_VALUE ms, about 24.8 days, which would
      // move the end date backwards.
      cal.add(Calendar.MILLISECOND, getLastRunDuration().intValue());
      return cal;
    }
    return null;
  }

  /**
   * Getter for the duration(in milliseconds) of the last report run.
   *
   * @return the duration in milliseconds for the last run of the report.
   */
  public Long getLastRunDuration()
  {
    return _lastRunDuration;
  }

  /**
   * Setter for the duration(in milliseconds) of the last report run.
   *
   * @param lastRunDuration the duration(in milliseconds) of the last run of the report
   */
  public void setLastRunDuration(Long lastRunDuration)
  {
    _lastRunDuration = lastRunDuration;
  }

  /**
   * Returns the source of the report definition.
   *
   * @return the source of the report definition
   */
  public String getSource()
  {
    return _source;
  }

  /**
   * Sets the report definition source.
   *
   * @param source The report definition source
   */
  public void setSource(String source)
  {
    _source = source;    
  }

  /**
   * Returns the date of import of the definition or null if it's not imported.
   *
   * @return the date of import of the definition
   */
  public Calendar getImportedDate()
  {
      return _importedDate;
  }

  /**
   * Sets the date of import of the report definition.
   *
   * @param importedDate
   *          the Calendar object storing the imported date of the definition
   */
  public void setImportedDate(Calendar importedDate)
  {
      _importedDate = importedDate;
  }

  /**
   * Returns if this Report Definition is imported or not
   *
   * @return true if the definition is imported, false otherwise
   */
  public boolean isImported() {
    // Imported status comes only from whether an import date exists; there is no separate flag.
    return getImportedDate() != null;
  }

  /**
   * Gets the class name of the parameter form handler.
   *
   * @return the class name of the parameter form handler
   */
  public String getCustomParameterHandler()
  {
    return _customParameterHandler;
  }

  /**
   * Sets the class name of the parameter form handler
   * 
   * @param promptBuilderClassname
   *          the class name of the parameter form handler
   */
  public void setCustomParameterHandler(String promptBuilderClassname)
  {
    _customParameterHandler = promptBuilderClassname;
  }

  /**
   * Returns the version of a definition.
   * 
   * @return the version of a definition
   */
  public String getVersion()
  {
    return _version;
  }

  /**
   * Sets the version of a definition.
   * 
   * @param version
   *          the version of a definition
   */
  public void setVersion(String version)
  {
    _version = version;
  }

  /**
   * Returns the provider.
   *
   * @return the provider
   */
  public String getProvider()
  {
    return _provider;
  }

  /**
   * Sets the provider.
   *
   * @param provider the provider
   */
  public void setProvider(String provider)
  {
    _provider = provider;
  }

  /**
   * Get the plug in ID.
   *
   * @return the plug in ID
   */
  public Id getPlugInId()
  {
    return _plugInId;
  }

  /**
   * Sets the plug in ID.
   *
   * @param plugInId the plug in ID
   */
  public void setPlugInId(Id plugInId)
  {
    _plugInId = plugInId;
  }

  /**
   * Sets the tags.
   *
   * @param tags The tags to set
   */
  public void setTags(List<Tag> tags){
    _tags = tags;
  }

  /**
   * Adds the given tag to the list of tags for this definition.
   *
   * @param tag The tag to add.
   */
  public void addTag(Tag tag){
    // The list is created lazily, so getTags() stays null until the first tag is added or a list
    // is set.
    if(_tags == null){
      _tags = new ArrayList<Tag>();
    }
    _tags.add(tag);
  }

  /**
   * Gets the tags.
   *
   * @return The list of tags
   */
  public List<Tag> getTags(){
    return _tags;
  }

  /**
   * Gets the list of tags as a String.
   *
   * @return The list of tags, comma separated
   */
  public String getTagsList(){
    // A single space is returned instead of an empty string when there are no tags.
    String emptyTag = " ";
    if(_tags == null || _tags.size() == 0){
      return emptyTag;
    }
    String resultString = null;
    try
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");

      // Null tags are skipped, and each value is folded into the running result with the localized
      // comma-separator pattern.
      for(Tag tag : _tags){
        if(tag != null){
          if(resultString == null){
            resultString = tag.getValue();
          }else{
            // The pattern receives the list built so far plus the next value, so "a", "b", "c"
            // becomes separator(separator(a, b), c).
            resultString = bundle.getString("common.list.separator.comma", resultString, tag.getValue());
          }
        }
      }
    }
    catch (MissingResourceException err)
    {
      // keep whatever has been joined so far
    }
    // If every tag was null, or the bundle failed before the first tag, the blank placeholder is
    // returned.
    if(resultString == null){
      return emptyTag;
    }else{
      return resultString;
    }
  }
  /**
   * Check if this report definition generates static formats only.
   *
   * @return true for static-only and false otherwise.
   */
  public boolean isStaticOnly()
  {
    // There is no null check on the provider lookup, so an unknown provider name fails here.
    ReportProvider provider = ReportProviderServiceFactory.getInstance().getProvider(getProvider());
    ReportProvider.Format supportedFormats[] = provider.getSupportedFormats(this);
    // A provider that reports no formats counts as static-only.
    for(ReportProvider.Format format : supportedFormats)
    {
      if(!format.isStaticFormat())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Gets the string from the report package's common bundle.
   *
   * @param key the key used to find the string in the bundle
   * @return the string obtained from the bundle, or the key itself if it is missing
   */
  private String getCommonBundleString(String key)
  {
    try
    {
      // Any missing bundle or key returns the key itself; other failures, such as an unknown
      // package, propagate to the caller.
      ReportPackage pkg = ReportPackageManagerFactory.getInstance().getPackage(getPackageName());
      // Uses the current user locale from the locale manager, so the result can differ from one
      // request to the next.
      ResourceBundle bundle = pkg.getCommonBundle(LocaleManagerFactory.getInstance().getLocale().getLocaleObject());
      return bundle.getString(key);
    }
    catch(MissingResourceException mre)
    {
      return key;
    }
  }
}
