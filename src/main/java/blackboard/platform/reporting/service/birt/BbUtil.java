package blackboard.platform.reporting.service.birt;

import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.platform.alignments.AlignmentServiceExtension;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.service.ReportDefinitionDbLoader;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.birt.report.engine.api.IParameterSelectionChoice;

/**
 * BbUtil defines methods that can be called from BIRT by javascript.
 */
public class BbUtil {
	/**
	 * Matches "/sessions/" or "\sessions\" in either case, so Windows and Unix paths both match.
	 */
	private static final Pattern SESSION_DIR_PREFIX = Pattern.compile("[\\\\/]sessions[\\\\/]", Pattern.CASE_INSENSITIVE);
	private static final String HTML = "HTML";
	private static final String FORMAT_STR = "formatStr";
	private static final String SUBMIT = "Submit";
	private static final String TOP_SUBMIT = "top_Submit";
	private static final String REPORT_TYPE = "report_type";
	private static final String REPORT_DEF_ID = "report_def_id";
	private static final String RUN = "Run";
	private static final String COMMAND = "command";	

	private static final String ALIGNMENT_EXTENSION_POINT = "blackboard.platform.alignmentServiceExtension";
	private static final Log LOG = LogServiceFactory.getInstance();
	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by all BbUtil objects, so
	 * every use synchronizes on it.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
	
	private final BbLocale _locale;
	private final ParameterizedReport _pReport;
	private String _reportSubDirName;
	
	/**
	 * Access-ordered LinkedHashMap; once more than 100 entries are held, the least recently used
	 * one is evicted.
	 */
	private static class TranslatedStringCache extends LinkedHashMap<String,String>
	{
		private static final long serialVersionUID = 1L;
			private static final int SIZELIMIT = 100;
			protected TranslatedStringCache()
			{
				// With a load factor of 75 the table never grows past its initial capacity.
				super(SIZELIMIT, 75.0F, true);
			}
			@Override
			protected boolean removeEldestEntry(java.util.Map.Entry<String, String> eldest)
			{
				return size() > SIZELIMIT;
			}
		}
		/**
		 * The cache belongs to one instance and is not synchronized.
		 */
		private TranslatedStringCache _translatedStringCache = new TranslatedStringCache();
	
	public BbUtil(BbLocale locale, ParameterizedReport pReport, File outputDir) {
		_locale = locale;
		_pReport = pReport;
		_reportSubDirName = FileUtil.getFileName(outputDir.getPath());
	}

	/**
	 * Translates text with the appropriate bundle.
	 */
	public String translate(String bundle, Object key) {
		if (key == null) return "";
		return LocalizationUtil.getSafeBundleString(bundle, String.valueOf(key));
	}
	
	/**
	 * Translates the key from the appropriate bundle, falling back to defaultKey
	 * when the key is null or empty.
	 */
	public String translate(String bundle, Object key, Object defaultKey) {
		// A key whose string form is empty also falls back, for example "" or a blank value
		// object.
		if (key == null || StringUtil.isEmpty(String.valueOf(key))) {
			key = defaultKey;
		}
		return translate(bundle, key);
	}
	
	/**
	 * Formats a date or number based on the locale.
	 */
	public String format(Object value) {
		return String.valueOf(formatValue(value));
	}
	
	/**
	 * Formats the pattern with the specified value.
	 */
	public String format(String pattern, Object value) {
		return formatMessage(pattern, value);
	}

	/**
	 * Formats a string from a bundle with the specified value.
	 */
	public String format(String bundle, Object key, Object value) {
		String msg = translate(bundle, key);
		return formatMessage(msg, value);
	}
  
	/**
	 * Builds a URL that runs the named report with the given parameters.
	 */
	public String ceateReportUrl(String reportNameKey, Collection<IParameterSelectionChoice> parameters)
	{
		// Without a request context there is no URL to build, so null is returned.
		if ((_pReport == null) || 
				(_pReport.getServletPath() == null))
		{
			return null;
		}

		String url = _pReport.getRequestURL();
		try
		{
			url = UrlUtil.addParameterToUrl(url, COMMAND, RUN, false);
			ReportDefinition rptDef = ReportDefinitionDbLoader.Default.getInstance().loadByName(reportNameKey, null);
			url = UrlUtil.addParameterToUrl(url, REPORT_DEF_ID, rptDef.getId().getExternalString(), false);
			String reportType = _pReport.getReportType();
			url = UrlUtil.addParameterToUrl(url, REPORT_TYPE, reportType, false);
			url = UrlUtil.addParameterToUrl(url, TOP_SUBMIT, SUBMIT, false);	
			url = UrlUtil.addParameterToUrl(url, FORMAT_STR, HTML, false);

			// Parameter values are cast to String, so every choice value must be a String; '#' in
			// labels is escaped so it does not start a URL fragment.
			for (IParameterSelectionChoice param : parameters)
			{
				String strValue = (String)param.getValue();
				String label = StringUtil.replace(param.getLabel(), "#", "%23");
				url = UrlUtil.addParameterToUrl(url, label, strValue, false);
			}			
			return url;
		}
		catch (PersistenceException e)
		{
			LOG.logDebug(e.getMessage(), e);
			// A lookup failure for the named definition is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Return subdirectory name where reports will be saved
	 * @return String - output directory name
	 */
	public String getReportSubDirName()
	{
		return _reportSubDirName;
	}
	
	private String formatMessage(String msg, Object value) 
	{
		try 
		{		
			return MessageFormat.format(msg, formatValues(value));
		}
		catch (Throwable t) 
		{
			LOG.logDebug(t.getMessage(), t);
			return msg;
		}
	}
	
	private Object[] formatValues(Object value) 
	{
		Object[] ret;
		// Only object arrays are spread into arguments; a primitive array fails the cast, and
		// formatMessage then returns the pattern.
		if (value != null && value.getClass().isArray()) {
			Object[] values = (Object[])value;
			ret = new Object[values.length];
			for (int i = 0; i < values.length; i++) {
				ret[i] = formatValue(values[i]);
			}
		}
		else {
			ret = new Object[] {formatValue(value)};
		}
		return ret; 
	}
	
	private Object formatValue(Object value) 
	{
		if (value == null) return "";
		
		// Without a locale, dates and numbers pass through unformatted.
		if (_locale != null) {
			if (value instanceof Date) {
				return _locale.formatDate((Date)value);
			}
			if (value instanceof Number) {
				// Numbers are widened to double before formatting.
				return _locale.formatNumber(((Number)value).doubleValue());
			}
		}
		return value;
	}

	
	/**
	 * Takes in an sql.Date parameter and increments that date by the specified 
	 * number of days, then returns the adjusted date as a string. A null date
	 * is treated as the current date.
	 * 
	 * @return String  representing the adjusted date
	 */
	public String incrementDateParameter(java.sql.Date inDate, int incrementValue)
	{
	  String formatted = "";
	  Date jDate;
	  if (inDate != null)
	  {
	    jDate = new Date(inDate.getTime());
	  }
	  else
	  {
	    jDate = new Date();
	  }
	  Calendar cal = new GregorianCalendar();
    cal.setTime(jDate);
    // Example: 01/30/2024 with increment 2 gives 02/01/2024; negative values move backwards.
    cal.add(Calendar.DATE, incrementValue);
    
    synchronized (sdf)
    {
      formatted = sdf.format(cal.getTime());
    }
    return formatted;
	}
	
	/**
	 * Formats a given sql.Date to a string using the defined date formatter
	 */
	public String formatDate(java.sql.Date inDate)
	{
	  String formatted = "";
	  
	  synchronized (sdf)
	  {
	    formatted = sdf.format(inDate);
	  }
	  return formatted;
	}
	
	/**
	 * Returns a translated string corresponding to the DataType label key. 
	 * 
	 * @param typeLabel Label key against which resource bundle will be defined.
	 * @return String bundled resource defined for typeLabel, if one has been assigned. If not, returns typeLabel.
	 */
	public String translateContentType(String typeLabel)
	{
		// A translation differing from the label counts as found; an unchanged label means the
		// bundle has none.
		String translatedTypeName = translate("lrn_standard_reports", typeLabel);
    if (!translatedTypeName.equals(typeLabel))
    {
      return translatedTypeName;
    }
		
		BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
		// The key includes the locale so each language keeps its own cached translation.
		String cacheKey = typeLabel + locale.getLocale();
		translatedTypeName = _translatedStringCache.get(cacheKey);
		if (translatedTypeName != null)
		{
			return translatedTypeName;
		}
				
		//Get all alignment extension services
  	Collection<AlignmentServiceExtension> extensionService = ExtensionRegistryFactory.getInstance().getExtensions(ALIGNMENT_EXTENSION_POINT);
		
		Iterator<AlignmentServiceExtension> it = extensionService.iterator();
		while (it.hasNext())
		{
			AlignmentServiceExtension extension = it.next();
			//Capture assignable datatypes from each extension -- test against typeLabel
			for (DataType assignableDataType : extension.getSupportedDataTypes())
    	{
    		if (assignableDataType.toString().equals(typeLabel))
    		{
    			translatedTypeName = extension.translateContentType(assignableDataType);
    			// Only non-null extension translations are cached; the first matching extension
    			// wins.
    			if (translatedTypeName != null)
    			{
    				_translatedStringCache.put(cacheKey, translatedTypeName);
    				return translatedTypeName;
    			}
    		}
    	}
		}
		return typeLabel;
	}
	
	/**
	 * Determines whether this string contains a path to an expanded sessions directory
	 * and returns a URL from within the sessions directory to reference the resource.
	 * If it isn't a session directory path, an IllegalArgumentException is thrown since
	 * the logic to handle special adjustments is only valid for things within the bb 
	 * sessions directory.
	 * 
	 * @throws IllegalArgumentException
	 */
	public String createUrlForSessionPath(String path)
	{
		if (StringUtil.isEmpty(path))
		{
			throw new IllegalArgumentException(path);
		}
		
		Matcher matcher = SESSION_DIR_PREFIX.matcher(path);
		if (!matcher.find())
		{
			throw new IllegalArgumentException(path);
		}
		// Everything before the sessions segment is dropped and backslashes become slashes, so
		// "C:\x\Sessions\a\b.png" gives "/Sessions/a/b.png".
		path = StringUtil.replace(path.substring(matcher.start()), "\\", "/");

		return UrlUtil.calculateFullUrl(path, _pReport.getServerName());
	}
}
