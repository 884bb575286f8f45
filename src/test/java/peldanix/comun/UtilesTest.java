/*
 * Tests Utiles.PeldaNix and, where both exist, the same call on Utilerias, asserting that they
 * give equal results. Each test builds a new Entorno, with its own database and web root, and
 * opens one connection that stays open until `cierra`. The file tests write real files under
 * `e.archivos` and check them on disk and by counting rows.
 */
package peldanix.comun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import peldanix.Entorno;
import peldanix.comun.Utiles.PeldaNix;
import peldanix.conexion.PeldaNixException;
import peldanix.ejemplo.documentosCtrl;

public class UtilesTest {

    private Entorno e;
    private Connection con;

    @Before
    public void inicia() throws Exception {
        e = new Entorno();
        // This single connection is passed to every PeldaNix call that takes one, so all of a
        // test's rows go through it.
        con = e.ds.getConnection();
    }

    @After
    public void cierra() throws Exception {
        con.close();
    }

    /**
     * Writes the file and its row with tipo 1 and idpadre 1, then sets arch so the object matches
     * the row; ("uno.txt", 3) writes "hola 3" to 3.txt.
     */
    private Archivo guardado(String nombre, int id) throws Exception {
        Archivo a = new Archivo(Entorno.subido(nombre, "hola " + id));
        PeldaNix.subeArchivo(a, String.valueOf(id));
        PeldaNix.guardaDatosArchivo(con, a, id, 1, 1);
        a.setArch(id);
        return a;
    }

    @Test
    public void subeYGuardaEnLasDosFormasYLista() throws Exception {
        guardado("uno.txt", 3);
        // The bytes read back prove the content kept by Archivo at upload is what subeArchivo
        // writes.
        assertEquals("hola 3", new String(Files.readAllBytes(new File(e.archivos, "3.txt").toPath())));

        Archivo sinTipo = new Archivo(Entorno.subido("dos.pdf", "x"));
        sinTipo.setIdpadre(1);
        // The overload without tipo stores the Archivo's own tipo, 0 here, as row 4; after
        // setTipo(2) the same object is stored again as row 5.
        PeldaNix.guardaDatosArchivo(con, sinTipo, 4);
        sinTipo.setTipo(2);
        PeldaNix.guardaDatosArchivo(con, sinTipo, 5);

        List<Archivo> lista = PeldaNix.listadoArchivos(con, 1, 1);
        assertEquals("el tipo 0 se guarda NULL y no se lista", 1, lista.size());
        Archivo a = lista.get(0);
        assertEquals(3, a.getArch());
        assertEquals("uno.txt", a.getNombre());
        assertEquals(".txt", a.getExtension());
        assertEquals("text/plain", a.getContent());
        // The stored route is the real path followed by "//", so a path rebuilt as ruta + arch +
        // extension still reaches the file.
        assertEquals(e.archivos.getPath() + "//", a.getRuta());
        assertNotNull(a.getFecha());
        assertEquals(1, a.getTipo());
        assertEquals(1, a.getIdpadre());
        // Row 5 is the only one listed under tipo 2 for the same parent.
        assertEquals(5, PeldaNix.listadoArchivos(con, 2, 1).get(0).getArch());
        // Even a page extension like .xhtml is written to WEB-INF/archivos under its id.
        guardado("pagina.xhtml", 6);
        assertTrue("fuera de lo que el servidor sirve", new File(e.raiz, "WEB-INF/archivos/6.xhtml").exists());
    }

    @Test
    public void borraDelDiscoYDejaLasFilas() throws Exception {
        List<Archivo> lista = Arrays.asList(guardado("uno.txt", 3), guardado("dos.txt", 4));
        // ListToString joins the ids as "3,4" for borraArchivos.
        PeldaNix.borraArchivos(con, PeldaNix.ListToString(lista, "getArch"));
        assertFalse(new File(e.archivos, "3.txt").exists());
        assertFalse(new File(e.archivos, "4.txt").exists());
        // Both rows remain after the files are gone.
        assertEquals(2, e.cuenta("SELECT count(*) FROM tarchivos"));
        try {
            // A list that isn't only comma-separated numbers is refused with a PeldaNixException.
            PeldaNix.borraArchivos(con, "3) OR (1=1");
            fail();
        } catch (PeldaNixException ex) {
            assertEquals("Identificadores de archivo no v\u00e1lidos", ex.getMessage());
        }
    }

    @Test
    public void listToStringYEsNumero() {
        Archivo a = new Archivo();
        a.setArch(3);
        Archivo b = new Archivo();
        b.setArch(5);
        // With true each value is single-quoted; an empty list yields "0" instead of an empty
        // string.
        assertEquals("3,5", PeldaNix.ListToString(Arrays.asList(a, b), "getArch"));
        assertEquals("'3','5'", PeldaNix.ListToString(Arrays.asList(a, b), "getArch", true));
        assertEquals("0", PeldaNix.ListToString(Collections.emptyList(), "getArch"));
        try {
            // A getter name that Archivo lacks ends in a PeldaNixException whose message names the
            // getter.
            PeldaNix.ListToString(Arrays.asList(a), "getNada");
            fail();
        } catch (PeldaNixException ex) {
            assertTrue(ex.getMessage().contains("getNada"));
        }
        Utilerias ut = new Utilerias();
        // Both implementations accept plain integers with an optional minus sign.
        for (String s : new String[] {"12", "-3"}) {
            assertTrue(PeldaNix.esNumero(s) && ut.esNumero(s));
        }
        // Both reject a decimal, 3000000000 (above the int maximum of 2147483647), a leading space
        // and null.
        for (String s : new String[] {"1.5", "3000000000", " 7", null}) {
            assertFalse(PeldaNix.esNumero(s) || ut.esNumero(s));
        }
    }

    @Test
    public void ejeMetodoInicialEnSusTresFormas() throws Exception {
        documentosCtrl documentos = new documentosCtrl();
        colDin columnas = new colDin();
        e.beans.put("documentos", documentos);
        e.beans.put("colDin", columnas);
        Map<String, Object> params = new HashMap<>();
        params.put("modulo", 1);

        // The method name may carry "()"; the bean is found through `e.beans` and receives params,
        // so modulo becomes 1.
        PeldaNix.ejeMetodoInicial("documentos", "inicia()", params);
        assertEquals(1, documentos.getModulo());
        PeldaNix.ejeMetodoInicial("colDin", "clearColumnas", params);
        assertTrue(columnas.getColumns().isEmpty());
        // A fully qualified class name gets a new documentosDAL whose columnas fills the colDin
        // bean with three columns.
        PeldaNix.ejeMetodoInicial("peldanix.ejemplo.documentosDAL", "columnas", null);
        assertEquals(3, columnas.getColumns().size());
        // Running columnas again still leaves three columns, so creaColumnas replaces the set
        // instead of appending.
        new Utilerias().ejeMetodoInicial("peldanix.ejemplo.documentosDAL", "columnas");
        assertEquals(3, columnas.getColumns().size());

        // Neither an unknown bean name nor an unknown class is silently ignored; both throw with a
        // cause.
        for (String clase : new String[] {"noHay", "peldanix.noHayDAL"}) {
            try {
                PeldaNix.ejeMetodoInicial(clase, "m", params);
                fail();
            } catch (Exception ex) {
                assertNotNull(ex.getCause());
            }
        }
        try {
            // Before throwing, the Utilerias form shows a message whose summary is the class name
            // that failed.
            new Utilerias().ejeMetodoInicial("peldanix.noHayDAL", "m");
            fail();
        } catch (Exception ex) {
            assertEquals("peldanix.noHayDAL", e.textos().get(0));
        }
    }

    @Test
    public void mensajesInstanciasYRedirecciona() throws Exception {
        Utilerias ut = new Utilerias();
        PeldaNix.mensaje(e.fc, "a", FacesMessage.SEVERITY_WARN);
        ut.mensaje(e.fc, "a", FacesMessage.SEVERITY_WARN);
        // Messages given with an explicit context carry a null client id.
        verify(e.fc, times(2)).addMessage(isNull(), any());
        PeldaNix.mensaje("b", FacesMessage.SEVERITY_ERROR);
        ut.mensaje("b", FacesMessage.SEVERITY_ERROR);
        // Without a context the client id is "XX".
        verify(e.fc, times(2)).addMessage(eq("XX"), any());
        PeldaNix.mensaje("@form", "c");
        ut.mensaje("@form", "c");
        // The two-string form updates the named component through RequestContext.
        verify(e.rc, times(2)).update("@form");
        // Messages land in pairs per call: 0–1 "a", 2–3 "b", 4–5 "c"; the "c" pair carries the
        // detail "Success" and the "b" pair SEVERITY_ERROR.
        assertEquals("Success", e.mensajes.get(5).getDetail());
        assertEquals(FacesMessage.SEVERITY_ERROR, e.mensajes.get(2).getSeverity());

        clArbol arbol = new clArbol();
        e.beans.put("clArbol", arbol);
        assertEquals(arbol, PeldaNix.getInstancia("clArbol"));
        assertEquals(arbol, ut.getInstancia(e.fc, "clArbol"));
        // An unknown name resolves to null instead of throwing.
        assertNull(ut.getInstancia("nadie"));
        modulosCasuso actual = new modulosCasuso();
        actual.setCaso(13);
        modulosCasuso previo = new modulosCasuso();
        previo.setCasoOrigen(10);
        arbol.setCaso(actual);
        arbol.setCasoP(previo);
        // With caso 13 and a previous case whose casoOrigen is 10, the current case number becomes
        // 10; `actual` is reset to 13 so Utilerias is checked from the same state.
        PeldaNix.redirecciona(e.fc);
        assertEquals(10, arbol.getCaso().getCaso());
        actual.setCaso(13);
        ut.redirecciona(e.fc);
        assertEquals(10, arbol.getCaso().getCaso());
    }
}
