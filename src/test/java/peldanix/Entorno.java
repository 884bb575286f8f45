/*
 * Sets up, for each test, everything the beans reach through static lookups and JNDI. The
 * constructor makes a new database and makes it the one JNDI returns. It creates the temporary web
 * root, then wires FacesContext to ExternalContext, request and session, and finally installs fc
 * and rc as the current instances. Since `actual` is static, building a second Entorno makes every
 * later lookup return the newer database. The helpers `ejecuta` and `cuenta` reach that database
 * directly, `subido` builds uploads and `textos` reads back the messages.
 */
package peldanix;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.primefaces.context.RequestContext;
import org.primefaces.model.UploadedFile;

import USUARIOS.Usuario;
import peldanix.stubs.OracleHsqlDataSource;

/**
 * What a page gives the beans in a request: a FacesContext double whose EL names resolve to
 * {@link #beans}, a session holding the user "demo", a fresh stand-in database bound as
 * java:comp/env/jdbc/conev2, and a temporary web root holding WEB-INF/archivos.
 */
public class Entorno {

    /**
     * Static because JNDI creates Jndi by class name and gives it no Entorno to read from; it
     * always holds the data source of the most recently built Entorno.
     */
    private static DataSource actual;

    public final FacesContext fc = mock(FacesContext.class);
    public final ExternalContext ec = mock(ExternalContext.class);
    public final HttpSession sesion = mock(HttpSession.class);
    public final HttpServletResponse respuesta = mock(HttpServletResponse.class);
    public final RequestContext rc = mock(RequestContext.class);
    /**
     * Keys are bare EL names: "#{documentos}" is looked up as "documentos", and a name with no
     * entry resolves to null.
     */
    public final Map<String, Object> beans = new HashMap<>();
    /**
     * Every FacesMessage passed to fc.addMessage, in call order, so tests can assert on the
     * position of a message.
     */
    public final List<FacesMessage> mensajes = new ArrayList<>();
    public final DataSource ds;
    public final File raiz;
    public final File archivos;

    public Entorno() throws Exception {
        // The System.nanoTime suffix gives each Entorno its own database name, so rows inserted by
        // one test never reach another.
        ds = actual = new OracleHsqlDataSource("prueba" + System.nanoTime());
        // A JVM-wide property: each new InitialContext created after this line is built by Jndi.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
        raiz = Files.createTempDirectory("raiz").toFile();
        // mkdirs also creates the intermediate WEB-INF directory under the temporary root.
        archivos = new File(raiz, "WEB-INF/archivos");
        archivos.mkdirs();
        Application app = mock(Application.class);
        HttpServletRequest req = mock(HttpServletRequest.class);
        Usuario us = new Usuario();
        us.setUsua("demo");
        when(fc.getExternalContext()).thenReturn(ec);
        when(fc.getApplication()).thenReturn(app);
        when(fc.getAttributes()).thenReturn(new HashMap<>());
        // Strips every '#', '{' and '}' from the expression, e.g. "#{clArbol}" becomes "clArbol".
        when(app.evaluateExpressionGet(any(), anyString(), any()))
                .thenAnswer(i -> beans.get(i.<String>getArgument(1).replaceAll("[#{}]", "")));
        when(ec.getRequest()).thenReturn(req);
        when(ec.getResponse()).thenReturn(respuesta);
        when(req.getSession()).thenReturn(sesion);
        when(sesion.getAttribute("usuario")).thenReturn(us);
        // Paths containing "archivos" resolve under the temporary root, e.g. "/WEB-INF/archivos"
        // lands in `archivos`; any other path gives the project's src/main/webapp, so pages come
        // from the source tree.
        when(ec.getRealPath(anyString())).thenAnswer(i -> i.<String>getArgument(0).contains("archivos")
                ? new File(raiz, i.getArgument(0)).getPath() : new File("src/main/webapp").getAbsolutePath());
        // Argument 1 is the message; the client id in argument 0 is not kept here.
        doAnswer(i -> mensajes.add(i.getArgument(1))).when(fc).addMessage(any(), any());
        // Both installs are needed because the code under test reads
        // RequestContext.getCurrentInstance and FacesContext.getCurrentInstance statically.
        RequestContext.setCurrentInstance(rc, fc);
        Actual.fija(fc);
    }

    /** The summaries of the messages added so far. */
    public List<String> textos() {
        List<String> textos = new ArrayList<>();
        // Only the summary is collected; detail and severity must be read from `mensajes`.
        mensajes.forEach(m -> textos.add(m.getSummary()));
        return textos;
    }

    /** A file as the uploader hands it in. */
    public static UploadedFile subido(String nombre, String texto) throws IOException {
        // The input stream is answered anew on each call, so every read starts from the first
        // byte.
        UploadedFile file = mock(UploadedFile.class);
        when(file.getFileName()).thenReturn(nombre);
        when(file.getContentType()).thenReturn("text/plain");
        when(file.getContents()).thenReturn(texto.getBytes());
        when(file.getInputstream()).thenAnswer(i -> new ByteArrayInputStream(texto.getBytes()));
        return file;
    }

    public void ejecuta(String sql) throws SQLException {
        // Each call opens and closes its own connection, separate from any connection a test keeps
        // open.
        try (Connection con = ds.getConnection(); Statement st = con.createStatement()) {
            st.execute(sql);
        }
    }

    public int cuenta(String sql) throws SQLException {
        try (Connection con = ds.getConnection(); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            // Reads column 1 of the first row, so the query must return at least one row, as
            // count(*) does.
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * FacesContext.setCurrentInstance is protected; a nested subclass gains access to it and is
     * never instantiated.
     */
    private abstract static class Actual extends FacesContext {
        static void fija(FacesContext fc) {
            setCurrentInstance(fc);
        }
    }

    public static class Jndi implements InitialContextFactory {
        @Override
        public Context getInitialContext(Hashtable<?, ?> env) throws NamingException {
            // A new mock per context in which "java:comp/env" resolves to the same mock, so the
            // two-step lookup ending in "jdbc/conev2" returns `actual`; a single full-name lookup
            // is not stubbed and yields null.
            Context c = mock(Context.class);
            when(c.lookup("java:comp/env")).thenReturn(c);
            when(c.lookup("jdbc/conev2")).thenReturn(actual);
            return c;
        }
    }
}
