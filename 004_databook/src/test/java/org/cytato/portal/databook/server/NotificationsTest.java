/*
 * Checks notification preferences and notification reads for a test user, both through
 * DBCassandraAstyanaxImpl and with hand-built CQL on the UserNotificationsPreferences table.
 * Preference rows hold a userid, a type string and a set of channel names. baseQuery and the last
 * two tests assert results; the others print what they find and fail only on an exception.
 * deleteCatPreferencesQuery removes stored rows that the other preference tests read.
 */
package org.cytato.portal.databook.server;

import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.cql.ResultSet;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.cql.SimpleStatement;
import com.datastax.oss.driver.api.querybuilder.QueryBuilder;
import com.datastax.oss.driver.api.querybuilder.delete.Delete;
import com.datastax.oss.driver.api.querybuilder.select.Select;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cytato.portal.databook.shared.Notification;
import org.cytato.portal.databook.shared.NotificationChannelType;
import org.cytato.portal.databook.shared.NotificationType;
import org.cytato.portal.databook.shared.ex.NotificationChannelTypeNotFoundException;
import org.cytato.portal.databook.shared.ex.NotificationTypeNotFoundException;
import org.junit.Assert;
import org.junit.Test;

public class NotificationsTest extends BaseDbTest{

	/**
	 * All preference tests share this id, so the delete test below affects what the others read.
	 */
	protected String userId = "test.user";

	@Test
	public void baseQuery() throws Exception {
		CqlSession session = getConnection().getKeyspaceSession();
		// Same check as DbTest.baseQuery, run here again.
		SimpleStatement test_count = SimpleStatement.builder("select * from vretimeline limit 1").build();
		ResultSet result = session.execute(test_count);
		List<Row> all = result.all();
		Assert.assertTrue(all.size()==1);
		System.out.print("baseTest found"+all.get(0));
	}

	@Test
	public void preferencesNotificatonsConfig()
			throws NotificationTypeNotFoundException, NotificationChannelTypeNotFoundException, Exception {
		// Each NotificationType maps to the array of channels the user picked for it.
		Map<NotificationType, NotificationChannelType[]> preferences = getStore()
				.getUserNotificationPreferences(userId);

		for (NotificationType type : preferences.keySet()) {
			System.out.println("## preferences type " + type);
			for (NotificationChannelType channelType : preferences.get(type)) {
				System.out.println("## -- " + channelType);
			}
		}

	}

	@Test
	public void prefNotificatonChannels() throws NotificationChannelTypeNotFoundException,
			NotificationTypeNotFoundException, Exception {

		// Lists the channels set for one type; an empty list just prints nothing.
		List<NotificationChannelType> channels = getStore().getUserNotificationChannels(userId,
				NotificationType.CAT_ITEM_PUBLISHED);

		for (NotificationChannelType channel : channels) {
			System.out.println("## -- " + channel);
		}
	}
	
	@Test
	public void getCatPreferencesQuery() throws Exception {
		// Literals are inlined into the CQL text instead of bound, and the IN list names the five
		// CAT_ITEM types.
		Select select = QueryBuilder.selectFrom("UserNotificationsPreferences").all()
				.whereColumn("userid").isEqualTo(QueryBuilder.literal(userId))
				.whereColumn("type")
				.in(QueryBuilder.literal("CAT_ITEM_DELETE"),
			            QueryBuilder.literal("CAT_ITEM_PUBLISHED"),
			            QueryBuilder.literal("CAT_ITEM_REJECTED"),
			            QueryBuilder.literal("CAT_ITEM_SUBMITTED"),
			            QueryBuilder.literal("CAT_ITEM_UPDATED"));
				
		SimpleStatement statement = select.build();
		
		CqlSession session = getConnection().getKeyspaceSession();
		
		ResultSet resultSet = session.execute(statement);
		
		for (Row row : resultSet) {
	        // This local userId hides the field of the same name.
	        String userId = row.getString("userid");
	        String type = row.getString("type");
	        System.out.println("UserId: " + userId + ", Type: " + type);
	    }
	}
	
	@Test
	public void deleteCatPreferencesQuery() throws Exception {
		// Removes the same rows the query above reads; JUnit 4 sets no dependable method order, so
		// the preference tests may run before or after this one.
		Delete delete = QueryBuilder.deleteFrom("UserNotificationsPreferences")
				.whereColumn("userid").isEqualTo(QueryBuilder.literal(userId))
				.whereColumn("type")
				.in(QueryBuilder.literal("CAT_ITEM_DELETE"),
			            QueryBuilder.literal("CAT_ITEM_PUBLISHED"),
			            QueryBuilder.literal("CAT_ITEM_REJECTED"),
			            QueryBuilder.literal("CAT_ITEM_SUBMITTED"),
			            QueryBuilder.literal("CAT_ITEM_UPDATED"));
				
		SimpleStatement statement = delete.build();
		
		CqlSession session = getConnection().getKeyspaceSession();
		
		// A plain DELETE returns no rows, so this loop normally prints nothing.
		ResultSet resultSet = session.execute(statement);
		
		for (Row row : resultSet) {
	        System.out.println(row.getFormattedContents());
	    }
	}
	
	@Test(expected = NotificationTypeNotFoundException.class)
	public void unknownStoredNotificationType() throws Exception {
		// A separate user keeps test.user's data intact, and the stored type string is one the
		// read below must reject with NotificationTypeNotFoundException. INSERT is an upsert, so
		// reruns just overwrite this row.
		getConnection().getKeyspaceSession().execute(SimpleStatement.newInstance(
				"INSERT INTO UserNotificationsPreferences (userid, type, channels) VALUES (?, ?, ?)",
				"unknown.type.user", "CAT_ITEM_UNKNOWN", Set.of("PORTAL")));
		getStore().getUserNotificationPreferences("unknown.type.user");
	}

	/**
	 * The two seeded notifications were made on 2024-05-02 and 2024-05-03.
	 */
	@Test
	public void allNotificationsNewestFirstWithinTimeAndLimit() throws Exception {
		CqlSession session = getStore().getSession();
		// Limit 1 with the later cutoff must give only the newer notification, so results come
		// newest first and are cut to the limit.
		List<Notification> newest = getStore().getAllNotifications(new Date(1714780800000L), 1, session);
		Assert.assertEquals(1, newest.size());
		Assert.assertEquals("Item 1 published", newest.get(0).getDescription());

		// The earlier cutoff leaves out the published notification even though the limit allows
		// 10, so notifications after the given time are left out.
		List<Notification> older = getStore().getAllNotifications(new Date(1714651200000L), 10, session);
		Assert.assertEquals(1, older.size());
		Assert.assertEquals("Item 1 submitted", older.get(0).getDescription());
	}

}
