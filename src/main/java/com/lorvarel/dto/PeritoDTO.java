/*
 * Holds one perito's values in plain fields with a getter and setter each, with no checks. The two
 * audit pairs, created and modified, are set independently of each other.
 */
package com.lorvarel.dto;

import java.sql.Timestamp;

/**
 * Datos de un perito (tabla PERITO).
 */
public class PeritoDTO {

	/**
	 * A primitive boolean that is false until set, so its getter is isActivo under the JavaBeans
	 * rule for primitive booleans.
	 */
	private boolean activo;
	private int codigo;
	/**
	 * Each timestamp and its user String are filled by separate setters, and nothing here keeps
	 * them in step.
	 */
	private Timestamp creado;
	private String creador;
	private Timestamp modificado;
	private String modificador;
	private String nombre;

	public boolean isActivo() {
		return activo;
	}

	public void setActivo(boolean activo) {
		this.activo = activo;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public Timestamp getCreado() {
		return creado;
	}

	public void setCreado(Timestamp creado) {
		this.creado = creado;
	}

	public String getCreador() {
		return creador;
	}

	public void setCreador(String creador) {
		this.creador = creador;
	}

	public Timestamp getModificado() {
		return modificado;
	}

	public void setModificado(Timestamp modificado) {
		this.modificado = modificado;
	}

	public String getModificador() {
		return modificador;
	}

	public void setModificador(String modificador) {
		this.modificador = modificador;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
