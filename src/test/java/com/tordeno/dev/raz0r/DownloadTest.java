/*
 * Runs URLDownloader against a loopback HTTP server and checks what it leaves behind after three
 * cases: a good download, a URL without a scheme, and a refused connection. The server's handler
 * waits on a latch until the test has seen the downloader busy, so a fast download cannot finish
 * before that check. finish polls isBusy and then reads getState.
 */
package com.tordeno.dev.raz0r;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DownloadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Polls every 10 ms, up to 400 times (about four seconds), and returns the state even if the
	 * downloader is still busy. A hang therefore fails an assertion instead of blocking the run.
	 */
	private static int finish(URLDownloader downloader) throws InterruptedException {
		for (int i = 0; i < 400 && downloader.isBusy(); i++)
			Thread.sleep(10);
		return downloader.getState();
	}

	@Test
	public void downloadsAFileWhileBusyThenFinishes() throws Exception {
		byte[] body = new byte[3000];
		// Byte values wrap through 0 to 255 about eleven times over 3000 bytes, so a shifted or
		// truncated copy fails assertArrayEquals.
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) i;
		CountDownLatch checked = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which the URL reads back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/level.dat", exchange -> {
			try {
				checked.await();
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			File file = folder.newFile();
			URLDownloader downloader = new URLDownloader();
			downloader.downloadFileFromURL("http://127.0.0.1:" + server.getAddress().getPort() + "/level.dat", file.getPath());
			// This holds only because the handler is still blocked on the latch; the countDown on
			// the next line lets the response go out.
			assertTrue(downloader.isBusy());
			checked.countDown();

			assertEquals(2, finish(downloader));
			assertEquals(body.length, downloader.totalBytes);
			assertEquals(body.length, downloader.bytesDownloaded);
			assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		}
		finally {
			server.stop(0);
		}
	}

	@Test
	public void badUrlsAndRefusedConnectionsAreErrors() throws Exception {
		URLDownloader downloader = new URLDownloader();
		downloader.downloadFileFromURL("no-scheme/level.dat", folder.newFile().getPath());
		assertEquals(4, finish(downloader));

		int closedPort;
		// Binding and closing a socket yields a loopback port with no listener, so the connection
		// is refused, which gives state 3 rather than the 4 a schemeless URL gave.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		downloader.downloadFileFromURL("http://127.0.0.1:" + closedPort + "/level.dat", folder.newFile().getPath());
		assertEquals(3, finish(downloader));
	}
}
