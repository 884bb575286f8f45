/*
 * Builds a navigation menu and a matching tree from the module list that arbolDAL returns for the
 * session user, and turns a click on a leaf into the page to show. The constructor makes each
 * entry with predecessor 0 a top-level submenu and tree node. The two recursive helpers then
 * attach every entry whose predecessor equals the parent's modu. Both redirect (menu items) and
 * onNodeSelect (tree) look up the case for the clicked module, run its initial method when one is
 * named, check that the page file exists and store its path in pag, or else point pag at the error
 * page. caso, casoP, params and pag are shared state that each navigation overwrites.
 */
package peldanix.comun;

import USUARIOS.Usuario;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.primefaces.context.RequestContext;
import org.primefaces.event.MenuActionEvent;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;
import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.DefaultSubMenu;
import org.primefaces.model.menu.MenuModel;

import peldanix.conexion.PeldaNixException;

@ManagedBean
@ViewScoped
public class clArbol implements Serializable {

    /**
     * Relative path of the page to show. It is built as paquete/urlw on success, or set to
     * errores/errores.xhtml after any failure in redirect or onNodeSelect.
     */
    private String pag;
    private String pag2;
    private TreeNode root;
    private TreeNode seleccionado;
    /**
     * Case found for the module opened last; each successful lookup replaces it and sets casoP
     * back to null.
     */
    private modulosCasuso caso;
    private modulosCasuso casoP;
    private modulosCasuso casoTrans;  
    RequestContext contexto;
    /**
     * Reused by every navigation: it is cleared, then filled with usuario, modulo and casoList
     * only when the case names both a class and a method.
     */
    Map params = null;
    private MenuModel modelo = new DefaultMenuModel();

    public clArbol() {
        root = new DefaultTreeNode("Root", null);
        params = new LinkedHashMap();
        contexto = RequestContext.getCurrentInstance();

        List<Arbol> lis = new ArrayList();
        HttpSession ses = null;
        try {
            HttpServletRequest req = null;
            Usuario us = null;
            FacesContext cont = FacesContext.getCurrentInstance();
            req = (HttpServletRequest) cont.getExternalContext().getRequest();
            ses = req.getSession();
            // Requires a Usuario stored under the session attribute usuario before this view is
            // created.
            us = (Usuario) ses.getAttribute("usuario");

            System.out.println("Integrando menú para usuario: " + us.getUsua());

            arbolDAL arbolDal = new arbolDAL();
         
            // The whole flat list is fetched once and passed to every recursive call. Each call
            // filters it by predecessor instead of querying per level.
            lis = arbolDal.lista(String.valueOf(us.getUsua()));
           
           
           DefaultSubMenu sm = null;
           
            
            // Cada módulo raíz (sin predecesor) se convierte en un submenú de primer nivel y en un nodo del árbol
            for (Arbol a : lis) {
                if (a.getPredecesor() == 0) {
                    sm = new DefaultSubMenu();
                    sm.setLabel(a.getEtiq());
                    sm.setStyleClass("op_peldanix");
                    getHijosMenuModel(sm, a.getModu(), lis);
                    modelo.addElement(sm);
                    getHijos(new DefaultTreeNode(a, root), a.getModu(), lis);
                    
                }
            }
            
           
        } catch (PeldaNixException e) {
            // A PeldaNixException from the DAL or from getHijos ends the build early. Roots
            // already added stay in modelo and root, and the message is shown with error severity.
            Utiles.PeldaNix.mensaje(e.getMessage(), FacesMessage.SEVERITY_ERROR);
            e.printStackTrace();
        }

    }

    /**
     * Adds under NodoPadre a tree node for each entry whose predecessor is idPadre, then recurses
     * on that entry's modu, so a depth-first walk reproduces the parent links. Example: with
     * A(modu 1, pred 0), B(modu 5, pred 1) and C(modu 9, pred 5), the constructor creates A and
     * calls here with 1. That call adds B and recurses with 5 to add C.
     */
    private void getHijos(TreeNode NodoPadre, int idPadre, List<Arbol> lis) {
        Iterator it = lis.iterator();
        @SuppressWarnings("unchecked")
        Map<String, Object> ya = new LinkedHashMap();
        try {
            while (it.hasNext()) {
                Arbol ar = (Arbol) it.next();
                // The predecessor != 0 test stops top-level entries from being attached again when
                // a parent has modu 0.
                if (ar.getPredecesor() == idPadre 
                    && ar.getPredecesor() != 0 
                    && !ya.containsKey(String.valueOf(ar.getModu()) ) 
                    ) {
                    ya.put(String.valueOf(ar.getModu()), String.valueOf(ar.getModu()));
                    TreeNode nodo = new DefaultTreeNode(ar, NodoPadre);
                    getHijos(nodo, ar.getModu(), lis);
                }
            }

        } catch (PeldaNixException e) {
            e.printStackTrace();
            throw new PeldaNixException(e);
        }

    }

    /**
     * Action for the menu items built in getHijosMenuModel. The Arbol stored under the item
     * parameter caso identifies the module.
     */
    public void redirect(ActionEvent event) {
        MenuItemOverride item = (MenuItemOverride) ((MenuActionEvent) event).getMenuItem();
        Map mapa = item.getParametros();

        modulosCasusoDAL casDAL = null;
        modulosCasuso cas = null;
        FacesContext cont = null;
        HttpSession ses = null;
        HttpServletRequest req = null;
        Usuario us = null;
        Exception x = null;
        
   

        try {
            cont = FacesContext.getCurrentInstance();
            req = (HttpServletRequest) cont.getExternalContext().getRequest();
            ses = req.getSession();
            us = (Usuario) ses.getAttribute("usuario");
            if (us == null) {
                throw new Exception("La sesión caducó");
            }

            Arbol arb = (Arbol) mapa.get("caso");
   

            casDAL = new modulosCasusoDAL();
            // The module's modu is passed as the case id, so the lookup returns the row whose
            // caso_caso equals it. relacion returns null when nothing matches, and the exception
            // this causes on the next use of cas leads to the error page.
            cas = casDAL.relacion(us.getUsua(), arb.getModu());

            this.caso = cas;
            this.casoP = null;

            params.clear();
            // "X" is what the query puts in place of a null class or method, so the initial method
            // runs only when both are set.
            if (!cas.getClase().equals("X") && !cas.getMetodo().equals("X")) {
                params.put("usuario", us.getUsua());
                params.put("modulo", cas.getModu());
                params.put("casoList", cas.getCaso());
                // The initial method runs before the page file is checked, so it has already run
                // even when the page then turns out to be missing.
                Utiles.PeldaNix.ejeMetodoInicial(cas.getClase(), cas.getMetodo(), params);
            }

            // Checks the page under the web folder of the deployed application. Example: paquete
            // ventas with urlw alta.xhtml tests <real path>/web/ventas/alta.xhtml and, if that
            // file exists, sets pag to ventas/alta.xhtml.
            File fich = new File(cont.getExternalContext().getRealPath("//") + "/web/" + arb.getPaquete() + "/" + arb.getUrlw());
            if (!fich.exists()) {
                throw new Exception("El módulo "+arb.getEtiq()+" está inactivo por el momento (f).");
            }
            this.pag = arb.getPaquete() + "/" + arb.getUrlw();

        } catch (Exception e) {
            // Any failure, an expired session included, is kept so the finally block can switch to
            // the error page and show its message.
            x = e;
        } finally {
            if (x != null) {
                this.pag = "errores/errores.xhtml";
                Utiles.PeldaNix.mensaje(x.getMessage(), FacesMessage.SEVERITY_ERROR);
            }
        }
    }

    /**
     * Builds the menu side of the hierarchy. An entry with children of its own becomes a nested
     * submenu whose id is its modu. An entry without children becomes an AJAX menu item whose
     * action is redirect. NodoPadre must be a DefaultSubMenu, because both branches cast it.
     */
    private void getHijosMenuModel(Object NodoPadre, int idPadre, List<Arbol> lis) {
        Iterator it = lis.iterator();
        @SuppressWarnings("unchecked")
        Map<String, Object> ya = new LinkedHashMap();
        try {
            while (it.hasNext()) {
                Arbol ar = (Arbol) it.next();
                if (ar.getPredecesor() == idPadre 
                    && ar.getPredecesor() != 0 
                    && !ya.containsKey(String.valueOf(ar.getModu()) )  
                    ) {
                    
                    ya.put(String.valueOf(ar.getModu()), String.valueOf(ar.getModu()));
                    
                    
                    // tieneHijos picks submenu or leaf item by scanning the whole list for any
                    // entry that names this modu as its predecessor.
                    if (tieneHijos(ar.getModu(),lis)) {
                        DefaultSubMenu sm = new DefaultSubMenu();
                        sm.setId(String.valueOf(ar.getModu()));
                        sm.setLabel(ar.getEtiq());
                        DefaultSubMenu sm1 = (DefaultSubMenu) NodoPadre;
                        sm1.addElement(sm);
                        getHijosMenuModel(sm, ar.getModu(), lis);
                    } else {
                        MenuItemOverride its = new MenuItemOverride(ar.getEtiq());
                        its.setTitle(ar.getEtiq());
                        // Storing the Arbol itself lets redirect read it back through
                        // getParametros without another query.
                        its.setParam("caso", ar);
                        its.setCommand("#{clArbol.redirect}");
                        its.setIcon(ar.getIcon());
                        // The AJAX request updates the component contenido and shows the loaderd
                        // widget until the request completes or fails.
                        its.setUpdate(":contenido");
                        its.setOnstart("PF('loaderd').show();");
                        its.setOncomplete("PF('loaderd').hide();");
                        its.setOnerror("PF('loaderd').hide();");
                        
                        
                        its.setAjax(true);
                        
                        
                        DefaultSubMenu sm = (DefaultSubMenu) NodoPadre;
                        sm.addElement(its);
                    }
                }
            }

        } catch (Exception e) {
            // Errors are only printed. The loop stops, so this submenu keeps only the entries
            // added before the failure, while the caller goes on building the rest of the menu.
            e.printStackTrace();
        }

    }
    
    /**
     * Returns true at the first entry whose predecessor is id, and false for an empty list. Unlike
     * the two walks, it has no zero guard and no de-duplication.
     */
    public boolean tieneHijos(int id, List<Arbol> lis) {
        boolean hi= false;
        for (Arbol a : lis) {
                if (a.getPredecesor() == id ) {
                    hi= true;
                    break;
                }
            }
        return hi;
    }


    public String getPag() {
        return pag;
    }

    public void setPag(String pag) {
        this.pag = pag;
    }

    public TreeNode getRoot() {
        return root;
    }

    public void setRoot(TreeNode root) {
        this.root = root;
    }

    public TreeNode getSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(TreeNode seleccionado) {
        this.seleccionado = seleccionado;
    }

    public modulosCasuso getCaso() {
        return caso;
    }

    public void setCaso(modulosCasuso caso) {
        this.caso = caso;
    }

    public modulosCasuso getCasoP() {
        return casoP;
    }

    public void setCasoP(modulosCasuso casoP) {
        this.casoP = casoP;
    }

    /**
     * Tree counterpart of redirect. A leaf runs the same lookup, initial method and page check. A
     * node with children only toggles its expanded state and leaves pag unchanged.
     */
    public void onNodeSelect(NodeSelectEvent event) {

        modulosCasusoDAL casDAL = null;
        modulosCasuso cas = null;
        FacesContext cont = null;
        HttpSession ses = null;
        HttpServletRequest req = null;
        Usuario us = null;
        Exception x = null;

        try {
            cont = FacesContext.getCurrentInstance();
            req = (HttpServletRequest) cont.getExternalContext().getRequest();
            ses = req.getSession();
            us = (Usuario) ses.getAttribute("usuario");
            if (us == null) {
                throw new Exception("La sesión caducó");
            }

            TreeNode nod = event.getTreeNode();
            Arbol arb = (Arbol) nod.getData();

            casDAL = new modulosCasusoDAL();
            if (nod.isLeaf()) {
                cas = casDAL.relacion(us.getUsua(), arb.getModu());

                this.caso = cas;
                this.casoP = null;

                params.clear();
                if (!cas.getClase().equals("X") && !cas.getMetodo().equals("X")) {
                    params.put("usuario", us.getUsua());
                    params.put("modulo", cas.getModu());
                    params.put("casoList", cas.getCaso());
                    Utiles.PeldaNix.ejeMetodoInicial(cas.getClase(), cas.getMetodo(), params);
                }

                File fich = new File(cont.getExternalContext().getRealPath("//") + "/web/" + arb.getPaquete() + "/" + arb.getUrlw());
                if (!fich.exists()) {
                    throw new Exception("El módulo "+arb.getEtiq()+" está inactivo por el momento (f).");
                }
                this.pag = arb.getPaquete() + "/" + arb.getUrlw();

            } else {
                nod.setExpanded(!nod.isExpanded());
            }

        } catch (Exception e) {
            x = e;
        } finally {
            if (x != null) {
                this.pag = "errores/errores.xhtml";
                Utiles.PeldaNix.mensaje(x.getMessage(), FacesMessage.SEVERITY_ERROR);
            }
        }
    }

    /**
     * @return the modelo
     */
    public MenuModel getModelo() {
        return modelo;
    }

    /**
     * @param modelo the modelo to set
     */
    public void setModelo(MenuModel modelo) {
        this.modelo = modelo;
    }

    /**
     * @return the pag2
     */
    public String getPag2() {
        return pag2;
    }

    public void setPag2(String pag2) {
        this.pag2 = pag2;
    }

    /**
     * @return the casoTrans
     */
    public modulosCasuso getCasoTrans() {
        return casoTrans;
    }

    /**
     * @param casoTrans the casoTrans to set
     */
    public void setCasoTrans(modulosCasuso casoTrans) {
        this.casoTrans = casoTrans;
    }

}
