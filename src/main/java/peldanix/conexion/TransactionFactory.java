package peldanix.conexion;

public interface TransactionFactory {
    
    /**
     * Each call begins a separate unit of work. The JDBC version may return null.
     */
    public TransactionDelegate createNewTransaction() ;  
}
