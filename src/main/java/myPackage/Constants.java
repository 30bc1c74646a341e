/*
 * Holds shared constants, including the separator that getSecureFile splits decrypted credentials
 * on, and maps the JVM's os.name property to a short lowercase label.
 */
package myPackage;

public class Constants {

		// application constants
		public final static String JOINER = "<%>";
		// global flags
		public final static boolean DEBUG = false;


		public final static String FILE_SEPARATOR = System.getProperty("file.separator");
		
		//
		// get operating system
		//
	    public static String getOperatingSystem () {
			String sOS = System.getProperty("os.name").toLowerCase();
			// Substrings are tested in order and the first match wins, so "Windows 10" gives
			// "windows".
			if (sOS.indexOf("win") >= 0) {
				return "windows";
			} else if (sOS.indexOf("nux") >= 0) {
				return "linux";
			} else if (sOS.indexOf("sun") >= 0) {
				return "solaris";
			} else if (sOS.indexOf("aix") >= 0) {
				return "aix";
			} else if (sOS.indexOf("nix") >= 0) {
				return "unix";
			} else if (sOS.indexOf("mac") >= 0) {
				return "mac";
			}else {
				// Any unmatched name returns this label rather than null.
				return "not supported";
			} // if
		} // getOperatingSystem

}
