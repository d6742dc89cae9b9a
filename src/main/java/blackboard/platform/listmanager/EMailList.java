package blackboard.platform.listmanager;

import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.platform.listmanager.service.EMailMLMemberManager;
import blackboard.platform.listmanager.service.ListManagementException;
import blackboard.platform.listmanager.service.MaterializedListManager;
import blackboard.platform.listmanager.service.MaterializedListManagerFactory;
import blackboard.platform.listmanager.service.MaterializedListMemberManagerFactory;
import blackboard.platform.listmanager.service.impl.ListDefRecord;
import blackboard.platform.log.LogServiceFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMailList extends ListDefinition
{
  public static final String EMAIL_TYPE_KEY = "blackboard.platform.EMailMLMemberManager";

  public EMailList(ListDefRecord listDefRecord)
  {
    super(listDefRecord);
  }

  public MaterializedList materialize(String name, String description, List<String> emails, Connection con)
  {
    MaterializedList mLList = new MaterializedList();

    mLList.setName(name);
    mLList.setDescription(description);
    mLList.setParentListDefinitionId(getId());
    mLList.setTypeKey(getTypeKey());

    getListDefRecord().setCurrentMaterializedList(mLList);

    try
    {
      MaterializeEmailListTransaction tx = new MaterializeEmailListTransaction(mLList, emails);

      if(null == con)
      {
        ConnectionManager.getDefaultInstance().performTransaction(tx);
      }
      else
      {
        ConnectionManager.getDefaultInstance().performTransaction(tx, con);
      }

      return mLList;
    }
    catch(Exception e)
    {
      throw new ListManagementException("Error materializing list", e);
    }
  }

  private static class MaterializeEmailListTransaction extends DatabaseTransaction
  {
    private final MaterializedList _mList;
    private final List<String> _emails;

    public MaterializeEmailListTransaction(MaterializedList mList, List<String> emails)
    {
      super("Materialize Email List");

      _mList = mList;
      _emails = emails;
    }

    @Override
    public void run(Connection con)
    {
      MaterializedListManager mLMgr = MaterializedListManagerFactory.getInstance();
      mLMgr.persist(_mList, con);

      EMailMLMemberManager mlMemberManager = (EMailMLMemberManager)MaterializedListMemberManagerFactory
          .getInstance(EMAIL_TYPE_KEY);
      try
      {
        mlMemberManager.createMembers(_mList.getId(), _emails, con);

        return;
      }
      catch(Exception e)
      {
        throw new ListManagementException("Error materializing Email list", e);
      }
    }
  }

  public static List<String> generateEmailList(File file) throws Exception
  {
    if(!file.exists())
    {
      LogServiceFactory.getInstance().logError("File does not exist: " + file.getAbsolutePath());
      return Collections.emptyList();

    }

    InputStreamReader testStream = new InputStreamReader(new FileInputStream(file));
    String encoding = getEncoding(testStream);

    return getEmailList(new FileInputStream(file), encoding);
  }

  /**
   * Builds a list of emails from the specified stream, one per non-empty line
   * 
   * @param stream
   *          stream
   */
  public static List<String> generateEmailList(ByteArrayInputStream stream) throws Exception
  {
    try
    {
      String encoding = getEncoding(new InputStreamReader(stream));

      stream.reset();

      return getEmailList(stream, encoding);
    }
    catch(IOException e)
    {
      throw new Exception(e);
    }
  }

  /**
   * Private utility method that builds a list of emails for the specified stream given the specified encoding
   */
  private static List<String> getEmailList(InputStream stream, String encoding) throws Exception
  {
    try
    {
      List<String> emails = new ArrayList<String>();
      String line;
      BufferedReader in = null;
      if(encoding == null)
      {
        in = new BufferedReader(new InputStreamReader(stream));
      }
      else
      {
        InputStreamReader encodedStream = new InputStreamReader(stream, encoding);
        if(encoding == "UTF-8" || encoding.equals("UTF-16BE") || encoding.equals("UTF-16LE"))
        {
          // lose the BOM
          encodedStream.read();
        }
        in = new BufferedReader(encodedStream);
      }
      while((line = in.readLine()) != null)
      {
        if(line.length() > 0)
        {
          emails.add(line);
        }
      }

      return emails;
    }
    finally
    {
      stream.close();
    }
  }

  /**
   * Guesses the encoding from the byte order mark in the first three characters of the specified Reader,
   * or returns null if none is recognized
   */
  private static String getEncoding(InputStreamReader stream) throws Exception
  {
    String encoding = null;

    char[] bom = new char[3];
    int result = stream.read(bom);
    if(result != -1)
    {
      if(bom[0] == '\uFEFF')
      {
        encoding = "UTF-8";
      }
      else if(bom[0] == '\uFFFD' && bom[1] == '\uFFFD' && bom[2] == '\u0000')
      {
        encoding = "UTF-16BE";
      }
      else if(bom[0] == '\uFFFD' && bom[1] == '\uFFFD')
      {
        encoding = "UTF-16LE";
      }
    }
    return encoding;
  }
}
