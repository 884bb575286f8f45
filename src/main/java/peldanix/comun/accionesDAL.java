/*
 * Loads from the database the actions linked to a case through the flow-extension table that the
 * session user's roles allow, and turns each row into an accion. The connection comes from the
 * Jdbc data source. Result set, statement and connection are closed in finally, and any failure,
 * including one while closing, is rethrown as a plain Exception.
 */
package peldanix.comun;

import USUARIOS.Usuario;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import peldanix.conexion.Jdbc;

public class accionesDAL
        extends Jdbc {

    /**
     * The user bound in the query is the one stored in the session under "usuario". If the
     * FacesContext or that attribute is missing, the exception is stored and rethrown from
     * finally.
     */
    public List<accion> lista(String usuario, int caso) throws Exception {
        
        Connection con = null;
        PreparedStatement psc = null;
        ResultSet rsc = null;
        HttpSession ses=null;
        FacesContext cont=null;
        HttpServletRequest req=null;
        List<accion> lis = new ArrayList<>();
        accion ac;
        Exception x = null;
        try {
            con = getDataSources().getConnection();
            cont = FacesContext.getCurrentInstance();
            req=(HttpServletRequest)cont.getExternalContext().getRequest();
            ses=req.getSession();
            Usuario us=(Usuario)ses.getAttribute("usuario");
            // Links flow-extension rows of the given case to their target case, then through
            // role-case and user-role tables to the user, so only actions that one of the user's
            // roles grants are returned. DISTINCT drops the repeats that appear when several roles
            // grant the same action. nvl turns a missing class, method, script or update target
            // into 'X' and a missing order into 0, and the controller treats 'X' as "none".
            psc = con.prepareStatement("SELECT DISTINCT caso_paqweb paquete,                                                                                              "
                                     + "               caso_etiq etiqueta,                                                                                              "
                                     + "               caso_nombre casoNom,                                                                                             "
                                     + "               caso_xhtml urlw,                                                                                                 "
                                     + "               nvl(caso_clase, 'X') clase,                                                                                      "
                                     + "               nvl(caso_metodo, 'X') metodo,                                                                                    "
                                     + "               cflu_fluex caso,                                                                                                 "
                                     + "               caso_modu modu,                                                                                                  "
                                     + "               caso_nombre casorel,                                                                                             "
                                     + "               caso_icono icono,                                                                                                "
                                     + "               nvl(caso_jslocal, 'X') js,                                                                                       "
                                     + "               caso_ajax ajax,                                                                                                  "
                                     + "               caso_directo inmediato,                                                                                          "
                                     + "               caso_ejepopup popup,                                                                                             "
                                     + "               nvl(caso_update, 'X') up,                                                                                        "
                                     + "               caso_tipo tipo,                                                                                                  "
                                     + "               nvl(cflu_orden, 0) orden,                                                                                        "
                                     + " caso_auditar audita                                                                                                              "
                                     + "  FROM tcasuso_fluexten                                                                                                         "
                                     + "  INNER JOIN tcasosuso ON (cflu_fluex = caso_caso)                                                                              "
                                     + "  INNER JOIN troles_casuso ON (caso_caso = roca_caso)                                                                           "
                                     + "  INNER JOIN tusuarios_roles ON (roca_rol = usro_rol)                                                                           "
                                     + "WHERE cflu_caso = ? "
                                     + "  AND usro_usua = ? "
                                     + "ORDER BY orden");
            // Parameters follow the placeholder order: the case first, then the user.
            psc.setInt(1, caso);
            psc.setString(2, us.getUsua());
            rsc = psc.executeQuery();
            while (rsc.next()) {
                ac = new accion();
                // The alias CASO is cflu_fluex, which is the target case of the flow link and not
                // the case passed in.
                ac.setCaso(rsc.getInt("CASO"));
                ac.setEtiqueta(rsc.getString("ETIQUETA"));
                ac.setPaquete(rsc.getString("PAQUETE"));
                ac.setUrlw(rsc.getString("URLW"));
                ac.setClase(rsc.getString("CLASE"));
                ac.setMetodo(rsc.getString("METODO"));
                ac.setCasoNom(rsc.getString("CASONOM"));
                // For numeric flag columns, JDBC getBoolean gives false for 0 and true for any
                // other value.
                ac.setInmediato(rsc.getBoolean("INMEDIATO"));
                ac.setIcono(rsc.getString("ICONO"));
                ac.setUpdate(rsc.getString("UP"));
                ac.setJs(rsc.getString("JS"));
                ac.setAjax(rsc.getBoolean("AJAX"));
                ac.setPopup(rsc.getBoolean("POPUP"));
                ac.setTipo(rsc.getInt("TIPO"));
                // CASOREL is an alias of caso_nombre, so it holds the same text as CASONOM.
                ac.setCasorel(rsc.getString("CASOREL"));
                ac.setModu(rsc.getInt("MODU"));
                ac.setAudita(rsc.getInt("AUDITA"));
                lis.add(ac);
            }
        } catch (SQLException ex) {
            // The exception is stored instead of thrown so that finally can close the resources
            // before anything is rethrown.
            x = ex;
        } catch (Exception e) {
            x = e;
        } finally {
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
            } catch (Exception e) {
                // A failure while closing replaces any exception stored earlier.
                x = e;
            }
            if (x != null) {
                // Only x.toString() survives, as the message; the original type and stack trace
                // are not kept as a cause. With no rows and no error, an empty list is returned.
                throw new Exception(x.toString());
            }
            return lis;
        }
    }
}
