/*
 * Smoke test that only prints a line, confirming the JUnit runner executes.
 */
package org.cytato.portal.databook;

import org.junit.Test;

public class EmptyTest {
	

	
	@Test
	public void empty() {
		System.out.println("Testing works");
	}
	
}
