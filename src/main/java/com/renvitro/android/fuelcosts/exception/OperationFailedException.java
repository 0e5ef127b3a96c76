package com.renvitro.android.fuelcosts.exception;

/**
 * This exception should be thrown when requested operation
 * fails
 *
 */
public class OperationFailedException extends Exception {
	/** Automatically generated ID for serialised version */
	private static final long serialVersionUID = 7904437248998772619L;

    //Parameterless Constructor
    public OperationFailedException() {}

    //Constructor that accepts a message
    public OperationFailedException(String message)
    {
       // FileUtils.getFileForWriting throws this with only a message.
       super(message);
    }

    //Constructors that accepts Throwable
    /**
     * FileUtils.zip wraps the original exception as the cause through this single-argument form.
     */
    public OperationFailedException(Throwable cause)
    {
       super(cause);
    }

    public OperationFailedException(String message, Throwable cause)
    {
       super(message, cause);
    }
}
