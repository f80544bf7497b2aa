package com.lorvarel.mq;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Clase de conexion MQ (Mensaje MQ).<br>
 */
public class MensajeMQ implements Serializable {
	private static final long serialVersionUID = -2003647932302992328L;

	private final String inputHeader = "<IH>";
	private final int protocolo = 26;
	private String terminalLogico = "";
	private String terminalContable = "";
	private String usuario = "";
	/**
	 * Random value from 0 to 9,999,999, so it always fits the 8-digit sequence field.
	 */
	private long secuencia = new Double(Math.random() * 10000000).longValue();
	private final String transaccion = "UG01";
	private final String tecla = "00";
	private int longitudMensaje;
	private final int commit = 0;
	private final int tipoMensaje = 1;
	private final String tipoProceso = "O";
	private final String canal = "UG";
	private final String preformateo = "N";
	private final String lenguaje = "E";
	private final String endInputHeader = "</IH>";
	private final String messageHeader = "<ME>";
	private int tamanoCopy;
	private final String tipoCopy = "C";
	private String copy;
	private final String endMessageHeader = "</ME>";

	/**
	 * Metodo setTerminalContable
	 * 
	 * @param terminalContable
	 *            terminal Contable
	 */
	public void setTerminalContable(String terminalContable) {
		this.terminalContable = terminalContable;
	}

	/**
	 * Metodo setTerminalLogico
	 * 
	 * @param terminalLogico
	 *            terminal Logico
	 */
	public void setTerminalLogico(String terminalLogico) {
		this.terminalLogico = terminalLogico;
	}

	/**
	 * Metodo setUsuario
	 * 
	 * @param usuario
	 *            usuario
	 */
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	/**
	 * Constructor de la clase.
	 * 
	 * @param contenido
	 *            string obtenido
	 */
	public MensajeMQ(String contenido) {

		this.copy = contenido;
	}

	/**
	 * Redefinicion metodo toString.<br>
	 * 
	 * @return formato del mensaje MQ a enviar.
	 */
	public String toString() {

		// Recomputed on every call. copy must be non-null, and later changes to it show up in the
		// next frame.
		tamanoCopy = copy.length();
		// 79 is the fixed part of the frame: 65 characters from <IH> through </IH>, plus <ME>, the
		// 4-digit size, the type letter and </ME>. For copy "ABC" the value is 82, written as
		// 00082. This holds only while the padded fields stay within 8 characters.
		longitudMensaje = 79 + tamanoCopy;
		// alineacion 0: contenido a la izquierda, relleno a la derecha
		return inputHeader
				+ protocolo
				+ rellenoEspacios(8, terminalLogico,
						0)
				+ rellenoEspacios(8, terminalContable,
						0)
				+ rellenoEspacios(8, usuario, 0)
				+ formatearNumero(secuencia, "00000000") + rellenoEspacios(8,
				transaccion, 0)
				+ tecla
				+ formatearNumero(longitudMensaje, "00000") + commit
				+ tipoMensaje + tipoProceso + canal + preformateo + lenguaje
				+ endInputHeader + messageHeader + formatearNumero(tamanoCopy, "0000")
				+ tipoCopy + copy + endMessageHeader;

	}

	/**
	 * Rellena la TRAMA con espacios, ya sea a la izda o dcha
	 * 
	 * @param tamanoCampo
	 *            longitud de campo
	 * @param contenido
	 *            contenido de los campos
	 * @param alineacion
	 *            alineacion de campo (0: contenido a la izquierda)
	 * @return cadenaFormateada String a mandar por MQ
	 */
	private String rellenoEspacios(int tamanoCampo, String contenido,
			int alineacion) {

		// A longer value makes diferencia negative, so nothing is added and nothing is cut. The
		// field then grows past tamanoCampo.
		int diferencia = tamanoCampo - contenido.length();

		String resultado;

		if (alineacion == 0) {
			resultado = contenido;
		} else {
			resultado = "";
		}

		for (int i = 0; i < diferencia; i++)
			resultado = resultado.concat(" ");

		if (alineacion != 0)
			resultado = resultado.concat(contenido);

		return resultado;

	}

	/**
	 * Formatea un numero , devolviendo una String
	 * 
	 * @param numero
	 *            numero a formatear
	 * @param formato
	 *            formato de la cadena
	 * @return resultado
	 */
	private String formatearNumero(int numero, String formato) {
		// DecimalFormat pads to the pattern's digit count but never truncates. With "0000", 123
		// gives 0123 and 12345 gives 12345.
		NumberFormat nf = new DecimalFormat(formato);

		return nf.format(numero);
	}
	
	/**
	 * Formatea un numero , devolviendo una String
	 * 
	 * @param numero
	 *            numero a formatear
	 * @param formato
	 *            formato de la cadena
	 * @return resultado
	 */
	private String formatearNumero(long numero, String formato) {
		NumberFormat nf = new DecimalFormat(formato);

		return nf.format(numero);
	}
	

}
