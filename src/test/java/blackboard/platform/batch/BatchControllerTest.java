package blackboard.platform.batch;

import static org.junit.Assert.assertEquals;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.batch.user.BatchUser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A CSV file of users imported by the batch controller: the good row creates a user, the row without
 * its required last name is reported as an error.
 */
public class BatchControllerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void importUsers() throws Exception
  {
    try
    {
      UserDbPersister.Default.getInstance().deleteById(UserDbLoader.Default.getInstance().loadByUserName("p3-batch").getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
    String csv = "\"p3-batch\",\"Batch\",\"Bea\",\"bea@example.org\",\"pw\"\n\"p3-batch2\",\"\",\"Nobody\",\"\",\"pw\"\n";
    BatchController bc = new BatchController(new BatchOptions(BatchUser.DATA_TYPE, BatchOptions.Operation.InsertOnly,
                                                              null, false));
    bc.processBatch(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)));

    assertEquals(1, bc.getSuccessCount());
    assertEquals(1, bc.getErrors().size());
    assertEquals("Batch", UserDbLoader.Default.getInstance().loadByUserName("p3-batch").getFamilyName());
  }
}
