package se.daldatix.emdb.admin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Interface to wrap/abstract the delivery of the java.sql.Connection in a unified way.<br>
 * Should be implemented when a java.sql.Connection needs to be requested from another object.
 */
public interface ConnectionProvider {
	
	/**
	 * Ask the interface implementation if the connection is <b>up</b> (connected) or <b>down</b> (disconnected).<br>
	 * If interface implementation returns <b>false</b> then any invocation of {@link #getConnection()} will fail, or return <b>null</b>
	 * 
	 * @return true if connected, false if not
	 */
	abstract boolean isConnected();
	
	/**
	 * Return a java.sql.Connection that the interface implementation side has.<br>
	 * Only use this method if the interface implementation has a <b>active</b> connection. Otherwise null will or an exception will be thrown.<br>
	 * 
	 * @see #isConnected()
	 * 
	 * @return java.sql.Connection object or null.
	 * @throws SQLException in case of a database error occurs
	 */
	abstract Connection getConnection() throws SQLException;
	/**
	 * The meaning of the commit flag is given by each implementation.
	 */
	abstract Connection getConnection(boolean commit) throws SQLException;
	
	/**
	 * Reports whether auto-commit was enabled when the connection was opened.
	 */
	boolean isAutoCommitEnabledAtConnect();
	
	/**
	 * Add one warning message from the database to the interface implementation object.
	 * 
	 * @param dbm - The warning message from the database
	 * 
	 * @see SqlStatement
	 */
	void addWarningMessage(DbMessage dbm);
	
	/**
	 * Get the list of warning messages that has been collected.
	 * There is an option of emptying the internal buffer of warnings when fetching the warnings from the instance/object.<br>
	 * If not, then the warnings can be fetch multiple times!
	 * 
	 * @see SqlStatement
	 * 
	 * @param emptyToo A boolean value indicating if the internal buffer of this instance will be emptied.
	 * @return The collected warning messages.
	 */
	List<DbMessage> getWarningMessages(boolean emptyToo);	
	
}
