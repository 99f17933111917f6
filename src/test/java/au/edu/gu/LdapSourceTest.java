/*
 * Tests an LDAP source that is obtained through a JNDI object factory, using an in-memory
 * directory started once for the whole class. Each lookup builds a Reference that names the source
 * and factory classes and fills it with the shared connection settings. NamingManager then
 * resolves that Reference. Results are checked by reading the test user's cn. Searches on the
 * server require authentication, and JNDI attribute reads are searches, so a read succeeds only
 * after a working bind. The shared settings are filled during class setup, so they exist before
 * any test runs.
 */
package au.edu.gu;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.ldap.LdapContext;
import javax.naming.spi.NamingManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.OperationType;

public class LdapSourceTest {
	private static final String USER = "uid=user,dc=example,dc=com";
	private static InMemoryDirectoryServer server;
	private static final Hashtable<String, String> ENV = new Hashtable<String, String>();

	@BeforeClass
	public static void startServer() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=admin", "secret");
		config.setAuthenticationRequiredOperationTypes(OperationType.SEARCH);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		server = new InMemoryDirectoryServer(config);
		server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		// The password pw is the one the user bind in the second test must match.
		server.add("dn: " + USER, "objectClass: inetOrgPerson", "uid: user", "cn: User", "sn: U", "userPassword: pw");
		server.startListening();
		ENV.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		ENV.put(Context.PROVIDER_URL, "ldap://127.0.0.1:" + server.getListenPort());
		ENV.put(Context.SECURITY_PRINCIPAL, "cn=admin");
		ENV.put(Context.SECURITY_CREDENTIALS, "secret");
	}

	@AfterClass
	public static void stopServer() {
		server.shutDown(true);
	}

	private static LdapSource lookup(String... unlisted) throws Exception {
		Reference ref = new Reference("au.edu.gu.LdapSource", "au.edu.gu.LdapCtxFactory", null);
		for (String name : unlisted) {
			// Extra names get a placeholder value, so a test can check whether the factory passes
			// them through.
			ref.add(new StringRefAddr(name, "x"));
		}
		for (String name : ENV.keySet()) {
			ref.add(new StringRefAddr(name, ENV.get(name)));
		}
		return (LdapSource) NamingManager.getObjectInstance(ref, null, null, null);
	}

	private static String cn(LdapContext ctx) throws Exception {
		return (String) ctx.getAttributes(USER).get("cn").get();
	}

	@Test
	public void factoryGivesSourceThatReadsWithConfiguredAccount() throws Exception {
		assertEquals("User", cn(lookup().getLdapContext()));
	}

	@Test
	public void givenUserBindsAndLeavesSettingsAlone() throws Exception {
		LdapSource source = lookup();
		assertEquals("User", cn(source.getLdapContext(USER, "pw")));
		try {
			// A bad user password must fail the bind, and the later default context must still use
			// the admin account.
			source.getLdapContext(USER, "wrong");
			fail();
		} catch (AuthenticationException expected) {
		}
		assertEquals("User", cn(source.getLdapContext()));
	}

	@Test
	public void factoryCopiesOnlyListedNames() throws Exception {
		assertFalse(lookup(Context.DNS_URL).getLdapContext().getEnvironment().containsKey(Context.DNS_URL));
	}

	@Test
	public void sourceKeepsItsOwnCopyOfSettings() throws Exception {
		Hashtable<String, String> env = new Hashtable<String, String>(ENV);
		LdapSource source = new LdapSourceImpl(env);
		env.put(Context.SECURITY_CREDENTIALS, "wrong");
		assertEquals("User", cn(source.getLdapContext()));
	}

	@Test(expected = ClassCastException.class)
	public void factoryRejectsNonReference() throws Exception {
		// A plain String takes the place of a Reference, and the test expects a
		// ClassCastException.
		new LdapCtxFactory().getObjectInstance("x", null, null, null);
	}

	@Test(expected = NullPointerException.class)
	public void sourceRejectsNullUsername() throws Exception {
		lookup().getLdapContext(null, "pw");
	}
}
