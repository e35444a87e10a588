// Plain stand-in for cytaTo's event publisher (not served by any registry): prints each event it
// receives.
package org.cytato.event.publisher;

import java.util.Map;

public class EventPublisher {

	public void publish(String type, String username, String token) {
		System.out.println("EventPublisher: " + type + " user=" + username + " token=" + token);
	}

	public void publish(String eventName, Map<String, Object> payload) {
		System.out.println("EventPublisher: " + eventName + " payload=" + payload);
	}
}
