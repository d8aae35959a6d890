/*
 * Stand-in for the web sites, feeds and update server the app reads: the joke and picture sites
 * (www.laifudao.com, www.budejie.com, www.qiushibaike.com, m.pengfu.com, lengxiaohua.com), the
 * category and page JSON feeds (feed.example, content.example, jokes-api.example) and the update
 * server (update.example, updates.example, files.example). One small HTTP server on
 * 127.0.0.1:80 answers every method (a request body is read and ignored) with the file
 * stubs/web/sites/<host>/<path> (or the tests' src/test/web/<host>/<path>) under the working
 * directory, and 404 when there is none. The
 * hosts file stubs/hosts points the app's host names here (-Djdk.net.hosts.file=stubs/hosts).
 *
 * Path rules: repeated slashes count as one; a directory serves its index.html; a request with a
 * query string serves the file named "<path>?<query>" literally; ".." is refused.
 */
package com.bellevex.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebStandIn {

	private static final File SITES = new File("stubs/web/sites");
	/* the tests' own answers (e.g. other update answers), under the same rules */
	private static final File TEST_SITES = new File("src/test/web");

	/*
	 * Robolectric loads this class once per sandbox, so the running server is kept where every
	 * class loader sees the same thing: the system properties.
	 */
	private static final String SERVER_KEY = "com.bellevex.web.WebStandIn.server";

	public static void start() throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(SERVER_KEY) != null) {
				return;
			}
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", new SiteHandler());
			server.setExecutor(Executors.newFixedThreadPool(4));
			server.start();
			System.getProperties().put(SERVER_KEY, server);
		}
	}

	public static void stop() {
		synchronized (System.getProperties()) {
			HttpServer server = (HttpServer) System.getProperties().remove(SERVER_KEY);
			if (server != null) {
				server.stop(0);
				((ExecutorService) server.getExecutor()).shutdownNow();
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Web stand-in: serving " + SITES.getAbsolutePath() + " on 127.0.0.1:80");
		Thread.currentThread().join();
	}

	static class SiteHandler implements HttpHandler {

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				InputStream body = exchange.getRequestBody();
				byte[] skip = new byte[4096];
				// Every request body is drained and dropped, so unlike the real servers a POST
				// cannot change the answer: the same file comes back for any body.
				while (body.read(skip) != -1) {
					// a POST body is read and ignored
				}
				File file = findFile(exchange);
				if (file == null) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				byte[] data = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
				exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
				OutputStream out = exchange.getResponseBody();
				out.write(data);
			} finally {
				exchange.close();
			}
		}

		private File findFile(HttpExchange exchange) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				return null;
			}
			host = host.toLowerCase(Locale.ROOT);
			if (host.indexOf(':') >= 0) {
				host = host.substring(0, host.indexOf(':'));
			}
			String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			String query = exchange.getRequestURI().getRawQuery();
			if (!host.matches("[a-z0-9.-]+") || host.contains("..") || path.contains("..")
					|| (query != null && query.contains(".."))) {
				return null;
			}
			for (File sites : new File[] { SITES, TEST_SITES }) {
				File file;
				if (query != null) {
					file = new File(new File(sites, host), path + "?" + query);
				} else {
					file = new File(new File(sites, host), path);
					if (file.isDirectory()) {
						file = new File(file, "index.html");
					}
				}
				if (file.isFile()) {
					return file;
				}
			}
			return null;
		}

		private String contentType(String name) {
			if (name.indexOf('?') >= 0) {
				name = name.substring(0, name.indexOf('?'));
			}
			String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
			// Content-Type is guessed from the file extension alone, with extensionless files
			// counted as HTML, not taken from what the live site would send.
			if (ext.equals("") || ext.equals("html") || ext.equals("htm")) {
				return "text/html; charset=utf-8";
			} else if (ext.equals("json")) {
				return "application/json; charset=utf-8";
			} else if (ext.equals("png")) {
				return "image/png";
			} else if (ext.equals("gif")) {
				return "image/gif";
			} else if (ext.equals("jpg")) {
				return "image/jpeg";
			} else if (ext.equals("apk")) {
				return "application/vnd.android.package-archive";
			}
			return "application/octet-stream";
		}
	}
}
