/*
 * Holds a branch's number, name and grouping codes. The number is set directly, while the name
 * comes from a 008 response and territorial, banca and zona come from a 013 response. Two
 * formatters turn the number into a four-digit string, one of them preceded by the fixed entidad
 * value.
 */
package com.lorvarel.mq.dto;

import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.RespuestaMQ;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SucursalDTO {
	/**
	 * entidad is private and has no setter, so getEntidadSucursalAltamira always starts with this
	 * value.
	 */
	private String entidad="0013";
	private int numero;
	private String nombre;
	private String territorial="";
	private String banca="";
	private String zona="";
	
	
	public String getBanca() {
		return banca;
	}
	public void setBanca(String banca) {
		this.banca = banca;
	}
	public String getTerritorial() {
		return territorial;
	}
	public void setTerritorial(String territorial) {
		this.territorial = territorial;
	}
	public String getZona() {
		return zona;
	}
	public void setZona(String zona) {
		this.zona = zona;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public int getNumero() {
		return numero;
	}
	public void setNumero(int numero) {
		this.numero = numero;
	}
	/**
	 * Zero-pads to at least four digits, so numero 25 gives "0025".
	 */
	public String getSucursalAltamira(){
		NumberFormat nf=new DecimalFormat("0000");
		return nf.format(this.numero);
	}
	
	/**
	 * Appends the padded number to entidad, so numero 25 gives entidad followed by "0025".
	 */
	public String getEntidadSucursalAltamira(){
		NumberFormat nf=new DecimalFormat("0000");
		return new StringBuffer(String.valueOf(this.entidad)).append(nf.format(this.numero)).toString();
	}
	public void procesaRespuesta(String codigo,RespuestaMQ respuesta)throws ErrorAltamiraException,ErrorTransaccionException{
		if (respuesta.isError()){
			throw new ErrorAltamiraException(respuesta.getContenido());
		}
		// 008 fills nombre from 40 characters at 62–102. 013 fills three four-character codes at
		// 62–66, 66–70 and 70–74. Any other code, or a non-ok result, raises
		// ErrorTransaccionException.
		if (codigo.equals("008") && respuesta.isTransaccionOk()){
			nombre=respuesta.getContenido().substring(62,102).trim();
		}else if (codigo.equals("013") && respuesta.isTransaccionOk()){
			territorial=respuesta.getContenido().substring(62,66).trim();
			banca=respuesta.getContenido().substring(66,70).trim();
			zona=respuesta.getContenido().substring(70,74).trim();
		}else{
			throw new ErrorTransaccionException(respuesta.getMensaje());
		}
	}
}
