/*
 * One resource of a course package: its resource data file and type, plus named attached files
 * that can be added, fetched by name or iterated.
 */
package blackboard.platform.cx.component;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

public abstract interface GenericPackageEntry
{
  public abstract File getResourceData();
  
  public abstract String getResourceType();
  
  public abstract void addFile(String name, File file)
    throws IOException;
  
  public abstract File getFile(String name)
    throws IOException;
  
  public abstract Iterator<File> getFiles()
    throws IOException;
  
  public abstract Iterator<String> getFileNames();
}
