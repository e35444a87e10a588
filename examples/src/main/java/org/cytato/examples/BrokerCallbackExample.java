package org.cytato.examples;

import org.cytato.portal.ddas.BrokerServiceEndpoint;

/**
 * Asks the Information System for the data download and access broker's VRE callback URL.
 */
public class BrokerCallbackExample {

	public static void main(String[] args) {
		System.out.println("VRE callback URL: " + BrokerServiceEndpoint.getVRECallbackURLFromServiceEndpoint());
	}
}
