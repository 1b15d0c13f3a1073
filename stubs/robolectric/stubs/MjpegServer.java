/*
 * Stand-in for a traffic camera's motion-JPEG stream (stubs/): an HTTP server on loopback that
 * answers every request with the JPEG frames it was given, over and over, as one
 * multipart/x-mixed-replace response.
 */
package stubs;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class MjpegServer implements Closeable {
	private final ServerSocket serverSocket;
	private final byte[][] frames;

	public MjpegServer(byte[]... jpegFrames) throws IOException {
		frames = jpegFrames;
		serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread("mjpeg-server") {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread("mjpeg-stream") {
							public void run() {
								stream(socket);
							}
						}.start();
					} catch (IOException e) {
						break;
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public String url() {
		return "http://localhost:" + serverSocket.getLocalPort() + "/video.cgi";
	}

	private void stream(Socket socket) {
		try (Socket s = socket) {
			BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
				// request line and headers
			}
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			// Frames are written back to back with no pause, not at a camera's frame rate, until
			// the client goes away or close() is called.
			for (int i = 0; !serverSocket.isClosed(); i = (i + 1) % frames.length) {
				out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frames[i].length + "\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				out.write(frames[i]);
				out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
		} catch (IOException e) {
			// the viewer went away
		}
	}

	public void close() throws IOException {
		serverSocket.close();
	}
}
