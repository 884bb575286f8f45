/*
 * Tests archiHandler against a page with one data table. The view root's visitTree is answered by
 * visiting only `tabla`, whose value is the bean's attachment list and whose summary attribute
 * holds RUTA. Buttons sit two levels under the table, button, then column, then table, which is
 * how the handler reaches the row. Uploads come as FileUploadEvents whose attributes give the
 * table id, the file limit and the route.
 */
package peldanix.comun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.component.behavior.Behavior;
import javax.faces.component.visit.VisitCallback;
import javax.faces.event.ActionEvent;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

import org.junit.Before;
import org.junit.Test;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.fileupload.FileUpload;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.event.SelectEvent;

import peldanix.Entorno;
import peldanix.conexion.PeldaNixException;
import peldanix.ejemplo.documentosCtrl;

public class archiHandlerTest {

    /**
     * Pipe-separated route from the bean name through the getters to the list and its setter.
     */
    private static final String RUTA = "documentos|getExpediente|getAdjuntos|setAdjuntos";

    private Entorno e;
    private documentosCtrl documentos = new documentosCtrl();
    private archiHandler handler = new archiHandler();
    private DataTable tabla = mock(DataTable.class);
    private UIComponent boton = mock(UIComponent.class);

    @Before
    public void pagina() throws Exception {
        e = new Entorno();
        e.beans.put("documentos", documentos);
        UIViewRoot raiz = mock(UIViewRoot.class);
        when(e.fc.getViewRoot()).thenReturn(raiz);
        // Every tree visit hits `tabla`, and it reports found whenever the callback returns a
        // result.
        when(raiz.visitTree(any(), any())).thenAnswer(
                i -> i.<VisitCallback>getArgument(1).visit(i.getArgument(0), tabla) != null);
        when(tabla.getId()).thenReturn("adjuntos");
        // Answered on each call so the table reflects the bean's current list, even if setAdjuntos
        // replaces it.
        when(tabla.getValue()).thenAnswer(i -> documentos.getExpediente().getAdjuntos());
        Map<String, Object> atributos = new HashMap<>();
        atributos.put("summary", RUTA);
        when(tabla.getAttributes()).thenReturn(atributos);
        UIComponent columna = mock(UIComponent.class);
        // The handler climbs button → column → table to find the row's table.
        when(boton.getParent()).thenReturn(columna);
        when(columna.getParent()).thenReturn(tabla);
    }

    private void sube(String nombre) throws Exception {
        FileUpload fu = mock(FileUpload.class);
        // refresh names the table to update, fileLimit caps the list and cancelLabel carries the
        // route to the list.
        Map<String, Object> atributos = new HashMap<>();
        atributos.put("refresh", "adjuntos");
        atributos.put("fileLimit", 2);
        atributos.put("cancelLabel", RUTA);
        when(fu.getAttributes()).thenReturn(atributos);
        handler.subelo(new FileUploadEvent(fu, Entorno.subido(nombre, "hola")));
    }

    @Test
    public void subeHastaElLimiteDeArchivos() throws Exception {
        sube("uno.txt");
        sube("dos.pdf");
        List<Archivo> lista = documentos.getExpediente().getAdjuntos();
        assertEquals(2, lista.size());
        assertEquals("dos.pdf", lista.get(1).getNombre());
        assertEquals(".pdf", lista.get(1).getExtension());
        assertEquals("text/plain", lista.get(1).getContent());
        try {
            // A third upload over fileLimit 2 throws "Se admiten 2 archivos" and leaves the list
            // at 2.
            sube("tres.txt");
            fail();
        } catch (PeldaNixException ex) {
            assertEquals("Se admiten 2 archivos", ex.getMessage());
        }
        assertEquals(2, lista.size());
        // The message shown is the exception's toString, hence the class name prefix.
        assertEquals("peldanix.conexion.PeldaNixException: Se admiten 2 archivos", e.textos().get(0));
    }

    @Test
    public void borraLaFilaDeLaLista() throws Exception {
        sube("uno.txt");
        sube("dos.txt");
        Archivo uno = documentos.getExpediente().getAdjuntos().get(0);
        // The row key "uno.txt" resolves to the first attachment, so borrar removes it and keeps
        // "dos.txt".
        when(tabla.getRowKey()).thenReturn("uno.txt");
        when(tabla.getRowData("uno.txt")).thenReturn(uno);
        handler.borrar(new ActionEvent(boton));
        assertEquals(1, documentos.getExpediente().getAdjuntos().size());
        assertEquals("dos.txt", documentos.getExpediente().getAdjuntos().get(0).getNombre());
    }

    @Test
    public void seleccionaLaFila() {
        Archivo ar = new Archivo();
        // The selected object is passed on to the table's selection.
        handler.onRowSelect(new SelectEvent(tabla, mock(Behavior.class), ar));
        verify(tabla).setSelection(ar);
    }

    @Test
    public void descargaElArchivoOAvisaQueFalta() throws Exception {
        Archivo ar = new Archivo();
        ar.setArch(5);
        // A name with a comma and a space checks that the Content-Disposition header quotes it.
        ar.setNombre("acta, 2026.txt");
        ar.setExtension(".txt");
        ar.setContent("text/plain");
        // The route ends in "//" as stored rows do; with arch 5 and ".txt" the file read is 5.txt.
        ar.setRuta(e.archivos.getPath() + "//");
        Files.write(new File(e.archivos, "5.txt").toPath(), "contenido".getBytes());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Collects the response bytes in memory; isReady is true and the listener is unused.
        when(e.respuesta.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                bytes.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener l) {
            }
        });
        when(tabla.getRowKey()).thenReturn("a5");
        when(tabla.getRowData("a5")).thenReturn(ar);

        handler.descarga(new ActionEvent(boton));
        assertArrayEquals("contenido".getBytes(), bytes.toByteArray());
        // The filename comes from nombre, the content type from content; responseComplete keeps
        // JSF from rendering a page after the download.
        verify(e.respuesta).setHeader("Content-Disposition", "attachment; filename=\"acta, 2026.txt\"");
        verify(e.respuesta).setContentType("text/plain");
        verify(e.fc).responseComplete();
        // On Linux /proc/self/fd lists the process's open descriptors; none may still point at
        // 5.txt after the download.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("el archivo queda cerrado", fd.getCanonicalPath().endsWith("5.txt"));
        }

        // With the file deleted the download shows a message naming the file instead of failing.
        new File(e.archivos, "5.txt").delete();
        handler.descarga(new ActionEvent(boton));
        assertEquals("No se puede encontrar el archivo: acta, 2026.txt", e.textos().get(0));
    }
}
