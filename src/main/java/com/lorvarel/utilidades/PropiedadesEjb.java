/*
 * Loads a properties file from the classpath under a fixed resource folder once, at construction,
 * and answers key lookups from it, returning null for absent keys.
 */
package com.lorvarel.utilidades;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Esta clase retorna un objeto con el archivo de propiedades
 *
 */
public class PropiedadesEjb {
	private Properties props;
	private String ruta = "/com/lorvarel/ejb/resources/";
	
	public PropiedadesEjb(String archivo) throws IOException{
		props = new Properties();
		// The leading slash makes the path absolute from the classpath root rather than relative
		// to this class's package.
		InputStream is = this.getClass().getResourceAsStream(ruta.concat(archivo));
		props.load(is);
		is.close();
	}
	
	public String getPropiedad(String propiedad){
		return props.getProperty(propiedad);
	}
	
	protected void finalize() throws Throwable {
		props = null;
		super.finalize();
	}
}
