package peldanix.conexion;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Builds transaction delegates from a DataSource that must be set with setDataSource first.
 * createNewTransaction takes a connection through getConnection and wraps it in a
 * JDBCTransactionDelegateImpl at READ_COMMITTED isolation. If that fails, it closes the connection
 * it obtained and throws a PeldaNixException.
 */
public class JDBCTransactionFactoryImpl implements TransactionFactory {

    /**
     * Null until setDataSource runs; getConnection then fails with a NullPointerException, which
     * createNewTransaction wraps.
     */
    private DataSource dataSource = null;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * setDataSource must be called first, or dataSource is null. A null connection from the data
     * source becomes a PeldaNixException.
     */
    public Connection getConnection() {
        Connection con = null;

        try {
            con = dataSource.getConnection();
            if (con == null) {
                throw new SQLException("error en getConnection jdbctransactionfactory");
            }

            return con;
        } catch (SQLException sqlex) {

            System.out.println("SQLException en jdbctransactionfactoryimp " + sqlex.getMessage());
            throw new PeldaNixException(sqlex);

        }
    }

    @Override
    public TransactionDelegate createNewTransaction() {
        TransactionDelegate delegate = null;
        Connection connection = null;

        try {
            connection = getConnection();
            // The delegate constructor changes the isolation level and can throw. The catch below
            // closes the connection it got here so it is not left open.
            delegate = new JDBCTransactionDelegateImpl(connection);
        } catch (Exception e) {
            System.out.println("Exception en createnewTransacion " + e.getMessage());
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            // A PeldaNixException from getConnection or the delegate is rethrown as is; any other
            // exception is wrapped once.
            throw e instanceof PeldaNixException ? (PeldaNixException) e : new PeldaNixException(e);
        }
        return delegate;
    }
}
