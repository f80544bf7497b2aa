/*
 * Carries one movement's values as plain fields, each with one getter and one setter. Nothing is
 * validated or derived, so whatever a setter receives, including null, is exactly what the getter
 * returns.
 */
package com.lorvarel.dto;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Movimiento de prorratas de un inmueble (tabla MOVPRORRATA).
 */
public class MovimientoProrratasDTO {

	/**
	 * The java.sql.Date is stored and handed back as the same object, so a caller that changes it
	 * with setTime also changes this record.
	 */
	private Date fecha;
	private Timestamp fechaCreacion;
	private String fuente;
	/**
	 * The underscore stays in the accessor names: getGarantia_mov and setGarantia_mov.
	 */
	private String garantia_mov;
	private String llave;
	private String movimiento;
	private int proyecto;
	private String usuario;
	/**
	 * Held as a long, so it has no fractional part, and it reads 0 both when never set and when
	 * set to zero.
	 */
	private long valor;

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public Timestamp getFechaCreacion() {
		return fechaCreacion;
	}

	public void setFechaCreacion(Timestamp fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}

	public String getFuente() {
		return fuente;
	}

	public void setFuente(String fuente) {
		this.fuente = fuente;
	}

	public String getGarantia_mov() {
		return garantia_mov;
	}

	public void setGarantia_mov(String garantia_mov) {
		this.garantia_mov = garantia_mov;
	}

	public String getLlave() {
		return llave;
	}

	public void setLlave(String llave) {
		this.llave = llave;
	}

	public String getMovimiento() {
		return movimiento;
	}

	public void setMovimiento(String movimiento) {
		this.movimiento = movimiento;
	}

	public int getProyecto() {
		return proyecto;
	}

	public void setProyecto(int proyecto) {
		this.proyecto = proyecto;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public long getValor() {
		return valor;
	}

	public void setValor(long valor) {
		this.valor = valor;
	}
}
