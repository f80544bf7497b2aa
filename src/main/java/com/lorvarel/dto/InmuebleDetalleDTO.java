/*
 * Extends InmuebleDTO with a ten-slot array that setDetalle fills by cutting a key string at fixed
 * positions; getDetalle returns that same array, not a copy.
 */
package com.lorvarel.dto;

public class InmuebleDetalleDTO extends InmuebleDTO{

	/**
	 * Slots 0 to 7 follow the tag order checked below and stay null when their tag is absent;
	 * slots 8 and 9 hold the tail.
	 */
	private String[] detalle = new String[10];
	
	public String[] getDetalle(){
		return detalle;
	}
	
	// Splits the key into its parts: each optional two-letter tag (SL, LO, ET, SE, MA, AG, BL, TI)
	// is followed by a two-character value; the last two entries take the remaining text.
	public void setDetalle(String llave){
		
		int longitudllave = llave.length();
		int inicio = 0;
		int fin = 2;
		int cont = 0;
		
		// Example: "SL01LO02ABCDXYZ" puts "01" in slot 0 and "02" in slot 1; "AB" matches no later
		// tag, so slots 2 to 7 stay null, slot 8 gets "ABCD" and slot 9 gets "XYZ".
		if(llave.subSequence(inicio, fin).equals("SL")){
			
			inicio = inicio + 2;
			fin = fin + 2;
			detalle[cont] = llave.subSequence(inicio, fin)+"";
			inicio = inicio + 2;
			fin = fin + 2;
		}
		
		// The index advances even without a match, and each tag is tested only where the earlier
		// ones stopped, so tags must come in this order.
		cont++;
		
		if(llave.subSequence(inicio, fin).equals("LO")){
			
			inicio = inicio + 2;
			fin = fin + 2;
			detalle[cont] = llave.subSequence(inicio, fin)+"";
			inicio = inicio + 2;
			fin = fin + 2;
			
		}		
		
		cont++;
		
		if(llave.subSequence(inicio, fin).equals("ET")){
			
			inicio = inicio + 2;
			fin = fin + 2;
			detalle[cont] = llave.subSequence(inicio, fin)+"";
			inicio = inicio + 2;
			fin = fin + 2;			
		}
		
		cont++;
		
		if(llave.subSequence(inicio, fin).equals("SE")){
			
			inicio = inicio + 2;
			fin = fin + 2;
			detalle[cont] = llave.subSequence(inicio, fin)+"";
			inicio = inicio + 2;
			fin = fin + 2;
		}
		
		cont++;
		
		if(llave.subSequence(inicio, fin).equals("MA")){
			
			inicio = inicio + 2;
			fin = fin + 2;
			detalle[cont] = llave.subSequence(inicio, fin)+"";
			inicio = inicio + 2;
			fin = fin + 2;		
		}
		
		cont++;
		
		if(llave.subSequence(inicio, fin).equals("AG")){
			
			inicio = inicio + 2;
			fin = fin + 2;
			detalle[cont] = llave.subSequence(inicio, fin)+"";
			inicio = inicio + 2;
			fin = fin + 2;			
		}
		
		cont++;
		
		if(llave.subSequence(inicio, fin).equals("BL")){
			
			inicio = inicio + 2;
			fin = fin + 2;
			detalle[cont] = llave.subSequence(inicio, fin)+"";
			inicio = inicio + 2;
			fin = fin + 2;		
			}
		
		cont++;
		
		if(llave.subSequence(inicio, fin).equals("TI")){
			
			inicio = inicio + 2;
			fin = fin + 2;
			detalle[cont] = llave.subSequence(inicio, fin)+"";
			inicio = inicio + 2;
			fin = fin + 2;		
			}		
		
		cont++;
		// Slot 8 takes four characters from where scanning stopped; a key too short for that
		// throws StringIndexOutOfBoundsException.
		fin = fin + 2;
		detalle[cont] = llave.subSequence(inicio, fin)+"";
		cont++;
		inicio = inicio + 4;
		fin = longitudllave;
		detalle[cont] = llave.subSequence(inicio, fin)+"";		
	}

}
