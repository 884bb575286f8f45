/*
 * Concrete User subclass that adds no members to the inherited fields.
 */
package USUARIOS;

public class Usuario extends User {
    
}
