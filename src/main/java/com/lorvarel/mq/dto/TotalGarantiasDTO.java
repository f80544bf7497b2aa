/*
 * Holds a guarantee total read from a 006 response. An error response raises
 * ErrorAltamiraException, and any other code or a non-ok result raises ErrorTransaccionException.
 */
package com.lorvarel.mq.dto;

import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.RespuestaMQ;

public class TotalGarantiasDTO {
	private int total;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
	public void procesarRespuesta(String codigo,RespuestaMQ respuesta)throws ErrorTransaccionException,ErrorAltamiraException{
		if (respuesta.isError()){
			throw new ErrorAltamiraException(respuesta.getContenido());
		}
		if (codigo.equals("006") && respuesta.isTransaccionOk()){
			// The three characters at 62–65 are parsed without trimming, so padding spaces make
			// parseInt throw NumberFormatException.
			total=Integer.parseInt(respuesta.getContenido().substring(62,65));
		}else{
			throw new ErrorTransaccionException(respuesta.getMensaje());
		}
	}

}
