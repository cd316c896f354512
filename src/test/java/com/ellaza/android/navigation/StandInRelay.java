package com.ellaza.android.navigation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import com.ellaza.stub.WebServerStandIn;

/**
 * Test support: a relay on 127.0.0.1 in front of the web server stand-in, made the http proxy while it is open. It
 * passes every request and answer on and keeps the requests; the answers to the first 'holds' requests stop after
 * 'after' bytes of their body until released.
 */
public class StandInRelay extends Thread {
	public final CountDownLatch release = new CountDownLatch(1);
	private final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	private final StringBuffer requests = new StringBuffer();
	private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
	private final int target, after;
	private int holds;

	public StandInRelay(int holds, int after) throws IOException {
		this.holds = holds;
		this.after = after;
		target = WebServerStandIn.start();
		setDaemon(true);
		start();
		System.setProperty("http.proxyPort", String.valueOf(ss.getLocalPort()));
	}

	public void run() {
		try {
			while (true) {
				final Socket c = ss.accept(), s = new Socket("127.0.0.1", target);
				final int hold = holds-- > 0 ? after : 0;
				sockets.add(c);
				sockets.add(s);
				new Thread(() -> pipe(c::getInputStream, s::getOutputStream, 0, true)).start();
				new Thread(() -> pipe(s::getInputStream, c::getOutputStream, hold, false)).start();
			}
		} catch (IOException e) {
		}
	}

	private interface Stream<T> {
		T get() throws IOException;
	}

	private void pipe(Stream<InputStream> from, Stream<OutputStream> to, int hold, boolean keep) {
		try {
			InputStream in = from.get();
			OutputStream out = to.get();
			int m = 0, body = -1;
			for (int b; (b = in.read()) >= 0;) {
				out.write(b);
				if (keep) {
					requests.append((char) b);
				} else if (hold > 0 && body < 0) {
					m = b == "\r\n\r\n".charAt(m) ? m + 1 : b == '\r' ? 1 : 0;
					body = m == 4 ? 0 : -1;
				} else if (hold > 0 && ++body == hold) {
					release.await();
				}
			}
		} catch (Exception e) {
		}
	}

	/** The requests received so far, as sent (request lines and headers). */
	public String requests() {
		return requests.toString();
	}

	public void close() throws IOException {
		release.countDown();
		ss.close();
		synchronized (sockets) {
			for (Socket s : sockets) {
				s.close();
			}
		}
		System.setProperty("http.proxyPort", String.valueOf(target));
	}
}
