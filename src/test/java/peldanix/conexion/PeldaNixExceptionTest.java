/*
 * Checks which user-facing texts PeldaNixException and PeldaNixSQLException record in Entorno's
 * text list, and how the constructor flag shows, replaces or hides them.
 */
package peldanix.conexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Test;

import peldanix.Entorno;

public class PeldaNixExceptionTest {

    @Test
    public void mensajeDirectoODeTerrores() throws Exception {
        Entorno e = new Entorno();
        try (Connection con = e.ds.getConnection()) {
            // With the flag false the given text is recorded as it is.
            new PeldaNixException(new SQLException(), "falla", false, con);
            // With the flag true, a truncation text or ORA-12899 is replaced by the same readable
            // message about the file name.
            new PeldaNixException("x: string data, right truncation; table: T", true, con);
            new PeldaNixException(new SQLException(), "ORA-12899: value too large", true, con);
            // A text that matches nothing is recorded with its quotes turned into hyphens, and
            // getMessage stays null.
            PeldaNixException sinTexto = new PeldaNixException("otro 'error'", true, con);
            assertNull(sinTexto.getMessage());
        }
        // Without a connection, only the false flag records the text; "oculto" adds nothing.
        new PeldaNixException("visible", false);
        new PeldaNixException("oculto", true);
        assertEquals("[falla, El nombre del archivo es demasiado largo, El nombre del archivo es demasiado largo,"
                + " otro -error-, visible]", e.textos().toString());
    }

    @Test
    public void peldaNixSQLExceptionMuestraElMensaje() throws Exception {
        Entorno e = new Entorno();
        SQLException causa = new SQLException("sin red");
        assertSame(causa, new PeldaNixSQLException(causa).getCause());
        // The two-argument form records the given text and keeps no cause, while the one-argument
        // form records the cause's message.
        assertNull(new PeldaNixSQLException(causa, "otro texto").getCause());
        assertEquals("[sin red, otro texto]", e.textos().toString());
    }
}
