package com.lorvarel.mq;

/**
 * Clase ErrorAltamiraException<br>
 * Excepcion instanciada cuando se produce un error en Altamira.<br>
 */
public class ErrorAltamiraException extends Exception {
	/**
	 * Fixed value keeps serialized instances compatible while the class stays unchanged.
	 */
	private static final long serialVersionUID = 6570690679705930393L;

	/**
	 * Constructor de la clase ErrorAltamira.
	 * 
	 * @param mensaje
	 *            Mensaje de error
	 */
	public ErrorAltamiraException(String mensaje) {
		super(mensaje);
	}
}
