package org.cytato.portal;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the social mail servlet, with a GET on MailReader.SERVLET_URL, to start its periodic tasks,
 * and logs its answer. A failure is printed, as MailReader does.
 */
public class GetCaller extends Thread {

	private static final Log _log = LogFactoryUtil.getLog(GetCaller.class);

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(MailReader.SERVLET_URL).openConnection();
			connection.setRequestMethod("GET");
			try (InputStream in = connection.getInputStream()) {
				_log.info("Social mail servlet answered " + connection.getResponseCode() + ": "
						+ new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
