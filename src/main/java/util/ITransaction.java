/*
 * Begins a transaction for an instance Sid, optionally with an extra one, then commits with an int
 * result or rolls back.
 */
package util;

import vc.security.Sid;

public interface ITransaction {
	public void beginTransaction(Sid instanceSid) throws Exception;
	public void beginTransaction(Sid instanceSid, boolean useExtraTransaction) throws Exception;
	public int commitTransaction() throws Exception;
	public void rollbackTransaction();
}
