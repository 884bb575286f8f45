/*
 * Builds a user's navigation tree as one flat list of Arbol beans that mixes folder nodes and case
 * leaves. Commons-dbutils BeanProcessor maps each row to the bean by column name. Database errors
 * are wrapped in PeldaNixException, which must be unchecked because lista declares no throws
 * clause.
 */
package peldanix.comun;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.dbutils.BeanProcessor;

import peldanix.conexion.Jdbc;
import peldanix.conexion.PeldaNixException;

public class arbolDAL extends Jdbc{
    
    /**
     * Returns folders and cases together; the caller tells parent from child through each row's
     * predecesor.
     */
    public List<Arbol> lista(String usuario)    {
        Connection con = null;
        PreparedStatement psc = null;
        ResultSet rsc = null;
        List<Arbol> lis = new ArrayList<>();
        try {
            con = getDataSources().getConnection();
            // The first branch starts at the folders that hold a case with caso_directo = 1 for
            // the user's roles and climbs through CONNECT BY PRIOR fold_pred = fold_fold to every
            // ancestor; nvl gives a root a predecessor of 0. The second branch adds the cases
            // themselves, using caso_fold as their predecessor. The union takes its column names
            // from the first branch's aliases, so roots (predecessor 0) come first and rows are
            // then sorted by predecessor and order.
            psc = con.prepareStatement("SELECT DISTINCT fold_fold modu,                                                                                                                                          "
                                     + "       fold_etiq etiq,                                                                                                                                           "
                                     + "       nvl(fold_pred, 0) predecesor,                                                                                                                             "
                                     + "       NULL urlw,                                                                                                                                                "
                                     + "       NULL paquete,                                                                                                                                             "
                                     + "       fold_fold orden,fold_icon icon , 0 audita   "
                                     + "  FROM tfolders                                                                                                                                                  "
                                     + " LEFT JOIN (SELECT DISTINCT caso_fold foldh                                                                                                                       "
                                     + "               FROM troles_casuso                                                                                                                         "
                                     + "              INNER JOIN tcasosuso ON (roca_caso = caso_caso)                                                                                             "
                                     + "              INNER JOIN tusuarios_roles ON (usro_rol = roca_rol)                                                                                         "
                                     + "              WHERE usro_usua = ?                                                                                                                       "
                                     + "                AND caso_directo = 1) h ON (foldh = fold_fold)                                                                                                    "
                                     + " CONNECT BY PRIOR fold_pred = fold_fold                                                                                                                                "
                                     + " START WITH fold_fold = foldh                                                                                                                                         "
                                     + "UNION ALL                                                                                                                                                                 "
                                     + "SELECT DISTINCT caso_caso, caso_etiq, caso_fold, CASO_XHTML, CASO_PAQWEB, caso_orden,c.caso_icono, c.caso_auditar                                                                                                                        "
                                     + "  FROM troles_casuso                                                                                                                                              "
                                     + "INNER JOIN tcasosuso c ON (roca_caso = caso_caso)                                                                                                                  "
                                     + "INNER JOIN tusuarios_roles ON (usro_rol = roca_rol)                                                                                                                  "
                                     + "WHERE usro_usua = ?                                                                                                                                                "
                                     + "  AND caso_directo = 1                                                                                                                                                 "
                                     + " ORDER BY predecesor, orden             ");
            // The same user fills the placeholder in both branches of the union.
            psc.setString(1, usuario);
            psc.setString(2, usuario);

            rsc = psc.executeQuery();
            // BeanProcessor matches column labels such as modu, etiq and predecesor to Arbol
            // properties.
            BeanProcessor bp = new BeanProcessor();
            while (rsc.next()) {
                lis.add(bp.toBean(rsc, Arbol.class));
            }
        } catch (PeldaNixException | SQLException e) {
            // A PeldaNixException raised while getting the data source is wrapped again, the same
            // way as an SQLException.
            throw new PeldaNixException(e);
        } finally {
            try {
               
                    if(rsc!=null)rsc.close();
                    if(psc!=null)psc.close();
                    if(con!=null)con.close();
               
            } catch (SQLException ex) {
                // A failure while closing is logged and wrapped in PeldaNixException.
                Logger.getLogger(arbolDAL.class.getName()).log(Level.SEVERE, null, ex);
                throw new PeldaNixException(ex);
            }
        }
        // Reached only when neither the query nor the closing threw. The list is empty if the user
        // has no direct case.
        return lis;
    }
}
