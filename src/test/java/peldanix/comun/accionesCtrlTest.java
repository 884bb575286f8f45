/*
 * Tests the case toolbar built by accionesCtrl. Before each test, the module is opened by passing
 * clArbol.redirect the leaf from clArbolTest.hoja, so that a case is current. Each test then
 * builds a new accionesCtrl, whose constructor reads that case and builds its menu model. Items
 * are clicked by passing a MenuActionEvent to its redirect. Rows inserted with `e.ejecuta` add
 * cases to the flow before the toolbar is built.
 */
package peldanix.comun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;

import org.junit.Before;
import org.junit.Test;
import org.primefaces.event.MenuActionEvent;
import org.primefaces.model.menu.MenuElement;

import peldanix.Entorno;
import peldanix.ejemplo.documentosCtrl;

public class accionesCtrlTest {

    private Entorno e;
    /**
     * JUnit creates a new test object per test, so each test starts with an empty bean.
     */
    private documentosCtrl documentos = new documentosCtrl();
    private clArbol arbol;

    @Before
    public void abreElModulo() throws Exception {
        e = new Entorno();
        e.beans.put("documentos", documentos);
        e.beans.put("colDin", new colDin());
        arbol = new clArbol();
        e.beans.put("clArbol", arbol);
        // Opening the leaf makes case 10 current, as the later asserts on getCaso expect.
        arbol.redirect(new MenuActionEvent(mock(UIComponent.class), clArbolTest.hoja(arbol)));
    }

    /**
     * Finds an item by its label and fails with an AssertionError naming the label if none
     * matches.
     */
    private static MenuItemOverride item(accionesCtrl ctrl, String etiqueta) {
        for (MenuElement el : ctrl.getModelo().getElements()) {
            if (((MenuItemOverride) el).getValue().equals(etiqueta)) {
                return (MenuItemOverride) el;
            }
        }
        throw new AssertionError(etiqueta);
    }

    private void ejecuta(accionesCtrl ctrl, String etiqueta) {
        ctrl.redirect(new MenuActionEvent(mock(UIComponent.class), item(ctrl, etiqueta)));
    }

    @Test
    public void barraDelCasoEnOrdenDeFlujo() throws Exception {
        // Case 15 with caso_directo 1, a jslocal script and an update target; the next two rows
        // give role 1 access to it and add it to the flow of case 10 with order 0.
        e.ejecuta("INSERT INTO tcasosuso (caso_caso, caso_nombre, caso_etiq, caso_modu, caso_xhtml, caso_icono,"
                + " caso_jslocal, caso_update, caso_directo) VALUES (15, 'cerrar', 'Cerrar', 1, 'X', 'X',"
                + " 'alert(1)', ':fc', 1)");
        e.ejecuta("INSERT INTO troles_casuso VALUES (1, 15)");
        e.ejecuta("INSERT INTO tcasuso_fluexten VALUES (10, 15, 0)");
        accionesCtrl ctrl = new accionesCtrl();

        List<Object> etiquetas = new ArrayList<>();
        ctrl.getModelo().getElements().forEach(el -> etiquetas.add(((MenuItemOverride) el).getValue()));
        // With order 0 the new case comes first in the bar.
        assertEquals("[Cerrar, Guardar, Borrar del disco, Regresar, Actualizar]", etiquetas.toString());

        MenuItemOverride guardar = item(ctrl, "Guardar");
        // A plain case: ajax, not immediate, no process override, updating ":contenido".
        assertEquals(":contenido", guardar.getUpdate());
        assertEquals("ui-icon-disk", guardar.getIcon());
        assertEquals("#{accionesCtrl.redirect}", guardar.getCommand());
        assertTrue(guardar.isAjax());
        assertFalse(guardar.isImmediate());
        assertNull(guardar.getProcess());
        assertFalse(guardar.getParametros().containsKey("urlw"));
        // casoList carries the case the bar was built from, 10; Guardar sends no urlw, while
        // Regresar does.
        assertEquals(10, guardar.getParametros().get("casoList"));
        assertEquals("documentos.xhtml", item(ctrl, "Regresar").getParametros().get("urlw"));
        // While building, clArbol's pag2 takes the last urlw that has a value.
        assertEquals("la última urlw con valor", "documentos.xhtml", arbol.getPag2());

        MenuItemOverride cerrar = item(ctrl, "Cerrar");
        // The direct case is immediate and processes only @this; it updates caso_update and runs
        // caso_jslocal on complete, and shows no icon.
        assertTrue(cerrar.isImmediate());
        assertEquals("@this", cerrar.getProcess());
        assertEquals(":fc", cerrar.getUpdate());
        assertEquals("alert(1)", cerrar.getOncomplete());
        assertNull(cerrar.getIcon());
    }

    @Test
    public void accionNavegaYAccionEnPopup() throws Exception {
        accionesCtrl ctrl = new accionesCtrl();
        // A page is set first so the assert below shows that Regresar replaces it.
        arbol.setPag("errores/errores.xhtml");
        ejecuta(ctrl, "Regresar");
        // Navigating makes 13 current and keeps 10 as the previous case; the bar is rebuilt with
        // the new case's 4 items.
        assertEquals(13, arbol.getCaso().getCaso());
        assertEquals(10, arbol.getCasoP().getCaso());
        assertEquals("ejemplo/documentos.xhtml", arbol.getPag());
        assertEquals("la barra del caso nuevo", 4, ctrl.getModelo().getElements().size());

        // The row goes in directly, so only Actualizar's relisting can bring it into the bean.
        e.ejecuta("INSERT INTO tarchivos (arch_arch, arch_nombre, arch_tipo, arch_idpadre) VALUES (7, 'a.txt', 1, 1)");
        ejecuta(ctrl, "Actualizar");
        // An action doesn't change the current case: the previous case becomes 14 with origin 13,
        // and documentosDAL.actualiza refreshes almacenados.
        assertEquals("el caso actual sigue", 13, arbol.getCaso().getCaso());
        assertEquals(14, arbol.getCasoP().getCaso());
        assertEquals(13, arbol.getCasoP().getCasoOrigen());
        assertEquals("a.txt", documentos.getAlmacenados().get(0).getNombre());
    }

    @Test
    public void accionFallidaDejaLosCasosComoEstabanYAvisa() throws Exception {
        accionesCtrl ctrl = new accionesCtrl();
        // 120 NUL characters replaced by 'a', plus ".txt": a 124-character name.
        String largo = new String(new char[120]).replace('\0', 'a') + ".txt";
        documentos.getExpediente().getAdjuntos().add(new Archivo(Entorno.subido(largo, "x")));
        ejecuta(ctrl, "Guardar");
        // A failing Guardar leaves the cases as they were: 10 current, no previous case, and the
        // error shown as a message.
        assertEquals(10, arbol.getCaso().getCaso());
        assertNull(arbol.getCasoP());
        assertEquals("El nombre del archivo es demasiado largo", e.textos().get(0));

        // Case 16 points at SinServicio.envia with caso_tipo 2, and is added to the flow of case
        // 10 with order 5.
        e.ejecuta("INSERT INTO tcasosuso (caso_caso, caso_nombre, caso_etiq, caso_modu, caso_xhtml, caso_clase,"
                + " caso_metodo, caso_icono, caso_tipo) VALUES (16, 'enviar', 'Enviar', 1, 'X', '"
                + SinServicio.class.getName() + "', 'envia', 'X', 2)");
        e.ejecuta("INSERT INTO troles_casuso VALUES (1, 16)");
        e.ejecuta("INSERT INTO tcasuso_fluexten VALUES (10, 16, 5)");
        // The target's constructor throws, so the cases stay put and the exception's message is
        // shown.
        ejecuta(new accionesCtrl(), "Enviar");
        assertEquals(10, arbol.getCaso().getCaso());
        assertNull(arbol.getCasoP());
        assertTrue(e.textos().contains("Servicio no disponible"));
    }

    /** A toolbar target whose constructor fails. */
    public static class SinServicio {
        public SinServicio() {
            throw new IllegalStateException("Servicio no disponible");
        }

        public void envia() {
        }
    }
}
