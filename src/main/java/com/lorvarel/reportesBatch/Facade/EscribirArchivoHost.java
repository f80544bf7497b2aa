package com.lorvarel.reportesBatch.Facade;

import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.PropiedadesEjb;
import com.lorvarel.utilidades.Sistema;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Clase encargada de generar archivos de entrada para posterior el batch reporteador
 * 
 */
public class EscribirArchivoHost {

	private FileWriter fw;

	
	public EscribirArchivoHost(String nombreTabla, Log log) throws IOException{
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		Date fecha = new Date();
		if (Sistema.isWindows()) {
			nombreTabla = nombreTabla.concat("_win");
		}
		// genera la ruta del archivo a analizar
		PropiedadesEjb propiedades = new PropiedadesEjb("LecturaArchivosHost.properties");
		// The property key is the table name, plus "_win" on Windows. Every "_FECHA_" in the
		// configured path becomes today's date as yyMMdd, two digits each for year, month and day.
		File archivo = new File(propiedades.getPropiedad(nombreTabla).replaceAll("_FECHA_", sdf.format(fecha)));
		
		// An existing file for the same day is deleted first, so a rerun starts empty. If the
		// delete fails, construction stops with IOException.
		if (archivo.exists()) {
			if (!archivo.delete()) {
				log.severe("No se pudo borrar el archivo: " + archivo.getCanonicalPath());
				throw new IOException("No se pudo borrar el archivo: " + archivo.getCanonicalPath());
			}
		} else{
			// Se revisa si existe el directorio.
			File ruta = new File(archivo.getParent());
			if (!ruta.exists() && !ruta.mkdirs()) {
				log.severe("No se pudo crear la ruta: " + ruta.getCanonicalPath());
				throw new IOException("No se pudo crear la ruta: " + ruta.getCanonicalPath());
			}
		}
		fw = new FileWriter(archivo);
		propiedades = null;
	}
	
	/**
	 * Escribe una linea en el archivo, terminada en salto de linea \r\n.
	 * @param datos texto de la linea
	 * @throws IOException excepcion en caso de que exista un error escribiendo el archivo
	 **/
	public void escribirLinea(String datos) throws IOException{
		fw.write(datos + "\r\n");
	}
	
	/**
	 * Must be called, since written text may stay buffered until the writer is closed.
	 */
	public void finalizar() throws IOException{
		fw.close();
	}
	
}
