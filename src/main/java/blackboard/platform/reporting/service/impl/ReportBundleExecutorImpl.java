package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.reporting.BundleParameters;
import blackboard.platform.reporting.BundledReportDefinition;
import blackboard.platform.reporting.ParameterValue;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportBundle;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportDefinitionParameterValue;
import blackboard.platform.reporting.ReportSet;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.prompt.Prompt;
import blackboard.platform.reporting.prompt.impl.MultiOptionPrompt;
import blackboard.platform.reporting.service.BundleAssociationHelper;
import blackboard.platform.reporting.service.BundleAssociationManager;
import blackboard.platform.reporting.service.BundleAssociationManagerFactory;
import blackboard.platform.reporting.service.BundledReportDefinitionManagerFactory;
import blackboard.platform.reporting.service.ReportBundleExecutor;
import blackboard.platform.reporting.service.ReportBundleManager;
import blackboard.platform.reporting.service.ReportBundleManagerFactory;
import blackboard.platform.reporting.service.ReportDefinitionManagerFactory;
import blackboard.platform.reporting.service.ReportManagerFactory;
import blackboard.platform.reporting.service.ReportParameterizerFactory;
import blackboard.platform.reporting.service.ReportScheduler;
import blackboard.platform.reporting.service.ReportSchedulerFactory;
import blackboard.platform.reporting.service.ReportSetManagerFactory;
import blackboard.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Executor for a report bundle that actually runs the reports in the bundle.
 *
 */
public class ReportBundleExecutorImpl implements ReportBundleExecutor
{
  /* 
   * (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportBundleExecutor#execute(blackboard.platform.reporting.service.ReportBundleExecutor.ExecutionContainer)
   */
  @Override
  public Results execute(ExecutionContainer container) throws ReportingException
  {
    // A bad container fails here, before any report definitions are loaded or any report set is
    // created.
    validateContainer(container);
    
    BundleExecutor executor = new BundleExecutor(container);
    executor.run();
    
    Results results = executor.getResults();
    // The last run date is stamped only if at least one report was attempted; a bundle whose
    // definitions matched nothing keeps its old date.
    if ((results.getSuccessCount() > 0) || (results.getFailedCount() > 0))
    {
      //update bundle's last run date
      try
      {
        ReportBundleManager mgr = ReportBundleManagerFactory.getInstance();
        
        // The bundle is loaded again by id, and only the date is changed on that fresh copy, so
        // unsaved changes on the container's instance are never written back.
        ReportBundle bundle = mgr.loadById(container.getReportBundle().getId());
        bundle.setLastRunDate(Calendar.getInstance());
        mgr.save(bundle);
      }
      catch (ReportingException re)
      {
        String msg = "Unable to update the last run date of a report bundle.";
        LogServiceFactory.getInstance().logError(msg, re);
      }
    }
    
    return results;
  }

  /* 
   * (non-Javadoc)
   * @see blackboard.platform.reporting.service.ReportBundleExecutor#executeForAssociation(blackboard.persist.Id)
   */
  @Override
  public Results executeForAssociation(Id associatedElementId) throws ReportingException
  {
    // These running totals are summed over every association for the element.
    Results fullResults = new Results(0, 0);
    
    BundleAssociationManager mgr = BundleAssociationManagerFactory.getInstance();
    List<BundleAssociation> assocs = mgr.loadAllByAssociatedElementId(associatedElementId, true, true);
    
    for (BundleAssociation assoc : assocs)
    {
      // A ReportingException from one association, such as a bundle that cannot be loaded, stops
      // the loop, and later associations are not run.
      Results results = execute(buildContainerFromAssociation(assoc));
      fullResults = new Results(fullResults.getSuccessCount() + results.getSuccessCount(),
                                fullResults.getFailedCount() + results.getFailedCount());
    }
    
    return fullResults;
  }
  
  /**
   * Validates the container for minimum level requirements.  Throws a ReportingException
   * if validation fails.
   * 
   * @param container The container.
   * @throws ReportingException If container is not valid.
   */
  private void validateContainer(ExecutionContainer container) throws ReportingException
  {
    boolean bValid = false;
    
    // The container needs a bundle, a non-empty report set name and archive info with a valid work
    // context id. The archive owner is not checked here, but BundleExecutor reads it when it
    // builds the report set.
    if ((container.getReportBundle() != null) &&
        (StringUtil.notEmpty(container.getReportSetName())) &&
        (container.getArchiveInfo() != null))
    {
      ArchiveInfo archiveInfo = container.getArchiveInfo();
      if (Id.isValid(archiveInfo.getWorkCtxId()))
      {
        bValid = true;
      }
    }
    
    if (!bValid)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      throw new ReportingException(bundle.getString("runbundle.invalid.container"));
    }
  }
  
  /**
   * Builds an execution container from a bundle association.
   * 
   * @param assoc Bundle association to build from.
   * @return Container.
   * @throws ReportingException If the associated bundle can't be loaded.
   */
  private ExecutionContainer buildContainerFromAssociation(BundleAssociation assoc) throws ReportingException
  {
    ReportBundle reportBundle = ReportBundleManagerFactory.getInstance().loadById(assoc.getBundleId());
    
    ArchiveInfo archiveInfo = new ArchiveInfo();
    archiveInfo.setNameRoot(assoc.getArchiveNameRoot());
    archiveInfo.setDescription(assoc.getArchiveDescription());
    archiveInfo.setOwner(assoc.getArchiveOwner());
    archiveInfo.setPublic(assoc.getArchiveIsPublic());
    archiveInfo.setSecure(assoc.getArchiveIsSecure());
    archiveInfo.setTags(assoc.getTags());
    
    BundleAssociationHelper helper = BundleAssociationHelper.getInstance(assoc);
    // The work context comes from the associated element through the helper, not from the bundle
    // itself.
    archiveInfo.setWorkCtxId(helper.getWorkCtxIdForAssociatedElement());
    
    ExecutionContainer container =
      new ExecutionContainer(reportBundle, assoc.getParameters(), assoc.getReportSetName(),
                             archiveInfo);
    return container;
  }
  
  //----------------------------------------------------------------------------------------------
  //------------------------- INTERNAL CLASS: helper for executing the bundle --------------------
  //----------------------------------------------------------------------------------------------
  private static class BundleExecutor
  {
    private ExecutionContainer _container = null;
    private int _successCount = 0;
    private int _failedCount = 0;
    private ReportSetBuilder _reportSetBuilder = null;
    /**
     * The format is fixed at 15 characters, so the date part of a name is always 16 characters
     * including its leading underscore.
     */
    private final SimpleDateFormat _sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
    
    /**
     * Constructor.
     * @param container The container to execute.
     */
    public BundleExecutor(ExecutionContainer container)
    {
      _container = container;
      // The set is only described here; ReportSetBuilder does not create it until the first report
      // is saved.
      _reportSetBuilder = new ReportSetBuilder(container.getReportSetName(), container.getArchiveInfo().getOwner());
    }

    /**
     * Entry point into executing the bundle.
     */
    public void run()
    {
      ReportBundle reportBundle = _container.getReportBundle();

      //get available report definitions based on the bundle's type and WorkCtx Id
      List<ReportDefinition> availableRepDefs = ReportDefinitionManagerFactory.getInstance().loadAvailable(reportBundle.getType(), reportBundle.getWorkCtxId());
      
      //get report definitions in the bundle
      List<BundledReportDefinition> bundledRepDefs = BundledReportDefinitionManagerFactory.getInstance().loadByBundleId(reportBundle.getId(), true);
      
      //run the intersection of the report definitions
      for (ReportDefinition reportDef : availableRepDefs)
      {
        //find the report bundle definition
        BundledReportDefinition bundledRepDef = null;
        
        // A definition runs only if it is both available for the bundle's type and work context
        // and part of the bundle. Run order follows the available list.
        for (BundledReportDefinition currentBundledRepDef : bundledRepDefs)
        {
          if (currentBundledRepDef.getDefinitionId().equals(reportDef.getId()))
          {
            bundledRepDef = currentBundledRepDef;
            break;
          }
        }
        
        if (bundledRepDef != null)
        {
          dealWithReportDefinition(reportDef, bundledRepDef);
        }
      }
    }
    
    /**
     * Method to get the results.
     * @return The results.
     */
    public Results getResults()
    {
      return new Results(_successCount, _failedCount);
    }
    
    /**
     * Helper method to deal with individual report definitions.
     * @param reportDef The report definition.
     * @param bundledRepDef The bundled report definition that corresponds to the report definition.
     * @throws ReportingException Underlying or DB issue.
     */
    private void dealWithReportDefinition(ReportDefinition reportDef, BundledReportDefinition bundledRepDef) throws ReportingException
    {
      //build list of all parameters for the report from both the container and the bundled report
      List<ParameterValue> allParams = buildAllParametersForReport(bundledRepDef, _container);
      
      //get list of single value parameters from the list above
      List<ParameterValue> singleValueParams = new ArrayList<ParameterValue>();
      
      //get list of multi-values parameters that likely required report definition for the parameter values
      List<String> allValuesParams = new ArrayList<String>();
      
      //run through all params and fill the above list
      for (ParameterValue parameter : allParams)
      {
        // A null type means the value is a literal and is set once. A type of AllValues means the
        // report is repeated for every option. Any other type aborts with a RuntimeException.
        BundleParameters.Type type = BundleParameters.Type.fromValue(parameter.getValue());
        
        if (type != null)
        {
          switch (type)
          {
            case AllValues:
            {
              allValuesParams.add(parameter.getName());
              break;
            }
            
            default:
            {
              throw new RuntimeException("Invalid parameter value provided");
            }
          }
        }
        else
        {
          singleValueParams.add(parameter);
        }
      }
      
      //create the report parameterizer
      ParameterizedReport pReport = ReportParameterizerFactory.getInstance().createBasic(reportDef);
      // Fixed values are applied once. The all-values loop below reuses the same pReport and
      // overwrites only the parameters in the current combination.
      for (ParameterValue parameter : singleValueParams)
      {
        pReport.getParameters().setValue(parameter.getName(), parameter.getValue());
      }
      
      //run the report(s)
      if (allValuesParams.size() == 0)
      {
        //only one report to create
        runReport(reportDef, pReport, bundledRepDef);
      }
      else
      {
        //create as many reports as needed based on the need for all values
        AllOptionsHandler handler = new AllOptionsHandler(reportDef, allValuesParams);
        
        // One report runs per combination. For example, two all-values parameters with 2 and 3
        // options give 6 reports.
        while (handler.hasMoreOptions())
        {
          handler.applyNextOption(pReport);
          runReport(reportDef, pReport, bundledRepDef);
        }
      }
    }
    
    /**
     * Builds a list of all the parameters for the report.  This list takes into account the parameters
     * in the bundled report definition parameters as well as any parameters originating in the
     * container for this execution.
     * 
     * @param bundledRepDef The bundled report definition.
     * @param container The containing holding the execution parameters.
     * @return The list of parameters that exclude parameters that should be deferred.
     */
    private List<ParameterValue> buildAllParametersForReport(BundledReportDefinition bundledRepDef, ExecutionContainer container)
    {
      //use map to quickly merge values
      HashMap<String, ParameterValue> map = new HashMap<String, ParameterValue>();
      
      //add any parameter values from the bundled report definition
      if (bundledRepDef.getParameters() != null)
      {
        // Deferred parameters are dropped before merging, so they never reach the report.
        List<ParameterValue> filteredList = BundleParameters.filterDefer(bundledRepDef.getParameters());
        
        for (ParameterValue parameter : filteredList)
        {
          map.put(parameter.getName(), parameter);
        }
      }
      
      //add any parameter values from the container that belong to this report definition
      List<ReportDefinitionParameterValue> additionalParams = container.getAdditionalParameters();
      if (additionalParams != null)
      {
        for (ReportDefinitionParameterValue parameter : additionalParams)
        {
          // Container values are put after bundled ones, so a container value replaces the bundled
          // value of the same name, but only for this definition.
          if (parameter.getReportDefinitionId().equals(bundledRepDef.getDefinitionId()))
            map.put(parameter.getName(), parameter);
        }
      }
      
      //build list based on map
      List<ParameterValue> allParams = new ArrayList<ParameterValue>();
      // The order comes from HashMap iteration and is unspecified. Values are applied by name, so
      // order does not matter.
      for (String key : map.keySet())
      {
        allParams.add(map.get(key));
      }
      
      return allParams;
    }
    
    /**
     * Runs the parameterized report and saves the report to the current report set.
     * @param reportDef The report definition.
     * @param pReport The parameterized report.
     * @param bundledRepDef The bundled report definition.
     * @throws ReportingException Underlying or DB issue.
     */
    private void runReport(ReportDefinition reportDef, ParameterizedReport pReport, BundledReportDefinition bundledRepDef) throws ReportingException
    {
      // A report that is not executable counts as a failure and is neither scheduled nor saved.
      if (pReport.isExecutable())
      {
        ReportScheduler scheduler = ReportSchedulerFactory.getInstance();
        // An exception thrown while creating the scheduled report is not caught here and ends the
        // whole run.
        Report report = scheduler.createScheduledReport(pReport);
        
        try
        {
          saveReport(reportDef, report, bundledRepDef);
          _successCount++;
        }
        catch (ReportingException re)
        {
          // A save failure is counted but not rethrown, so the remaining reports still run.
          _failedCount++;
        }
      }
      else
      {
        _failedCount++;
      }
    }
    
    /**
     * Saves the report to the currently active report set.  The report is saved along wtih any
     * necessary meta data
     * 
     * @param reportDef
     * @param report
     * @param bundledRepDef
     * @throws ReportingException
     */
    private void saveReport(ReportDefinition reportDef, Report report, BundledReportDefinition bundledRepDef) throws ReportingException
    {
      //update report object with required infomation
      report.setFormat(bundledRepDef.getFormat());
      // Format and brand come from the bundled definition. Name, owner, visibility and tags come
      // from the execution's archive info.
      report.setReportBrandId(bundledRepDef.getBrandId());
      
      //update report with archive relevant information
      ArchiveInfo archiveInfo = _container.getArchiveInfo();
      
      report.setName(buildReportName(reportDef));
      report.setDescription(archiveInfo.getDescription());
      report.setReportOwner(archiveInfo.getOwner());
      report.setIsPublic(archiveInfo.isPublic());
      report.setIsSecure(archiveInfo.isSecure());
      report.setWorkContextId(archiveInfo.getWorkCtxId());
      report.setTags(archiveInfo.getTags());
      
      //save the report and add it to the report set
      ReportManagerFactory.getInstance().save(report, report.getTags(), report.getParameters());
      // The report must be saved first so that it has an id to add to the set.
      _reportSetBuilder.addReportToSet(report);
    }
    
    /**
     * Constructs the name for the report to save.
     * @param reportDef Report definition needed.
     * @return Name of report.
     */
    private String buildReportName(ReportDefinition reportDef)
    {
      //root
      ArchiveInfo archiveInfo = _container.getArchiveInfo();
      String root = archiveInfo.getNameRoot();
      // With no name root, the report set name is used, cut to 99 characters plus an underscore,
      // so the root is at most 100 characters.
      if (StringUtil.isEmpty(root))
      {
        //truncate archive set name leaving room for underscore
        root = StringUtil.truncate(_container.getReportSetName(), 99, false) + "_";
      }
      
      //date portion
      String date = "_" + _sdf.format(Calendar.getInstance().getTime());
      //sequence portion
      String counter = String.format("_%03d", _successCount + _failedCount + 1);

      //compute how much room is left for the report definition name
      int partsLen = root.length() + date.length() + counter.length();
      // The definition name fills the rest of a 255-character budget. For example, a 7-character
      // root, the 16-character date and the 4-character counter "_003" leave 228 characters for
      // it. The counter counts every report attempted in this run, including failures, and grows
      // past 4 characters after 999.
      String reportName = StringUtil.truncate(reportDef.getName(), 255 - partsLen);

      // The name takes the form root, definition name, "_" date, "_" sequence.
      return root + reportName + date + counter;
    }
  }
  
  
  //----------------------------------------------------------------------------------------------
  //------------------------- INTERNAL CLASS: helper class for building report sets -------------
  //----------------------------------------------------------------------------------------------
  private static class ReportSetBuilder
  {
    String _setName = null;
    String _setOwner = null;
    Id _setId = null;
    
    /**
     * Constructor.
     */
    public ReportSetBuilder(String setName, String setOwner)
    {
      _setName = setName;
      _setOwner = setOwner;
    }

    /**
     * Add a report to the set, creating the set if needed.
     */
    public void addReportToSet(Report report)
    {
      if (_setId == null)
      {
        ReportSet set = new ReportSet();
        set.setName(_setName);
        set.setOwner(_setOwner);
        
        // The set is saved once, and its id is reused for every later report in this execution.
        ReportSetManagerFactory.getInstance().save(set);
        _setId = set.getId();
      }
      
      ReportSetManagerFactory.getInstance().addReportToSet(_setId, report.getId());
    }
  }

  
  //----------------------------------------------------------------------------------------------
  //------------------------- INTERNAL CLASS: class for handling all-values options -------------
  //----------------------------------------------------------------------------------------------
  private static class AllOptionsHandler
  {
    List<ParameterOptions> _options = new ArrayList<ParameterOptions>();
    int[][] _possibleCombinations = null;
    int currentIndex = 0;

    /**
     * Constructor.
     * 
     * @param reportDef The base report definition.
     * @param params Names of the parameters that should take all of their values.
     */
    public AllOptionsHandler(ReportDefinition reportDef, List<String> params)
    {
      //gather options together for each parameter
      ParameterizedReport pReport = ReportParameterizerFactory.getInstance().parameterize(reportDef, null);
      for (Prompt prompt : pReport.getPrompts())
      {
        // A requested parameter whose prompt is not multi-option, or has no options, is silently
        // left out. If none remain, there is one empty combination and the report runs once.
        if (prompt.isMultiOption() && params.contains(prompt.getName()))
        {
          MultiOptionPrompt moPrompt = (MultiOptionPrompt)prompt;
          Map<String, String> moPromptOptions = moPrompt.getOptions();
          
          if ((moPromptOptions != null) && (moPromptOptions.size() > 0))
          {
            Option[] options = new Option[moPromptOptions.size()];
            int i = 0;
            
            // Option order follows the prompt's map iteration, which also sets the order of the
            // reports run.
            for (String key : moPromptOptions.keySet())
            {
              options[i++] = new Option(moPromptOptions.get(key));
            }
            
            _options.add(new ParameterOptions(prompt.getName(), options));
          }
        }
      }
      
      //get possible permutations
      int[] numOptions = new int[_options.size()];
      for (int i=0; i<numOptions.length; i++)
      {
        numOptions[i] = _options.get(i).getOptionsCount();
      }
      
      calculateAllPossibleCombos(numOptions);
    }
    
    /**
     * Indicates if there are more options to be used.
     * 
     * @return True if more, false otherwise.
     */
    public boolean hasMoreOptions()
    {
      return (currentIndex < _possibleCombinations.length);
    }
    
    /**
     * Applies the next option to the report
     * @param pReport
     */
    public void applyNextOption(ParameterizedReport pReport)
    {
      // Each call consumes one row. Callers must check hasMoreOptions first, or the array index
      // goes out of bounds.
      int[] combo = _possibleCombinations[currentIndex++];
      for (int i=0; i<combo.length; i++)
      {
        ParameterOptions po = _options.get(i);
        pReport.getParameters().setValue(po.getName(), po.getValue(combo[i]));
      }
    }
    
    /**
     * Code to help calculate all possible combinations needed.
     * 
     * @param maxNumbers A list of max numbers where each position is independent of the
     * other, e.g. the max number at index 0 would be the highest number generated in every
     * value pulled at index 0, and so forth and so on.
     */
    private void calculateAllPossibleCombos(int[] maxNumbers)
    {
      final int maxNumbersLength = maxNumbers.length;
      
      // figure out how many possible combinations there are
      int numPossible = 1;
      // The row count is the product of the option counts. With no columns it stays 1.
      for (int i = 0; i < maxNumbersLength; i++)
      {
        numPossible *= maxNumbers[i];
      }
      
      // allocate a matrix that is capable of storing all the possible combinations
      _possibleCombinations = new int[numPossible][maxNumbersLength];

      // fill in all possible combos for the maxNumbers, one column at a time
      int nMultiplier = 1;
      // Each column repeats each value as many times as the product of the counts before it. For
      // {2,3}, column 0 is 1,0,1,0,1,0 and column 1 is 2,2,1,1,0,0, which covers all 6 pairs.
      for (int i = 0; i < maxNumbersLength; i++)
      {
        fillColumn(maxNumbers[i], i, nMultiplier);
        nMultiplier *= maxNumbers[i];
      }
    }

    /**
     * Method for filling a column within the allocated solution matrix, solely a way to
     * break out code sections for clarity.
     * 
     * @param maxValue The maximum value that will be stored in the numbers
     * @param columnIndex The current column within the solution array being filled
     * @param numRecurring The number of times each number should be repeated before proceeding
     */
    private void fillColumn( int maxValue, int columnIndex, int numRecurring )
    {
      int baseIndex = 0;
      
      // Values are written in descending order. The rows divide evenly because the row count is a
      // multiple of maxValue times numRecurring.
      while ( baseIndex < _possibleCombinations.length )
      {
        for( int i = maxValue - 1; i >= 0; i-- )
        {
           // fill in numRecurring instances of the number
           for( int j = 0; j < numRecurring; j++ )
           {
             _possibleCombinations[baseIndex + j][columnIndex] = i;
           }
           // increment the baseIndex
           baseIndex += numRecurring;
        }
       
      }
    }
  }
  
  //----------------------------------------------------------------------------------------------
  //------------------------- INTERNAL CLASS: class use by AllOptionsHandler --------------------
  //----------------------------------------------------------------------------------------------
  private static class ParameterOptions
  {
    String _name = null;
    Option[] _options = null;
    
    public ParameterOptions(String name, Option[] options)
    {
      _name = name;
      _options = options;
    }
    
    public String getName()
    {
      return _name;
    }
    
    public String getValue(int index)
    {
      return _options[index].getValue();
    }
    
    public int getOptionsCount()
    {
      return _options.length;
    }
  }
  
  //----------------------------------------------------------------------------------------------
  //------------------------- INTERNAL CLASS: class use by ParameterOptions ---------------------
  //----------------------------------------------------------------------------------------------
  private static class Option
  {
    private String _value = null;
    
    public Option(String value)
    {
      _value = value;
    }
    
    public String getValue()
    {
      return _value;
    }
  }
  
}
