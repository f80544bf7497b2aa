package com.lorvarel.dto;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Extends InmuebleDTO but redeclares codigoInmueble and codigoProyecto as its own private fields
 * and overrides their accessors. Values set through this class never reach the inherited fields,
 * which stay null and 0. compareTo is overridden here too, so ordering uses this class's copies.
 */
public class InformeVentasDTO extends InmuebleDTO implements Comparable{

	/**
	 * Shadows the private codigoInmueble of InmuebleDTO. See the class comment.
	 */
	private String codigoInmueble;
	
	private int codigoinforme;
	
	private Date fechaInforme;
	
	/**
	 * The amounts in this class are whole numbers held as long.
	 */
	private long valorComercial;
	
	private String estadoVentas;
	
	private long valorCuotaInicialPactada;
	
	private long valorCuotaInicialCancelada;
	
	private long valorCuotaxInicialcancelar;
	
	private long valorCredito;
	
	private Date fechaPromesaVenta;
	
	private String nombreEntidadCredito;
	
	private Date fechaEscrituraVenta;
	
	private String numeroCreditoAltamira;
	
	private long valorAprovadoAltamira;
	
	private String estadoSolicitudAltamira;
	
	private Date fechaDesembolso;
	
	private String usuarioCrea;
	
	private Timestamp fechaCrea;
	
	private String usuarioModi;
	
	private Timestamp fechaModi;
	
	private int codigoProyecto;
	private Date fechaRadicacion;
	/**
	 * Derived from estadoSolicitudAltamira by getEstado_Texto. It is null until it is first
	 * derived or set.
	 */
	private String estado_Texto;
	private int linea;
	


	public int getLinea() {
		return linea;
	}

	public void setLinea(int linea) {
		this.linea = linea;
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
	 * Método accesor para codigoinforme.
	 * @return codigoinforme.
	 */
	public int getCodigoinforme() {
		return codigoinforme;
	}
	
	/**
	 * Método setter para codigoinforme.
	 * @param codigoinforme - Valor para codigoinforme.
	 */
	public void setCodigoinforme(int codigoinforme) {
		this.codigoinforme = codigoinforme;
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
	 * Método accesor para estadoSolicitudAltamira.
	 * @return estadoSolicitudAltamira.
	 */
	public String getEstadoSolicitudAltamira() {
	    // Called for its side effect: reading the code also refreshes estado_Texto. The code that
	    // is returned is not changed.
	    this.getEstado_Texto();
		return estadoSolicitudAltamira;
	}
	
	/**
	 * Método setter para estadoSolicitudAltamira.
	 * @param estadoSolicitudAltamira - Valor para estadoSolicitudAltamira.
	 */
	public void setEstadoSolicitudAltamira(String estadoSolicitudAltamira) {
		this.estadoSolicitudAltamira = estadoSolicitudAltamira;
	}
	
	/**
	 * Método accesor para estadoVentas.
	 * @return estadoVentas.
	 */
	public String getEstadoVentas() {
		return estadoVentas;
	}
	
	/**
	 * Método setter para estadoVentas.
	 * @param estadoVentas - Valor para estadoVentas.
	 */
	public void setEstadoVentas(String estadoVentas) {
		this.estadoVentas = estadoVentas;
	}
	
	/**
	 * Método accesor para fechaCrea.
	 * @return fechaCrea.
	 */
	public Timestamp getFechaCrea() {
		return fechaCrea;
	}
	
	/**
	 * Método setter para fechaCrea.
	 * @param fechaCrea - Valor para fechaCrea.
	 */
	public void setFechaCrea(Timestamp fechaCrea) {
		this.fechaCrea = fechaCrea;
	}
	
	/**
	 * Método accesor para fechaDesembolso.
	 * @return fechaDesembolso.
	 */
	public Date getFechaDesembolso() {
		return fechaDesembolso;
	}
	
	/**
	 * Método setter para fechaDesembolso.
	 * @param fechaDesembolso - Valor para fechaDesembolso.
	 */
	public void setFechaDesembolso(Date fechaDesembolso) {
		this.fechaDesembolso = fechaDesembolso;
	}
	
	/**
	 * Método accesor para fechaEscrituraVenta.
	 * @return fechaEscrituraVenta.
	 */
	public Date getFechaEscrituraVenta() {
		return fechaEscrituraVenta;
	}
	
	/**
	 * Método setter para fechaEscrituraVenta.
	 * @param fechaEscrituraVenta - Valor para fechaEscrituraVenta.
	 */
	public void setFechaEscrituraVenta(Date fechaEscrituraVenta) {
		this.fechaEscrituraVenta = fechaEscrituraVenta;
	}
	
	/**
	 * Método accesor para fechaInforme.
	 * @return fechaInforme.
	 */
	public Date getFechaInforme() {
		return fechaInforme;
	}
	
	/**
	 * Método setter para fechaInforme.
	 * @param fechaInforme - Valor para fechaInforme.
	 */
	public void setFechaInforme(Date fechaInforme) {
		this.fechaInforme = fechaInforme;
	}
	
	/**
	 * Método accesor para fechaModi.
	 * @return fechaModi.
	 */
	public Timestamp getFechaModi() {
		return fechaModi;
	}
	
	/**
	 * Método setter para fechaModi.
	 * @param fechaModi - Valor para fechaModi.
	 */
	public void setFechaModi(Timestamp fechaModi) {
		this.fechaModi = fechaModi;
	}
	
	/**
	 * Método accesor para fechaPromesaVenta.
	 * @return fechaPromesaVenta.
	 */
	public Date getFechaPromesaVenta() {
		return fechaPromesaVenta;
	}
	
	/**
	 * Método setter para fechaPromesaVenta.
	 * @param fechaPromesaVenta - Valor para fechaPromesaVenta.
	 */
	public void setFechaPromesaVenta(Date fechaPromesaVenta) {
		this.fechaPromesaVenta = fechaPromesaVenta;
	}
	
	/**
	 * Método accesor para nombreEntidadCredito.
	 * @return nombreEntidadCredito.
	 */
	public String getNombreEntidadCredito() {
		return nombreEntidadCredito;
	}
	
	/**
	 * Método setter para nombreEntidadCredito.
	 * @param nombreEntidadCredito - Valor para nombreEntidadCredito.
	 */
	public void setNombreEntidadCredito(String nombreEntidadCredito) {
		this.nombreEntidadCredito = nombreEntidadCredito;
	}
	
	/**
	 * Método accesor para numeroCreditoAltamira.
	 * @return numeroCreditoAltamira.
	 */
	public String getNumeroCreditoAltamira() {
		return numeroCreditoAltamira;
	}
	
	/**
	 * Método setter para numeroCreditoAltamira.
	 * @param numeroCreditoAltamira - Valor para numeroCreditoAltamira.
	 */
	public void setNumeroCreditoAltamira(String numeroCreditoAltamira) {
		this.numeroCreditoAltamira = numeroCreditoAltamira;
	}
	
	/**
	 * Método accesor para usuarioCrea.
	 * @return usuarioCrea.
	 */
	public String getUsuarioCrea() {
		return usuarioCrea;
	}
	
	/**
	 * Método setter para usuarioCrea.
	 * @param usuarioCrea - Valor para usuarioCrea.
	 */
	public void setUsuarioCrea(String usuarioCrea) {
		this.usuarioCrea = usuarioCrea;
	}
	
	/**
	 * Método accesor para usuarioModi.
	 * @return usuarioModi.
	 */
	public String getUsuarioModi() {
		return usuarioModi;
	}
	
	/**
	 * Método setter para usuarioModi.
	 * @param usuarioModi - Valor para usuarioModi.
	 */
	public void setUsuarioModi(String usuarioModi) {
		this.usuarioModi = usuarioModi;
	}
	
	/**
	 * Método accesor para valorAprovadoAltamira.
	 * @return valorAprovadoAltamira.
	 */
	public long getValorAprovadoAltamira() {
		return valorAprovadoAltamira;
	}
	
	/**
	 * Método setter para valorAprovadoAltamira.
	 * @param valorAprovadoAltamira - Valor para valorAprovadoAltamira.
	 */
	public void setValorAprovadoAltamira(long valorAprovadoAltamira) {
		this.valorAprovadoAltamira = valorAprovadoAltamira;
	}
	
	/**
	 * Método accesor para valorComercial.
	 * @return valorComercial.
	 */
	public long getValorComercial() {
		return valorComercial;
	}
	
	/**
	 * Método setter para valorComercial.
	 * @param valorComercial - Valor para valorComercial.
	 */
	public void setValorComercial(long valorComercial) {
		this.valorComercial = valorComercial;
	}
	
	/**
	 * Método accesor para valorCredito.
	 * @return valorCredito.
	 */
	public long getValorCredito() {
		return valorCredito;
	}
	
	/**
	 * Método setter para valorCredito.
	 * @param valorCredito - Valor para valorCredito.
	 */
	public void setValorCredito(long valorCredito) {
		this.valorCredito = valorCredito;
	}
	
	/**
	 * Método accesor para valorCuotaInicialCancelada.
	 * @return valorCuotaInicialCancelada.
	 */
	public long getValorCuotaInicialCancelada() {
		return valorCuotaInicialCancelada;
	}
	
	/**
	 * Método setter para valorCuotaInicialCancelada.
	 * @param valorCuotaInicialCancelada - Valor para valorCuotaInicialCancelada.
	 */
	public void setValorCuotaInicialCancelada(long valorCuotaInicialCancelada) {
		this.valorCuotaInicialCancelada = valorCuotaInicialCancelada;
	}
	
	/**
	 * Método accesor para valorCuotaInicialPactada.
	 * @return valorCuotaInicialPactada.
	 */
	public long getValorCuotaInicialPactada() {
		return valorCuotaInicialPactada;
	}
	
	/**
	 * Método setter para valorCuotaInicialPactada.
	 * @param valorCuotaInicialPactada - Valor para valorCuotaInicialPactada.
	 */
	public void setValorCuotaInicialPactada(long valorCuotaInicialPactada) {
		this.valorCuotaInicialPactada = valorCuotaInicialPactada;
	}
	
	/**
	 * Método accesor para valorCuotaxInicialcancelar.
	 * @return valorCuotaxInicialcancelar.
	 */
	public long getValorCuotaxInicialcancelar() {
		return valorCuotaxInicialcancelar;
	}
	
	/**
	 * Método setter para valorCuotaxInicialcancelar.
	 * @param valorCuotaxInicialcancelar - Valor para valorCuotaxInicialcancelar.
	 */
	public void setValorCuotaxInicialcancelar(long valorCuotaxInicialcancelar) {
		this.valorCuotaxInicialcancelar = valorCuotaxInicialcancelar;
	}
	
	/**
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {        
        // Orders by codigoProyecto, then by codigoInmueble in String order. o must be an
        // InformeVentasDTO, so comparing against a plain InmuebleDTO throws ClassCastException.
        InformeVentasDTO otroinforme= (InformeVentasDTO)o; 
        int proyecto=codigoProyecto-otroinforme.getCodigoProyecto();
        if(proyecto==0){
            // Reached only when the projects are equal. Both codigoInmueble values must be
            // non-null here, or String.compareTo throws NullPointerException.
            int numero=codigoInmueble.compareTo(otroinforme.getCodigoInmueble());
            return numero;   
        }
        return proyecto;
    }
    /**
     * @return the fechaRadicacion
     */
    public Date getFechaRadicacion() {
        return fechaRadicacion;
    }
    /**
     * @param fechaRadicacion the fechaRadicacion to set
     */
    public void setFechaRadicacion(Date fechaRadicacion) {
        this.fechaRadicacion = fechaRadicacion;
    }
    /**
     * Traduce el código de estadoSolicitudAltamira a su descripción.
     * @return the estado_Texto
     */
    public String getEstado_Texto() {
        // Matching is exact and case-sensitive, and a null code gives the empty string. A code
        // that is not listed, for example "6", leaves estado_Texto as it was: the previous label,
        // a value from setEstado_Texto, or null.
        if(estadoSolicitudAltamira==null){
            estado_Texto="";            
        }else{
            if(estadoSolicitudAltamira.equals("0")){
                estado_Texto="ACTIVO";
            }else if (estadoSolicitudAltamira.equals("3")){
                estado_Texto="BLOQUEO ADMINISTRATIVO";
            }else if (estadoSolicitudAltamira.equals("1")){
                estado_Texto="CANCELADO";
            }else if (estadoSolicitudAltamira.equals("2")){
                estado_Texto="BLOQUEO JUDICIAL";
            }else if (estadoSolicitudAltamira.equals("4")){
                estado_Texto="MIBOR MARCO ACTIVO";
            }else if (estadoSolicitudAltamira.equals("5")){
                estado_Texto="MIBOR RETROCEDIDO";
            }else if (estadoSolicitudAltamira.equals("7")){
                estado_Texto="PROPUESTA EN TRAMITE";
            }else if (estadoSolicitudAltamira.equals("8")){
                estado_Texto="PROPUESTA APROBADA SIN FORMALIZAR";
            }else if (estadoSolicitudAltamira.equals("9")){
                estado_Texto="PROPUESTA DENEGADA";
            }else if (estadoSolicitudAltamira.equals("A")){
                estado_Texto="PROPUESTA ANULADA";
            }else if (estadoSolicitudAltamira.equals("P")){
                estado_Texto="CANC. POR RESOLUCION PROCEDIM.NOTAR.";
            }else if (estadoSolicitudAltamira.equals("R")){
                estado_Texto="CANC. POR REESTRUCTURA";
            }
        }
        return estado_Texto;
    }
    /**
     * @param estado_Texto the estado_Texto to set
     */
    public void setEstado_Texto(String estado_Texto) {
        // A value set here lasts only until the next getEstado_Texto or getEstadoSolicitudAltamira
        // call that sees a null or listed code.
        this.estado_Texto = estado_Texto;
    }
    /**
     * Uses the same two fields as compareTo. For a null codigoInmueble and codigoProyecto 5, the
     * result is 23 * 37 + 0 + 5 = 856. Overflow wraps silently, as int arithmetic does.
     */
    public int hashCode() {
        int hash=23;
        hash*=37;
        hash+=codigoInmueble!=null?codigoInmueble.hashCode():0;
        hash+=codigoProyecto;
        return hash;
    }
}
