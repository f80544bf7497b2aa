/*
 * Parses one fixed-width response record into typed loan fields and exposes them through getters
 * and setters. procesarRespuesta reads each field at absolute character offsets, in record order:
 * three text fields, sixteen numeric fields, a one-character flag, eight dates, then two situation
 * codes. Numeric slices become BigDecimal, all but the first after cleaning with expresion, dates
 * go through java.sql.Date.valueOf, and text is kept as sliced. The parser never touches dias and
 * enotit, so they change only through their setters.
 */
package com.lorvarel.reportesBatch.DTO;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * Holds values only: no setter checks its argument, so any value, null included, can replace a
 * parsed field.
 */
public class interfazDUGDCON4 {

	private String entiofi; //HAUST00		C	8
	private String cuenta;//HANCT00		C	10
	private String descripcion;//			C	30
	private BigDecimal tipoAplicacion;//G6210N		N	9
	private BigDecimal saldoProvisionCapital;//	N	16,2
	private BigDecimal saldoProvisionInteres;//	N	16,2
	private BigDecimal tasaEfectiva;// por 1000		N	6,4
	private BigDecimal capitalVencido;//			N	16,2
	private BigDecimal interesCorrienteVencido;//	N	16,2
	private BigDecimal capitalNoVencido;//			N	16,2
	private BigDecimal interesNovencido	;//		N	16,2
	private BigDecimal moraRecibos;//G621BN		N	16,2
	private BigDecimal moraSaldos;//G621CN			N	16,2
	private BigDecimal gastosVencidos;//G621DN		N	16,2
	private BigDecimal importeConcedido	;//		N	16,2
	/**
	 * Read straight from its own slice of the record; the code never recomputes it from the
	 * component amounts named in the trailing note.
	 */
	private BigDecimal totalDeudaVencida;//		N	16,2 ci + ii + mr + ms + gv
	private BigDecimal saldoReal; //saldo deudor	N	16,2
	private BigDecimal acumuladoImpago;//			N	16,2
	private BigDecimal saldoTeorico;//				N	16,2		
	private String indicadorUVR	;       //G621EA		C	1
	private Date fechaProLiq;//			C	10
	private Date fechaFormalizacion;//			C	10
	private Date fechAprobacion;//			C	10
	private Date fechSolicitud;//			C	10
	private Date fechUltimaliq;//			C	10
	private Date fechSituaObjetiva;//			C	10
	private Date fechVenciInteres;//			C	10
	private Date fechSitua;//G621AA			C	10
	private String situaPres	;//DBG621AB	C	1
	private String sitDeudaObjetiva;//		C	2
	/**
	 * Stays null until setDias is called.
	 */
	private String dias;//No viene en la respuesta del mq	C	2
	/**
	 * Stays null until setEnotit is called.
	 */
	private String enotit;//DBG621AC	C	2
	/**
	 * Regex character class matching every character that is not a digit or a dot; replaceAll with
	 * it deletes spaces, commas, signs and letters from an amount slice before parsing.
	 */
	private String expresion="[^0-9.]";
	       
	
	/**
	 * Needs respuesta at least 371 characters long, since the last read is substring(369, 371).
	 * Fields are assigned one by one, so a slice past the end or one that fails to parse throws
	 * midway and leaves earlier fields already overwritten. A null respuesta throws on the first
	 * substring, before anything is set.
	 */
	public void procesarRespuesta(String respuesta) {

		// Text slices are stored untrimmed, so entiofi keeps exactly 8 characters, cuenta 10 and
		// descripcion 30, padding included.
		this.entiofi = respuesta.substring(0, 8);//HAUST00		C	8
		this.cuenta = respuesta.substring(8, 18);//HANCT00		C	10
		this.descripcion = respuesta.substring(18, 48);//			C	30
		
		//valores numéricos
		this.tipoAplicacion = new BigDecimal(respuesta.substring(48, 57));//G6210N		N	9
		// Unlike tipoAplicacion, which must already be a valid 9-character number, each amount is
		// a 16-character slice trimmed and then stripped with expresion. For example "
		// 12,345.67 " becomes "12345.67", giving 12345.67 with scale 2. A slice with no digits
		// strips to an empty string, which BigDecimal rejects with NumberFormatException.
		this.saldoProvisionCapital = new BigDecimal(respuesta.substring(57, 73).trim().replaceAll(expresion, ""));//	N	16,2
		this.saldoProvisionInteres = new BigDecimal(respuesta.substring(73, 89).trim().replaceAll(expresion, ""));//	N	16,2
		// Builds the rate from two 3-character slices joined by a dot. Characters 89-91 "012" and
		// 92-94 "345" give "012.345", parsed as 12.345. Each half is trimmed before the join, so
		// an all-blank pair reduces to "." and BigDecimal rejects it.
		this.tasaEfectiva = new BigDecimal(
				 new StringBuffer(String.valueOf(respuesta.substring(89, 92).trim()))
				    .append(".")
				    .append(respuesta.substring(92, 95).trim())
				    .toString()
				    .replaceAll(expresion, "") );	// por 1000	N	6,4
		this.capitalVencido = new BigDecimal(respuesta.substring(95, 111).trim().replaceAll(expresion, ""));//			N	16,2
		this.interesCorrienteVencido = new BigDecimal(respuesta.substring(111, 127).trim().replaceAll(expresion, ""));//	N	16,2
		this.capitalNoVencido = new BigDecimal(respuesta.substring(127, 143).trim().replaceAll(expresion, ""));//			N	16,2
		this.interesNovencido = new BigDecimal(respuesta.substring(143, 159).trim().replaceAll(expresion, ""));//		N	16,2
		this.moraRecibos = new BigDecimal(respuesta.substring(159, 175).trim().replaceAll(expresion, ""));//G621BN		N	16,2
		this.moraSaldos = new BigDecimal(respuesta.substring(175, 191).trim().replaceAll(expresion, ""));//G621CN			N	16,2
		this.gastosVencidos = new BigDecimal(respuesta.substring(191, 207).trim().replaceAll(expresion, ""));//G621DN		N	16,2
		this.importeConcedido = new BigDecimal(respuesta.substring(207, 223).trim().replaceAll(expresion, ""));//		N	16,2
		this.totalDeudaVencida = new BigDecimal(respuesta.substring(223, 239).trim().replaceAll(expresion, ""));//		N	16,2 ci + ii + mr + ms + gv
		this.saldoReal = new BigDecimal(respuesta.substring(239, 255).trim().replaceAll(expresion, ""));//  saldo deudor N	16,2
		this.acumuladoImpago = new BigDecimal(respuesta.substring(255, 271).trim().replaceAll(expresion, ""));//			N	16,2
		this.saldoTeorico = new BigDecimal(respuesta.substring(271, 287).trim().replaceAll(expresion, ""));//				N	16,2		
		// Trimmed, so a blank flag is stored as an empty string rather than a space.
		this.indicadorUVR = respuesta.substring(287, 288).trim();   // G621EA  C	1
		
		//fechas
		this.fechaProLiq = Date.valueOf(respuesta.substring(288, 298).trim());//    	C	10
		// Like the date above, each 10-character slice must trim to yyyy-[m]m-[d]d for
		// Date.valueOf. Any other form, including an all-blank slice, throws
		// IllegalArgumentException.
		this.fechaFormalizacion = Date.valueOf(respuesta.substring(298, 308).trim());//		C	10
		this.fechAprobacion = Date.valueOf(respuesta.substring(308, 318).trim());//			C	10
		this.fechSolicitud = Date.valueOf(respuesta.substring(318, 328).trim());//			C	10
		this.fechUltimaliq = Date.valueOf(respuesta.substring(328, 338).trim());//			C	10
		this.fechSituaObjetiva = Date.valueOf(respuesta.substring(338, 348).trim());//		C	10
		this.fechVenciInteres = Date.valueOf(respuesta.substring(348, 358).trim());//		C	10
		this.fechSitua = Date.valueOf(respuesta.substring(358, 368).trim());//G621AA			C	10 FECHA DE SITUACIÓN O FECHA DE VALOR
		
		// Neither this code nor sitDeudaObjetiva is trimmed, so blank codes stay as one and two
		// spaces, unlike indicadorUVR.
		this.situaPres	= respuesta.substring(368, 369);//DBG621AB			C	1		
		// Nothing after offset 371 is read, so trailing characters are ignored.
		this.sitDeudaObjetiva = respuesta.substring(369, 371);//			C	2
	}	
	
	/**
	 * Getters hand back the stored objects and setters replace them, with nothing re-derived from
	 * the record.
	 */
	public BigDecimal getAcumuladoImpago() {
		return acumuladoImpago;
	}
	public void setAcumuladoImpago	(BigDecimal acumuladoImpago) {
		this.acumuladoImpago = acumuladoImpago;
	}
	public BigDecimal getCapitalNoVencido() {
		return capitalNoVencido;
	}
	public void setCapitalNoVencido(BigDecimal capitalNoVencido) {
		this.capitalNoVencido = capitalNoVencido;
	}
	public BigDecimal getCapitalVencido() {
		return capitalVencido;
	}
	public void setCapitalVencido(BigDecimal capitalVencido) {
		this.capitalVencido = capitalVencido;
	}
	public String getCuenta() {
		return cuenta;
	}
	public void setCuenta(String cuenta) {
		this.cuenta = cuenta;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getDias() {
		return dias;
	}
	public void setDias(String dias) {
		this.dias = dias;
	}
	public String getEnotit() {
		return enotit;
	}
	public void setEnotit(String enotit) {
		this.enotit = enotit;
	}
	public String getEntiofi() {
		return entiofi;
	}
	public void setEntiofi(String entiofi) {
		this.entiofi = entiofi;
	}
	public Date getFechaFormalizacion() {
		return fechaFormalizacion;
	}
	public void setFechaFormalizacion(Date fechaFormalizacion) {
		this.fechaFormalizacion = fechaFormalizacion;
	}
	public Date getFechAprobacion() {
		return fechAprobacion;
	}
	public void setFechAprobacion(Date fechAprobacion) {
		this.fechAprobacion = fechAprobacion;
	}
	public Date getFechaProLiq() {
		return fechaProLiq;
	}
	public void setFechaProLiq(Date fechaProLiq) {
		this.fechaProLiq = fechaProLiq;
	}
	public Date getFechSitua() {
		return fechSitua;
	}
	public void setFechSitua(Date fechSitua) {
		this.fechSitua = fechSitua;
	}
	public Date getFechSituaObjetiva() {
		return fechSituaObjetiva;
	}
	public void setFechSituaObjetiva(Date fechSituaObjetiva) {
		this.fechSituaObjetiva = fechSituaObjetiva;
	}
	public Date getFechSolicitud() {
		return fechSolicitud;
	}
	public void setFechSolicitud(Date fechSolicitud) {
		this.fechSolicitud = fechSolicitud;
	}
	public Date getFechUltimaliq() {
		return fechUltimaliq;
	}
	public void setFechUltimaliq(Date fechUltimaliq) {
		this.fechUltimaliq = fechUltimaliq;
	}
	public Date getFechVenciInteres() {
		return fechVenciInteres;
	}
	public void setFechVenciInteres(Date fechVenciInteres) {
		this.fechVenciInteres = fechVenciInteres;
	}
	public BigDecimal getGastosVencidos() {
		return gastosVencidos;
	}
	public void setGastosVencidos(BigDecimal gastosVencidos) {
		this.gastosVencidos = gastosVencidos;
	}
	public BigDecimal getImporteConcedido() {
		return importeConcedido;
	}
	public void setImporteConcedido(BigDecimal importeConcedido) {
		this.importeConcedido = importeConcedido;
	}
	public String getIndicadorUVR() {
		return indicadorUVR;
	}
	public void setIndicadorUVR(String indicadorUVR) {
		this.indicadorUVR = indicadorUVR;
	}
	public BigDecimal getInteresCorrienteVencido() {
		return interesCorrienteVencido;
	}
	public void setInteresCorrienteVencido(BigDecimal interesCorrienteVencido) {
		this.interesCorrienteVencido = interesCorrienteVencido;
	}
	public BigDecimal getInteresNovencido() {
		return interesNovencido;
	}
	public void setInteresNovencido(BigDecimal interesNovencido) {
		this.interesNovencido = interesNovencido;
	}
	public BigDecimal getMoraRecibos() {
		return moraRecibos;
	}
	public void setMoraRecibos(BigDecimal moraRecibos) {
		this.moraRecibos = moraRecibos;
	}
	public BigDecimal getMoraSaldos() {
		return moraSaldos;
	}
	public void setMoraSaldos(BigDecimal moraSaldos) {
		this.moraSaldos = moraSaldos;
	}
	public BigDecimal getSaldoProvisionCapital() {
		return saldoProvisionCapital;
	}
	public void setSaldoProvisionCapital(BigDecimal saldoProvisionCapital) {
		this.saldoProvisionCapital = saldoProvisionCapital;
	}
	public BigDecimal getSaldoProvisionInteres() {
		return saldoProvisionInteres;
	}
	public void setSaldoProvisionInteres(BigDecimal saldoProvisionInteres) {
		this.saldoProvisionInteres = saldoProvisionInteres;
	}
	public BigDecimal getSaldoReal() {
		return saldoReal;
	}
	public void setSaldoReal(BigDecimal saldoReal) {
		this.saldoReal = saldoReal;
	}
	public BigDecimal getSaldoTeorico() {
		return saldoTeorico;
	}
	public void setSaldoTeorico(BigDecimal saldoTeorico) {
		this.saldoTeorico = saldoTeorico;
	}
	public String getSitDeudaObjetiva() {
		return sitDeudaObjetiva;
	}
	public void setSitDeudaObjetiva(String sitDeudaObjetiva) {
		this.sitDeudaObjetiva = sitDeudaObjetiva;
	}
	public String getSituaPres() {
		return situaPres;
	}
	public void setSituaPres(String situaPres) {
		this.situaPres = situaPres;
	}
	/**
	 * Returns the dotted value built from the two rate slices, for example 12.345, unless a setter
	 * replaced it.
	 */
	public BigDecimal getTasaEfectiva() {
		return tasaEfectiva;
	}
	public void setTasaEfectiva(BigDecimal tasaEfectiva) {
		this.tasaEfectiva = tasaEfectiva;
	}
	public BigDecimal getTipoAplicacion() {
		return tipoAplicacion;
	}
	public void setTipoAplicacion(BigDecimal tipoAplicacion) {
		this.tipoAplicacion = tipoAplicacion;
	}
	public BigDecimal getTotalDeudaVencida() {
		return totalDeudaVencida;
	}
	public void setTotalDeudaVencida(BigDecimal totalDeudaVencida) {
		this.totalDeudaVencida = totalDeudaVencida;
	}
	
	
}
