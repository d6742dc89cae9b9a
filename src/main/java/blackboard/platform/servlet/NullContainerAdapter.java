/*
 * Implements ContainerAdapter with no-op init, registration and removal, so no state is kept
 * between calls.
 */
package blackboard.platform.servlet;

import blackboard.platform.config.ConfigurationServiceFactory;

import java.io.File;

import javax.servlet.ServletConfig;

public class NullContainerAdapter implements ContainerAdapter
{
  public void init( ServletConfig cfg )
  {
    // intentionally blank
  }

  @Override
  public void registerWebApp( File dir, String name )
  {
    // intentionally blank
  }

  @Override
  public void removeWebApp( File dir )
  {
    // intentionally blank
  }

  @Override
  public File getWorkingDir( String context )
  {
    // Ignores the context name, so every context gets the same configured Blackboard directory.
    return ConfigurationServiceFactory.getInstance().getBlackboardDir();
  }
}
