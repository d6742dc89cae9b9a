/*
 * Contract for a pluggable course copy, export and import component registered under
 * EXTENSION_POINT. Usage classifies it as ALWAYS, CONFIGURABLE or EXACT, and CxComponentFactory
 * offers only CONFIGURABLE ones as configurable.
 */
package blackboard.platform.cx.component;

public abstract interface CxComponent
{
  /**
   * CxComponentFactory queries the registry with this same string literal, so the two must stay
   * equal.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.cxComponent";
  
  public abstract String getComponentHandle();
  
  public abstract String getApplicationHandle();
  
  public abstract String getName();
  
  public abstract Usage getUsage();
  
  public abstract void doCopy(CopyControl copyControl);
  
  public abstract void doExport(ExportControl exportControl);
  
  public abstract void doImport(GenericPackageEntry entry, ImportControl importControl);
  
  public static enum Usage
  {
    ALWAYS,  CONFIGURABLE,  EXACT;
    
    private Usage() {}
  }
}
