/*
 * Tests that clArbol reads the current user's menu from the database prepared by Entorno and
 * builds it twice: as a nested PrimeFaces menu model and as a tree of Arbol nodes, both going from
 * system to folder to module. Each test gets a fresh Entorno in inicia, which also registers the
 * documentos and colDin beans that a module's opening step fills in. Choosing a leaf through
 * redirect or onNodeSelect sets pag and caso on clArbol. Failures are checked through the texts
 * and messages Entorno collects.
 */
package peldanix.comun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.behavior.Behavior;

import org.junit.Before;
import org.junit.Test;
import org.primefaces.event.MenuActionEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.TreeNode;
import org.primefaces.model.menu.DefaultSubMenu;
import org.primefaces.model.menu.MenuElement;

import peldanix.Entorno;
import peldanix.ejemplo.documentosCtrl;

public class clArbolTest {

    private Entorno e;
    private documentosCtrl documentos = new documentosCtrl();
    private colDin columnas = new colDin();

    @Before
    public void inicia() throws Exception {
        e = new Entorno();
        // The redirect test reads back documentos' module and colDin's columns, so these same
        // instances must be the ones handed out under these bean names.
        e.beans.put("documentos", documentos);
        e.beans.put("colDin", columnas);
    }

    /**
     * Walks the first system submenu, then its first folder, then its first item; the casts assume
     * the layout asserted in the first test and fail if that shape changes.
     */
    static MenuItemOverride hoja(clArbol arbol) {
        DefaultSubMenu sistema = (DefaultSubMenu) arbol.getModelo().getElements().get(0);
        DefaultSubMenu carpeta = (DefaultSubMenu) sistema.getElements().get(0);
        return (MenuItemOverride) carpeta.getElements().get(0);
    }

    @Test
    public void menuYArbolConCarpetasSubcarpetasYModulosDelUsuario() {
        clArbol arbol = new clArbol();

        List<MenuElement> arriba = arbol.getModelo().getElements();
        // Only one top-level entry is expected, because folders holding no module of this user are
        // left out.
        assertEquals("solo la carpeta con módulos del usuario", 1, arriba.size());
        DefaultSubMenu sistema = (DefaultSubMenu) arriba.get(0);
        assertEquals("Sistema", sistema.getLabel());
        DefaultSubMenu carpeta = (DefaultSubMenu) sistema.getElements().get(0);
        assertEquals("Documentos", carpeta.getLabel());
        assertEquals(1, carpeta.getElements().size());
        MenuItemOverride item = hoja(arbol);
        assertEquals("Archivos", item.getValue());
        // The item runs the EL expression that calls clArbol.redirect, and its "caso" parameter
        // carries the Arbol row, here module 10, that redirect will read.
        assertEquals("#{clArbol.redirect}", item.getCommand());
        assertEquals(10, ((Arbol) item.getParametros().get("caso")).getModu());

        assertEquals(1, arbol.getRoot().getChildCount());
        TreeNode nodo = arbol.getRoot().getChildren().get(0);
        assertEquals("Sistema", ((Arbol) nodo.getData()).getEtiq());
        nodo = nodo.getChildren().get(0);
        assertEquals("Documentos", ((Arbol) nodo.getData()).getEtiq());
        nodo = nodo.getChildren().get(0);
        assertEquals("Archivos", ((Arbol) nodo.getData()).getEtiq());
        assertTrue(nodo.isLeaf());
    }

    @Test
    public void menuQueNoSePuedeLeerAvisa() throws Exception {
        // Dropping the roles table makes the menu query fail; the constructor must still finish,
        // leaving an empty root and recording exactly one text instead of throwing.
        e.ejecuta("DROP TABLE tusuarios_roles");
        clArbol arbol = new clArbol();
        assertEquals(0, arbol.getRoot().getChildCount());
        assertEquals(1, e.textos().size());
    }

    @Test
    public void redirectAbreElModuloConSuMetodoInicial() {
        clArbol arbol = new clArbol();
        // The event wraps the leaf item so that redirect can take the Arbol row from its "caso"
        // parameter.
        arbol.redirect(new MenuActionEvent(mock(UIComponent.class), hoja(arbol)));

        assertEquals("ejemplo/documentos.xhtml", arbol.getPag());
        assertEquals(10, arbol.getCaso().getCaso());
        // A module value of 1 and the three column headers show that the module's initial method
        // ran against the registered beans; zero messages shows no error was raised.
        assertEquals(1, documentos.getModulo());
        assertEquals(Arrays.asList("Nombre", "Tipo", "Fecha"),
                Arrays.asList(columnas.getColumns().get(0).getHeader(),
                        columnas.getColumns().get(1).getHeader(),
                        columnas.getColumns().get(2).getHeader()));
        assertEquals(0, e.mensajes.size());
    }

    @Test
    public void redirectSinPaginaSinCasoOSinSesionMuestraErrores() {
        clArbol arbol = new clArbol();
        MenuItemOverride item = hoja(arbol);
        ((Arbol) item.getParametros().get("caso")).setUrlw("falta.xhtml");
        arbol.redirect(new MenuActionEvent(mock(UIComponent.class), item));
        assertEquals("errores/errores.xhtml", arbol.getPag());
        assertEquals("El módulo Archivos está inactivo por el momento (f).", e.textos().get(0));

        ((Arbol) item.getParametros().get("caso")).setModu(99);
        // pag is reset so that the next assertion proves this second call set the error page
        // again, this time for an unknown module.
        arbol.setPag(null);
        arbol.redirect(new MenuActionEvent(mock(UIComponent.class), item));
        assertEquals("errores/errores.xhtml", arbol.getPag());
        assertEquals(2, e.mensajes.size());

        // With no user in the session the third recorded text reports the expired session; texts
        // pile up across the three calls, which is why index 2 is read.
        when(e.sesion.getAttribute("usuario")).thenReturn(null);
        arbol.redirect(new MenuActionEvent(mock(UIComponent.class), item));
        assertEquals("La sesión caducó", e.textos().get(2));
    }

    @Test
    public void seleccionEnElArbolAbreHojasYPliegaCarpetas() {
        clArbol arbol = new clArbol();
        TreeNode sistema = arbol.getRoot().getChildren().get(0);
        // Selecting a folder node only expands it and leaves pag null, while selecting a leaf
        // opens the module just as redirect does.
        arbol.onNodeSelect(new NodeSelectEvent(mock(UIComponent.class), mock(Behavior.class), sistema));
        assertTrue(sistema.isExpanded());
        assertEquals(null, arbol.getPag());

        TreeNode hoja = sistema.getChildren().get(0).getChildren().get(0);
        arbol.onNodeSelect(new NodeSelectEvent(mock(UIComponent.class), mock(Behavior.class), hoja));
        assertEquals("ejemplo/documentos.xhtml", arbol.getPag());
        assertEquals(10, arbol.getCaso().getCaso());
    }
}
