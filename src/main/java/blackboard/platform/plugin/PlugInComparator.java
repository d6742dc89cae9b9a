/*
 * Orders PlugIn objects by one field chosen when the comparator is built: name or vendor name
 * through the default Collator, version through Version.compare, or status, deploy type and
 * default-on state through fixed ranks. For the enum fields each value is mapped to a small
 * integer and the two integers are compared, giving -1, 0 or 1.
 */
package blackboard.platform.plugin;

import java.text.Collator;
import java.util.Comparator;

public class PlugInComparator implements Comparator<PlugIn>
{
  public static final int MODE_NAME = 0;
  public static final int MODE_AVAILABILITY = 1;
  public static final int MODE_VERSION = 2;
  public static final int MODE_VENDOR = 3;
  public static final int MODE_WEBAPP_TYPE = 4;
  public static final int MODE_DEFAULT_ON = 5;

  /* don't get excited, these aren't the only possible return values for comparisons */
  static final int LESS_THAN=-1;
  static final int EQUALS=0;
  static final int GREATER_THAN=1;
  
  /**
   * Fixed at construction; a value outside MODE_NAME through MODE_DEFAULT_ON falls through to name
   * order.
   */
  int _mode;
  Collator _collator = Collator.getInstance();

  public PlugInComparator(int mode)
  {
    _mode = mode;
  }

  public int compare(PlugIn pinOne,
                     PlugIn pinTwo)
  {
    int result = -1;

    switch (_mode)
    {
    case MODE_NAME:
    default:
      // Compares names from getName, which may be bundle text, so the order can differ once a
      // default locale is set.
      result = _collator.compare(pinOne.getName(), pinTwo.getName());
      break;
    case MODE_AVAILABILITY:
      result = compareStatus( pinOne.getStatus(), pinTwo.getStatus());
      break;
    case MODE_VERSION:
      result = pinOne.getVersion().compare(pinTwo.getVersion());
      break;
    case MODE_VENDOR:
      result = _collator.compare(pinOne.getVendorName(), pinTwo.getVendorName());
      break;
    case MODE_WEBAPP_TYPE:
      result = compareWebAppType( pinOne.getDeployType(), pinTwo.getDeployType());
      break;
    case MODE_DEFAULT_ON:
      result = compareDefaultOn( pinOne.getDefaultOn(), pinTwo.getDefaultOn());
      break;
    }
    return result;
  }

  int compareStatus(PlugIn.Status sOne,
                    PlugIn.Status sTwo)
  {
    int one = statusToOrdinal( sOne );
    int two = statusToOrdinal( sTwo );

    if ( one < two )
    {
      return LESS_THAN;
    }
    else if ( one == two )
    {
      return EQUALS;
    }

    return GREATER_THAN;
  }

  int compareDefaultOn(PlugIn.DefaultOn dOne,
                    PlugIn.DefaultOn dTwo)
  {
    int one = defaultToOrdinal( dOne );
    int two = defaultToOrdinal( dTwo );

    if ( one < two )
    {
      return LESS_THAN;
    }
    else if ( one == two )
    {
      return EQUALS;
    }

    return GREATER_THAN;
  }

  int compareWebAppType(PlugIn.DeployType tOne,
                        PlugIn.DeployType tTwo)
  {
    int one = webAppTypeToOrdinal( tOne );
    int two = webAppTypeToOrdinal( tTwo );

    if ( one < two )
    {
      return LESS_THAN;
    }
    else if ( one == two )
    {
      return EQUALS;
    }

    return GREATER_THAN;
  }

  /**
   * Ranks AVAILABLE 1, UNAVAILABLE 2 and every other value, including INACTIVE, CORRUPT and null,
   * 3; so an available plug-in sorts before an inactive one and inactive ties with corrupt.
   */
  int statusToOrdinal(PlugIn.Status stat)
  {
    if ( PlugIn.Status.AVAILABLE == stat)
    {
      return 1;
    }
    else if ( PlugIn.Status.UNAVAILABLE == stat)
    {
      return 2;
    }

    return 3;
  }

  /**
   * AVAILABLE ranks 1, UNAVAILABLE 2, and anything else, including null, 3.
   */
  int defaultToOrdinal(PlugIn.DefaultOn stat)
  {
    if ( PlugIn.DefaultOn.AVAILABLE == stat)
    {
      return 1;
    }
    else if ( PlugIn.DefaultOn.UNAVAILABLE == stat)
    {
      return 2;
    }

    return 3;
  }

  /**
   * JAVA_WEBAPP ranks 0, NET_WEBAPP 1, JAVA_EXT_WEBAPP 2; any other value, including null, also
   * ranks 0 and so ties with JAVA_WEBAPP.
   */
  int webAppTypeToOrdinal(PlugIn.DeployType type)
  {
    if ( PlugIn.DeployType.JAVA_WEBAPP == type)
    {
      return 0;
    }
    else if ( PlugIn.DeployType.NET_WEBAPP == type)
    {
      return 1;
    }
    else if ( PlugIn.DeployType.JAVA_EXT_WEBAPP == type)
    {
      return 2;
    }

    return 0;
  }
}
