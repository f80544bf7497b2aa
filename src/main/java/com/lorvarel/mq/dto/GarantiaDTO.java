/*
 * Holds one guarantee record and fills it from fixed-offset MQ replies. procesarRespuesta checks
 * for an error reply first, then parses the full record for code "007" or only the amount and code
 * for "009", and raises ErrorTransaccionException for anything else. getImporteAltamira formats
 * the amount with a fixed pattern for sending back.
 */
package com.lorvarel.mq.dto;

import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.RespuestaMQ;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Locale;

public class GarantiaDTO {

	private String matricula = "";
	private String direccion = "";
	private int departamento = 0;
	private int municipio = 0;
	private String tipoIdentificacion = "";
	private String identificacion = "";
	private String digitoVerificacion = "";
	private int notaria = 0;
	/**
	 * Has no access modifier, so classes in the same package can read and set it directly.
	 */
	BigDecimal importe = new BigDecimal(0.);
	private String numero = "";
	private String fechaAvaluo = "";
	private String escritura = "";
	/**
	 * Left at 0 until a "007" or "009" reply is parsed.
	 */
	private int codigo;

	public int getCodigo() {
		return this.codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public String getEscritura() {
		return this.escritura;
	}

	public void setEscritura(String escritura) {
		this.escritura = escritura;
	}

	public String getFechaAvaluo() {
		return this.fechaAvaluo;
	}

	public void setFechaAvaluo(String fechaAvaluo) {
		this.fechaAvaluo = fechaAvaluo;
	}

	public String getNumero() {
		return this.numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public BigDecimal getImporte() {
		return this.importe;
	}

	public void setImporte(BigDecimal importe) {
		this.importe = importe;
	}

	public int getNotaria() {
		return this.notaria;
	}

	public void setNotaria(int notaria) {
		this.notaria = notaria;
	}

	public int getDepartamento() {
		return this.departamento;
	}

	public void setDepartamento(int departamento) {
		this.departamento = departamento;
	}

	public String getDigitoVerificacion() {
		return this.digitoVerificacion;
	}

	public void setDigitoVerificacion(String digitoVerificacion) {
		this.digitoVerificacion = digitoVerificacion;
	}

	public String getDireccion() {
		return this.direccion;
	}

	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}

	public String getIdentificacion() {
		return this.identificacion;
	}

	public void setIdentificacion(String identificacion) {
		this.identificacion = identificacion;
	}

	public String getMatricula() {
		return this.matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public int getMunicipio() {
		return this.municipio;
	}

	public void setMunicipio(int municipio) {
		this.municipio = municipio;
	}

	public String getTipoIdentificacion() {
		return this.tipoIdentificacion;
	}

	public void setTipoIdentificacion(String tipoIdentificacion) {
		this.tipoIdentificacion = tipoIdentificacion;
	}

	/**
	 * Locale.US forces '.' as the decimal separator whatever the default locale is. The pattern
	 * gives 16 integer and 2 fraction digits, e.g. 1234.5 becomes "0000000000001234.50".
	 */
	public String getImporteAltamira() {
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
		df.applyPattern("0000000000000000.00");

		return df.format(this.importe);
	}

	/**
	 * An error reply raises ErrorAltamiraException before the code is even looked at.
	 */
	public void procesarRespuesta(String codigo, RespuestaMQ respuesta)
			throws ErrorTransaccionException, ErrorAltamiraException {
		if (respuesta.isError()) {
			throw new ErrorAltamiraException(respuesta.getContenido());
		}
		if ((codigo.equals("007")) && (respuesta.isTransaccionOk())) {
			// Text fields such as matricula, direccion and escritura are trimmed, while
			// tipoIdentificacion, identificacion, digitoVerificacion, numero and fechaAvaluo keep
			// their padding.
			this.matricula = respuesta.getContenido().substring(62, 74).trim();
			this.direccion = respuesta.getContenido().substring(74, 116).trim();
			// Integer.parseInt on a blank department, municipality or notary field throws
			// NumberFormatException, which is not caught here.
			this.departamento = Integer.parseInt(respuesta.getContenido().substring(116, 118).trim());
			this.municipio = Integer.parseInt(respuesta.getContenido().substring(118, 121).trim());
			this.tipoIdentificacion = respuesta.getContenido().substring(121, 122);
			this.identificacion = respuesta.getContenido().substring(122, 137);
			this.digitoVerificacion = respuesta.getContenido().substring(137, 138);
			this.notaria = Integer.parseInt(respuesta.getContenido().substring(138, 141).trim());
			this.numero = respuesta.getContenido().substring(141, 159);
			// The 19-character amount is trimmed before parsing, so leading or trailing spaces are
			// tolerated.
			this.importe = new BigDecimal(respuesta.getContenido().substring(159, 178).trim());
			this.fechaAvaluo = respuesta.getContenido().substring(178, 188);
			this.escritura = respuesta.getContenido().substring(188, 203).trim();
			// The three-digit code is not trimmed, so a space inside it makes parseInt throw.
			this.codigo = Integer.parseInt(respuesta.getContenido().substring(203, 206));
		} else if ((codigo.equals("009")) && (respuesta.isTransaccionOk())) {
			// A "009" reply carries only the amount and code, at the same widths as in "007" but
			// starting at 62, and leaves the other fields unchanged.
			this.importe = new BigDecimal(respuesta.getContenido().substring(62, 81).trim());
			this.codigo = Integer.parseInt(respuesta.getContenido().substring(81, 84));
		} else {
			throw new ErrorTransaccionException(respuesta.getMensaje());
		}
	}
}
