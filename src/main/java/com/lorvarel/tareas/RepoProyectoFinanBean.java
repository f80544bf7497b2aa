/*
 * Builds a weekly semicolon-separated report of financed projects. process creates the database
 * helper and starts run on a new thread. run registers the report, queries projects with their
 * approved amounts and sales values, writes a header row, then writes one row per result. For each
 * row, a connection factory picks either a message-queue connection or a JDBC connection, and the
 * matching procesaRegistro overload uses it to add branch data and disbursement totals. Failures
 * in the branch lookup become empty fields, other errors end the run, and the finally block
 * releases the queue and database connections.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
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
import com.lorvarel.utilidades.OperacionPrestamo;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
 * The bean and its worker thread share the cbd field, so run depends on process having assigned it
 * before the thread starts.
 */
public class RepoProyectoFinanBean implements SessionBean, Runnable{
	
	/**
	 * Fixed serialization id, since SessionBean extends Serializable.
	 */
	static final long serialVersionUID = 3206093459760846163L;

	private SessionContext mySessionCtx;
	
	/**
	 * Created in process, then read and closed in run; it stays null until process is called.
	 */
	private ConexionBD cbd = null;
	
	
	public SessionContext getSessionContext() {
	    return mySessionCtx;
	}
	  
	
	public void setSessionContext(SessionContext ctx) {
	    mySessionCtx= ctx;
	}
	  
	/**
	 * The lifecycle callbacks do no work; the only held resource, cbd, is opened in process and
	 * closed at the end of run.
	 */
	public void ejbCreate() throws CreateException {}
	
	public void ejbActivate() {}
	
	public void ejbPassivate() {}
	  
	public void ejbRemove() {}
	
	
	
	public void run() {
		// Joins each project with its manager, its optional gestor (Oracle (+) outer join),
		// builder, city, request in state 'G' with its detail rows, housing range and optional
		// project type. The builder code is split into ident (character 1), nit (characters 2 to
		// 16) and codid (character 17). The ivf subquery sums inf_valorco per project, counting
		// for each unit (INF_INM_CODIGO) only its highest inf_codigo: for a unit reported under
		// codes 5 and 9, only 9 counts. Rows are ordered by branch and then project.
		String SQL="SELECT proyecto.pro_sucursal, "+
			 " gerente.usu_nombre AS ger, "+
			 " gestor.usu_nombre  AS ges, "+
			 " proyecto.pro_codigo, "+
			 " con.cons_nombre, "+
			 " proyecto.pro_numfideico, "+
			 " proyecto.pro_nomfidu, "+
			 " SUBSTR(con.cons_codigo, 1, 1) "+
			 " AS ident, "+
			 " SUBSTR(con.cons_codigo, 2, 15) AS nit, "+
			 " SUBSTR(con.cons_codigo, 17, 1) AS codid, "+
			 " proyecto.pro_nombre, "+
			 " ciudad.ciu_nombre, "+
			 " proyecto.pro_direccion, "+
			 " solicitud.sol_fecfinal, "+
			 " detsolicitud.dets_tipo, "+
			 " detsolicitud.dets_arpobado, "+
			 " (detsolicitud.dets_arpobado-detsolicitud.dets_valdesem)"+
			 "AS Saldopordesembolsar, "+
			 " detsolicitud.dets_valdesem, "+
			 " tipproyecto.tipp_nombre, "+
			 " rangoviv.ran_nombre, "+
			 " proyecto.pro_cantuni, "+
			 " (ivf.valorVenta/proyecto.pro_areagenvend)"+
			 "AS valorcomercialm2, "+
			 "(ivf.valorVenta/proyecto.pro_cantuni)    AS valorcomercialpromedio "+
			 "FROM proyecto, "+
			 " usuario gerente, "+
			 " usuario gestor, "+
			 " constructor con, "+
			 " ciudad, "+
			 " solicitud, "+
			 " detsolicitud, "+
			 " rangoviv, "+
			 " (SELECT SUM(inf_valorco) AS valorVenta, "+
			 "   inf_pro_codigo codpro "+
			 " FROM infventas "+
			 " WHERE INFVENTAS.INF_codigo =   "+
			 " (SELECT MAX (iv2.inf_codigo)    "+
			 " FROM INFVENTAS IV2 , "+
			 "   proyecto    "+
			 " WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO    "+
			 " AND iv2.inf_pro_codigo    =pro_codigo)    "+
			 " ) "+
			 " GROUP BY inf_pro_codigo "+
			 " ) ivf, "+
			 " tipproyecto "+
			 "WHERE proyecto.usu_pro_gerente=gerente.usu_codigo "+
			 "AND proyecto.usu_pro_gestor=gestor.usu_codigo(+) "+
			 "AND proyecto.pro_cons_codigo  =con.cons_codigo  "+
			 "AND proyecto.pro_ciu_codigo   =ciudad.ciu_codigo "+
			 "AND proyecto.pro_dep_codigo   =ciudad.ciu_dep_codigo "+
			 "AND proyecto.pro_codigo       =solicitud.sol_pro_codigo "+
			 "AND proyecto.pro_codigo       =detsolicitud.dets_pro_codigo "+
			 "AND solicitud.sol_estado      ='G' "+
			 "and solicitud.sol_codigo=detsolicitud.dets_sol_codigo "+
			 "AND proyecto.pro_ran_codigo   =rangoviv.ran_codigo "+
			 "AND proyecto.pro_codigo=ivf.codpro(+)  "+
			 "AND  proyecto.pro_tipp_codigo=tipproyecto.tipp_codigo(+) "+
			 "ORDER BY proyecto.pro_sucursal, proyecto.pro_codigo";
		// Declared outside the try so the finally block can reach them; decision ends up holding
		// the connection chosen for the last row.
		Log log=null;
		ConexionDecision decision=null;

		try {
			
			log= new Log(getClass().getName());
			
			log.info("Inicia tarea para reporte de proyectos financiados");
			
			try{
				// Registers the report before producing it; a failure here is only logged, so the
				// file is still written.
				simuladorFuncionesHost.insertoReporte("2",SalidaArchivo.getSalidaNombreSemanal("ReporteProyecto.properties", 0), cbd, log);
			}catch(Exception e1){
				log.excepcion(e1);
			}
			
			// The same connection serves the main query and is handed to the factory for every
			// row.
			Connection co=cbd.getConexionNoCommit();
			
			Statement sentencia = co.createStatement();
			ResultSet registros = sentencia.executeQuery(SQL);

			// Opened from the same properties file and index 0 used for the registered report name
			// above.
			FileOutputStream salidapf = SalidaArchivo.getSalidaArchivoSemanal("ReporteProyecto.properties",0);
			
			// Escribamos las columnas
			agregoNombreColumna(salidapf);
			
			// The first next() happens outside the loop so an empty result can be detected and
			// written into the file instead of leaving only the header.
			if (registros.next()){
				do{
					// A new factory and decision are built for each row; a non-null getConnMQ
					// selects the queue overload, otherwise the JDBC overload receives getConn.
					FactoryConexion factory = new FactoryConexion();
					decision=factory.factoryInstaciaConexion(co, log);
					
					if (decision.getConnMQ()!=null)
						procesaRegistro(registros, salidapf, decision.getConnMQ(), log);
					else
						procesaRegistro(registros, salidapf, decision.getConn(), log);
				}while(registros.next());
			}else{
				SalidaArchivo.escribir(salidapf, "No hay registros para procesar");
				log.info("No hay registros para procesar");
			}

			salidapf.close();
			registros.close();
			sentencia.close();

		}catch(SQLException ex){
			log.excepcion(ex);
		}catch(IOException ex){
			log.excepcion(ex);
		}catch(MQException ex){
			log.excepcion(ex);
		}catch(Exception ex){
			log.excepcion(ex);
		}finally{
			// Throwable is caught here so a failure while ending the queue session still lets the
			// database close run.
			if (decision!=null && decision.getConnMQ()!=null)
				try{ decision.getConnMQ().finalizar();}catch(Throwable e){log.excepcion(e);}
			if (cbd!=null)
				try{cbd.cerrar();}catch(SQLException ex){log.excepcion(ex);}
			log.info("Finaliza reporte proyectos financiados");
		}
	}
	
	/**
	 * Returns right after starting the thread, so the report runs in the background; cbd must be
	 * assigned before start because run reads it.
	 */
	public void process(TaskStatus estado) throws NamingException{
		
		cbd=new ConexionBD();
		
		// Creo el thread e inicio su ejecución
		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * Procesa un registro de la consulta principal
	 * @param registro
	 * @param salida
	 * @param mq
	 * @throws MQException 
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, ConexionMQ mq,Log log) throws MQException, Exception {
		
		// First field of the row, under the header column Sucursal.
		SalidaArchivo.escribir(salida, registro.getString("pro_sucursal"));
		
		
		// Branch details are derived from the loan: first the point loan with index 1 for the
		// project code, then the full loan, whose oficinaGestora selects the branch that supplies
		// zone, banca and territorial.
		SucursalDTO suc = new SucursalDTO();
		try {
			PrestamoDTO pre = new PrestamoDTO();
			pre.setCodigoProyecto(registro.getInt("pro_codigo"));
			pre.setIndicePuntual(1);
			
			pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
			pre = PrestamoDAO.getPrestamo(mq, pre);
			suc = new SucursalDTO();
			suc.setNumero(pre.getOficinaGestora());
			suc = SucursalDAO.buscarAdicionales(mq, suc);
			salida.write((new StringBuffer().append(suc.getNumero()).toString()).concat(";").getBytes());
			salida.write(suc.getZona().concat(";").getBytes());
			salida.write(suc.getBanca().concat(";").getBytes());
			salida.write(suc.getTerritorial().concat(";").getBytes());
			
		} catch (MQException e) {
			// Four bare delimiters keep Oficina Gestora, Zona, Banca and Territorial aligned with
			// the header when any lookup fails; both catch blocks write the same output.
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		} catch (Exception e) {
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}

		
		// The numbers 1 to 23 count fields after the five branch fields, so together they match
		// the 28 header columns in order.
		SalidaArchivo.escribir(salida, registro.getString("ger"));	//1
		// ges can be null because the gestor is outer-joined.
		SalidaArchivo.escribir(salida, registro.getString("ges"));	//2
		SalidaArchivo.escribir(salida, registro.getString("pro_codigo"));	//3
		SalidaArchivo.escribir(salida, registro.getString("cons_nombre"));	//4
		SalidaArchivo.escribir(salida, registro.getString("pro_numfideico"));	//5
		SalidaArchivo.escribir(salida, registro.getString("pro_nomfidu"));	//6
		SalidaArchivo.escribir(salida, registro.getString("ident"));	//7
		SalidaArchivo.escribir(salida, registro.getString("nit"));	//8
		SalidaArchivo.escribir(salida, registro.getString("codid"));	//9
		SalidaArchivo.escribir(salida, registro.getString("pro_nombre"));	//10
		SalidaArchivo.escribir(salida, registro.getString("ciu_nombre"));	//11
		SalidaArchivo.escribir(salida, registro.getString("pro_direccion"));	//12
		SalidaArchivo.escribir(salida, registro.getDate("sol_fecfinal"));	//13
		
		// Maps the detail type code to its label; only P, C and L have a label.
		if (registro.getString("dets_tipo").equals("P"))
			SalidaArchivo.escribir(salida, "Preoperativo");	//14
		if (registro.getString("dets_tipo").equals("C"))
			SalidaArchivo.escribir(salida, "Constructor");	//14
		if (registro.getString("dets_tipo").equals("L"))
			SalidaArchivo.escribir(salida, "Lote");	//14
		
		SalidaArchivo.escribir(salida, registro.getLong("dets_arpobado"));	//15
		
		// The table holds "importe" (the disbursed total, cast to BigDecimal) and
		// "fechaVencimiento" (cast to String); when it is null, fields 16, 17 and 23 fall back to
		// 0 or an empty string.
		Hashtable hs = OperacionPrestamo.sumarDesembolsado(mq,registro.getString("dets_tipo"),registro.getInt("pro_codigo"), log);	
		
		// Only type C carries a balance, computed as approved minus disbursed. For example,
		// 1,000,000 approved and 400,000 importe gives 600,000.00 with pattern #,##0.00. Types P
		// and L write 0 as the balance.
		if (registro.getString("dets_tipo").equals("P")){
			SalidaArchivo.escribir(salida, 0L);	//16
			if (hs!=null)
				SalidaArchivo.escribir(salida, (BigDecimal)hs.get("importe"),"#,##0.00");	//17
			else
				SalidaArchivo.escribir(salida, 0L);	//17
		} else if (registro.getString("dets_tipo").equals("C"))
			if (hs!=null){
				// Reads the approved amount with getBigDecimal rather than the long used in field
				// 15, so the subtraction keeps decimals.
				SalidaArchivo.escribir(salida, registro.getBigDecimal("dets_arpobado").subtract((BigDecimal)hs.get("importe")),"#,##0.00");	//16
				SalidaArchivo.escribir(salida, (BigDecimal)hs.get("importe"),"#,##0.00");	//17
			}else{
				SalidaArchivo.escribir(salida, 0L);	//16
				SalidaArchivo.escribir(salida, 0L);	//17	
			}

		if (registro.getString("dets_tipo").equals("L")){
			SalidaArchivo.escribir(salida, 0L);	//16
			if (hs!=null)
				SalidaArchivo.escribir(salida, (BigDecimal)hs.get("importe"),"#,##0.00");	//17
			else
				SalidaArchivo.escribir(salida, 0L);	//17
		}

		SalidaArchivo.escribir(salida, registro.getString("tipp_nombre"));	//18
		SalidaArchivo.escribir(salida, registro.getString("ran_nombre"));	//19
		SalidaArchivo.escribir(salida, registro.getInt("pro_cantuni"));	//20
		// Both sales values are SQL NULL when the project has no ivf row, and getLong returns 0
		// for NULL, so they print as 0.
		SalidaArchivo.escribir(salida, registro.getLong("valorcomercialm2"));	//21
		SalidaArchivo.escribir(salida, registro.getLong("valorcomercialpromedio"));	//22
		
		DesembolsoDTO desem = new DesembolsoDTO();
		desem.setCodigoProyecto(registro.getInt("pro_codigo"));
		desem.setTipo(registro.getString("dets_tipo").charAt(0));
		
		if (hs!=null)
			SalidaArchivo.escribir(salida, (String)hs.get("fechaVencimiento"));	//23
		else
			SalidaArchivo.escribir(salida, "");	//23
		
		
		// Ends the row after field 23.
		SalidaArchivo.saltoLineaDelimitador(salida); 
}

	/**
	 * Same field layout and fallbacks as the queue overload, but the loan, branch and disbursement
	 * lookups go through the JDBC Connection from the factory; any change to the row format has to
	 * be made in both overloads.
	 */
	private void procesaRegistro(ResultSet registro, FileOutputStream salida, Connection mq, Log log) throws MQException, Exception {
		
		SalidaArchivo.escribir(salida, registro.getString("pro_sucursal"));
		
		
		SucursalDTO suc = new SucursalDTO();
		try {
			PrestamoDTO pre = new PrestamoDTO();
			pre.setCodigoProyecto(registro.getInt("pro_codigo"));
			pre.setIndicePuntual(1);
			
			// Same lookup chain as the queue variant: point loan index 1, then full loan, then
			// branch by oficinaGestora.
			pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
			pre = PrestamoDAO.getPrestamo(mq, pre);
			suc = new SucursalDTO();
			suc.setNumero(pre.getOficinaGestora());
			suc = SucursalDAO.buscarAdicionales(mq, suc);
			salida.write((new StringBuffer().append(suc.getNumero()).toString()).concat(";").getBytes());
			salida.write(suc.getZona().concat(";").getBytes());
			salida.write(suc.getBanca().concat(";").getBytes());
			salida.write(suc.getTerritorial().concat(";").getBytes());
			
		} catch (MQException e) {
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		} catch (Exception e) {
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}

		
		SalidaArchivo.escribir(salida, registro.getString("ger"));	//1
		SalidaArchivo.escribir(salida, registro.getString("ges"));	//2
		SalidaArchivo.escribir(salida, registro.getString("pro_codigo"));	//3
		SalidaArchivo.escribir(salida, registro.getString("cons_nombre"));	//4
		SalidaArchivo.escribir(salida, registro.getString("pro_numfideico"));	//5
		SalidaArchivo.escribir(salida, registro.getString("pro_nomfidu"));	//6
		SalidaArchivo.escribir(salida, registro.getString("ident"));	//7
		SalidaArchivo.escribir(salida, registro.getString("nit"));	//8
		SalidaArchivo.escribir(salida, registro.getString("codid"));	//9
		SalidaArchivo.escribir(salida, registro.getString("pro_nombre"));	//10
		SalidaArchivo.escribir(salida, registro.getString("ciu_nombre"));	//11
		SalidaArchivo.escribir(salida, registro.getString("pro_direccion"));	//12
		SalidaArchivo.escribir(salida, registro.getDate("sol_fecfinal"));	//13
		
		if (registro.getString("dets_tipo").equals("P"))
			SalidaArchivo.escribir(salida, "Preoperativo");	//14
		if (registro.getString("dets_tipo").equals("C"))
			SalidaArchivo.escribir(salida, "Constructor");	//14
		if (registro.getString("dets_tipo").equals("L"))
			SalidaArchivo.escribir(salida, "Lote");	//14
		
		SalidaArchivo.escribir(salida, registro.getLong("dets_arpobado"));	//15
		
		Hashtable hs = OperacionPrestamo.sumarDesembolsado(mq,registro.getString("dets_tipo"),registro.getInt("pro_codigo"), log);	
		
		if (registro.getString("dets_tipo").equals("P")){
			SalidaArchivo.escribir(salida, 0L);	//16
			if (hs!=null)
				SalidaArchivo.escribir(salida, (BigDecimal)hs.get("importe"),"#,##0.00");	//17
			else
				SalidaArchivo.escribir(salida, 0L);	//17
		} else if (registro.getString("dets_tipo").equals("C"))
			if (hs!=null){
				// As in the queue variant, the balance is computed from the BigDecimal approved
				// amount minus importe.
				SalidaArchivo.escribir(salida, registro.getBigDecimal("dets_arpobado").subtract((BigDecimal)hs.get("importe")),"#,##0.00");	//16
				SalidaArchivo.escribir(salida, (BigDecimal)hs.get("importe"),"#,##0.00");	//17
			}else{
				SalidaArchivo.escribir(salida, 0L);	//16
				SalidaArchivo.escribir(salida, 0L);	//17	
			}

		if (registro.getString("dets_tipo").equals("L")){
			SalidaArchivo.escribir(salida, 0L);	//16
			if (hs!=null)
				SalidaArchivo.escribir(salida, (BigDecimal)hs.get("importe"),"#,##0.00");	//17
			else
				SalidaArchivo.escribir(salida, 0L);	//17
		}

		SalidaArchivo.escribir(salida, registro.getString("tipp_nombre"));	//18
		SalidaArchivo.escribir(salida, registro.getString("ran_nombre"));	//19
		SalidaArchivo.escribir(salida, registro.getInt("pro_cantuni"));	//20
		SalidaArchivo.escribir(salida, registro.getLong("valorcomercialm2"));	//21
		SalidaArchivo.escribir(salida, registro.getLong("valorcomercialpromedio"));	//22
		
		DesembolsoDTO desem = new DesembolsoDTO();
		desem.setCodigoProyecto(registro.getInt("pro_codigo"));
		desem.setTipo(registro.getString("dets_tipo").charAt(0));
		
		if (hs!=null)
			SalidaArchivo.escribir(salida, (String)hs.get("fechaVencimiento"));	//23
		else
			SalidaArchivo.escribir(salida, "");	//23
		
		
		SalidaArchivo.saltoLineaDelimitador(salida); 
}
	
	/**
	 * Agrego el nombre de columna al archivo
	 * @param salida
	 * @throws IOException 
	 */
	private void agregoNombreColumna(FileOutputStream salida) throws IOException{
		// Twenty-eight names, in the order procesaRegistro writes its fields; "Banca " and "Cupo "
		// keep their trailing space. The m² sign is a non-ASCII character, and getBytes uses the
		// platform default charset, so its bytes depend on that encoding.
		String[] columnas = {"Sucursal","Oficina Gestora","Zona","Banca ","Territorial","Gerente","Gestor","Codigo Proyecto","Nombre Cliente","No. Fideicomiso","Nombre Fiduciaria",
				"Tipo de Identificacion","Numero de Identificacion",	"Codigo de Identificacion","Nombre Proyecto","Ciudad Proyecto","Direccion Proyecto",
				"Fecha aprobacion cupo Proyecto","Tipo Cupo","Cupo ","Saldo por desembolsar","Valor desembolsado","Tipo Proyecto",
				"Rango de vivienda","Cantidad Unidades","Valor comercial m\u00b2","Valor comercial promedio","Fecha vencimiento final"};
		for (int i=0;i<columnas.length;i++) {
			salida.write(columnas[i].getBytes());
			salida.write(";".getBytes());
		}
		
		// Every name, including the last, is followed by ";", and the header line ends with CRLF.
		salida.write("\r\n".getBytes());
	}
	
}
