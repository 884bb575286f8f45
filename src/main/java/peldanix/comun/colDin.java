/*
 * Keeps an ordered list of column descriptions (header text, bound property, width and id) that a
 * view can read to render columns chosen at run time. Callers rebuild the list with creaColumnas,
 * or append to it with put and addColumna.
 */
package peldanix.comun;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

@ManagedBean
@ViewScoped
public class colDin implements Serializable {  
  
    private List<ColumnModel> columns = new ArrayList<ColumnModel>();  
      
     /**
      * Each constructor sets header and property plus at most one of id or size. A field not given
      * keeps 0 or null.
      */
     static public class ColumnModel implements Serializable {  
        String header;  
        String property; 
        String size;
        int id;
         
        public ColumnModel(String header, String property) { 
            this.header = header;  
            this.property = property;   
        }  
         
         public ColumnModel(String header, String property, int id) { 
            this.header = header;  
            this.property = property;
            this.id= id;
        }  
        
        public ColumnModel(String header, String property, String size) { 
            this.header = header;  
            this.property = property;
            this.size= size;  
        }  
           
        public String getHeader() {  
            return header;  
        }  
      
        public String getProperty() {  
            return property;
        }  

        public String getSize() {  
            return size;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        
    }  
     
    public List<ColumnModel> getColumns() {  
        return columns;  
    }

    public void setColumns(List<ColumnModel> columns) {
        this.columns = columns;
    }

    /**
     * Replaces all columns with one per map entry, taking the key as property and the value as
     * header, in the map's insertion order. An empty map leaves no columns.
     */
    public void creaColumnas(LinkedHashMap<String, String> ht) {
        this.columns.clear();
        for (Map.Entry<String, String> ent : ht.entrySet()) {
            String clave = ent.getKey();  
            String titulo = ent.getValue();
            columns.add(new ColumnModel(titulo, clave)); 
        }
    }
    
    public void clearColumnas() {
        columns.clear();
    }
    
    /**
     * Works the same as the two-argument addColumna: it appends without clearing, with size fixed
     * at "50". The key comes first here, while ColumnModel takes the title first.
     */
    public void put(String clave, String titulo) {
        columns.add(new ColumnModel(titulo, clave, "50"));
    }

    
    public  void addColumna(String clave, String titulo){
         columns.add(new ColumnModel(titulo, clave, "50"));
    }
    
    public  void addColumna(String clave, String titulo, String size){
         columns.add(new ColumnModel(titulo, clave, size));
    } 
}
