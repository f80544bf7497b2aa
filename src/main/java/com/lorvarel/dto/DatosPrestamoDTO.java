package com.lorvarel.dto;

import java.math.BigDecimal;
import java.sql.Date;

/**
 * Amount fields start at zero rather than null, so they can be added without null checks.
 * compareTo orders rows by liquidation date.
 */
public class DatosPrestamoDTO implements Comparable{

    /**
     * dato, total, salReal and importeAnterior start as the same zero instance. BigDecimal is
     * immutable, so calling the setter of one never changes the others.
     */
    private BigDecimal dato = new BigDecimal("0");
    private BigDecimal total = dato;
    private BigDecimal salReal = dato;
    private BigDecimal importeAnterior = dato;
    private BigDecimal abonosCapital=new BigDecimal("0");
    private BigDecimal abonosMora=new BigDecimal("0");
    private BigDecimal abonosInteres=new BigDecimal("0");
    private BigDecimal saldoCapital=new BigDecimal("0");
    private BigDecimal interes=new BigDecimal("0");
    private BigDecimal mora=new BigDecimal("0");
    private BigDecimal gastos=new BigDecimal("0");
    private BigDecimal saldoReal=new BigDecimal("0");
    private BigDecimal saldoTeorico=new BigDecimal("0");
    private BigDecimal proCapital=new BigDecimal("0");
    private BigDecimal proInteres=new BigDecimal("0");
    private BigDecimal importe=new BigDecimal("0");
    private String numero="";
    private BigDecimal sumDesembolso=new BigDecimal("0");
    private String fecha="";
    private BigDecimal importeGarantia = new BigDecimal("0");
    private String fechaVencimiento="";
    private String numeroProrrogas="";
    private Integer diaMOra= new Integer(0);
    /**
     * Stays null until setFechaLiquidacion is called, or until getFechaLiquidacion derives it from
     * fechaLiquidacionTexto.
     */
    private java.sql.Date fechaLiquidacion=null;
    private String fechaVencimientoC="";
    private String fechaLiquidacionTexto= "";
    private String calCartera="";
    private int Sucursal=0;
    private int proyecto=0;
    /**
     * When no setter is called, ofiGestora is "0000" and tipo is "C".
     */
    private String ofiGestora="0000";
    private String tipo="C";
    /**
     * Fifteen slots, all null until filled. getDato(int) reads them by index.
     */
    private String[] datos=new String[15];
	
	 /**
	 * @return Returns the abonosCapital.
	 */
	public BigDecimal getAbonosCapital() {
		return abonosCapital;
	}
	/**
	 * @param abonosCapital The abonosCapital to set.
	 */
	public void setAbonosCapital(BigDecimal abonosCapital) {
		this.abonosCapital = abonosCapital;
	}
	/**
	 * @return Returns the calCartera.
	 */
	public String getCalCartera() {
		return calCartera;
	}
	/**
	 * @param calCartera The calCartera to set.
	 */
	public void setCalCartera(String calCartera) {
		this.calCartera = calCartera;
	}
	/**
	 * @return Returns the dato.
	 */
	public BigDecimal getDato() {
		return dato;
	}
	/**
	 * @param dato The dato to set.
	 */
	public void setDato(BigDecimal dato) {
		this.dato = dato;
	}
	/**
	 * @return Returns the diaMOra.
	 */
	public Integer getDiaMOra() {
		return diaMOra;
	}
	/**
	 * @param diaMOra The diaMOra to set.
	 */
	public void setDiaMOra(Integer diaMOra) {
		this.diaMOra = diaMOra;
	}
	/**
	 * @return Returns the fecha.
	 */
	public String getFecha() {
		return fecha;
	}
	/**
	 * @param fecha The fecha to set.
	 */
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	/**
	 * @return Returns the fechaLiquidacion.
	 */
	public java.sql.Date getFechaLiquidacion() {
		// When the text has exactly 10 characters after trimming, it is parsed and replaces any
		// date stored by setFechaLiquidacion. Otherwise the stored date is returned, and it may be
		// null. Date.valueOf expects yyyy-[m]m-[d]d and throws IllegalArgumentException for any
		// other 10-character text. fechaLiquidacionTexto must not be null.
		if(fechaLiquidacionTexto.trim().length()==10){
		    this.fechaLiquidacion= java.sql.Date.valueOf(fechaLiquidacionTexto);
		}
		return fechaLiquidacion;
	}
	/**
	 * @param fechaLiquidacion The fechaLiquidacion to set.
	 */
	public void setFechaLiquidacion(java.sql.Date fechaLiquidacion) {
		// A date stored here is replaced on the next getFechaLiquidacion call whenever
		// fechaLiquidacionTexto holds a 10-character value.
		this.fechaLiquidacion = fechaLiquidacion;
	}		
	/**
     * @return Returns the fechaLiquidacionTexto.
     */
    public String getFechaLiquidacionTexto() {
        return fechaLiquidacionTexto;
    }
    /**
     * @param fechaLiquidacionTexto The fechaLiquidacionTexto to set.
     */
    public void setFechaLiquidacionTexto(String fechaLiquidacionTexto) {
        this.fechaLiquidacionTexto = fechaLiquidacionTexto;
    }
    /**
	 * @return Returns the fechaVencimiento.
	 */
	public String getFechaVencimiento() {
		return fechaVencimiento;
	}
	/**
	 * @param fechaVencimiento The fechaVencimiento to set.
	 */
	public void setFechaVencimiento(String fechaVencimiento) {
		this.fechaVencimiento = fechaVencimiento;
	}
	/**
	 * @return Returns the gastos.
	 */
	public BigDecimal getGastos() {
		return gastos;
	}
	/**
	 * @param gastos The gastos to set.
	 */
	public void setGastos(BigDecimal gastos) {
		this.gastos = gastos;
	}
	/**
	 * @return Returns the importe.
	 */
	public BigDecimal getImporte() {
		return importe;
	}
	/**
	 * @param importe The importe to set.
	 */
	public void setImporte(BigDecimal importe) {
		this.importe = importe;
	}
	/**
	 * @return Returns the importeAnterior.
	 */
	public BigDecimal getImporteAnterior() {
		return importeAnterior;
	}
	/**
	 * @param importeAnterior The importeAnterior to set.
	 */
	public void setImporteAnterior(BigDecimal importeAnterior) {
		this.importeAnterior = importeAnterior;
	}
	/**
	 * @return Returns the interes.
	 */
	public BigDecimal getInteres() {
		return interes;
	}
	/**
	 * @param interes The interes to set.
	 */
	public void setInteres(BigDecimal interes) {
		this.interes = interes;
	}
	/**
	 * @return Returns the mora.
	 */
	public BigDecimal getMora() {
		return mora;
	}
	/**
	 * @param mora The mora to set.
	 */
	public void setMora(BigDecimal mora) {
		this.mora = mora;
	}
	/**
	 * @return Returns the numero.
	 */
	public String getNumero() {
		return numero;
	}
	/**
	 * @param numero The numero to set.
	 */
	public void setNumero(String numero) {
		this.numero = numero;
	}
	/**
	 * @return Returns the numeroProrrogas.
	 */
	public String getNumeroProrrogas() {
		return numeroProrrogas;
	}
	/**
	 * @param numeroProrrogas The numeroProrrogas to set.
	 */
	public void setNumeroProrrogas(String numeroProrrogas) {
		this.numeroProrrogas = numeroProrrogas;
	}
	/**
	 * @return Returns the proCapital.
	 */
	public BigDecimal getProCapital() {
		return proCapital;
	}
	/**
	 * @param proCapital The proCapital to set.
	 */
	public void setProCapital(BigDecimal proCapital) {
		this.proCapital = proCapital;
	}
	/**
	 * @return Returns the proInteres.
	 */
	public BigDecimal getProInteres() {
		return proInteres;
	}
	/**
	 * @param proInteres The proInteres to set.
	 */
	public void setProInteres(BigDecimal proInteres) {
		this.proInteres = proInteres;
	}
	/**
	 * @return Returns the saldoCapital.
	 */
	public BigDecimal getSaldoCapital() {
		return saldoCapital;
	}
	/**
	 * @param saldoCapital The saldoCapital to set.
	 */
	public void setSaldoCapital(BigDecimal saldoCapital) {
		this.saldoCapital = saldoCapital;
	}
	/**
	 * @return Returns the saldoReal.
	 */
	public BigDecimal getSaldoReal() {
		return saldoReal;
	}
	/**
	 * @param saldoReal The saldoReal to set.
	 */
	public void setSaldoReal(BigDecimal saldoReal) {
		this.saldoReal = saldoReal;
	}
	/**
	 * @return Returns the saldoTeorico.
	 */
	public BigDecimal getSaldoTeorico() {
		return saldoTeorico;
	}
	/**
	 * @param saldoTeorico The saldoTeorico to set.
	 */
	public void setSaldoTeorico(BigDecimal saldoTeorico) {
		this.saldoTeorico = saldoTeorico;
	}
	/**
	 * @return Returns the salReal.
	 */
	public BigDecimal getSalReal() {
		return salReal;
	}
	/**
	 * @param salReal The salReal to set.
	 */
	public void setSalReal(BigDecimal salReal) {
		this.salReal = salReal;
	}
	/**
	 * @return Returns the sumDesembolso.
	 */
	public BigDecimal getSumDesembolso() {
		return sumDesembolso;
	}
	/**
	 * @param sumDesembolso The sumDesembolso to set.
	 */
	public void setSumDesembolso(BigDecimal sumDesembolso) {
		this.sumDesembolso = sumDesembolso;
	}
	/**
	 * @return Returns the total.
	 */
	public BigDecimal getTotal() {
		return total;
	}
	/**
	 * @param total The total to set.
	 */
	public void setTotal(BigDecimal total) {
		this.total = total;
	}
	/**
     * @return Returns the fechaVencimientoC.
     */
    public String getFechaVencimientoC() {
        return fechaVencimientoC;
    }
    /**
     * @param fechaVencimientoC The fechaVencimientoC to set.
     */
    public void setFechaVencimientoC(String fechaVencimientoC) {
        this.fechaVencimientoC = fechaVencimientoC;
    }
	
	/* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Object o) {
        // Orders by liquidation date, ascending. Equal dates give 0. o
        // must be a DatosPrestamoDTO or the cast throws ClassCastException.
        int resultado=0;
		DatosPrestamoDTO otrPrestamo=(DatosPrestamoDTO)o;
		otrPrestamo.getFechaLiquidacion();
		// Both sides are read through getFechaLiquidacion, so each needs
		// either a 10-character text or a date set by setFechaLiquidacion; otherwise getTime
		// throws NullPointerException.
		this.fechaLiquidacion=getFechaLiquidacion();
		long fecha=this.fechaLiquidacion.getTime();
		long fecha2=otrPrestamo.getFechaLiquidacion().getTime();
		if(fecha<fecha2){
		    resultado=-1;
		}else if(fecha>fecha2){
		    resultado=1;
		}
        return resultado;
    }
	/**
	 * @return Returns the datos.
	 */
	public String[] getDatos() {
		// Returns the internal array itself, so a caller's changes to it show up in this object.
		return datos;
	}
	/**
	 * @param datos The datos to set.
	 */
	public void setDatos(String[] datos) {
		// Keeps the caller's array reference. Its length sets the valid index range for
		// getDato(int).
		this.datos = datos;
	}
	/**
	 * @return Returns the importeGarantia.
	 */
	public BigDecimal getImporteGarantia() {
		return importeGarantia;
	}
	/**
	 * @param importeGarantia The importeGarantia to set.
	 */
	public void setImporteGarantia(BigDecimal importeGarantia) {
		this.importeGarantia = importeGarantia;
	}
	/**
	 * @return Returns the proyecto.
	 */
	public int getProyecto() {
		return proyecto;
	}
	/**
	 * @param proyecto The proyecto to set.
	 */
	public void setProyecto(int proyecto) {
		this.proyecto = proyecto;
	}
	/**
	 * @return Returns the sucursal.
	 */
	public int getSucursal() {
		return Sucursal;
	}
	/**
	 * @param sucursal The sucursal to set.
	 */
	public void setSucursal(int sucursal) {
		Sucursal = sucursal;
	}
	/**
	 * @return the element of datos at position i
	 */
	public String getDato(int i) {
		// i must be within the array bounds, 0 to 14 for the default array, or
		// ArrayIndexOutOfBoundsException is thrown. An unfilled slot returns null. This method is
		// unrelated to getDato(), which returns the BigDecimal field.
		return datos[i];
	}
    /**
     * @return the abonosInteres
     */
    public BigDecimal getAbonosInteres() {
        return abonosInteres;
    }
    /**
     * @param abonosInteres the abonosInteres to set
     */
    public void setAbonosInteres(BigDecimal abonosInteres) {
        this.abonosInteres = abonosInteres;
    }
    /**
     * @return the abonosMora
     */
    public BigDecimal getAbonosMora() {
        return abonosMora;
    }
    /**
     * @param abonosMora the abonosMora to set
     */
    public void setAbonosMora(BigDecimal abonosMora) {
        this.abonosMora = abonosMora;
    }
	/**
	 * @return the ofiGestora
	 */
	public String getOfiGestora() {
		return ofiGestora;
	}
	/**
	 * @param ofiGestora the ofiGestora to set
	 */
	public void setOfiGestora(String ofiGestora) {
		this.ofiGestora = ofiGestora;
	}
	/**
	 * @return the tipo
	 */
	public String getTipo() {
		return tipo;
	}
	/**
	 * @param tipo the tipo to set
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
