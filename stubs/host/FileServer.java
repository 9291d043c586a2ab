// A small local HTTP file server for the SDK's downloader: it serves the files of its folder by the request's
// path, whole or from "RANGE: bytes=N-" (206 with Content-Range), and 404 for a path it doesn't have, writing
// the header names as servers on the web do.
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Serves one request per connection on a daemon loop, then closes the connection. Unlike a web
 * server, it ignores the request method, so a HEAD request still gets a body. Of a Range header it
 * reads only the open form bytes=N-, and it sends no 416 for a start past the file's end.
 */
public class FileServer {
	private final ServerSocket server;
	private final File folder;

	public FileServer(File folder) throws Exception {
		this.folder = folder;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		}, "FileServer");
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
				File file = new File(folder, new URI(in.readLine().split(" ")[1]).getPath());
				long from = 0;
				boolean ranged = false;
				for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					if (line.toLowerCase().startsWith("range:")) {
						ranged = true;
						from = Long.parseLong(line.replaceAll("[^0-9-]", "").replace("-", ""));
					}
				}
				OutputStream out = s.getOutputStream();
				if (!file.isFile()) {
					out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					continue;
				}
				StringBuilder head = new StringBuilder(ranged ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
				head.append("Content-Length: ").append(file.length() - from).append("\r\n");
				if (ranged) {
					head.append("Content-Range: bytes ").append(from).append('-').append(file.length() - 1).append('/')
							.append(file.length()).append("\r\n");
				}
				head.append("Connection: close\r\n\r\n");
				out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
				try (InputStream f = new FileInputStream(file)) {
					f.skip(from);
					byte[] b = new byte[4096];
					for (int n = f.read(b); n > 0; n = f.read(b)) {
						out.write(b, 0, n);
					}
				}
				out.flush();
			} catch (Exception e) {
				if (server.isClosed()) {
					return;
				}
			}
		}
	}
}
