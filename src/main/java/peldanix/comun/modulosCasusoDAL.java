/*
 * Loads one row of tcasosuso by case id into a modulosCasuso. It uses a connection from the data
 * source inherited from Jdbc and closes the result set, statement and connection before returning.
 */
package peldanix.comun;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import peldanix.conexion.Jdbc;

public class modulosCasusoDAL extends Jdbc {

    /**
     * Returns null when no row has caso_caso equal to caso; when rows match, only the first one is
     * read.
     */
    public modulosCasuso relacion(String usuario, int caso) throws Exception {
        
        Connection con = null;
        PreparedStatement psc = null;
        ResultSet rsc = null;
        Exception x = null;
        modulosCasuso mod = null;
        try {
            con = getDataSources().getConnection();
            System.out.println(caso);
            psc = con.prepareStatement(
                    " SELECT caso_caso   caso,"
                    + "        nvl(caso_metodo, 'X') metodo,"
                    + "        nvl(caso_clase, 'X')  clase,"
                    + "        caso_xhtml urlw,"
                    + "        caso_paqweb paquete,"
                    + "        caso_modu modu,"
                    + "        caso_tipo tipo,"
                    + "        caso_nombre nomcaso "
                    + " FROM tcasosuso "
                    + " WHERE caso_caso = ?");
            psc.setInt(1, caso);
            rsc = psc.executeQuery();
            if (rsc.next()) {
       
                mod = new modulosCasuso();
                // Column labels are read in upper case, and JDBC matches them against the
                // lower-case aliases without regard to case.
                mod.setCaso(rsc.getInt("CASO"));
                mod.setModu(rsc.getInt("MODU"));
                mod.setNomCaso(rsc.getString("NOMCASO"));
                mod.setPaquete(rsc.getString("PAQUETE"));
                mod.setUrlw(rsc.getString("URLW"));
                mod.setClase(rsc.getString("CLASE"));
                mod.setMetodo(rsc.getString("METODO"));
                mod.setTipo(rsc.getInt("TIPO"));
                
            }
        } catch (SQLException ex) {
            x = ex;
        } catch (Exception e) {
            x = e;
        } finally {
            // Resources close in reverse order of opening; an error while closing replaces any
            // earlier one.
            try {
                if (rsc != null) {
                    rsc.close();
                }
                if (psc != null) {
                    psc.close();
                }
                if (con != null) {
                    con.close();
                }
            } catch (Exception ex) {
                x = ex;
            }
            if (x != null) {
                // Every failure, SQL or not, is rethrown as a plain Exception whose message is the
                // original's toString. Callers therefore see the original class name in the text,
                // but not its type or stack trace.
                throw new Exception(x.toString());
            }
        }
        return mod;
    }
}
