/*
 * Holds one disbursement record and converts it to and from fixed-width text for MQ transactions.
 * toString writes every field except prestamo into one record, and procesaRespuesta reads most of
 * those fields back from fixed offsets in a RespuestaMQ body. procesarRespuesta and
 * procesaRespuesta both check respuesta.isError() first and raise ErrorAltamiraException with the
 * body. Replies they do not recognise become ErrorTransaccionException. getProyectoAltamira and
 * getProyectoDesembolso build zero-padded keys from the project code.
 */
package com.lorvarel.mq.dto;

import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.RespuestaMQ;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DesembolsoDTO {

	private int codigoProyecto = 0;
	private int codigoDesembolso = 0;
	private char estado = ' ';
	/**
	 * Numeric and text fields start with values toString can format before any setter or parse
	 * runs: ten-character dates, 26-character timestamps and zero amounts.
	 */
	private BigDecimal valorDesembolsado = new BigDecimal(0.);
	private String vigencia = "0001-01-01";
	private char indDesembolso = ' ';
	private BigDecimal valorSolicitadoPend = new BigDecimal(0.);
	private BigDecimal valorSolicitado = new BigDecimal(0.);
	private char tipo = ' ';
	private char infdDesmul = ' ';
	private String observaciones = "";
	private String condiciones = "";
	private String fechaAprobacion = "0001-01-01";
	private String fechaRadicacion = "0001-01-01";
	private String usucrea = "";
	private String tscrear = "0001-01-01 00:00:00.000000";
	private String usumodi = "";
	private String tsmodi = "0001-01-01 00:00:00.000000";
	/**
	 * Set only by the two response handlers and never written by toString.
	 */
	private String prestamo = "";
	/**
	 * Written as the last character of the toString record.
	 */
	private char borrar = 'N';
	
	
	
	public char getBorrar() {
		return borrar;
	}
	public void setBorrar(char borrar) {
		this.borrar = borrar;
	}
	public String getPrestamo() {
		return prestamo;
	}
	public void setPrestamo(String prestamo) {
		this.prestamo = prestamo;
	}
	public int getCodigoDesembolso() {
		return codigoDesembolso;
	}
	public void setCodigoDesembolso(int codigoDesembolso) {
		this.codigoDesembolso = codigoDesembolso;
	}
	public int getCodigoProyecto() {
		return codigoProyecto;
	}
	public void setCodigoProyecto(int codigoProyecto) {
		this.codigoProyecto = codigoProyecto;
	}
	public String getCondiciones() {
		return condiciones;
	}
	public void setCondiciones(String condiciones) {
		this.condiciones = condiciones;
	}
	public char getEstado() {
		return estado;
	}
	public void setEstado(char estado) {
		this.estado = estado;
	}
	public String getFechaAprobacion() {
		return fechaAprobacion;
	}
	public void setFechaAprobacion(String fechaAprobacion) {
		this.fechaAprobacion = fechaAprobacion;
	}
	public String getFechaRadicacion() {
		return fechaRadicacion;
	}
	public void setFechaRadicacion(String fechaRadicacion) {
		this.fechaRadicacion = fechaRadicacion;
	}
	public char getTipo() {
		return tipo;
	}
	public void setTipo(char tipo) {
		this.tipo = tipo;
	}
	public char getIndDesembolso() {
		return indDesembolso;
	}
	public void setIndDesembolso(char indDesembolso) {
		this.indDesembolso = indDesembolso;
	}
	public char getInfdDesmul() {
		return infdDesmul;
	}
	public void setInfdDesmul(char infdDesmul) {
		this.infdDesmul = infdDesmul;
	}
	public String getObservaciones() {
		return observaciones;
	}
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	
	public String getTscrear() {
		return tscrear;
	}
	public void setTscrear(String tscrear) {
		this.tscrear = tscrear;
	}
	public String getTsmodi() {
		return tsmodi;
	}
	public void setTsmodi(String tsmodi) {
		this.tsmodi = tsmodi;
	}
	public String getUsucrea() {
		return usucrea;
	}
	public void setUsucrea(String usucrea) {
		this.usucrea = usucrea;
	}
	public String getUsumodi() {
		return usumodi;
	}
	public void setUsumodi(String usumodi) {
		this.usumodi = usumodi;
	}
	public BigDecimal getValorDesembolsado() {
		return valorDesembolsado;
	}
	public void setValorDesembolsado(BigDecimal valorDesembolsado) {
		this.valorDesembolsado = valorDesembolsado;
	}
	public BigDecimal getValorSolicitado() {
		return valorSolicitado;
	}
	public void setValorSolicitado(BigDecimal valorSolicitado) {
		this.valorSolicitado = valorSolicitado;
	}
	public BigDecimal getValorSolicitadoPend() {
		return valorSolicitadoPend;
	}
	public void setValorSolicitadoPend(BigDecimal valorSolicitadoPend) {
		this.valorSolicitadoPend = valorSolicitadoPend;
	}
	public String getVigencia() {
		return vigencia;
	}
	public void setVigencia(String vigencia) {
		this.vigencia = vigencia;
	}
	
	/**
	 * Six-digit zero-padded project code followed by tipo, e.g. project 42 with tipo 'A' gives
	 * "000042A"; a code above 999999 makes the key wider than seven characters.
	 */
	public String getProyectoAltamira() {
		DecimalFormat df = new DecimalFormat("000000");
		return new StringBuffer(String.valueOf(df.format(this.codigoProyecto))).append(this.tipo).toString();
	}
	
	/**
	 * The checks run in order, so an error reply raises ErrorAltamiraException even when the code
	 * is "015".
	 */
	public void procesarRespuesta(String codigo, RespuestaMQ respuesta)
			throws ErrorTransaccionException, ErrorAltamiraException {
		if (respuesta.isError()){
			throw new ErrorAltamiraException(respuesta.getContenido());
		}
		// For "015" with a successful transaction, the 18-character loan number is taken from
		// positions 62 to 79 whatever getCodError returns.
		if (codigo.equals("015") && (respuesta.isTransaccionOk())){
			this.prestamo = respuesta.getContenido().substring(62, 80);
		} else if (respuesta.getCodError().equals("  ") && !respuesta.getContenido().trim().equals("C1UGMAC01")) {
			this.prestamo = respuesta.getContenido().substring(62, 80);
		} else if (respuesta.getCodError().equals("  ") && respuesta.getContenido().trim().equals("C1UGMAC01")) {
			// sin código de error pero con la cabecera C1UGMAC01 como único contenido: no hay datos
			throw new ErrorTransaccionException("NO SE ENCONTRO DATOS");
		} else {		
			// A non-blank error code ends up here, carrying the reply's message.
			throw new ErrorTransaccionException(respuesta.getMensaje());
		}		
			}

	/**
	 * Nine-character key of project then disbursement, e.g. 42 and 7 give "000042007".
	 */
	public String getProyectoDesembolso() {
		return (new StringBuffer(String.valueOf(formatNumero("000000", this.codigoProyecto)))
				.append(formatNumero("000", this.codigoDesembolso))).toString();
	}

	/**
	 * With the default field widths the record is 360 characters long: 9 for the key, then the
	 * state, amounts, indicators, two 100-character text blocks, dates, users, timestamps and
	 * borrar. Dates and timestamps are appended unpadded, so their set values must keep their
	 * widths. From the state onward, this layout matches the offsets procesaRespuesta reads
	 * starting at 71.
	 */
	public String toString() {
		String resultado = (new StringBuffer(String.valueOf(formatNumero("000000", this.codigoProyecto)))
				.append(formatNumero("000", this.codigoDesembolso)).append(this.estado))
						.append(formatNumero("0000000000000000", this.valorDesembolsado)).append(this.vigencia)
								.append(this.indDesembolso)
								.append(formatNumero("0000000000000000", this.valorSolicitadoPend))
								.append(formatNumero("0000000000000000", this.valorSolicitado)).append(this.tipo)
								.append(this.infdDesmul)
								.append(rellenarDato(100, this.observaciones))
								.append(rellenarDato(100, this.condiciones))
								.append(this.fechaAprobacion)
								.append(this.fechaRadicacion)
								.append(rellenarDato(8, this.usucrea))
								.append(this.tscrear)
								.append(rellenarDato(8, this.usumodi))
								.append(this.tsmodi)
								.append(this.borrar).toString();
		return resultado;
		
	}
	
	/**
	 * The mask sets a minimum number of digits, not a maximum, so a value longer than the mask
	 * widens the field, and a negative value gains a leading minus.
	 */
	private String formatNumero(String mascara, int numero) {
		DecimalFormat df = new DecimalFormat(mascara);
		return df.format(numero);
	}

	/**
	 * The mask has no fraction digits, so the amount is rounded to an integer with DecimalFormat's
	 * default half-even mode; 1500 becomes "0000000000001500".
	 */
	private String formatNumero(String mascara, BigDecimal numero) {
		DecimalFormat df = new DecimalFormat(mascara);
		return df.format(numero);
	}
	
	/**
	 * Pads on the right with spaces up to tamano, e.g. "abc" at 8 gives "abc" plus five spaces. A
	 * longer value makes limite negative, so it is returned whole, not cut.
	 */
	private String rellenarDato(int tamano, String datos) {
		String resultados =datos;
		int limite =tamano-datos.length();
		for(int i = 0; i < limite; i++)
            resultados = (new StringBuffer(String.valueOf(resultados))).append(' ').toString();
		return resultados ;
		
	}
	/**
	 * Used for codes "002" and "022". Its offsets start at 71, while procesarRespuesta reads its
	 * loan number at 62.
	 */
	public void procesaRespuesta(String codigo, RespuestaMQ respuesta)
			throws ErrorAltamiraException, ErrorTransaccionException {
		if (respuesta.isError())throw new ErrorAltamiraException(respuesta.getContenido());
		// A successful "002" reply carries the full record; a failed "002" falls through to the
		// else branch and throws there.
		if(codigo.equals("002") && respuesta.isTransaccionOk()){
			this.estado=respuesta.getContenido().charAt(71);
			// Substrings are not trimmed, so an amount field with spaces makes BigDecimal throw
			// NumberFormatException, and a body shorter than 421 characters throws
			// StringIndexOutOfBoundsException.
			this.valorDesembolsado=new BigDecimal(respuesta.getContenido().substring(72, 88));
			this.vigencia=respuesta.getContenido().substring(88, 98);
			this.indDesembolso=respuesta.getContenido().charAt(98);
			this.valorSolicitadoPend=new BigDecimal(respuesta.getContenido().substring(99, 115));
			this.valorSolicitado=new BigDecimal(respuesta.getContenido().substring(115, 131)) ;
			this.tipo=respuesta.getContenido().charAt(131);
			this.infdDesmul=respuesta.getContenido().charAt(132);
			// The 100-character text blocks keep their trailing spaces, so toString writes them
			// back unchanged.
			this.observaciones =respuesta.getContenido().substring(133, 233);
			this.condiciones=respuesta.getContenido().substring(233, 333);
			this.fechaAprobacion=respuesta.getContenido().substring(333, 343);
			this.fechaRadicacion=respuesta.getContenido().substring(343, 353);
			this.usucrea=respuesta.getContenido().substring(353, 361);
			this.tscrear=respuesta.getContenido().substring(361, 387);
			this.usumodi=respuesta.getContenido().substring(387, 395);
			this.tsmodi=respuesta.getContenido().substring(395, 421);
		} else {
			// Only a successful "022" reply yields the 18-character loan number, read from
			// positions 71 to 88.
			if (codigo.equals("022") && respuesta.isTransaccionOk()) {
				this.prestamo = respuesta.getContenido().substring(71, 89);				
			}else {
			throw new ErrorTransaccionException(respuesta.getMensaje());
			}
		}

	}

}
