/*
 * Reads the os.name system property on every call; nothing is cached.
 */
package com.lorvarel.utilidades;

/**
 * Datos del sistema operativo en que corre el servidor.
 */
public class Sistema {

	/**
	 * True when the os.name system property starts with "Windows"; the callers then take the
	 * Windows folders of their properties files.
	 */
	public static boolean isWindows() {
		// The match is case-sensitive, so an os.name of "windows 10" would not count as Windows.
		return System.getProperty("os.name").startsWith("Windows");
	}
}
