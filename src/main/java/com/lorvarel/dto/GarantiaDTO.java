package com.lorvarel.dto;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * No initial values beyond Java's own defaults: object fields start null and int fields start at
 * 0. Check avaluoLote and importeGarantia for null before doing arithmetic with them, unlike the
 * zero-initialised amounts in DatosPrestamoDTO.
 */
public class GarantiaDTO{

	private int CodigoProyecto;

	private String numeroGarantia;

	private String numeroMatricula;

	private int indicaPrincipal;
	
	private BigDecimal avaluoLote;

	private BigDecimal importeGarantia;

	private String CodigoPerito = null;

	private String UsuarioCrea;

	/**
	 * FechaCrea and FechaModificacion are mutable Timestamps that are stored and returned by
	 * reference, not copied. A caller that changes one changes this object.
	 */
	private Timestamp FechaCrea;

	private String UsuarioModifica;

	private Timestamp FechaModificacion;
	
	private java.sql.Date fechaAvaluo;
	private int codigo;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	

	/**
	 * Método accesor para avaluoLote.
	 * @return avaluoLote
	 */
	public BigDecimal getAvaluoLote() {
		return avaluoLote;
	}	
	/**
	 * Método setter para avaluoLote.
	 * @param avaluoLote
	 */
	public void setAvaluoLote(BigDecimal avaluoLote) {
		this.avaluoLote = avaluoLote;
	}
	/**
	 * Método accesor para CodigoPerito.
	 * @return CodigoPerito
	 */
	public String getCodigoPerito() {
		return CodigoPerito;
	}
	/**
	 * Método setter para CodigoPerito.
	 * @param codigoPerito
	 */
	public void setCodigoPerito(String codigoPerito) {
		// Several field names here start with a capital letter, but the accessors still follow the
		// getX/setX form that bean-property lookup relies on.
		CodigoPerito = codigoPerito;
	}
	/**
	 * Método accesor para CodigoProyecto.
	 * @return CodigoProyecto
	 */
	public int getCodigoProyecto() {
		return CodigoProyecto;
	}
	/**
	 * Método setter para CodigoProyecto.
	 * @param codigoProyecto
	 */
	public void setCodigoProyecto(int codigoProyecto) {
		CodigoProyecto = codigoProyecto;
	}
	/**
	 * Método accesor para FechaCrea.
	 * @return FechaCrea
	 */
	public Timestamp getFechaCrea() {
		return FechaCrea;
	}
	/**
	 * Método setter para FechaCrea.
	 * @param fechaCrea
	 */
	public void setFechaCrea(Timestamp fechaCrea) {
		FechaCrea = fechaCrea;
	}
	/**
	 * Método accesor para FechaModificacion.
	 * @return FechaModificacion
	 */
	public Timestamp getFechaModificacion() {
		return FechaModificacion;
	}
	/**
	 * Método setter para FechaModificacion.
	 * @param fechaModificacion
	 */
	public void setFechaModificacion(Timestamp fechaModificacion) {
		FechaModificacion = fechaModificacion;
	}
	/**
	 * Método accesor para importeGarantia.
	 * @return importeGarantia
	 */
	public BigDecimal getImporteGarantia() {
		return importeGarantia;
	}
	/**
	 * Método setter para importeGarantia.
	 * @param importeGarantia
	 */
	public void setImporteGarantia(BigDecimal importeGarantia) {
		this.importeGarantia = importeGarantia;
	}
	/**
	 * Método accesor para indicaPrincipal.
	 * @return indicaPrincipal
	 */
	public int getIndicaPrincipal() {
		return indicaPrincipal;
	}
	/**
	 * Método setter para indicaPrincipal.
	 * @param indicaPrincipal
	 */
	public void setIndicaPrincipal(int indicaPrincipal) {
		this.indicaPrincipal = indicaPrincipal;
	}
	/**
	 * Método accesor para numeroGarantia.
	 * @return numeroGarantia
	 */
	public String getNumeroGarantia() {
		return numeroGarantia;
	}
	/**
	 * Método setter para numeroGarantia.
	 * @param numeroGarantia
	 */
	public void setNumeroGarantia(String numeroGarantia) {
		this.numeroGarantia = numeroGarantia;
	}
	/**
	 * Método accesor para numeroMatricula.
	 * @return numeroMatricula
	 */
	public String getNumeroMatricula() {
		return numeroMatricula;
	}
	/**
	 * Método setter para numeroMatricula.
	 * @param numeroMatricula
	 */
	public void setNumeroMatricula(String numeroMatricula) {
		this.numeroMatricula = numeroMatricula;
	}
	/**
	 * Método accesor para UsuarioCrea.
	 * @return UsuarioCrea
	 */
	public String getUsuarioCrea() {
		return UsuarioCrea;
	}
	/**
	 * Método setter para UsuarioCrea.
	 * @param usuarioCrea
	 */
	public void setUsuarioCrea(String usuarioCrea) {
		UsuarioCrea = usuarioCrea;
	}
	/**
	 * Método accesor para UsuarioModifica.
	 * @return UsuarioModifica
	 */
	public String getUsuarioModifica() {
		return UsuarioModifica;
	}
	/**
	 * Método setter para UsuarioModifica.
	 * @param usuarioModifica
	 */
	public void setUsuarioModifica(String usuarioModifica) {
		UsuarioModifica = usuarioModifica;
	}

	/**
	 * @return Returns the fechaAvaluo.
	 */
	public java.sql.Date getFechaAvaluo() {
		return fechaAvaluo;
	}

	/**
	 * @param fechaAvaluo
	 *            The fechaAvaluo to set.
	 */
	public void setFechaAvaluo(java.sql.Date fechaAvaluo) {
		// Stores the mutable java.sql.Date by reference. Later changes made by the caller to that
		// object show up here.
		this.fechaAvaluo = fechaAvaluo;
	}
	

}
