/*
 * Wraps one JDBC connection as a unit of work. The constructor saves the connection's isolation
 * level and applies a new one. start() turns auto-commit off if it was on. commit() and rollback()
 * pass straight through to the connection. end() puts isolation and auto-commit back and closes
 * the connection, so calls run start, then commit or rollback, then end. Every SQLException leaves
 * as an unchecked PeldaNixException.
 */
package peldanix.conexion;

import java.sql.Connection;
import java.sql.SQLException;

public class JDBCTransactionDelegateImpl implements TransactionDelegate {

    private Connection connection = null;
    /**
     * Stays false unless start() found auto-commit on, so end() only switches auto-commit back on
     * for a connection that had it on before start().
     */
    private boolean oldStateOfAutoCommit = false;
    private int oldStateOfTransactionIsolation = Connection.TRANSACTION_READ_COMMITTED;

    public JDBCTransactionDelegateImpl(Connection connection) {
        this(connection, Connection.TRANSACTION_READ_COMMITTED);
    }

    /**
     * The current isolation level is read before the requested one is set, so end() can restore
     * it. A null connection fails on the first call with a NullPointerException, which is not
     * wrapped.
     */
    public JDBCTransactionDelegateImpl(Connection connection, int isolationLevel) {
        try {
            this.connection = connection;
            this.oldStateOfTransactionIsolation = this.connection.getTransactionIsolation();
            this.connection.setTransactionIsolation(isolationLevel);
        } catch (SQLException sqlex) {
            throw new PeldaNixException(sqlex);
        }
    }

    @Override
    public void commit() {
        try {
            connection.commit();
        } catch (SQLException sqlex) {
            throw new PeldaNixException(sqlex);
        }
    }

    @Override
    public void end() {
        try {
            // Isolation and auto-commit are reset before close(), so the connection is closed in
            // the state it had before this delegate changed it.
            connection.setTransactionIsolation(oldStateOfTransactionIsolation);
            connection.setAutoCommit(oldStateOfAutoCommit);
            connection.close();
        } catch (SQLException sqlex) {
            System.out.println("SQLException en close " + sqlex.getMessage());
            // If resetting failed, close is still attempted so the connection is not left open.
            // The first SQLException is then rethrown, wrapped.
            try {
                connection.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            throw new PeldaNixException(sqlex);
        }
    }

    @Override
    public void rollback() {
        try {
            connection.rollback();
        } catch (SQLException sqlex) {
            throw new PeldaNixException(sqlex);
        }
    }

    @Override
    public void start() {
        try {
            if (connection == null) {
                throw new SQLException("connection es null en start()");
            } else if (connection.getAutoCommit()) {
                connection.setAutoCommit(false);
                oldStateOfAutoCommit = true;
            }

        } catch (SQLException sqlex) {
            System.out.println("SQLException en start() " + sqlex.getMessage());
            throw new PeldaNixException(sqlex);
        }
    }

    public Connection getConnection() {
        if (this.connection == null) {
            System.out.println(" this.connection es null en " + this.getClass().getName());
        }

        return connection;
    }

}
