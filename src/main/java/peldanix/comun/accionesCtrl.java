/*
 * Builds the PrimeFaces menu of actions the logged-in user may run on the current case, which it
 * takes from the clArbol bean, both when the bean is created and again in recarga. Each row from
 * accionesDAL.lista becomes a MenuItemOverride that carries the action's data as parameters and is
 * bound to #{accionesCtrl.redirect}. redirect passes the click to TBarListener and then rebuilds
 * the menu. Because the bean is request scoped, modelo is rebuilt on every request, and an error
 * stops the loop and leaves the items added before it.
 */
package peldanix.comun;

import USUARIOS.Usuario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.MenuModel;

@ManagedBean
@RequestScoped
public class accionesCtrl
        implements Serializable {

    /**
     * Menu shown in the view. The constructor and recarga each replace it with a new
     * DefaultMenuModel, so items are never appended to an old model.
     */
    private MenuModel modelo;


    /**
     * Action listener that every generated item points to. TBarListener handles the clicked item
     * first, and recarga then rebuilds the model from the case that clArbol holds after the
     * listener has run.
     */
    public void redirect(ActionEvent event) {
        TBarListener tb = new TBarListener();
        tb.processAction(event);
        recarga();
    }

    /**
     * Reads the case from clArbol and the user from the session attribute "usuario". If either is
     * missing, the resulting NullPointerException goes to the catch block and the menu stays
     * empty.
     */
    public accionesCtrl() {
        FacesContext cont = FacesContext.getCurrentInstance();
        clArbol arb = null;
        modulosCasuso caso = null;
        Utilerias ut = new Utilerias();
        accion acc = null;
        Iterator it = null;
        HttpSession ses=null;
        HttpServletRequest req=null;
        Usuario us=null;
        try {
            modelo = new DefaultMenuModel();
            List<accion> lista = new ArrayList<>();
            accionesDAL acciones = new accionesDAL();
            arb=(clArbol)ut.getInstancia(cont,"clArbol");
            caso = arb.getCaso();
            req=(HttpServletRequest)cont.getExternalContext().getRequest();
            ses=req.getSession();
            us = (Usuario) ses.getAttribute("usuario");
            lista = acciones.lista(us.getUsua(), caso.getCaso());
            it = lista.iterator();
            while (it.hasNext()) {
                acc = (accion) it.next();
                MenuItemOverride itm = new MenuItemOverride(acc.getEtiqueta());
                // "X", in any letter case, means there is no URL. Only the constructor also stores
                // the URL in clArbol through setPag2, so after the loop pag2 holds the URL of the
                // last action that has one.
                if(!acc.getUrlw().toUpperCase().equals("X")) {
                    itm.setParam("urlw", acc.getUrlw());
                    arb.setPag2(acc.getUrlw());
                }
                itm.setParam("paquete", acc.getPaquete());
                itm.setParam("clase", acc.getClase());
                itm.setParam("metodo", acc.getMetodo());
                // The whole accion object travels as "caso", while "casoNum" carries only its
                // number.
                itm.setParam("caso", acc);
                itm.setParam("tbarra", "N");
                itm.setParam("usuario", us.getUsua());
                itm.setParam("casoNum", acc.getCaso());
                itm.setParam("casoNom", acc.getCasoNom());
                itm.setParam("modulo", acc.getModu());
                itm.setParam("auditar", acc.getAudita());
                // Falls back to the current case when casoOrigen is 0. For example, case 15 with
                // origin 0 gives 15, and case 15 with origin 8 gives 8.
                itm.setParam("casoList", caso.getCasoOrigen() == 0 ? caso.getCaso() : caso.getCasoOrigen());
                
                // The loader shown on start is hidden by oncomplete, onsuccess and onerror, so it
                // closes whichever way the request ends.
                itm.setOnstart("PF('loaderd').show();");
                itm.setOncomplete("PF('loaderd').hide();");
                itm.setOnsuccess("PF('loaderd').hide();");
                itm.setOnerror("PF('loaderd').hide();");
                itm.setCommand("#{accionesCtrl.redirect}");
                // A custom script replaces the default oncomplete that hides the loader, so the
                // loader is then hidden only through onsuccess or onerror.
                if(!acc.getJs().toUpperCase().equals("X"))
                    itm.setOncomplete(acc.getJs());
                if(!acc.getIcono().toUpperCase().equals("X"))
                    itm.setIcon(acc.getIcono());
                itm.setAjax(acc.isAjax());
                itm.setImmediate(acc.isInmediato());
                // An immediate item processes only itself, so other inputs in the form are not
                // processed when it fires.
                if (itm.isImmediate()) {
                    itm.setProcess("@this");
                }
                // This comparison with "X" is case-sensitive, unlike the URL, script and icon
                // checks. "X" sends the update to :contenido.
                itm.setUpdate(acc.getUpdate().equals("X") ? ":contenido" : acc.getUpdate());
                modelo.addElement(itm);

            }
        } catch (Exception e) {
            // The error is reported twice through Utilerias.mensaje, once against "@form" and once
            // to the faces context at error severity.
            ut.mensaje("@form", e.getMessage());
            ut.mensaje(cont, e.getMessage(), FacesMessage.SEVERITY_ERROR);
            e.printStackTrace();
        }

    }

    public MenuModel getModelo() {
        return modelo;
    }

    public void setModelo(MenuModel modelo) {
        this.modelo = modelo;
    }

    /**
     * Repeats the constructor's build with three differences: it does not call setPag2, it does
     * not set casoList, and it names the audit parameter "audita" instead of "auditar".
     */
    public void recarga() {

        FacesContext cont = FacesContext.getCurrentInstance();
        clArbol arb = null;
        modulosCasuso caso = null;
        Utilerias ut = new Utilerias();
        accion acc = null;
        Iterator it = null;
        HttpSession ses=null;
        HttpServletRequest req=null;
        Usuario us=null;
        try {
            modelo = new DefaultMenuModel();
            List<accion> lista = new ArrayList<>();
            accionesDAL acciones = new accionesDAL();
            arb=(clArbol)ut.getInstancia(cont,"clArbol");
            caso = arb.getCaso();
            req=(HttpServletRequest)cont.getExternalContext().getRequest();
            ses=req.getSession();
            us = (Usuario) ses.getAttribute("usuario");
            lista = acciones.lista(us.getUsua(), caso.getCaso());
            it = lista.iterator();
            while (it.hasNext()) {
                acc = (accion) it.next();
                MenuItemOverride itm = new MenuItemOverride(acc.getEtiqueta());
                if(!acc.getUrlw().toUpperCase().equals("X"))
                    itm.setParam("urlw", acc.getUrlw());
                itm.setParam("paquete", acc.getPaquete());
                itm.setParam("clase", acc.getClase());
                itm.setParam("metodo", acc.getMetodo());
                itm.setParam("caso", acc);
                itm.setParam("tbarra", "N");
                itm.setParam("usuario", us.getUsua());
                itm.setParam("casoNum", acc.getCaso());
                itm.setParam("casoNom", acc.getCasoNom());
                itm.setParam("modulo", acc.getModu());
                itm.setParam("audita", acc.getAudita());
                itm.setOnstart("PF('loaderd').show();");
                itm.setOncomplete("PF('loaderd').hide();");
                itm.setOnsuccess("PF('loaderd').hide();");
                itm.setOnerror("PF('loaderd').hide();");
                itm.setCommand("#{accionesCtrl.redirect}");
                if(!acc.getJs().toUpperCase().equals("X"))
                    itm.setOncomplete(acc.getJs());
                if(!acc.getIcono().toUpperCase().equals("X"))
                    itm.setIcon(acc.getIcono());
                itm.setAjax(acc.isAjax());
                itm.setImmediate(acc.isInmediato());
                if (itm.isImmediate()) {
                    itm.setProcess("@this");
                }
                itm.setUpdate(acc.getUpdate().equals("X") ? ":contenido" : acc.getUpdate());
                modelo.addElement(itm);

            }

        } catch (Exception e) {
            ut.mensaje("@form", e.getMessage());
            ut.mensaje(cont, e.getMessage(), FacesMessage.SEVERITY_ERROR);
            e.printStackTrace();
        }

    }
}
