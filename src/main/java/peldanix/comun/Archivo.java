package peldanix.comun;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.primefaces.model.UploadedFile;

/**
 * One TARCHIVOS row, filled by BeanProcessor from the labels arch, nombre, ruta, extension,
 * content (the content type), fecha, tipo and idpadre. Built from an upload it keeps the file's
 * bytes, so it can be handed to Utiles.PeldaNix.subeArchivo after the upload request has ended.
 */
public class Archivo implements UploadedFile, Serializable {

    private int arch;
    private String nombre;
    private String ruta;
    /**
     * Keeps its leading dot, e.g. ".pdf", since paths are rebuilt as ruta + arch + extension.
     */
    private String extension;
    private String content;
    private Date fecha;
    private int tipo;
    private int idpadre;
    private byte[] contenido;

    public Archivo() {
    }

    public Archivo(UploadedFile file) {
        nombre = file.getFileName();
        content = file.getContentType();
        int punto = nombre.lastIndexOf('.');
        extension = punto < 0 ? "" : nombre.substring(punto);
        contenido = file.getContents();
    }

    public int getArch() {
        return arch;
    }

    public void setArch(int arch) {
        this.arch = arch;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getIdpadre() {
        return idpadre;
    }

    public void setIdpadre(int idpadre) {
        this.idpadre = idpadre;
    }

    // UploadedFile: the bytes kept from the upload

    @Override
    public String getFileName() {
        return nombre;
    }

    @Override
    public InputStream getInputstream() {
        return new ByteArrayInputStream(contenido);
    }

    @Override
    public long getSize() {
        return contenido.length;
    }

    @Override
    public byte[] getContents() {
        return contenido;
    }

    @Override
    public String getContentType() {
        return content;
    }

    @Override
    public void write(String ruta) throws Exception {
        Files.write(Paths.get(ruta), contenido);
    }
}
