/*
 * A serializable JavaBean holding one action's settings: module, role and case ids, the class and
 * method to run, URL, label, icon, targets to update, a script, a type, an audit value and the
 * immediate, ajax and popup flags. It has no logic; each field has a plain getter and setter that
 * store or return the value unchanged.
 */
package peldanix.comun;

import java.io.Serializable;

/**
 * The public no-argument constructor and the get/set pairs let reflective tools, such as
 * BeanProcessor.toBean or EL expressions, fill and read it by property name.
 */
public class accion implements Serializable {
    /**
     * Until set, int fields are 0, booleans are false and Strings are null.
     */
    private int moac;
    private int modu;
    private int role;
    private int caso;
    private String etiqueta;
    private String paquete;
    private String urlw;
    private String clase;
    private String metodo;
    private String casorel;
    private String casoNom;
    private boolean inmediato;
    private String icono;
    private String update;
    private String js;
    private boolean ajax;
    private boolean popup;
    private int tipo;
    private int audita;

    public accion() {
    }


    public String getCasoNom() {
        return casoNom;
    }

    public void setCasoNom(String casoNom) {
        this.casoNom = casoNom;
    }

    public int getCaso() {
        return caso;
    }

    public void setCaso(int caso) {
        this.caso = caso;
    }

    public String getCasorel() {
        return casorel;
    }

    public void setCasorel(String casorel) {
        this.casorel = casorel;
    }

    public String getClase() {
        return clase;
    }

    public void setClase(String clase) {
        this.clase = clase;
    }

    public String getEtiqueta() {
        return etiqueta;
    }

    public void setEtiqueta(String etiqueta) {
        this.etiqueta = etiqueta;
    }

    /**
     * Boolean fields use "is" getters, so under JavaBeans naming their properties are inmediato,
     * ajax and popup.
     */
    public boolean isInmediato() {
        return inmediato;
    }

    public void setInmediato(boolean inmediato) {
        this.inmediato = inmediato;
    }

    public String getMetodo() {
        return metodo;
    }

    public void setMetodo(String metodo) {
        this.metodo = metodo;
    }

    public int getModu() {
        return modu;
    }

    public void setModu(int modu) {
        this.modu = modu;
    }

    public String getPaquete() {
        return paquete;
    }

    public void setPaquete(String paquete) {
        this.paquete = paquete;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getUrlw() {
        return urlw;
    }

    public void setUrlw(String urlw) {
        this.urlw = urlw;
    }

    public String getIcono() {
        return icono;
    }

    public void setIcono(String icono) {
        this.icono = icono;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getJs() {
        return js;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public boolean isAjax() {
        return ajax;
    }

    public void setAjax(boolean ajax) {
        this.ajax = ajax;
    }

    public boolean isPopup() {
        return popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    /**
     * audita is an int, not a boolean, so any integer value is kept as given.
     */
    public int getAudita() {
        return audita;
    }

    public void setAudita(int audita) {
        this.audita = audita;
    }
}
