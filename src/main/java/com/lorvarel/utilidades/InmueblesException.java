package com.lorvarel.utilidades;

/**
 * Excepcion para los problemas con los datos del archivo masivo.
 */

public class InmueblesException extends Exception {

	private static final long serialVersionUID = 1880354282830387540L;

    /**
     * Always returns this fixed text, whatever caused the exception.
     */
    public String getMessage() {
        return "Problema con los datos ingresados en el archivo masivo";
    }
}
