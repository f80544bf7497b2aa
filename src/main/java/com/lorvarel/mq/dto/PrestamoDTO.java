/*
 * Holds one loan's data, filled from fixed-width text responses and read back through getters and
 * label helpers. procesarRespuesta picks a branch by transaction code (016, 017, 018, 020 or 021)
 * and slices fixed character positions of the response content, starting at offset 62, into
 * fields. Calling it several times with different codes on the same object builds up the record,
 * since each branch writes only its own fields. getEstadoTexto and getCalCarteraTexto2 turn stored
 * codes into labels. getCodigoProyectoAltamira and getIndicePuntualAltamira return zero-padded
 * numbers.
 */
package com.lorvarel.mq.dto;

import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.RespuestaMQ;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PrestamoDTO {
	/**
	 * numero starts as "" and uvr as 'N', so their getters return these values until a 021 or 016
	 * response overwrites them.
	 */
	private String numero="";
	private char uvr='N';
	private double tasaEA=0;
	/**
	 * Fields with no initializer stay null, zero or the null character until a response fills
	 * them. Most are set by 016, prestamosVinculados by 020 and tipoCredito by 021.
	 */
	private String fechaProxLiquidacion;
	private BigDecimal capitalVenciodo;
	private BigDecimal capitalNoVencido;
	private BigDecimal interesCorrienteVenciodo;
	private BigDecimal interesCorrientesNoVencido;
	private BigDecimal moraSobreRecibos;
	private BigDecimal moraSobresaldos;
	/**
	 * estado is left as the null character until 016 sets it, and getEstadoTexto then returns "".
	 */
	private char estado;
	private String fechaVencimiento;
	private int codigoProyecto;
	/**
	 * calCartera is stored from 016 and returned as read, but the label methods read calCartera2
	 * instead.
	 */
	private String calCartera="";
	private String calCartera2="";
	private String fechaFormalizacion="";
	/**
	 * These amounts start at zero, not null, so their getters return zero before any 016 or 017
	 * response.
	 */
	private BigDecimal importeConcedido=new BigDecimal(0.0);
	private BigDecimal totalDeudaVencida=new BigDecimal(0.0);
	private int diasMora;
	private BigDecimal gastos=new BigDecimal(0.0);
	/**
	 * Ten empty slots that a 018 response fills by index 0 to 9. An array set through setProrrogas
	 * must therefore have at least 10 elements, or that loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String []prorrogas={"","","","","","","","","",""};
	private double puntos;
	private String fechaAprobacion;
	private String fechaSolicitud;
	private String fechaUltimaLiquidacion;
	private String fechaHipo;
	private String fechAvaluo;
	private String fuerzaVentas;
	private BigDecimal saldoReal;
	private int oficinaGestora;
	private int numeroProrrogas;
	private String fechaSituacionObjetiva;
	private int prestamosVinculados;
	private char tipoCredito;
	private int indicePuntual;
	private String fechaEstado;
	private BigDecimal acumuladoImpago=new BigDecimal(0.0); 
	private BigDecimal saldoTeorico=new BigDecimal(0.0);
	private BigDecimal provisionCapital=new BigDecimal(0.0);
	private BigDecimal  provisionIntereses=new BigDecimal(0.0);
	private BigDecimal abonoCapital=new BigDecimal(0.0);
	private BigDecimal abonoInteres=new BigDecimal(0.0);
	private BigDecimal abonoMora=new BigDecimal(0.0);
	
	
	
	public BigDecimal getAcumuladoImpago() {
		return acumuladoImpago;
	}
	public BigDecimal getProvisionCapital() {
		return provisionCapital;
	}
	public BigDecimal getProvisionIntereses() {
		return provisionIntereses;
	}
	public BigDecimal getSaldoTeorico() {
		return saldoTeorico;
	}
	public String getFechaEstado() {
		return fechaEstado;
	}
	public int getIndicePuntual() {
		return indicePuntual;
	}
	/**
	 * The "000" pattern zero-pads to at least three digits, so 7 becomes "007", while 1234 prints
	 * in full as "1234".
	 */
	public String getIndicePuntualAltamira(){
		DecimalFormat df=new DecimalFormat("000");
		return df.format(indicePuntual);
	}
	public void setIndicePuntual(int indicePuntual) {
		this.indicePuntual = indicePuntual;
	}
	public int getPrestamosVinculados() {
		return prestamosVinculados;
	}
	public char getTipoCredito() {
		return tipoCredito;
	}
	public String getFechaSituacionObjetiva() {
		return fechaSituacionObjetiva;
	}
	public int getNumeroProrrogas() {
		return numeroProrrogas;
	}
	public int getOficinaGestora() {
		return oficinaGestora;
	}
	public BigDecimal getSaldoReal() {
		return saldoReal;
	}
	public String getFechaAprobacion() {
		return fechaAprobacion;
	}
	
	public String getFechaSolicitud() {
		return fechaSolicitud;
	}
	public String getFechaUltimaLiquidacion() {
		return fechaUltimaLiquidacion;
	}
	public String getFuerzaVentas() {
		return fuerzaVentas;
	}
	public BigDecimal getGastos() {
		return gastos;
	}
	/**
	 * Returns the internal array itself, so changes made through it change this object's
	 * prorrogas.
	 */
	public String[] getProrrogas() {
		return prorrogas;
	}
	public double getPuntos() {
		return puntos;
	}
	public int getDiasMora() {
		return diasMora;
	}
	public BigDecimal getTotalDeudaVencida() {
		return totalDeudaVencida;
	}
	public BigDecimal getImporteConcedido() {
		return importeConcedido;
	}
	public String getFechaFormalizacion() {
		return fechaFormalizacion;
	}
	/**
	 * Turns the one-character estado into a label. Codes not listed, such as '6' or the unset null
	 * character, give "".
	 */
	public String getEstadoTexto(){
		switch (estado){
			case '0':return "Activo";
			case '1':return "Cancelado";
			case '2':return "Bloqueo Judicial";
			case '3':return "Bloqueo Administrativo";
			case '4':return "Mibor Marco Activo";
			case '5':return "Mibor Retrocedido ";
			case '7':return "En tramite";
			case '8':return "Aprobada sin formalizar";
			case '9':return "Denegada";
			case 'A':return "Anulada";
			case 'P':return "Cancelado por res. proc. notaria";
			case 'R':return "Cancelado por restructura";
		}
		return "";				
	}
	
	/**
	 * Delegates to getCalCarteraTexto2, so the label always comes from calCartera2, never from
	 * calCartera.
	 */
	public String getCalCarteraTexto(){
		return getCalCarteraTexto2();
		
	}
	/**
	 * Exact string comparison on calCartera2: "30" and "95" share one label, and any other value,
	 * including the initial "", gives "".
	 */
	public String getCalCarteraTexto2(){
		
		if (calCartera2.equals("00"))
				return "Normal AA";
			else if (calCartera2.equals("05"))
				return "Normal A ";
			else if (calCartera2.equals("10"))
				return "Aceptable BB";		
			else if (calCartera2.equals("15"))
				return "Aceptable C";
			else if (calCartera2.equals("20"))
				return "Apreciable CC";
			else if (calCartera2.equals("30") || calCartera2.equals("95"))
				return "Significativo";
			else if (calCartera2.equals("40"))
				return "Irrecuperable";
			else return "";
	}
	public String getCalCartera() {
		return calCartera;
	}
	public int getCodigoProyecto() {
		return codigoProyecto;
	}
	
	/**
	 * Zero-pads to at least six digits, so codigoProyecto 1234 gives "001234".
	 */
	public String getCodigoProyectoAltamira(){
		DecimalFormat df=new DecimalFormat("000000");
		return df.format(codigoProyecto);
	}
	
	public void setCodigoProyecto(int codigoProyecto) {
		this.codigoProyecto = codigoProyecto;
	}
	public char getEstado() {
		return estado;
	}
	
	public String getFechaVencimiento() {
		return fechaVencimiento;
	}
	public BigDecimal getCapitalNoVencido() {
		return capitalNoVencido;
	}
	public void setCapitalNoVencido(BigDecimal capitalNoVencido) {
		this.capitalNoVencido = capitalNoVencido;
	}
	public BigDecimal getCapitalVenciodo() {
		return capitalVenciodo;
	}
	public void setCapitalVenciodo(BigDecimal capitalVenciodo) {
		this.capitalVenciodo = capitalVenciodo;
	}
	public String getFechaProxLiquidacion() {
		return fechaProxLiquidacion;
	}
	public void setFechaProxLiquidacion(String fechaProxLiquidacion) {
		this.fechaProxLiquidacion = fechaProxLiquidacion;
	}
	public BigDecimal getInteresCorrientesNoVencido() {
		return interesCorrientesNoVencido;
	}
	public void setInteresCorrientesNoVencido(
			BigDecimal interesCorrientesNoVencido) {
		this.interesCorrientesNoVencido = interesCorrientesNoVencido;
	}
	public BigDecimal getInteresCorrienteVenciodo() {
		return interesCorrienteVenciodo;
	}
	public void setInteresCorrienteVenciodo(BigDecimal interesCorrienteVenciodo) {
		this.interesCorrienteVenciodo = interesCorrienteVenciodo;
	}
	public BigDecimal getMoraSobreRecibos() {
		return moraSobreRecibos;
	}
	public void setMoraSobreRecibos(BigDecimal moraSobreRecibos) {
		this.moraSobreRecibos = moraSobreRecibos;
	}
	public BigDecimal getMoraSobresaldos() {
		return moraSobresaldos;
	}
	public void setMoraSobresaldos(BigDecimal moraSobresaldos) {
		this.moraSobresaldos = moraSobresaldos;
	}
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public double getTasaEA() {
		return tasaEA;
	}
	public void setTasaEA(double tasaEA) {
		this.tasaEA = tasaEA;
	}
	public char getUvr() {
		return uvr;
	}
	public void setUvr(char uvr) {
		this.uvr = uvr;
	}
	/**
	 * codigo must be non-null, since equals is called on it. Each accepted code reads its own
	 * slice layout from getContenido and writes only its own fields, leaving the others as they
	 * were.
	 */
	public void procesarRespuesta(String codigo,RespuestaMQ respuesta)throws ErrorTransaccionException,ErrorAltamiraException{
		// isError is checked before codigo, so an error response raises ErrorAltamiraException
		// carrying the content, whatever the code.
		if (respuesta.isError()){
			throw new ErrorAltamiraException(respuesta.getContenido());
		}
		// The 016 content must reach position 505, or substring throws
		// StringIndexOutOfBoundsException. Fields are assigned one by one, so a failure partway
		// keeps the new values already written and leaves the rest unchanged.
		if (codigo.equals("016") && respuesta.isTransaccionOk()){
			uvr=respuesta.getContenido().substring(62,63).charAt(0);
			tasaEA=Double.parseDouble(respuesta.getContenido().substring(63,70).trim());
			fechaProxLiquidacion=respuesta.getContenido().substring(70,80).trim();
			
			// Each amount takes 16 characters, for example 80–96 and then 96–112. trim strips the
			// padding before BigDecimal parses the text, and a blank field makes it throw
			// NumberFormatException.
			capitalVenciodo=new BigDecimal(respuesta.getContenido().substring(80,96).trim());
			capitalNoVencido=new BigDecimal(respuesta.getContenido().substring(96,112).trim());
			interesCorrienteVenciodo=new BigDecimal(respuesta.getContenido().substring(112,128).trim());
			interesCorrientesNoVencido=new BigDecimal(respuesta.getContenido().substring(128,144).trim());
			moraSobreRecibos=new BigDecimal(respuesta.getContenido().substring(144,160).trim());
			moraSobresaldos=new BigDecimal(respuesta.getContenido().substring(160,176).trim());
			gastos=new BigDecimal(respuesta.getContenido().substring(176,192).trim());
			estado=respuesta.getContenido().substring(192,193).charAt(0);
			fechaVencimiento=respuesta.getContenido().substring(193,203).trim();
			
			calCartera=respuesta.getContenido().substring(203,205).trim();
			// Only diasMora turns a blank six-character field into 0. numeroProrrogas and
			// oficinaGestora go straight to Integer.parseInt, which throws on blanks.
			diasMora=Integer.parseInt((respuesta.getContenido().substring(205,211).trim().length()!=0) ? respuesta.getContenido().substring(205,211).trim() : "0");
			
			
			fechaFormalizacion=respuesta.getContenido().substring(211,221).trim();
			importeConcedido=new BigDecimal(respuesta.getContenido().substring(221,237).trim());
			totalDeudaVencida=new BigDecimal(respuesta.getContenido().substring(237,253).trim());
			puntos=Double.parseDouble(respuesta.getContenido().substring(253,262).trim());
			fechaAprobacion=respuesta.getContenido().substring(262,272).trim();
			fechaSolicitud=respuesta.getContenido().substring(272,282).trim();
			
			fechaUltimaLiquidacion=respuesta.getContenido().substring(282,292).trim();
			fuerzaVentas=respuesta.getContenido().substring(292,322).trim();
			saldoReal=new BigDecimal(respuesta.getContenido().substring(322,338).trim());
			
			numeroProrrogas=Integer.parseInt(respuesta.getContenido().substring(338,343).trim());
			fechaSituacionObjetiva=respuesta.getContenido().substring(343,353).trim();
			
			
			oficinaGestora=Integer.parseInt(respuesta.getContenido().substring(357,361).trim());
		
			
			fechaEstado=respuesta.getContenido().substring(361,371).trim();
			acumuladoImpago=new BigDecimal(respuesta.getContenido().substring(371,387).trim()); 
			saldoTeorico=new BigDecimal(respuesta.getContenido().substring(387,403).trim());
			provisionCapital=new BigDecimal(respuesta.getContenido().substring(403,419).trim());
			provisionIntereses=new BigDecimal(respuesta.getContenido().substring(419,435).trim());
			abonoCapital=new BigDecimal(respuesta.getContenido().substring(435,451).trim());
			abonoInteres=new BigDecimal(respuesta.getContenido().substring(451,467).trim());
			abonoMora=new BigDecimal(respuesta.getContenido().substring(467,483).trim());
			
			fechaHipo=respuesta.getContenido().substring(483,493).trim();
			fechAvaluo=respuesta.getContenido().substring(493,503).trim();
			// This two-character code is the one getCalCarteraTexto2 translates into a label.
			calCartera2=respuesta.getContenido().substring(503,505).trim();
		}else if (codigo.equals("017") && respuesta.isTransaccionOk()){
			capitalVenciodo=new BigDecimal(respuesta.getContenido().substring(62,78).trim());
			capitalNoVencido=new BigDecimal(respuesta.getContenido().substring(78,94).trim());
			interesCorrienteVenciodo=new BigDecimal(respuesta.getContenido().substring(94,110).trim());
			interesCorrientesNoVencido=new BigDecimal(respuesta.getContenido().substring(110,126).trim());
			moraSobreRecibos=new BigDecimal(respuesta.getContenido().substring(126,142).trim());
			moraSobresaldos=new BigDecimal(respuesta.getContenido().substring(142,158).trim());
			gastos=new BigDecimal(respuesta.getContenido().substring(158,174).trim());
			
			abonoCapital=new BigDecimal(respuesta.getContenido().substring(174,190).trim());
			abonoInteres=new BigDecimal(respuesta.getContenido().substring(190,206).trim());
			abonoMora=new BigDecimal(respuesta.getContenido().substring(206,222).trim());
			
		}else if (codigo.equals("018") && respuesta.isTransaccionOk()){
			// Reads ten consecutive ten-character values: i=0 takes 62–72 and i=9 takes 152–162,
			// so the content must reach position 162.
			int j=62;
			for (int i=0;i<10;i++){
				prorrogas[i]=respuesta.getContenido().substring(j,j+10).trim();
				j+=10;
			}
		}
else if (codigo.equals("020") && respuesta.isTransaccionOk()){
			prestamosVinculados=Integer.parseInt(respuesta.getContenido().substring(62,65).trim());
		}else if (codigo.equals("021") && respuesta.isTransaccionOk()){
			// numero comes from the 18 characters at 62–80, and tipoCredito from the single
			// character at 80.
			numero=respuesta.getContenido().substring(62,80).trim();
			tipoCredito=respuesta.getContenido().substring(80,81).charAt(0);
		}else{
			// Reached for any other codigo, and for any listed code whose isTransaccionOk is
			// false. The exception carries getMensaje, not the content.
			throw new ErrorTransaccionException(respuesta.getMensaje());
		}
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
	
	public String getCalCartera2() {
		return calCartera2;
	}
	public void setCalCartera2(String calCartera2) {
		this.calCartera2 = calCartera2;
	}
	public String getFechaHipo() {
		return fechaHipo;
	}
	public void setFechaHipo(String fechaHipo) {
		this.fechaHipo = fechaHipo;
	}
	public String getFechAvaluo() {
		return fechAvaluo;
	}
	public void setFechAvaluo(String fechAvaluo) {
		this.fechAvaluo = fechAvaluo;
	}
	
	public void setTipoCredito(char tipoCredito) {
		this.tipoCredito = tipoCredito;
	}
	
	public void setGastos(BigDecimal gastos) {
		this.gastos = gastos;
	}
	public void setFechaVencimiento(String fechaVencimiento) {
		this.fechaVencimiento = fechaVencimiento;
	}
	public void setDiasMora(int diasMora) {
		this.diasMora = diasMora;
	}
	public void setFechaFormalizacion(String fechaFormalizacion) {
		this.fechaFormalizacion = fechaFormalizacion;
	}
	public void setImporteConcedido(BigDecimal importeConcedido) {
		this.importeConcedido = importeConcedido;
	}
	
	public void setAcumuladoImpago(BigDecimal acumuladoImpago) {
		this.acumuladoImpago = acumuladoImpago;
	}
	public void setCalCartera(String calCartera) {
		this.calCartera = calCartera;
	}
	
	public void setEstado(char estado) {
		this.estado = estado;
	}
	public void setFechaAprobacion(String fechaAprobacion) {
		this.fechaAprobacion = fechaAprobacion;
	}
	public void setFechaEstado(String fechaEstado) {
		this.fechaEstado = fechaEstado;
	}
	public void setFechaSituacionObjetiva(String fechaSituacionObjetiva) {
		this.fechaSituacionObjetiva = fechaSituacionObjetiva;
	}
	public void setFechaSolicitud(String fechaSolicitud) {
		this.fechaSolicitud = fechaSolicitud;
	}
	public void setFechaUltimaLiquidacion(String fechaUltimaLiquidacion) {
		this.fechaUltimaLiquidacion = fechaUltimaLiquidacion;
	}
	public void setFuerzaVentas(String fuerzaVentas) {
		this.fuerzaVentas = fuerzaVentas;
	}
	public void setNumeroProrrogas(int numeroProrrogas) {
		this.numeroProrrogas = numeroProrrogas;
	}
	public void setOficinaGestora(int oficinaGestora) {
		this.oficinaGestora = oficinaGestora;
	}
	public void setPrestamosVinculados(int prestamosVinculados) {
		this.prestamosVinculados = prestamosVinculados;
	}
	public void setProrrogas(String[] prorrogas) {
		this.prorrogas = prorrogas;
	}
	public void setProvisionCapital(BigDecimal provisionCapital) {
		this.provisionCapital = provisionCapital;
	}
	public void setProvisionIntereses(BigDecimal provisionIntereses) {
		this.provisionIntereses = provisionIntereses;
	}
	public void setPuntos(double puntos) {
		this.puntos = puntos;
	}
	public void setSaldoReal(BigDecimal saldoReal) {
		this.saldoReal = saldoReal;
	}
	public void setSaldoTeorico(BigDecimal saldoTeorico) {
		this.saldoTeorico = saldoTeorico;
	}
	public void setTotalDeudaVencida(BigDecimal totalDeudaVencida) {
		this.totalDeudaVencida = totalDeudaVencida;
	}
	
}
