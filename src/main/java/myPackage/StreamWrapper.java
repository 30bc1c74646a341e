package myPackage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

//
//  StreamWrapper reads a process's stream (stdout or stderr)
//  to the end on its own thread and keeps what it read.
//

public class StreamWrapper extends Thread {
	private final InputStream inStream;
	private final String streamType;
	/**
	 * StringBuffer because run appends on this thread while getMessage is called from another;
	 * getMessage has the whole stream only after this thread ends.
	 */
	private final StringBuffer message = new StringBuffer();

	//
	//  StreamWrapper
	//	- wrap the supplied stream, named by its type i.e. ERROR or OUTPUT
	//
	public StreamWrapper(InputStream inStream, String streamType) {
		this.inStream = inStream;
		this.streamType = streamType;
	} // StreamWrapper

	//
	//  run
	//	- read the stream line by line until it ends
	//
	public void run() {
		String sLine = "";

		try {
			BufferedReader brReader = new BufferedReader(new InputStreamReader(inStream));
			while (null != (sLine = brReader.readLine())) {
				if (Constants.DEBUG) {
					System.out.println(streamType + "> " + sLine);
				} // if
				// readLine drops line terminators, so each line gets "\n" back, even a last line
				// that had none.
				message.append(sLine).append("\n");
			} // while
		} catch (Exception e) {
			e.printStackTrace();
			// This is thrown on the reading thread: it ends that thread and never reaches the
			// caller of getMessage.
			throw new MyGeneralException("StreamWrapper: failed to read the " + streamType + " stream");
		} // try
	} // run

	//
	//  getMessage
	//	- all that was read from the stream
	//
	public String getMessage() {
		return message.toString();
	} // getMessage

} // StreamWrapper
