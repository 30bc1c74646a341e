package myPackage;

//
//  general exception thrown from this module
//
public class MyGeneralException extends RuntimeException {

	/**
	 * Creates a new exception
	 */
	public MyGeneralException() {
		// Unchecked, so methods throw it without declaring it.
		super();
	} // MyGeneralException

	/**
	 * Creates a new exception with the given error message
	 * 
	 * @param message
	 *            the error message
	 */
	public MyGeneralException(String message) {
		super(message);
	} // MyGeneralException

} // MyGeneralException
