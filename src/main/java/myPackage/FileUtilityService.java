package myPackage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

//
//  FileUtilityService runs OS commands (wget, mv, rm) and
//  writes the wgetrc credentials file.
//

public class FileUtilityService {
	// static variables
	private static String userName = "";
	/**
	 * Credentials and the certificate flag are static, so one set of values serves every call
	 * until the setters run again.
	 */
	private static String password = "";
	private static boolean bCheckCertificate = false;
	private static int commandReturnCode = 0;
	private static String commandStdErr = "";
	private static String commandStdOut = "";
	
	// setters
	public static void setUsername(String sInput) {
		userName = sInput;
	} // setUsername
	//
	public static void setPassword(String sInput) {
		password = sInput;
	} // setPassword
	//
	public static void setCheckCertificate(boolean bInput) {
		bCheckCertificate = bInput;
	} // setCheckCertificate
	
	
	
	//
	//  executeCommand
    //	- execute OS command i.e. wget
	//
	private static boolean executeCommand(String command) {
		// Runtime.exec splits the command on whitespace and runs no shell. Arguments must hold no
		// spaces, and shell syntax reaches the program literally.
		boolean tempReturnCode = false;

		try {
			// execute the supplied command
			final Process proc = Runtime.getRuntime().exec(command);

			final StreamWrapper error = new StreamWrapper(proc.getErrorStream(), "ERROR");
			final StreamWrapper output = new StreamWrapper(proc.getInputStream(), "OUTPUT");

			// Both stream wrappers are started and joined before waitFor, so their messages are
			// complete when read below.
			error.start();
			output.start();

			error.join();
			output.join();

			final int returnCode = proc.waitFor();

			System.out.println("Exit code [" + returnCode + "]");
			System.out.println("StdOut [" + output.getMessage() + "]");
			System.out.println("StdErr [" + error.getMessage() + "]");

			// The last exit code and output stay in these static fields until the next command
			// overwrites them.
			commandReturnCode = returnCode;
			commandStdOut = output.getMessage();
			commandStdErr = error.getMessage();
			
			if (0 >= returnCode) {
				tempReturnCode = true;
			} else {
				tempReturnCode = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A failure to start or wait for the process surfaces as an unchecked exception, not a
			// false return.
			throw new MyGeneralException("executeCommand: threw an exception");
		}
		return tempReturnCode;
	} // executeCommand

	//
	//  createWgetrcFile
    //	- create the wgetrc file and populate with credentials
	//
	public static boolean createWgetrcFile(String src) {
		// Returns true or throws; it never returns false.
		String line1 = "", line2 = "";
		OutputStream foStream = null;
		
		// show user
		System.out.println("create file [" + src + "]");		

		// create the wgetrc credentials
		line1 = "user=" + userName + "\n";
		line2 = "password=" + password + "\n";

		// Owner-only permissions apply only when the file is newly created; an existing file keeps
		// its own. Without POSIX attributes the open throws UnsupportedOperationException, which
		// the IOException handler does not catch.
		try {
			// create output stream on supplied file, readable by its owner alone
			foStream = Channels.newOutputStream(FileChannel.open(Path.of(src),
					Set.of(StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE),
					PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------"))));
			// write the credentials to file
			foStream.write(line1.getBytes());
			// getBytes uses the platform default charset.
			foStream.write(line2.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			throw new MyGeneralException("IO exception: failed to write to file [" + src + "]");
		} finally {
			if (null != foStream) {
				// close the file
				try {
					foStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new MyGeneralException("IO exception: close file [" + src + "]");
				}
			}			
		} // try

		// created, so return correct code
		return true;
	} // createWgetrcFile()	
	
	//
	//  getFileUsingWGET
    //	- execute wget command to use user credentials
	//
	public static boolean getFileUsingWGET(String url) {
		String command = "";
		boolean tempReturnCode = false;

		// show user
		System.out.println("wget file [" + url + "] to current folder");

		// cerate command string depending on certificate check
		if (bCheckCertificate) {
			// Without the flag, wget skips server certificate verification.
			command = "wget " + url;
		} else {
			command = "wget --no-check-certificate " + url;
		} // if

		// execute wget command	
		tempReturnCode = executeCommand(command);
		
		// show final result
		if (tempReturnCode) {
			System.out.println("SUCCESS: file got by wget.");
		} else {
			System.out.println("ERROR: failed get file by wget.");
			tempReturnCode = false;
		} // if
		
		return tempReturnCode;
	} // getFileUsingWGET

	//
	//  moveFile
    //	- execute move file command
	//
	public static boolean moveFile(String src, String dest) {
		String command = "";
		boolean tempReturnCode = false;

		// show user
		System.out.println("move file [" + src + "] to [" + dest + "]");

		// create mv command string
		command = "mv " + src + " " + dest;

		// execute mv command	
		tempReturnCode = executeCommand(command);
		
		// show final result
		if (tempReturnCode) {
			System.out.println("SUCCESS: file moved.");
		} else {
			System.out.println("ERROR: failed to move file.");
			tempReturnCode = false;
		} // if
		
		return tempReturnCode;
	} // moveFile	

	//
	//  deleteFile
    //	- execute LINUX rm command to delete file
	//
	public static boolean deleteFile(String src) {
		// With -rf a missing path is not an error, and directories are removed as well.
		String command = "";
		boolean tempReturnCode = false;

		// show user
		System.out.println("delete file [" + src + "]");

		// create rm command string
		command = "rm -rf " + src;

		// execute rm command	
		tempReturnCode = executeCommand(command);
		
		// show final result
		if (tempReturnCode) {
			System.out.println("SUCCESS: file deleted.");
		} else {
			System.out.println("ERROR: failed to delete file.");
			tempReturnCode = false;
		} // if
		
		return tempReturnCode;
	} // deleteFile		
		
} // FileUtilityService
