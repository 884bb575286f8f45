/*
 * Handles a click on a menu item by reading the item's parameter map and building a new
 * modulosCasuso from its "caso" entry. The new case is recorded on the clArbol bean, which is
 * looked up through Utilerias.getInstancia. Optionally, a named method on a named class is then
 * called by reflection, and only after that succeeds is the target page path stored. If the
 * reflective step throws one of the caught exceptions, the error message is shown as a Faces error
 * and clArbol's caso and casoP are put back to the values saved at the start.
 */
package peldanix.comun;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ActionListener;

import org.primefaces.event.MenuActionEvent;

import peldanix.conexion.Jdbc;

@ManagedBean
public class TBarListener extends Jdbc implements ActionListener {    
    
    @Override
    public void processAction(ActionEvent event){
        // These are the parameter-type lists passed to getMethod: either a method with no
        // arguments or one taking a single Map.
        Class[] noparams = new Class[0];
        Class[] params = { Map.class };
        clArbol tri= null;
        String pag="";
        String pag2="";
        Utilerias ut=null;
        FacesContext cont=null;
        modulosCasuso caso = null;
        // Both origin cases are captured before any change so that the finally block can restore
        // them on failure.
        modulosCasuso casoOrigen = null;
        modulosCasuso casoOrigenP = null;
        accion casoRel = null;
        // Holds the caught exception; finally treats a non-null value as the failure signal.
        Exception x=null;
        boolean TieneParametro=false;
        try {
            Class clas=null;
            Object obj=null;
            cont=FacesContext.getCurrentInstance();
            ut=new Utilerias();
            tri=(clArbol)ut.getInstancia(cont, "clArbol");
            casoOrigen=tri.getCaso();
            casoOrigenP=tri.getCasoP();            
            // The cast assumes a PrimeFaces MenuActionEvent whose item is a MenuItemOverride,
            // since that type carries the parameter map.
            MenuItemOverride menuItem = (MenuItemOverride)((MenuActionEvent)event).getMenuItem();                      
            Map mapa = menuItem.getParametros();                  
            String clase=mapa.containsKey("clase")?mapa.get("clase").toString():null;
            String metodo=mapa.containsKey("metodo")?mapa.get("metodo").toString():null;
            String tipoBarra=mapa.containsKey("tbarra")?mapa.get("tbarra").toString():null;                    
            // The "caso" entry must be an accion; its fields seed the new case, and the currently
            // active case becomes its origin.
            casoRel=(accion)mapa.get("caso");                          
            caso= new modulosCasuso();        
            caso.setCaso(casoRel.getCaso());
            caso.setNomCaso(casoRel.getCasorel());
            caso.setModu(casoRel.getModu());
            caso.setCasoOrigen(casoOrigen.getCaso());
            caso.setPopup(casoRel.isPopup());   
            // pag2 and casoTrans are set before the reflective call, so they stay set even when
            // that call fails. For example, paquete "ventas" with urlw "alta.xhtml" gives
            // "ventas/alta.xhtml".
            if(mapa.containsKey("urlw")){                              
                if(mapa.get("urlw").toString().contains(".xhtml")){                   
                    pag2=mapa.get("paquete").toString();
                    pag2+="/"+mapa.get("urlw").toString();                    
                    tri.setPag2(pag2);
                    tri.setCasoTrans(caso);
                         
                }
            }
            // Bar type "N" with a non-popup case makes the new case current and the previous one
            // the parent. "P", or a popup under "N", replaces only casoP. Any other tipoBarra
            // changes neither.
            if(tipoBarra.equals("N") && casoRel.isPopup()==false){
             tri.setCaso(caso);   
             tri.setCasoP(casoOrigen);           
            } else if(tipoBarra.equals("P") || (tipoBarra.equals("N") && casoRel.isPopup()==true)){
             tri.setCasoP(caso);
            }            
            if(clase!=null && metodo!=null){                
                // The call is skipped only when both values are "X". For example, clase "X" with
                // metodo "guardar" still goes ahead and tries to load a class named "X".
                if(!clase.equals("X") || !metodo.equals("X")){                     
                    // tipo 1 takes the object from Utiles.PeldaNix.getInstancia; any other tipo
                    // builds a new one with the no-argument constructor.
                    if(casoRel.getTipo()==1){
                     obj=Utiles.PeldaNix.getInstancia(clase);
                     clas=obj.getClass();
                    }else{
                     clas=Class.forName(clase);
                     obj=clas.getConstructor().newInstance();
                    }                   
                    // A name with parentheses, such as "guardar()", is stripped to "guardar" and
                    // invoked as guardar(Map) with the item's whole map. A name without them is
                    // invoked with no arguments.
                    if(metodo.contains("(")){
                       TieneParametro=true;  
                       metodo=metodo.replaceAll("\\(", "");
                       metodo=metodo.replaceAll("\\)", "");
                    }    
                    if(TieneParametro){
                      Method method=clas.getMethod(metodo, params);
                      method.invoke(obj, mapa);                      
                    } else {
                      Method method=clas.getMethod(metodo, noparams);
                      method.invoke(obj);                
                    }
                }
            }
            // pag is reached only if the reflective call did not throw, unlike pag2 above.
            if(mapa.containsKey("urlw")){                  
                if(mapa.get("urlw").toString().contains(".xhtml")){                  
                    pag=mapa.get("paquete").toString();
                    pag+="/"+mapa.get("urlw").toString();                    
                    tri.setPag(pag);                       
                }
            }            
        } catch (IllegalArgumentException|NoSuchMethodException|SecurityException|InstantiationException|IllegalAccessException|ClassNotFoundException ex) {
            x=ex;
            Logger.getLogger(TBarListener.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            x=ex;            
        } finally{            
            if(x!=null){
              // For InvocationTargetException the cause is what the invoked method threw, so its
              // message is shown instead of the wrapper's.
              Throwable causa = x.getCause() != null ? x.getCause() : x;
              ut.mensaje(cont, causa.getMessage(), FacesMessage.SEVERITY_ERROR);
              System.out.println("caso "+casoOrigen.getCasoOrigen());
              // This undoes the caso/casoP changes made above; pag2 and casoTrans keep their new
              // values.
              tri.setCaso(casoOrigen);
              tri.setCasoP(casoOrigenP);
            }
        }
    }
}
