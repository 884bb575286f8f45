/*
 * Groups helpers for JSF pages. They add Faces messages globally, through a PrimeFaces update, or
 * to a fixed client id. They resolve named beans by evaluating EL expressions, run a no-argument
 * method on a newly built instance of a named class, and test whether a string parses as an int.
 * The bean lookups and the reflective runner report their failures through mensaje, so errors
 * appear as page messages. The lookups return null instead of throwing.
 */
package peldanix.comun;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.primefaces.context.RequestContext;

@SuppressWarnings("serial")
public class Utilerias implements Serializable {

    	// Funcion para presentar el mensaje
	public void mensaje(FacesContext cont, String mensaje,
			FacesMessage.Severity tipo) {
		// A null client id makes this a global message, with the text as summary and no detail.
		cont.addMessage(null, new FacesMessage(tipo, mensaje,
				null));
	}
        /**
         * Asks PrimeFaces to update the component idPMessages in the response, then adds a global
         * message. Its severity is the FacesMessage default, INFO, and its detail is "Success".
         */
        public void mensaje(String idPMessages,String mensaje) {
            RequestContext rcon=RequestContext.getCurrentInstance();
            rcon.update(idPMessages);
            FacesContext.getCurrentInstance().addMessage(null,
                    new FacesMessage(mensaje, "Success"));
	}
        public void mensaje(String mensaje,FacesMessage.Severity tipo) {
		FacesContext cont=FacesContext.getCurrentInstance();
                // The message is attached to client id "XX" rather than added globally.
                cont.addMessage("XX",
                   new FacesMessage(tipo, mensaje, null));
	}
        /**
         * Wraps the name as an expression; for example, "clArbol" becomes "#{clArbol}". The return
         * inside finally discards any throwable, so the caller always gets o, which is null when
         * lookup fails.
         */
        public Object getInstancia(String nombre) {
            Object o=null;
            FacesContext cont = null;
            try {
                cont = FacesContext.getCurrentInstance();

                Application ap = cont.getApplication();
                o = ap.evaluateExpressionGet(cont, "#{"
                        + nombre + "}", Object.class);

            } catch (Exception e) {
                mensaje(cont, e.getMessage(),
                        FacesMessage.SEVERITY_ERROR);
            } finally {
                return o;
            }

        }
        /**
         * Works the same as the lookup above but uses the caller's context and reports
         * e.toString(), which also names the exception class.
         */
        public Object getInstancia(FacesContext cont,String nombre) {
            Object o=null;
            try {
                Application ap = cont.getApplication();
                o = ap.evaluateExpressionGet(cont, "#{"
                        + nombre + "}", Object.class);

            } catch (Exception e) {
                mensaje(cont, e.toString(),
                        FacesMessage.SEVERITY_ERROR);
            } finally {
                return o;
            }

        }
    /**
     * Loads the class by name, creates it with its no-argument constructor, and invokes the public
     * no-argument method. On failure the error is logged (except for the final generic catch),
     * shown as a page error, and printed, then rethrown as a plain Exception carrying only the
     * message.
     */
    public void ejeMetodoInicial(String clase,String metodo) throws Exception {
        Class[] noparams = new Class[0];
        Exception x=null;
        FacesContext cont=null;
        try {
            cont = FacesContext.getCurrentInstance();
            Class clas = Class.forName(clase);
            Object obj = clas.newInstance();
            Method method = clas.getMethod(metodo, noparams);
            method.invoke(obj);                 
        } catch (IllegalArgumentException ex) {
            x=ex;
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            x=ex;
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            x=ex;
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            x=ex;
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            x=ex;
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex) {
            x=ex;
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            x=ex;
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            x=ex;            
        } finally{            
            if(x!=null){
              // Unwraps the reflective wrapper so that the message comes from the invoked method
              // itself.
              Throwable causa = x instanceof InvocationTargetException ? x.getCause() : x;
              mensaje(cont, causa.getMessage(), FacesMessage.SEVERITY_ERROR);
              x.printStackTrace();
              throw new Exception(causa.getMessage());
            }
        }
    }
    /**
     * Copies the origin id recorded on casoP into the current case. For example, a casoP origin of
     * 12 sets caso's id to 12. clArbol, casoP and caso must all be non-null.
     */
    public void redirecciona(FacesContext cont) throws Exception{
        clArbol caso=(clArbol)getInstancia(cont,"clArbol");
        int idcaso=caso.getCasoP().getCasoOrigen();
        caso.getCaso().setCaso(idcaso);
    }
    /**
     * Returns true only when parseInt succeeds. For example, "42" is true, while "4.2", "", null
     * and "3000000000" (beyond the int range) are false.
     */
    public boolean esNumero(String string) {
        boolean es=false;
        try{
          Integer.parseInt(string);
          es=true;
        }catch(Exception e){
            es=false;
        }finally{
            return es;
        }
    }    
}
