package peldanix.ejemplo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import peldanix.comun.Archivo;
import peldanix.comun.Utiles;
import peldanix.conexion.JDBCTransactionFactoryImpl;
import peldanix.conexion.Jdbc;
import peldanix.conexion.PeldaNixException;
import peldanix.conexion.TransactionDelegate;

/**
 * Data of the example module: the TARCHIVOS rows of its files and the columns they are shown in.
 */
public class documentosDAL extends Jdbc {

    public documentosDAL() {
    }

    public documentosDAL(TransactionDelegate delegate) {
        super(delegate);
    }

    /**
     * A new transaction over the JNDI data source.
     */
    public TransactionDelegate transaccion() {
        JDBCTransactionFactoryImpl fabrica = new JDBCTransactionFactoryImpl();
        fabrica.setDataSource(getDataSources());
        return fabrica.createNewTransaction();
    }

    /**
     * Writes each file under WEB-INF/archivos and its row, inside the caller's transaction. A failure
     * shows the text that terrores gives for it and is thrown for the caller to roll back.
     */
    public void guarda(List<Archivo> archivos, int tipo, int idpadre) {
        Connection con = delegate.getConnection();
        try (PreparedStatement ps = con.prepareStatement("SELECT sarchivos.NEXTVAL FROM dual")) {
            for (Archivo archivo : archivos) {
                int id;
                try (ResultSet rs = ps.executeQuery()) {
                    rs.next();
                    id = rs.getInt(1);
                }
                Utiles.PeldaNix.subeArchivo(archivo, String.valueOf(id));
                Utiles.PeldaNix.guardaDatosArchivo(con, archivo, id, tipo, idpadre);
            }
        } catch (Exception e) {
            throw new PeldaNixException(e.getMessage(), true, con);
        }
    }

    public List<Archivo> lista(int tipo, int idpadre) {
        Connection con = null;
        try {
            con = getDataSources().getConnection();
            return Utiles.PeldaNix.listadoArchivos(con, tipo, idpadre);
        } catch (SQLException e) {
            throw new PeldaNixException(e);
        } finally {
            closeQuiet(con);
        }
    }

    /**
     * Deletes the files from disk, keeping their rows.
     */
    public void borraDisco(List<Archivo> archivos) {
        Connection con = null;
        try {
            con = getDataSources().getConnection();
            Utiles.PeldaNix.borraArchivos(con, Utiles.PeldaNix.ListToString(archivos, "getArch"));
        } catch (SQLException e) {
            throw new PeldaNixException(e);
        } finally {
            closeQuiet(con);
        }
    }

    /**
     * Toolbar action run on a new instance: lists the stored files again into the module's bean.
     */
    public void actualiza(Map params) {
        documentosCtrl ctrl = (documentosCtrl) Utiles.PeldaNix.getInstancia("documentos");
        ctrl.setAlmacenados(lista(documentosCtrl.TIPO, ctrl.getModulo()));
    }

    /**
     * The columns of the stored files' table.
     */
    public void columnas() {
        LinkedHashMap<String, String> columnas = new LinkedHashMap<>();
        columnas.put("nombre", "Nombre");
        columnas.put("content", "Tipo");
        columnas.put("fecha", "Fecha");
        dinamico().creaColumnas(columnas);
    }
}
