/*
 * Tests the documentos module. Uploaded attachments are saved into tarchivos and onto disk, and a
 * failure must undo the whole save. Also checks colDin's dynamic column order and the Excel header
 * styling done by imprimeCtrl. Before each test, abre builds a fresh Entorno, registers the beans
 * and opens module 1 through inicia.
 */
package peldanix.ejemplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.junit.Before;
import org.junit.Test;

import peldanix.Entorno;
import peldanix.comun.Archivo;
import peldanix.comun.colDin;
import peldanix.comun.imprimeCtrl;
import peldanix.conexion.PeldaNixException;

public class documentosCtrlTest {

    private Entorno e;
    private documentosCtrl documentos = new documentosCtrl();
    private colDin columnas = new colDin();

    @Before
    public void abre() throws Exception {
        e = new Entorno();
        e.beans.put("documentos", documentos);
        e.beans.put("colDin", columnas);
        documentos.inicia(Collections.singletonMap("modulo", 1));
    }

    /**
     * Each upload's content is its own name, which lets the save test compare the stored bytes
     * against the name.
     */
    private void adjunta(String nombre) throws Exception {
        documentos.getExpediente().getAdjuntos().add(new Archivo(Entorno.subido(nombre, nombre)));
    }

    @Test
    public void guardarAlmacenaLosAdjuntosYLosLista() throws Exception {
        adjunta("uno.txt");
        adjunta("dos.pdf");
        // guardar must empty the pending list and make the files appear as stored. Each file is
        // written under e.archivos as its arch id followed by its extension.
        documentos.guardar(null);
        assertTrue(documentos.getExpediente().getAdjuntos().isEmpty());
        List<Archivo> almacenados = documentos.getAlmacenados();
        assertEquals(2, almacenados.size());
        for (Archivo a : almacenados) {
            File f = new File(e.archivos, a.getArch() + a.getExtension());
            assertEquals(a.getNombre(), new String(Files.readAllBytes(f.toPath())));
        }
    }

    @Test
    public void unErrorDeshaceTodoYAvisaConElTextoDeTerrores() throws Exception {
        adjunta("uno.txt");
        // A name of 120 "a" characters plus ".txt" (124 in all) is too long to store. The save
        // then rolls back as a whole: no rows are left, both attachments stay pending, and exactly
        // one readable text is recorded.
        adjunta(new String(new char[120]).replace('\0', 'a') + ".txt");
        try {
            documentos.guardar(null);
            fail();
        } catch (PeldaNixException ex) {
            assertEquals(0, e.cuenta("SELECT count(*) FROM tarchivos"));
        }
        assertEquals(2, documentos.getExpediente().getAdjuntos().size());
        assertEquals("[El nombre del archivo es demasiado largo]", e.textos().toString());
    }

    @Test
    public void columnasEnElOrdenDado() {
        // colDin starts with the "nombre" column.
        assertEquals("nombre", columnas.getColumns().get(0).getProperty());
        LinkedHashMap<String, String> nuevas = new LinkedHashMap<>();
        nuevas.put("tipo", "Tipo");
        nuevas.put("arch", "Id");
        // creaColumnas replaces every column in the map's insertion order, which is why a
        // LinkedHashMap is used, and leaves the size null. put then appends a column of size 50,
        // and addColumna appends one with the size it is given.
        columnas.creaColumnas(nuevas);
        columnas.put("ruta", "Ruta");
        columnas.addColumna("fecha", "Fecha", "80");
        StringBuilder orden = new StringBuilder();
        columnas.getColumns().forEach(c -> orden.append(c.getProperty()).append(':').append(c.getHeader())
                .append(':').append(c.getSize()).append(' '));
        assertEquals("tipo:Tipo:null arch:Id:null ruta:Ruta:50 fecha:Fecha:80 ", orden.toString());
        columnas.clearColumnas();
        assertTrue(columnas.getColumns().isEmpty());
    }

    @Test
    public void excelConEncabezadoEnNegritas() {
        HSSFWorkbook libro = new HSSFWorkbook();
        HSSFRow encabezado = libro.createSheet().createRow(0);
        encabezado.createCell(0).setCellValue("Nombre");
        encabezado.createCell(1).setCellValue("Tipo");
        // postProcessXLS must give each cell of row 0 a bold 12-point font and a thin bottom
        // border; the loop checks both header cells.
        new imprimeCtrl().postProcessXLS(libro);
        for (int i = 0; i < 2; i++) {
            HSSFCellStyle estilo = encabezado.getCell(i).getCellStyle();
            assertTrue(estilo.getFont(libro).getBold());
            assertEquals(12, estilo.getFont(libro).getFontHeightInPoints());
            assertEquals(BorderStyle.THIN, estilo.getBorderBottomEnum());
        }
    }
}
