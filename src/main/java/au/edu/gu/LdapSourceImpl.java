/*
 * Opens a new InitialLdapContext on each request from a stored copy of the environment, and the
 * credentialed variant sets principal and credentials on a per-call copy so the stored settings
 * stay unchanged.
 */
package au.edu.gu;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

public class LdapSourceImpl implements LdapSource {
	private Hashtable<?, ?> env;
	
	public LdapSourceImpl(Hashtable<?, ?> env) {
		// The table is copied so that later changes to the caller's table cannot alter this
		// source.
		this.env = new Hashtable<Object, Object>(env);
	}
	
	public LdapContext getLdapContext() throws NamingException {
		return getInitialLdapContext(env);
	}
	
	public LdapContext getLdapContext(String username, String password) throws NamingException {
		Hashtable<Object, Object> env = new Hashtable<Object, Object>(this.env);
		env.put(Context.SECURITY_PRINCIPAL, username);
		env.put(Context.SECURITY_CREDENTIALS, password);
		return getInitialLdapContext(env);
	}
	
	private LdapContext getInitialLdapContext(Hashtable<?, ?> env) throws NamingException {
		return new InitialLdapContext(env, null);
	}
}
