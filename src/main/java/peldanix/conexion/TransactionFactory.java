package peldanix.conexion;

public interface TransactionFactory {
    
    /**
     * Each call begins a separate unit of work. The JDBC version throws PeldaNixException when it
     * cannot get a connection.
     */
    public TransactionDelegate createNewTransaction() ;  
}
