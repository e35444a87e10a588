/*
 * Enumerates the three recipient kinds, TO, CC and BCC, in that declared order.
 */
package org.cytato.portal.mailing.message;

public enum RecipientType {
	TO,
	CC,
	BCC;
}
