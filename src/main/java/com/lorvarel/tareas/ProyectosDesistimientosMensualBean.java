/*
 * Builds a monthly semicolon-separated report of active projects with quota modifications and
 * writes it to a file. process creates the ConexionBD in field cbd and starts a thread that runs
 * run. run registers the report, runs the main query and writes a header line. It then writes one
 * line per result row through procesaRegistro. There are two procesaRegistro variants: one takes
 * an MQ connection and one takes a JDBC Connection, and which is used depends on what
 * FactoryConexion returns. Each row also calls fechaAumento for a second query, and cbd must be
 * assigned before the thread starts because run and both variants read it.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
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

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

/**
* Reporte mensual de proyectos activos con desistimiento de cupo.
*/
public class ProyectosDesistimientosMensualBean implements SessionBean, Runnable{

	static final long serialVersionUID = 3206093459760846163L;	
	/**
	 * Assigned only in process, just before the worker thread starts; if run executes without
	 * process, the first use of cbd throws NullPointerException, which run's generic catch logs.
	 */
	ConexionBD cbd = null;
	private SessionContext mySessionCtx;

	public SessionContext getSessionContext(){
		return mySessionCtx;
	}

	public void setSessionContext(SessionContext ctx){
		mySessionCtx = ctx;
	}

	/**
	 * The lifecycle callbacks are empty; the bean holds no per-instance resources except cbd,
	 * which process replaces on every call.
	 */
	public void ejbCreate() throws CreateException{}

	public void ejbActivate(){}

	public void ejbPassivate(){}

	public void ejbRemove(){}

	/**
	 * Does the whole report on the worker thread. Every failure is logged rather than thrown,
	 * because nothing waits on this thread. The finally block closes the JDBC connection and
	 * finalizes MQ on every exit path.
	 */
	public void run(){
        
        // Oracle outer joins marked (+) keep projects without a manager, gestor, builder or
        // request match, but detsolicitud and modsolicitud are inner joins. Only rows with
        // sol_estado 'G', pro_activo 1 and mod_incremento 1 are kept. The order by manager name,
        // project, type and mod_tscrea puts several modifications of one project on consecutive
        // lines. The tabs and spaces inside the literals are the only separators between some
        // tokens, such as por_fecentesre and from.
        final String consulta = "" +
        "SELECT  proyecto.pro_sucursal, /*oficina gestora, zona, banca, territorial*/" +
        "gestor.usu_nombre as gestores," +
        "\t        \tgerente.usu_nombre as gerentes, proyecto.pro_codigo," +
        "constructor.cons_nombre,proyecto.pro_numfideico," +
        "\t\t       \tproyecto.pro_nombre,proyecto.pro_nomfidu, detsolicitud.dets_tipo, solicitud.sol_fecfinal," +
        "detsolicitud.dets_vigencia," +
        "\t\t      \tmodsolicitud.mod_vigencianue, detsolicitud.dets_arpobado, modsolicitud.mod_tscrea," +
        " \t\t\t\t(modsolicitud.mod_valantiguo-modsolicitud.mod_modificacion) as disminucion,           " +
        " \tproyecto.pro_feciniesttit, proyecto.pro_fecinimin, proyecto.pro_fecininota, proyecto.pro_feciniono, " +
        "\t\t\t\tproyecto.por_fecentesre" +
        "\t\t       \tfrom proyecto,usuario gestor, usuario gerente, constructor, detsolicitud, solicitud, modsolicitud" +
        "\t\t       \twhere proyecto.usu_pro_gerente=gerente.usu_codigo(+) and proyecto.usu_pro_gestor=gestor.usu_codigo(+)" +
        "\t\t       \tand proyecto.pro_cons_codigo=constructor.cons_codigo(+) and proyecto.pro_codigo=detsolicitud.dets_pro_codigo" +
        "\t\t       \tand proyecto.pro_codigo=solicitud.sol_pro_codigo(+)and proyecto.pro_codigo=modsolicitud.mod_pro_codigo" +
        "           \tand detsolicitud.dets_sol_codigo=solicitud.sol_codigo and modsolicitud.mod_sol_codigo=solicitud.sol_codigo" +
        "\t\t       \tand solicitud.sol_estado='G' and modsolicitud.mod_dets_tipo= detsolicitud.dets_tipo " +
        "\t\t\t\tand proyecto.pro_activo=1 and modsolicitud.mod_incremento=1" +
        "           \torder by   gerente.usu_nombre,proyecto.pro_codigo, detsolicitud.dets_tipo, modsolicitud.MOD_TSCREA ";
		// These are declared outside the try so the catch and finally blocks can reach them.
		Log log = null;	Connection conn=null;
		ConexionDecision cd=null;ConexionMQ mq=null;
		try{
			log = new Log(this.getClass().getName());
			log.info("Reporte de Proyectos activos con desistimiento de cupo");

			// mq is reassigned after FactoryConexion runs, and the finally block finalizes
			// whichever ConexionMQ mq holds at that point.
			mq = new ConexionMQ(log,false);
            
            Calendar cal = GregorianCalendar.getInstance();
            GregorianCalendar fecha= (GregorianCalendar) Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, fecha.getActualMinimum(Calendar.DAY_OF_MONTH));
            // Registers the output name built from the same properties file and offset -1 used for
            // the file opened below. A failure here is only logged and the report still runs.
            try{                
				simuladorFuncionesHost.insertoReporte("1",
															SalidaArchivo.getSalidaNombreMensual("ProyectosDesistimientos.properties", -1),
															cbd, log);                   
            }catch(Exception e){
                log.excepcion(e);
            }            
            
            // This connection is passed to FactoryConexion and rolled back in the SQLException
            // catch. fechaAumento opens its own connection through cbd.getConexion instead.
            conn = cbd.getConexionNoCommit();
			PreparedStatement sentencia=conn.prepareStatement(consulta);
			ResultSet registros = sentencia.executeQuery();

			
        
			// Header and row text go through the buffered PrintStream, but the line break in the
			// loop is written straight to this raw stream.
			FileOutputStream salida = SalidaArchivo.getSalidaArchivoMensual("ProyectosDesistimientos.properties", -1); 
			BufferedOutputStream bos = new BufferedOutputStream(salida);
			
			PrintStream salidaTexto =  new PrintStream(bos);
			//se agrega nombre de columnas
			agregoNombreColumna(salidaTexto);
			// The header is flushed before the loop so the first raw line break lands after it.
			salidaTexto.flush();
			FactoryConexion factory = new FactoryConexion();
			// The ConexionDecision decides the path for each row: its MQ connection if present,
			// otherwise its JDBC connection.
			cd = factory.factoryInstaciaConexion(conn,log);           
			mq = cd.getConnMQ();	
			// The first next() separates the empty case, which only logs, from the do-while that
			// processes the current row before advancing.
			if (registros.next()){
				do{					
					try{
                        if(cd.getConnMQ()!=null)                                        
                            procesaRegistro(cbd, registros,salidaTexto,mq);       
                        else    
                            procesaRegistro(cbd, registros,salidaTexto,cd.getConn());                                        
					}catch(MQException e){log.excepcion(e); }	
					// Row bytes stay in the buffer until the flush on the next line, as long as a
					// row fits in the buffer. Each raw line break therefore reaches the file ahead
					// of its row and ends the previous line, starting with the header, so the last
					// row has no trailing break.
					salida.write("\r\n".getBytes());
					salidaTexto.flush();					
				}while(registros.next());			
			}else{
				log.info("No hay registros para procesar");
			}
			
			salidaTexto.close();
			bos.flush();
			bos.close();

			salida.close();
			registros.close();
			sentencia.close();
			conn.close();
		}catch(NamingException ex){
			log.excepcion(ex);		
		}catch(SQLException ex){
			// On a SQL failure the open transaction on the no-commit connection is rolled back
			// before finally closes the connection.
			log.excepcion(ex);
			try{
				conn.rollback();	
			}catch(SQLException ex2){
				log.excepcion(ex2);
			}
		}catch(java.io.IOException ex){
			log.excepcion(ex);
		}catch(Exception e){
			log.excepcion(e);
		}finally {
			// This covers the exception paths that skip the normal close. isClosed avoids closing
			// a second time after the normal path.
			if (conn != null) {
				try {
					if (!conn.isClosed()) conn.close();
				} catch(SQLException ex) {
					log.excepcion(ex);
				}
			}
            if (mq != null) {
                try {
                 // Throwable is caught so an MQ shutdown failure cannot suppress the closing log
                 // line.
                 mq.finalizar();
                }catch(Throwable e){
                  log.excepcion(e);
                }
            }
			log.info("Finaliza reporte de proyectos activos con desistimiento de cupo");
		}
	}


	/**
	 * Returns as soon as the thread starts, so the scheduler's TaskStatus is not updated by the
	 * report's outcome. A new ConexionBD is built on every call and replaces the previous one in
	 * cbd.
	 */
	public void process(TaskStatus estado) throws NamingException{
		cbd = new ConexionBD();
		Thread t = new Thread(this);
		t.start();
	}

	/**
	* Descripción: Procesa el registro que viene de la base de datos
	*@param: - ConexionBD conn : - Conexion a la base de datos.
	*retorno:void.
	*@exception MQException
	*/
	private void procesaRegistro(ConexionBD conn,ResultSet registro,PrintStream salida,ConexionMQ mq) throws MQException, Exception{
		// Writes the 21 fields in the same order as agregoNombreColumna. From the approval date
		// onward, each separator is written before its field, so the row ends without a semicolon.
		// Dates are formatted as four-digit year, month and day joined by hyphens.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
       
        // getInt returns 0 for SQL NULL, so a null branch and branch 0 both print "0".
        salida.write(
        (registro.getInt("pro_sucursal") != 0 ? 
        new StringBuffer().append(registro.getInt("pro_sucursal")).toString() : "0"
        ).getBytes());
        salida.write(";".getBytes());
        //consultar oficina gestora, zona, banca y territorial segun el proyecto
        SucursalDTO suc = new SucursalDTO();
        // Finds the managing office through MQ: the loan with index 1 for this project, then its
        // details, then the branch's zone, banca and territorial. Any exception writes four empty
        // fields instead, to keep the columns in step with the header.
        try {
            PrestamoDTO pre = new PrestamoDTO();
            pre.setCodigoProyecto(registro.getInt("pro_codigo"));
            pre.setIndicePuntual(1);
            pre = PrestamoDAO.getPrestamoPuntual(mq,pre);
            pre = PrestamoDAO.getPrestamo(mq,pre);
            
            suc = new SucursalDTO();
            suc.setNumero(pre.getOficinaGestora());
            suc = SucursalDAO.buscarAdicionales(mq, suc);
            salida.write(new StringBuffer().append(suc.getNumero()).toString().concat(";").getBytes());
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
        
		//Gerente.
		if(registro.getString("gerentes")!=null){
			salida.write(registro.getString("gerentes").getBytes());
			salida.write(";".getBytes());			
		}else{			
			salida.write(";".getBytes());			
		}
		//Gestor.
		if(registro.getString("gestores")!=null){
			salida.write(registro.getString("gestores").getBytes());
			salida.write(";".getBytes());			
		}else{			
			salida.write(";".getBytes());		
		}
		//Codigo Proyecto.
        salida.write(
		(registro.getInt("pro_codigo") != 0 ? 
        new StringBuffer().append(registro.getInt("pro_codigo")).toString() : "0"
        ).getBytes());
		salida.write(";".getBytes());
		//Nombre Cliente.
		salida.write(
		(registro.getString("cons_nombre") != null ? 
        new StringBuffer().append(registro.getString("cons_nombre")).toString() : "            "
        ).getBytes());
		salida.write(";".getBytes());
		//No. Fideicomiso
		salida.write(
		(registro.getString("pro_numfideico") != null ? 
        new StringBuffer().append(registro.getString("pro_numfideico")).toString() : ""
        ).getBytes());
		salida.write(";".getBytes());
        
		//Nombre Fiduciaria
		salida.write(
		(registro.getString("pro_nomfidu") != null ? 
        new StringBuffer().append(registro.getString("pro_nomfidu")).toString() : ""
        ).getBytes());
		salida.write(";".getBytes());
		//Nombre Proyecto
		salida.write(
		(registro.getString("pro_nombre") != null ? 
        new StringBuffer().append(registro.getString("pro_nombre")).toString() : "            "
        ).getBytes());
		salida.write(";".getBytes());
		//Tipo cupo
		if(registro.getString("dets_tipo").equals("C"))         
			salida.write("Constructor".getBytes());
		else if(registro.getString("dets_tipo").equals("L"))
			salida.write("Lote".getBytes());
		else if(registro.getString("dets_tipo").equals("P"))
			salida.write("Preoperativo".getBytes());
		salida.write(";".getBytes());
		//fecha aprobacion
		if(registro.getDate("sol_fecfinal")!=null)
			salida.write(sdf.format(registro.getDate("sol_fecfinal")).getBytes());
		//fecha ampliacion y vigencia
		Date[] fecha = fechaAumento(conn,registro.getInt("pro_codigo"),registro.getString("dets_tipo"));
		//Vigencia cupo
		salida.write(";".getBytes());
		if(registro.getDate("dets_vigencia")!=null)
			salida.write(sdf.format(registro.getDate("dets_vigencia")).getBytes());
		//fecha ampliacion cupo
		salida.write(";".getBytes());
		if(fecha[1]!=null)
			salida.write(sdf.format(fecha[1]).getBytes());
		//ampliacion vigencia
		salida.write(";".getBytes());
		if(fecha[0]!=null)
		salida.write(sdf.format(fecha[0]).getBytes());
		//Valor Aprobado.
		salida.write(";".getBytes());
		// getLong gives 0 for NULL, so an approved value that is missing is formatted as zero.
		salida.write(SalidaArchivo.formatearDinero(registro.getLong("dets_arpobado")).getBytes());			
		//mod_tscrea
		salida.write(";".getBytes());
		if(registro.getDate("mod_tscrea")!=null){
			salida.write(sdf.format(registro.getDate("mod_tscrea")).getBytes());
		}
		//disminucion
		salida.write(";".getBytes());		
		// disminucion is computed in the main query as mod_valantiguo minus mod_modificacion. For
		// example, 5000000 and 3000000 give 2000000 before formatting.
		salida.write(SalidaArchivo.formatearDinero(registro.getLong("disminucion")).getBytes());
		//estado legalizacion
		salida.write(";".getBytes());		
			// Checks stage dates from the latest stage back to the earliest and prints the first
			// one found. A project with both a notary date and a mortgage draft date shows
			// Notaria, and one with none shows Sin radicar documentos.
			if(registro.getDate("por_fecentesre")!=null) salida.write(("Entrega Escritura Registrada").getBytes());
                else if (registro.getDate("pro_feciniono")!=null)
			salida.write("Oficina Registro".getBytes());
		else if (registro.getDate("pro_fecininota")!=null)
				salida.write("Notaria".getBytes());
			else if(registro.getDate("pro_fecinimin")!=null)
				salida.write("Minuta de Hipoteca".getBytes());
				else if(registro.getDate("pro_feciniesttit")!=null)
					salida.write("Estudio de Titulos".getBytes());
					else salida.write("Sin radicar documentos".getBytes());
	}

	/**
	 * Same output as the MQ variant, but the lookups for the managing office get a JDBC
	 * Connection, so PrestamoDAO and SucursalDAO must accept either type. Any column change must
	 * be made in both variants so rows stay aligned with the header.
	 */
	private void procesaRegistro(ConexionBD conn,ResultSet registro,PrintStream salida,Connection mq) throws MQException, Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
       
        salida.write(
        (registro.getInt("pro_sucursal") != 0 ? 
        new StringBuffer().append(registro.getInt("pro_sucursal")).toString() : "0"
        ).getBytes());
        salida.write(";".getBytes());
        //consultar oficina gestora, zona, banca y territorial segun el proyecto
        SucursalDTO suc = new SucursalDTO();
        try {
            PrestamoDTO pre = new PrestamoDTO();
            pre.setCodigoProyecto(registro.getInt("pro_codigo"));
            pre.setIndicePuntual(1);
            pre = PrestamoDAO.getPrestamoPuntual(mq,pre);
            pre = PrestamoDAO.getPrestamo(mq,pre);
            
            suc = new SucursalDTO();
            suc.setNumero(pre.getOficinaGestora());
            suc = SucursalDAO.buscarAdicionales(mq, suc);
            salida.write(new StringBuffer().append(suc.getNumero()).toString().concat(";").getBytes());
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
        
		//Gerente.
		if(registro.getString("gerentes")!=null){
			salida.write(registro.getString("gerentes").getBytes());
			salida.write(";".getBytes());			
		}else{			
			salida.write(";".getBytes());			
		}
		//Gestor.
		if(registro.getString("gestores")!=null){
			salida.write(registro.getString("gestores").getBytes());
			salida.write(";".getBytes());			
		}else{			
			salida.write(";".getBytes());		
		}
		//Codigo Proyecto.
        salida.write(
		(registro.getInt("pro_codigo") != 0 ? 
        new StringBuffer().append(registro.getInt("pro_codigo")).toString() : "0"
        ).getBytes());
		salida.write(";".getBytes());
		//Nombre Cliente.
		salida.write(
		(registro.getString("cons_nombre") != null ? 
        new StringBuffer().append(registro.getString("cons_nombre")).toString() : "            "
        ).getBytes());
		salida.write(";".getBytes());
		//No. Fideicomiso
		salida.write(
		(registro.getString("pro_numfideico") != null ? 
        new StringBuffer().append(registro.getString("pro_numfideico")).toString() : ""
        ).getBytes());
		salida.write(";".getBytes());
        
		//Nombre Fiduciaria
		salida.write(
		(registro.getString("pro_nomfidu") != null ? 
        new StringBuffer().append(registro.getString("pro_nomfidu")).toString() : ""
        ).getBytes());
		salida.write(";".getBytes());
		//Nombre Proyecto
		salida.write(
		(registro.getString("pro_nombre") != null ? 
        new StringBuffer().append(registro.getString("pro_nombre")).toString() : "            "
        ).getBytes());
		salida.write(";".getBytes());
		//Tipo cupo
		if(registro.getString("dets_tipo").equals("C"))         
			salida.write("Constructor".getBytes());
		else if(registro.getString("dets_tipo").equals("L"))
			salida.write("Lote".getBytes());
		else if(registro.getString("dets_tipo").equals("P"))
			salida.write("Preoperativo".getBytes());
		salida.write(";".getBytes());
		//fecha aprobacion
		if(registro.getDate("sol_fecfinal")!=null)
			salida.write(sdf.format(registro.getDate("sol_fecfinal")).getBytes());
		//fecha ampliacion y vigencia
		Date[] fecha = fechaAumento(conn,registro.getInt("pro_codigo"),registro.getString("dets_tipo"));
		//Vigencia cupo
		salida.write(";".getBytes());
		if(registro.getDate("dets_vigencia")!=null)
			salida.write(sdf.format(registro.getDate("dets_vigencia")).getBytes());
		//fecha ampliacion cupo
		salida.write(";".getBytes());
		if(fecha[1]!=null)
			salida.write(sdf.format(fecha[1]).getBytes());
		//ampliacion vigencia
		salida.write(";".getBytes());
		if(fecha[0]!=null)
		salida.write(sdf.format(fecha[0]).getBytes());
		//Valor Aprobado.
		salida.write(";".getBytes());
		salida.write(SalidaArchivo.formatearDinero(registro.getLong("dets_arpobado")).getBytes());			
		//mod_tscrea
		salida.write(";".getBytes());
		if(registro.getDate("mod_tscrea")!=null){
			salida.write(sdf.format(registro.getDate("mod_tscrea")).getBytes());
		}
		//disminucion
		salida.write(";".getBytes());		
		salida.write(SalidaArchivo.formatearDinero(registro.getLong("disminucion")).getBytes());
		//estado legalizacion
		salida.write(";".getBytes());		
			if(registro.getDate("por_fecentesre")!=null) salida.write(("Entrega Escritura Registrada").getBytes());
                else if (registro.getDate("pro_feciniono")!=null)
			salida.write("Oficina Registro".getBytes());
		else if (registro.getDate("pro_fecininota")!=null)
				salida.write("Notaria".getBytes());
			else if(registro.getDate("pro_fecinimin")!=null)
				salida.write("Minuta de Hipoteca".getBytes());
				else if(registro.getDate("pro_feciniesttit")!=null)
					salida.write("Estudio de Titulos".getBytes());
					else salida.write("Sin radicar documentos".getBytes());
	}

	/**
	* Descripción: Imprime el nombre de las columnas.
	*retorno:void.
	*/
	private void agregoNombreColumna(PrintStream salida) throws IOException{
	
		// There are 21 names, each followed by a semicolon, the last one included. The header line
		// therefore ends with a separator that data rows lack, and no line break is written here.
		String[] columnas ={"Sucursal",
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
            "Estado Legalizacion"};
		for(int i=0;i<columnas.length;i++){
			salida.write(columnas[i].getBytes());
			salida.write(";".getBytes());
		}		
	}

	/**
	* Descripción: Retorna la nueva vigencia y la fecha de la ultima ampliacion del cupo.
	*@param: - ConexionBD conn : - Conexion a la base de datos.
	*@param: - int codigo : - ID del proyecto.
	*@param: - String tipo : - Tipo de cupo.
	*retorno:Date[].
	*@exception SQLException
	*/
	private Date[] fechaAumento(ConexionBD conn,int codigo,String tipo) throws SQLException{
		// Index 0 receives mod_vigencianue and index 1 the latest mod_tscrea, and both stay null
		// when no row matches.
		Date[] fecha =new Date[2];
		// Unlike the main query, this one filters mod_incremento 2 for the given project and quota
		// type. Grouping by mod_vigencianue yields one row per distinct new validity with its
		// latest mod_tscrea. Only the first row returned is read, and without ORDER BY the
		// database decides which group comes first.
		String sentencia="SELECT modsolicitud.mod_vigencianue,   MAX(modsolicitud.mod_tscrea) FROM proyecto,   detsolicitud,   solicitud,   modsolicitud" +
		" WHERE proyecto.pro_codigo       =?" +
		" AND proyecto.pro_codigo         =detsolicitud.dets_pro_codigo" +
		" AND proyecto.pro_codigo         =solicitud.sol_pro_codigo(+)" +
		" AND proyecto.pro_codigo         =modsolicitud.mod_pro_codigo" +
		" AND MOD_DETS_TIPO               =?" +
		" AND detsolicitud.dets_sol_codigo=solicitud.sol_codigo" +
		" AND modsolicitud.mod_sol_codigo =solicitud.sol_codigo" +
		" AND solicitud.sol_estado        ='G'" +
		" AND modsolicitud.mod_dets_tipo  = detsolicitud.dets_tipo" +
		" AND proyecto.pro_activo         =1" +
		" AND modsolicitud.mod_incremento =2" +
		" GROUP BY modsolicitud.mod_vigencianue";
	
		try{
			// Uses cbd.getConexion, not the no-commit connection that carries the main query.
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			ps.setInt(1,codigo);
			ps.setString(2,tipo);
			java.sql.ResultSet rs = ps.executeQuery();
			// With no matching row both entries are null, and procesaRegistro leaves the two date
			// fields empty.
			if(rs.next()){
				fecha[0]=rs.getDate(1);
				fecha[1]=rs.getDate(2);
				rs.close();
				ps.close();
			}else{
				rs.close();
				ps.close();
				fecha[0]=null;
				fecha[1]=null;
			}
			return fecha;
		}catch(SQLException ex){
			// The SQLException reaches run through procesaRegistro, which ends the report loop and
			// triggers the rollback.
			throw ex;	
		}		
	}
}
