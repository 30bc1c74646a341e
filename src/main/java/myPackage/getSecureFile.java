package myPackage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

//
//  getSecureFile downloads a file using the wget utility.
//  The credentials are read from an encrypted credentials file,
//  decrypted and written to a temporary wgetrc file, which is
//  deleted once the download is complete and the original
//  wgetrc file is restored.
//

public class getSecureFile {
	//
	//  readFile
    //	- read the credentialsFile from local disk
	//
	private static String readFile(String fileToRead) {
		BufferedInputStream fiStream = null;
		// The buffer is sized from the file length at this moment. A missing file gives zero, and
		// the open below throws.
		byte[] buffer = new byte[(int) new File(fileToRead).length()];

		try {
			fiStream = new BufferedInputStream(new FileInputStream(fileToRead));
			fiStream.read(buffer);

		} catch (Exception e) {
			System.out.println("Failed to read file [" + fileToRead + "]");
			e.printStackTrace();
			throw new MyGeneralException("readFile: threw an exception");
		} finally {
			if (null != fiStream) {
				try {
					fiStream.close();
				} catch (Exception e) {
					System.out.println("Failed to close file [" + fileToRead + "]");
					e.printStackTrace();
					throw new MyGeneralException("readFile: failed to close input stream");
				} // try
			} // if
		} // try
		
		// file contents are in buffer array
		return new String(buffer);
	} // readFile		
	
	//
	//  main
    //	- download the requested file using the credentials file
	//		
	public static void main(String[] args) {
		boolean bResult = false;
		String sDownloadFile = "";
		String sCredentialsFileName = "";
		String sTemp = "";
		boolean bCheckCertificate = false;
		String sEncryptedString = "";
		String sDecryptedString = "";
		String sUserName = "";
		String sPassword = "";
		// The system-wide wgetrc is replaced, so the program needs write access to /etc.
		String sWgetrc = "/etc/wgetrc";
		String sWgetrcTemp = sWgetrc + "_Temp";
		boolean bWgetrcMoved = false;
		
		try {			
			// need to check if enough arguments were entered on the command line,
			// since only 3 are needed .
			if (3 != args.length) {
				// show user
				System.out.println("Incorrect number of input argumemts");
				System.out.println("Correct usage is...");
				System.out.println("arg[0] is the [URL OF FILE TO DOWNLOAD]");
				System.out.println("arg[1] is the [FULL PATH TO THE CREDENTIALS FILE]");
				System.out.println("arg[2] is the [CHECK CERTIFICATE FLAG]");
				bResult = false;
			} else {
				// get the input args
				sDownloadFile = args[0];
				sCredentialsFileName = args[1];
				// parse the boolean flag is either true,TRUE,false,or FALSE
				sTemp = args[2];
				// Any case of "true" or "false" is accepted. Anything else aborts before any file
				// is touched.
				if (sTemp.equalsIgnoreCase("true") || sTemp.equalsIgnoreCase("false")) {
					bCheckCertificate = Boolean.valueOf(sTemp);
				} else {
					sTemp = "ERROR: arg[2] the [CHECK CERTIFICATE FLAG] is a boolean, not [" + sTemp + "]";
					throw new MyGeneralException(sTemp);
				} // if

				// call static method for read the credentials file and decrypt
				sEncryptedString = readFile(sCredentialsFileName);
				sDecryptedString = CryptoUtils.decrypt(sEncryptedString);
				
				// split credentials
				String[] credentialsArray = sDecryptedString.split(Constants.JOINER);
				// Exactly two fields are required. "bob<%>" yields one, since split drops trailing
				// empty strings, and a password containing the joiner yields three. This path
				// fails without moving wgetrc.
				if (2 != credentialsArray.length) {
					System.out.println("ERROR: credentialsFile [" + sCredentialsFileName + "], is not in the correct format");
					bResult = false;
				} else {
					// get username and password
					sUserName = credentialsArray[0];
					sPassword = credentialsArray[1];
					
					// time activity
					long startMilliSec = System.currentTimeMillis();

					// move wgetrc to a temp file (restored once wget complete)
					bResult = FileUtilityService.moveFile(sWgetrc,sWgetrcTemp);
					if (!bResult) {
						// show user
						sTemp = "ERROR: failed to move file [" + sWgetrc + "] to [" + sWgetrcTemp +"]";
						throw new MyGeneralException(sTemp);
					} // if
					// Set only after the move succeeds, so the catch block restores wgetrc only
					// when the original was really moved aside.
					bWgetrcMoved = true;
					
					// set static methods
					FileUtilityService.setUsername(sUserName);
					FileUtilityService.setPassword(sPassword);
					FileUtilityService.setCheckCertificate(bCheckCertificate);
										
					// create wgetrc file
					bResult = FileUtilityService.createWgetrcFile(sWgetrc);
					if (!bResult) {
						// show user
						sTemp = "ERROR: failed to create the wgetrc file [" + sWgetrc + "]";
						throw new MyGeneralException(sTemp);
					} // if
					
					// use wget to get requested file
					bResult = FileUtilityService.getFileUsingWGET(sDownloadFile);
					if (!bResult) {
						// show user
						sTemp = "ERROR: failed to download file [" + sDownloadFile + "]";
						throw new MyGeneralException(sTemp);
					} // if
					
					// delete wgetrc file for security safety
					bResult = FileUtilityService.deleteFile(sWgetrc);
					if (!bResult) {
						// show user
						sTemp = "ERROR: failed to delete file [" + sWgetrc + "]";
						throw new MyGeneralException(sTemp);
					}	// if
					
					// move wgetrc temp file back to wgetrc
					bResult = FileUtilityService.moveFile(sWgetrcTemp,sWgetrc);
					if (!bResult) {
						// show user
						sTemp = "ERROR: failed to move file [" + sWgetrcTemp + "] to [" + sWgetrc +"]";
						throw new MyGeneralException(sTemp);
					} // if	
					
					// time activity
					long stopMilliSec = System.currentTimeMillis();
					System.out.println("getting file took [" + (stopMilliSec - startMilliSec) + "] mSec");
				} // if
			}
		} catch (Exception e) {
			e.printStackTrace();
			// put the original wgetrc back, so no credentials stay in it
			if (bWgetrcMoved) {
				// Cleanup results are ignored here because the run already counts as failed.
				FileUtilityService.deleteFile(sWgetrc);
				FileUtilityService.moveFile(sWgetrcTemp, sWgetrc);
			} // if
			bResult = false;
			System.out.println("FAIL (exception): failed to get requested file");
		} finally {
			// report the result and set the exit code
			if (bResult) {
				// finally always exits: 0 only on PASS, and 1 otherwise, including a wrong
				// argument count and a bad credentials format.
				System.out.println("PASS");
				System.exit(0);
			} else {
				System.out.println("FAIL");
				System.exit(1);
			}
		} // try
	} // main
} // getSecureFile
