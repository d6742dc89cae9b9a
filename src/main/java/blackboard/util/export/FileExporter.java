package blackboard.util.export;

import java.io.File;
import java.util.List;

/**
 * Plugin contract for pushing local files to an export target; callers should check
 * isExportEnabled before calling either export method.
 */
public interface FileExporter
{
  /**
   * Identifier under which implementations of this interface are registered and looked up.
   */
  static final String EXTENSION_POINT = "blackboard.platform.fileExporter";

  /**
   * Callers of this interface shall invoke this to note if file export should be performed.
   * 
   * @return true if file export is enabled
   */
  boolean isExportEnabled();

  /**
   * Exports files from a local directory.
   * 
   * @param sourceId
   *          a key that uniquely identifies an export source
   * @param sourceDir
   *          the directory to operate with
   * @param forceOverwrite
   *          if set to true, files with same filename should be overwritten. If false, throw a {@link FileExporterException} with Type DuplicateFile
   *          if a file exists with same filename.
   * 
   * @return A List containing the file pathname relative to the target, un-prefixed with any filesystem locations, for all files exported.
   * 
   * @throws FileExporterException
   */
  List<String> exportDirectory(String sourceId, File sourceDir, boolean forceOverwrite) throws FileExporterException;

  /**
   * Exports a file from a local directory.
   * 
   * @param sourceId
   *          a key that uniquely identifies an export source
   * @param sourceDirectory
   *          directory this file lives in
   * @param file
   *          the file to be exported
   * @param forceOverwrite
   *          if set to true, files with same filename should be overwritten. If false, throw a {@link FileExporterException} with Type DuplicateFile
   *          if a file exists with same filename.
   * 
   * @return A List containing the file pathname relative to the target, un-prefixed with any filesystem locations, for all files exported.
   * 
   * @throws FileExporterException
   */
  List<String> exportFile(String sourceId, String sourceDirectory, File file, boolean forceOverwrite) throws FileExporterException;

}
