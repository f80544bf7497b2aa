/*
 * Writes a semicolon-separated weekly report of quota reductions on active projects, on a
 * background thread that the scheduler callback process starts. run queries each project with its
 * gerente, gestor, constructor and its increment-1 quota modifications, writes a header line, and
 * turns each result row into one line through procesaRegistro. procesaRegistro adds branch data
 * fetched over MQ when the connection factory provides an MQ channel, or over JDBC otherwise. It
 * also calls fechaAumento for the project's latest increment-2 modification of the same quota
 * type. The shared field cbd must be assigned by process before run executes.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dao.SucursalDAO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.dto.SucursalDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.ejb.SessionBean;

public class ProyectosDesistimientosBean implements SessionBean, Runnable{
	static final long serialVersionUID = 3206093459760846163L;
	/**
	 * Database access shared with the worker thread: process assigns it just before starting the
	 * thread, run reads it, and procesaRegistro passes it on to fechaAumento.
	 */
	ConexionBD cbd=null;
	private javax.ejb.SessionContext mySessionCtx;

	public javax.ejb.SessionContext getSessionContext() {
		return mySessionCtx;
	}

	@Override
	public void setSessionContext(javax.ejb.SessionContext ctx) { 
		mySessionCtx = ctx; 
	}

	public void ejbCreate() throws javax.ejb.CreateException { }

	public void ejbActivate() { }

	public void ejbPassivate() { } 

	public void ejbRemove() { }


	public void run() {
		// The (+) marks are Oracle outer joins, so a project with no gerente, gestor or
		// constructor still appears with nulls in those columns. Only requests in state 'G',
		// active projects and modifications with mod_incremento 1 are kept. disminucion is old
		// value minus modification, e.g. 500 and 350 give 150. Sorting by gerente name, then
		// project, quota type and creation time keeps each project's modifications together in the
		// file.
		String consulta="SELECT  proyecto.pro_sucursal, /*oficina gestora, zona, banca, territorial*/gestor.usu_nombre as gestores,"+
		"\t        \tgerente.usu_nombre as gerentes, proyecto.pro_codigo,constructor.cons_nombre,proyecto.pro_numfideico,"+
		"\t\t       \tproyecto.pro_nombre,proyecto.pro_nomfidu, detsolicitud.dets_tipo, solicitud.sol_fecfinal,detsolicitud.dets_vigencia,"+
		"\t\t      \tmodsolicitud.mod_vigencianue, detsolicitud.dets_arpobado, modsolicitud.mod_tscrea, " +
		"\t\t\t\t(modsolicitud.mod_valantiguo-modsolicitud.mod_modificacion) as disminucion,            "+
		"\tproyecto.pro_feciniesttit, proyecto.pro_fecinimin, proyecto.pro_fecininota, proyecto.pro_feciniono, "+
		"\t\t\t\tproyecto.por_fecentesre"+
		"\t\t       \tfrom proyecto,usuario gestor, usuario gerente, constructor, detsolicitud, solicitud, modsolicitud"+
		"\t\t       \twhere proyecto.usu_pro_gerente=gerente.usu_codigo(+) and proyecto.usu_pro_gestor=gestor.usu_codigo(+)"+
		"\t\t       \tand proyecto.pro_cons_codigo=constructor.cons_codigo(+) and proyecto.pro_codigo=detsolicitud.dets_pro_codigo"+
		"\t\t       \tand proyecto.pro_codigo=solicitud.sol_pro_codigo(+)and proyecto.pro_codigo=modsolicitud.mod_pro_codigo           "+
		"\tand detsolicitud.dets_sol_codigo=solicitud.sol_codigo and modsolicitud.mod_sol_codigo=solicitud.sol_codigo"+
		"\t\t       \tand solicitud.sol_estado='G' and modsolicitud.mod_dets_tipo= detsolicitud.dets_tipo "+
		"\t\t\t\tand proyecto.pro_activo=1 and modsolicitud.mod_incremento=1           "+
		"\torder by   gerente.usu_nombre,proyecto.pro_codigo, detsolicitud.dets_tipo, modsolicitud.MOD_TSCREA ";
		
		// Declared outside the try so that the catch and finally blocks can log and release them.
		Log log=null;
		Connection conn=null;
		ConexionDecision decision=null;
		ConexionMQ mq=null;
		try
		{			
			log=new Log(getClass().getName());
			log.info("Reporte de Proyectos activos con desistimiento de cupo");
			Calendar cal=GregorianCalendar.getInstance();
			GregorianCalendar fecha=(GregorianCalendar) Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, fecha.getActualMinimum(Calendar.DAY_OF_MONTH));
			// Registers the report under the weekly output name before any data is read; a failure
			// here is only logged, and the file is still produced.
			try{simuladorFuncionesHost.insertoReporte("2", SalidaArchivo.getSalidaNombreSemanal("ProyectosDesistimientos.properties",0), cbd, log);
			}catch(Exception e1){log.excepcion(e1);}
			// This no-commit connection runs the main query, is handed to the connection factory,
			// and is rolled back by the SQLException handler.
			conn=cbd.getConexionNoCommit();
			PreparedStatement sentencia = conn.prepareStatement(consulta);
			ResultSet registros=sentencia.executeQuery();
			FileOutputStream salida=SalidaArchivo.getSalidaArchivoSemanal("ProyectosDesistimientos.properties",0);
			BufferedOutputStream bos=new BufferedOutputStream(salida);
			PrintStream impresora=new PrintStream(bos);
			agregoNombreColumna(impresora);
			// Pushes the header to the file now, so that the raw line break written after the
			// first row follows it.
			impresora.flush();
			FactoryConexion factory = new FactoryConexion();
			// The factory chooses from the JDBC connection which channel enriches the rows; when
			// getConnMQ returns null, decision.getConn() is used instead.
			decision = factory.factoryInstaciaConexion(conn, log);
			mq=decision.getConnMQ();
			// The if/do-while separates an empty result, which is only logged and leaves a file
			// holding just the header line.
			if(registros.next()){
				do
				{
					try
					{
						if(decision.getConnMQ()!=null)
						   procesaRegistro(cbd, registros, impresora, mq);
						else
						   procesaRegistro(cbd, registros, impresora, decision.getConn());
					}catch(MQException e){log.excepcion(e);}
					// This goes to the raw file stream and not through impresora, so it reaches
					// the file before the current row's still-buffered bytes. It therefore ends
					// the header or the previous row, and the last row ends without a line break.
					salida.write("\r\n".getBytes());
					impresora.flush();
				}
				while(registros.next());
			}else{
				log.info("No hay registros para procesar");
			}
			// These closes run only on the normal path; after an exception, finally releases just
			// the connection and the MQ channel.
			impresora.close();
			bos.flush();
			bos.close();
			salida.close();
			registros.close();
			sentencia.close();
			conn.close();
		}catch(javax.naming.NamingException ex){log.excepcion(ex);
		}catch(SQLException ex){
			// Undoes work on the no-commit connection after a database failure, before finally
			// closes it.
			log.excepcion(ex);try{conn.rollback();}catch(SQLException ex2){log.excepcion(ex2);}
		}catch(IOException ex){log.excepcion(ex);
		}catch(Exception e){log.excepcion(e);
		}finally
		{
			// Closes the connection only if the normal path did not, and ends the MQ session when
			// one was obtained; failures here are logged so the closing log line still follows.
			try{if(conn!=null&&!conn.isClosed())conn.close();}catch(SQLException ex){log.excepcion(ex);}
			if(mq!=null){
				try{mq.finalizar();}catch(Throwable e1){log.excepcion(e1);}
			}
			log.info("Finaliza reporte de proyectos activos con desistimiento de cupo");
		}	
	}
	
	/**
	 * Scheduler entry point: creates the database access object, starts run on a new thread and
	 * returns without waiting for the report.
	 */
	public void process(com.ibm.websphere.scheduler.TaskStatus estado) throws javax.naming.NamingException {
		cbd=new ConexionBD();
		Thread t=new Thread(this);
		t.start();	
	}

	
	/**
	 * Writes one report line for the current row, in the order of the 21 headers from
	 * agregoNombreColumna and with no trailing separator, looking up branch data over MQ. Null
	 * text columns become empty or twelve spaces, and null numbers read through getInt or getLong
	 * print as 0.
	 */
	private void procesaRegistro (ConexionBD conn, ResultSet registro, PrintStream salida, ConexionMQ mq) throws MQException,Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd") ;

		/* Sucursal */
		salida.write(((registro.getInt("pro_sucursal")!=0)?(registro.getInt("pro_sucursal"))+"":"0").getBytes());
		salida.write(";".getBytes());
		
		/* Oficina gestora, zona, banca, territorial */
		SucursalDTO suc = new SucursalDTO();
		// Lookup chain: the project code with puntual index 1 fetches the loan, and the loan's
		// oficina gestora number is then resolved to zona, banca and territorial. This branch
		// number comes from the loan, not from pro_sucursal.
		try {
			PrestamoDTO pre = new PrestamoDTO();
			pre.setCodigoProyecto(registro.getInt("pro_codigo"));
			pre.setIndicePuntual(1);				
			pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
			pre = PrestamoDAO.getPrestamo(mq, pre);	
			suc = new SucursalDTO();				
			suc.setNumero(pre.getOficinaGestora());	
			suc = SucursalDAO.buscarAdicionales(mq, suc);
			salida.write((suc.getNumero()+"").concat(";").getBytes());
			salida.write((suc.getZona()).concat(";").getBytes());
			salida.write((suc.getBanca()).concat(";").getBytes());
			salida.write((suc.getTerritorial()).concat(";").getBytes());
		} catch (MQException e) {
			// When the lookup throws before writing anything, four bare separators hold the
			// oficina, zona, banca and territorial columns so that the later columns stay aligned.
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}catch (Exception e) {
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}
		
		/* Gerente */
		if(registro.getString("gerentes")!=null){salida.write(registro.getString("gerentes").getBytes());salida.write(";".getBytes());}
		else{salida.write(";".getBytes());}
		/* Gestor */
		if(registro.getString("gestores")!=null){salida.write(registro.getString("gestores").getBytes());salida.write(";".getBytes());}
		else{salida.write(";".getBytes());}
		/* Codigo proyecto */
		salida.write(((registro.getInt("pro_codigo")!=0)?(registro.getInt("pro_codigo"))+"":"0").getBytes());
		salida.write(";".getBytes());
		/* constructor */
		salida.write(((registro.getString("cons_nombre")!=null)?(registro.getString("cons_nombre"))+"":"            ").getBytes());
		salida.write(";".getBytes());
		/*Nº fideicomiso */
		salida.write(((registro.getString("pro_numfideico")!=null)?(registro.getString("pro_numfideico"))+"":"").getBytes());
		salida.write(";".getBytes());
		/*Nombre fiduciaria*/
		salida.write(((registro.getString("pro_nomfidu")!=null)?(registro.getString("pro_nomfidu"))+"":"").getBytes());
		salida.write(";".getBytes());
		/* Nombre proyecto */
		salida.write(((registro.getString("pro_nombre")!=null)?(registro.getString("pro_nombre"))+"":"            ").getBytes());
		salida.write(";".getBytes());
		
		/*tipo cupo*/
		if(registro.getString("dets_tipo").equals("C"))
		{salida.write("Constructor".getBytes());}
		else if(registro.getString("dets_tipo").equals("L"))
		{salida.write("Lote".getBytes());}
		else if(registro.getString("dets_tipo").equals("P"))
		{salida.write("Preoperativo".getBytes());}
		// Codes other than C, L and P leave the quota type empty, but the separator is still
		// written.
		salida.write(";".getBytes());
		
		/*Fecha aprobacion*/
		if(registro.getDate("sol_fecfinal")!=null)
		{salida.write(sdf.format(registro.getDate("sol_fecfinal")).getBytes());}
		
		/* ampliacion*/
		Date[] fecha=fechaAumento(conn, registro.getInt("pro_codigo"), registro.getString("dets_tipo"));		
		
		/*vigencia cupo*/
		salida.write(";".getBytes());
		// Each date column writes its separator first and the yyyy-MM-dd date only when one is
		// present, so a missing date gives an empty field between two semicolons.
		if(registro.getDate("dets_vigencia")!=null)
		{salida.write(sdf.format(registro.getDate("dets_vigencia")).getBytes());}
		
		/* fecha ampliacion cupo */
		salida.write(";".getBytes());
		// Index 1 holds the latest amplification timestamp and index 0 the new validity date; both
		// are null when the project has no increment-2 modification for this quota type.
		if(fecha[1]!=null){				
		salida.write(sdf.format(fecha[1]).getBytes());}
		
		/* ampliacion vigencia cupo */
		salida.write(";".getBytes());
		if(fecha[0]!=null){
		salida.write(sdf.format(fecha[0]).getBytes());}
		
		
		/* valor aprobado */
		salida.write(";".getBytes());
		// getLong returns 0 when dets_arpobado is null, so such a row shows the formatted zero
		// amount.
		salida.write(SalidaArchivo.formatearDinero(registro.getLong("dets_arpobado")).getBytes());
		
		/* fecha disminución*/
		salida.write(";".getBytes());
		if(registro.getDate("mod_tscrea")!=null)
		{salida.write(sdf.format(registro.getDate("mod_tscrea")).getBytes());}
		
		
		/* valor disminuido */
		salida.write(";".getBytes());
		// If either operand of the SQL subtraction is null the difference is null, which getLong
		// reads as 0.
		salida.write(SalidaArchivo.formatearDinero(registro.getLong("disminucion")).getBytes());
		
		/* estado legalización*/
		salida.write(";".getBytes());
		// The stages are tested from the last one back and the first non-null date wins, so a
		// project with both a notary date and a registry-office date shows Oficina Registro.
		if(registro.getDate("por_fecentesre")!=null)
		{salida.write("Entrega Escritura Registrada".getBytes());}
		else if(registro.getDate("pro_feciniono")!=null)
		{salida.write("Oficina Registro".getBytes());}
		else if(registro.getDate("pro_fecininota")!=null)
		{salida.write("Notaria".getBytes());}
		else if(registro.getDate("pro_fecinimin")!=null)
		{salida.write("Minuta de Hipoteca".getBytes());}
		else if(registro.getDate("pro_feciniesttit")!=null)
		{salida.write("Estudio de Titulos".getBytes());}
		else
		{salida.write("Sin radicar documentos".getBytes());}
		
	}
	
	/**
	 * JDBC twin of the MQ version, with the same columns and fallbacks; the only difference is
	 * that the PrestamoDAO and SucursalDAO overloads taking a java.sql.Connection fetch the branch
	 * data. Any change to the column layout must be made in both methods.
	 */
	private void procesaRegistro (ConexionBD conn, ResultSet registro, PrintStream salida, Connection mq) throws MQException,Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd") ;

		/* Sucursal */
		salida.write(((registro.getInt("pro_sucursal")!=0)?(registro.getInt("pro_sucursal"))+"":"0").getBytes());
		salida.write(";".getBytes());
		
		/* Oficina gestora, zona, banca, territorial */
		SucursalDTO suc = new SucursalDTO();
		// Same loan-then-branch lookup as the MQ version, sent through the JDBC connection chosen
		// by the factory.
		try {
			PrestamoDTO pre = new PrestamoDTO();
			pre.setCodigoProyecto(registro.getInt("pro_codigo"));
			pre.setIndicePuntual(1);				
			pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
			pre = PrestamoDAO.getPrestamo(mq, pre);	
			suc = new SucursalDTO();				
			suc.setNumero(pre.getOficinaGestora());	
			suc = SucursalDAO.buscarAdicionales(mq, suc);
			salida.write((suc.getNumero()+"").concat(";").getBytes());
			salida.write((suc.getZona()).concat(";").getBytes());
			salida.write((suc.getBanca()).concat(";").getBytes());
			salida.write((suc.getTerritorial()).concat(";").getBytes());
		} catch (MQException e) {
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}catch (Exception e) {
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}
		
		/* Gerente */
		if(registro.getString("gerentes")!=null){salida.write(registro.getString("gerentes").getBytes());salida.write(";".getBytes());}
		else{salida.write(";".getBytes());}
		/* Gestor */
		if(registro.getString("gestores")!=null){salida.write(registro.getString("gestores").getBytes());salida.write(";".getBytes());}
		else{salida.write(";".getBytes());}
		/* Codigo proyecto */
		salida.write(((registro.getInt("pro_codigo")!=0)?(registro.getInt("pro_codigo"))+"":"0").getBytes());
		salida.write(";".getBytes());
		/* constructor */
		salida.write(((registro.getString("cons_nombre")!=null)?(registro.getString("cons_nombre"))+"":"            ").getBytes());
		salida.write(";".getBytes());
		/*Nº fideicomiso */
		salida.write(((registro.getString("pro_numfideico")!=null)?(registro.getString("pro_numfideico"))+"":"").getBytes());
		salida.write(";".getBytes());
		/*Nombre fiduciaria*/
		salida.write(((registro.getString("pro_nomfidu")!=null)?(registro.getString("pro_nomfidu"))+"":"").getBytes());
		salida.write(";".getBytes());
		/* Nombre proyecto */
		salida.write(((registro.getString("pro_nombre")!=null)?(registro.getString("pro_nombre"))+"":"            ").getBytes());
		salida.write(";".getBytes());
		
		/*tipo cupo*/
		if(registro.getString("dets_tipo").equals("C"))
		{salida.write("Constructor".getBytes());}
		else if(registro.getString("dets_tipo").equals("L"))
		{salida.write("Lote".getBytes());}
		else if(registro.getString("dets_tipo").equals("P"))
		{salida.write("Preoperativo".getBytes());}
		salida.write(";".getBytes());
		
		/*Fecha aprobacion*/
		if(registro.getDate("sol_fecfinal")!=null)
		{salida.write(sdf.format(registro.getDate("sol_fecfinal")).getBytes());}
		
		/* ampliacion*/
		Date[] fecha=fechaAumento(conn, registro.getInt("pro_codigo"), registro.getString("dets_tipo"));		
		
		/*vigencia cupo*/
		salida.write(";".getBytes());
		if(registro.getDate("dets_vigencia")!=null)
		{salida.write(sdf.format(registro.getDate("dets_vigencia")).getBytes());}
		
		/* fecha ampliacion cupo */
		salida.write(";".getBytes());
		// Same date slots as in the MQ version: index 1 is the latest amplification timestamp and
		// index 0 the new validity date.
		if(fecha[1]!=null){				
		salida.write(sdf.format(fecha[1]).getBytes());}
		
		/* ampliacion vigencia cupo */
		salida.write(";".getBytes());
		if(fecha[0]!=null){
		salida.write(sdf.format(fecha[0]).getBytes());}
		
		
		/* valor aprobado */
		salida.write(";".getBytes());
		salida.write(SalidaArchivo.formatearDinero(registro.getLong("dets_arpobado")).getBytes());
		
		/* fecha disminución*/
		salida.write(";".getBytes());
		if(registro.getDate("mod_tscrea")!=null)
		{salida.write(sdf.format(registro.getDate("mod_tscrea")).getBytes());}
		
		
		/* valor disminuido */
		salida.write(";".getBytes());
		salida.write(SalidaArchivo.formatearDinero(registro.getLong("disminucion")).getBytes());
		
		/* estado legalización*/
		salida.write(";".getBytes());
		if(registro.getDate("por_fecentesre")!=null)
		{salida.write("Entrega Escritura Registrada".getBytes());}
		else if(registro.getDate("pro_feciniono")!=null)
		{salida.write("Oficina Registro".getBytes());}
		else if(registro.getDate("pro_fecininota")!=null)
		{salida.write("Notaria".getBytes());}
		else if(registro.getDate("pro_fecinimin")!=null)
		{salida.write("Minuta de Hipoteca".getBytes());}
		else if(registro.getDate("pro_feciniesttit")!=null)
		{salida.write("Estudio de Titulos".getBytes());}
		else
		{salida.write("Sin radicar documentos".getBytes());}
		
	}
	
	/**
	 * Writes the header line with a ';' after every name, including the last one, while data rows
	 * end without a separator. The order must match the writes in both procesaRegistro methods;
	 * Nombre Cliente receives cons_nombre.
	 */
	private void agregoNombreColumna(PrintStream salida)throws IOException{
		String[] columnas={
				"Sucursal",
				"Oficina Gestora",
				"Zona",
				"Banca",
				"Territorial",
				"Gerente",
				"Gestor",
				"Codigo Proyecto",
				"Nombre Cliente",
				"No. Fideicomiso",
				"Nombre Fiduciaria",
				"Nombre Proyecto",
				"Tipo Cupo",
				"Fecha aprobacion",
				"Fecha vigencia cupo",
				"Fecha ampliacion cupo",
				"Ampliacion vigencia cupo",
				"Valor Aprobado.",
				"Fecha Disminucion",
				"Valor Disminuido",
				"Estado Legalizacion"
		};
		for(int i=0;i<columnas.length;i++){
		salida.write(columnas[i].getBytes());
		salida.write(";".getBytes());}
}
	
	/* Devuelve la nueva vigencia (posicion 0) y la fecha de la ultima ampliacion (posicion 1) */
	private Date[] fechaAumento(ConexionBD conn, int codigo, String tipo) throws SQLException{
		Date[] fecha=new Date[2];
		// Selects modifications with mod_incremento 2, unlike the increment-1 rows of the main
		// report, for one project and quota type. Grouping by mod_vigencianue keeps the latest
		// creation time per new validity date, so two rows sharing one new validity date collapse
		// into one group carrying the later timestamp.
		String sentencia="SELECT modsolicitud.mod_vigencianue,   MAX(modsolicitud.mod_tscrea) " +
				"FROM proyecto,   detsolicitud,   solicitud,   modsolicitud " +
				"WHERE proyecto.pro_codigo       =? " +
				"AND proyecto.pro_codigo         =detsolicitud.dets_pro_codigo " +
				"AND proyecto.pro_codigo         =solicitud.sol_pro_codigo(+) " +
				"AND proyecto.pro_codigo         =modsolicitud.mod_pro_codigo " +
				"AND MOD_DETS_TIPO               =? " +
		"AND detsolicitud.dets_sol_codigo=solicitud.sol_codigo " +
		"AND modsolicitud.mod_sol_codigo =solicitud.sol_codigo " +
		"AND solicitud.sol_estado        ='G' " +
		"AND modsolicitud.mod_dets_tipo  = detsolicitud.dets_tipo " +
		"AND proyecto.pro_activo         =1 " +
		"AND modsolicitud.mod_incremento =2 " +
		"GROUP BY modsolicitud.mod_vigencianue";
		
		java.sql.Connection co;
		try
		{
			// Gets its connection through getConexion, not through the getConexionNoCommit used by
			// run.
			co = conn.getConexion();

			java.sql.PreparedStatement ps=co.prepareStatement(sentencia);
			// Parameter 1 is the project code and parameter 2 the quota type code taken from the
			// current main row.
			ps.setInt(1,codigo );
			
			ps.setString(2, tipo);
			ResultSet rs=ps.executeQuery();
			
			// Only the first returned group is read, and the result set and statement are closed
			// on both branches.
			if(rs.next())
			{
				fecha[0]=rs.getDate(1);
				fecha[1]=rs.getDate(2);
				rs.close();
				ps.close();
			}
			else
			{
				rs.close();
				ps.close();
				fecha[0]=null;
				fecha[1]=null;
			}
		
		}catch (SQLException ex)
		{
			throw ex;}
		
			return fecha;	
			}
	}
