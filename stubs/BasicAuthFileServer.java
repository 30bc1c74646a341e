//
//  Stand-in for the remote web server that getSecureFile downloads from:
//  serves the files of one folder over HTTP on 127.0.0.1 behind basic
//  authentication for one user (401 for wrong credentials, 404 for a missing file).
//  Run: java stubs/BasicAuthFileServer.java <port> <user> <password> <folder>
//

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class BasicAuthFileServer {
	//
	//  main
	//	- start the server and serve until killed
	//
	public static void main(String[] args) throws Exception {
		Path pFolder = Path.of(args[3]).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);

		server.createContext("/", exchange -> {
			Path pFile = pFolder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			if (pFile.startsWith(pFolder) && Files.isRegularFile(pFile)) {
				byte[] content = Files.readAllBytes(pFile);
				exchange.sendResponseHeaders(200, content.length);
				try (OutputStream osBody = exchange.getResponseBody()) {
					osBody.write(content);
				} // try
			} else {
				exchange.sendResponseHeaders(404, -1);
			} // if
			exchange.close();
		}).setAuthenticator(new BasicAuthenticator("files") {
			public boolean checkCredentials(String sUser, String sPassword) {
				return args[1].equals(sUser) && args[2].equals(sPassword);
			} // checkCredentials
		});
		server.start();
		System.out.println("serving [" + pFolder + "] on port [" + args[0] + "]");
	} // main
} // BasicAuthFileServer
