/*
 * Writes endpoint profiles as XML files into the per-test folder and calls
 * BrokerServiceEndpoint.getVRECallbackURLFromServiceEndpoint: the tests expect the
 * vre_callback_url value of the single resource named Blue-Cloud-DataDownloadAndAccess with
 * category Service, null when two or none match, and the caller's scope back after the call.
 */
package org.cytato.portal.ddas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.cytato.common.scope.api.ScopeProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test gives the Information System a data folder of its own, holding scope /cytato.
 */
public class BrokerServiceEndpointTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String isDir;

	@Before
	public void useOwnDataFolder() throws Exception {
		// The old value is kept so restoreDataFolder can put it back for later tests.
		isDir = System.getProperty("cytato.is.dir");
		System.setProperty("cytato.is.dir", folder.getRoot().getPath());
		// The endpoint files are written into this cytato subfolder.
		folder.newFolder("cytato");
	}

	@After
	public void restoreDataFolder() {
		System.setProperty("cytato.is.dir", isDir);
	}

	/**
	 * Another property precedes vre_callback_url, so a lookup that took the first property would
	 * return x.
	 */
	private void endpoint(String file, String name, String category, String url) throws Exception {
		Files.writeString(new File(folder.getRoot(), "cytato/" + file).toPath(),
				"<Resource><Profile><Category>" + category + "</Category><Name>" + name + "</Name>"
						+ "<AccessPoint><Property name=\"other\">x</Property>"
						+ "<Property name=\"vre_callback_url\">" + url + "</Property></AccessPoint></Profile></Resource>");
	}

	@Test
	public void returnsCallbackOfTheOneMatchingEndpointAndRestoresScope() throws Exception {
		// a differs from the match only in category and c only in name, so b alone matches.
		endpoint("a.xml", "Blue-Cloud-DataDownloadAndAccess", "Database", "http://localhost/wrong-category");
		endpoint("b.xml", "Blue-Cloud-DataDownloadAndAccess", "Service", "http://localhost/callback");
		endpoint("c.xml", "Other", "Service", "http://localhost/wrong-name");
		// A scope below /cytato that the call must restore.
		ScopeProvider.instance.set("/cytato/caller");

		assertEquals("http://localhost/callback", BrokerServiceEndpoint.getVRECallbackURLFromServiceEndpoint());
		assertEquals("/cytato/caller", ScopeProvider.instance.get());
	}

	@Test
	public void returnsNullWhenTwoEndpointsMatch() throws Exception {
		endpoint("a.xml", "Blue-Cloud-DataDownloadAndAccess", "Service", "http://localhost/one");
		endpoint("b.xml", "Blue-Cloud-DataDownloadAndAccess", "Service", "http://localhost/two");

		// Two matches must give null rather than either URL.
		assertNull(BrokerServiceEndpoint.getVRECallbackURLFromServiceEndpoint());
	}

	@Test
	public void returnsNullWhenNoneMatches() throws Exception {
		endpoint("a.xml", "Other", "Service", "http://localhost/wrong-name");

		assertNull(BrokerServiceEndpoint.getVRECallbackURLFromServiceEndpoint());
	}
}
