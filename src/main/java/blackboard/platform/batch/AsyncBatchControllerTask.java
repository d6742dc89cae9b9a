package blackboard.platform.batch;

import blackboard.platform.impl.services.task.AsyncTask;
import blackboard.platform.servlet.processing.ProcessingPageUtil;
import blackboard.platform.servlet.processing.ProcessingRequestResponseWrapper;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * An asynchronous batch controller task.  Builds upon the base asynchronous task since it needs
 * to maintain a certain amount of information between processing requests.  This is largely related
 * to maintaining a reference to the processing wrapper and an input stream for the file to be processed.
 *
 */
public class AsyncBatchControllerTask extends AsyncTask {
  /**
   * Set the initial delay between response polling
   */
  public static final int INIT_DELAY = 3;

  /**
   * Interval to increase as polling response continues
   */
  public static final int DELTA_DELAY = 3;

  private BatchOptions _options = null;
  private InputStream _is = null;

  /**
   * Create a new asynchronous batch controller task
   * @param options Options used by the batch controller
   * @param is InputStream for the data being processed
   * @param request Servlet request used to build the processing wrapper
   */
  public AsyncBatchControllerTask(BatchOptions options, InputStream is, HttpServletRequest request) {
    super();
    _options = options;
    _is = is;

    // The wrapper is built on the request thread, because call runs later with no request. Its
    // fixed forward target shows the batch results page.
    ProcessingRequestResponseWrapper wrapper = ProcessingPageUtil.pullRequestData(request);
    wrapper.setIsSimpleForward(true);
    wrapper.setContextName("/webapps/blackboard");
    wrapper.setContextPath("/batch/batch_result.jsp");
    wrapper.setProduct(ProcessingRequestResponseWrapper.Product.LS);
    setWrapper(wrapper);
  }

  /**
   * Creates the batch controller and processes the batch import.  The resulting processing request
   * and response wrapper, along with an attribute containing the batch process results, is returned
   * as the result of the task.
   */
  @Override
  public ProcessingRequestResponseWrapper call() throws Exception {
    // Restores the context for this worker thread before the controller uses services that depend
    // on it.
    setContext();

    ProcessingRequestResponseWrapper wrapper = getWrapper();

    BatchController bc = new BatchController(_options);
    try {
      bc.processBatch(_is);
    } finally {
      // The stream is closed and dropped even when processing throws, so the upload is never held
      // open after the task runs.
      if (_is != null) {
        _is.close();
      }
      _is = null;
    }
    wrapper.addAttributeIn("batch_results", new BatchResultVO(bc));
    return wrapper;
  }

}
