package peldanix.conexion;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import peldanix.comun.Utilerias;
import peldanix.comun.colDin;

/**
 * Base for data-access classes. It finds the DataSource through JNDI, caches it, and decides
 * whether connections are closed here or left to a transaction. A Jdbc built with a delegate is
 * transactional, and closeQuiet then leaves the connection to the delegate's end(). It also has
 * helpers: CLOB to text, month names, calling a method by reflection, and getting a colDin
 * instance.
 */
public class Jdbc {
    /**
     * Set true once a DataSource has been found. While true, getDataSources returns the cached
     * datas without another JNDI lookup.
     */
    private boolean iniciado=false;
    protected DataSource datas = null;
    private String msgCon=null;
    private String mensaje=null;
    
    private static JDBCTransactionFactoryImpl transactionFactory = null;
        protected JDBCTransactionDelegateImpl delegate = null;
    private boolean isTransactional = false; 
    protected int x = 0 ; 
    
    public Jdbc(){
    }
    
    /**
     * The delegate must be a JDBCTransactionDelegateImpl; any other TransactionDelegate makes the
     * cast throw ClassCastException.
     */
    public Jdbc(TransactionDelegate delegate) {
        this.delegate = JDBCTransactionDelegateImpl.class.cast(delegate); 
        isTransactional = true ; 
    }
    
     
    protected DataSource getDataSources() {
        try {
            // The first call, or the first after a failure, looks up "jdbc/conev2" under
            // "java:comp/env". Later calls reuse datas.
            if (!isIniciado() ){
                Context cont = new InitialContext();
                Context env = (Context)cont.lookup("java:comp/env");
                this.datas = (DataSource) env.lookup("jdbc/conev2");
            }
            if (this.datas == null ) {
                setIniciado(false);
                throw new Exception("No se ha podido recuperar el DataSource");
            }
            else{
                setIniciado(true);
            }
        } catch (Exception e) {
            // On any failure the cache and flag are cleared, so the next call looks the DataSource
            // up again. The cause is only kept as text in the new exception's message.
            this.datas = null ; 
            System.out.println("Exception en getDataSource() " + e.getMessage());
            setIniciado(false);
            throw new PeldaNixException("Error en getDataSource() " + e.getMessage());
        }
        return datas;
    }

    protected void closeQuiet(Connection conn){
         try {
            // In transactional mode the connection belongs to the delegate, which closes it in
            // end(). Closing it here would end the transaction early.
            if (null != conn && ! isTransactional )
                conn.close();
        } catch (SQLException e) {
           e.printStackTrace();
        }
    }

    public static void setTransactionFactory(JDBCTransactionFactoryImpl transactionFactory) {
        Jdbc.transactionFactory = transactionFactory;
    }
    
    /**
     * Reads the CLOB as ASCII line by line and drops the line breaks, so "a\nb" becomes "ab". On a
     * SQLException it returns whatever was read so far; a read error is thrown as PeldaNixException.
     */
    protected String ClobToString(Object obj) {
       
         BufferedReader bf = null; 
            StringBuffer out = new StringBuffer(100);
           
            try {
              bf = new BufferedReader(new InputStreamReader (((Clob) obj).getAsciiStream()));
              String line; 
              while((line = bf.readLine())!= null)
                  out.append(line);              
                              
            } catch (SQLException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {
                throw new PeldaNixException(e2);
            }
            finally{
                try {
                    if (bf != null) bf.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            return out.toString();
    }
    private boolean isIniciado() {
        return iniciado;
    }
    private void setIniciado(boolean iniciado) {
        this.iniciado = iniciado;
    }
    protected DataSource getDatas() {
        return datas;
    }
    protected void setDatas(DataSource datas) {
        this.datas = datas;
    }
    /**
     * Zero-based index into the Spanish month names: getMes(0) gives "Enero" and getMes(11)
     * "Diciembre". getMes(12) throws IndexOutOfBoundsException.
     */
    protected String getMes(int x){
        ArrayList t = new ArrayList();
       t.add("Enero");
       t.add("Febrero");
       t.add("Marzo");
       t.add("Abril");
       t.add("Mayo");
       t.add("Junio");
       t.add("Julio");
       t.add("Agosto");
       t.add("Septiembre");
       t.add("Octubre");
       t.add("Noviembre");
       t.add("Diciembre");
       return (String)t.get(x);
    }
    /**
     * One-based, unlike getMes: Mes(1) gives "Enero" and Mes(12) "Diciembre". A number outside 1
     * to 12 returns null, since the Hashtable has no such key.
     */
    protected String Mes(int idmes) {
       Hashtable mes = new Hashtable();
       mes.put(1,"Enero");
       mes.put(2,"Febrero");
       mes.put(3,"Marzo");
       mes.put(4,"Abril");
       mes.put(5,"Mayo");
       mes.put(6,"Junio");
       mes.put(7,"Julio");
       mes.put(8,"Agosto");
       mes.put(9,"Septiembre");
       mes.put(10,"Octubre");
       mes.put(11,"Noviembre");
       mes.put(12,"Diciembre");
       return (String) mes.get(idmes);
    }
    /**
     * Instantiates clase by name through its no-argument constructor, then calls its public method
     * metodo, which takes a single Hashtable. Any failure is logged and rethrown as a plain
     * Exception that carries only the message of the original, or of what the method threw.
     */
    protected void ejeMetodo(String clase,String metodo,Hashtable parametros)throws Exception{
              Exception x = null; 
        
        try {
            Class[] params = { Hashtable.class };
            Class clas = Class.forName(clase);
            Object obj = clas.newInstance();
            Method method = clas.getMethod(metodo,params);
            method.invoke(obj,parametros);
        } catch (IllegalArgumentException ex) {
            x = ex; 
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            x = ex; 
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            x = ex; 
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            x = ex; 
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ClassNotFoundException ex) {
            x = ex; 
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex) {
            x = ex; 
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            x = ex; 
            Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
        } catch(Exception ex){
             // Other exceptions, such as ones from the no-argument constructor, are not sent to
             // the Logger. They are only printed and rethrown in finally.
             x = ex; 
        } finally{
            if(x!=null){
                x.printStackTrace();
                // For InvocationTargetException the message is taken from its cause, which is what
                // the called method threw.
                throw new Exception(x instanceof InvocationTargetException ? x.getCause().getMessage() : x.getMessage());
            }
        }
    }
    protected colDin dinamico(){
        
        Utilerias ut = new Utilerias();
        // The object returned for the name "colDin" is cast to colDin; any other type throws
        // ClassCastException.
        colDin col = (colDin)ut.getInstancia("colDin");
        return col ;
    }
}
