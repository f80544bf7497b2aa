package com.lorvarel.reportesBatch.Facade;

import com.lorvarel.reportesBatch.DAO.DUGDCON1DAO;
import com.lorvarel.reportesBatch.DAO.DUGDCON2DAO;
import com.lorvarel.reportesBatch.DAO.DUGDCON3DAO;
import com.lorvarel.reportesBatch.DAO.DUGDCON4DAO;
import com.lorvarel.reportesBatch.DAO.DUGDCON5DAO;
import com.lorvarel.reportesBatch.DAO.DUGDCON6DAO;
import com.lorvarel.reportesBatch.DTO.interfazDUGDCON1;
import com.lorvarel.reportesBatch.DTO.interfazDUGDCON2;
import com.lorvarel.reportesBatch.DTO.interfazDUGDCON3;
import com.lorvarel.reportesBatch.DTO.interfazDUGDCON4;
import com.lorvarel.reportesBatch.DTO.interfazDUGDCON5;
import com.lorvarel.reportesBatch.DTO.interfazDUGDCON6;
import com.lorvarel.utilidades.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Clase encargada de leer los archivos de salida y almacenar sus registros en las tablas DUGDCON.
 * 
 */
public class maestraLectoraArchivos{ 
	
	/***************************************
	 * CASO 		: GENERAR INTERFACE UGDTGCO
	 * NOMBRE       : almacenarDatosDUGDCON1DAO
	 * FUNCIONALIDAD: Toma el archivo de salida de UDG con datos 1 y lee los texto, y los almacena en la tabla correspondiente
	 */
	public static boolean almacenarDatosDUGDCON1DAO(String salidaArchivo, Connection co, Log log) throws IOException {
		// Lines are read one by one and stored in batches on the caller's connection. The caller
		// owns co.
		File f 				= null;
		FileReader fr 		= null;
		BufferedReader br 	= null;
		String linea; 
		interfazDUGDCON1 pressImnu; 
		ArrayList DUGDCON1=new ArrayList();; 
		try{
			f = new File(salidaArchivo);
			fr = new FileReader(f);
			br = new BufferedReader(fr);
			int erradas = 0;
			while((linea = br.readLine())!=null){
				// Lines of 8 characters or fewer are skipped.
				if(linea.length() > 8){
					pressImnu= new interfazDUGDCON1();
					pressImnu.procesarRespuesta(linea);
					// Only records with getCodMPC() above zero are kept. Other lines are dropped
					// without being counted.
					if(pressImnu.getCodMPC() >0){
						DUGDCON1.add(pressImnu);
					}
					// The flush fires at 101 records, so every full batch handed to the DAO holds
					// 101 and the remainder goes in the final insert.
					if(DUGDCON1.size() > 100){
						DUGDCON1DAO.insertoDUGDCON1DAO(DUGDCON1, co, log);
						DUGDCON1= null;
						DUGDCON1= new ArrayList();
					}
				}
			}
			// After the loop the list never holds more than 100 records, so this insert always
			// runs. It runs with an empty list when no line qualifies or the qualifying count is a
			// multiple of 101.
			if(DUGDCON1.size() <=100){
				DUGDCON1DAO.insertoDUGDCON1DAO(DUGDCON1, co, log);
				DUGDCON1= null;
				DUGDCON1= new ArrayList();
			}
			
			br.close();
			fr.close();
		}
		catch(Exception e){
			log.excepcion(e);
			return false;
		}
		
		return true;
	}
	
	/***************************************
	 * CASO 		: GENERAR INTERFACE UGDTGCO
	 * NOMBRE       : almacenarDatosDUGDCON2DAO
	 * FUNCIONALIDAD: Toma el archivo de salida de UDG con datos 2 y lee los texto, y los almacena en la tabla correspondiente
	 */
	public static boolean almacenarDatosDUGDCON2DAO(String salidaArchivo, Connection co, Log log) throws IOException {
		File f 				= null;
		FileReader fr 		= null;
		BufferedReader br 	= null;
		String linea; 
		interfazDUGDCON2 pressImnu; 
		ArrayList DUGDCON2=new ArrayList();; 
		
		try{
			f = new File(salidaArchivo);
			fr = new FileReader(f);
			br = new BufferedReader(fr);
			int erradas = 0;
			while((linea = br.readLine())!=null){
				pressImnu= new interfazDUGDCON2();
				// Lines of 6 characters or fewer are skipped. Every longer line is stored with no
				// check on its content.
				if(linea.length() > 6){
					pressImnu.procesarRespuesta(linea);
					DUGDCON2.add(pressImnu);
					if(DUGDCON2.size() > 100){
						DUGDCON2DAO.insertoDUGDCON2DAO(DUGDCON2, co, log);
						DUGDCON2= null;
						DUGDCON2= new ArrayList();
					}
				}
			}
						
			if(DUGDCON2.size() <=100){
				DUGDCON2DAO.insertoDUGDCON2DAO(DUGDCON2, co, log);
				DUGDCON2= null;
				DUGDCON2= new ArrayList();
			}
			
			br.close();
			fr.close();
		}
		catch(Exception e){
			log.excepcion(e);
			return false;
		}
		
		return true;
	}
	
	/***************************************
	 * CASO 		: GENERAR INTERFACE UGDTGCO
	 * NOMBRE       : almacenarDatosDUGDCON3DAO
	 * FUNCIONALIDAD: Toma el archivo de salida de UDG con datos 3 y lee los texto, y los almacena en la tabla correspondiente
	 */
	public static boolean almacenarDatosDUGDCON3DAO(String salidaArchivo, Connection co, Log log) throws IOException {
		File f 				= null;
		FileReader fr 		= null;
		BufferedReader br 	= null;
		String linea; 
		interfazDUGDCON3 pressImnu; 
		boolean b;
		ArrayList DUGDCON3=new ArrayList();; 
		try{
			f = new File(salidaArchivo);
			fr = new FileReader(f);
			br = new BufferedReader(fr);
			int erradas = 0;
			while((linea = br.readLine())!=null){
				// Lines of 6 characters or fewer are skipped.
				if(linea.length() > 6){
					pressImnu= new interfazDUGDCON3();
					pressImnu.procesarRespuesta(linea);
					DUGDCON3.add(pressImnu);
					if(DUGDCON3.size() > 100){
						DUGDCON3DAO.insertoDUGDCON3DAO(DUGDCON3, co, log);
						DUGDCON3= null;
						DUGDCON3= new ArrayList();
					}
				}
			}
						
			// As in the other readers, this final insert always runs, possibly with an empty list.
			if(DUGDCON3.size() <=100){
				DUGDCON3DAO.insertoDUGDCON3DAO(DUGDCON3, co, log);
			}
			
			if(erradas >0)
				b = false;
			else
				b = true;
			
			
			br.close();
			fr.close();
		}
		catch(SQLException ie){
			log.excepcion(ie);
			b =false;
			
		}
		catch(Exception e){
			log.excepcion(e);
			b =false;
		}
		
		return b;
	}
	
	/***************************************
	 * CASO 		: GENERAR INTERFACE UGDTGCO
	 * NOMBRE       : almacenarDatosDUGDCON4DAO
	 * FUNCIONALIDAD: Toma el archivo de salida de UDG con datos 4 y lee los texto, y los almacena en la tabla correspondiente
	 */
	public static boolean almacenarDatosDUGDCON4DAO(String salidaArchivo, Connection co, Log log) throws IOException {
		File f 				= null;
		FileReader fr 		= null;
		BufferedReader br 	= null;
		String linea; 
		interfazDUGDCON4 pressImnu; 
		boolean b;
		ArrayList DUGDCON4=new ArrayList();; 
		try{
			f = new File(salidaArchivo);
			fr = new FileReader(f);
			br = new BufferedReader(fr);
			int erradas = 0;
			while((linea = br.readLine())!=null){
				pressImnu= new interfazDUGDCON4();
				// Lines of 6 characters or fewer are skipped.
				if(linea.length() > 6){
					pressImnu.procesarRespuesta(linea);
					DUGDCON4.add(pressImnu);
					if(DUGDCON4.size() > 100){
						DUGDCON4DAO.insertoDUGDCON4DAO(DUGDCON4, co, log);
						DUGDCON4= null;
						DUGDCON4= new ArrayList();
					}
				}
			}
			 
						
			if(DUGDCON4.size() <=100){
				DUGDCON4DAO.insertoDUGDCON4DAO(DUGDCON4, co, log);
				DUGDCON4= null;
				DUGDCON4= new ArrayList();
			}
			
			if(erradas >0)
				b = false;
			else
				b = true;
			
			
			br.close();
			fr.close(); 
		}
		catch(SQLException ie){
			log.excepcion(ie);
			b =false;
			
		}
		catch(Exception e){
			log.excepcion(e);
			b =false;
		}
		
		return b;
	}
	
	/***************************************
	 * CASO 		: GENERAR INTERFACE UGDTGCO
	 * NOMBRE       : almacenarDatosDUGDCON5DAO
	 * FUNCIONALIDAD: Toma el archivo de salida de UDG con datos 5 y lee los texto, y los almacena en la tabla correspondiente
	 */
	public static boolean almacenarDatosDUGDCON5DAO(String salidaArchivo, Connection co, Log log) throws IOException {
		File f 				= null;
		FileReader fr 		= null;
		BufferedReader br 	= null;
		String linea; 
		interfazDUGDCON5 pressImnu; 
		ArrayList DUGDCON5=new ArrayList();; 
		try{
			f = new File(salidaArchivo);
			fr = new FileReader(f);
			br = new BufferedReader(fr);
			while((linea = br.readLine())!=null){
				// Lines of 4 characters or fewer are skipped.
				if(linea.length() > 4){
					pressImnu= new interfazDUGDCON5();
					pressImnu.procesarRespuesta(linea);
					DUGDCON5.add(pressImnu);
					if(DUGDCON5.size() > 100){
						DUGDCON5DAO.insertoDUGDCON5DAO(DUGDCON5, co, log);
						DUGDCON5= null;
						DUGDCON5= new ArrayList();
					}
				}
			}
						
			if(DUGDCON5.size() <=100){
				DUGDCON5DAO.insertoDUGDCON5DAO(DUGDCON5, co, log);
				DUGDCON5= null;
				DUGDCON5= new ArrayList();
			}
			
			br.close();
			fr.close();
		}
		catch(SQLException ie){
			log.excepcion(ie);
			return false;
			
		}
		catch(Exception e){
			log.excepcion(e);
			return false;
		}
		
		return true;
	}
	
	/***************************************
	 * CASO 		: GENERAR INTERFACE UGDTGCO
	 * NOMBRE       : almacenarDatosDUGDCON6DAO
	 * FUNCIONALIDAD: Toma el archivo de salida de UDG con datos 6 y lee los texto, y los almacena en la tabla correspondiente
	 */
	public static void almacenarDatosDUGDCON6DAO(String salidaArchivo, Connection co, Log log){
		// Returns nothing and declares no exception, so failures show only in the log.
		File f 				= null;
		FileReader fr 		= null;
		BufferedReader br 	= null;
		String linea; 
		interfazDUGDCON6 pressImnu; 
		ArrayList DUGDCON6=new ArrayList();; 
		try{
			f = new File(salidaArchivo);
			fr = new FileReader(f);
			br = new BufferedReader(fr);
			while((linea = br.readLine())!=null){
				// Lines of 20 characters or fewer are skipped.
				if(linea.length() > 20){
					pressImnu= new interfazDUGDCON6();
					pressImnu.procesarRespuesta(linea);
					DUGDCON6.add(pressImnu);
					if(DUGDCON6.size() > 100){
						DUGDCON6DAO.insertoDUGDCON6DAO(DUGDCON6, co, log);
						DUGDCON6= null;
						DUGDCON6= new ArrayList();
					}
				}
			}
			if(DUGDCON6.size() <=100){
				DUGDCON6DAO.insertoDUGDCON6DAO(DUGDCON6, co, log);
				DUGDCON6= null;
				DUGDCON6= new ArrayList();
			}
			
			br.close();
			fr.close();
		}
		catch(SQLException ie){
			log.excepcion(ie);
			
		}
		catch(Exception e){
			log.excepcion(e);
		}
		
	}
	
	/***************************************
	 * CASO 		: GENERAR INTERFACE UGDTGCO
	 * NOMBRE       : generarInterfaz
	 * FUNCIONALIDAD: Descarga los datos de DUGDCON6 mediante DUGDCON6DAO
	 */
	public static void generarInterfaz(String salidaArchivo, Connection co, Log log) throws SQLException, IOException{
		// SQL and IO failures are rethrown to the caller; any other exception is logged here.
		try {
	 		DUGDCON6DAO.descargar(co, log);  
		}catch (SQLException e) {
			log.severe("Problema SQL descarga UGDTGCO");
			throw e;
	    } catch (IOException e) {
	    	log.severe("Problema IO descarga UGDTGCO");
	    	throw e;
	    } catch (Exception e) {
	    	log.severe("Excepcion descaga UGDTGDO");
	    	log.excepcion(e);
	    }
		
	}

	
}
