package com.renvitro.android.fuelcosts.exception;

/**
 * This exception should be thrown when requested data
 * is unavailable
 *
 */
public class DataUnavailableException extends Exception {
	/** Automatically generated ID for serialised version */
	private static final long serialVersionUID = 7904437248998772619L;

    //Parameterless Constructor
    public DataUnavailableException() {}

    //Constructor that accepts a message
    public DataUnavailableException(String message)
    {
       // The message is kept for logs and for callers that catch this exception.
       super(message);
    }

    //Constructors that accepts Throwable
    public DataUnavailableException(Throwable cause)
    {
       super(cause);
    }

    /**
     * Keeps both a message and the original exception, so the real failure stays in the stack
     * trace.
     */
    public DataUnavailableException(String message, Throwable cause)
    {
       super(message, cause);
    }
}
