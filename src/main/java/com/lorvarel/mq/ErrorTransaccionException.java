package com.lorvarel.mq;

/**
 * Clase ErrorTransaccionException<br>
 * Excepcion instanciada cuando se produce un error en una transaccion.<br>
 */
public class ErrorTransaccionException extends Exception {

	/**
	 * Fixed value keeps serialized instances readable across builds while the fields stay the
	 * same.
	 */
	private static final long serialVersionUID = 8966378386810583043L;

	/**
	 * Constructor de la clase ErrorTransaccion.
	 * 
	 * @param mensaje
	 *            Mensaje de error
	 */
	public ErrorTransaccionException(String mensaje) {
		super(mensaje);
	}

}
