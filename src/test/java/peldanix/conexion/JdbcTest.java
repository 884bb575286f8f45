/*
 * Tests the JDBC layer. Transactions come from JDBCTransactionFactoryImpl over Entorno's data
 * source, and the tests check who owns and closes their connection. Failures must come wrapped in
 * PeldaNixException. The remaining helpers inherited from Jdbc are reached through the small DAL
 * subclass. Row counts are read with Entorno's cuenta.
 */
package peldanix.conexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.naming.Context;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.mockito.InOrder;

import peldanix.Entorno;

public class JdbcTest {

    private Entorno e;

    /** A DAL as the project writes them, to reach Jdbc's helpers. */
    static class DAL extends Jdbc {
        DAL() {
        }

        DAL(TransactionDelegate delegate) {
            super(delegate);
        }
    }

    /**
     * The target of ejeMetodo's call by class and method name; the received table is kept in a
     * static field so the test can read it without holding the instance Jdbc creates.
     */
    public static class Destino {
        static Hashtable recibido;

        public void recibe(Hashtable h) {
            recibido = h;
        }
    }

    @Before
    public void inicia() throws Exception {
        e = new Entorno();
    }

    /**
     * A plain Statement on the given connection, so the insert takes part in whatever transaction
     * that connection is in.
     */
    private void inserta(Connection con, int id) throws SQLException {
        try (Statement st = con.createStatement()) {
            st.execute("INSERT INTO tarchivos (arch_arch, arch_nombre) VALUES (" + id + ", 'a')");
        }
    }

    @Test
    public void transaccionConfirmaODeshaceYCierra() throws Exception {
        JDBCTransactionFactoryImpl fabrica = new JDBCTransactionFactoryImpl();
        fabrica.setDataSource(e.ds);
        JDBCTransactionDelegateImpl tx = (JDBCTransactionDelegateImpl) fabrica.createNewTransaction();
        // The connection comes from the delegate held by the DAL, which is the same one tx
        // manages; start must switch autocommit off.
        Connection con = new DAL(tx).delegate.getConnection();
        tx.start();
        assertFalse(con.getAutoCommit());
        inserta(con, 1);
        // Row 1 is undone, so the count is 0; row 2 is committed, so the count becomes 1.
        tx.rollback();
        assertEquals(0, e.cuenta("SELECT count(*) FROM tarchivos"));
        inserta(con, 2);
        tx.commit();
        assertEquals(1, e.cuenta("SELECT count(*) FROM tarchivos"));
        // A DAL built on the transaction must not close the transaction's connection; only tx.end
        // does.
        new DAL(tx).closeQuiet(con);
        assertFalse("la transacción es dueña de la conexión", con.isClosed());
        tx.end();
        assertTrue(con.isClosed());
        // After end, commit works on a closed connection, and the resulting SQLException must
        // arrive as the cause of a PeldaNixException.
        try {
            tx.commit();
            fail();
        } catch (PeldaNixException ex) {
            assertTrue(ex.getCause() instanceof SQLException);
        }
    }

    @Test
    public void endRestauraLosAjustesDeLaConexion() throws Exception {
        Connection con = mock(Connection.class);
        // The mock starts out serializable with autocommit on. start must set READ_COMMITTED and
        // then autocommit off. end must put back serializable and autocommit on before it closes,
        // and the in-order check enforces that sequence.
        when(con.getTransactionIsolation()).thenReturn(Connection.TRANSACTION_SERIALIZABLE);
        when(con.getAutoCommit()).thenReturn(true);
        JDBCTransactionDelegateImpl tx = new JDBCTransactionDelegateImpl(con);
        tx.start();
        tx.end();
        InOrder orden = inOrder(con);
        orden.verify(con).setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        orden.verify(con).setAutoCommit(false);
        orden.verify(con).setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        orden.verify(con).setAutoCommit(true);
        orden.verify(con).close();
    }

    @Test
    public void sinConexionNoHayTransaccion() throws Exception {
        JDBCTransactionFactoryImpl fabrica = new JDBCTransactionFactoryImpl();
        // A Mockito mock returns null from getConnection, which the factory must report through a
        // cause carrying its fixed message, both directly and when creating a transaction.
        fabrica.setDataSource(mock(DataSource.class));
        try {
            fabrica.getConnection();
            fail();
        } catch (PeldaNixException ex) {
            assertEquals("error en getConnection jdbctransactionfactory", ex.getCause().getMessage());
        }
        try {
            fabrica.createNewTransaction();
            fail();
        } catch (PeldaNixException ex) {
            assertEquals("error en getConnection jdbctransactionfactory", ex.getCause().getMessage());
        }

        // Naming a context factory class that cannot be loaded makes the JNDI lookup fail, and
        // getDataSources must wrap that failure with its own message prefix.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "peldanix.noHay");
        try {
            new DAL().getDataSources();
            fail();
        } catch (PeldaNixException ex) {
            assertTrue(ex.getMessage().startsWith("Error en getDataSource()"));
        }
    }

    @Test
    public void ayudantesDelDAL() throws Exception {
        DAL dal = new DAL();
        // getDataSources must return the very data source Entorno set up, and closeQuiet on a
        // connection that no transaction owns does close it.
        assertSame(e.ds, dal.getDataSources());
        Connection con = dal.getDataSources().getConnection();
        dal.closeQuiet(con);
        assertTrue(con.isClosed());

        Clob clob = mock(Clob.class);
        // ClobToString reads the ASCII stream and drops line breaks, so "a\nb\n" becomes "ab".
        when(clob.getAsciiStream()).thenReturn(new ByteArrayInputStream("a\nb\n".getBytes()));
        assertEquals("ab", dal.ClobToString(clob));

        // getMes counts from zero (0 is Enero, 11 is Diciembre), while Mes counts from one (1 to
        // 12) and gives null past 12.
        assertEquals("Enero", dal.getMes(0));
        assertEquals("Diciembre", dal.getMes(11));
        assertEquals("Enero", dal.Mes(1));
        assertEquals("Diciembre", dal.Mes(12));
        assertNull(dal.Mes(13));

        Hashtable h = new Hashtable();
        // ejeMetodo loads the class by name and calls the named method with the table, so the same
        // object must arrive; an unknown method must fail with a message that names it.
        dal.ejeMetodo(Destino.class.getName(), "recibe", h);
        assertSame(h, Destino.recibido);
        try {
            dal.ejeMetodo(Destino.class.getName(), "noHay", h);
            fail();
        } catch (Exception ex) {
            assertTrue(ex.getMessage().contains("noHay"));
        }
    }
}
