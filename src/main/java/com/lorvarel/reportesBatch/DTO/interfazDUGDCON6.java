package com.lorvarel.reportesBatch.DTO;

import com.lorvarel.mq.dto.PersonasDTO;

/**
 * Fills the person fields inherited from PersonasDTO from a response split on ';'.
 */
public class interfazDUGDCON6 extends PersonasDTO {

    private String nitCliente;
    
	
    //--ciudadano
	//DG805TA	TIPO DE DOCUMENTO	C	1
	//DG805EN	NUMERO DE IDENTIFICACION	C	15
	//DG805EO	DIGITO DE VERIFICACION	C	1
    //
	//DG805EP	NOMBRES	C	80
	//DG805EQ	PRIMER APELLIDO	C	26
	//DG805ER	SEGUNDO APELLIDO	C	26
    //--representante legal
    //DG805ES	TIPO DE DOCUMENTO	C	1
    //DG805ET	NUMERO DE IDENTIFICACION	C	15
    //DG805EU	DIGITO DE VERIFICACION	C	1
    //
    //DG805EV	NOMBRES	C	80
    //DG805EW	PRIMER APELLIDO	C	26
    //DG805EX	SEGUNDO APELLIDO	C	26
    //-- fecha vigencia representante legal
    //DG805Y1	FECHA DE VIGENCIA DEL REPRESENTANTE LEGAL (dd-mm-aaaa)	C	10
    //-- direccion principal
    //DG805LM	NATURALEZA DE LA VIA PRINCIPAL	C	3
    //DG805LN	VIA PRINCIPAL	C	5
    //DG805LO	VALOR DE LA VIA PRINCIPAL	C	100
    //
    //DG805LP	VIA GENERADORA	C	5
    //DG805LQ	VALOR DE LA VIA GENERADORA	C	100
    //DG805LR	PLACA DE LA VIA GENERADORA	C	8
    //
    //DG805LS	COMPLEMENTO	C	40
    //DG805LT	VIA COMPLEMENTARIA	C	5
    //DG805LU	VALOR DE LA VIA COMPLEMENTARIA	C	100
    //DG805LV	PLACA DE LA VIA COMPLEMENTARIA	C	8
    //DG805LW	MODIFICADOR 1	C	8
    //DG805LX	VALOR DEL MODIFICADOR 1	C	50
    //DG805LY	MODIFICADOR 2	C	8
    //DG805LZ	VALOR DEL MODIFICADOR 2	C	50
    //-- telefonos y tipo de telefono
    //DG805LE		C	15
    //DG805LF		C	15
    //DG805LG		C	15
    //
    //DG805LJ		C	2
    //DG805LK		C	2
    //DG805LL		C	2
	
	public String getNitCliente() {
		return nitCliente;
	}

	/**
	 * The value must have at least 17 characters: 1 for the identification type, 15 for the number
	 * and 1 for the verification digit. A shorter value makes substring throw, and null throws
	 * before anything is split.
	 */
	public void setNitCliente(String nitCliente) {
		this.nitCliente = nitCliente;
		this.tipoIdentificacion = this.nitCliente.substring(0, 1);
		this.identificacion = this.nitCliente.substring(1, 16);
		this.digitoVerificacion = this.nitCliente.substring(16, 17);
	}

	/**
	 * Fields are read by position. String.split drops trailing empty strings and asignacionCampo
	 * returns " " for positions that are missing, so a short response yields blanks instead of an
	 * exception.
	 */
	public void procesarRespuesta(String respuesta) {
		String[] textoDividido= respuesta.split(";");
		int index= 0;
		// Only the three identification fields of the citizen are trimmed. The name fields keep
		// their padding.
		this.tipoIdentificacion =  this.asignacionCampo(textoDividido, index).trim();
		index++;
		this.identificacion= this.asignacionCampo(textoDividido, index).trim();
		index++;
		this.digitoVerificacion= this.asignacionCampo(textoDividido, index).trim();
		index++;
		this.nombres =  this.asignacionCampo(textoDividido, index);
		index++;
		this.primerApellido =  this.asignacionCampo(textoDividido, index);
		index++;
		this.segundoApellido =  this.asignacionCampo(textoDividido, index);
		index++;
		// Builds the business name from the three name parts with single spaces between them. This
		// is not a separate field in the response.
		this.razonSocial =  new StringBuffer(String.valueOf(this.nombres)).append(" ")
				                                                          .append (this.primerApellido).append(" ")
				                                                          .append (this.segundoApellido)
				                                                          .toString();
		// This second increment means position 6 of the split is never read. The legal
		// representative's type is taken from position 7.
		index++;
		this.tipoIdentificacionRL =  this.asignacionCampo(textoDividido, index); 
		index++;
		this.identificacionRL =  this.asignacionCampo(textoDividido, index);
		index++;
		this.digitoVerificacionRL =  this.asignacionCampo(textoDividido, index);
		index++;
		this.nombresRL =  this.asignacionCampo(textoDividido, index);
		index++;
		this.primerApellidoRL =  this.asignacionCampo(textoDividido, index);
		index++;
		this.segundoApellidoRL =  this.asignacionCampo(textoDividido, index);
		index++;
		this.fechaVigencia =  this.asignacionCampo(textoDividido, index);
		index++;
		// viene el tipo de la vía
		this.direccion =  new StringBuffer(String.valueOf(this.asignacionCampo(textoDividido, index).trim())).append(" ").toString();
		index++;
		// viene el numero de la via
		this.direccion =  new StringBuffer(this.direccion).append(this.asignacionCampo(textoDividido, index).trim()).append(" ").toString();
		index++;
		// viene el nombre de la vía 
		this.direccion =  new StringBuffer(this.direccion).append(this.asignacionCampo(textoDividido, index).trim()).append(" ").toString();
		index++;
		// viene la vía generadora
		this.direccion =  new StringBuffer(this.direccion).append(this.asignacionCampo(textoDividido, index).trim()).append(" ").toString();
		index++;
		// viene el valor de la vía generadora
		this.direccion =  new StringBuffer(this.direccion).append(this.asignacionCampo(textoDividido, index).trim()).append(" ").toString();
		index++;
		// viene el numero de la placa de la vía generadora
		this.direccion =  new StringBuffer(this.direccion).append(this.asignacionCampo(textoDividido, index).trim()).append(" ").toString();
		index++;
		
		// viene el nombre del complemento de la dirección
		this.direccion =  new StringBuffer(this.direccion).append(this.asignacionCampo(textoDividido, index).trim()).append(" ").toString();
		index++;
		// viene el tipo de la via complementaria
		this.direccion =  new StringBuffer(this.direccion).append(this.asignacionCampo(textoDividido, index).trim()).append(" ").toString();
		index++;
		// viene el numero de la via complementaria
		this.direccion =  new StringBuffer(this.direccion).append(this.asignacionCampo(textoDividido, index).trim()).append(" ").toString();
		index++;
		// viene el numero de la placa de la via complementaria
		this.direccion =  new StringBuffer(this.direccion).append(this.asignacionCampo(textoDividido, index).trim()).append(" ").toString();
		index++;
		// viene el nombre del modificador 1
		this.direccion =  new StringBuffer(this.direccion).append(this.asignacionCampo(textoDividido, index).trim()).toString();

		// primera parte del teléfono 1
		this.telefono1 =  new StringBuffer(this.asignacionCampo(textoDividido, ++index).trim()).append(" ").toString();
		index++;
		// segunda parte del teléfono 1
		this.telefono1 =  new StringBuffer(this.telefono1).append(this.asignacionCampo(textoDividido, index).trim()).toString();
		// primera parte del teléfono 2
		this.telefono2 =  new StringBuffer(this.asignacionCampo(textoDividido, ++index).trim()).append(" ").toString();
		index++;
		// segunda parte del teléfono 2
		this.telefono2 =  new StringBuffer(this.telefono2).append(this.asignacionCampo(textoDividido, index).trim()).toString();		
		// primera parte del teléfono 3
		this.telefono3 =  new StringBuffer(this.asignacionCampo(textoDividido, ++index).trim()).append(" ").toString();
		index++;
		// segunda parte del teléfono 3
		this.telefono3 =  new StringBuffer(this.telefono3).append(this.asignacionCampo(textoDividido, index).trim()).toString();
		
		// tipos de teléfono
		index++;
		this.tipoTel1=  this.asignacionCampo(textoDividido, index);
		index++;
		this.tipoTel2=  this.asignacionCampo(textoDividido, index);
		index++;
		this.tipoTel3=  this.asignacionCampo(textoDividido, index);
	  
	}

	//Devuelve el campo de la posición indicada o un espacio si la respuesta
	//no trae esa posición
	private String asignacionCampo(String[] valores, int indice){
		return valores.length > indice ? valores[indice] : " ";
	}
	
	
}
