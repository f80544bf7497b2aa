/*
 * Builds a monthly semicolon-separated sales situation report with one row per project that has
 * sales report rows in state 'SV' or 'CB'. A call to process, which receives a scheduler
 * TaskStatus, creates the shared ConexionBD and starts a thread on run, so db must be set before
 * run executes. Through FactoryConexion, run picks either an MQ connection or a JDBC connection
 * for the loan and branch DAOs. It then writes a 31-column header and hands each project row to
 * the matching procesaRegistro overload. Those overloads combine the main query's columns with DAO
 * lookups and with the query helpers, which read the database through the same ConexionBD; run's
 * finally block releases the connections.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dao.SucursalDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.dto.SucursalDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import javax.naming.NamingException;

/**
 * Bean implementation class for Enterprise Bean: ReporteSituacionVentas
 */
public class ReporteSituacionVentasBean implements javax.ejb.SessionBean, Runnable {
	
	static final long serialVersionUID = 3206093459760846163L;
	
	private javax.ejb.SessionContext mySessionCtx;
	/**
	 * Shared database holder. It is assigned only in process, and run passes it down to every
	 * helper as a parameter.
	 */
	private ConexionBD db = null;
	private String comodin = "'_%'";
	
	public javax.ejb.SessionContext getSessionContext() {
		return mySessionCtx;
	}
	
	public void setSessionContext(javax.ejb.SessionContext ctx) {
		mySessionCtx = ctx;
	}
	
	/**
	 * These lifecycle callbacks do nothing; all resources are opened and closed within run.
	 */
	public void ejbCreate() throws javax.ejb.CreateException {}
	
	public void ejbActivate() {}
	
	public void ejbPassivate() {}
	
	public void ejbRemove() {}
	
	/**
	 * Reporte de Situación de Ventas.
	 */
	public void run() {
		Log log = null;
		// DISTINCT is needed because joining INFVENTAS yields one row per sales report line of a
		// project, and only lines in 'SV' or 'CB' qualify. Ordering by branch and then manager
		// keeps each branch's projects together in the file. The progress column is the sum of two
		// progress fields under the PRO_X100AVAOBRA alias, and procesaRegistro reads it by that
		// name.
		String consulta =
			"SELECT DISTINCT PRO_SUCURSAL, USU_PRO_GERENTE, USU_PRO_GESTOR, CIU_NOMBRE, PRO_CODIGO, PRO_NOMFIDU," +
			"CONS_NOMBRE, PRO_NOMBRE, PRO_NUMFIDEICO, RAN_NOMBRE, (PRO_X100AVAOBRINI + PRO_X100AVAOBRA) \"PRO_X100AVAOBRA\", PRO_CANTUNI, PRO_ALERTOP, PRO_CALRIESP " +
			"FROM PROYECTO, CIUDAD, CONSTRUCTOR, RANGOVIV, INFVENTAS " +
			"WHERE CIU_CODIGO = PRO_CIU_CODIGO " +
			"AND CIU_DEP_CODIGO = PRO_DEP_CODIGO " +
			"AND CONS_CODIGO = PRO_CONS_CODIGO " +
			"AND RAN_CODIGO = PRO_RAN_CODIGO " +
			"AND INF_PRO_CODIGO = PRO_CODIGO " +
			"AND (INF_ESTADOVEN = 'SV' OR INF_ESTADOVEN = 'CB') " +
			"ORDER BY PRO_SUCURSAL, USU_PRO_GERENTE";
		ConexionMQ mq = null;
		ConexionDecision decision = null;
		String propiedades = "ReporteSituacionVentas.properties";
		
		try {
			log = new Log(getClass().getName());
			log.info("Inicia reporte Situacion Ventas");
			
			try
			{
				// Registers the report under the monthly name built from the same properties file
				// and -1 argument used for the output file below. A failure here is only logged,
				// so the report still runs.
				simuladorFuncionesHost.insertoReporte("1", SalidaArchivo.getSalidaNombreMensual(propiedades,-1),db,log);
			}
			catch(Exception e1)
			{
				log.excepcion( e1);
			}
			
			// This non-commit connection serves both the main query and the factory's choice of
			// connection type.
			Connection co = db.getConexionNoCommit();
			
			//Manejo de Factory para instanciar la conexion
			FactoryConexion factory = new FactoryConexion();
			// The decision holds either an MQ connection or a JDBC connection. mq stays null when
			// no MQ connection is returned, and that also decides whether finalizar runs in the
			// finally block.
			decision = factory.factoryInstaciaConexion(co, log);
			
			mq =decision.getConnMQ();
			
			
			
			Statement st = co.createStatement();
			
			ResultSet rs = st.executeQuery(consulta);
			
			// The file is opened only after the query succeeds. When the query returns no rows, it
			// is closed with no header written.
			FileOutputStream salidasv = SalidaArchivo.getSalidaArchivoMensual(propiedades,-1);
			
			// This rs.next() both tests for rows and moves onto the first one, so the loop below
			// is a do-while that processes that row before advancing.
			if (rs.next()) {
				
				// The header order must match the write order in both procesaRegistro overloads:
				// 31 columns followed by a line break.
				SalidaArchivo.escribir(salidasv, "Sucursal");
				SalidaArchivo.escribir(salidasv, "Oficina Gestora");
				SalidaArchivo.escribir(salidasv, "Zona");
				SalidaArchivo.escribir(salidasv, "Banca");
				SalidaArchivo.escribir(salidasv, "Territorial");
				SalidaArchivo.escribir(salidasv, "Gerente");
				SalidaArchivo.escribir(salidasv, "Gestor");
				SalidaArchivo.escribir(salidasv, "Ciudad Proyecto");
				SalidaArchivo.escribir(salidasv, "Codigo Proyecto");
				SalidaArchivo.escribir(salidasv, "Nombre Fiduciaria");
				SalidaArchivo.escribir(salidasv, "Cliente");
				SalidaArchivo.escribir(salidasv, "Nombre Proyecto");
				SalidaArchivo.escribir(salidasv, "Numero Fideicomiso");
				SalidaArchivo.escribir(salidasv, "Rango de vivienda");
				SalidaArchivo.escribir(salidasv, "Fecha de vencimiento final");
				SalidaArchivo.escribir(salidasv, "Fecha de informe de ventas");
				SalidaArchivo.escribir(salidasv, "Deuda Actual");
				SalidaArchivo.escribir(salidasv, "Fecha ultima visita");
				SalidaArchivo.escribir(salidasv, "%Avance acumulado");
				SalidaArchivo.escribir(salidasv, "Valor minimo ventas exigido riesgos");
				SalidaArchivo.escribir(salidasv, "% mínimo de ventas exigido riesgos");
				SalidaArchivo.escribir(salidasv, "%Ventas actuales");
				SalidaArchivo.escribir(salidasv, "Valor comercial - ventas actuales");
				SalidaArchivo.escribir(salidasv, "Cantidad unidades");
				SalidaArchivo.escribir(salidasv, "cantidad ventas mes anterior");
				SalidaArchivo.escribir(salidasv, "Cantidad ventas actuales");
				SalidaArchivo.escribir(salidasv, "Diferencia cantidad Ventas");
				SalidaArchivo.escribir(salidasv, "Valor comercial - ventas mes anterior");
				SalidaArchivo.escribir(salidasv, "Diferencia valor ventas");
				SalidaArchivo.escribir(salidasv, "Alerta");
				SalidaArchivo.escribir(salidasv, "Calificacion Riesgos Espanna");
				
				SalidaArchivo.saltoLinea(salidasv);
				
				do {
					// Chooses the overload by connection type. With MQ the DAOs receive the
					// ConexionMQ; otherwise they receive the JDBC Connection from the same
					// decision.
					if(decision.getConnMQ()!=null)
					{
						procesaRegistro(salidasv, rs,db, mq, log);
					}
					else
					{
						procesaRegistro(salidasv, rs,db, decision.getConn(), log);
					}
				} while (rs.next());
			}
			salidasv.close();
			
		} catch (Exception e) {
			// A failure while connecting, querying or writing any row ends the whole report here;
			// it is logged and not rethrown.
			log.excepcion(e);
			
		} finally {
			// Only an MQ connection is finalized here. Its failures are logged so that db.cerrar
			// still runs.
			if (mq != null) {
				try {
					mq.finalizar();
				} catch (Throwable e) {
					log.excepcion(e);
				}
			}
			// Errors while closing the database are swallowed, and the end log line is written in
			// every case.
			try {
				db.cerrar();
			} catch (Throwable t) {
			} finally {
				log.info("Fin reporte Situacion Ventas");
			}
		}
	}
	
	/**
	 * Inicia el reporte en un hilo aparte.
	 * @param estado
	 * @throws NamingException
	 */
	public void process(TaskStatus estado) throws NamingException {
		// db is assigned before the thread starts, so run always sees it. process returns at once
		// while the report runs on the new thread.
		db = new ConexionBD();
		Thread t = new Thread(this);
		t.start();
		
	}
	
	/**
	 * Writes one row for the current result set row, using MQ for the loan, branch and
	 * disbursement lookups. The column order mirrors the header in run and the JDBC overload
	 * below, so a change to one must be repeated in the other two. DAO failures are caught per
	 * block and written as message text in place of the values. Failures in the database helpers
	 * propagate and end the report.
	 */
	private void procesaRegistro(FileOutputStream salidasv, ResultSet registro, ConexionBD db, ConexionMQ mq, Log log)
	throws Exception {
		
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_SUCURSAL"));
		
		SucursalDTO suc = new SucursalDTO();
		
		// The loan found by project with index 1 gives the managing office. That office number
		// then looks up zone, banca and territorial, which together fill four columns.
		try {
			PrestamoDTO pre = new PrestamoDTO();
			pre.setCodigoProyecto(registro.getInt("pro_codigo"));
			pre.setIndicePuntual(1);
			pre = PrestamoDAO.getPrestamoPuntual(mq,pre);
			pre = PrestamoDAO.getPrestamo(mq, pre);
			suc = new SucursalDTO();
			suc.setNumero(pre.getOficinaGestora());
			suc = SucursalDAO.buscarAdicionales(mq, suc);
			// The office number is turned into text through StringBuffer. Each value gets its own
			// ';' because these are raw stream writes, not SalidaArchivo calls.
			salidasv.write((new StringBuffer().append(suc.getNumero())).toString().concat(";").getBytes());
			salidasv.write(suc.getZona().concat(";").getBytes());
			salidasv.write(suc.getBanca().concat(";").getBytes());
			salidasv.write(suc.getTerritorial().concat(";").getBytes());
		} catch (MQException e) {
			// On either failure, the message (or "null" via String.valueOf) takes the office
			// column. Three bare separators leave zone, banca and territorial empty so that later
			// columns stay aligned.
			salidasv.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
			salidasv.write(";".getBytes());
			salidasv.write(";".getBytes());
			salidasv.write(";".getBytes());
		} catch (Exception e) {
			salidasv.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
			salidasv.write(";".getBytes());
			salidasv.write(";".getBytes());
			salidasv.write(";".getBytes());
		}
		
		// Names are looked up in USUARIO; an unknown code gives an empty column.
		SalidaArchivo.escribir(salidasv, buscaNombre(registro.getString("USU_PRO_GERENTE"), db));
		SalidaArchivo.escribir(salidasv, buscaNombre(registro.getString("USU_PRO_GESTOR"), db));
		SalidaArchivo.escribir(salidasv, registro.getString("CIU_NOMBRE"));
		SalidaArchivo.escribir(salidasv, registro.getInt("PRO_CODIGO"));
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_NOMFIDU"));
		SalidaArchivo.escribir(salidasv, registro.getString("CONS_NOMBRE"));
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_NOMBRE"));
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_NUMFIDEICO"));
		SalidaArchivo.escribir(salidasv, registro.getString("RAN_NOMBRE"));
		
		// The type 'C' disbursement for the project yields the loan whose maturity date fills the
		// final-maturity column. Without a disbursement that column is left empty. The report date
		// column is written on every path.
		DesembolsoDTO desem = new DesembolsoDTO();
		desem.setCodigoProyecto(registro.getInt("pro_codigo"));
		desem.setTipo('C');
		PrestamoDTO press = null;
		BigDecimal total = new BigDecimal("0");
		try {
			desem = DesembolsoDAO.getPrestamo(mq, desem);
			if (desem != null) {
				press = new PrestamoDTO();
				press.setNumero(desem.getPrestamo());
				press = PrestamoDAO.getPrestamo(mq, press);
				SalidaArchivo.escribir(salidasv, press.getFechaVencimiento());
				
				SalidaArchivo.escribir(salidasv, getFechaInforme(registro.getInt("PRO_CODIGO"), db));
			} else {
				SalidaArchivo.escribir(salidasv, "");
				SalidaArchivo.escribir(salidasv, getFechaInforme(registro.getInt("PRO_CODIGO"), db));
			}
			
		} catch (Exception e) {
			// On failure, the message fills the maturity column and the report date follows it.
			log.excepcion(e);
			salidasv.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
			
			SalidaArchivo.escribir(salidasv, getFechaInforme(registro.getInt("PRO_CODIGO"), db));
		}
		
		try {
			press = new PrestamoDTO();
			press.setCodigoProyecto(registro.getInt("pro_codigo"));
			press = PrestamoDAO.getTotales(mq, press);
			
			// Debt is the sum of six balances from getTotales. For example, 1000 + 200 + 50 + 10 +
			// 5 + 5 gives 1270, written with pattern "$ #,##0.00". If getTotales fails, its
			// message is written instead.
			total = new BigDecimal(0);
			total.setScale(2);
			total = total.add(press.getCapitalNoVencido());
			total = total.add(press.getCapitalVenciodo());
			total = total.add(press.getInteresCorrientesNoVencido());
			total = total.add(press.getInteresCorrienteVenciodo());
			total = total.add(press.getMoraSobreRecibos());
			total = total.add(press.getMoraSobresaldos());
			
			SalidaArchivo.escribir(salidasv, total, "$ #,##0.00");
		} catch (Exception e) {
			log.excepcion(e);
			SalidaArchivo.escribir(salidasv, e.getMessage());
		}
		
		SalidaArchivo.escribir(salidasv, getFechaUltimaVisita(registro.getInt("PRO_CODIGO"), db));
		SalidaArchivo.escribir(salidasv, registro.getDouble("PRO_X100AVAOBRA"), "0.00", "%");
		
		// Minimum required sales value from an approved request, or 0 when there is none.
		SalidaArchivo.escribir(salidasv, getValMinimoVentas(registro.getInt("PRO_CODIGO"), db), "$ #,##0");
		
		// dato1 is the total commercial value of the latest sales report: the non-'SV' sum plus
		// the 'SV' sum. dato is the non-'SV' sum alone. For example, non-'SV' 300 and 'SV' 700
		// give dato1 = 1000 and dato = 300.
		BigDecimal dato1 =  valorComercial(db, registro.getInt("PRO_CODIGO"),"inf_valorco").add(valorComercial(db, registro.getInt("PRO_CODIGO"), "inf_valorco", "'SV'"));
		BigDecimal dato = valorComercial2(db, registro.getInt("PRO_CODIGO"),"inf_valorco", "'SV'");
		
		// The minimum percentage is computed only when dato is positive. With a minimum of 250 and
		// dato1 = 1000, the quotient truncated to two decimals is 0.25, shown with pattern "##0.00
		// %". Otherwise dato itself is written.
		if (dato.doubleValue() > 0){
			SalidaArchivo.escribir(salidasv, getValMinimoVentas(registro.getInt("PRO_CODIGO"), db).divide(dato1,2,BigDecimal.ROUND_DOWN), "##0.00 %");
		}
		else{
			SalidaArchivo.escribir(salidasv, dato, "##0.00 %");
		}
		
		
		
		// The current sales percentage is dato / dato1 truncated to two decimals, so 300 / 1000
		// gives 0.30. It falls back to 0 unless dato is positive and dato1's integer part exceeds
		// 1.
		if(dato.doubleValue() > 0 && dato1.longValue() > 1){
			dato = dato.divide(dato1,2,BigDecimal.ROUND_DOWN);
		}else{
			dato = new BigDecimal (0);
		}
		SalidaArchivo.escribir(salidasv, dato, "##0.00 %");
		// Current commercial value: the non-'SV' sum of the latest report.
		SalidaArchivo.escribir(salidasv, valorComercial(db, registro.getInt("PRO_CODIGO"),"inf_valorco"), "$ #,##0.00");
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_CANTUNI"));
		
		// Counts units with liberation flag 0 to 3 whose latest report row is not 'SV'. The
		// difference column is current minus previous, for example 12 - 9 = 3.
		long cantidadActual = get_IV_CantidadMesActual(db, registro.getInt("PRO_CODIGO"), "0,1,2,3", "SV");
		long cantidadAnterior = get_IV_CantidadMesAnterior(db, registro.getInt("PRO_CODIGO"), "0,1,2,3", "SV");
		
		SalidaArchivo.escribir2(salidasv, cantidadAnterior);
		SalidaArchivo.escribir2(salidasv, cantidadActual);
		SalidaArchivo.escribir2(salidasv, (cantidadActual-cantidadAnterior));
		
		SalidaArchivo.escribir(salidasv, valorComercialAnterior(db, registro.getInt("PRO_CODIGO")), "$ #,##0.00");
		// The value difference is the current non-'SV' value minus the value from the latest
		// report dated up to last month, for example 500 - 420 = 80.
		dato = valorComercial(db, registro.getInt("PRO_CODIGO"),"inf_valorco").subtract(valorComercialAnterior(db, registro.getInt("PRO_CODIGO")));
		SalidaArchivo.escribir(salidasv, dato, "$ #,##0 ");
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_ALERTOP"));
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_CALRIESP"));
		
		SalidaArchivo.saltoLinea(salidasv);
		
	}
	
	/**
	 * Builds the same row as the MQ overload, except that the loan, branch and disbursement DAOs
	 * receive the JDBC Connection from the factory decision. Change the two overloads together to
	 * keep the columns in step.
	 */
	private void procesaRegistro(FileOutputStream salidasv, ResultSet registro, ConexionBD db, Connection mq, Log log)
	throws Exception {
		
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_SUCURSAL"));
		
		SucursalDTO suc = new SucursalDTO();
		
		try {
			PrestamoDTO pre = new PrestamoDTO();
			pre.setCodigoProyecto(registro.getInt("pro_codigo"));
			pre.setIndicePuntual(1);
			pre = PrestamoDAO.getPrestamoPuntual(mq,pre);
			pre = PrestamoDAO.getPrestamo(mq, pre);
			suc = new SucursalDTO();
			suc.setNumero(pre.getOficinaGestora());
			suc = SucursalDAO.buscarAdicionales(mq, suc);
			salidasv.write((new StringBuffer().append(suc.getNumero())).toString().concat(";").getBytes());
			salidasv.write(suc.getZona().concat(";").getBytes());
			salidasv.write(suc.getBanca().concat(";").getBytes());
			salidasv.write(suc.getTerritorial().concat(";").getBytes());
		} catch (MQException e) {
			salidasv.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
			salidasv.write(";".getBytes());
			salidasv.write(";".getBytes());
			salidasv.write(";".getBytes());
		} catch (Exception e) {
			salidasv.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
			salidasv.write(";".getBytes());
			salidasv.write(";".getBytes());
			salidasv.write(";".getBytes());
		}
		
		SalidaArchivo.escribir(salidasv, buscaNombre(registro.getString("USU_PRO_GERENTE"), db));
		SalidaArchivo.escribir(salidasv, buscaNombre(registro.getString("USU_PRO_GESTOR"), db));
		SalidaArchivo.escribir(salidasv, registro.getString("CIU_NOMBRE"));
		SalidaArchivo.escribir(salidasv, registro.getInt("PRO_CODIGO"));
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_NOMFIDU"));
		SalidaArchivo.escribir(salidasv, registro.getString("CONS_NOMBRE"));
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_NOMBRE"));
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_NUMFIDEICO"));
		SalidaArchivo.escribir(salidasv, registro.getString("RAN_NOMBRE"));
		
		DesembolsoDTO desem = new DesembolsoDTO();
		desem.setCodigoProyecto(registro.getInt("pro_codigo"));
		desem.setTipo('C');
		PrestamoDTO press = null;
		BigDecimal total = new BigDecimal("0");
		try {
			desem = DesembolsoDAO.getPrestamo(mq, desem);
			if (desem != null) {
				press = new PrestamoDTO();
				press.setNumero(desem.getPrestamo());
				press = PrestamoDAO.getPrestamo(mq, press);
				SalidaArchivo.escribir(salidasv, press.getFechaVencimiento());
				
				SalidaArchivo.escribir(salidasv, getFechaInforme(registro.getInt("PRO_CODIGO"), db));
			} else {
				SalidaArchivo.escribir(salidasv, "");
				SalidaArchivo.escribir(salidasv, getFechaInforme(registro.getInt("PRO_CODIGO"), db));
			}
			
		} catch (Exception e) {
			log.excepcion(e);
			salidasv.write(new StringBuffer(String.valueOf(e.getMessage())).append(";").toString().getBytes());
			
			SalidaArchivo.escribir(salidasv, getFechaInforme(registro.getInt("PRO_CODIGO"), db));
		}
		
		try {
			press = new PrestamoDTO();
			press.setCodigoProyecto(registro.getInt("pro_codigo"));
			press = PrestamoDAO.getTotales(mq, press);
			
			total = new BigDecimal(0);
			total.setScale(2);
			total = total.add(press.getCapitalNoVencido());
			total = total.add(press.getCapitalVenciodo());
			total = total.add(press.getInteresCorrientesNoVencido());
			total = total.add(press.getInteresCorrienteVenciodo());
			total = total.add(press.getMoraSobreRecibos());
			total = total.add(press.getMoraSobresaldos());
			
			SalidaArchivo.escribir(salidasv, total, "$ #,##0.00");
		} catch (Exception e) {
			log.excepcion(e);
			SalidaArchivo.escribir(salidasv, e.getMessage());
		}
		
		SalidaArchivo.escribir(salidasv, getFechaUltimaVisita(registro.getInt("PRO_CODIGO"), db));
		SalidaArchivo.escribir(salidasv, registro.getDouble("PRO_X100AVAOBRA"), "0.00", "%");
		
		SalidaArchivo.escribir(salidasv, getValMinimoVentas(registro.getInt("PRO_CODIGO"), db), "$ #,##0");
		
		BigDecimal dato1 =  valorComercial(db, registro.getInt("PRO_CODIGO"),"inf_valorco").add(valorComercial(db, registro.getInt("PRO_CODIGO"), "inf_valorco", "'SV'"));
		BigDecimal dato = valorComercial2(db, registro.getInt("PRO_CODIGO"),"inf_valorco", "'SV'");
		
		if (dato.doubleValue() > 0){
			SalidaArchivo.escribir(salidasv, getValMinimoVentas(registro.getInt("PRO_CODIGO"), db).divide(dato1,2,BigDecimal.ROUND_DOWN), "##0.00 %");
		}
		else{
			SalidaArchivo.escribir(salidasv, dato, "##0.00 %");
		}
		
		
		
		if(dato.doubleValue() > 0 && dato1.longValue() > 1){
			dato = dato.divide(dato1,2,BigDecimal.ROUND_DOWN);
		}else{
			dato = new BigDecimal (0);
		}
		SalidaArchivo.escribir(salidasv, dato, "##0.00 %");
		SalidaArchivo.escribir(salidasv, valorComercial(db, registro.getInt("PRO_CODIGO"),"inf_valorco"), "$ #,##0.00");
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_CANTUNI"));
		
		long cantidadActual = get_IV_CantidadMesActual(db, registro.getInt("PRO_CODIGO"), "0,1,2,3", "SV");
		long cantidadAnterior = get_IV_CantidadMesAnterior(db, registro.getInt("PRO_CODIGO"), "0,1,2,3", "SV");
		
		SalidaArchivo.escribir2(salidasv, cantidadAnterior);
		SalidaArchivo.escribir2(salidasv, cantidadActual);
		SalidaArchivo.escribir2(salidasv, (cantidadActual-cantidadAnterior));
		
		SalidaArchivo.escribir(salidasv, valorComercialAnterior(db, registro.getInt("PRO_CODIGO")), "$ #,##0.00");
		dato = valorComercial(db, registro.getInt("PRO_CODIGO"),"inf_valorco").subtract(valorComercialAnterior(db, registro.getInt("PRO_CODIGO")));
		SalidaArchivo.escribir(salidasv, dato, "$ #,##0 ");
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_ALERTOP"));
		SalidaArchivo.escribir(salidasv, registro.getString("PRO_CALRIESP"));
		
		SalidaArchivo.saltoLinea(salidasv);
		
	}
	
	/**
	 * Returns "" when no user matches the code, so the column stays empty instead of failing.
	 */
	private String buscaNombre(String codigo, ConexionBD db) throws SQLException {
		String resultado = "";
		String consulta = "SELECT USU_NOMBRE FROM USUARIO WHERE USU_CODIGO = ?";
		PreparedStatement ps = db.getConexionNoCommit().prepareStatement(consulta);
		ps.setString(1, codigo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			resultado = rs.getString("USU_NOMBRE");
		}
		rs.close();
		ps.close();
		return resultado;
	}
	
	/**
	 * Picks the report date equal to the project's latest INFVENTAS date. DISTINCT collapses the
	 * many rows sharing that date into one, and null is returned when the project has no reports.
	 */
	private Date getFechaInforme(int codigo, ConexionBD db) throws SQLException {
		Date resultado = null;
		String consulta =
			"SELECT DISTINCT inf_fecha " +
			"FROM infventas inf1 " +
			"WHERE inf1.inf_pro_codigo = ? " +
			"AND inf1.inf_fecha        = (SELECT MAX(inf2.inf_fecha) FROM infventas inf2 WHERE inf2.inf_pro_codigo = inf1.inf_pro_codigo )";
		PreparedStatement ps = db.getConexionNoCommit().prepareStatement(consulta);
		ps.setInt(1, codigo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			resultado = rs.getDate("inf_fecha");
		}
		rs.close();
		ps.close();
		return resultado;
	}
	
	/**
	 * MAX always returns one row, so the result is the latest actual visit date, or null when the
	 * project has none.
	 */
	private Date getFechaUltimaVisita(int codigo, ConexionBD db) throws SQLException {
		Date resultado = null;
		String consulta =
			"SELECT MAX(vis_fecreal) FROM visita WHERE vis_pro_codigo = ?";
		PreparedStatement ps = db.getConexionNoCommit().prepareStatement(consulta);
		ps.setInt(1, codigo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			resultado = rs.getDate(1);
		}
		rs.close();
		ps.close();
		return resultado;
	}
	
	/**
	 * Reads only the first matching row among approved ('G') requests with a 'C' detail, and
	 * returns 0 when none match.
	 */
	private BigDecimal getValMinimoVentas(int codigo, ConexionBD db) throws SQLException {
		BigDecimal resultado = new BigDecimal("0");
		String consulta =
			"SELECT sol_valminvent "+
			"FROM solicitud, detsolicitud " +
			"WHERE sol_estado    = 'G' " +
			"AND sol_pro_codigo  = ?" +
			" AND sol_pro_codigo =DETS_PRO_CODIGO"+
			" AND dets_sol_codigo = sol_codigo " +
			"AND dets_tipo       = 'C'";
		PreparedStatement ps = db.getConexionNoCommit().prepareStatement(consulta);
		ps.setInt(1, codigo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			resultado = rs.getBigDecimal(1);
		}
		rs.close();
		ps.close();
		return resultado;
	}
	
	/**
	 * Sums the given column over the non-'SV' rows of the project's latest report number from
	 * numeroInforme. A SUM over no rows is null, which getLong reads as 0, so the result is then
	 * zero; a sum whose integer part is zero also comes back as zero. dato is concatenated into
	 * the SQL, and callers here pass only "inf_valorco".
	 */
	private BigDecimal valorComercial(ConexionBD conn, int codigo, String dato) throws java.sql.SQLException {
		String sentencia = new StringBuffer("select sum(").append(dato).append(") from infventas where INF_CODIGO=? and  INF_PRO_CODIGO =? and inf_estadoven!='SV'").toString();
		try {
			Connection co = conn.getConexion();
			
			PreparedStatement ps = co.prepareStatement(sentencia);
			ps.setInt(1,numeroInforme(conn, codigo));
			ps.setInt(2, codigo);
			ResultSet rs = ps.executeQuery();
			BigDecimal valor;
			if (rs.next()) {
				if (rs.getLong(1) != 0) {
					valor = rs.getBigDecimal(1);
				} else {
					valor = new BigDecimal(0);
				}
				
				rs.close();
				ps.close();
			} else {
				rs.close();
				ps.close();
				
				valor = new BigDecimal(0);
			}
			
			return valor;
		} catch (SQLException ex) {
			throw ex;
		}
	}
	
	/**
	 * Works like the overload above, but keeps rows whose state matches dato2 with LIKE. dato2 is
	 * spliced into the SQL together with its own quotes, as in "'SV'".
	 */
	private BigDecimal valorComercial(ConexionBD conn, int codigo, String dato, String dato2) throws java.sql.SQLException {
		String sentencia = new StringBuffer("select sum(").append(dato).append(") from infventas where INF_CODIGO=? and  INF_PRO_CODIGO =? and inf_estadoven like (").append(dato2).append(")").toString();
		try {
			Connection co = conn.getConexion();
			
			PreparedStatement ps = co.prepareStatement(sentencia);
			ps.setInt(1,numeroInforme(conn, codigo));
			ps.setInt(2, codigo);
			ResultSet rs = ps.executeQuery();
			BigDecimal valor;
			if (rs.next()) {
				if (rs.getLong(1) != 0) {
					valor = rs.getBigDecimal(1);
				} else {
					valor = new BigDecimal(0);
				}
				
				rs.close();
				ps.close();
			} else {
				rs.close();
				ps.close();
				
				valor = new BigDecimal(0);
			}
			
			return valor;
		} catch (SQLException ex) {
			throw ex;
		}
	}
	
	/**
	 * Keeps rows whose state is NOT IN dato2. dato2 is appended verbatim after NOT IN, as "'SV'"
	 * is in procesaRegistro.
	 */
	private BigDecimal valorComercial2(ConexionBD conn, int codigo, String dato, String dato2) throws java.sql.SQLException {
		String sentencia = new StringBuffer("select sum(").append(dato).append(") from infventas where INF_CODIGO=? and  INF_PRO_CODIGO =? and inf_estadoven not in ").append(dato2).toString();
		try {
			Connection co = conn.getConexion();
			
			PreparedStatement ps = co.prepareStatement(sentencia);
			ps.setInt(1,numeroInforme(conn, codigo));
			ps.setInt(2, codigo);
			ResultSet rs = ps.executeQuery();
			BigDecimal valor;
			if (rs.next()) {
				if (rs.getLong(1) != 0) {
					valor = rs.getBigDecimal(1);
				} else {
					valor = new BigDecimal(0);
				}
				
				rs.close();
				ps.close();
			} else {
				rs.close();
				ps.close();
				
				valor = new BigDecimal(0);
			}
			
			return valor;
		} catch (SQLException ex) {
			throw ex;
		}
	}
	
	/**
	 * Counts the project's units whose liberation flag is in indicadorLiberacion and whose latest
	 * report row is not in estadoVenta. Only rows dated in or before last month count, with month
	 * and year compared as separate strings against one month before SYSDATE. The method is static
	 * and takes db, so it needs no bean state.
	 */
	public static long get_IV_CantidadMesAnterior(ConexionBD db, int codigoProyecto, String indicadorLiberacion, String estadoVenta) throws SQLException {
		long resultado = 0;
		String consulta =
			"SELECT COUNT(*) \"INMUEBLES\" " +
			"FROM INMUEBLE, INFVENTAS " +
			"WHERE INM_PRO_CODIGO = ? " +
			"AND INM_LIBERADO IN (!) " +
			"AND INF_PRO_CODIGO = INM_PRO_CODIGO " +
			"AND INF_INM_CODIGO = INM_CODIGO " +
			"AND INF_ESTADOVEN != ? " +
			"AND INF_FECHA = ( " +
			"SELECT MAX(INF.INF_FECHA) " +
			"FROM INFVENTAS INF " +
			"WHERE INF.INF_PRO_CODIGO = INM_PRO_CODIGO " +
			"AND INF.INF_INM_CODIGO = INM_CODIGO " +
			"AND TO_CHAR(INF.INF_FECHA,'MM') <= TO_CHAR(ADD_MONTHS(SYSDATE,-1),'MM') " +
			"AND TO_CHAR(INF.INF_FECHA,'YYYY') <= TO_CHAR(ADD_MONTHS(SYSDATE,-1),'YYYY') " +
			")";
		
		// '!' is a placeholder replaced by the comma-separated list before preparing, because a
		// bind variable cannot expand into an IN list. replaceFirst treats '$' and '\' in the
		// replacement specially, so the list must not contain them.
		if (consulta.indexOf("!") > -1) {
			consulta = consulta.replaceFirst("!", indicadorLiberacion);
		}
		PreparedStatement ps = db.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);
		ps.setString(2, estadoVenta);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			resultado = rs.getLong("INMUEBLES");
		}
		rs.close();
		ps.close();
		return resultado;
	}
	
	/**
	 * Works like the previous-month count but has no date limit; it uses each unit's latest report
	 * row.
	 */
	public static long get_IV_CantidadMesActual(ConexionBD db, int codigoProyecto, String indicadorLiberacion, String estadoVenta) throws SQLException {
		long resultado = 0;
		String consulta =
			"SELECT COUNT(*) \"INMUEBLES\" " +
			"FROM INMUEBLE, INFVENTAS " +
			"WHERE INM_PRO_CODIGO = ? " +
			"AND INM_LIBERADO IN (!) " +
			"AND INF_PRO_CODIGO = INM_PRO_CODIGO " +
			"AND INF_INM_CODIGO = INM_CODIGO " +
			"AND INF_ESTADOVEN != ? " +
			"AND INF_FECHA = ( " +
			"SELECT MAX(INF.INF_FECHA) " +
			"FROM INFVENTAS INF " +
			"WHERE INF.INF_PRO_CODIGO = INM_PRO_CODIGO " +
			"AND INF.INF_INM_CODIGO = INM_CODIGO " +
			")";
		
		if (consulta.indexOf("!") > -1) {
			consulta = consulta.replaceFirst("!", indicadorLiberacion);
		}
		PreparedStatement ps = db.getConexion().prepareStatement(consulta);
		ps.setInt(1, codigoProyecto);
		ps.setString(2, estadoVenta);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			resultado = rs.getLong("INMUEBLES");
		}
		rs.close();
		ps.close();
		return resultado;
	}
	
	/**
	 * Latest report number for the project. MAX yields one row, and getInt reads a null maximum as
	 * 0.
	 */
	private int numeroInforme(ConexionBD conn, int codigo) throws java.sql.SQLException {
		String sentencia = "select max(INF_CODIGO) from infventas  where infventas.inf_pro_codigo=?";
		try {
			Connection co = conn.getConexion();
			
			PreparedStatement ps = co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ResultSet rs = ps.executeQuery();
			int valor;
			if (rs.next()) {
				valor = rs.getInt(1);
				
				rs.close();
				ps.close();
			} else {
				rs.close();
				ps.close();
				
				valor = 0;
			}
			
			return valor;
		} catch (SQLException ex) {
			throw ex;
		}
	}
	
	/**
	 * Sums the non-'SV' commercial values of the latest report number dated up to last month. The
	 * count and max columns are selected, but only the sum is read, and a null or zero-integer sum
	 * gives 0.
	 */
	private BigDecimal valorComercialAnterior(ConexionBD conn, int codigo) throws java.sql.SQLException {
		String sentencia = "SELECT "
			+ "SUM(inf_valorco),  "
			+ " COUNT(INF_INM_CODIGO),  "
			+ " MAX(INF_CODIGO) "
			+ "FROM infventas "
			+ "WHERE INF_PRO_CODIGO =? "
			
			+ "AND inf_estadoven!   ='SV' "
			+ "AND INF_CODIGO       =  "
			+ " (SELECT MAX(INF_CODIGO)  "
			+ " FROM infventas iv  "
			+ " WHERE iv.inf_pro_codigo        =?  "
			+ " AND TO_CHAR(INF_FECHA,'MM')  "
			+ " <= TO_CHAR(ADD_MONTHS(SYSDATE,-1),'MM')  "
			+ " AND TO_CHAR(INF_FECHA,'YYYY') "
			+ "<= TO_CHAR(ADD_MONTHS(SYSDATE,-1),'YYYY')  "
			+ " )";
		
		try {
			Connection co = conn.getConexion();
			
			PreparedStatement ps = co.prepareStatement(sentencia);
		
			// Both placeholders take the project code: one for the outer rows and one for the
			// subquery.
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			ResultSet rs = ps.executeQuery();
			BigDecimal valor;
			if (rs.next()) {
				if (rs.getLong(1) != 0) {
					valor = rs.getBigDecimal(1);
				} else {
					valor = new BigDecimal(0);
				}
				
				rs.close();
				ps.close();
			} else {
				rs.close();
				ps.close();
				
				valor = new BigDecimal(0);
			}
			
			return valor;
		} catch (SQLException ex) {
			throw ex;
		}
	}
	
	
	
	
}
