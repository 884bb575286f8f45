/*
 * Unchecked exception used across the package to carry JDBC and other failures. The standard
 * constructors only pass their arguments to RuntimeException. The constructors with a bd flag
 * build no message of their own. Instead they pick a text, optionally looked up in the terrores
 * table through the given connection, and pass it to Utiles.PeldaNix.mensaje with SEVERITY_ERROR.
 */
package peldanix.conexion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.faces.application.FacesMessage;

import peldanix.comun.Utiles;

/**
 * Representa ua excepción en el proyecto de Universidad NET 
 */
public class PeldaNixException extends  RuntimeException
{
    /**
     * Creates a new instance of PeldaNixException without detail message.
     */
    public PeldaNixException()
    {
    }


    /**
     * Constructs an instance of PeldaNixException with the specified detail message.
     * @param msg the detail message.
     */
    public PeldaNixException(String msg)
    {
        super(msg);
    }

    public PeldaNixException(String msg,Throwable cause)
    {
        super(msg,cause);
    }

    public PeldaNixException(Throwable cause)
    {
        super(cause);
    }

    public PeldaNixException(String msg,Throwable cause,boolean enableSuppression,boolean writeableStackTrace)
    {
        super(msg,cause,enableSuppression,writeableStackTrace);
    }

    
  /**
   * The SQLException e is neither stored as the cause nor read. With bd false, msg is used as is
   * and con is never touched, so it may be null.
   */
  public PeldaNixException(SQLException e,String msg,boolean bd,Connection con) 
   {
       String men = ""; 
       PreparedStatement psc=null;
       ResultSet rsc=null;
       try{
            
            if(bd==false){
                    men = msg;  
            }
            if(bd==true){
                    // Each single quote becomes a hyphen before matching, so "no 'x'" is searched
                    // as "no -x-".
                    msg = msg.replaceAll("'","-");
            // A row matches when its erro_erro occurs inside msg. If erro_erro is "DUPLICADO", the
            // msg "fallo DUPLICADO en alta" matches and that row's erro_descrip is used.
            String q = "select erro_descrip ER from terrores where ? like '%'||erro_erro||'%'";
                    psc = con.prepareStatement(q);
                    psc.setString(1, msg);
                    rsc = psc.executeQuery();
                    // With no matching row the quote-replaced msg is used. With several, the first
                    // row returned wins, in an order the query does not fix.
                    men = rsc.next()?rsc.getString("ER"):msg;   
               }
       }catch(SQLException ex){
                    ex.printStackTrace();
                    men = msg;
       }finally{
                    try{
                            if(rsc!=null){rsc.close();}
                            if(psc!=null){psc.close();}
                    }catch(Exception ex){ex.printStackTrace();}
                    
                    // Runs in finally, so a message is shown even when the lookup fails. In that
                    // case msg itself is shown.
                    Utiles.PeldaNix.mensaje(men,FacesMessage.SEVERITY_ERROR);
       }
        
    }
    /**
     * Same lookup and message as the constructor above, without the SQLException argument. The
     * exception itself is built with no message or cause.
     */
    public PeldaNixException(String msg,boolean bd,Connection con) 
    {
        PreparedStatement psc=null;
        ResultSet rsc=null;
        String men = ""; 
        try{
            
            if(bd==false){
                    men = msg;  
            }
            if(bd==true){
                    msg = msg.replaceAll("'","-");
                    String q = "select erro_descrip ER from terrores where ? like '%'||erro_erro||'%'";
                    psc = con.prepareStatement(q);
                    psc.setString(1, msg);
                    rsc = psc.executeQuery();
                    men = rsc.next()?rsc.getString("ER"):msg; 
           }
               
        }catch(SQLException e){
            
                    e.printStackTrace();
                    men = msg;
                    
        }finally{
            
            try{
                    if(rsc!=null){rsc.close();}
                    if(psc!=null){psc.close();}
            }catch(Exception ex){ex.printStackTrace();}
                Utiles.PeldaNix.mensaje(men,FacesMessage.SEVERITY_ERROR);
        }
    }
    /**
     * Only bd false passes msg on. With bd true nothing is sent, and in both cases the exception
     * carries no message.
     */
    public PeldaNixException(String msg,boolean bd) 
    {
        if(bd==false){
                Utiles.PeldaNix.mensaje(msg,FacesMessage.SEVERITY_ERROR);
        }
    }
    
}
