/*
 * Turns one fixed-width text line into a record of loan values: procesarRespuesta cuts the line at
 * hard-coded columns up to column 546 and converts each slice to a String, BigDecimal, int or
 * java.sql.Date. Amount slices are first stripped with the pattern held in the expresion field.
 * Changing that pattern through setExpresion therefore changes how every later line is read. The
 * getters and setters only expose or replace the parsed values. No field holds line data until
 * procesarRespuesta runs, and a short or malformed line stops it with a runtime exception after
 * the fields before the bad slice have already been overwritten.
 */
package com.lorvarel.reportesBatch.DTO;

import java.math.BigDecimal;
import java.sql.Date;

public class interfazDUGDCON1 {
	private  String entiofi;
	private  String  cuenta;
	private  String    descripcion;
	/**
	 * Built from two digit groups joined with a dot rather than read as one number (see
	 * procesarRespuesta).
	 */
	private  BigDecimal  tipoAplicacion;
	private BigDecimal    saldoProvisionCapital;
	private BigDecimal    saldoProvisionInteres;
	/**
	 * Stored already divided by 100 and cut to two decimals, not as the raw slice.
	 */
	private BigDecimal  tasaEfectiva;
	private BigDecimal    capitalVencido;
	private BigDecimal    interesCorrienteVencido;
	private BigDecimal    capitalNoVencido;
	private BigDecimal    interesNovencido;
	private BigDecimal    moraRecibos;
	private BigDecimal    moraSaldos;
	private BigDecimal    gastosVencidos;
	private BigDecimal    importeConcedido;
	private BigDecimal    totalDeudaVencida;
	private BigDecimal    saldoReal;
	private BigDecimal    acumuladoImpago;
	private BigDecimal    saldoTeorico;
	private String    indicadorUVR;
	private Date    fechaProLiq;
	private Date    fechaFormalizacion;
	private Date    fechAprobacion;
	private Date    fechSolicitud;
	private Date    fechUltimaliq;
	private Date    fechSituaObjetiva;
	private Date    fechVenciInteres;
	private Date    fechSitua;
	private String    situaPres;
	private String    sitDeudaObjetiva;
	private String    dias;
	private String    enotit;
	/**
	 * Parsed with no trimming and no blank default, unlike codMPC and codDesembolso.
	 */
	private int    numero_prorrogas;
	private Date    pro1;
	private Date    pro2;
	private Date    pro3;
	private Date    pro4;
	private Date    pro5;
	private Date    pro6;
	private Date    pro7;
	private Date    pro8;
	private Date    pro9;
	private Date    pro10;
	private int    codMPC;
	private int    codDesembolso;
	private String    tipoCredito;
	private BigDecimal    abonoInteres;
	private BigDecimal    abonoCapital;
	private BigDecimal    abonoMora;
	/**
	 * Keeps only digits and the dot, so a slice such as "  1,234.50 " becomes "1234.50" before
	 * BigDecimal parses it; a slice with no digits becomes the empty string, which BigDecimal
	 * rejects with NumberFormatException.
	 */
	private String expresion = "[^0-9.]";
	
	/**
	 * Requires a line of at least 546 characters, or substring throws
	 * StringIndexOutOfBoundsException. Slices are read strictly left to right in column order, and
	 * each call overwrites every field, so one instance can be reused line after line.
	 */
	public void procesarRespuesta (String linea) {
		// The text slices entiofi, cuenta and descripcion keep their padding because they are not
		// trimmed, so an 8-character entiofi stays 8 characters even if partly blank.
		entiofi	=	linea.substring(0,8);								//8
		cuenta	=	linea.substring(8,18);								//10
		descripcion	=	linea.substring(18,48);							//30
		// Joins the 3 characters at columns 48 to 51 and the 5 at 51 to 56 with a dot, without
		// trimming or filtering. For example, "012" and "50000" give 12.50000, while a space in
		// either part makes the BigDecimal constructor throw.
		tipoAplicacion	=	new BigDecimal(new StringBuffer().append(linea.substring(48,51)).append(".").append(linea.substring(51,56)).toString());							//8
		saldoProvisionCapital	=	new BigDecimal(linea.substring(56,72).trim().replaceAll(expresion, ""));							//16
		saldoProvisionInteres	=	new BigDecimal(linea.substring(72,88).trim().replaceAll(expresion, ""));							//16 
		tasaEfectiva	=	new BigDecimal(new StringBuffer().append(linea.substring(88,94).trim()).append(".").append(linea.substring(92,95).trim()).toString().replaceAll(expresion, ""));
		// Divides by 100, keeping two decimals and rounding toward zero. For example, a parsed
		// 12.5 becomes 0.125, which is cut to 0.12.
		tasaEfectiva	=	tasaEfectiva.divide(new BigDecimal(100),2, BigDecimal.ROUND_DOWN);
		// Unlike the 16-character amounts around it, this slice spans only 13 columns, from 95 to
		// 108.
		capitalVencido	=	new BigDecimal(linea.substring(95,108).trim().replaceAll(expresion, ""));							//13 
		// In the line, capitalNoVencido comes before interesCorrienteVencido, which is the
		// opposite of the field declaration order, so the offsets, not the field list, define the
		// layout.
		capitalNoVencido	=	new BigDecimal(linea.substring(108,124).trim().replaceAll(expresion, ""));							//16 
		interesCorrienteVencido	=	new BigDecimal(linea.substring(124,140).trim().replaceAll(expresion, ""));							//16 
		interesNovencido	=	new BigDecimal(linea.substring(140,156).trim().replaceAll(expresion, ""));							//16 
		moraRecibos	=	new BigDecimal(linea.substring(156,172).trim().replaceAll(expresion, ""));							//16 
		moraSaldos	=	new BigDecimal(linea.substring(172,188).trim().replaceAll(expresion, ""));							//16 
		gastosVencidos	=	new BigDecimal(linea.substring(188,204).trim().replaceAll(expresion, ""));							//16 
		importeConcedido	=	new BigDecimal(linea.substring(204,220).trim().replaceAll(expresion, ""));							//16 
		totalDeudaVencida	=	new BigDecimal(linea.substring(220,236).trim().replaceAll(expresion, ""));							//16 
		saldoReal	=	new BigDecimal(linea.substring(236,252).trim().replaceAll(expresion, ""));							//16 
		acumuladoImpago	=	new BigDecimal(linea.substring(252,268).trim().replaceAll(expresion, ""));							//16 
		saldoTeorico	=	new BigDecimal(linea.substring(268,284).trim().replaceAll(expresion, ""));							//16 
		// This single-character flag is trimmed, so a blank column gives an empty string rather
		// than a space.
		indicadorUVR	=	linea.substring(284,285).trim();							//1 
		// java.sql.Date.valueOf accepts only the yyyy-[m]m-[d]d form. A blank or differently
		// formatted slice in any of these eight dates throws IllegalArgumentException, because
		// only the pro dates below have a fallback.
		fechaProLiq	=	java.sql.Date.valueOf(linea.substring(285,295).trim());							//10 
		fechaFormalizacion	=	java.sql.Date.valueOf(linea.substring(295,305).trim());								//10 
		fechAprobacion	=	java.sql.Date.valueOf(linea.substring(305,315).trim());								//10 
		fechSolicitud	=	java.sql.Date.valueOf(linea.substring(315,325).trim());									//10 
		fechUltimaliq	=	java.sql.Date.valueOf(linea.substring(325,335).trim());								//10 
		fechSituaObjetiva	=	java.sql.Date.valueOf(linea.substring(335,345).trim());									//10 
		fechVenciInteres	=	java.sql.Date.valueOf(linea.substring(345,355).trim());									//10 
		fechSitua	=	java.sql.Date.valueOf(linea.substring(355,365).trim());									//10 
		// These codes (situaPres, sitDeudaObjetiva, dias, enotit) are kept untrimmed, so their
		// padding is part of the value.
		situaPres	=	linea.substring(365,366);									//1 
		sitDeudaObjetiva	=	linea.substring(366,368);									//2 
		dias	=	linea.substring(368,374);									//6 
		enotit = linea.substring(374, 382); //8
		// Integer.parseInt gets the raw 6 columns, so any leading or trailing space in this slice
		// throws NumberFormatException.
		numero_prorrogas	=	Integer.parseInt(linea.substring(382,388));									//6 
		//Validación de datos
		pro1	=	java.sql.Date.valueOf(linea.substring(388,398).trim().length()>0? linea.substring(388,398).trim():"0001-01-01");									//10 
		// Each of the ten dates from column 388 to 488, pro1 included, is parsed only when its
		// trimmed slice is non-empty. A blank slice becomes 0001-01-01 instead of throwing, so
		// callers see that date, not null, for an empty slot.
		pro2	=	java.sql.Date.valueOf(linea.substring(398,408).trim().length()>0? linea.substring(398,408).trim():"0001-01-01");									//10 
		pro3	=	java.sql.Date.valueOf(linea.substring(408,418).trim().length()>0? linea.substring(408,418).trim():"0001-01-01");									//10 
		pro4	=	java.sql.Date.valueOf(linea.substring(418,428).trim().length()>0? linea.substring(418,428).trim():"0001-01-01");									//10 
		pro5	=	java.sql.Date.valueOf(linea.substring(428,438).trim().length()>0? linea.substring(428,438).trim():"0001-01-01");									//10 
		pro6	=	java.sql.Date.valueOf(linea.substring(438,448).trim().length()>0? linea.substring(438,448).trim():"0001-01-01");									//10 
		pro7	=	java.sql.Date.valueOf(linea.substring(448,458).trim().length()>0? linea.substring(448,458).trim():"0001-01-01");									//10 
		pro8	=	java.sql.Date.valueOf(linea.substring(458,468).trim().length()>0? linea.substring(458,468).trim():"0001-01-01");									//10 
		pro9	=	java.sql.Date.valueOf(linea.substring(468,478).trim().length()>0? linea.substring(468,478).trim():"0001-01-01");									//10 
		pro10	=	java.sql.Date.valueOf(linea.substring(478,488).trim().length()>0? linea.substring(478,488).trim():"0001-01-01");									//10 
		// A blank slice parses as "0", so codMPC and codDesembolso read 0 instead of throwing. Any
		// non-blank non-numeric text still throws NumberFormatException.
		codMPC	=	Integer.parseInt(linea.substring(488,494).trim().length()>0? linea.substring(488,494).trim():"0");									//6 
		codDesembolso	=	Integer.parseInt(linea.substring(494,497).trim().length()>0? linea.substring(494,497).trim():"0");									//3 
		tipoCredito	=	linea.substring(497,498).trim();							//1 
		// In the line the payments come in the order capital, interest, then late charge, ending
		// at column 546, which sets the minimum line length.
		abonoCapital	=	new BigDecimal(linea.substring(498,514).trim().replaceAll(expresion, ""));							//16 
		abonoInteres	=	new BigDecimal(linea.substring(514,530).trim().replaceAll(expresion, ""));								//16 
		abonoMora	=	new BigDecimal(linea.substring(530,546).trim().replaceAll(expresion, ""));								//16 
		
	}

	public BigDecimal getAbonoCapital() {
		return abonoCapital;
	}

	public void setAbonoCapital(BigDecimal abonoCapital) {
		this.abonoCapital = abonoCapital;
	}

	public BigDecimal getAbonoInteres() {
		return abonoInteres;
	}

	public void setAbonoInteres(BigDecimal abonoInteres) {
		this.abonoInteres = abonoInteres;
	}

	public BigDecimal getAbonoMora() {
		return abonoMora;
	}

	public void setAbonoMora(BigDecimal abonoMora) {
		this.abonoMora = abonoMora;
	}

	public BigDecimal getAcumuladoImpago() {
		return acumuladoImpago;
	}

	public void setAcumuladoImpago(BigDecimal acumuladoImpago) {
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

	public int getCodDesembolso() {
		return codDesembolso;
	}

	public void setCodDesembolso(int codDesembolso) {
		this.codDesembolso = codDesembolso;
	}

	public int getCodMPC() {
		return codMPC;
	}

	public void setCodMPC(int codMPC) {
		this.codMPC = codMPC;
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

	/**
	 * Returns the pattern used to filter amount slices before parsing.
	 */
	public String getExpresion() {
		return expresion;
	}

	/**
	 * Replaces the filter for every later procesarRespuesta call on this instance. A pattern that
	 * lets non-numeric characters through makes the BigDecimal constructors throw.
	 */
	public void setExpresion(String expresion) {
		this.expresion = expresion;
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

	public int getNumero_prorrogas() {
		return numero_prorrogas;
	}

	public void setNumero_prorrogas(int numero_prorrogas) {
		this.numero_prorrogas = numero_prorrogas;
	}

	/**
	 * Holds 0001-01-01 when its slice was blank, not null.
	 */
	public Date getPro1() {
		return pro1;
	}

	public void setPro1(Date pro1) {
		this.pro1 = pro1;
	}

	public Date getPro10() {
		return pro10;
	}

	public void setPro10(Date pro10) {
		this.pro10 = pro10;
	}

	public Date getPro2() {
		return pro2;
	}

	public void setPro2(Date pro2) {
		this.pro2 = pro2;
	}

	public Date getPro3() {
		return pro3;
	}

	public void setPro3(Date pro3) {
		this.pro3 = pro3;
	}

	public Date getPro4() {
		return pro4;
	}

	public void setPro4(Date pro4) {
		this.pro4 = pro4;
	}

	public Date getPro5() {
		return pro5;
	}

	public void setPro5(Date pro5) {
		this.pro5 = pro5;
	}

	public Date getPro6() {
		return pro6;
	}

	public void setPro6(Date pro6) {
		this.pro6 = pro6;
	}

	public Date getPro7() {
		return pro7;
	}

	public void setPro7(Date pro7) {
		this.pro7 = pro7;
	}

	public Date getPro8() {
		return pro8;
	}

	public void setPro8(Date pro8) {
		this.pro8 = pro8;
	}

	public Date getPro9() {
		return pro9;
	}

	public void setPro9(Date pro9) {
		this.pro9 = pro9;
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

	public String getTipoCredito() {
		return tipoCredito;
	}

	public void setTipoCredito(String tipoCredito) {
		this.tipoCredito = tipoCredito;
	}

	public BigDecimal getTotalDeudaVencida() {
		return totalDeudaVencida;
	}

	public void setTotalDeudaVencida(BigDecimal totalDeudaVencida) {
		this.totalDeudaVencida = totalDeudaVencida;
	}
	
	

}
