package blackboard.util.upload;

/**
 * The files chosen in a file picker (handed to the grading managers).
 */
public class FilePickerResults
{
}
