// Stand-in for cytaTo's ServiceEndpoint resource (not served by any registry), read from the local
// Information System's XML: Resource/Profile/AccessPoint/Property, each property with a name
// attribute and its value as text.
package org.cytato.common.resources.gcore;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServiceEndpoint {

	private final Profile profile = new Profile();

	public ServiceEndpoint(String xml) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			NodeList accessPoints = root.getElementsByTagName("AccessPoint");
			for (int i = 0; i < accessPoints.getLength(); i++) {
				AccessPoint accessPoint = new AccessPoint();
				NodeList properties = ((Element) accessPoints.item(i)).getElementsByTagName("Property");
				for (int j = 0; j < properties.getLength(); j++) {
					Element property = (Element) properties.item(j);
					accessPoint.properties.add(new Property(property.getAttribute("name"), property.getTextContent()));
				}
				profile.accessPoints.add(accessPoint);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a ServiceEndpoint resource", e);
		}
	}

	public Profile profile() {
		return profile;
	}

	public static class Profile {
		private final List<AccessPoint> accessPoints = new ArrayList<>();

		public List<AccessPoint> accessPoints() {
			return accessPoints;
		}
	}

	public static class AccessPoint {
		private final List<Property> properties = new ArrayList<>();

		public List<Property> properties() {
			return properties;
		}
	}

	public static class Property {
		private final String name;
		private final String value;

		Property(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String name() {
			return name;
		}

		public String value() {
			return value;
		}
	}
}
