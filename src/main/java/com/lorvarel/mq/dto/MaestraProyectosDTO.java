package com.lorvarel.mq.dto;

import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.RespuestaMQ;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Project master record. toString writes the fixed-width record, and procesarRespuesta reads back
 * only cuentaEspera.
 */
public class MaestraProyectosDTO {

	/**
	 * Non-null defaults let toString run on a fresh instance. The date defaults are 10 characters
	 * and the timestamps 26, matching their widths in toString.
	 */
	private int codigoProyecto = 0;
	private int activo = 0;
	private BigDecimal costoDirectoEjecutado = new BigDecimal(0);
	private int avanceProyecto = 0;
	private int inmueblesLiberados = 0;
	private int cantidadInmuebles = 0;
	private BigDecimal costoTotalPresupuestado = new BigDecimal(0);
	private BigDecimal valorAvaluoLote = new BigDecimal(0);
	private String motivoContratacion = "";
	private String numeroFideicomiso = "";
	private BigDecimal costosTotales = new BigDecimal(0);
	private String indicadorEstado = "";
	private String condiciones = "";
	private BigDecimal valorTotalProyecto = new BigDecimal(0);
	private String observaciones = "";
	private String indicadorPagos = "";
	private String fecchaInicio = "0001-01-01";
	private String fechaFin = "0001-01-01";
	private String tscrea = "0001-01-01 00:00:00.000000";
	private String usucrea = "";
	private String tsmodi = "0001-01-01 00:00:00.000000";
	private String usumodi = "";
	private char borrar = 'N';
	/**
	 * Filled only by procesarRespuesta and never written by toString.
	 */
	private String cuentaEspera = "";
	private final String numero16 = "0000000000000000";
	private final String numero5  = "00000"; 
	
	
	/**
	 * @return the borrar
	 */
	public char getBorrar() {
		return borrar;
	}
	/**
	 * @param borrar the borrar to set
	 */
	public void setBorrar(char borrar) {
		this.borrar = borrar;
	}
	/**
	 * @return the cuentaEspera
	 */
	public String getCuentaEspera() {
		return cuentaEspera;
	}
	/**
	 * @param cuentaEspera the cuentaEspera to set
	 */
	public void setCuentaEspera(String cuentaEspera) {
		this.cuentaEspera = cuentaEspera;
	}
	/**
	 * @return the activo
	 */
	public int getActivo() {
		return activo;
	}
	/**
	 * @param activo the activo to set
	 */
	public void setActivo(int activo) {
		this.activo = activo;
	}
	/**
	 * @return the avanceProyecto
	 */
	public int getAvanceProyecto() {
		return avanceProyecto;
	}
	/**
	 * @param avanceProyecto the avanceProyecto to set
	 */
	public void setAvanceProyecto(int avanceProyecto) {
		this.avanceProyecto = avanceProyecto;
	}
	/**
	 * @return the cantidadInmuebles
	 */
	public int getCantidadInmuebles() {
		return cantidadInmuebles;
	}
	/**
	 * @param cantidadInmuebles the cantidadInmuebles to set
	 */
	public void setCantidadInmuebles(int cantidadInmuebles) {
		this.cantidadInmuebles = cantidadInmuebles;
	}
	/**
	 * @return the codigoProyecto
	 */
	public int getCodigoProyecto() {
		return codigoProyecto;
	}
	/**
	 * @param codigoProyecto the codigoProyecto to set
	 */
	public void setCodigoProyecto(int codigoProyecto) {
		this.codigoProyecto = codigoProyecto;
	}
	/**
	 * @return the condiciones
	 */
	public String getCondiciones() {
		return condiciones;
	}
	/**
	 * @param condiciones the condiciones to set
	 */
	public void setCondiciones(String condiciones) {
		this.condiciones = condiciones;
	}
	/**
	 * @return the costoDirectoEjecutado
	 */
	public BigDecimal getCostoDirectoEjecutado() {
		return costoDirectoEjecutado;
	}
	/**
	 * @param costoDirectoEjecutado the costoDirectoEjecutado to set
	 */
	public void setCostoDirectoEjecutado(BigDecimal costoDirectoEjecutado) {
		this.costoDirectoEjecutado = costoDirectoEjecutado;
	}
	/**
	 * @return the costosTotales
	 */
	public BigDecimal getCostosTotales() {
		return costosTotales;
	}
	/**
	 * @param costosTotales the costosTotales to set
	 */
	public void setCostosTotales(BigDecimal costosTotales) {
		this.costosTotales = costosTotales;
	}
	/**
	 * @return the costoTotalPresupuestado
	 */
	public BigDecimal getCostoTotalPresupuestado() {
		return costoTotalPresupuestado;
	}
	/**
	 * @param costoTotalPresupuestado the costoTotalPresupuestado to set
	 */
	public void setCostoTotalPresupuestado(BigDecimal costoTotalPresupuestado) {
		this.costoTotalPresupuestado = costoTotalPresupuestado;
	}
	/**
	 * @return the fecchaInicio
	 */
	public String getFecchaInicio() {
		return fecchaInicio;
	}
	/**
	 * @param fecchaInicio the fecchaInicio to set
	 */
	public void setFecchaInicio(String fecchaInicio) {
		this.fecchaInicio = fecchaInicio;
	}
	/**
	 * @return the fechaFin
	 */
	public String getFechaFin() {
		return fechaFin;
	}
	/**
	 * @param fechaFin the fechaFin to set
	 */
	public void setFechaFin(String fechaFin) {
		this.fechaFin = fechaFin;
	}
	/**
	 * @return the indicadorEstado
	 */
	public String getIndicadorEstado() {
		return indicadorEstado;
	}
	/**
	 * @param indicadorEstado the indicadorEstado to set
	 */
	public void setIndicadorEstado(String indicadorEstado) {
		this.indicadorEstado = indicadorEstado;
	}
	/**
	 * @return the indicadorPagos
	 */
	public String getIndicadorPagos() {
		return indicadorPagos;
	}
	/**
	 * @param indicadorPagos the indicadorPagos to set
	 */
	public void setIndicadorPagos(String indicadorPagos) {
		this.indicadorPagos = indicadorPagos;
	}
	/**
	 * @return the inmueblesLiberados
	 */
	public int getInmueblesLiberados() {
		return inmueblesLiberados;
	}
	/**
	 * @param inmueblesLiberados the inmueblesLiberados to set
	 */
	public void setInmueblesLiberados(int inmueblesLiberados) {
		this.inmueblesLiberados = inmueblesLiberados;
	}
	/**
	 * @return the motivoContratacion
	 */
	public String getMotivoContratacion() {
		return motivoContratacion;
	}
	/**
	 * @param motivoContratacion the motivoContratacion to set
	 */
	public void setMotivoContratacion(String motivoContratacion) {
		this.motivoContratacion = motivoContratacion;
	}
	/**
	 * @return the numeroFideicomiso
	 */
	public String getNumeroFideicomiso() {
		return numeroFideicomiso;
	}
	/**
	 * @param numeroFideicomiso the numeroFideicomiso to set
	 */
	public void setNumeroFideicomiso(String numeroFideicomiso) {
		this.numeroFideicomiso = numeroFideicomiso;
	}
	/**
	 * @return the observaciones
	 */
	public String getObservaciones() {
		return observaciones;
	}
	/**
	 * @param observaciones the observaciones to set
	 */
	public void setObservaciones(String observaciones) {
		this.observaciones = observaciones;
	}
	/**
	 * @return the tscrea
	 */
	public String getTscrea() {
		return tscrea;
	}
	/**
	 * @param tscrea the tscrea to set
	 */
	public void setTscrea(String tscrea) {
		this.tscrea = tscrea;
	}
	/**
	 * @return the tsmodi
	 */
	public String getTsmodi() {
		return tsmodi;
	}
	/**
	 * @param tsmodi the tsmodi to set
	 */
	public void setTsmodi(String tsmodi) {
		this.tsmodi = tsmodi;
	}
	/**
	 * @return the usucrea
	 */
	public String getUsucrea() {
		return usucrea;
	}
	/**
	 * @param usucrea the usucrea to set
	 */
	public void setUsucrea(String usucrea) {
		this.usucrea = usucrea;
	}
	/**
	 * @return the usumodi
	 */
	public String getUsumodi() {
		return usumodi;
	}
	/**
	 * @param usumodi the usumodi to set
	 */
	public void setUsumodi(String usumodi) {
		this.usumodi = usumodi;
	}
	/**
	 * @return the valorAvaluoLote
	 */
	public BigDecimal getValorAvaluoLote() {
		return valorAvaluoLote;
	}
	/**
	 * @param valorAvaluoLote the valorAvaluoLote to set
	 */
	public void setValorAvaluoLote(BigDecimal valorAvaluoLote) {
		this.valorAvaluoLote = valorAvaluoLote;
	}
	/**
	 * @return the valorTotalProyecto
	 */
	public BigDecimal getValorTotalProyecto() {
		return valorTotalProyecto;
	}
	/**
	 * @param valorTotalProyecto the valorTotalProyecto to set
	 */
	public void setValorTotalProyecto(BigDecimal valorTotalProyecto) {
		this.valorTotalProyecto = valorTotalProyecto;
	}
	
	public String toString(){
		// Field order and widths form the record layout: 426 characters when activo is one digit
		// and every value fits. activo is appended with no mask, so a value of 10 or more, or a
		// negative one, shifts every later position. The 8 and 10 spaces are 18 fixed blank
		// positions with no field behind them. The trailing audit fields follow the layout rather
		// than the declaration order: tscrea, usucrea, usumodi, tsmodi.
		return new StringBuffer()
			.append(formatearNumero("000000", codigoProyecto))
			.append(activo)
			.append(formatearNumero(numero16, costoDirectoEjecutado))
			.append(formatearNumero("000", avanceProyecto))
			.append(formatearNumero(numero5, inmueblesLiberados))
			.append(formatearNumero(numero5, cantidadInmuebles))
			.append(formatearNumero(numero16, costoTotalPresupuestado))
			.append(formatearNumero(numero16, valorAvaluoLote))
			.append(rellenoDatos(2, motivoContratacion))
			.append(rellenoDatos(15, numeroFideicomiso))
			.append("        ")
			.append("          ")
			.append(formatearNumero(numero16, costosTotales))
			.append(rellenoDatos(1, indicadorEstado))
			.append(rellenoDatos(100, condiciones))
			.append(formatearNumero(numero16, valorTotalProyecto))
			.append(rellenoDatos(100,observaciones))
			.append(rellenoDatos(1, indicadorPagos))
			.append(rellenoDatos(10, fecchaInicio))
			.append(rellenoDatos(10, fechaFin))
			.append(rellenoDatos(26, tscrea))
			.append(rellenoDatos(8, usucrea))
			.append(rellenoDatos(8, usumodi))
			.append(rellenoDatos(26, tsmodi))
			.append(borrar)
			.toString();
	}
	
	/**
	 * Metodo que formatea un numero
	 * @param mascara Mascara de formato
	 * @param numero Numero a formatear
	 * @return Número formateado
	 */
	public String formatearNumero(String mascara, int numero){
		DecimalFormat nf = new DecimalFormat(mascara);
		// A negative value gets a leading "-", one character more than the mask.
		return nf.format(numero);
	}
	
	/**
	 * Metodo que formatea un numero decimal
	 * @param mascara Mascara de formato
	 * @param numero Numero a formatear
	 * @return Número formateado
	 */
	public String formatearNumero(String mascara, BigDecimal numero){
		DecimalFormat nf = new DecimalFormat(mascara);
		// longValue drops the fractional part: 1234.56 with numero16 gives "0000000000001234". A
		// null numero throws NullPointerException.
		return nf.format(numero.longValue());
	}
	
	/**
	 * Método que rellena espacios
	 * @param tamano Tamaño de caracteres de relleno
	 * @param dato Dato a escribir
	 * @return Dato con relleno
	 */
	public String rellenoDatos(int tamano, String dato){
		String resultado = dato;
		// Pads on the right with spaces. A longer dato comes back unchanged, not cut, and a null
		// dato throws NullPointerException.
		int diferencia = tamano - dato.length();
		for(int i=0; i<diferencia; i++)
			resultado = resultado.concat(" ");
		return resultado;
	}
	
	/**
	 * @return código de proyecto según altamira
	 */
	public String getProyectoAltamira(){
		// Matches the first 6 characters of toString: 42 gives "000042". Larger codes keep all
		// their digits.
		DecimalFormat df = new DecimalFormat("000000");
		return df.format(codigoProyecto);
	}
	
	/**
	 * Procesa la respuesta de altamira
	 * @param codigoOperacion Código de la operaión
	 * @param respuesta Respuesta del aplicativo
	 * @throws ErrorAltamiraException, ErrorTransaccionException
	 */
	public void procesarRespuesta(String codigoOperacion, RespuestaMQ respuesta) throws  ErrorAltamiraException, ErrorTransaccionException{
		//Si existe error en la transaccion
		if (respuesta.isError()) throw new ErrorAltamiraException(respuesta.getContenido());
		//Caso de la transaccion 014: se lee la cuenta de espera
		else if (codigoOperacion.equals("014") && respuesta.isTransaccionOk()){
			// This is reached only for "014" with a successful transaction. isError is checked
			// first, and any other operation code throws ErrorTransaccionException. It reads the
			// 18 characters at positions 62 to 79 and trims them. Content shorter than 80
			// characters throws StringIndexOutOfBoundsException.
			cuentaEspera = respuesta.getContenido().substring(62,80).trim();
		}
		//Si existio algun error con la transaccion	
		else throw new ErrorTransaccionException(respuesta.getMensaje());
	}
	
}
