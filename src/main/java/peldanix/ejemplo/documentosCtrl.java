package peldanix.ejemplo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import peldanix.comun.Archivo;
import peldanix.conexion.TransactionDelegate;

/**
 * The example module: files attached through archiHandler wait in expediente until guardar stores
 * them; almacenados lists the stored ones of this module.
 */
@ManagedBean(name = "documentos")
@ViewScoped
public class documentosCtrl implements Serializable {

    /** arch_tipo of the files of this module. */
    public static final int TIPO = 1;

    private final Expediente expediente = new Expediente();
    private List<Archivo> almacenados = new ArrayList<>();
    private List<Archivo> seleccionados = new ArrayList<>();
    private int modulo;

    /**
     * Holds the attached files, reached by the route documentos|getExpediente|getAdjuntos|setAdjuntos.
     */
    public static class Expediente implements Serializable {
        private List<Archivo> adjuntos = new ArrayList<>();

        public List<Archivo> getAdjuntos() {
            return adjuntos;
        }

        public void setAdjuntos(List adjuntos) {
            this.adjuntos = adjuntos;
        }
    }

    /**
     * First method of the case, called with usuario, modulo and casoList.
     */
    public void inicia(Map params) {
        modulo = (Integer) params.get("modulo");
        documentosDAL dal = new documentosDAL();
        dal.columnas();
        almacenados = dal.lista(TIPO, modulo);
    }

    /**
     * Stores every attached file and its row in one transaction, then lists the stored files.
     */
    public void guardar(Map params) {
        TransactionDelegate tx = new documentosDAL().transaccion();
        tx.start();
        try {
            new documentosDAL(tx).guarda(expediente.getAdjuntos(), TIPO, modulo);
            tx.commit();
        } catch (RuntimeException e) {
            tx.rollback();
            throw e;
        } finally {
            tx.end();
        }
        expediente.getAdjuntos().clear();
        almacenados = new documentosDAL().lista(TIPO, modulo);
    }

    /**
     * Deletes the chosen stored files from disk; their rows stay.
     */
    public void borraDisco(Map params) {
        new documentosDAL().borraDisco(seleccionados);
        seleccionados = new ArrayList<>();
    }

    public Expediente getExpediente() {
        return expediente;
    }

    public List<Archivo> getAlmacenados() {
        return almacenados;
    }

    public void setAlmacenados(List<Archivo> almacenados) {
        this.almacenados = almacenados;
    }

    public List<Archivo> getSeleccionados() {
        return seleccionados;
    }

    public void setSeleccionados(List<Archivo> seleccionados) {
        this.seleccionados = seleccionados;
    }

    public int getModulo() {
        return modulo;
    }
}
