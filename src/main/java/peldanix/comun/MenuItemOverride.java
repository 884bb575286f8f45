package peldanix.comun;

import java.util.LinkedHashMap;
import java.util.Map;

import org.primefaces.model.menu.DefaultMenuItem;

/**
 * Menu item that keeps its parameters as the objects given, so the action reads back the same
 * Arbol or accion. They are not sent as request parameters, and null values are kept.
 */
public class MenuItemOverride extends DefaultMenuItem {

    private final Map<String, Object> parametros = new LinkedHashMap<>();

    public MenuItemOverride(String etiqueta) {
        super(etiqueta);
    }

    @Override
    public void setParam(String clave, Object valor) {
        parametros.put(clave, valor);
    }

    public Map<String, Object> getParametros() {
        return parametros;
    }
}
