/*
 * Static helpers for a JSF and PrimeFaces web application: posting faces messages, resolving beans
 * by EL name, invoking methods by reflection, joining a bean property from a list into a
 * comma-separated string, and storing, listing, serving and deleting uploaded files. The file
 * helpers tie disk and the TARCHIVOS table together. subeArchivo writes an upload as folder + id +
 * extension under the folder from calculaRuta, and guardaDatosArchivo records that folder, id and
 * extension. descargar and borraArchivos rebuild the path from a row as ruta + arch + extension,
 * so the id given to subeArchivo must equal the stored ARCH_ARCH, and the stored extension must
 * keep its leading dot. Helpers that take a Connection leave it open and uncommitted, and JSF
 * helpers need a current FacesContext.
 */
package peldanix.comun;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.dbutils.BeanProcessor;
import org.primefaces.context.RequestContext;
import org.primefaces.model.UploadedFile;

import peldanix.conexion.PeldaNixException;

/**
 * Has no members of its own, so callers reach each helper as Utiles.PeldaNix.method(...).
 */
public class Utiles {

    /**
     * Every member is static, so the class keeps no state between calls.
     */
    public static class PeldaNix implements Serializable {

        /**
         * A null client id makes the message global: summary only, no detail.
         */
        public static void mensaje(FacesContext cont, String mensaje, FacesMessage.Severity tipo) {
            cont.addMessage(null, new FacesMessage(tipo, mensaje, null));
        }


        public static void mensaje(String idPMessages, String mensaje) {
            RequestContext rcon = RequestContext.getCurrentInstance();
            // Asks PrimeFaces to re-render the component with this id in the ajax response, so the
            // message added next shows without a full page reload.
            rcon.update(idPMessages);
            // The two-argument FacesMessage constructor uses INFO severity, with the fixed detail
            // "Success".
            FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(mensaje, "Success"));

        }

        public static void mensaje(String mensaje, FacesMessage.Severity tipo) {
            FacesContext cont = FacesContext.getCurrentInstance();
            // Attaches the message to client id "XX" instead of making it global, so a message
            // component that shows global messages only will not display it.
            cont.addMessage("XX", new FacesMessage(tipo, mensaje, null));
        }

        /**
         * Wraps the name in EL delimiters, so "clArbol" is evaluated as "#{clArbol}". On failure
         * it posts the error text as an error message and returns null. With no current
         * FacesContext, the error report itself fails, and the finally return still yields null.
         */
        public static Object getInstancia(String nombre) {
            FacesContext cont = null;
            Object o = null;
            try {
                cont = FacesContext.getCurrentInstance();
                Application ap = cont.getApplication();
                o = ap.evaluateExpressionGet(cont, "#{" + nombre + "}", Object.class);
            } catch (Exception e) {
                PeldaNix.mensaje(cont, e.getMessage(),FacesMessage.SEVERITY_ERROR);
            } finally {
                // siempre devuelve lo obtenido, aun si falla el aviso de error
                return o;
            }

        }

        /**
         * Same lookup as the overload above, but uses the given context, and the posted error uses
         * toString, which includes the exception class name.
         */
        public static Object getInstancia(FacesContext cont, String nombre) {
            Object o = null;
            try {
                Application ap = cont.getApplication();
                o = ap.evaluateExpressionGet(cont, "#{" + nombre + "}", Object.class);
            } catch (Exception e) {
                PeldaNix.mensaje(cont, e.toString(),FacesMessage.SEVERITY_ERROR );
            } finally {
                // siempre devuelve lo obtenido, aun si falla el aviso de error
                return o;
            }
        }

        /**
         * campoClave is the exact name of a public no-argument method, such as "getArch", not a
         * property name. It is looked up on each element's own class, so a list may mix types that
         * share the method. For elements returning 3 and 7, the result is "3,7". Reflection
         * failures are rethrown as PeldaNixException carrying only the message.
         */
        public static String ListToString(List<?> lista, String campoClave) {
            String cadena = "";
            Class[] noparams = new Class[0];
            Object[] nopars = new Object[0];
            Exception x = null;
            try {
                for (int i = 0; i < lista.size(); i++) {
                    // A null element makes getClass throw a NullPointerException, which is not
                    // among the caught types and reaches the caller as is.
                    Method me = lista.get(i).getClass().getMethod(campoClave, noparams);
                    // If the getter returns null, toString throws a NullPointerException, which
                    // reaches the caller.
                    cadena = cadena + (me.invoke(lista.get(i), nopars)).toString() + ",";
                }
            } catch (NoSuchMethodException ns) {
                x = ns;
            } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                x = e;
            } finally {
                if (x != null) {
                    throw new PeldaNixException(x.getMessage());
                }
            }
            // The loop leaves one trailing comma, which is cut here. An empty list returns "0"
            // rather than an empty string.
            return cadena.length() > 0 ? cadena.substring(0, cadena.length() - 1) : "0";
        }

        /**
         * Same as the overload above, but when regresaCadena is true each value is wrapped in
         * single quotes: 3 and 7 give "'3','7'".
         */
        public static String ListToString(List<?> lista, String campoClave, boolean regresaCadena) {
            String cadena = "";
            Class[] noparams = new Class[0];
            Object[] nopars = new Object[0];
            Exception x = null;
            try {
                for (int i = 0; i < lista.size(); i++) {
                    Method me = lista.get(i).getClass().getMethod(campoClave, noparams);
                    if (regresaCadena) {
                        cadena = cadena + "'" + (me.invoke(lista.get(i), nopars)).toString() + "',";
                    } else {
                        cadena = cadena + (me.invoke(lista.get(i), nopars)).toString() + ",";
                    }
                }
            } catch (NoSuchMethodException ns) {
                x = ns;
            } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                x = e;
            } finally {
                if (x != null) {
                    throw new PeldaNixException(x.getMessage());
                }
            }
            return cadena.length() > 0 ? cadena.substring(0, cadena.length() - 1) : "0";
        }

        /**
         * Only whole decimal int values pass. "-5" and "+5" give true, while " 5", "1.0", null and
         * "2147483648" (beyond int range) make parseInt throw, giving false.
         */
        public static boolean esNumero(String string) {
            boolean es = false;
            try {
                Integer.parseInt(string);
                es = true;

            } catch (Exception e) {
                es = false;
            } finally {
                return es;
            }
        }

        /**
         * Runs a method chosen by name. A dotted class name containing "DAL" is loaded and created
         * with its public no-argument constructor. Any other name is resolved as an EL bean. Every
         * failure is logged where caught and rethrown wrapped in a new Exception that keeps the
         * original as its cause.
         */
        public static void ejeMetodoInicial(String clase, String metodo, Map params) throws Exception {
            Class[] noparams = new Class[0];
            Class[] pars = { Map.class };
            Class clas = null;
            Object obj = null;
            Method method = null;
            boolean tieneParams = false;
            Exception x = null;
            String error = "";
            int tipoError = 0;
            try {
                // Both conditions must hold. For example, "app.UsuarioDAL" takes this branch, but
                // a bare "UsuarioDAL" is resolved as a bean.
                if (clase.contains(".") && clase.contains("DAL")) {
                    clas = Class.forName(clase);
                    obj = clas.newInstance();
                    method = clas.getMethod(metodo, noparams);
                    method.invoke(obj);
                } else {
                    // If the bean cannot be resolved, this returns null, and getClass then throws
                    // a NullPointerException, which the final catch wraps.
                    obj = PeldaNix.getInstancia(clase);
                    clas = obj.getClass();
                    // Parentheses mark a call with parameters: "guarda()" becomes "guarda" and is
                    // called with params, while "guarda" is called with no arguments.
                    if (metodo.contains("(")) {
                        tieneParams = true;
                        metodo = metodo.replaceAll("\\(", "");
                        metodo = metodo.replaceAll("\\)", "");
                    }
                    if (!tieneParams) {
                        method = clas.getMethod(metodo, noparams);
                        method.invoke(obj);
                    } else {
                        // The target method must be public and take exactly one java.util.Map; a
                        // method taking a subtype such as HashMap is not found.
                        method = clas.getMethod(metodo, pars);
                        method.invoke(obj, params);
                    }
                }
            } catch (IllegalArgumentException ex) {
                // A failure inside the invoked method arrives as InvocationTargetException (code
                // 2), with the real exception as its cause.
                x = ex;
                tipoError = 1;
                Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InvocationTargetException ex) {
                x = ex;
                tipoError = 2;
                Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InstantiationException ex) {
                x = ex;
                tipoError = 3;
                Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                x = ex;
                tipoError = 4;
                Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                tipoError = 5;
                x = ex;
                Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
            } catch (NoSuchMethodException ex) {
                x = ex;
                tipoError = 6;
                Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SecurityException ex) {
                x = ex;
                tipoError = 7;
                Logger.getLogger(Utilerias.class.getName()).log(Level.SEVERE, null, ex);
            } catch (Exception ex) {
                tipoError = 8;
                x = ex;
            } finally {
                if (x != null) {
                    error = "El módulo está inactivo por el momento (b" + tipoError + ")";
                    x.printStackTrace();
                    // The rethrow keeps x as the cause, so callers can unwrap down to the original
                    // failure.
                    throw new Exception(x);
                }
            }
        }


        /**
         * The result ends in "//", so callers append the file name straight after it. The folder
         * lies under WEB-INF, which the container never serves, so no stored file runs as a page.
         */
        public static String calculaRuta() {
            String path = "";
            ExternalContext cont = FacesContext.getCurrentInstance().getExternalContext();
            // getRealPath maps the web path to a folder on the server's file system.
            path = cont.getRealPath("/WEB-INF/archivos/");
            path = path + "//";
            return path;
        }

        /**
         * Saves the upload on disk under calculaRuta, named by id plus the original extension. The
         * caller must later store a row with the same id so that other helpers can find the file.
         * Any failure inside the try closes the open streams and is rethrown as a plain Exception
         * holding only the original's toString.
         */
        public static void  subeArchivo(UploadedFile file, String id) throws Exception {
            FacesContext fcon = FacesContext.getCurrentInstance();
            ExternalContext cont = fcon.getExternalContext();
            String path = calculaRuta();
            String nombre = file.getFileName();
            // The extension runs from the last dot and keeps it: "informe.final.pdf" gives ".pdf",
            // so id "42" becomes "42.pdf". A name with no dot makes substring throw before the try
            // block, so that exception reaches the caller unwrapped.
            String extension = nombre.substring(nombre.lastIndexOf("."),nombre.length());
            path = path + id + extension;
            File result = null;
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            Exception x = null;
            int BUFFER_SIZE = 6124;
            try {
                // Canonical paths resolve ".." and links, so an id such as "../x" that would land
                // outside the upload folder is rejected before anything is written.
                File base = new File(calculaRuta()).getCanonicalFile();
                result = new File(path);
                if (!result.getCanonicalFile().toPath().startsWith(base.toPath())) {
                    throw new IOException("Nombre de archivo no v\u00e1lido: " + nombre);
                }
                fileOutputStream = new FileOutputStream(result);
                byte[] buffer = new byte[BUFFER_SIZE];
                int bulk;
                inputStream = file.getInputstream();
                // Copies in chunks of up to 6124 bytes until read returns -1 at end of stream.
                while (true) {
                    bulk = inputStream.read(buffer);
                    if (bulk < 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, bulk);
                    fileOutputStream.flush();
                }
                fileOutputStream.close();
                inputStream.close();
            } catch (IOException io) {
                x = io;
            } catch (Exception e) {
                x = e;
            } finally {
                // Streams are closed here only on failure; on success the try block has already
                // closed both.
                if (x != null) {
                    if (fileOutputStream != null) fileOutputStream.close();
                    if (inputStream != null) inputStream.close();
                    throw new Exception(x.toString());
                }
            }
        }

        /**
         * Records an uploaded file with id as ARCH_ARCH. A tipo or idpadre of 0 is written as SQL
         * NULL. The connection is neither committed nor closed here, and a SQL failure becomes a
         * PeldaNixException carrying only the message.
         */
        public static void guardaDatosArchivo(Connection con, Archivo archivo, int id) {
            PreparedStatement psc = null;
            ResultSet rsc = null;
            try {

                psc = con.prepareStatement("INSERT INTO TARCHIVOS ("
                                           + "    ARCH_ARCH,"
                                           + "    ARCH_NOMBRE,"
                                           + "   ARCH_RUTA, "
                                           + "    ARCH_EXTENSION,"
                                           + "    ARCH_CONTENT,"
                                           + "   ARCH_TIPO,"
                                           + "   ARCH_IDPADRE"
                                           + ")"
                                           + "VALUES ("
                                           + "?,?,?,?,?,?,?"
                                           + ")");
                psc.setInt(1, id);
                psc.setString(2, archivo.getNombre());
                // Stores the folder, not the full path. descargar and borraArchivos append arch
                // and extension to it, so it must end in the separator that calculaRuta adds.
                psc.setString(3, calculaRuta());
                psc.setString(4, archivo.getExtension());
                psc.setString(5, archivo.getContent());
                if (archivo.getTipo() == 0)
                    psc.setNull(6, Types.NUMERIC);
                else
                    psc.setInt(6, archivo.getTipo());
                if (archivo.getIdpadre() == 0)
                    psc.setNull(7, Types.NUMERIC);
                else
                    psc.setInt(7, archivo.getIdpadre());
                psc.executeUpdate();
            } catch (SQLException e) {
                // Only the message text is kept, not the SQLException itself.
                throw new PeldaNixException(e.getMessage());
            } finally {

                try {
                    if (rsc != null) {
                        rsc.close();
                    }
                    if (psc != null) {
                        psc.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }


        }

        /**
         * Lists the files with the given type and parent. A row stored with NULL type or parent
         * (from a 0 in the first guardaDatosArchivo) never matches "= ?", so passing 0 does not
         * find it. No matches give an empty list, not null.
         */
        public static List<Archivo> listadoArchivos(Connection con, int tipoDocumento,int idpadre) {


            PreparedStatement psc = null;
            ResultSet rsc = null;
            List<Archivo> lis = new ArrayList<>();
            try {

                // Each alias matches an Archivo property name, so BeanProcessor can fill the bean
                // through its setters by column name.
                psc = con.prepareStatement("SELECT ARCH_ARCH arch, "
                                           + "       ARCH_NOMBRE nombre, "
                                           + "       ARCH_RUTA ruta, "
                                           + "       ARCH_EXTENSION extension, "
                                           + "       ARCH_CONTENT content, "
                                           + "       ARCH_FECHA fecha, "
                                           + "       ARCH_TIPO tipo, "
                                           + "       ARCH_IDPADRE idpadre "
                                           + "  FROM tarchivos "
                                           + " WHERE arch_tipo = ? AND arch_idpadre = ?");

                psc.setInt(1,tipoDocumento);
                psc.setInt(2, idpadre);
                rsc = psc.executeQuery();
                BeanProcessor bp = new BeanProcessor();

                while (rsc.next()) {
                    lis.add(bp.<Archivo>toBean(rsc, Archivo.class));
                }
            } catch (SQLException ex) {
                throw new PeldaNixException(ex,ex.getMessage(),false,con);
            } finally {
                try {
                    if (rsc != null) {
                        rsc.close();
                    }
                    if (psc != null) {
                        psc.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Each row becomes a new Archivo in query order, since the query has no ORDER BY.
            return lis;
        }

        /**
         * Unlike the overload above, tipo and idpadre come from the parameters, and archivo's own
         * values are ignored. They are written as given, so 0 is stored as 0, not NULL.
         */
        public static void guardaDatosArchivo(Connection con, Archivo archivo, int id, int tipo, int idpadre) {
            PreparedStatement psc = null;
            ResultSet rsc = null;
            try {

                psc = con.prepareStatement("INSERT INTO TARCHIVOS ("
                                           + "    ARCH_ARCH,"
                                           + "    ARCH_NOMBRE,"
                                           + "   ARCH_RUTA, "
                                           + "    ARCH_EXTENSION,"
                                           + "    ARCH_CONTENT,"
                                           + "   ARCH_TIPO,"
                                           + "   ARCH_IDPADRE"
                                           + ")"
                                           + "VALUES ("
                                           + "?,?,?,?,?,?,?"
                                           + ")");
                psc.setInt(1, id);
                psc.setString(2, archivo.getNombre());
                psc.setString(3, calculaRuta());
                psc.setString(4, archivo.getExtension());
                psc.setString(5, archivo.getContent());
                psc.setInt(6, tipo);
                psc.setInt(7, idpadre);
                psc.executeUpdate();
            } catch (SQLException e) {
                throw new PeldaNixException(e.getMessage());
            } finally {

                try {
                    if (rsc != null) {
                        rsc.close();
                    }
                    if (psc != null) {
                        psc.close();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Streams the stored file to the browser as an attachment named by the original file name.
         * A missing file throws a plain Exception straight from the try; only IOException is
         * caught and wrapped.
         */
        public static void descargar(Archivo ar) throws Exception {
            FacesContext cont = FacesContext.getCurrentInstance();
            HttpServletResponse response =
                (HttpServletResponse)cont.getExternalContext().getResponse();
            String ruta = "";
            String archivo = "";
            Exception x = null;
            byte[] bytes = new byte[1000];
            int read = 0;
            File f = null;
            FileInputStream fis = null;
            ServletOutputStream out = null;
            try {
                // Rebuilds the path written by subeArchivo, for example folder "…/archivos//",
                // arch 42 and extension ".pdf" give "…/archivos//42.pdf".
                ruta = ar.getRuta() + ar.getArch() + ar.getExtension();
                System.out.println("ruta " + ruta);
                f = new File(ruta);
                if (!f.exists()) {
                    throw new Exception("No se puede encontrar el archivo: " + ar.getNombre());
                } else {
                    // If a response has already been completed in this request, nothing is sent
                    // and the call returns quietly.
                    if (!cont.getResponseComplete()) {
                        fis = new FileInputStream(f);
                        // reset clears any buffered output and headers, so the page markup is not
                        // mixed into the file bytes.
                        response.reset();
                        response.setHeader("Expires","0");
                        response.setHeader("Cache-Control",
                                           "must-revalidate, post-check=0, pre-check=0");
                        response.setHeader("Content-Disposition",
                                           "attachment; filename=\"" + ar.getNombre() + "\"");
                        response.setHeader("Pragma","public");
                        // The stored content type is sent as is, so the browser treats the file by
                        // the type recorded at upload.
                        response.setContentType(ar.getContent());
                        out = response.getOutputStream();
                        while ((read = fis.read(bytes)) != -1) {
                            out.write(bytes,0,read);
                        }
                        out.flush();
                        out.close();
                        // Marking the response complete tells JSF to skip rendering the view for
                        // this request.
                        cont.responseComplete();
                    }
                }

            } catch (IOException ex) {
                x = ex;
                ex.printStackTrace();
            } finally {
                if (out != null)
                    out = null;
                if (fis != null)
                    fis.close();

                // Completing the response before rethrowing keeps JSF from rendering a page onto a
                // response that may already have been partly written.
                if (x != null) {
                    cont.responseComplete();
                    throw new Exception(x.toString());
                }
            }

        }

        /**
         * idArchivos is a comma-separated id list, such as the output of ListToString, either
         * plain ("3,7") or quoted ("'3','7'"). For each matching row it deletes the file on disk.
         * A missing or undeletable file is only printed, and the TARCHIVOS rows are left in place.
         */
        public static void borraArchivos(Connection con, String idArchivos) {
            PreparedStatement psc = null;
            ResultSet rsc = null;
            List<Archivo> lis = new ArrayList<>();
            File f = null;
            String ruta = "";
            // la lista se inserta en el SQL, solo se aceptan identificadores
            if (idArchivos != null && !idArchivos.matches("[0-9,'\\s-]*")) {
                // A null list passes the check and builds "IN (null)", which matches no row.
                throw new PeldaNixException("Identificadores de archivo no v\u00e1lidos");
            }
            try {

                // The list is concatenated into the SQL text, which is why it must pass the check
                // above first.
                psc = con.prepareStatement("SELECT ARCH_ARCH arch, "
                                           + "       ARCH_NOMBRE nombre, "
                                           + "       ARCH_RUTA ruta, "
                                           + "       ARCH_EXTENSION extension, "
                                           + "       ARCH_CONTENT content, "
                                           + "       ARCH_FECHA, "
                                           + "       ARCH_TIPO, "
                                           + "       ARCH_IDPADRE "
                                           + "  FROM TARCHIVOS "
                                           + " WHERE arch_arch IN (" + idArchivos + ")");
                rsc = psc.executeQuery();
                BeanProcessor bp = new BeanProcessor();

                while (rsc.next()) {
                    lis.add(bp.<Archivo>toBean(rsc, Archivo.class));
                }
                // Files are deleted only after all rows have been read, so a query failure deletes
                // nothing.
                for (Archivo archivo : lis) {
                    ruta = archivo.getRuta() + archivo.getArch() + archivo.getExtension();
                    f = new File(ruta);
                    // A missing file is reported, and delete is still attempted, which fails and
                    // prints the second notice.
                    if (!f.exists())
                        System.out.println("Oye chavo!! no existe el archivo: " +
                                           ruta);
                    if (!f.delete())
                        System.out.println("No se pudo borrar el archivo: " +
                                           ruta);
                }
                // These closes run only when the try succeeds; the catch below closes the same
                // resources on a SQL failure.
                if (rsc != null)
                    rsc.close();
                if (psc != null)
                    psc.close();
            } catch (SQLException e) {
                // Errors while closing are ignored, so the original SQLException message is the
                // one rethrown.
                try {
                    if (rsc != null) {
                        rsc.close();
                    }
                    if (psc != null) {
                        psc.close();
                    }
                } catch (SQLException ex) {

                }
                // Only the message text is kept, not the SQLException itself.
                throw new PeldaNixException(e.getMessage());

            }
        }

        /**
         * Copies getCasoOrigen of the bean's getCasoP object into the caso of its getCaso object.
         * Nothing is navigated here. If "clArbol" cannot be resolved, getInstancia returns null
         * and the next line throws a NullPointerException.
         */
        public static void redirecciona(FacesContext cont) throws Exception {
            clArbol caso = (clArbol)PeldaNix.getInstancia(cont, "clArbol");
            int idcaso = caso.getCasoP().getCasoOrigen();
            caso.getCaso().setCaso(idcaso);
        }
    }
}
