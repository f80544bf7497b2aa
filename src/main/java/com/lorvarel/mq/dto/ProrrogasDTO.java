/*
 * Holds an extension count read from a 019 response, plus start and end dates that only their
 * setters fill. procesaRespuesta raises ErrorAltamiraException for error responses and
 * ErrorTransaccionException for any other code or a non-ok result.
 */
package com.lorvarel.mq.dto;

import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.RespuestaMQ;

public class ProrrogasDTO {

	private String fechaInicial;
	private String fechaFinal;
	private int numeroProrrogas;
	
	public int getNumeroProrrogas() {
		return numeroProrrogas;
	}
	public void setNumeroProrrogas(int numeroProrrogas) {
		this.numeroProrrogas = numeroProrrogas;
	}

	public String getFechaFinal() {
		return fechaFinal;
	}
	public void setFechaFinal(String fechaFinal) {
		this.fechaFinal = fechaFinal;
	}
	public String getFechaInicial() {
		return fechaInicial;
	}
	public void setFechaInicial(String fechaInicial) {
		this.fechaInicial = fechaInicial;
	}
	public void procesaRespuesta(String codigo,RespuestaMQ respuesta)throws ErrorAltamiraException,ErrorTransaccionException{
		if (respuesta.isError()){
			throw new ErrorAltamiraException(respuesta.getContenido());
		}
		if (codigo.equals("019") && respuesta.isTransaccionOk()){
			// The count is the five characters at 62–67 after trimming. A blank field makes
			// parseInt throw NumberFormatException.
			numeroProrrogas=Integer.parseInt(respuesta.getContenido().substring(62,67).trim());
		}else{
			throw new ErrorTransaccionException(respuesta.getMensaje());
		}
	}
}
