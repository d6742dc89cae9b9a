/*
 * Declares read access to AttemptFile records: by file Id, all files of an attempt, an attempt's
 * files of one AttemptFile.FileType, those of one type and file name, or all files for an outcome
 * definition. Most lookups come in four shapes, combining an optional caller Connection with an
 * optional include_file boolean. Default is built by DbLoaderFactory from this interface and TYPE.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * AttemptFileDbLoader interface.
 */
public interface AttemptFileDbLoader extends Loader
{
  /**
   * The type of this loader object.
   */
  public static final String TYPE = "AttemptFileDbLoader";

  /**
   * A singleton that can be used to load this loader.
   */
  public static final DbLoaderFactory<AttemptFileDbLoader> Default = DbLoaderFactory.newInstance(AttemptFileDbLoader.class,
                                                                                                 TYPE);
  /**
   * Shortest form, with no Connection and no include_file argument.
   */
  public AttemptFile loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public AttemptFile loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * include_file has no default in the signature, so each caller picks it explicitly; in the
   * four-argument overload it comes after con.
   */
  public AttemptFile loadById(Id id, boolean include_file) throws KeyNotFoundException, PersistenceException;
  public AttemptFile loadById(Id id, Connection con, boolean include_file) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns a List of the files for one attempt, in the same four shapes as loadById.
   */
  public List<AttemptFile> loadByAttemptId(Id attemptId) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptId(Id attemptId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptId(Id attemptId, boolean include_file) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptId(Id attemptId, Connection con, boolean include_file) throws KeyNotFoundException, PersistenceException;
  /**
   * Adds an AttemptFile.FileType filter to the attempt lookup, again in four shapes.
   */
  public List<AttemptFile> loadByAttemptIdAndFileType(Id attemptId, AttemptFile.FileType fileType) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdAndFileType(Id attemptId, AttemptFile.FileType fileType, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdAndFileType(Id attemptId, AttemptFile.FileType fileType, boolean include_file) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdAndFileType(Id attemptId, AttemptFile.FileType fileType, Connection con, boolean include_file) throws KeyNotFoundException, PersistenceException;
  /**
   * The only lookup with a single shape: it requires a Connection and takes no include_file flag.
   */
  public List<AttemptFile> loadByOutcomeDefinitionId(Id outcomeDefId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Narrowest filter, combining attempt, file type and file name. It still returns a List, so
   * callers should allow for more than one match.
   */
  public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id attemptId, AttemptFile.FileType fileType, String fileName) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id attemptId, AttemptFile.FileType fileType, String fileName, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id attemptId, AttemptFile.FileType fileType, String fileName, boolean include_file) throws KeyNotFoundException, PersistenceException;
  public List<AttemptFile> loadByAttemptIdFileTypeAndFileName(Id attemptId, AttemptFile.FileType fileType, String fileName, Connection con, boolean include_file) throws KeyNotFoundException, PersistenceException;  
}
