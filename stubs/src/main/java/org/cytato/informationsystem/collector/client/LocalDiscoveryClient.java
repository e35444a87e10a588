// Stand-in for cytaTo's local Information System (not served by any registry). Resources are XML
// files in the current scope's folder under the folder named by the system property cytato.is.dir
// (scope /cytato reads cytato.is.dir/cytato/*.xml). A query's conditions are XPath expressions in
// which $resource is the resource's root element and eq stands for =.
package org.cytato.informationsystem.collector.client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.cytato.common.scope.api.ScopeProvider;
import org.cytato.resources.discovery.client.api.DiscoveryClient;
import org.cytato.resources.discovery.client.queries.api.SimpleQuery;
import org.w3c.dom.Element;

public class LocalDiscoveryClient implements DiscoveryClient<String> {

	@Override
	public List<String> submit(SimpleQuery query) {
		Path scopeFolder = Paths.get(System.getProperty("cytato.is.dir"), ScopeProvider.instance.get());
		List<String> results = new ArrayList<>();
		if (!Files.isDirectory(scopeFolder))
			return results;
		try (Stream<Path> files = Files.list(scopeFolder)) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml")).sorted()::iterator) {
				if (matches(file.toFile(), query))
					results.add(Files.readString(file));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the resources in " + scopeFolder, e);
		}
		return results;
	}

	private boolean matches(File file, SimpleQuery query) throws Exception {
		Element resource = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setXPathVariableResolver(name -> resource);
		for (String condition : query.conditions()) {
			if (!(Boolean) xpath.evaluate(condition.replace(" eq ", " = "), resource, XPathConstants.BOOLEAN))
				return false;
		}
		return true;
	}
}
