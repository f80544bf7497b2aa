/*
 * Produces the report of up-to-date loans for active projects. process creates the ConexionBD and
 * starts a thread. run registers the report, writes the headers and reads each project that has a
 * 'G' request and a principal guarantee. For each project it fetches the disbursed loans from
 * OperacionPrestamo, over MQ when the factory supplies an MQ connection and otherwise over the
 * connection it returns. Loans with no days overdue and a number longer than 10 characters are
 * tagged with project data and collected. They are then sorted by the natural order of
 * DatosPrestamoDTO and written one line each. The finally block ends MQ, closes the connection and
 * closes the file.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.dto.DatosPrestamoDTO;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.OperacionPrestamo;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * Tarea que genera el reporte para mostar la información de los 
 * creditos que están al día
 * 
 */
public class ReporteCreditosAlDiaBean implements SessionBean,Runnable {

	static final long serialVersionUID = 3206093459760846163L;
	/**
	 * Referencia al contexto de ejecución del bean.
	 */
	private SessionContext mySessionCtx;
	/** Conexion a la base de datos, creada en process */
	private ConexionBD conn = null;
	
	/**
	 * The same properties name gives both the registered report name and the output file, both
	 * with offset -1.
	 */
	private final String propiedades = "ReporteCreditosAlDia.properties";
	
	/** Retorna el contexto de la sesión */
	public SessionContext getSessionContext() {
		return mySessionCtx;
	}

	public void setSessionContext(SessionContext ctx) {
		mySessionCtx = ctx;
	}

	public void ejbCreate() throws CreateException {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}
	
	/**
	 * Método principal que es llamado desde la alarma que implementa el bean.
	 * Hace la conexión a la bd y arranca el hilo de la tarea.
	 */
	public void process(TaskStatus ts) throws NamingException {
		conn = new ConexionBD();
		Thread t = new Thread(this);
		t.start();

	}
	
	
	/**
	 * Método con la lógica principal de ejecución de la tarea.
	 */
	public void run(){
		Log log = null;
		FileOutputStream salidaca = null;
		ConexionDecision decision = null;

		/*Consulta de los proyectos activos con solicitud aprobada y garantia principal*/
		String consulta = "SELECT PRO_SUCURSAL, U1.USU_NOMBRE \"GERENTE\", U2.USU_NOMBRE \"GESTOR\" , CIU_NOMBRE, PRO_CODIGO, " +
				"PRO_NOMFIDU, CONS_NOMBRE, PRO_NOMBRE, PRO_NUMFIDEICO, DETS_TIPO, GAR_IMPORTE, PRO_CALRIESP " +
				"FROM PROYECTO, CIUDAD, CONSTRUCTOR, SOLICITUD, DETSOLICITUD, GARANTIA, USUARIO U1, USUARIO U2 " +
				"WHERE PRO_ACTIVO = 1 " +
				"AND CIU_CODIGO = PRO_CIU_CODIGO " +
				"AND CIU_DEP_CODIGO = PRO_DEP_CODIGO " +
				"AND CONS_CODIGO = PRO_CONS_CODIGO " +
				"AND SOL_PRO_CODIGO = PRO_CODIGO " +
				"AND SOL_ESTADO = 'G' " +
				"AND DETS_PRO_CODIGO = PRO_CODIGO " +
				"AND DETS_SOL_CODIGO = SOL_CODIGO " +
				"AND GAR_PRO_CODIGO = PRO_CODIGO " +
				"AND GAR_PRINCIPAL = 1 " +
				"AND U1.USU_CODIGO(+) = USU_PRO_GERENTE " +
				"AND U2.USU_CODIGO(+) = USU_PRO_GESTOR";
		Connection co = null;
		Statement st = null;
		ResultSet rs = null;
		ConexionMQ mq = null;
		try	{
			log = new Log(this.getClass().getName());
			try{
				// A registration failure is logged and generation continues.
				simuladorFuncionesHost.insertoReporte("3",
						                                           SalidaArchivo.getSalidaNombre(propiedades, -1), conn, log);
			}catch (Exception e1) {
				log.excepcion(e1);
			}
			salidaca = SalidaArchivo.getSalidaArchivo(propiedades, -1);
			// The header has 33 columns. The five before Gerente are left to
			// datosAdicionalesSucursal, because the loop writes getDato(0), the manager, right
			// after that call.
			SalidaArchivo.escribirEncabezados(salidaca, new String[] { "Sucursal", "Oficina Gestora", "Zona", "Banca",
					"Territorial", "Gerente", "Gestor", "Ciudad Proyecto",
					"Codigo Proyecto", "Nombre Fiduciaria", "Nombre Cliente",
					"Nombre Proyecto", "No. Fideicomiso", "Tipo Cupo",
					"Valor Garantia", "No. Prestamo", "Fecha Vencimiento Inicial", 
					"Fecha Vencimiento Final", "No. Prorrogas", "Dias mora",
					"Fecha proxima liquidacion", "Abonos a capital", "Saldo capital",
					"Saldo intereses corriente", "Saldo intereses mora", "Saldo gastos",
					"Saldo total", "Provision capital",
					"Provision intereses", "Calificacion cartera Altamira",
					"Calificacion Riesgos Espanna",
					"Abonos a intereses corrientes y vencidos",
					"Abonos intereses mora"});
		
			// This connection is also passed to the factory and to datosAdicionalesSucursal, and
			// it is closed in finally.
			co = conn.getConexionNoCommit();
			FactoryConexion factory = new FactoryConexion();
	    	decision=factory.factoryInstaciaConexion(co,log);
			mq = decision.getConnMQ();
			st = co.createStatement();
			rs = st.executeQuery(consulta);
			if(rs.next()){
				/*Reune los creditos al dia*/
				DatosPrestamoDTO desembolso = null;
				Collection desem;
				ArrayList creditos = new ArrayList();
				do	{
					try	{
						desem = new ArrayList();
						if (decision.getConnMQ() != null){
							desem = OperacionPrestamo.datosDesembolsado2(mq,rs.getString("DETS_TIPO"), rs.getInt("PRO_CODIGO"), log);
						}else{
							desem = OperacionPrestamo.datosDesembolsado2(decision.getConn(),  rs.getString("DETS_TIPO"), rs.getInt("PRO_CODIGO"), log);
						}
						// One array is created per project row and shared by every loan added from
						// that row. Indices 9 and 11 to 14 are never filled.
						String[]datos = new String [15];
						Iterator it = desem.iterator();
						while(it.hasNext()){
							desembolso = null;
							desembolso = (DatosPrestamoDTO)it.next();
							// A null days-overdue value counts as 0, so that loan can qualify.
							int impago = desembolso.getDiaMOra() != null
										? desembolso.getDiaMOra().intValue()
										: 0;
							// For example, a loan with 0 days overdue and the 11-character number
							// "12345678901" is kept, while one 5 days overdue is dropped.
							if(impago <= 0 && desembolso.getNumero().length() > 10){
								datos[0] = rs.getString("GERENTE");
								datos[1] = rs.getString("GESTOR");
								datos[2] = rs.getString("CIU_NOMBRE");
								datos[3] = rs.getInt("PRO_CODIGO")+"";
								datos[4] = rs.getString("PRO_NOMFIDU");
								datos[5] = rs.getString("CONS_NOMBRE");
								datos[6] = rs.getString("PRO_NOMBRE");
								datos[7] = rs.getString("PRO_NUMFIDEICO");
								datos[8] = getTextoTipoCupo(rs.getString("DETS_TIPO"));
								datos[10] = rs.getString("PRO_CALRIESP");
								desembolso.setImporteGarantia(rs.getBigDecimal("GAR_IMPORTE"));
								desembolso.setDatos(datos);
								desembolso.setSucursal(rs.getInt("PRO_SUCURSAL"));
								desembolso.setProyecto(rs.getInt("PRO_CODIGO"));
								creditos.add(desembolso);
							}		
						}	
					}catch (Exception e) {
						log.excepcion(e);
					}
				} while(rs.next());
				// Sorting uses DatosPrestamoDTO's natural ordering, so that type must be
				// Comparable.
				Collections.sort(creditos);
				log.info("Termina ordenar prestamos");
				/*Genera el reporte*/
				Iterator it = creditos.iterator();
				while(it.hasNext()){
					desembolso = (DatosPrestamoDTO) it.next();
					// The branch columns are written first, followed by the remaining 28 columns
					// for this loan.
					OperacionPrestamo.datosAdicionalesSucursal(salidaca, desembolso.getProyecto(), desembolso.getSucursal(), co, log, false);
					SalidaArchivo.escribir(salidaca, desembolso.getDato(0));
					SalidaArchivo.escribir(salidaca, desembolso.getDato(1));
					SalidaArchivo.escribir(salidaca,desembolso.getDato(2));
					SalidaArchivo.escribir(salidaca,desembolso.getDato(3));
					SalidaArchivo.escribir(salidaca,desembolso.getDato(4));
					SalidaArchivo.escribir(salidaca,desembolso.getDato(5));
					SalidaArchivo.escribir(salidaca,desembolso.getDato(6));
					SalidaArchivo.escribir(salidaca,desembolso.getDato(7));
					SalidaArchivo.escribir(salidaca,desembolso.getDato(8));

					SalidaArchivo.escribir(salidaca,desembolso.getImporteGarantia(), "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getNumero());
					SalidaArchivo.escribir(salidaca, desembolso.getFechaVencimiento());
					// The same due date fills both the initial and the final due-date columns.
					SalidaArchivo.escribir(salidaca, desembolso.getFechaVencimiento());
					SalidaArchivo.escribir(salidaca, desembolso.getNumeroProrrogas());
					// Concatenating with "" turns a null value into the text "null".
					SalidaArchivo.escribir(salidaca, desembolso.getDiaMOra()+"");
					SalidaArchivo.escribir(salidaca, desembolso.getFechaLiquidacion());
					SalidaArchivo.escribir(salidaca, desembolso.getAbonosCapital(), "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getSaldoCapital(), "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getInteres(), "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getMora(), "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getGastos(), "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getTotal(), "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getProCapital(), "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getProInteres(), "$ #,##0");
					SalidaArchivo.escribir(salidaca,desembolso.getCalCartera());
					// Index 10 holds PRO_CALRIESP, which fills the Calificacion Riesgos column.
					SalidaArchivo.escribir(salidaca,desembolso.getDato(10));
					SalidaArchivo.escribir(salidaca, desembolso.getAbonosInteres(), "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getAbonosMora(), "$ #,##0");
					SalidaArchivo.saltoLinea(salidaca);
				}
			}else{
				// When the query returns no rows, this message follows the headers.
				SalidaArchivo.escribir(salidaca, "NO HAY DATOS PARA GENERAR EL INFORME!");
			}
		}catch (IOException e){
			// Only this fixed message is logged; the IOException itself is not recorded.
			log.info(">>>>>Error al generar archivo de salidaca para el reporte!<<<<<");
		}catch (SQLException e){
			log.excepcion(e);
		}catch (Exception e){
			log.excepcion(e);
		}finally{
			try{
				if( mq != null){
					mq.finalizar();
				}
			}catch (Throwable e) { log.excepcion(e); }
			try{
				// Closing the connection here also releases the statement and result set that were
				// opened on it.
				if (co!= null && !co.isClosed()){
					co.close();
				}
		}catch (SQLException e){ log.excepcion(e); }

			if(salidaca != null) {
				try{
					salidaca.close();
				}catch (IOException e) { 
					log.excepcion(e); 
				}
			}
			log.info("====Finaliza tarea de creditos al dia====");
		}
	}
	
		
	
	/**
	 * Obtiene el texto del tipo de Cupo a mostar en el reporte, de acuerdo al 
	 * tipo enviado
	 * @param tipo
	 * @return
	 */
	private String getTextoTipoCupo(String tipo){
		// Any type other than "P" or "L" gives CONSTRUCTOR, and a null type throws.
		String resultado= "CONSTRUCTOR";
		if (tipo.equals("P")){
			resultado = "PREOPERATIVO";
		}else if (tipo.equals("L")){
			resultado = "LOTE";
		}
		return resultado;
	}

}
