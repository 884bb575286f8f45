/*
 * View-scoped bean behind file tables that downloads, uploads and deletes Archivo entries. Upload
 * and delete find the list to change by reflection from a pipe-separated path,
 * "instance|getter[.getter]|list getter|list setter". The path is read from the upload's
 * cancelLabel attribute or the table's summary attribute. The named bean is resolved through
 * Utiles.PeldaNix.getInstancia, one or two no-argument getters lead to a container object, and the
 * list that container returns is changed. Download and delete find the row through the clicked
 * component's grandparent, which must be the DataTable.
 */
package peldanix.comun;

import com.sun.faces.component.visit.FullVisitContext;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitResult;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.fileupload.FileUpload;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.event.SelectEvent;

import peldanix.conexion.PeldaNixException;

@ManagedBean
@ViewScoped
public class archiHandler implements Serializable {

    /**
     * Last DataTable acted on. It is transient, so it is not serialized with the view.
     */
    private transient DataTable tab;
    private String instancia;
    /**
     * Transient because java.lang.reflect.Method is not Serializable.
     */
    private transient Method primerGetter;
    private Object contenedor;
    /**
     * Split path: index 0 is the bean name, 1 the getter chain, 2 the list getter and 3 the list
     * setter.
     */
    private String [] ruta;
    private List<Archivo> archi;
    private LinkedHashMap valor = new LinkedHashMap<>();

    /**
     * The button must sit two levels inside the table, for example inside a column. The current
     * row key selects the Archivo to download, and errors are shown and logged but not rethrown.
     */
    public void descarga(ActionEvent event) {
        tab = (DataTable) event.getComponent().getParent().getParent();
        Archivo ar = (Archivo) tab.getRowData((String) tab.getRowKey());
        try {
            Utiles.PeldaNix.descargar(ar);
        } catch (Exception ex) {
            Utiles.PeldaNix.mensaje(ex.getMessage(), FacesMessage.SEVERITY_ERROR);
            Logger.getLogger(archiHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void subelo(FileUploadEvent event) throws IOException {

    
        FileUpload fu = null;
        
        try { 
            String [] getters = null; 
            fu = (FileUpload) event.getComponent();
            // "refresh" holds the id of the table whose value is the current file list, and
            // "fileLimit" is the maximum number of files, where 0 turns the limit off.
            String tabla = (String) fu.getAttributes().get("refresh");
            int maximo = (Integer) fu.getAttributes().get("fileLimit");
            // ruta: instancia|getter[.getter]|getter de la lista|setter de la lista
            instancia = (String) fu.getAttributes().get("cancelLabel");
            // The file is wrapped in an Archivo before the upload's input stream is closed.
            Archivo file = new Archivo(event.getFile());
            event.getFile().getInputstream().close();
            // For example, "bean|getA.getB|getLista|setLista" splits into four parts: getA runs on
            // bean, getB on its result, and then getLista and setLista run on that object.
            ruta=instancia.split("\\|");
            System.out.println("Ruta archi "+event.getFile().getFileName());
            Class [] noparams=new Class[0];
            Method segundoGetter=null;

            // findComponent matches the plain component id, not the client id, so the id must be
            // unique in the view.
            DataTable tabl = (DataTable) findComponent( tabla);
            List<Archivo> lis = (List) tabl.getValue();
            
            // With fileLimit 3 and three files already in the table, the next upload throws before
            // anything is added.
            if (lis != null && lis.size() == maximo && maximo != 0) {
                   throw new PeldaNixException("Se admiten " + maximo + " archivos");
            } 
                  
            Object o = Utiles.PeldaNix.getInstancia( ruta[0] );        
            if(ruta[1].contains("."))
                getters=ruta[1].split("\\.");
            // The getter chain uses one segment, or the first two when it contains a dot.
            primerGetter = o.getClass().getMethod( ruta[1].contains(".") ? getters[0] : ruta[1], noparams);
            Object intermedio=null;
            if( ruta[1].contains(".") ){
                intermedio = primerGetter.invoke(o);
                segundoGetter = intermedio.getClass().getMethod(getters[1],noparams);
                contenedor = segundoGetter.invoke(intermedio);                
            } else
                contenedor = primerGetter.invoke(o);                
            
            Method get = contenedor.getClass().getMethod( ruta[2],noparams );
            List<Archivo> li =  (List<Archivo>) get.invoke( contenedor );
            // A null list is replaced with a new one. This is why the setter is called afterwards,
            // since it stores either the new list or the existing one.
            li = li == null ? new ArrayList() : li;
            li.add(file);            

            // getMethod matches parameter types exactly, so the setter must be declared with a
            // java.util.List parameter.
            Method set = contenedor.getClass().getMethod( ruta[3] ,List.class);
            set.invoke(contenedor, li);

        } catch ( NoSuchMethodException ex) {
            ex.printStackTrace();
            Utiles.PeldaNix.mensaje(ex.toString(), FacesMessage.SEVERITY_ERROR);
             throw new PeldaNixException(ex.getMessage());
        } catch (Exception e) {              
            Utiles.PeldaNix.mensaje(e.toString(), FacesMessage.SEVERITY_ERROR);
            e.printStackTrace();
            throw new PeldaNixException(e.getMessage());
        }
                

    }


    /**
     * Deletes only by calling remove on the list the getter returns, without calling the setter.
     * The change therefore depends on that list being the one the container holds, and matching
     * depends on Archivo.equals.
     */
    public void borrar(ActionEvent event) {
       
        tab = (DataTable) event.getComponent().getParent().getParent();
        Archivo ar = (Archivo) tab.getRowData((String) tab.getRowKey());
        instancia=(String) tab.getAttributes().get("summary");        
        ruta=instancia.split("\\|");
        Class [] noparams=new Class[0];
        String [] getters = null; 
        Method segundoGetter=null;
        try {
            if(ruta[1].contains("."))
                getters=ruta[1].split("\\.");
           Object o = Utiles.PeldaNix.getInstancia( ruta[0] ); 
            primerGetter = o.getClass().getMethod( ruta[1].contains(".") ? getters[0] : ruta[1], noparams);
             Object intermedio=null;
            if( ruta[1].contains(".") ){
                intermedio = primerGetter.invoke(o);
                segundoGetter = intermedio.getClass().getMethod(getters[1],noparams);
                contenedor = segundoGetter.invoke(intermedio);                
            } else
                contenedor = primerGetter.invoke(o);            
            Method get = contenedor.getClass().getMethod( ruta[2],noparams );
            List<Archivo> li =  (List<Archivo>) get.invoke( contenedor );
            li.remove(ar);

            
        } catch (NoSuchMethodException  | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            Utiles.PeldaNix.mensaje( e.toString(), FacesMessage.SEVERITY_ERROR);
            e.printStackTrace();
        }

    }

    /**
     * Stores the clicked row object as the table's selection.
     */
    public void onRowSelect(SelectEvent event) {
        tab = (DataTable) event.getComponent();
        tab.setSelection(event.getObject());

    }


    /**
     * Visits the whole view tree, including unrendered components, through FullVisitContext. The
     * one-element array lets the anonymous callback hand back its result, COMPLETE stops at the
     * first match, and null is returned when no id matches.
     */
    public UIComponent findComponent(final String id) {
        FacesContext context = FacesContext.getCurrentInstance();
        UIViewRoot root = context.getViewRoot();
        final UIComponent[] found = new UIComponent[1];

        root.visitTree(new FullVisitContext(context), new VisitCallback() {
            @Override
            public VisitResult visit(VisitContext context, UIComponent component) {
                if(component.getId().equals(id)){
                  found[0] = component;
                  return VisitResult.COMPLETE;
              }
              return VisitResult.ACCEPT;
            }
        });

        return found[0];
    }
    
    //Getts y Setts

    public String getInstancia() {
        return instancia;
    }

    public void setInstancia(String instancia) {
        this.instancia = instancia;
    }

    public List<Archivo> getArchi() {
        return archi;
    }

    public void setArchi(List<Archivo> archi) {
        this.archi = archi;
    }
   
}
