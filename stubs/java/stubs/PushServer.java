/*
 * Stand-in for the alarm push server that InfoActivity's radio buttons call
 * (http://notify.example/pd.php?c=...), which cannot be reached here. The name points at this
 * machine through stubs/hosts (-Djdk.net.hosts.file). It decodes c (Base64, then RC4 with the key
 * the page holds; the JDK's own ARCFOUR here), keeps subscriptions by device id and answers in the
 * same encoding: 1 already added, 2 on, 3 on failed (no device id), 4 off, 5 off failed (not held).
 * It prints one line for each request.
 * Alone: java -cp target/test-classes stubs.PushServer [PORT, default 80]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PushServer {
	/** InfoActivity.rc4Key */
	static final String KEY = "RC4_KEY_PLACEHOLDER";

	/** device id -> the subscribing request's fields */
	private final Map<String, String> mSubscribed = new ConcurrentHashMap<>();
	private HttpServer mServer;

	public PushServer() {
	}

	public void start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/pd.php", this::handle);
		mServer.start();
	}

	public void stop() {
		if (mServer != null)
			mServer.stop(0);
		mServer = null;
	}

	public boolean isSubscribed(String deviceId) {
		return mSubscribed.containsKey(deviceId);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new PushServer().start(port);
		System.out.println("push: listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		// the page puts the Base64 text into the query as it is ('+' stays '+'), so no form decoding
		String c = null;
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String p : query.split("&"))
				if (p.startsWith("c="))
					c = p.substring(2);
		byte[] body;
		int status = 200;
		try {
			String data = new String(rc4(Base64.getDecoder().decode(c)), StandardCharsets.UTF_8);
			int code = apply(data.split("\\|", -1));
			System.out.println("push: " + data + " -> " + code);
			body = Base64.getEncoder().encode(rc4(String.valueOf(code).getBytes(StandardCharsets.UTF_8)));
		} catch (IllegalArgumentException | NullPointerException e) {
			System.out.println("push: bad request " + ex.getRequestURI());
			status = 400;
			body = new byte[0];
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Subscribe: company|device|name|phone|pushType|language|1; cancel: company|device|phone|0.
	 */
	private synchronized int apply(String[] f) {
		if (f.length == 7 && f[6].equals("1")) {
			if (f[1].isEmpty())
				return 3;
			if (mSubscribed.containsKey(f[1]))
				return 1;
			mSubscribed.put(f[1], String.join("|", f));
			return 2;
		}
		if (f.length == 4 && f[3].equals("0"))
			return mSubscribed.remove(f[1]) != null ? 4 : 5;
		throw new IllegalArgumentException("not a push request");
	}

	private static byte[] rc4(byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("ARCFOUR");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
