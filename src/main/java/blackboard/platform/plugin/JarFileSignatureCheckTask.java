package blackboard.platform.plugin;

import blackboard.util.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.jar.JarFile;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Task for checking that a jar file is signed properly
 */
public class JarFileSignatureCheckTask
    extends Task
{
  
  /**
   * Init
   */
  public JarFileSignatureCheckTask()
  {}

  /**
   * Set the jar file
   */
  public void setJarFile(String jarFile)
  {
    _jarFile = new File(jarFile);
  }

  /**
   * Set the certificate
   */
  public void setCertFile(String certFile)
  {
    _certFile = new File(certFile);
  }

  /**
   * Enable quiet mode where no status is output if successful
   */
  public void setQuiet(Boolean quiet)
  {
    // A null argument throws NullPointerException on unboxing.
    _quiet = quiet.booleanValue();
  }
  
  /**
   * Do the actual work
   * 
   * @throws org.apache.tools.ant.BuildException
   *           if the task fails
   */
  public void execute() throws BuildException
  {
    // Fails fast when the jar or certificate path is unset or missing.
    checkConfiguration();

    String unsignedMsg = "File is not signed; please use \"build sign-jar\" to sign it:" +
        PlatformUtil.EOL() +
        "- " + _jarFile;

    try
    {
      // A new JarFile is opened here; the validator closes it after reading the entries.
      JarFileSignatureValidator.verifySingleJarFile(
          new JarFile(_jarFile),_certFile);
      if (!_quiet)
        log("Validly signed jar: " + _jarFile);
    }
    catch (CertificateException e)
    {
      log(e, Project.MSG_ERR);
      // A certificate or signature problem is reported with the signing hint; any other I/O error
      // is reported separately with its cause.
      throw new BuildException(unsignedMsg);
    }
    catch (SecurityException e)
    {
      log(e, Project.MSG_ERR);
      throw new BuildException(unsignedMsg);
    }
    catch (IOException e)
    {
      log(e, Project.MSG_ERR);
      throw new BuildException("Error checking certificate for " + _jarFile, e);
    }
  }

  /**
   * Perform some basic validation checks
   */
  protected void checkConfiguration() throws BuildException
  {
    if (null == _jarFile || !_jarFile.exists())
      throw new BuildException("No valid jar file specified (" + _jarFile + ")");
    if (null == _certFile || !_certFile.exists())
      throw new BuildException("No valid certificate specified (" + _certFile + ")");
  }
  
  private File _jarFile = null;
  private File _certFile = null;
  private boolean _quiet = true;
}
