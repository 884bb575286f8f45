/*
 * Checked SQLException subtype. Most constructors forward to SQLException. Two of them also pass a
 * text to Utiles.PeldaNix.mensaje with SEVERITY_ERROR.
 */
package peldanix.conexion;

import java.sql.SQLException;

import javax.faces.application.FacesMessage;

import peldanix.comun.Utiles;

/**
 * Representa una excepción para usarse en el universidad NET 
 */
public class PeldaNixSQLException extends SQLException{
    
    public PeldaNixSQLException() {
    }

    public PeldaNixSQLException(String reason, String sqlState, int vendorCode) {
        super(reason, sqlState, vendorCode);
    }

    public PeldaNixSQLException(String reason, String sqlState) {
        super(reason, sqlState);
    }

    public PeldaNixSQLException(String reason) {
        super(reason);
    }

    /**
     * Neither t nor mensaje reaches the SQLException, which has no message or cause. mensaje is
     * only passed to Utiles.PeldaNix.mensaje.
     */
    public PeldaNixSQLException(Throwable t,String mensaje) {
        Utiles.PeldaNix.mensaje(mensaje,FacesMessage.SEVERITY_ERROR);
    }

    /**
     * t is kept as the cause and its localized message is passed on. t must not be null, or
     * getLocalizedMessage throws NullPointerException.
     */
    public PeldaNixSQLException(Throwable t) {
        super(t);
        Utiles.PeldaNix.mensaje(t.getLocalizedMessage(), FacesMessage.SEVERITY_ERROR);
    }

    public PeldaNixSQLException(String reason, Throwable cause) {
        super(reason, cause);
    }

    public PeldaNixSQLException(String reason, String sqlState, Throwable cause) {
        super(reason, sqlState, cause);
    }

    public PeldaNixSQLException(String reason, String sqlState, int vendorCode, Throwable cause) {
        super(reason, sqlState, vendorCode, cause);
    }
    
}
