package blackboard.platform.proxytool.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a proxy tool's server can be found and registered with: its base and registration URLs,
 * vendor and program codes, version, and content handles (the proxy-server locator XML). Two
 * values are equal when they name the same server, whatever their class.
 */
public class ProxyToolExportVO
{
  protected String baseUrl;
  protected String registrationUrl;
  protected String vendor;
  protected String program;
  protected String version;
  /**
   * The handle list starts empty, not null.
   */
  protected List<String> contentHandles = new ArrayList<String>();

  public ProxyToolExportVO()
  {
  }

  /**
   * A copy of another value.
   */
  public ProxyToolExportVO(ProxyToolExportVO base)
  {
    baseUrl = base.baseUrl;
    registrationUrl = base.registrationUrl;
    vendor = base.vendor;
    program = base.program;
    version = base.version;
    // The copy gets its own handle list, so adding to one value's handles leaves the other's
    // unchanged.
    contentHandles = new ArrayList<String>(base.contentHandles);
  }

  public String getBaseUrl()
  {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl)
  {
    this.baseUrl = baseUrl;
  }

  public String getRegistrationUrl()
  {
    return registrationUrl;
  }

  public void setRegistrationUrl(String registrationUrl)
  {
    this.registrationUrl = registrationUrl;
  }

  public String getVendor()
  {
    return vendor;
  }

  public void setVendor(String vendor)
  {
    this.vendor = vendor;
  }

  public String getProgram()
  {
    return program;
  }

  public void setProgram(String program)
  {
    this.program = program;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  /**
   * This is the live list; changes to it show in this value. The setter likewise keeps the given
   * list without copying it.
   */
  public List<String> getContentHandles()
  {
    return contentHandles;
  }

  public void setContentHandles(List<String> contentHandles)
  {
    this.contentHandles = contentHandles;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Any subclass can equal a base value, and null is never equal. The content handles take no
    // part in equality.
    if (!(obj instanceof ProxyToolExportVO))
    {
      return false;
    }
    ProxyToolExportVO o = (ProxyToolExportVO) obj;
    return same(baseUrl, o.baseUrl) && same(registrationUrl, o.registrationUrl) && same(vendor, o.vendor)
           && same(program, o.program) && same(version, o.version);
  }

  @Override
  public int hashCode()
  {
    // This hashes the same five fields equals compares, so equal values hash alike.
    return java.util.Objects.hash(baseUrl, registrationUrl, vendor, program, version);
  }

  private static boolean same(String a, String b)
  {
    return a == null ? b == null : a.equals(b);
  }
}
