/*
 * Looks up the callback URL stored as a property on a registered service endpoint, using the
 * resource discovery client. The single static method saves the caller's scope and switches the
 * shared ScopeProvider to the infrastructure root. It then queries for endpoints matching a fixed
 * name and category and scans their access point properties for the callback key. The caller's
 * scope is restored in a finally block. Null comes back when the query does not find exactly one
 * endpoint, when that endpoint lacks the property, or when a lookup throws.
 */
package org.cytato.portal.ddas;

import java.util.List;

import org.cytato.common.portal.PortalContext;
import org.cytato.common.resources.gcore.ServiceEndpoint;
import org.cytato.common.scope.api.ScopeProvider;
import org.cytato.resources.discovery.client.api.DiscoveryClient;
import org.cytato.resources.discovery.client.queries.api.SimpleQuery;
import org.cytato.resources.discovery.icclient.ICFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class wraps up the settings to query the Information System for the broker Service Endpoint
 */
public class BrokerServiceEndpoint {

    private static final Logger _log = LoggerFactory.getLogger(BrokerServiceEndpoint.class);

    private static final String BC_BROKER_RESOURCE_NAME = "Blue-Cloud-DataDownloadAndAccess";
    private static final String CATEGORY_NAME = "Service";
    private static final String CALLBACK_PROPERTY_NAME = "vre_callback_url";

    /**
     * @return the VRE Callback URL retrieved from the relative SE
     */
    public static String getVRECallbackURLFromServiceEndpoint() {

        // The current scope is saved first because ScopeProvider.instance is shared state that the
        // lookup overwrites; the finally block puts it back.
        String context = ScopeProvider.instance.get();
        String root = "/" + PortalContext.getConfiguration().getInfrastructureName();
        // The lookup always runs at the infrastructure root, e.g. an infrastructure named "cytato"
        // gives scope "/cytato", not the caller's own context.
        ScopeProvider.instance.set(root);

        try {

            SimpleQuery query = ICFactory.queryFor(ServiceEndpoint.class);

            // Both conditions are added to the same query, so only endpoints matching both the
            // name and the category are returned.
            query.addCondition("$resource/Profile/Name/text() eq '" + BC_BROKER_RESOURCE_NAME + "'");
            query.addCondition("$resource/Profile/Category/text() eq '" + CATEGORY_NAME + "'");
            DiscoveryClient<ServiceEndpoint> client = ICFactory.clientFor(ServiceEndpoint.class);

            try {
                List<ServiceEndpoint> list = client.submit(query);
                // More than one match is handled like no match: only a message is printed, no
                // endpoint is picked, and control falls through to the null return.
                if (list.size() > 1) {
                    System.out.println("Too many Service Endpoints having name " + BC_BROKER_RESOURCE_NAME
                            + " in this scope having Category " + CATEGORY_NAME);

                } else if (list.size() == 0) {

                    System.out.println("There is no Service Endpoint having name " + BC_BROKER_RESOURCE_NAME
                            + " and Category " + CATEGORY_NAME + " in this context " + root);
                } else {
                    // Exactly one endpoint reaches this loop. The first property whose name equals
                    // the callback key exactly is returned, since compareTo is case-sensitive:
                    // "vre_callback_url" matches, while "VRE_Callback_URL" does not.
                    for (ServiceEndpoint res : list) {
                        for (ServiceEndpoint.AccessPoint ap : res.profile().accessPoints()
                                .toArray(new ServiceEndpoint.AccessPoint[res.profile().accessPoints().size()])) {
                            for (ServiceEndpoint.Property prop : ap.properties()) {
                                System.out.println(prop.name());
                                if (prop.name().compareTo(CALLBACK_PROPERTY_NAME) == 0) {
                                    return prop.value();
                                }
                            }
                        }
                    }
                    _log.warn("There is no Service Endpoint having name: " + BC_BROKER_RESOURCE_NAME + " and Category "
                            + CATEGORY_NAME + " on root context");
                }
            } catch (Exception e) {
                // Errors from submitting the query or walking the profile are printed and
                // swallowed, so control reaches the null return.
                e.printStackTrace();
            }
        } catch (Exception e) {
            _log.error("There is no Service Endpoint having name: " + BC_BROKER_RESOURCE_NAME + " and Category "
                    + CATEGORY_NAME + " on root context");
        } finally {
            // This also runs on the return from inside the loop, so the caller's scope is restored
            // even when a value is found.
            ScopeProvider.instance.set(context);
        }

        ScopeProvider.instance.set(context);
        // Reached on every path that did not return a property value.
        return null;

    }

}
