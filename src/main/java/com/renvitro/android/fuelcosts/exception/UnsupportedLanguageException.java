package com.renvitro.android.fuelcosts.exception;

/**
 * This exception should be thrown when language code specified
 * in the ISO 639 standard is not supported yet.
 * 
 */
public class UnsupportedLanguageException extends Exception {
	/** Automatically generated ID for serialised version */
	private static final long serialVersionUID = 7904437248998772619L;

    //Parameterless Constructor
    public UnsupportedLanguageException() {}

    //Constructor that accepts a message
    public UnsupportedLanguageException(String message)
    {
       // The message carries the details, such as the language code that was rejected.
       super(message);
    }

    //Constructors that accepts Throwable
    public UnsupportedLanguageException(Throwable cause)
    {
       super(cause);
    }

    /**
     * Keeps a message and the underlying exception together, so the first failure still shows in
     * the trace.
     */
    public UnsupportedLanguageException(String message, Throwable cause)
    {
       super(message, cause);
    }
}
