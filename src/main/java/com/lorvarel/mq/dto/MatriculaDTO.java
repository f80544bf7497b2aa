package com.lorvarel.mq.dto;

import java.text.DecimalFormat;

/**
 * DTO de Matricula
 */
public class MatriculaDTO {

	/**
	 * codigo starts null, so getMatriculaAltamira needs setCodigo first.
	 */
	private int ciudad;
	private int departamento;
	private String codigo;
	
	/**
	 * @return the ciudad
	 */
	public int getCiudad() {
		return ciudad;
	}
	/**
	 * @param ciudad the ciudad to set
	 */
	public void setCiudad(int ciudad) {
		this.ciudad = ciudad;
	}
	/**
	 * @return the codigo
	 */
	public String getCodigo() {
		return codigo;
	}
	/**
	 * @param codigo the codigo to set
	 */
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	/**
	 * @return the departamento
	 */
	public int getDepartamento() {
		return departamento;
	}
	/**
	 * @param departamento the departamento to set
	 */
	public void setDepartamento(int departamento) {
		this.departamento = departamento;
	}
	
	/**
	 * 
	 * @return Devuelve la matricula de forma altamira
	 */
	public String getMatriculaAltamira(){
		// departamento 5, ciudad 1 and codigo "123" give "05-001-123- ". The trailing space brings
		// a three-character codigo to the same 12 characters as a four-character one. Codes of 4
		// or more characters end with just "-", and shorter codes get no further padding.
		return new StringBuffer()
			.append(formatearNumero("00", departamento))
			.append("-")
			.append(formatearNumero("000", ciudad))
			.append("-")
			.append(codigo.length() < 4 ? new StringBuffer()
														.append(codigo)
														.append("- ")
														.toString() : 
														new StringBuffer()
														.append(codigo)
														.append("-")
														.toString())
			.toString(); 
	}
	
	/**
	 * Formatea numero
	 */
	public String formatearNumero(String formato, int numero){
		DecimalFormat df = new DecimalFormat(formato);
		return df.format(numero);
	}
	
}
