package com.lorvarel.dto;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Esta clase es la que se utilizará para transferir los datos entre el proceso
 * de visitas, dando a la aplicación una única entidad de visitas.
 * Tiene implementado Comparable, porque se necesita un sistema de
 * ordenación para analizar las visitas de un proyecto.
 */
public class VisitaDTO implements Comparable {
	/**
	 * Código del proyecto.
	 */
	private int codigoProyecto;
	/**
	 * Número de la visita.
	 */
	private int numeroVisita;
	/**
	 * Fecha estimada para realizar la visita.
	 */
	private Date fechaEstimadaVisita;
	/**
	 * Fecha confirmada de la visita
	 */
	private Date fechaConfirmadaVisita;
	/**
	 * Fecha real de la visita.
	 */
	private Date fechaRealVisita;
	/**
	 * Tiempo estimado de terminación de la obra.
	 */
	private int tiempoEstimadoTerminacion;
	/**
	 * Porcentaje de avance de la obra.
	 */
	private double porcentajeAvanceObra;
	/**
	 * Valor del avance estimado de la próxima visita.
	 */
	private double avanceEstimadoProximaVisita;
	/**
	 * Valor de los costos directos acumulados hasta el momento de la visita.
	 */
	private BigDecimal costosDirectosAcumulados;
	/**
	 * Valor de los costos de ventas hasta el momento de la visita.
	 */
	private BigDecimal costosVentas;
	/**
	 * Valor de los costos indirectos acumulados hasta el momento de la visita.
	 */
	private BigDecimal costosIndirectosAcumulados;
	/**
	 * Valor de los costos financieros hasta el momento de la visita.
	 */
	private BigDecimal costosFinancieros;
	/**
	 * Valor de la desviación del avance de la obra.
	 */
	private int desviacionAvance;
	/**
	 * Usuario que crea la visita.
	 */
	private String usuarioCrea;
    /**
     * Fecha de creación de la visita.
     */
    private Timestamp fechaCreacion;
	/**
	 * Usuario que modifica los datos de la visita.
	 */
	private String usuarioModifica;
    /**
     * Fecha de modificación de la visita.
     */
    private Timestamp fechaModificacion;
    /**
     * Número de registro, para hacerlo distinto al resto de registros.
     * Se inicializa a 0.
     */
    private int numeroLinea=0;

    
    
    /*** Getters y Setters de las propiedades de VisitaDTO ***/
	public int getNumeroLinea() {
		// Starts at 0 for every new instance. compareTo ignores it, so two visits of the same
		// project and number still compare equal whatever their line numbers.
		return numeroLinea;
	}

	/**
	 * Only stores the value. Nothing here checks that it differs from other records.
	 */
	public void setNumeroLinea(int numeroLinea) {
		this.numeroLinea = numeroLinea;
	}	
    
	public double getAvanceEstimadoProximaVisita() {
		return avanceEstimadoProximaVisita;
	}

    public void setAvanceEstimadoProximaVisita(double avanceEstimadoProximaVisita) {
        this.avanceEstimadoProximaVisita = avanceEstimadoProximaVisita;
    }
    
    public int getCodigoProyecto() {
        return codigoProyecto;
    }
    
    public void setCodigoProyecto(int codigoProyecto) {
        this.codigoProyecto = codigoProyecto;
    }
    
    public BigDecimal getCostosDirectosAcumulados() {
        return costosDirectosAcumulados;
    }
    
    public void setCostosDirectosAcumulados(BigDecimal costosDirectosAcumulados) {
        this.costosDirectosAcumulados = costosDirectosAcumulados;
    }
    
    public BigDecimal getCostosFinancieros() {
        return costosFinancieros;
    }
    
    public void setCostosFinancieros(BigDecimal costosFinancieros) {
        this.costosFinancieros = costosFinancieros;
    }
    
    public BigDecimal getCostosIndirectosAcumulados() {
        return costosIndirectosAcumulados;
    }
    
    public void setCostosIndirectosAcumulados(BigDecimal costosIndirectosAcumulados) {
        this.costosIndirectosAcumulados = costosIndirectosAcumulados;
    }
    
    public BigDecimal getCostosVentas() {
        return costosVentas;
    }
    
    public void setCostosVentas(BigDecimal costosVentas) {
        this.costosVentas = costosVentas;
    }
    
    public int getDesviacionAvance() {
        return desviacionAvance;
    }
    
    public void setDesviacionAvance(int desviacionAvance) {
        this.desviacionAvance = desviacionAvance;
    }
    
    public Date getFechaConfirmadaVisita() {
        return fechaConfirmadaVisita;
    }
    
    public void setFechaConfirmadaVisita(Date fechaConfirmadaVisita) {
        this.fechaConfirmadaVisita = fechaConfirmadaVisita;
    }
    
    public Timestamp getFechaCreacion() {
        return fechaCreacion;
    }
    
    public void setFechaCreacion(Timestamp fechaCreacion) {
        this.fechaCreacion = fechaCreacion;
    }
    
    public Date getFechaEstimadaVisita() {
        return fechaEstimadaVisita;
    }
    
    public void setFechaEstimadaVisita(Date fechaEstimadaVisita) {
        this.fechaEstimadaVisita = fechaEstimadaVisita;
    }
    
    public Timestamp getFechaModificacion() {
        return fechaModificacion;
    }
    
    public void setFechaModificacion(Timestamp fechaModificacion) {
        this.fechaModificacion = fechaModificacion;
    }
    
    public Date getFechaRealVisita() {
        return fechaRealVisita;
    }
    
    public void setFechaRealVisita(Date fechaRealVisita) {
        this.fechaRealVisita = fechaRealVisita;
    }
    
    public int getNumeroVisita() {
        return numeroVisita;
    }
    
    public void setNumeroVisita(int numeroVisita) {
        this.numeroVisita = numeroVisita;
    }
    
    public double getPorcentajeAvanceObra() {
        return porcentajeAvanceObra;
    }
    
    public void setPorcentajeAvanceObra(double porcentajeAvanceObra) {
        this.porcentajeAvanceObra = porcentajeAvanceObra;
    }
    
    public int getTiempoEstimadoTerminacion() {
        return tiempoEstimadoTerminacion;
    }
    
    public void setTiempoEstimadoTerminacion(int tiempoEstimadoTerminacion) {
        this.tiempoEstimadoTerminacion = tiempoEstimadoTerminacion;
    }
    
    public String getUsuarioCrea() {
        return usuarioCrea;
    }
    
    public void setUsuarioCrea(String usuarioCrea) {
        this.usuarioCrea = usuarioCrea;
    }
    
    public String getUsuarioModifica() {
        return usuarioModifica;
    }
    
    public void setUsuarioModifica(String usuarioModifica) {
        this.usuarioModifica = usuarioModifica;
    }
    
    /**
     * Este método compara un objeto {@link VisitaDTO} con otro, devuelve 0 si ambos objetos
     * son iguales, un número negativo si el objeto actual es menor al del objeto pasado
     * en el parámetro, o un número positivo si el objeto actual es mayor al del objeto
     * parámetro.
     */
    
	public int compareTo(Object o) {
		// The raw Comparable accepts any Object. Anything other than a VisitaDTO fails this cast
		// with a ClassCastException, and null fails with a NullPointerException when its project
		// code is read.
		final VisitaDTO otraVisita = (VisitaDTO)o;
		
		// Visits are ordered by project code first. The visit number only breaks ties within the
		// same project, and callers rely only on the sign of the result.
		final int proyecto = this.codigoProyecto - otraVisita.getCodigoProyecto();
		
		if (proyecto == 0) {
			// Example: project 5 visit 3 against project 5 visit 7 gives 3 - 7 = -4, so visit 3
			// sorts first. Against project 6 visit 1 it gives 5 - 6 = -1, whatever the visit
			// numbers.
			final int numero = this.numeroVisita - otraVisita.getNumeroVisita();
			
			// Dates, costs and progress never take part, so visits with equal project and number
			// compare as 0 even if every other field differs.
			return numero;
		} else {
			return proyecto;
		}
	}
}
