/*
 * Parses one short fixed-width line into four values: a 6-column numeric code, then a 25-column
 * and a 2-column text slice, then 18 columns of text. Each text value is trimmed.
 */
package com.lorvarel.reportesBatch.DTO;

public class interfazDUGDCON2 {
	private int codigoProyecto;
	private String estado;
	private String numero;
	private String numeroInmu;
	
	public int getCodigoProyecto() {
		return codigoProyecto;
	}

	public void setCodigoProyecto(int codigoProyecto) {
		this.codigoProyecto = codigoProyecto;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getNumeroInmu() {
		return numeroInmu;
	}

	public void setNumeroInmu(String numeroInmu) {
		this.numeroInmu = numeroInmu;
	}

	public void procesarRespuesta (String linea) {
		// Pads the line with spaces so that shorter lines still reach column 51; missing trailing
		// text then trims to an empty string. The first six columns must still hold a number.
		linea = new StringBuffer().append(linea).append("                                                                            ").toString();
		codigoProyecto = Integer.parseInt(linea.substring(0,6).trim());
		numeroInmu = linea.substring(6,31).trim();
		estado = linea.substring(31,33).trim();
		numero = linea.substring(33,51).trim();
	}

}
