/*
 * Carries a project code together with a number and an amount, through plain getters and setters
 * that do no checks.
 */
package com.lorvarel.dto;

public class OtraGarantiaDTO {
	
	private int codigoProyecto;
	private String numeroOG;
	/**
	 * Held as a long, so the amount has no fractional part.
	 */
	private long importeOG;

	public int getCodigoProyecto() {
		return codigoProyecto;
	}
	public void setCodigoProyecto(int codigoProyecto) {
		this.codigoProyecto = codigoProyecto;
	}
	
	public long getImporteOG() {
		return importeOG;
	}
	public void setImporteOG(long importeOG) {
		this.importeOG = importeOG;
	}
	
	public String getNumeroOG() {
		return numeroOG;
	}
	public void setNumeroOG(String numeroOG) {
		this.numeroOG = numeroOG;
	}
	
	

}
