/*
 * Builds a monthly report, run by the scheduler, listing the disbursed loans of active projects
 * that have no days in arrears. process creates the database wrapper in the shared conn field and
 * starts a thread on this same bean. run reads that field, registers the report and writes a
 * header. It then queries projects and fetches each project's loans through MQ or JDBC. The
 * qualifying loans are sorted and written one row each, and the MQ link, connection and file are
 * released at the end.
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
 * Bean que lanza las tareas de ejecucion del reporte de creditos al dia 
 */
public class ReporteCreditosAlDiaMensualBean implements SessionBean, Runnable {
	
	static final long serialVersionUID = 3206093459760846163L;
	private SessionContext mySessionCtx;
	
	/** Instancia de conexion a la base de datos. */
	private ConexionBD conn = null;
	
	/** Nombre del archivo de configuracion. */
	private final String propiedades = "ReporteCreditosAlDia.properties";

	/**
     * Obtiene el contexto de la sesion.
     */
    public SessionContext getSessionContext() {
        return mySessionCtx;
    }
    
    /**
     * Establece el contexto de la sesion.
     */
    public void setSessionContext(SessionContext ctx) {
        mySessionCtx = ctx;
    }
    
    /**
     * Metodo de creacion de objetos en el contenedor o servidor de aplicaciones.
     */
    public void ejbCreate() throws CreateException {}
    
    /**
     * Metodo llamado por el contenedor o servidor de aplicaciones cuando se necesita activar
     * un EJB que estaba en estado pasivo.
     */
    public void ejbActivate() {}
    
    /**
     * Metodo llamado por el contenedor o servidor de aplicaciones cuando se necesita pasivar
     * un EJB.
     */
    public void ejbPassivate() {}
    
    /**
     * Metodo de remocion de objetos en el contenedor o servidor de aplicaciones.
     */
    public void ejbRemove() {}
    
    /**
     * Metodo principal del EJB, se encarga de arrancar la tarea: crea la conexion con la
     * base de datos y el hilo de ejecucion del reporte.
     * 
     * @param TS instancia de TaskStatus.
     * @throws NamingException
     */
    public void process(TaskStatus TS) throws NamingException {
    	// run reads this field from the new thread, so process must set it before the thread
    	// starts.
    	conn = new ConexionBD();
    	// process returns as soon as the thread starts and does not wait for the report to finish.
    	Thread t = new Thread(this);
    	t.start();
    }

    /**
     * Metodo que se encarga de la ejecucion del reporte de creditos al dia.
     */
	public void run() {
		
		Log log = null;
		FileOutputStream salidaca=null;
		// Selects active projects with a request in state 'G' and their main guarantee. The Oracle
		// (+) outer joins keep a project even when its manager or gestor has no user row, leaving
		// GERENTE or GESTOR null.
		String consulta = "SELECT PRO_SUCURSAL, U1.USU_NOMBRE \"GERENTE\", U2.USU_NOMBRE \"GESTOR\" , CIU_NOMBRE," +
			" PRO_CODIGO, PRO_NOMFIDU, CONS_NOMBRE, PRO_NOMBRE, PRO_NUMFIDEICO, DETS_TIPO, GAR_IMPORTE, PRO_CALRIESP" +
			" FROM PROYECTO, CIUDAD, CONSTRUCTOR, SOLICITUD, DETSOLICITUD, GARANTIA, USUARIO U1, USUARIO U2" +
			" WHERE PRO_ACTIVO = 1 AND CIU_CODIGO = PRO_CIU_CODIGO AND CIU_DEP_CODIGO = PRO_DEP_CODIGO" +
			" AND CONS_CODIGO = PRO_CONS_CODIGO AND SOL_PRO_CODIGO = PRO_CODIGO AND SOL_ESTADO = 'G'" +
			" AND DETS_PRO_CODIGO = PRO_CODIGO AND DETS_SOL_CODIGO = SOL_CODIGO AND GAR_PRO_CODIGO = PRO_CODIGO" +
			" AND GAR_PRINCIPAL = 1 AND U1.USU_CODIGO(+) = USU_PRO_GERENTE AND U2.USU_CODIGO(+) = USU_PRO_GESTOR";
		Connection co=null;
		ConexionDecision decision = null;
		Statement st = null;
		ResultSet rs = null;
		
		ConexionMQ mq = null;
		
		try {
			log = new Log(this.getClass().getName());
			// The register call just below uses the same arguments as this output call.
			salidaca=SalidaArchivo.getSalidaArchivoMensual(propiedades, -1);

			// If registration fails, the error is only logged and the report still runs.
			try {
				simuladorFuncionesHost.insertoReporte("1", SalidaArchivo.getSalidaNombreMensual(propiedades, -1), conn, log);	
			} catch (Exception e1) {
				log.excepcion(e1);
			}
			// Each row loop below writes 28 cells itself after datosAdicionalesSucursal, so the
			// remaining five of these 33 columns come first on each row.
			String[] encabezado = new String[33];
			encabezado[0] = "Sucursal";
			encabezado[1] = "Oficina Gestora";
			encabezado[2] = "Zona";
			encabezado[3] = "Banca";
			encabezado[4] = "Territorial";
			encabezado[5] = "Gerente";
			encabezado[6] = "Gestor";
			encabezado[7] = "Ciudad Proyecto";
			encabezado[8] = "Codigo Proyecto";
			encabezado[9] = "Nombre Fiduciaria";
			encabezado[10] = "Nombre Cliente";
			encabezado[11] = "Nombre Proyecto";
			encabezado[12] = "No. Fideicomiso";
			encabezado[13] = "Tipo Cupo";
			encabezado[14] = "Valor Garantia";
			encabezado[15] = "No. Prestamo";
			encabezado[16] = "Fecha Vencimiento Inicial";
			encabezado[17] = "Fecha Vencimiento Final";
			encabezado[18] = "No. Prorrogas";
			encabezado[19] = "Dias mora";
			encabezado[20] = "Fecha proxima liquidacion";
			encabezado[21] = "Abonos a capital";
			encabezado[22] = "Saldo capital";
			encabezado[23] = "Saldo intereses corriente";
			encabezado[24] = "Saldo intereses mora";
			encabezado[25] = "Saldo gastos";
			encabezado[26] = "Saldo total";
			encabezado[27] = "Provision capital";
			encabezado[28] = "Provision intereses";
			encabezado[29] = "Calificacion cartera Altamira";
			encabezado[30] = "Calificacion Riesgos Espanna";
			encabezado[31] = "Abonos a intereses corrientes y vencidos";
			encabezado[32] = "Abonos intereses mora";
			
			SalidaArchivo.escribirEncabezados(salidaca, encabezado);
			
			// This single connection serves the project query, the factory and the per-row branch
			// lookups below.
			co = conn.getConexionNoCommit();
			
			FactoryConexion factory = new FactoryConexion();
			decision = factory.factoryInstaciaConexion(co, log);
			// A null MQ handle makes the loop below fetch loans over the JDBC connection from the
			// factory instead.
			mq = decision.getConnMQ();
			
			st = co.createStatement();
			rs = st.executeQuery(consulta);	
			// The first rs.next() detects an empty result, so a notice line is written instead of
			// rows. The do-while then processes that first row before advancing.
			if(rs.next()) {
				DatosPrestamoDTO desembolso;
				ArrayList creditos = new ArrayList();
				do {
					try {
						Collection desem = new ArrayList();
						// One array is built per project row and shared by reference by every loan
						// of that project that passes the filter. Index 9 is never filled.
						String[] datos = new String[15];
						
						int impago;
						
						if(decision.getConnMQ() != null) {
							desem = OperacionPrestamo.datosDesembolsado2(mq, rs.getString("DETS_TIPO"), 
									rs.getInt("PRO_CODIGO"),log);
						} else {
							desem = OperacionPrestamo.datosDesembolsado2(decision.getConn(), rs.getString("DETS_TIPO"), 
									rs.getInt("PRO_CODIGO"),log);
						}
						for(Iterator it = desem.iterator(); it.hasNext(); ) {
							desembolso = null;
							desembolso = (DatosPrestamoDTO)it.next();
							// A null days-in-arrears value counts as 0, so such a loan is treated
							// as up to date.
							impago = desembolso.getDiaMOra()!=null?desembolso.getDiaMOra().intValue():0;
							// A loan is kept only when it is not overdue and its number has more
							// than 10 characters. For example, 3 days late is excluded, while 0
							// days with a 12-character number is kept.
							if (impago <= 0 && desembolso.getNumero().length()>10) {
								datos[0] = rs.getString("GERENTE");
								datos[1] = rs.getString("GESTOR");
								datos[2] = rs.getString("CIU_NOMBRE");
								datos[3] = (new StringBuffer()).append(rs.getInt("PRO_CODIGO")).toString();
								datos[4] = rs.getString("PRO_NOMFIDU");
								datos[5] = rs.getString("CONS_NOMBRE");
								datos[6] = rs.getString("PRO_NOMBRE");
								datos[7] = rs.getString("PRO_NUMFIDEICO");
								datos[8] = this.getTextoTipoCupo(rs.getString("DETS_TIPO"));
								datos[10] = rs.getString("PRO_CALRIESP");
								desembolso.setImporteGarantia(rs.getBigDecimal("GAR_IMPORTE"));
								desembolso.setDatos(datos);
								desembolso.setSucursal(rs.getInt("PRO_SUCURSAL"));
								desembolso.setProyecto(rs.getInt("PRO_CODIGO"));
								creditos.add(desembolso);
							}
						}
					} catch (Exception e) {
						// An exception on one project is logged and skips that project's remaining
						// loans, and the loop moves on to the next result row.
						log.excepcion(e);
					}
	            }while(rs.next());
				// Sorting uses the natural ordering of DatosPrestamoDTO, so the row order is
				// defined by its compareTo.
				Collections.sort(creditos);
				log.info("Termina ordenar prestamos");
				for(Iterator it = creditos.iterator(); it.hasNext(); ) {
					desembolso = (DatosPrestamoDTO)it.next();
					
					// Writes the leading branch-related cells of the row, looked up by project and
					// branch on the open connection.
					OperacionPrestamo.datosAdicionalesSucursal(salidaca, desembolso.getProyecto(), desembolso.getSucursal(), co, log, false);
					
					SalidaArchivo.escribir(salidaca, desembolso.getDato(0));
					SalidaArchivo.escribir(salidaca, desembolso.getDato(1));
					SalidaArchivo.escribir(salidaca, desembolso.getDato(2));
					SalidaArchivo.escribir(salidaca, desembolso.getDato(3));
					SalidaArchivo.escribir(salidaca, desembolso.getDato(4));
					SalidaArchivo.escribir(salidaca, desembolso.getDato(5));
					SalidaArchivo.escribir(salidaca, desembolso.getDato(6));
					SalidaArchivo.escribir(salidaca, desembolso.getDato(7));
					SalidaArchivo.escribir(salidaca, desembolso.getDato(8));
					SalidaArchivo.escribir(salidaca, desembolso.getImporteGarantia(), "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getNumero());
					// Both the initial and the final due-date columns are filled from
					// getFechaVencimiento, so they always hold the same value.
					SalidaArchivo.escribir(salidaca, desembolso.getFechaVencimiento());
					SalidaArchivo.escribir(salidaca, desembolso.getFechaVencimiento());
					SalidaArchivo.escribir(salidaca, desembolso.getNumeroProrrogas());
					// StringBuffer.append of a null Integer yields the text "null", so a loan with
					// no arrears value shows "null" here even though it passed the filter as 0.
					SalidaArchivo.escribir(salidaca, (new StringBuffer()).append(desembolso.getDiaMOra()).toString());
					SalidaArchivo.escribir(salidaca, desembolso.getFechaLiquidacion());
					SalidaArchivo.escribir(salidaca, desembolso.getAbonosCapital(), "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getSaldoCapital(),  "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getInteres(), 		"$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getMora(), 			"$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getGastos(), 		"$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getTotal(), 		"$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getProCapital(), 	"$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getProInteres(), 	"$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getCalCartera());
					// Index 10 holds PRO_CALRIESP, which is written under the risk-rating header.
					SalidaArchivo.escribir(salidaca, desembolso.getDato(10));
					SalidaArchivo.escribir(salidaca, desembolso.getAbonosInteres(), 	 "$ #,##0");
					SalidaArchivo.escribir(salidaca, desembolso.getAbonosMora(), 		 "$ #,##0");
					
					// Ends the row after the 28 direct cells, matching the header width.
					SalidaArchivo.saltoLinea(salidaca);
				}
			} else {
				SalidaArchivo.escribir(salidaca, "NO HAY DATOS PARA GENERAR EL INFORME!");
			}
		}catch(IOException e) {
			// Only a fixed message is logged for I/O errors, so the exception detail is not
			// recorded.
			log.info(">>>>>Error al generar archivo de salidaca para el reporte!<<<<<");
		} catch (SQLException e) {
			log.excepcion(e);
		} catch (Exception e) {
			log.excepcion(e);
		}finally {
            // Each resource is closed in its own guard, so a failure closing MQ still lets the
            // connection and the file be closed.
            if(mq != null) {
				try {
					mq.finalizar();
				} catch (Throwable e) {
					log.excepcion(e);
	            }
			}
            
            try {
                if ((co != null) &&(!co.isClosed())) {
                    co.close();
                }
            } catch (SQLException ex) {
                log.excepcion(ex);
            }
			
            if(salidaca!=null )
                try {
                    salidaca.close();
                } catch (IOException e) {
                    log.excepcion(e);
                }

			log.info("====Finaliza tarea de creditos al dia====");
		}
	}
	
	/**
	 * Obtiene el texto del tipo de cupo dado un codigo.
	 * @param tipo codigo del tipo de cupo.
	 * @return texto del tipo de cupo.
	 */
	private String getTextoTipoCupo(String tipo) {
		// Any code other than "P" or "L", such as "C", maps to "CONSTRUCTOR". A null code throws a
		// NullPointerException, which the per-row catch in run logs.
		String resultado = "CONSTRUCTOR";
		if(tipo.equals("P")) {
			resultado = "PREOPERATIVO";
		} else if(tipo.equals("L")) {
			resultado = "LOTE";
		}
		return resultado;
	}
}
