package blackboard.util.upload;

/**
 * A file uploaded with a request (handed to the submission managers).
 */
public class FileUpload
{
}
