/*
 * Holds one row of project, property-registration, address, amount and appraisal-date values as
 * plain fields with getters and setters. The appraisal date is kept only as text, so callers may
 * set it from a java.sql.Date, which is formatted, or from a ready string.
 */
package com.lorvarel.dto;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class ConsultaGarantiaDTO {
	private int codigoProyecto=0;
	private String numeroAltamira=null;
	private String codigoGarantia=null;
	private String matriculaInmobiliario=null;
	private String direccion=null;
	private long importe=0;
	/**
	 * Null until one of the two setFechaAvaluo overloads runs.
	 */
	private String fechaAvaluo=null;
	public String getCodigoGarantia() {
		return codigoGarantia;
	}
	public void setCodigoGarantia(String codigoGarantia) {
		this.codigoGarantia = codigoGarantia;
	}
	public int getCodigoProyecto() {
		return codigoProyecto;
	}
	public void setCodigoProyecto(int codigoProyecto) {
		this.codigoProyecto = codigoProyecto;
	}
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public String getFechaAvaluo() {
		return fechaAvaluo;
	}
	/**
	 * The yyyy-MM-dd pattern gives a four-digit year, two-digit month and two-digit day joined by
	 * hyphens. A null date stores an empty string rather than null.
	 */
	public void setFechaAvaluo(Date fechaAvaluo) {
		if(fechaAvaluo!=null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            this.fechaAvaluo=sdf.format(fechaAvaluo);	
		}else{
			this.fechaAvaluo="";
		}
		
	}
	
	/**
	 * Stores the text unchanged, with no format check. A null here stays null, unlike the Date
	 * overload.
	 */
	public void setFechaAvaluo(String fechaAvaluo) {
		this.fechaAvaluo = fechaAvaluo;
	}
	public long getImporte() {
		return importe;
	}
	public void setImporte(long importe) {
		this.importe = importe;
	}
	public String getMatriculaInmobiliario() {
		return matriculaInmobiliario;
	}
	public void setMatriculaInmobiliario(String matriculaInmobiliario) {
		this.matriculaInmobiliario = matriculaInmobiliario;
	}
	public String getNumeroAltamira() {
		return numeroAltamira;
	}
	public void setNumeroAltamira(String numeroAltamira) {
		this.numeroAltamira = numeroAltamira;
	}
	
}
