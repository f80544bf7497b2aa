/*
 * Parses one fixed-width line of at least 118 characters into a record of codes, text slices, four
 * amounts and one date, all read at hard-coded columns. Until procesarRespuesta runs, the text
 * fields are empty strings, the amounts are zero and fechaAvaluo is null.
 */
package com.lorvarel.reportesBatch.DTO;

import java.math.BigDecimal;
import java.sql.Date;

public class interfazDUGDCON3 {
	private	int	codigoProyecto;	//6
	private	String	numero	=	"";	//18
	private	String	garantiaPrincipal	=	"";	//1
	private int	codigo;	//3 
	private	String	matricula	=	"";		//12
	private	BigDecimal	importe	=	new	BigDecimal(0);	//17
	private	BigDecimal	importeCons	=	new	BigDecimal(0);	//17
	private	Date	fechaAvaluo;	//10
	private	BigDecimal	valauti	=	new BigDecimal(0);	//17
	private	BigDecimal	valapti	=	new BigDecimal(0);	//17
	/**
	 * Keeps digits and commas only, so the comma acts as the decimal mark here, unlike the
	 * dot-based filter used for the first record type.
	 */
	private	String	expresion	=	"[^0-9,]";
	public void procesarRespuesta (String linea) {
		// codigoProyecto and codigo are trimmed before parsing, but a blank slice still throws
		// NumberFormatException because there is no default.
		codigoProyecto	=	Integer.parseInt(linea.substring(0,6).trim());	//6
		numero	=	linea.substring(6,24).trim();	//18
		garantiaPrincipal	=	linea.substring(24,25).trim();	//1
		codigo	=	Integer.parseInt(linea.substring(25,28).trim());									//3 
		matricula	=	linea.substring(28,40).trim();										//12
		// Drops everything but digits and commas, then turns the comma into a dot. For example,
		// "1.234,56" becomes "1234,56" and then "1234.56", so dots are read as grouping marks and
		// discarded.
		importe	=	new	BigDecimal(linea.substring(40,57).trim().replaceAll(expresion, "").replace(',', '.'));									//17
		importeCons	=	new	BigDecimal(linea.substring(57,74).trim().replaceAll(expresion, "").replace(',', '.'));									//17
		// Needs a yyyy-[m]m-[d]d date in columns 74 to 84. A blank slice throws
		// IllegalArgumentException instead of leaving fechaAvaluo null.
		fechaAvaluo	=	java.sql.Date.valueOf(linea.substring(74,84).trim());										//10
		valauti	=	new	BigDecimal(linea.substring(84,101).trim().replaceAll(expresion, "").replace(',', '.'));									//17
		valapti	=	new	BigDecimal(linea.substring(101,118).trim().replaceAll(expresion, "").replace(',', '.'));									//17
	}
	
	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public int getCodigoProyecto() {
		return codigoProyecto;
	}

	public void setCodigoProyecto(int codigoProyecto) {
		this.codigoProyecto = codigoProyecto;
	}

	public Date getFechaAvaluo() {
		return fechaAvaluo;
	}

	public void setFechaAvaluo(Date fechaAvaluo) {
		this.fechaAvaluo = fechaAvaluo;
	}

	public String getGarantiaPrincipal() {
		return garantiaPrincipal;
	}

	public void setGarantiaPrincipal(String garantiaPrincipal) {
		this.garantiaPrincipal = garantiaPrincipal;
	}

	public BigDecimal getImporte() {
		return importe;
	}

	public void setImporte(BigDecimal importe) {
		this.importe = importe;
	}

	public BigDecimal getImporteCons() {
		return importeCons;
	}

	public void setImporteCons(BigDecimal importeCons) {
		this.importeCons = importeCons;
	}

	public String getMatricula() {
		return matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public BigDecimal getValapti() {
		return valapti;
	}

	public void setValapti(BigDecimal valapti) {
		this.valapti = valapti;
	}

	public BigDecimal getValauti() {
		return valauti;
	}

	public void setValauti(BigDecimal valauti) {
		this.valauti = valauti;
	}
}
