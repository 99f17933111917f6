/*
 * Builds an LdapSourceImpl from a JNDI Reference by copying into a string environment each listed
 * connection property that the reference carries.
 */
package au.edu.gu;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class LdapCtxFactory implements ObjectFactory {
	/**
	 * Only reference addresses with these types are copied, and any other addresses are ignored.
	 */
	private static final String[] ALL_PROPERTIES = {
		Context.INITIAL_CONTEXT_FACTORY,
		Context.PROVIDER_URL,
		Context.REFERRAL,
		Context.SECURITY_AUTHENTICATION,
		Context.SECURITY_CREDENTIALS,
		Context.SECURITY_PRINCIPAL,
		Context.SECURITY_PROTOCOL,
		"com.sun.jndi.ldap.connect.pool"
	};
	private Hashtable<String, String> env;
	
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
			throws NamingException {
		// This table is replaced on every call, and LdapSourceImpl copies it, so sources built
		// earlier keep their own settings.
		env = new Hashtable<String, String>();
		Reference ref = (Reference) obj;
		for (String propname : ALL_PROPERTIES) {
			RefAddr addr = ref.get(propname);
			if (addr != null) {
				String propval = addr.getContent().toString();
				env.put(propname, propval);
			}
		}
		return new LdapSourceImpl(env);
	}
}
