package com.braberio.fdr.browse;

import com.braberio.fdr.stub.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Puts state on the stub server the way another client would, before a screen opens. */
class Seed {

	static void post(StubServer server, String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/api/" + path)
				.openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		if (c.getResponseCode() != 200) {
			throw new AssertionError(path + " answered " + c.getResponseCode());
		}
		c.disconnect();
	}
}
