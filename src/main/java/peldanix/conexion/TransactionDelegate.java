/*
 * One unit of work: start, then commit or rollback, then end.
 */
package peldanix.conexion;

public interface TransactionDelegate {
    
    public void start() ;
    public void commit() ;
    public void rollback() ; 
    public void end(); 
    
}
