/*
 * Drives a real sign-in over HTTP. A GET of the root yields the form's ViewState, and a POST of
 * the sign-in form with that state and the user "demo" follows. The main page reached afterwards
 * is checked for the menu labels. A default CookieManager carries the session between the two
 * requests.
 */
package peldanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Against the app in Jetty (started by the build's pre-integration-test phase): sign in as the
 * shipped user and get the main page with the user's menu.
 */
public class EntradaIT {

    private static final String RAIZ = "http://localhost:8080/";

    private static String lee(HttpURLConnection con) throws Exception {
        // The "\\A" delimiter makes the whole body a single token; an empty body returns "".
        try (InputStream in = con.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
        }
    }

    @Test
    public void entraYVeElMenuDelUsuario() throws Exception {
        // Without stored cookies the POST would arrive in a new session that doesn't match the
        // ViewState.
        CookieHandler.setDefault(new CookieManager());
        String entrada = lee((HttpURLConnection) new URL(RAIZ).openConnection());
        // Captures the value attribute of the hidden ViewState input, which must come after its
        // name attribute.
        Matcher estado = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]+)\"").matcher(entrada);
        assertTrue(estado.find());

        HttpURLConnection con = (HttpURLConnection) new URL(RAIZ + "index.xhtml").openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            // "%3A" is ':', so the fields are entrada:usua and the entrada:entrar button; the
            // ViewState is URL-encoded since it holds reserved characters.
            out.write(("entrada=entrada&entrada%3Ausua=demo&entrada%3Aentrar=&javax.faces.ViewState="
                    + URLEncoder.encode(estado.group(1), "UTF-8")).getBytes("UTF-8"));
        }
        String principal = lee(con);
        // HttpURLConnection follows the redirect, so after reading, getURL gives the final page
        // rather than index.xhtml.
        assertEquals(RAIZ + "principal.xhtml", con.getURL().toString());
        for (String etiqueta : new String[] {"Sistema", "Documentos", "Archivos"}) {
            assertTrue(etiqueta, principal.contains(">" + etiqueta + "<"));
        }
        // This label must appear nowhere in the page, not even outside the menu.
        assertTrue(!principal.contains("Reservado"));
    }
}
