package peldanix.comun;

import java.io.Serializable;
import java.util.List;

/**
 * One node of a menu tree; each child in hijos is another Arbol. All fields must stay serializable
 * for the tree to serialize.
 */
public class Arbol implements Serializable{
    private String etiq;
    private int modu;
    /**
     * An int, so an unset predecesor reads as 0, not null.
     */
    private int predecesor;
    private String paquete;
    private String urlw;
    private String icon;
    private int audita;
    /**
     * Starts null, not empty, so a leaf node may return null from getHijos; tree walkers must
     * check.
     */
    private List<Arbol> hijos;

    /**
     * @return the etiq
     */
    public String getEtiq() {
        return etiq;
    }

    /**
     * @param etiq the etiq to set
     */
    public void setEtiq(String etiq) {
        this.etiq = etiq;
    }

    /**
     * @return the modu
     */
    public int getModu() {
        return modu;
    }

    /**
     * @param modu the modu to set
     */
    public void setModu(int modu) {
        this.modu = modu;
    }

    /**
     * @return the predecesor
     */
    public int getPredecesor() {
        return predecesor;
    }

    /**
     * @param predecesor the predecesor to set
     */
    public void setPredecesor(int predecesor) {
        this.predecesor = predecesor;
    }

    /**
     * @return the paquete
     */
    public String getPaquete() {
        return paquete;
    }

    /**
     * @param paquete the paquete to set
     */
    public void setPaquete(String paquete) {
        this.paquete = paquete;
    }

    /**
     * @return the urlw
     */
    public String getUrlw() {
        return urlw;
    }

    /**
     * @param urlw the urlw to set
     */
    public void setUrlw(String urlw) {
        this.urlw = urlw;
    }

    /**
     * @return the hijos
     */
    public List<Arbol> getHijos() {
        return hijos;
    }

    /**
     * @param hijos the hijos to set
     */
    public void setHijos(List<Arbol> hijos) {
        // Keeps the caller's list itself, so later changes to that list show up in this node.
        this.hijos = hijos;
    }

    /**
     * @return the icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @param icon the icon to set
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @return the audita
     */
    public int getAudita() {
        return audita;
    }

    /**
     * @param audita the audita to set
     */
    public void setAudita(int audita) {
        this.audita = audita;
    }
}
