/*
 * Holds one loan's pendienteRedistribuir amount, read from a 023 response. It starts at zero and
 * stays unchanged for any other response that is not an error.
 */
package com.lorvarel.mq.dto;

import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.RespuestaMQ;

import java.math.BigDecimal;

public class ProrrataDTO {
	private BigDecimal pendienteRedistribuir=new BigDecimal(0.0);
	private String prestamo;
	
	public BigDecimal getPendienteRedistribuir() {
		return pendienteRedistribuir;
	}
	
	public String getPrestamo() {
		return prestamo;
	}
	public void setPrestamo(String prestamo) {
		this.prestamo = prestamo;
	}
	public void procesaRespuesta(String codigo,RespuestaMQ respuesta)throws ErrorAltamiraException{
		if (respuesta.isError()){
			throw new ErrorAltamiraException(respuesta.getContenido());
		}
		if (codigo.equals("023") && respuesta.isTransaccionOk()){
			// The 19 characters 62–81 are passed to BigDecimal untrimmed.
			pendienteRedistribuir=new BigDecimal(respuesta.getContenido().substring(62,81));
		}
	}
}
