package com.lorvarel.mq.dto;

import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.RespuestaMQ;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * DTO de inmueble
 * 
 */
public class InmuebleDTO {

	/**
	 * Every field starts non-null so toString works on a fresh instance. The date defaults are 10
	 * characters and the timestamp defaults 26, exactly the widths toString gives them.
	 */
	private int codigoProyecto = 0;
	private String superLote = "";
	private String lote = "";
	private String etapa = "";
	private String subEtapa = "";
	private String manzana = "";
	private String agrupacion = "";
	private String bloque = "";
	private String interior = "";
	private String tipoUnidad = "";
	private int numeroUnidad = 0;
	private String matricula = "";
	private BigDecimal valorComercial = new BigDecimal(0);
	private int liberado = 0;
	private String estadoVenta = "";
	private String enfiofiMae = "";
	private String cuentaMae = "";
	private BigDecimal valorVenta = new BigDecimal(0);
	private int prorrata = 0;
	private String detalle = "";
	private String fechaLiberacion = "0001-01-01";
	private BigDecimal sobrecostos = new BigDecimal(0);
	private String fechaVenta = "0001-01-01";
	private int pagoProrrata = 0;
	private String condiciones = "";
	private String usucrea = "";
	private String tscrea = "0001-01-01 00:00:00.000000";
	private String usumodi = "";
	private String tsmodi = "0001-01-01 00:00:00.000000";
	private char borrar = 'N';
	/**
	 * These are DecimalFormat masks where each 0 is a minimum digit, so numero6 turns 42 into
	 * "000042". They set no maximum, so a longer number keeps all its digits and widens its field.
	 */
	private final String numero16 = "0000000000000000";
	private final String numero6  = "000000";
	private final String numero5  = "00000";
	private final String numero2  = "00";
	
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
	 * @return the cuentaMae
	 */
	public String getCuentaMae() {
		return cuentaMae;
	}
	/**
	 * @param cuentaMae the cuentaMae to set
	 */
	public void setCuentaMae(String cuentaMae) {
		this.cuentaMae = cuentaMae;
	}
	/**
	 * @return the detalle
	 */
	public String getDetalle() {
		return detalle;
	}
	/**
	 * @param detalle the detalle to set
	 */
	public void setDetalle(String detalle) {
		this.detalle = detalle;
	}
	/**
	 * @return the enfiofiMae
	 */
	public String getEnfiofiMae() {
		return enfiofiMae;
	}
	/**
	 * @param enfiofiMae the enfiofiMae to set
	 */
	public void setEnfiofiMae(String enfiofiMae) {
		this.enfiofiMae = enfiofiMae;
	}
	/**
	 * @return the estadoVenta
	 */
	public String getEstadoVenta() {
		return estadoVenta;
	}
	/**
	 * @param estadoVenta the estadoVenta to set
	 */
	public void setEstadoVenta(String estadoVenta) {
		this.estadoVenta = estadoVenta;
	}
	/**
	 * @return the fechaLiberacion
	 */
	public String getFechaLiberacion() {
		return fechaLiberacion;
	}
	/**
	 * @param fechaLiberacion the fechaLiberacion to set
	 */
	public void setFechaLiberacion(String fechaLiberacion) {
		this.fechaLiberacion = fechaLiberacion;
	}
	/**
	 * @return the fechaVenta
	 */
	public String getFechaVenta() {
		return fechaVenta;
	}
	/**
	 * @param fechaVenta the fechaVenta to set
	 */
	public void setFechaVenta(String fechaVenta) {
		this.fechaVenta = fechaVenta;
	}
	/**
	 * @return the liberado
	 */
	public int getLiberado() {
		return liberado;
	}
	/**
	 * @param liberado the liberado to set
	 */
	public void setLiberado(int liberado) {
		this.liberado = liberado;
	}
	/**
	 * @return the numeroUnidad
	 */
	public int getNumeroUnidad() {
		return numeroUnidad;
	}
	/**
	 * @param numeroUnidad the numeroUnidad to set
	 */
	public void setNumeroUnidad(int numeroUnidad) {
		this.numeroUnidad = numeroUnidad;
	}
	/**
	 * @return the pagoProrrata
	 */
	public int getPagoProrrata() {
		return pagoProrrata;
	}
	/**
	 * @param pagoProrrata the pagoProrrata to set
	 */
	public void setPagoProrrata(int pagoProrrata) {
		this.pagoProrrata = pagoProrrata;
	}
	/**
	 * @return the prorrata
	 */
	public int getProrrata() {
		return prorrata;
	}
	/**
	 * @param prorrata the prorrata to set
	 */
	public void setProrrata(int prorrata) {
		this.prorrata = prorrata;
	}
	/**
	 * @return the sobrecostos
	 */
	public BigDecimal getSobrecostos() {
		return sobrecostos;
	}
	/**
	 * @param sobrecostos the sobrecostos to set
	 */
	public void setSobrecostos(BigDecimal sobrecostos) {
		this.sobrecostos = sobrecostos;
	}
	/**
	 * @return the tipoUnidad
	 */
	public String getTipoUnidad() {
		return tipoUnidad;
	}
	/**
	 * @param tipoUnidad the tipoUnidad to set
	 */
	public void setTipoUnidad(String tipoUnidad) {
		this.tipoUnidad = tipoUnidad;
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
	 * @return the valorComercial
	 */
	public BigDecimal getValorComercial() {
		return valorComercial;
	}
	/**
	 * @param valorComercial the valorComercial to set
	 */
	public void setValorComercial(BigDecimal valorComercial) {
		this.valorComercial = valorComercial;
	}
	/**
	 * @return the valorVenta
	 */
	public BigDecimal getValorVenta() {
		return valorVenta;
	}
	/**
	 * @param valorVenta the valorVenta to set
	 */
	public void setValorVenta(BigDecimal valorVenta) {
		this.valorVenta = valorVenta;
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
		// longValue drops the fractional part before formatting: 1234.56 with numero16 gives
		// "0000000000001234". A null numero throws NullPointerException.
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
		// Pads on the right with spaces: (4, "AP") gives "AP  ". A dato longer than tamano comes
		// back unchanged, not cut, and a null dato throws NullPointerException.
		int diferencia = tamano - dato.length();
		for(int i=0; i<diferencia; i++)
			resultado = resultado.concat(" ");
		return resultado;
	}
	
	/**
	 * Método qie rellena ceros
	 * @param tamano Tamano de caracteres
	 * @param dato Dato a escribir
	 * @return Dato con relleno
	 */
	public String rellenoCeros(int tamano, String dato){
		String resultado = dato;
		// Zeros are appended on the right, not prepended: (2, "5") gives "50". A dato longer than
		// tamano comes back unchanged.
		int diferencia = tamano - dato.length();
		for(int i=0; i<diferencia; i++)
			resultado = resultado.concat("0");
		return resultado;
	}
		
	public String toString(){
		// Builds the fixed-width record. It is 403 characters when every value fits its width and
		// no number is negative. Positions depend on this exact order and these widths.
		// procesaRespuesta reads the same layout shifted by 62, so a change here must be matched
		// there.
		return new StringBuffer()
			.append(formatearNumero(numero6, codigoProyecto))
			.append(rellenoCeros(2, superLote))
			.append(rellenoCeros(2, lote))
			.append(rellenoCeros(2, etapa))
			.append(rellenoCeros(2, subEtapa))
			.append(rellenoCeros(2, manzana))
			.append(rellenoCeros(2, agrupacion))
			.append(rellenoCeros(2, bloque))
			.append(rellenoCeros(2, interior))
			.append(rellenoDatos(4, tipoUnidad))
			.append(formatearNumero(numero5, numeroUnidad))
			.append(rellenoDatos(12, matricula))
			.append(formatearNumero(numero16, valorComercial))
			.append(formatearNumero("0", liberado))
			.append(rellenoDatos(2, estadoVenta))
			.append(rellenoDatos(8, enfiofiMae))
			.append(rellenoDatos(10, cuentaMae))
			.append(formatearNumero(numero16, valorVenta))
			.append(formatearNumero("0", prorrata))
			.append(rellenoDatos(100, detalle))
			.append(rellenoDatos(10, fechaLiberacion))
			.append(formatearNumero(numero16, sobrecostos))
			.append(rellenoDatos(10, fechaVenta))
			.append(formatearNumero("0", pagoProrrata))
			.append(rellenoDatos(100, condiciones))
			.append(rellenoDatos(8, usucrea))
			.append(rellenoDatos(26, tscrea))
			.append(rellenoDatos(8, usumodi))
			.append(rellenoDatos(26, tsmodi))
			.append(borrar)
			.toString();
	}

	/**
	 * @return ProLLave
	 */
	public String getProLlave(){
		// Must stay identical to the first 31 characters of toString (6 + 8×2 + 4 + 5).
		return new StringBuffer()
			.append(formatearNumero(numero6, codigoProyecto))
			.append(rellenoCeros(2, superLote))
			.append(rellenoCeros(2, lote))
			.append(rellenoCeros(2, etapa))
			.append(rellenoCeros(2, subEtapa))
			.append(rellenoCeros(2, manzana))
			.append(rellenoCeros(2, agrupacion))
			.append(rellenoCeros(2, bloque))
			.append(rellenoCeros(2, interior))
			.append(rellenoDatos(4, tipoUnidad))
			.append(formatearNumero(numero5, numeroUnidad))
			.toString();
	}
	
	
	/**
	 * @return the matricula
	 */
	public String getMatricula() {
		return matricula;
	}
	/**
	 * @param matricula the matricula to set
	 */
	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}
	
	/**
	 * Parsea una respuesta de altamira
	 * @param codigo Cdigo de altamira
	 * @param respuesta Respuesta leida
	 * @throws ErrorAltamiraException, ErrorTransaccionException
	 */
	public void procesaRespuesta(String codigo, RespuestaMQ respuesta) throws ErrorAltamiraException, ErrorTransaccionException{
		//Si existe error con el proceso
		if (respuesta.isError()) throw new ErrorAltamiraException(respuesta.getContenido());
		//Se procesa la consulta
		if (codigo.equals("003") && respuesta.isTransaccionOk()){			
			
			// This is reached only for codigo "003" with a successful transaction. An error reply
			// throws first, and any other codigo throws ErrorTransaccionException even when the
			// transaction succeeded. Offsets are the toString positions shifted by 62: matricula
			// starts at 31 there and at 93 here, and the first 93 characters are not read. The
			// content must be at least 396 characters or substring throws
			// StringIndexOutOfBoundsException.
			matricula			= respuesta.getContenido().substring(93,  105).trim();
			// This value is parsed without trim, so these 16 characters must hold only a number;
			// spaces throw NumberFormatException.
			valorComercial		= new BigDecimal(respuesta.getContenido().substring(105, 121));
			// A blank or non-digit character throws NumberFormatException. Fields are assigned one
			// by one, so a failure part way leaves the earlier fields already overwritten.
			liberado    		= Integer.parseInt(respuesta.getContenido().substring(121, 122).trim());
			estadoVenta 		= respuesta.getContenido().substring(122, 124).trim();
			enfiofiMae  		= respuesta.getContenido().substring(124, 132).trim();
			cuentaMae			= respuesta.getContenido().substring(132, 142).trim();
			valorVenta 			= new BigDecimal(respuesta.getContenido().substring(142, 158).trim());
			prorrata   			= Integer.parseInt(respuesta.getContenido().substring(158, 159).trim());
			detalle				= respuesta.getContenido().substring(159, 259).trim();
			fechaLiberacion  	= respuesta.getContenido().substring(259, 269).trim();
			sobrecostos  		= new BigDecimal(respuesta.getContenido().substring(269, 285).trim());
			fechaVenta 			= respuesta.getContenido().substring(285, 295).trim();
			pagoProrrata 		= Integer.parseInt(respuesta.getContenido().substring(295, 296).trim());
			condiciones  		= respuesta.getContenido().substring(296, 396).trim();
			
		}
		else throw new ErrorTransaccionException(respuesta.getMensaje());			
	}

	/**
	 * Obtiene la lista de valores de la llave de inmueble
	 * @param detalle String[]
	 */
	public void setLLave(String[] detalle){
		// detalle must have at least 10 elements. Null or empty parts 0 to 7 become "00", so the
		// key always has two characters per part.
		setSuperLote((detalle[0] != null && !detalle[0].equals("") ? detalle[0] : numero2));
		setLote((detalle[1] != null && !detalle[1].equals("") ? detalle[1] : numero2));
		setEtapa((detalle[2] != null && !detalle[2].equals("") ? detalle[2] : numero2));
		setSubEtapa((detalle[3] != null && !detalle[3].equals("") ? detalle[3] : numero2));
		setManzana((detalle[4] != null && !detalle[4].equals("") ? detalle[4] : numero2));
		setAgrupacion((detalle[5] != null && !detalle[5].equals("") ? detalle[5] : numero2));
		setBloque((detalle[6] != null && !detalle[6].equals("") ? detalle[6] : numero2));
		setInterior((detalle[7] != null && !detalle[7].equals("") ? detalle[7] : numero2));
		// tipoUnidad is stored as given, with no default, unlike the other parts.
		setTipoUnidad(detalle[8]);
		// Null or empty gives 0; any other non-numeric text throws NumberFormatException.
		setNumeroUnidad((detalle[9] != null && !detalle[9].equals("") ? Integer.parseInt(detalle[9]) : 0));
	}
	
	/**
	 * @return the agrupacion
	 */
	public String getAgrupacion() {
		return agrupacion;
	}
	/**
	 * @param agrupacion the agrupacion to set
	 */
	public void setAgrupacion(String agrupacion) {
		this.agrupacion = agrupacion;
	}
	/**
	 * @return the bloque
	 */
	public String getBloque() {
		return bloque;
	}
	/**
	 * @param bloque the bloque to set
	 */
	public void setBloque(String bloque) {
		this.bloque = bloque;
	}
	/**
	 * @return the etapa
	 */
	public String getEtapa() {
		return etapa;
	}
	/**
	 * @param etapa the etapa to set
	 */
	public void setEtapa(String etapa) {
		this.etapa = etapa;
	}
	/**
	 * @return the interior
	 */
	public String getInterior() {
		return interior;
	}
	/**
	 * @param interior the interior to set
	 */
	public void setInterior(String interior) {
		this.interior = interior;
	}
	/**
	 * @return the lote
	 */
	public String getLote() {
		return lote;
	}
	/**
	 * @param lote the lote to set
	 */
	public void setLote(String lote) {
		this.lote = lote;
	}
	/**
	 * @return the manzana
	 */
	public String getManzana() {
		return manzana;
	}
	/**
	 * @param manzana the manzana to set
	 */
	public void setManzana(String manzana) {
		this.manzana = manzana;
	}
	/**
	 * @return the subEtapa
	 */
	public String getSubEtapa() {
		return subEtapa;
	}
	/**
	 * @param subEtapa the subEtapa to set
	 */
	public void setSubEtapa(String subEtapa) {
		this.subEtapa = subEtapa;
	}
	/**
	 * @return the superLote
	 */
	public String getSuperLote() {
		return superLote;
	}
	/**
	 * @param superLote the superLote to set
	 */
	public void setSuperLote(String superLote) {
		this.superLote = superLote;
	}
	
	
}
