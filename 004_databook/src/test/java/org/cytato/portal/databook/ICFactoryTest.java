/*
 * Loads a DiscoveryClient implementation by its full class name through the thread's context class
 * loader, creates an instance reflectively, and turns each checked reflection failure into a test
 * failure.
 */
package org.cytato.portal.databook;

import org.cytato.resources.discovery.client.api.DiscoveryClient;
import org.junit.Assert;
import org.junit.Test;

public class ICFactoryTest {

	
	
	@Test
	public void testLocalDiscoveryClientInstantiation(){
		try {
			
			
			// Passing true runs the class's static initializers during loading, and the cast is
			// unchecked because generic types are not checked at runtime.
			Class<? extends DiscoveryClient<String>> localClientclass = 
					(Class<? extends DiscoveryClient<String>>) Class.forName("org.cytato.informationsystem.collector.client.LocalDiscoveryClient", true, Thread.currentThread().getContextClassLoader());
			Assert.assertNotNull("LocalDiscoveryClient class should be loaded" , localClientclass);
			@SuppressWarnings("unchecked")
			DiscoveryClient<String> clientInstance = localClientclass.newInstance();
			Assert.assertNotNull("LocalDiscoveryClient instance should be created" , clientInstance);
			
			
		} catch (ClassNotFoundException e) {
			Assert.fail("Exception occurred while instantiating LocalDiscoveryClient: " + e.getMessage());
		} catch (IllegalAccessException e) {
			Assert.fail("Exception occurred while instantiating LocalDiscoveryClient: " + e.getMessage());
		} catch (InstantiationException e) {
			Assert.fail("Exception occurred while instantiating LocalDiscoveryClient: " + e.getMessage());
		}
		
	}
	
}
