package com.lorvarel.dto;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Plain data holder for one request detail of a project. It performs no checks, so every field
 * keeps whatever the caller sets, including null for the BigDecimal, Date and Timestamp fields.
 */
public class detalleSolicitudDTO {
	private int codigoproyecto;
	private int codigosolicitud;
        private String tipoSolicitud;
        /**
         * The requested, approved and disbursed amounts are kept as separate BigDecimal values.
         * Nothing in this class relates them to each other.
         */
        private BigDecimal valorSolicitada;
	private BigDecimal valorAprobado;
	private BigDecimal valorDesembolsado;
        private Date vigencia;
	/**
	 * Both indicators are plain ints that default to 0. This class gives no meaning to any other
	 * value.
	 */
	private int indicaModificado;
	private int indicaDesembolso;
	private String usuarioCrea;
	/**
	 * creacion and modificacion are Timestamps, while vigencia is a date-only java.sql.Date.
	 */
	private Timestamp creacion;
	private String usuarioModi;
	private Timestamp modificacion;
	/**
	 * @return Returns the codigoproyecto.
	 */
	public int getCodigoproyecto() {
		return codigoproyecto;
	}
	/**
	 * @param codigoproyecto The codigoproyecto to set.
	 */
	public void setCodigoproyecto(int codigoproyecto) {
		this.codigoproyecto = codigoproyecto;
	}
        /**
	 * @return Returns the codigosolicitud.
	 */
	public int getCodigosolicitud() {
		return codigosolicitud;
	}
	/**
	 * @param codigosolicitud The codigosolicitud to set.
	 */
	public void setCodigosolicitud(int codigosolicitud) {
		this.codigosolicitud = codigosolicitud;
	}
	/**
	 * @return Returns the creacion.
	 */
	public Timestamp getCreacion() {
		return creacion;
	}
	/**
	 * @param creacion The creacion to set.
	 */
	public void setCreacion(Timestamp creacion) {
		this.creacion = creacion;
	}
	/**
	 * @return Returns the indicaDesembolso.
	 */
	public int getIndicaDesembolso() {
		return indicaDesembolso;
	}
	/**
	 * @param indicaDesembolso The indicaDesembolso to set.
	 */
	public void setIndicaDesembolso(int indicaDesembolso) {
		this.indicaDesembolso = indicaDesembolso;
	}
	/**
	 * @return Returns the indicaModificado.
	 */
	public int getIndicaModificado() {
		return indicaModificado;
	}
	/**
	 * @param indicaModificado The indicaModificado to set.
	 */
	public void setIndicaModificado(int indicaModificado) {
		this.indicaModificado = indicaModificado;
	}
	/**
	 * @return Returns the modificacion.
	 */
	public Timestamp getModificacion() {
		return modificacion;
	}
	/**
	 * @param modificacion The modificacion to set.
	 */
	public void setModificacion(Timestamp modificacion) {
		this.modificacion = modificacion;
	}
	/**
	 * @return Returns the tipoSolicitud.
	 */
	public String getTipoSolicitud() {
		return tipoSolicitud;
	}
	/**
	 * @param tipoSolicitud The tipoSolicitud to set.
	 */
	public void setTipoSolicitud(String tipoSolicitud) {
		this.tipoSolicitud = tipoSolicitud;
	}
	/**
	 * @return Returns the usuarioCrea.
	 */
	public String getUsuarioCrea() {
		return usuarioCrea;
	}
	/**
	 * @param usuarioCrea The usuarioCrea to set.
	 */
	public void setUsuarioCrea(String usuarioCrea) {
		this.usuarioCrea = usuarioCrea;
	}
	/**
	 * @return Returns the usuarioModi.
	 */
	public String getUsuarioModi() {
		return usuarioModi;
	}
	/**
	 * @param usuarioModi The usuarioModi to set.
	 */
	public void setUsuarioModi(String usuarioModi) {
		this.usuarioModi = usuarioModi;
	}
	/**
	 * @return Returns the valorAprobado.
	 */
	public BigDecimal getValorAprobado() {
		return valorAprobado;
	}
	/**
	 * @param valorAprovado The valorAprovado to set.
	 */
	public void setValorAprobado(BigDecimal valorAprovado) {
		// The parameter is spelled differently from the field, but the value is stored in
		// valorAprobado.
		this.valorAprobado = valorAprovado;
	}
	/**
	 * @return Returns the valorSolicitada.
	 */
	public BigDecimal getValorSolicitada() {
		return valorSolicitada;
	}
	/**
	 * @param valorSolicitada The valorSolicitada to set.
	 */
	public void setValorSolicitada(BigDecimal valorSolicitada) {
		this.valorSolicitada = valorSolicitada;
	}
	/**
	 * @return Returns the vigencia.
	 */
	public Date getVigencia() {
		return vigencia;
	}
	/**
	 * @param vigencia The vigencia to set.
	 */
	public void setVigencia(Date vigencia) {
		this.vigencia = vigencia;
	}
        /**
	 * @return Returns the valorDesembolsado.
	 */
	public BigDecimal getValorDesembolsado() {
		return valorDesembolsado;
	}
	/**
	 * @param valorDesembolsado The valorDesembolsado to set.
	 */
	public void setValorDesembolsado(BigDecimal valorDesembolsado) {
		this.valorDesembolsado = valorDesembolsado;
	}
	
}
