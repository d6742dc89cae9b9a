package blackboard.platform.servlet;

import java.io.File;
import java.io.IOException;

public interface ContainerAdapter  
{  


  /**
   * Registers and make the webapp servlet context available 
   * to the container
   * @param context
   * @param contextPath should be application specific paths like "bbservices/****" 
   */
   
  public void registerWebApp(File context, String contextPath)
      throws IOException;

      /**
       * Removes a webapp that was registered from the given directory.
       */
      public void removeWebApp(File dir) throws IOException;

      
      public File getWorkingDir(String uniqueName) throws IOException;
}
