/*
 * Holds a person's identity, legal-representative, validity date, address and phone data, and
 * fills them from a fixed-width text reply. Most members are plain accessors.
 * setIdentificacionAltamira and getIdentificacionAltamira convert between the separate type,
 * number and check-digit fields and one 17-character packed code. procesaRespuesta throws on an
 * error reply, slices fixed column ranges from the content when the code is "001" and the
 * transaction is ok, and otherwise throws carrying the reply message.
 */
package com.lorvarel.mq.dto;

import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.RespuestaMQ;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class PersonasDTO {

	protected String tipoIdentificacion;

	protected String identificacion;

	protected String digitoVerificacion;

	protected String nombres;

	protected String primerApellido;

	protected String segundoApellido;

	protected String razonSocial;

	/**
	 * The RL fields are only filled by procesaRespuesta, from reply columns 152 to 228; a blank
	 * type column becomes "1".
	 */
	protected String tipoIdentificacionRL;

	protected String identificacionRL;

	protected String digitoVerificacionRL;

	protected String nombresRL;

	protected String primerApellidoRL;

	protected String segundoApellidoRL;

	protected String fechaVigencia;

	protected String direccion;

	protected String tipoTel1;
	protected String tipoTel2;
	protected String tipoTel3;
	protected String telefono1;
	protected String telefono2;
	protected String telefono3;

	public String getTelefono3() {
		return telefono3;

	}

	public void setTelefono3(String telefono3) {
		this.telefono3 = telefono3;
	}

	public String getTipoTel1() {
		return tipoTel1;
	}

	public void setTipoTel1(String tipoTel1) {
		this.tipoTel1 = tipoTel1;
	}

	public String getTipoTel2() {
		return tipoTel2;
	}

	public void setTipoTel2(String tipoTel2) {
		this.tipoTel2 = tipoTel2;
	}

	public String getTipoTel3() {
		return tipoTel3;
	}

	public void setTipoTel3(String tipoTel3) {
		this.tipoTel3 = tipoTel3;
	}

	public String getTelefono1() {
		return telefono1;
	}

	public void setTelefono1(String telefono1) {
		this.telefono1 = telefono1;
	}

	public String getTelefono2() {
		return telefono2;
	}

	public void setTelefono2(String telefono2) {
		this.telefono2 = telefono2;
	}

	public String getDireccion() {
		return direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getFechaVigencia() {
		return fechaVigencia;
	}

	public void setFechaVigencia(String fechaVigencia) {
		this.fechaVigencia = fechaVigencia;
	}

	public String getDigitoVerificacionRL() {
		return digitoVerificacionRL;
	}

	public void setDigitoVerificacionRL(String digitoVerificacionRL) {
		this.digitoVerificacionRL = digitoVerificacionRL;
	}

	public String getNombresRL() {
		return nombresRL;
	}

	public void setNombresRL(String nombresRL) {
		this.nombresRL = nombresRL;
	}

	public String getPrimerApellidoRL() {
		return primerApellidoRL;
	}

	public void setPrimerApellidoRL(String primerApellidoRL) {
		this.primerApellidoRL = primerApellidoRL;
	}

	public String getSegundoApellidoRL() {
		return segundoApellidoRL;
	}

	public void setSegundoApellidoRL(String segundoApellidoRL) {
		this.segundoApellidoRL = segundoApellidoRL;
	}

	public String getTipoIdentificacionRL() {
		return tipoIdentificacionRL;
	}

	public void setTipoIdentificacionRL(String tipoIdentificacionRL) {
		this.tipoIdentificacionRL = tipoIdentificacionRL;
	}

	public String getIdentificacionRL() {
		return identificacionRL;
	}

	public void setIdentificacionRL(String identificacionRL) {
		this.identificacionRL = identificacionRL;
	}

	public String getRazonSocial() {
		return razonSocial;
	}

	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}

	/**
	 * Joins the three name parts with single spaces, for example "Ana", "Ruiz", "Gil" gives "Ana
	 * Ruiz Gil". A null in any part raises NullPointerException, and an empty part leaves a
	 * doubled or trailing space.
	 */
	public String getNombreCompleto() {
		return nombres.concat(" ").concat(primerApellido).concat(" ").concat(
				segundoApellido);
	}

	public String getPrimerApellido() {
		return primerApellido;
	}

	public void setPrimerApellido(String primerApellido) {
		this.primerApellido = primerApellido;
	}

	public String getSegundoApellido() {
		return segundoApellido;
	}

	public void setSegundoApellido(String segundoApellido) {
		this.segundoApellido = segundoApellido;
	}

	public String getDigitoVerificacion() {
		return digitoVerificacion;
	}

	public void setDigitoVerificacion(String digitoVerificacion) {
		this.digitoVerificacion = digitoVerificacion;
	}

	public String getIdentificacion() {
		return identificacion;
	}

	public void setIdentificacion(String identificacion) {
		this.identificacion = identificacion;
	}

	public String getNombres() {
		return nombres;
	}

	public void setNombres(String nombres) {
		this.nombres = nombres;
	}

	public String getTipoIdentificacion() {
		return tipoIdentificacion;
	}

	public void setTipoIdentificacion(String tipoIdentificacion) {
		this.tipoIdentificacion = tipoIdentificacion;
	}

	/**
	 * The code must have at least 17 characters: index 0 is the type, 1 to 15 the number, and 16
	 * the check digit. Parsing the number as a long drops leading zeros, so "10000000001234567"
	 * gives type "1", number "123456" and digit "7". A non-digit in the number raises
	 * NumberFormatException.
	 */
	public void setIdentificacionAltamira(String ident) {
		this.tipoIdentificacion = ident.substring(0, 1);
		this.identificacion = new StringBuffer().append(
				Long.parseLong(ident.substring(1, 16))).toString();
		this.digitoVerificacion = ident.substring(16, 17);
	}

	public String getIdentificacionAltamira() {
		// Fifteen zeros in the pattern pad the number back to its packed width, so "1", "123456",
		// "7" rebuilds "10000000001234567". A null or non-numeric identificacion raises
		// NumberFormatException.
		NumberFormat nf = new DecimalFormat("000000000000000");
		return new StringBuffer(String.valueOf(tipoIdentificacion)).append(
				nf.format(Long.parseLong(identificacion))).append(
				digitoVerificacion).toString();
	}

	public void procesaRespuesta(String codigo, RespuestaMQ respuesta)
			throws ErrorAltamiraException, ErrorTransaccionException {
		// The error check runs first, so an error reply is never sliced, whatever the code.
		if (respuesta.isError())
			throw new ErrorAltamiraException(respuesta.getContenido());
		else if (codigo.equals("001") && respuesta.isTransaccionOk()) {
			// Names and surnames are three 20-character columns starting at 62. The content must
			// reach column 314 or a later substring throws StringIndexOutOfBoundsException.
			nombres = respuesta.getContenido().substring(62, 82).trim();
			primerApellido = respuesta.getContenido().substring(82, 102).trim();
			segundoApellido = respuesta.getContenido().substring(102, 122)
					.trim();
			// Re-reads the same three columns rather than reusing the fields just set, giving the
			// same text joined by spaces.
			razonSocial = new StringBuffer(String.valueOf(respuesta
					.getContenido().substring(62, 82).trim())).append(" ")
					.append(
							respuesta.getContenido().substring(82, 102).trim())
					.append(" ").append(
							respuesta.getContenido().substring(102, 122).trim())
					.toString();

			// Three full 20-character parts give 62 characters, which are cut to the first 50.
			if (razonSocial.length() > 50)
				razonSocial = razonSocial.substring(0, 50);

			tipoIdentificacionRL = respuesta.getContenido().substring(152, 153)
					.trim();
			// A blank one-character type column is replaced by "1" instead of being left empty.
			if (tipoIdentificacionRL.length() == 0)
				tipoIdentificacionRL = "1";

			identificacionRL = respuesta.getContenido().substring(153, 168)
					.trim();

			digitoVerificacionRL = respuesta.getContenido()
					.substring(168, 169).trim();

			nombresRL = respuesta.getContenido().substring(169, 189).trim();

			primerApellidoRL = respuesta.getContenido()
					.substring(189, 209).trim();

			segundoApellidoRL = respuesta.getContenido().substring(209, 229)
					.trim();

			// The date is kept as the raw 10-character text, trimmed, with no parsing.
			fechaVigencia = respuesta.getContenido().substring(229, 239).trim();

			// The address column is 33 characters wide, from 239 to 271.
			direccion = respuesta.getContenido().substring(239, 272).trim();

			// Each phone joins a 6-character column and a 7-character column with a space. If both
			// are blank the result is " ", not an empty string.
			telefono1 = new StringBuffer(String.valueOf(respuesta
					.getContenido().substring(272, 278).trim())).append(" ")
					.append(
							respuesta.getContenido().substring(278, 285).trim())
					.toString();

			telefono2 = new StringBuffer(String.valueOf(respuesta
					.getContenido().substring(285, 291).trim())).append(" ")
					.append(
							respuesta.getContenido().substring(291, 298).trim())
					.toString();

			telefono3 = new StringBuffer(String.valueOf(respuesta
					.getContenido().substring(298, 304).trim())).append(" ")
					.append(
							respuesta.getContenido().substring(304, 311).trim())
					.toString();

			// Three single-character type codes follow the phones, at 311, 312 and 313.
			tipoTel1 = respuesta.getContenido().substring(311, 312).trim();

			tipoTel2 = respuesta.getContenido().substring(312, 313).trim();

			tipoTel3 = respuesta.getContenido().substring(313, 314).trim();

		} else {
			// Reached by a non-error reply whose code is not "001", or by code "001" when the
			// transaction is not ok.
			throw new ErrorTransaccionException(respuesta.getMensaje());
		}
	}
}
