/*
 * Splits the first 16 characters of a response into four 4-character codes, stored in order as
 * oficina, banca, territorial and centro through the setters. Both parsing methods run the same
 * steps. Input shorter than 16 characters throws StringIndexOutOfBoundsException, and anything
 * past offset 16 is ignored.
 */
package com.lorvarel.reportesBatch.DTO;

import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;

public class interfazDUGDCON5 {

	private String banca;
	private String centro;
	private String oficina;
	private String territorial;
	
	public String getBanca() {
		return banca;
	}
	public void setBanca(String banca) {
		this.banca = banca;
	}
	public String getCentro() {
		return centro;
	}
	public void setCentro(String centro) {
		this.centro = centro;
	}
	public String getOficina() {
		return oficina;
	}
	public void setOficina(String oficina) {
		this.oficina = oficina;
	}
	public String getTerritorial() {
		return territorial;
	}
	public void setTerritorial(String territorial) {
		this.territorial = territorial;
	}
	
	/**
	 * Same body as procesarRespuesta below. Neither body throws the declared checked exceptions,
	 * but callers must still handle them.
	 */
	public void procesaRespuesta(String respuesta) throws ErrorAltamiraException, ErrorTransaccionException{
		this.setOficina(respuesta.substring(0, 4));
		this.setBanca(respuesta.substring(4, 8));
		this.setTerritorial(respuesta.substring(8, 12));
		this.setCentro(respuesta.substring(12, 16));
	}
	
	
	public void procesarRespuesta(String respuesta) throws ErrorAltamiraException, ErrorTransaccionException{
		this.setOficina(respuesta.substring(0, 4));
		this.setBanca(respuesta.substring(4, 8));
		this.setTerritorial(respuesta.substring(8, 12));
		this.setCentro(respuesta.substring(12, 16));
	}
}
