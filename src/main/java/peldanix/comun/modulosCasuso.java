/*
 * Plain data holder for one use-case row. modulosCasusoDAL fills it, and clArbol reads it to
 * choose the initial method to run and the page to open.
 */
package peldanix.comun;

public class modulosCasuso {

    private int caso;
    private int modu;
    /**
     * relacion does not set orden, casoOrigen or popup, so objects it returns keep 0 and false in
     * these fields.
     */
    private int orden;
    private String nomCaso;
    private String paquete;
    private String urlw;
    private int casoOrigen;
    /**
     * relacion stores "X" here and in metodo when the column is null, and clArbol reads that as no
     * initial method to run.
     */
    private String clase;
    private String metodo;
    private boolean popup;
    private int tipo;

    public String getNomCaso() {
        return nomCaso;
    }

    public void setNomCaso(String nomCaso) {
        this.nomCaso = nomCaso;
    }

    public int getOrden() {
        return orden;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public int getModu() {
        return modu;
    }

    public void setModu(int modu) {
        this.modu = modu;
    }

    public int getCaso() {
        return caso;
    }

    public void setCaso(int caso) {
        this.caso = caso;
    }

    public String getPaquete() {
        return paquete;
    }

    public void setPaquete(String paquete) {
        this.paquete = paquete;
    }

    public String getUrlw() {
        return urlw;
    }

    public void setUrlw(String urlw) {
        this.urlw = urlw;
    }

    public int getCasoOrigen() {
        return casoOrigen;
    }

    public void setCasoOrigen(int casoOrigen) {
        this.casoOrigen = casoOrigen;
    }

    public boolean isPopup() {
        return popup;
    }

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public String getClase() {
        return clase;
    }

    public void setClase(String clase) {
        this.clase = clase;
    }

    public String getMetodo() {
        return metodo;
    }

    public void setMetodo(String metodo) {
        this.metodo = metodo;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

}
