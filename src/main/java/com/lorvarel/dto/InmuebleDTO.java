package com.lorvarel.dto;

import java.sql.Date;

/**
 * Ordered by codigoProyecto, then by codigoInmueble. InformeVentasDTO extends this class with its
 * own copies of those two fields and overrides their accessors.
 */
public class InmuebleDTO  implements Comparable{
	
	private String codigoInmueble;

	private int codigoProyecto;

	private String codigoGarantia;
	
	private String numeroInmobiliario;

	private double areaGeneral;
	
	private double Xprorrata;

	private double valorProrrata;
	
	private double xvalorComercial;
	
	private String indicadorProrrata;

	private int indicadorLiberacion;
	
	private Date fechaProrrata;
	
	private double valorPagadoProrrata;
	
	private double valorPendientePagoProrrata;
	

	/**
	 * Método accesor para areaGeneral.
	 * @return areaGeneral.
	 */
	public double getAreaGeneral() {
		return areaGeneral;
	}

	/**
	 * Método setter para areaGeneral.
	 * @param areaGeneral - Valor para areaGeneral.
	 */
	public void setAreaGeneral(double areaGeneral) {
		this.areaGeneral = areaGeneral;
	}

	/**
	 * Método accesor para codigoGarantia.
	 * @return codigoGarantia.
	 */
	public String getCodigoGarantia() {
		return codigoGarantia;
	}

	/**
	 * Método setter para codigoGarantia.
	 * @param codigoGarantia - Valor para codigoGarantia.
	 */
	public void setCodigoGarantia(String codigoGarantia) {
		this.codigoGarantia = codigoGarantia;
	}

	/**
	 * Método accesor para codigoInmueble.
	 * @return codigoInmueble.
	 */
	public String getCodigoInmueble() {
		return codigoInmueble;
	}

	/**
	 * Método setter para codigoInmueble.
	 * @param codigoInmueble - Valor para codigoInmueble.
	 */
	public void setCodigoInmueble(String codigoInmueble) {
		this.codigoInmueble = codigoInmueble;
	}

	/**
	 * Método accesor para codigoProyecto.
	 * @return codigoProyecto.
	 */
	public int getCodigoProyecto() {
		return codigoProyecto;
	}

	/**
	 * Método setter para codigoProyecto.
	 * @param codigoProyecto - Valor para codigoProyecto.
	 */
	public void setCodigoProyecto(int codigoProyecto) {
		this.codigoProyecto = codigoProyecto;
	}

	/**
	 * Método accesor para fechaProrrata.
	 * @return fechaProrrata.
	 */
	public Date getFechaProrrata() {
		return fechaProrrata;
	}

	/**
	 * Método setter para fechaProrrata.
	 * @param fechaProrrata - Valor para fechaProrrata.
	 */
	public void setFechaProrrata(Date fechaProrrata) {
		this.fechaProrrata = fechaProrrata;
	}

	/**
	 * Método accesor para indicadorLiberacion.
	 * @return indicadorLiberacion.
	 */
	public int getIndicadorLiberacion() {
		return indicadorLiberacion;
	}

	/**
	 * Método setter para indicadorLiberacion.
	 * @param indicadorLiberacion - Valor para indicadorLiberacion.
	 */
	public void setIndicadorLiberacion(int indicadorLiberacion) {
		this.indicadorLiberacion = indicadorLiberacion;
	}

	/**
	 * Método accesor para indicadorProrrata.
	 * @return indicadorProrrata.
	 */
	public String getIndicadorProrrata() {
		return indicadorProrrata;
	}

	/**
	 * Método setter para indicadorProrrata.
	 * @param indicadorProrrata - Valor para indicadorProrrata.
	 */
	public void setIndicadorProrrata(String indicadorProrrata) {
		this.indicadorProrrata = indicadorProrrata;
	}

	/**
	 * Método accesor para numeroInmobiliario.
	 * @return numeroInmobiliario.
	 */
	public String getNumeroInmobiliario() {
		return numeroInmobiliario;
	}

	/**
	 * Método setter para numeroInmobiliario.
	 * @param numeroInmobiliario - Valor para numeroInmobiliario.
	 */
	public void setNumeroInmobiliario(String numeroInmobiliario) {
		this.numeroInmobiliario = numeroInmobiliario;
	}

	/**
	 * Método accesor para valorPagadoProrrata.
	 * @return valorPagadoProrrata.
	 */
	public double getValorPagadoProrrata() {
		return valorPagadoProrrata;
	}

	/**
	 * Método setter para valorPagadoProrrata.
	 * @param valorPagadoProrrata - Valor para valorPagadoProrrata.
	 */
	public void setValorPagadoProrrata(double valorPagadoProrrata) {
		this.valorPagadoProrrata = valorPagadoProrrata;
	}

	/**
	 * Método accesor para valorPendientePagoProrrata.
	 * @return valorPendientePagoProrrata.
	 */
	public double getValorPendientePagoProrrata() {
		return valorPendientePagoProrrata;
	}

	/**
	 * Método setter para valorPendientePagoProrrata.
	 * @param valorPendientePagoProrrata - Valor para valorPendientePagoProrrata.
	 */
	public void setValorPendientePagoProrrata(double valorPendientePagoProrrata) {
		this.valorPendientePagoProrrata = valorPendientePagoProrrata;
	}

	/**
	 * Método accesor para valorProrrata.
	 * @return valorProrrata.
	 */
	public double getValorProrrata() {
		return valorProrrata;
	}

	/**
	 * Método setter para valorProrrata.
	 * @param valorProrrata - Valor para valorProrrata.
	 */
	public void setValorProrrata(double valorProrrata) {
		this.valorProrrata = valorProrrata;
	}

	/**
	 * Método accesor para Xprorrata.
	 * @return Xprorrata.
	 */
	public double getXprorrata() {
		return Xprorrata;
	}

	/**
	 * Método setter para Xprorrata.
	 * @param xprorrata - Valor para Xprorrata.
	 */
	public void setXprorrata(double xprorrata) {
		Xprorrata = xprorrata;
	}
	/**
	 * Método accesor para xvalorComercial.
	 * @return xvalorComercial.
	 */
	public double getXvalorComercial() {
		return xvalorComercial;
	}

	/**
	 * Método setter para xvalorComercial.
	 * @param valorComercial - Valor para xvalorComercial.
	 */
	public void setXvalorComercial(double valorComercial) {
		xvalorComercial = valorComercial;
	}
	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
	    // o must be an InmuebleDTO or a subclass of it. The other side is read through its
	    // getters, so an InformeVentasDTO argument contributes its subclass values. This side
	    // reads its own fields directly.
	    InmuebleDTO otroInmueble= (InmuebleDTO)o; 
        int proyecto=codigoProyecto-otroInmueble.getCodigoProyecto();
        if(proyecto==0){
            // Reached only when the projects are equal. Both codigoInmueble values must be
            // non-null, or NullPointerException is thrown. The comparison uses String order, so
            // "10" sorts before "9".
            int numero=codigoInmueble.compareTo(otroInmueble.getCodigoInmueble());
            return numero;   
        }
        return proyecto;
	}
}
