package USUARIOS;

/**
 * Abstract base holding usua and nombre; both stay null until set, and setters accept any value.
 */
public abstract class User {
     private String usua;
     private String nombre;

    /**
     * @return the usua
     */
    public String getUsua() {
        return usua;
    }

    /**
     * @param usua the usua to set
     */
    public void setUsua(String usua) {
        this.usua = usua;
    }

    /**
     * @return the nombre
     */
    public String getNombre() {
        return nombre;
    }

    /**
     * @param nombre the nombre to set
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
     
}
