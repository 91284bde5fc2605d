/*
 * Starts the payment server with SampleRealm set through the fixture's settings, then checks from
 * the client side three things: the realm lists its users, it accepts the right password, and it
 * refuses a wrong password or none at all. The server is stopped in finally, so a failed assertion
 * still shuts it down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.etill.framework.clientapi.PaymentServerAuthorizationException;
import com.ibm.etill.framework.clientapi.PaymentServerResponse;
import com.ibm.etill.framework.payserverapi.ServerFixture;

import java.io.File;

import org.junit.Test;

/** SampleRealm as the servlet's realm, on its own Derby database holding USERTABLE. */
public class SampleRealmTest
{
	@Test(timeout = 120000)
	public void usersAuthenticateAndAreListed() throws Exception
	{
		ServerFixture f = new ServerFixture("RealmClass", "SampleRealm",
			"SampleRealmDBDriver", "org.apache.derby.jdbc.EmbeddedDriver",
			"SampleRealmDBUserid", "realm", "SampleRealmDBPassword", "realm");
		// Set after construction because the path needs f.folder; create=true lets Derby create
		// the database on first use.
		f.settings.setProperty("SampleRealmJDBCURL", "jdbc:derby:" + new File(f.folder, "realmdb").getPath() + ";create=true");
		try {
			f.start();
			PaymentServerResponse r = f.issue("QUERYUSERS");
			assertEquals(0, r.getPrimaryRC());
			assertEquals(3, r.getObjectCount());
			assertTrue(r.getXML().indexOf("fred") != -1 && r.getXML().indexOf("bob") != -1);
			// fred is authenticated; he has no rights yet
			assertEquals(13, f.issueAs("fred", "fred", "QUERYUSERS").getPrimaryRC());
			try {
				// A wrong password must throw rather than come back as a response code.
				f.issueAs("fred", "bob", "QUERYUSERS");
				fail("wrong password accepted");
			} catch (PaymentServerAuthorizationException expected) {
			}
			try {
				f.issueAs(null, null, "QUERYUSERS");
				fail("no challenge without credentials");
			} catch (PaymentServerAuthorizationException expected) {
			}
		} finally {
			f.stop();
		}
	}
}
