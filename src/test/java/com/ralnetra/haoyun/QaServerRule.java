package com.ralnetra.haoyun;

import example.service.QaServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Starts the Q&A stand-in (stubs/qa-server) with its seed file on a free port, points the app's
 * HTTP at it through http.proxyHost/http.proxyPort, and runs AsyncTasks at once on the caller's
 * thread, so that a click's request is answered before the main looper is idled.
 */
public class QaServerRule extends ExternalResource {
	private QaServer _server;

	@Override
	protected void before() throws Throwable {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		_server = new QaServer();
		// A relative path: the tests must run with the project directory as working directory.
		try (Reader seed = new InputStreamReader(new FileInputStream("stubs/qa-server/seed.txt"), StandardCharsets.UTF_8)) {
			_server.loadSeed(seed);
		}
		// Port 0 lets the system pick a free port; getPort() is read only after start, when the
		// port is bound.
		_server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(_server.getPort()));
	}

	@Override
	protected void after() {
		// Cleared so later tests without this rule make no requests through the proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		stop();
	}

	/**
	 * Public and null-safe so a test can stop the server early; after() then finds nothing left to
	 * stop.
	 */
	public void stop() {
		if (_server != null) {
			_server.stop();
			_server = null;
		}
	}
}
