// A small local HTTP file server for the SDK's downloader: it serves one file at any path, whole or from
// "RANGE: bytes=N-" (206 with Content-Range), writing the header names as servers on the web do.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class FileServer {
	private final ServerSocket server;
	private final byte[] file;

	public FileServer(byte[] file) throws Exception {
		this.file = file;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "FileServer");
		t.setDaemon(true);
		t.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getLocalPort() + path;
	}

	private void accept() {
		while (true) {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				int from = 0;
				boolean ranged = false;
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					if (line.toLowerCase().startsWith("range:")) {
						ranged = true;
						from = Integer.parseInt(line.replaceAll("[^0-9-]", "").replace("-", ""));
					}
				}
				StringBuilder head = new StringBuilder(ranged ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
				head.append("Content-Length: ").append(file.length - from).append("\r\n");
				if (ranged) {
					head.append("Content-Range: bytes ").append(from).append('-').append(file.length - 1).append('/')
							.append(file.length).append("\r\n");
				}
				head.append("Connection: close\r\n\r\n");
				OutputStream out = s.getOutputStream();
				out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
				out.write(file, from, file.length - from);
				out.flush();
			} catch (Exception e) {
				if (server.isClosed()) {
					return;
				}
			}
		}
	}
}
