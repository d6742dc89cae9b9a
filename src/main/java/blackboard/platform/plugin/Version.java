package blackboard.platform.plugin;

import java.util.StringTokenizer;

/**
 * An object representing a plug-in version.
 *
 */
public class Version
{
  /**
   * The major portion of the version.
   */
  int _major;

  /**
   * The minor portion of the version.
   */
  int _minor;

  /**
   * The patch portion of the version.
   */
  int _patch;

  /**
   * The build portion of the version.
   */
  int _build;

  /**
   * Denotes greater than.
   */
  public static final int GREATER_THAN = 1;

  /**
   * Denotes less than.
   */
  public static final int LESS_THAN = -1;

  /**
   * Denotes equivalent.
   */
  public static final int EQUALS = 0;

  /**
   * Denotes uninitialized or garbage.
   */
  public static final int UNDEFINED = -1;


  /**
   * The version string delimiter.
   */
  public static final String DELIMITER = ".";

  /**
   * Constructs a <code>Version</code> with <code>UNDEFINED</code> build.
   * @param maj The major version.
   * @param min The minor version.
   * @param p The patch version.
   */
  public Version(int maj, int min, int p)
  {
    this(maj, min, p, UNDEFINED);
  }

  /**
   *
   * @param maj
   * @param min
   * @param p
   * @param b
   */
  public Version(int maj, int min, int p, int b)
  {
    _major = maj;
    _minor = min;
    _patch = p;
    _build = b;
  }

  /**
   * @return Returns the major version.
   */
  public int getMajor()
  {
      return _major;
  }

  /**
   * @return Returns the minor version.
   */
  public int getMinor()
  {
      return _minor;
  }

  /**
   * @return Returns the patch version.
   */
  public int getPatch()
  {
      return _patch;
  }

  /**
   * @return Returns the build version.
   */
  public int getBuild()
  {
      return _build;
  }

  /**
   * @return Returns the full version string.
   */
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append(String.valueOf(_major));
    buf.append(DELIMITER);
    buf.append(String.valueOf(_minor));

    // The build is printed only when a patch is present. For example, Version(9, 1, UNDEFINED, 7)
    // prints "9.1" and the build is lost.
    if (_patch != UNDEFINED)
    {
      buf.append(DELIMITER);
      buf.append(String.valueOf(_patch));

      if (_build != UNDEFINED)
      {
        buf.append(DELIMITER);
        buf.append(String.valueOf(_build));
      }
    }
    return buf.toString();
  }

  /**
   * Compare this against a Version object's parts to determine which is
   * greater.  Patch and build parts are only compared when both sides
   * define them.
   * @param v Version to compare against
   * @return LESS_THAN, GREATER_THAN or EQUALS relative to the given version
   */
  public int compare(Version v)
  {
    int result;

    if (_major == v._major)
    {
      if (_minor == v._minor)
      {
        // An undefined patch on either side matches any patch. For example, 9.1 equals 9.1.3, so
        // compare does not give a strict ordering.
        if (_patch != v._patch && _patch != UNDEFINED && v._patch != UNDEFINED)
        {
          if (_patch < v._patch)
            result = LESS_THAN;
          else
            result = GREATER_THAN;
        }
        else if (_build != v._build && _build != UNDEFINED && v._build != UNDEFINED)
        {
          if (_build < v._build)
            result = LESS_THAN;
          else
            result = GREATER_THAN;
        }
        else
          result = EQUALS;
      }
      else
      {
        if (_minor < v._minor)
          result = LESS_THAN;
        else
          result = GREATER_THAN;
      }
    }
    else
    {
      if (_major < v._major)
        result = LESS_THAN;
      else
        result = GREATER_THAN;
    }

    return result;
  }

  /**
   * Reads up to four dot-separated numbers in order. Tokens that are not numbers still use up a
   * position, so "9.x.1" sets major 9 and patch 1, leaves minor unset, and throws.
   */
  public static Version parse(String versionString)
      throws VersionException
  {
    int counter = 0;
    int build = -1;
    int patch = -1;
    int minor = -1;
    int major = -1;
    int n = -1;

    // StringTokenizer skips empty tokens, so "9..1" parses the same as "9.1".
    StringTokenizer tok = new StringTokenizer(versionString, Version.DELIMITER);

    while (tok.hasMoreTokens())
    {
      try
      {
        counter++;
        String tmp = tok.nextToken();
        n = Integer.parseInt(tmp);
        switch (counter)
        {
          case 1: major = n; break;
          case 2: minor = n; break;
          case 3: patch = n; break;
          // Any tokens after the fourth are ignored.
          case 4: build = n; break;
        }
      }
      catch(Exception e)
      {
        // parts that are not numbers are skipped
      }
    }

    // Major and minor are required. A parsed value of -1 is indistinguishable from a missing one,
    // so "-1.2" is rejected.
    if (major != -1 && minor != -1)
    {
      Version v = new Version(major, minor, patch, build);
      return v;
    }
    else
    {
      throw new VersionException();
    }
  }
}
