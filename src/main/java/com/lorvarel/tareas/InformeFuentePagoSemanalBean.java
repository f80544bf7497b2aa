/*
 * Builds a weekly semicolon-separated payment-source report, one line per selected sales report,
 * and writes it to a file. process puts a new ConexionBD in the cbd field and starts run on its
 * own thread. run queries the sales reports, writes the header, and for each row fetches a loan
 * through either an MQ connection or a JDBC connection, as ConexionDecision provides. Each row
 * with a loan number goes to the matching procesaRegistro overload, which mixes project, user,
 * visit and sales sums from the database with loan, branch and debt data from the DAO classes. cbd
 * is shared by run and every query helper, and run closes it before it ends.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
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
import com.lorvarel.utilidades.OperacionPrestamo;
import com.lorvarel.utilidades.PropiedadesEjb;
import com.lorvarel.utilidades.SalidaArchivo;
import com.lorvarel.utilidades.Sistema;
import com.lorvarel.utilidades.fechaCalculo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class InformeFuentePagoSemanalBean implements SessionBean, Runnable {
	static final long serialVersionUID=3206093459760846163L;
    private SessionContext mySessionCtx;
	/**
	 * Created in process and read by run and by every query helper; run closes it in its finally
	 * block, so each process call needs the fresh instance it makes.
	 */
	private ConexionBD cbd=null;

    public SessionContext getSessionContext() {
        return mySessionCtx;
    }


    public void setSessionContext(SessionContext ctx) {
        mySessionCtx = ctx;
    }

    public void ejbCreate() throws CreateException {}

    public void ejbActivate() {}

    public void ejbPassivate() {}

    public void ejbRemove() {	}

    /**
     * cbd is set before the thread starts because run uses it at once; the call returns as soon as
     * the thread starts, so report failures show up only in the log.
     */
    public void process(TaskStatus estado) throws NamingException,
    	IOException{
		cbd= new ConexionBD();
		Thread myhilo=new Thread(this);
	    myhilo.start();
    }
    /**
     * Opens a fresh output file named by today's date plus a configured name, in a directory
     * chosen by operating system; the directory is created if missing and any old file of the same
     * name is deleted first.
     */
    private FileOutputStream getSalidaArchivo() throws IOException{
    	File archivo=null;
		File ruta=null;
		PropiedadesEjb props=new PropiedadesEjb("RepoInformeFuentePago.properties");

		GregorianCalendar fecha=(GregorianCalendar)Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1: on day 5 with MONTH 2 the name starts
		// "5_3_", then the year and the configured name, with no zero padding.
		String nombreUnico=new StringBuffer(String.valueOf(fecha.get(Calendar.DAY_OF_MONTH)))
				.append("_").append(fecha.get(Calendar.MONTH)+1)
				.append("_").append(fecha.get(Calendar.YEAR)).append("_").append(props.getPropiedad("nombreArchivoSem")).toString();
		if(Sistema.isWindows()) {
			ruta=new File(props.getPropiedad("rutaArchivoWin"));
			// The configured directory and the name are joined by plain concatenation, so the
			// property must end with its own path separator.
			archivo=new File(props.getPropiedad("rutaArchivoWin").concat(nombreUnico));
		}
		else{
			ruta=new File(props.getPropiedad("rutaArchivoUnix"));
			archivo=new File(props.getPropiedad("rutaArchivoUnix").concat(nombreUnico));
		}

		// mkdirs creates any missing parent directories; if the directory is still missing the
		// method stops with an IOException before touching the file.
		if(!ruta.exists() && !ruta.mkdirs()) {
        	throw new IOException(new StringBuffer("No se pudo crear directorios: ")
        	  .append(archivo.getAbsolutePath()).toString());
        }

		// An existing file is removed so the new stream starts empty; if it cannot be deleted an
		// IOException is thrown and nothing is written.
		if(archivo.exists() && !archivo.delete()) {
            throw new IOException(new StringBuffer("No se pudo borrar el archivo: ")
              .append(archivo.getAbsolutePath()).toString());
        }
        return new FileOutputStream(archivo);

    }

    /**
     * Writes one report line for the MQ path; the order of written fields must match the 24 header
     * names in agregoNombreColumna, and every field, even an empty one, ends with ";" so columns
     * stay aligned.
     */
    private void procesaRegistro(ConexionBD conn, ResultSet registro,
                                 PrintStream salida, ConexionMQ mq,
                                 Log log, PrestamoDTO pre )
            throws MQException, Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Looks up the project by the row's inf_pro_codigo; when no project matches, every slot of
        // the returned array is null.
        String[] proyecto = proyecto(conn, registro.getInt("inf_pro_codigo"));
        // First column: the project's branch, or just a separator when it is null.
        salida.write( ( proyecto[0] != null ?
                       new StringBuffer(String.valueOf(proyecto[0])).append(";").
                       toString() : ";").getBytes());
        // Re-reads the loan passed in from run and uses its managing office to fetch the branch
        // details written in the next four columns.
        try{
        pre=PrestamoDAO.getPrestamo(mq, pre);
        SucursalDTO suc=new com.lorvarel.mq.dto.SucursalDTO();
        // parseInt throws when proyecto[0] is empty, null or not numeric, which sends control to
        // the catch below and leaves the four branch columns blank.
        suc.setNumero(Integer.parseInt(proyecto[0]));
        suc = new com.lorvarel.mq.dto.SucursalDTO();
        suc.setNumero(pre.getOficinaGestora());
        suc = SucursalDAO.buscarAdicionales(mq,suc);
        salida.write( new StringBuffer().append(suc.getNumero()).toString().concat(";").getBytes() );
        salida.write( suc.getZona().concat(";").getBytes() );
        salida.write( suc.getBanca().concat(";").getBytes() );
        salida.write( suc.getTerritorial().concat(";").getBytes() );
        }
        catch ( MQException e ) {
        	salida.write(";".getBytes());
        	salida.write(";".getBytes());
        	salida.write(";".getBytes());
        	salida.write(";".getBytes());
        }
        catch ( Exception e ) {
        	salida.write(";".getBytes());
        	salida.write(";".getBytes());
        	salida.write(";".getBytes());
        	salida.write(";".getBytes());
        }
        // Manager and officer are stored as user codes; usuario turns each into a name, and a null
        // code leaves the column empty before its separator.
        if(proyecto[1] != null)
        	salida.write(usuario(conn,proyecto[1]).getBytes());
        
        salida.write(";".getBytes());
        if(proyecto[2] != null)
        	salida.write(usuario(conn,proyecto[2]).getBytes());
        
        salida.write(";".getBytes());        
  
        salida.write( (proyecto[3]!=null?proyecto[3]:"").getBytes() );
        
        salida.write(";".getBytes());
        // Column 2 of the row is inf_pro_codigo, printed as the project code.
        salida.write(
            new StringBuffer().append(registro.getInt(2)).toString().getBytes() );
        
        salida.write(";".getBytes());            
        salida.write( (proyecto[4]!=null?proyecto[4]:"").getBytes() );
        
        salida.write( ";".getBytes() );
        salida.write( 
            new StringBuffer(String.valueOf(proyecto[5])).append(";").toString().
				getBytes() );
		salida.write( (proyecto[6]!=null?proyecto[6]:"").getBytes() );
		
		salida.write(";".getBytes());
        salida.write( (proyecto[7]!=null?proyecto[7]:"").getBytes() );
        
        salida.write( ";".getBytes() );
        // Finds the project's disbursement of type 'C' and, if there is one, the loan it points
        // to, whose final due date fills the due-date column.
        DesembolsoDTO desem=new DesembolsoDTO();
        desem.setCodigoProyecto(registro.getInt("pro_codigo"));
        desem.setTipo('C');
        // pre is cleared so the due date comes only from the disbursement's loan, never from the
        // loan passed in.
        pre = null;
		try {
			desem = DesembolsoDAO.getPrestamo(mq,desem);
            if(desem==null)
            	salida.write( ";".getBytes() );
            else{
				pre=new PrestamoDTO();
				pre.setNumero(desem.getPrestamo());
				pre = PrestamoDAO.getPrestamo(mq,pre);				
                SalidaArchivo.escribir(salida,pre.getFechaVencimiento());       			
            }
		} 
		catch (Exception e) { 
        	salida.write( ";".getBytes() );
		}
    
        // Last-visit date, or an empty column when the project has no matching visit.
        Date fecha=visita(conn, registro.getInt(2));
		if(fecha!=null)
            salida.write(sdf.format(fecha).getBytes());
        salida.write(";".getBytes());
        // The accumulated progress is printed with a "%" sign added, e.g. "12.5%" when proyecto[8]
        // is "12.5".
        salida.write((proyecto[8]!=null?proyecto[8]:"").getBytes());
        salida.write("%;".getBytes());
        // Column 3 of the row is inf_fecha, the sales report date; null leaves the column empty.
        if(registro.getDate(3)!=null)
            salida.write(
            		sdf.format(registro.getDate(3)).getBytes() );
        salida.write(";".getBytes());
        // Both sums use the same report (column 1, inf_codigo) and project (column 2): first the
        // initial-instalment total, then the commercial value.
        salida.write(
        SalidaArchivo.formatearDinero(valorComercial(conn, registro.getInt(2),
                                                     registro.getInt(1),
                                                     "INF_VALCUOCAN")).getBytes());
        salida.write(";".getBytes());
        salida.write(
        SalidaArchivo.formatearDinero(valorComercial(conn, registro.getInt(2),
                                                     registro.getInt(1),
                                                     "inf_valorco")).getBytes());
        salida.write(";".getBytes());
        // Computed before the try so the fallback branch can still print it when the debt lookup
        // fails.
        long cupoDisponible=cupoDisponible(conn, registro.getInt(2));
        long totalD=0;
        // Example: debt 300, available credit 100 and payment source 500 give exposure 300 + 100 =
        // 400 and a last column of 500 - 300 - 100 = 100.
        try{
        totalD=totaldeuda(mq, registro.getInt(2), log);
        salida.write(SalidaArchivo.formatearDinero(totalD).getBytes());
        salida.write(";".getBytes());
        salida.write(SalidaArchivo.formatearDinero(cupoDisponible).getBytes());
        salida.write(";".getBytes());
        salida.write(SalidaArchivo.formatearDinero(totalD + cupoDisponible).getBytes());
        salida.write(";".getBytes());
        salida.write(
        SalidaArchivo.formatearDinero(totalFuente(conn, registro.getInt(2),
                                                  registro.getInt(1))).getBytes());
        salida.write(";".getBytes());
        salida.write(
        SalidaArchivo.formatearDinero(totalFuente(conn, registro.getInt(2),
                                                  registro.getInt(1)) -
                                      totalD - cupoDisponible).getBytes());
        salida.write(";".getBytes());
        }
        catch (Exception e ) {
			salida.write((e.getMessage()!=null?e.getMessage():"").getBytes());
			salida.write(";".getBytes());
			salida.write(SalidaArchivo.formatearDinero(cupoDisponible).getBytes());
			salida.write(";".getBytes());
			salida.write(SalidaArchivo.formatearDinero(
			totalD + cupoDisponible).getBytes());
			salida.write(";".getBytes());
			salida.write(SalidaArchivo.formatearDinero(
			totalFuente(conn, registro.getInt(2),
					registro.getInt(1))).getBytes());
			salida.write(";".getBytes());
			salida
				.write( SalidaArchivo
						.formatearDinero( totalFuente( conn, registro
								.getInt( 2 ), registro.getInt( 1 ) )
								- ( totalD + cupoDisponible ) )
						.getBytes() );
			salida.write( ";".getBytes() );
        	}
        // Each line ends with CRLF whatever the platform.
        salida.write("\r\n".getBytes());
    }
    /**
     * Same line layout as the MQ overload, but every DAO and totaldeuda call goes through a JDBC
     * Connection; a change to one overload has to be made in the other to keep both outputs alike.
     */
    private void procesaRegistro(ConexionBD conn, ResultSet registro,
            PrintStream salida, Connection mq,
            Log log, PrestamoDTO pre )
   	throws MQException, Exception {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String[] proyecto = proyecto(conn, registro.getInt("inf_pro_codigo"));
		salida.write( ( proyecto[0] != null ?
				new StringBuffer(String.valueOf(proyecto[0])).append(";").
				toString() : ";").getBytes());
		try{
			// The loan given by run is re-read here and its managing office picks the branch shown
			// in the next four columns.
			pre=PrestamoDAO.getPrestamo(mq, pre);
			SucursalDTO suc=new com.lorvarel.mq.dto.SucursalDTO();
			suc.setNumero(Integer.parseInt(proyecto[0]));
			suc = new com.lorvarel.mq.dto.SucursalDTO();
			suc.setNumero(pre.getOficinaGestora());
			suc = SucursalDAO.buscarAdicionales(mq,suc);
			salida.write( new StringBuffer().append(suc.getNumero()).toString().concat(";").getBytes() );
			salida.write( suc.getZona().concat(";").getBytes() );
			salida.write( suc.getBanca().concat(";").getBytes() );
			salida.write( suc.getTerritorial().concat(";").getBytes() );
		}
		catch ( MQException e ) {
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}
		catch ( Exception e ) {
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
			salida.write(";".getBytes());
		}
		if(proyecto[1] != null)
			salida.write(usuario(conn,proyecto[1]).getBytes());
		
		salida.write(";".getBytes());
		if(proyecto[2] != null)
			salida.write(usuario(conn,proyecto[2]).getBytes());
		
		salida.write(";".getBytes());        

		salida.write( (proyecto[3]!=null?proyecto[3]:"").getBytes() );
		
		salida.write(";".getBytes());
		salida.write(
			new StringBuffer().append(registro.getInt(2)).toString().getBytes() );
		
		salida.write(";".getBytes());            
		salida.write( (proyecto[4]!=null?proyecto[4]:"").getBytes() );
		
		salida.write( ";".getBytes() );
		salida.write( 
			new StringBuffer(String.valueOf(proyecto[5])).append(";").toString().
				getBytes() );
		salida.write( (proyecto[6]!=null?proyecto[6]:"").getBytes() );
		
		salida.write(";".getBytes());
		salida.write( (proyecto[7]!=null?proyecto[7]:"").getBytes() );
		
		salida.write( ";".getBytes() );
		DesembolsoDTO desem=new DesembolsoDTO();
		desem.setCodigoProyecto(registro.getInt("pro_codigo"));
		desem.setTipo('C');
		// Reset so that the due date comes from the disbursement's loan only.
		pre = null;
		try {
			desem = DesembolsoDAO.getPrestamo(mq,desem);
			if(desem==null)
				salida.write( ";".getBytes() );
			else{
				pre=new PrestamoDTO();
				pre.setNumero(desem.getPrestamo());
				pre = PrestamoDAO.getPrestamo(mq,pre);				
				SalidaArchivo.escribir(salida,pre.getFechaVencimiento());       			
			}
		} 
		catch (Exception e) { 
			salida.write( ";".getBytes() );
		}

		Date fecha=visita(conn, registro.getInt(2));
		if(fecha!=null)
			salida.write(sdf.format(fecha).getBytes());
		salida.write(";".getBytes());
		salida.write((proyecto[8]!=null?proyecto[8]:"").getBytes());
		salida.write("%;".getBytes());
		if(registro.getDate(3)!=null)
			salida.write(
					sdf.format(registro.getDate(3)).getBytes() );
		salida.write(";".getBytes());
		salida.write(
				SalidaArchivo.formatearDinero(valorComercial(conn, registro.getInt(2),
						registro.getInt(1),
				"INF_VALCUOCAN")).getBytes());
		salida.write(";".getBytes());
		salida.write(
				SalidaArchivo.formatearDinero(valorComercial(conn, registro.getInt(2),
						registro.getInt(1),
				"inf_valorco")).getBytes());
		salida.write(";".getBytes());
		long cupoDisponible=cupoDisponible(conn, registro.getInt(2));
		long totalD=0;
		try{
			// totalD keeps 0 if this call throws, which the catch below relies on to fill the
			// remaining money columns.
			totalD=totaldeuda(mq, registro.getInt(2), log);
			salida.write(SalidaArchivo.formatearDinero(totalD).getBytes());
			salida.write(";".getBytes());
			salida.write(SalidaArchivo.formatearDinero(cupoDisponible).getBytes());
			salida.write(";".getBytes());
			salida.write(SalidaArchivo.formatearDinero(totalD + cupoDisponible).getBytes());
			salida.write(";".getBytes());
			salida.write(
			SalidaArchivo.formatearDinero(totalFuente(conn, registro.getInt(2),
			                                          registro.getInt(1))).getBytes());
			salida.write(";".getBytes());
			salida.write(
			SalidaArchivo.formatearDinero(totalFuente(conn, registro.getInt(2),
			                                          registro.getInt(1)) -
			                              totalD - cupoDisponible).getBytes());
			salida.write(";".getBytes());
		}
		catch (Exception e ) {
			salida.write(e.getMessage().getBytes());
			salida.write(";".getBytes());
			salida.write(SalidaArchivo.formatearDinero(cupoDisponible).getBytes());
			salida.write(";".getBytes());
			salida.write(SalidaArchivo.formatearDinero(
					totalD + cupoDisponible).getBytes());
			salida.write(";".getBytes());
			salida.write(SalidaArchivo.formatearDinero(
					totalFuente(conn, registro.getInt(2),
							registro.getInt(1))).getBytes());
			salida.write(";".getBytes());
			salida
				.write( SalidaArchivo
						.formatearDinero( totalFuente( conn, registro
								.getInt( 2 ), registro.getInt( 1 ) )
								- ( totalD + cupoDisponible ) )
						.getBytes() );
			salida.write( ";".getBytes() );
        	}
        salida.write("\r\n".getBytes());
    }
    /**
     * Writes the 24 column names; each is followed by ";", the last one included, then CRLF,
     * matching the trailing separator of every data line.
     */
    private void agregoNombreColumna(PrintStream salida) throws IOException{
        String[] columnas={"Sucursal","Oficina Gestora",
        					"Zona","Banca ","Territorial","Gerente","Gestor",
		                   "Ciudad Proyecto","Codigo Proyecto",
						   "Nombre Fiduciaria","Nombre Cliente","No. Fideicomiso",
                           "Nombre Proyecto","Fecha vencimiento final",
                           "Fecha ultima visita","% Avance acumulado ",
                           "Fecha informe ventas","Total recaudos cuotas iniciales",
                           "Valor comercial Ventas Actuales","Total deuda",
                           "Cupo disponible","Total exposicion del Banco",
                           "Total Fuente de Pago","Fuente Exposicion al Banco"};
        for (int i=0;i<columnas.length;i++){
            salida.write(columnas[i].getBytes());
            salida.write(";".getBytes());
        }
        salida.write("\r\n".getBytes());
    }

    /**
     * Returns the name of the user with the given code, or "" when no user matches; a matching
     * user with a null name gives null.
     */
    private String usuario(ConexionBD conn, String usr) throws java.sql.SQLException{
        String nombre = null;
        String sentencia="SELECT USU_NOMBRE FROM USUARIO WHERE USU_CODIGO = ?";
        try {
            Connection co=conn.getConexion();
            PreparedStatement ps= co.prepareStatement(sentencia);
            ps.setString(1,usr);
            ResultSet rs= ps.executeQuery();
			if(!rs.next()){
				rs.close();
				ps.close();
				return "";
			} 
			nombre = rs.getString("USU_NOMBRE"); 
			rs.close();
            ps.close();
            return nombre;
        } catch (SQLException ex) {
            throw ex;
        }
    }
    /**
     * Returns nine strings in this order: branch, manager code, officer code, city, trust company
     * name, client name, trust number, project name and accumulated progress. The project, its
     * builder and its city must all join.
     */
    private String[] proyecto(ConexionBD conn, int codigo) throws java.sql.SQLException{
        // All slots stay null when no row matches, which the callers check before writing.
        String[] proyecto = new String[9];
        String sentencia="SELECT pro_sucursal, usu_pro_gerente as gerente, usu_pro_gestor as gestor, ciudad.ciu_nombre, pro_codigo,\t\t pro_nomfidu,cons_nombre, pro_numfideico,pro_nombre,(pro_x100avaobrini+pro_x100avaobra) as avanceacumulado  FROM proyecto, " +
                													"constructor, ciudad WHERE pro_codigo = ? and " +
                													"constructor.CONS_CODIGO=proyecto.PRO_CONS_CODIGO and pro_ciu_codigo=ciudad.ciu_codigo  " +
                													"and pro_dep_codigo=ciudad.ciu_dep_codigo";
        try {
            Connection co=conn.getConexion();
            PreparedStatement ps= co.prepareStatement(sentencia);
            ps.setInt(1,codigo);
            ResultSet rs= ps.executeQuery();
				if(rs.next()){
					proyecto[0] = rs.getString("pro_sucursal")!=null? rs.getString("pro_sucursal"):"";
					proyecto[1] = rs.getString("gerente")!=null? rs.getString("gerente"):"";
					proyecto[2] = rs.getString("gestor")!=null? rs.getString("gestor"):"";	  
					proyecto[3] = rs.getString("ciu_nombre")!=null? rs.getString("ciu_nombre"):"";
					proyecto[4] = rs.getString("pro_nomfidu")!=null? rs.getString("pro_nomfidu"):"";
					proyecto[5] = rs.getString("cons_nombre")!=null? rs.getString("cons_nombre"):"";
					proyecto[6] = rs.getString("pro_numfideico")!=null? rs.getString("pro_numfideico"):"";	
					proyecto[7] = rs.getString("pro_nombre")!=null? rs.getString("pro_nombre"):"";	
					// Progress is the sum of the two progress columns, formatted as a decimal; a
					// null sum gives "0".
					proyecto[8] = rs.getString("avanceacumulado")!=null? SalidaArchivo.formatearDecimal(rs.getDouble("avanceacumulado")):"0";	
					rs.close();
					ps.close();
				}else{
					rs.close();
					ps.close();
				}
			return proyecto;

        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Sums commercial value minus initial instalments over the lines of one sales report (numero)
     * for one project (codigo). Note the parameter order against the placeholders.
     */
    private  long totalFuente(ConexionBD conn, int codigo, int numero)
            throws java.sql.SQLException{

        String sentencia=
        "select sum(inf_valorco-INF_VALCUOCAN) as sumatoria from infventas where INF_CODIGO=? and  INF_PRO_CODIGO =? ";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, numero);
            ps.setInt(2, codigo);
            ResultSet rs = ps.executeQuery();
			long valor;
            if (rs.next()) {
				// getLong returns 0 for a SQL NULL sum, so a report with no lines yields 0, the
				// same as the no-row branch.
				valor= rs.getLong(1);
                rs.close();
                ps.close();
            } else { 
                rs.close();
                ps.close();
                valor=0;
			}
            return valor;
        } catch (SQLException ex) {
            throw ex;
        }

    }

    /**
     * Sums the given column over one report's lines of one project, leaving out lines whose
     * inf_estadoven is 'SV'.
     */
    private  long valorComercial(ConexionBD conn, int codigo, int numero,
                                 String dato) throws java.sql.SQLException{

        // The column name is joined into the SQL text rather than bound, so dato must be a column
        // name; the callers pass only two fixed names.
        String sentencia=
        "select sum("+dato+") from infventas where INF_CODIGO=? and  INF_PRO_CODIGO =? and inf_estadoven!='SV'";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, numero);
            ps.setInt(2, codigo);
            ResultSet rs = ps.executeQuery();
			long valor;
            if (rs.next()) {
                valor= rs.getLong(1);
                rs.close();
    			ps.close();
            } else { 
                rs.close();
                ps.close();
                valor=0;
			}
            return valor;
        } catch (SQLException ex) {
            throw ex;
        }
    }
    /**
     * Total outstanding balance of the project's loans as whole units, read over MQ; a null sum
     * counts as zero.
     */
    private long totaldeuda(ConexionMQ mq, int proyecto, Log log) throws IOException,
    	MQException,
    	ErrorAltamiraException,
    	ErrorTransaccionException,
    	Exception{
    	BigDecimal total;

    	    total=OperacionPrestamo.sumoSaldos(proyecto,mq, log);
    	    if(total==null)
    	    	total=new BigDecimal("0");
    	    // longValue drops any fraction, so a total of 1234.99 becomes 1234.
    	    return (total.longValue());
    }

    /**
     * Same as the MQ version but the balances are read through a JDBC Connection.
     */
    private long totaldeuda(Connection mq, int proyecto, Log log) throws IOException,
	MQException,
	ErrorAltamiraException,
	ErrorTransaccionException,
	Exception{
		BigDecimal total;
	
		total=OperacionPrestamo.sumoSaldos(proyecto,mq, log);
		if(total==null)
			total=new BigDecimal("0");
		return (total.longValue());
	}
    /**
     * Sum of approved minus disbursed amounts over the project's request lines; a missing sum
     * gives 0, e.g. approved 1000 and disbursed 600 on one line gives 400.
     */
    private long cupoDisponible(ConexionBD conn, int codigo)
            throws java.sql.SQLException{
		long valor = 0;
        String sentencia="select sum(dets_arpobado-DETS_VALDESEM) as valor  from detsolicitud where dets_pro_codigo=?";

        try {
            Connection co=conn.getConexion();
            PreparedStatement ps= co.prepareStatement(sentencia);
            ps.setInt(1,codigo);
            ResultSet rs= ps.executeQuery();

            if(rs.next()){
                // sum() devuelve NULL cuando el proyecto no tiene solicitudes
                BigDecimal suma = rs.getBigDecimal("valor");
                valor = suma != null ? suma.longValue() : 0;

                rs.close();
                ps.close();
            }else{
				rs.close();
				ps.close();
				valor=0;
            }
            return valor;
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * Returns the real date of one project visit, or null when the project has none.
     */
    private  Date visita(ConexionBD conn, int codigo)
            throws java.sql.SQLException{

        // The inner query takes the highest vis_costdiracueje for the project, the middle one the
        // highest visit number among visits with that value, and the outer one that visit's
        // VIS_FECREAL.
        String sentencia=
        " select VIS_FECREAL from visita where vis_numvis in "+
        "\t\t\t\t\t\t(select max(v.vis_numvis) from visita v"+
        "\t\t\t\t\t\t where v.vis_pro_codigo=? and  v.vis_costdiracueje "+
        			"in (select max(vi.vis_costdiracueje) from visita vi"+
        			"\t\t\t\t\t\t where vi.vis_pro_codigo=?)) and vis_pro_codigo=?";
        try {
            Connection co = conn.getConexion();
            PreparedStatement ps = co.prepareStatement(sentencia);
            ps.setInt(1, codigo);
            ps.setInt(2, codigo);
            ps.setInt(3, codigo);
            ResultSet rs = ps.executeQuery();
            Date fechareal;
            if (rs.next()) {
                fechareal= rs.getDate("VIS_FECREAL");
    			rs.close();
                ps.close();
            } 
            else { 
                rs.close();
                ps.close();
                fechareal= null;
                }
            return fechareal;
        } catch (SQLException ex) {
            throw ex;
        }

    }


   /**
    * Thread body: writes the whole report, logging errors instead of throwing them, and always
    * tries to release the database and MQ connections.
    */
   public void run() {
	// The outer join (+) keeps projects whose manager has no user row, and only reports whose
	// inf_codigo is the highest for the same INF_INM_CODIGO are kept. Results are ordered by
	// manager name, then project code.
	String s=
	"select distinct  inf_codigo, inf_pro_codigo, inf_fecha, USU_NOMBRE, pro_codigo from infventas, proyecto, usuario where  "+
	"proyecto.usu_pro_gerente=usuario.USU_CODIGO(+) and inf_pro_codigo=pro_codigo"+
	" and INFVENTAS.INF_codigo =\t  (SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2 , "+
	"proyecto WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO" +
	" and\t\t iv2.inf_pro_codigo=pro_codigo))"+
	"\tORDER BY USU_NOMBRE,  pro_codigo";
    Log log = null;
    ConexionMQ mq = null;
    ConexionDecision decision = null;
    Connection conn = null;
    try{
		log = new Log(this.getClass().getName());
		log.info("Inicia tarea para informe fuente pago");
		// The seven-day window is only logged; the query above does not use it.
		Timestamp inicio=fechaCalculo.fecha();
		Timestamp fin=fechaCalculo.fecha();
		inicio.setTime(fechaCalculo.SumoRestoDiasTimes(-7).getTime());
		fin.setTime(fechaCalculo.SumoRestoDiasTimes(1).getTime());
		log.info(new StringBuffer(" la fecha de la tarea ejecutada inicio=")
			  .append(inicio).append("fin").append(fin).toString());
        
		try {
		// Records the report's name; a failure here is logged and the report is still written.
		simuladorFuncionesHost.insertoReporte("2", SalidaArchivo.getSalidaNombreSemanal("RepoInformeFuentePago.properties",0), cbd, log);
		} catch (Exception e1) {
		log.excepcion(e1);
		}
		conn=cbd.getConexionNoCommit();
		PreparedStatement sentencia = conn.prepareStatement(s);
		ResultSet registros = sentencia.executeQuery();
		FileOutputStream salida=SalidaArchivo.getSalidaArchivoSemanal("RepoInformeFuentePago.properties",0);
		BufferedOutputStream bos = new BufferedOutputStream(salida);
		PrintStream oifps = new PrintStream(bos);

		// The header is written and flushed even when there are no rows, so the file always has at
		// least that line.
		agregoNombreColumna(oifps);
		oifps.flush();
		
	    if(registros.next()){
	    	// The connection choice is made only when at least one row exists, and once for the
	    	// whole loop.
	    	FactoryConexion factory=new FactoryConexion();
	    	decision = factory.factoryInstaciaConexion(conn, log);
	    	mq= decision.getConnMQ();

	        do{
				try{ 
	        		PrestamoDTO pre=new PrestamoDTO();
	        		pre.setCodigoProyecto(registros.getInt("inf_pro_codigo"));
	        		
	        		pre.setIndicePuntual(1);
	        		// A non-null MQ connection selects the MQ path; otherwise the JDBC connection
	        		// from the same decision is used.
	        		if(decision.getConnMQ()!=null)
	        			pre=PrestamoDAO.getPrestamoPuntual(mq,pre);         		
	        		else
	            		pre=PrestamoDAO.getPrestamoPuntual(decision.getConn(),pre);
	        		
	        		// Projects whose loan lookup returns no loan number are left out of the file.
	        		if(pre.getNumero() != null && pre.getNumero().length() > 0)
	        		{
	        			// The line is built apart and copied to the file only once it is complete.
	        			ByteArrayOutputStream fila = new ByteArrayOutputStream();
	        			PrintStream oifila = new PrintStream(fila);
		        		if(decision.getConnMQ()!=null)
		        			procesaRegistro(cbd, registros,	oifila, mq, log, pre);
		        		else
		            		procesaRegistro(cbd, registros,	oifila, decision.getConn(), log, pre );
		        		oifila.flush();
		        		// The complete line is copied into the report only after procesaRegistro
		        		// returns, so a row that fails partway leaves no partial text.
		        		fila.writeTo(oifps);
	        		}
	        		
				}
	            catch (MQException e) {
	                // An error on one row is logged and the loop moves on, so it drops only that
	                // project's line.
	                log.excepcion(e);
				}
	            catch(Exception e) {
	                log.excepcion(e);			     	
		        }
				oifps.flush();
	        }while(registros.next());
		}
	    else{
			log.info("No hay registros para procesar");
	    }
	    // Closing the PrintStream also flushes and closes the buffered and file streams underneath
	    // it.
	    oifps.close();
	    bos.flush();
		bos.close();
		salida.close();
	    registros.close();
	    sentencia.close();

	    // On the normal path cbd is closed here and again in finally.
	    cbd.cerrar();
	}
    catch(SQLException ex) {
        log.excepcion(ex);
    }
    catch (IOException ex) {
    log.excepcion(ex);
    }
	finally {
	 // Runs on success and on failure, so the database connection is closed even after an SQL or
	 // IO error.
	 if(cbd != null) {
	 	try{
	 		cbd.cerrar();
	    }
		catch(SQLException e){
			log.excepcion(e);
		  }
	 	}
	 // mq is set only when rows existed; any Throwable while finishing it is logged so the final
	 // log line is still written.
	 if (mq != null){
		 	try{
		 		mq.finalizar();
   			}
	 	    catch(Throwable  e){
	 	    	log.excepcion(e);
	 	    }
		    }

	    log.info("Finaliza informe fuente de pago semanales");
	}
   }

}
