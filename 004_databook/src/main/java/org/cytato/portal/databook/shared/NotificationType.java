package org.cytato.portal.databook.shared;

/**
 * What a notification is about: an item of the catalogue and what happened to it.
 */
public enum NotificationType {
	CAT_ITEM_SUBMITTED,
	CAT_ITEM_REJECTED,
	CAT_ITEM_PUBLISHED,
	CAT_ITEM_UPDATED,
	CAT_ITEM_DELETE;
}
