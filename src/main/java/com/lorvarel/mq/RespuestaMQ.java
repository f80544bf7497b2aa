package com.lorvarel.mq;

import java.io.Serializable;

/**
 * Clase RespuestaMQ<br>
 * Clase opcional que permite controlar la respuesta de MQ.<br>
 */
public class RespuestaMQ implements Serializable {

	private static final long serialVersionUID = -7897005062533087302L;

	private String respuesta;
	private String contenido;
	private boolean error;
	private boolean transaccionOk = false;
	private String mensaje;
	private String codError;

	/**
	 * Constructor de la respuesta MQ.
	 * 
	 * @param mensaje
	 *            mensaje de respuesta MQ.
	 */
	public RespuestaMQ(String mensaje) {

		// The seventh character (index 6) is the status flag. "1" means the reply carries an <OC>
		// block, and anything else means an <ER> block.
		respuesta = mensaje.substring(6, 7);
		if (respuesta.equals("1")) {
			contenido = mensaje.substring(mensaje.indexOf("<OC>") + 4, mensaje
					.indexOf("</OC>"));
			error = false;

			// Characters 10-11 of the <OC> content are the return code, and "00" marks the
			// transaction as successful.
			codError = contenido.substring(10, 12);
			if (codError.equals("00"))
				transaccionOk = true;

			// Needs at least 62 characters of content, or substring throws
			// StringIndexOutOfBoundsException.
			this.mensaje = contenido.substring(12, 62).trim();

		} else {
			// On this path mensaje and codError stay null, and transaccionOk stays false.
			contenido = mensaje.substring(mensaje.indexOf("<ER>") + 4, mensaje
					.indexOf("</ER>")).trim();
			error = true;
		}

	}

	/**
	 * obtiene el valor de la respuesta del servidor.
	 * 
	 * @return Objeto de respuesta
	 */
	public String getRespuesta() {
		return respuesta;
	}

	/**
	 * obtiene el contenido de la respuesta.
	 * 
	 * @return Objeto de contenido de respuesta
	 */
	public String getContenido() {
		return contenido;
	}

	/**
	 * indica el estado del error.
	 * 
	 * @return Objeto de error
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * indica el estado de la transaccion.
	 * 
	 * @return Objeto de transaccion
	 */
	public boolean isTransaccionOk() {
		return transaccionOk;
	}

	/**
	 * obtiene el mensaje de respuesta.
	 * 
	 * @return Objeto de mensaje
	 */
	public String getMensaje() {
		return mensaje;
	}

	/**
	 * obtiene el codigo de error.
	 * 
	 * @return Objeto de error
	 */
	public String getCodError() {
		return codError;
	}

	/**
	 * establece el codigo de error.
	 * 
	 * @param codError
	 *            codigo de error
	 */
	public void setCodError(String codError) {
		this.codError = codError;
	}

}
