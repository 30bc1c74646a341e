package myPackage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

//
//  runs getSecureFile as a user does, in its own process, against
//  local servers; /etc/wgetrc is saved and put back around each test.
//

public class GetSecureFileTest {
	private static final Path WGETRC = Path.of("/etc/wgetrc");
	private static final Path WGETRC_TEMP = Path.of("/etc/wgetrc_Temp");
	private static final String CONTENT = "hello secure world\n";

	@TempDir
	Path tempDir;
	private byte[] savedWgetrc;
	private final List<Process> servers = new ArrayList<>();
	private String sOutput = "";

	//
	//  save /etc/wgetrc and the file to serve
	//
	@BeforeEach
	void saveWgetrc() throws Exception {
		// /etc/wgetrc must exist and be writable by the test user, or every test fails here.
		savedWgetrc = Files.readAllBytes(WGETRC);
		Files.writeString(Files.createDirectory(tempDir.resolve("srv")).resolve("report.txt"), CONTENT);
	} // saveWgetrc

	//
	//  put /etc/wgetrc back as it was
	//
	@AfterEach
	void restoreWgetrc() throws Exception {
		// An @AfterEach method runs even when the test's assertions fail, so the real file is
		// always written back.
		Files.write(WGETRC, savedWgetrc);
		Files.deleteIfExists(WGETRC_TEMP);
	} // restoreWgetrc

	//
	//  stop the servers the test started
	//
	@AfterEach
	void stopServers() {
		servers.forEach(Process::destroy);
	} // stopServers

	//
	//  run the program in tempDir; its output goes to sOutput
	//
	private int run(String... args) throws Exception {
		// This needs the main classes compiled into target/classes; the working directory is
		// tempDir, so the download lands there.
		List<String> command = new ArrayList<>(List.of("java", "-cp", Path.of("target/classes").toAbsolutePath().toString(), "myPackage.getSecureFile"));
		command.addAll(List.of(args));
		Process proc = new ProcessBuilder(command).directory(tempDir.toFile()).redirectErrorStream(true).start();
		// Reads all output before waitFor, so a full pipe cannot stall the child; stderr is merged
		// in, so error messages appear in sOutput.
		sOutput = new String(proc.getInputStream().readAllBytes());
		return proc.waitFor();
	} // run

	//
	//  make a credentials file with the README's openssl command
	//
	private String credentials(String sPlain) throws Exception {
		Path pFile = tempDir.resolve("credentials.enc");
		// sPlain goes inside single quotes and must not contain one; printf '%s' adds no newline.
		// The key must match CryptoUtils.KEY.
		String sCommand = "printf '%s' '" + sPlain + "' | openssl enc -aes-128-ecb -K 7767657472635365637265744b657931 -base64 > " + pFile;
		assertEquals(0, new ProcessBuilder("sh", "-c", sCommand).start().waitFor());
		return pFile.toString();
	} // credentials

	//
	//  start a server in the folder srv and wait for its port
	//
	private void startServer(int iPort, String... command) throws Exception {
		servers.add(new ProcessBuilder(command).directory(tempDir.resolve("srv").toFile()).redirectErrorStream(true)
				.redirectOutput(tempDir.resolve("server.log").toFile()).start());
		// 200 tries 100 ms apart give the server about 20 seconds to listen.
		for (int i = 0; i < 200; i++) {
			try (Socket socket = new Socket("127.0.0.1", iPort)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			} // try
		} // for
		throw new MyGeneralException("server did not start on port [" + iPort + "]");
	} // startServer

	//
	//  a port that nothing listens on
	//
	private static int freePort() throws Exception {
		// The port is freed on close, so another process could take it before the server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} // try
	} // freePort

	//
	//  start the stand-in file server for alice / s3cret; returns the served file's URL
	//
	private String startFileServer() throws Exception {
		int iPort = freePort();
		startServer(iPort, "java", Path.of("stubs/BasicAuthFileServer.java").toAbsolutePath().toString(),
				String.valueOf(iPort), "alice", "s3cret", ".");
		return "http://127.0.0.1:" + iPort + "/report.txt";
	} // startFileServer

	//
	//  the download through the stand-in server, flag false
	//
	@Test
	void downloadsFileAndRestoresWgetrc() throws Exception {
		assertEquals(0, run(startFileServer(), credentials("alice<%>s3cret"), "false"), sOutput);
		assertTrue(sOutput.endsWith("PASS\n"), sOutput);
		assertEquals(CONTENT, Files.readString(tempDir.resolve("report.txt")));
		assertArrayEquals(savedWgetrc, Files.readAllBytes(WGETRC));
		assertFalse(Files.exists(WGETRC_TEMP));
	} // downloadsFileAndRestoresWgetrc

	//
	//  self-signed HTTPS: flag true fails, flag false downloads
	//
	@Test
	void checkCertificateFlag() throws Exception {
		int iPort = freePort();
		Path pSrv = tempDir.resolve("srv");
		String sCommand = "openssl req -x509 -newkey rsa:2048 -nodes -days 1 -subj /CN=localhost -keyout key.pem -out cert.pem";
		assertEquals(0, new ProcessBuilder("sh", "-c", sCommand).directory(pSrv.toFile()).start().waitFor());
		startServer(iPort, "openssl", "s_server", "-accept", String.valueOf(iPort), "-cert", "cert.pem", "-key", "key.pem", "-WWW");
		String sUrl = "https://127.0.0.1:" + iPort + "/report.txt";
		String sCredentials = credentials("alice<%>s3cret");

		// With the flag true, the self-signed certificate fails verification and nothing is saved.
		assertEquals(1, run(sUrl, sCredentials, "true"), sOutput);
		assertFalse(Files.exists(tempDir.resolve("report.txt")));
		// "FALSE" passes, so the flag is read without regard to case.
		assertEquals(0, run(sUrl, sCredentials, "FALSE"), sOutput);
		assertEquals(CONTENT, Files.readString(tempDir.resolve("report.txt")));
	} // checkCertificateFlag

	//
	//  wrong password: the server refuses the download, and the original wgetrc is put back
	//
	@Test
	void refusedDownloadFails() throws Exception {
		assertEquals(1, run(startFileServer(), credentials("alice<%>wrong"), "false"), sOutput);
		assertTrue(sOutput.endsWith("FAIL\n") && sOutput.contains("failed to download file"), sOutput);
		assertFalse(Files.exists(tempDir.resolve("report.txt")));
		assertArrayEquals(savedWgetrc, Files.readAllBytes(WGETRC));
		assertFalse(Files.exists(WGETRC_TEMP));
	} // refusedDownloadFails

	//
	//  the wgetrc with the credentials is readable by its owner alone
	//
	@Test
	void wgetrcFileIsOwnerOnly() throws Exception {
		Path pFile = tempDir.resolve("wgetrc");
		FileUtilityService.setUsername("alice");
		FileUtilityService.setPassword("s3cret");
		assertTrue(FileUtilityService.createWgetrcFile(pFile.toString()));
		assertEquals("user=alice\npassword=s3cret\n", Files.readString(pFile));
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(pFile)));
	} // wgetrcFileIsOwnerOnly

	//
	//  bad arguments and credentials files fail before wgetrc is touched
	//
	@Test
	void inputErrorsFailAndLeaveWgetrc() throws Exception {
		// These runs fail on their inputs and never reach this URL.
		String sUrl = "http://127.0.0.1:1/report.txt";
		// credentials.enc does not exist here; the run must fail on the argument count before the
		// file is read.
		assertEquals(1, run(sUrl, "credentials.enc"));
		assertTrue(sOutput.contains("Correct usage is..."), sOutput);
		assertEquals(1, run(sUrl, credentials("alice<%>s3cret"), "yes"));
		assertTrue(sOutput.contains("is a boolean, not [yes]"), sOutput);
		// Credentials need "<%>" between user and password; a colon is rejected.
		assertEquals(1, run(sUrl, credentials("alice:s3cret"), "false"));
		assertTrue(sOutput.contains("is not in the correct format"), sOutput);
		Files.writeString(tempDir.resolve("plain.txt"), "alice<%>s3cret\n");
		assertEquals(1, run(sUrl, "plain.txt", "false"));
		assertTrue(sOutput.contains("decrypt: failed to decrypt the credentials"), sOutput);
		assertTrue(sOutput.endsWith("FAIL\n"), sOutput);
		assertArrayEquals(savedWgetrc, Files.readAllBytes(WGETRC));
		assertFalse(Files.exists(WGETRC_TEMP));
	} // inputErrorsFailAndLeaveWgetrc

} // GetSecureFileTest
