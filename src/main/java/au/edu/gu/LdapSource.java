/*
 * Supplies LDAP contexts, using either the configured credentials or a given username and
 * password.
 */
package au.edu.gu;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

public interface LdapSource {
	LdapContext getLdapContext() throws NamingException;
	LdapContext getLdapContext(String username, String password) throws NamingException;
}
