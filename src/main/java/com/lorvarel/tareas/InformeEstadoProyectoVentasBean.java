/*
 * Builds a semicolon-separated monthly file with one line per project. Each line combines the
 * project's data and its latest sales report, read through cbd, with loan, customer and branch
 * data fetched through the DAO classes. process stores a new ConexionBD in cbd and starts a thread
 * whose run selects the latest report rows, writes the header from agregoNombreColumna and passes
 * each row to procesaRegistro. procesaRegistro reads the project with proyecto and then calls one
 * small query helper per column, most of which first look up the latest report code with
 * numeroInforme. The field valorventas carries the minimum-sales value from solicitud to the
 * percentage written right after it in the same line.
 */
package com.lorvarel.tareas;

import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.dao.DesembolsoDAO;
import com.lorvarel.mq.dao.PersonasDAO;
import com.lorvarel.mq.dao.PrestamoDAO;
import com.lorvarel.mq.dao.SucursalDAO;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.PersonasDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.dto.SucursalDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.reportesBatch.Conexion.ConexionDecision;
import com.lorvarel.reportesBatch.Conexion.FactoryConexion;
import com.lorvarel.reportesBatch.Facade.simuladorFuncionesHost;
import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.OperacionPrestamo;
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class InformeEstadoProyectoVentasBean implements javax.ejb.SessionBean, Runnable
{
	static final long serialVersionUID = 3206093459760846163L;
	private SessionContext mySessionCtx;
	/**
	 * Database access shared by run and every query helper. Only process assigns it, so a run
	 * started any other way finds it null. The resulting NullPointerException is caught and logged
	 * by run's generic handler, and the finally block still releases the MQ connection.
	 */
	ConexionBD cbd=null;
	private String comodin = "'_%'";
	/**
	 * Minimum-sales value of the last solicitud row found. solicitud assigns it and
	 * procesaRegistro reads it just after calling solicitud. When solicitud finds no row the field
	 * is not reassigned, so the value from an earlier project handled by the same bean carries
	 * over into the percentage. It is converted through double to a BigDecimal before dividing.
	 */
	public long valorventas=0;
	
	public SessionContext getSessionContext()
	{
		return mySessionCtx;
	}

	public void setSessionContext(SessionContext ctx)
	{
		mySessionCtx = ctx;
	}

	/**
	 * The container callbacks do no work. The bean's state is held in cbd, set by process, and
	 * valorventas, set by solicitud.
	 */
	public void ejbCreate() throws javax.ejb.CreateException
	{
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}

	public void ejbRemove()
	{
	}

	// Genera el archivo mensual con el estado de cada proyecto y sus ventas
	public void run()
	{
		// For every property (INF_INM_CODIGO), selects the row carrying that property's highest
		// report code, joined to its project and ordered by branch. DISTINCT leaves one row per
		// report code and project. A project whose properties end on different report codes
		// therefore yields several rows, and so several output lines.
		String s = "select distinct inf_codigo, inf_pro_codigo, inf_fecha, pro_sucursal from infventas,proyecto where INFVENTAS.INF_codigo = (SELECT MAX (iv2.inf_codigo) FROM INFVENTAS IV2 , proyecto WHERE (IV2.INF_INM_CODIGO = INFVENTAS.INF_INM_CODIGO and iv2.inf_pro_codigo=pro_codigo)) and inf_pro_codigo=pro_codigo order by pro_sucursal";
		Log log = null;
		Connection conn = null;
		ConexionMQ mq = null;
		ConexionDecision conn1 = null;
		try
		{
			log = new Log(getClass().getName());
			// If ConexionMQ's constructor throws, mq stays null and the finally block skips
			// finalizar.
			mq = new ConexionMQ(log,false);
			log.info("Inicia tarea para informe estado proyecto y ventas");
			// inicio and fin are moved to the first and last day of the current month, keeping the
			// current time of day. For a run in a 30-day month they become day 1 and day 30. In
			// this method they are only logged.
			Timestamp inicio = new Timestamp(new java.util.Date().getTime());
			Timestamp fin = new Timestamp(new java.util.Date().getTime());
			Calendar cal = GregorianCalendar.getInstance();
			GregorianCalendar fecha=(GregorianCalendar) Calendar.getInstance();
			cal.set( Calendar.DATE, fecha.getActualMinimum(Calendar.DATE) );
			inicio.setTime(cal.getTimeInMillis());
			cal.set(Calendar.DATE, fecha.getActualMaximum(Calendar.DATE));
			fin.setTime(cal.getTimeInMillis());
			log.info(new StringBuffer("inicio=").append(inicio).append("fin").append(fin).toString());
			try {
				// Calls insertoReporte with the monthly output name built from the same properties
				// file and offset as the file opened below. Any exception is logged and the report
				// continues.
				simuladorFuncionesHost.insertoReporte("1", SalidaArchivo.getSalidaNombreMensual("InformeEstadoProyectoVentas.properties", -1), cbd, log);
	
			}
			catch (Exception e1){
				log.excepcion(e1);
			}
			
	        // The connection comes from getConexionNoCommit. The SQLException handler rolls it
	        // back; it is closed at the end of the try on success, and in finally if an exception
	        // skipped that close.
	        conn = cbd.getConexionNoCommit();
            PreparedStatement sentencia=conn.prepareStatement(s);
            log.info(new StringBuffer().append(sentencia).toString());
            ResultSet registros = sentencia.executeQuery();
            // The output file is opened with the same properties name and offset of -1 that were
            // passed to getSalidaNombreMensual above.
            FileOutputStream salida=SalidaArchivo.getSalidaArchivoMensual("InformeEstadoProyectoVentas.properties", -1);
			BufferedOutputStream bos = new BufferedOutputStream(salida);
			PrintStream oiepvs = new PrintStream(bos);
			// The header is written before any data row, and procesaRegistro writes its fields in
			// the order of these names. When the query returns nothing, the file holds only the
			// header line.
			agregoNombreColumna(oiepvs);
			log.info("agrego columnas");
			FactoryConexion fc= new FactoryConexion();
			// FactoryConexion wraps the JDBC connection in a ConexionDecision. Its getConn result
			// is what procesaRegistro hands to the DAO classes, while the project and sales
			// queries still go through cbd.
			conn1=fc.factoryInstaciaConexion(conn, log);
			if (registros.next())
			{
			    do
			    {
			       // Uses the overload that takes a JDBC Connection for the DAO lookups, passing
			       // mq as well.
			       procesaRegistro(cbd,registros,oiepvs,conn1.getConn(),mq,log);
			       // Flushing after each project puts every completed line in the file, so those
			       // lines remain if a later row throws and the loop is abandoned.
			       oiepvs.flush();
			    }while(registros.next());
			    salida.close();
			} 
			else                      
			{
			    log.info("No hay registros para procesar");
			}
			// Closing the PrintStream also closes the buffered stream and the file stream beneath
			// it.
			oiepvs.close();
			bos.flush();
			bos.close();
			registros.close();
			sentencia.close();
			conn.close();
		}
        catch (SQLException ex)                                                                                       	
        {
            // On a SQLException the transaction on conn is rolled back. A failing rollback is only
            // logged.
            log.excepcion(ex);
            try
            {
                if (conn!=null) conn.rollback();
            }
            catch(SQLException ex2)
            {
                log.excepcion(ex2);
            }
        } 
        catch (java.io.IOException ex)
        {
            log.excepcion(ex);
        }
        catch(Exception ex)
        {
            // Any other exception ends the loop and is logged. This includes runtime exceptions
            // that procesaRegistro throws for a malformed project value. Lines already flushed
            // stay in the file.
            log.excepcion(ex);
        }
        finally
        {
        	// Closes the connection when an exception skipped the normal close, and releases the
        	// MQ connection whenever one was created.
        	if (conn!=null) 
        	{
        		try
        		{
        			if (!conn.isClosed()) conn.close();
                } 
        		catch (SQLException ex)
        		{
                    log.excepcion(ex);
                }			
            }
        	if (mq!=null)
        	{
        		try
        		{
        			mq.finalizar();
                } 
        		catch (Throwable e)
        		{
        			log.excepcion(e);
        		}
        	}    		
        
            log.info("Finaliza estado proyecto y ventas");
        }
        
	}
	
	/**
	 * Starts the report asynchronously. It creates a new ConexionBD, stores it in cbd for run to
	 * use and returns as soon as the thread starts, so the outcome appears only in the log. A
	 * second call while a report is running replaces cbd under the running thread.
	 */
	public void process(TaskStatus statusObj) throws NamingException
	{
		cbd=new ConexionBD();
		Thread th=new Thread(this);
		th.start();
	}
	
	/**
	 * Writes one project line, using the ConexionMQ for the loan, customer and branch lookups and
	 * cbd for the project queries. It follows the same column order as the JDBC overload below.
	 * Fields are written as bytes in the platform's default charset, each one closed by a
	 * semicolon, and the line ends with CRLF.
	 */
	private void procesaRegistro(ConexionBD conn, ResultSet registro1, PrintStream salida, ConexionMQ mq, Log log) throws IOException,SQLException 
	{
		// Column 2 of the report row is inf_pro_codigo, the same value read by name further down.
		String[] proyecto=proyecto(conn,registro1.getInt(2), log);
		if (proyecto!=null)  {
			

			salida.write((proyecto[0]!=null?proyecto[0]:"").getBytes());
		    salida.write(";".getBytes());

		    salida.write((proyecto[1]!=null?proyecto[1]:"").getBytes());
		    salida.write(";".getBytes());

		    salida.write((proyecto[2]!=null?proyecto[2]:"").getBytes());
		    salida.write(";".getBytes());
		    
		    // proyecto[3] is split into three columns: its first character, the characters
		    // between, and its last character. For X1234567 these are X, 123456 and 7. The middle
		    // slice needs at least two characters.
		    salida.write((proyecto[3]!=null?new StringBuffer().append(proyecto[3].subSequence(0, 1)).toString():"").getBytes());
			salida.write(";".getBytes());

		    salida.write((proyecto[3]!=null?new StringBuffer().append(proyecto[3].subSequence(1,proyecto[3].length()-1)).toString():"").getBytes());
		    salida.write(";".getBytes());

		    salida.write((proyecto[3]!=null?new StringBuffer().append(proyecto[3].subSequence(proyecto[3].length()-1,proyecto[3].length())).toString():"").getBytes());
		    salida.write(";".getBytes());
			
		    salida.write((proyecto[4]!=null?proyecto[4]:"").getBytes());
			salida.write(";".getBytes());

			salida.write((proyecto[5]!=null?proyecto[5]:"").getBytes());
		    salida.write(";".getBytes());
		    
		    salida.write((proyecto[6]!=null?proyecto[6]:"").getBytes());
		    salida.write(";".getBytes());

	    	// The customer lookup reads proyecto[3] without a null check and takes characters 1 to
	    	// 15 as the identification. The value therefore needs at least 16 characters; a
	    	// shorter or null value throws out of this method.
	    	PersonasDTO persona = new PersonasDTO();
		   	persona.setDigitoVerificacion("0");
	    	persona.setIdentificacion(new StringBuffer().append(proyecto[3].subSequence(1,16)).toString());
	    	persona.setTipoIdentificacion(new StringBuffer().append(proyecto[3].subSequence(0, 1)).toString());
	    	// A failed lookup writes the exception message as the single Vigencia sociedad field,
	    	// so the column count does not change.
	    	try {
	    		persona = PersonasDAO.BuscarXIdentificacion(mq, persona);
                SalidaArchivo.escribir(salida,persona.getFechaVigencia());
            }catch(Exception e1){
                salida.write(new StringBuffer(String.valueOf(e1.getMessage())).append(";").toString().getBytes());
                log.excepcion(e1);
            }

		    salida.write((proyecto[7]!=null?proyecto[7]:"").getBytes());
		    salida.write(";".getBytes());
		    
		    // Gerente and gestor hold user codes that usuario turns into names. A null code writes
		    // an empty field.
		    if (proyecto[8]!=null) 
		    {
		    	salida.write(usuario(conn,proyecto[8]).getBytes());
		    	salida.write(";".getBytes());
		    } 
		    else 
		    	salida.write(";".getBytes());
		    
		    if (proyecto[9]!=null)  {
		    	salida.write(usuario(conn,proyecto[9]).getBytes());
		    	salida.write(";".getBytes());
		    }else
		    	salida.write(";".getBytes());
		    salida.write((proyecto[10]!=null?proyecto[10]:"").getBytes());
		    salida.write(";".getBytes());
            SucursalDTO suc = new SucursalDTO();
            // proyecto[1] comes from getInt, so it always parses. The branch set here is replaced
            // inside the try before anything is written.
            suc.setNumero(Integer.parseInt(proyecto[1]));
            try {
                
            	// The loan is fetched in two steps, getPrestamoPuntual with index 1 and then
            	// getPrestamo. Its managing office selects the branch whose number, zona, banca
            	// and territorial fill the four branch columns.
            	PrestamoDTO pre=new PrestamoDTO();
            	pre.setCodigoProyecto(registro1.getInt("inf_pro_codigo"));
            	
            	pre.setIndicePuntual(1);
            	pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
            	pre = PrestamoDAO.getPrestamo(mq, pre);
            	suc = new SucursalDTO();
            	suc.setNumero(pre.getOficinaGestora());
            	
                suc = SucursalDAO.buscarAdicionales(mq, suc);
                
                salida.write(new StringBuffer().append(suc.getNumero()).toString().concat(";").getBytes());
                
                salida.write(suc.getZona().concat(";").getBytes());
                
                salida.write(suc.getBanca().concat(";").getBytes());
                
                salida.write(suc.getTerritorial().concat(";").getBytes());
            } catch (Exception e1) {
                // On failure the message takes the branch-number column and three 0000 fields fill
                // zona, banca and territorial, giving four fields in all.
                log.excepcion(e1);
                salida.write(new StringBuffer(String.valueOf(e1.getMessage())).append(";").toString().getBytes());
                salida.write("0000;".getBytes());
                
                salida.write("0000;".getBytes());
                salida.write("0000;".getBytes());
            }
		    salida.write((proyecto[11]!=null?proyecto[11]:"").getBytes());
		    salida.write(";".getBytes());
		      
		    salida.write((proyecto[12]!=null?proyecto[12]:"").getBytes());
		    salida.write(";".getBytes());
		      
		    salida.write((proyecto[13]!=null?proyecto[13]:"").getBytes());
		    salida.write(";".getBytes());
		      
		    salida.write((proyecto[14]!=null?proyecto[14]:"").getBytes());
		    salida.write(";".getBytes());
		    
		    salida.write((proyecto[15]!=null?proyecto[15]:"").getBytes());
		    salida.write(";".getBytes());
		    
	        salida.write((proyecto[16]!=null?proyecto[16]:"").getBytes());
	        salida.write(";".getBytes());
	      
	        // Approved amount, approval date and the two modification pairs follow in header
	        // order. vigenciaDisminuciones is called before fechaAprobado, but its values are
	        // written after it.
	        SalidaArchivo.escribir(salida,valorAprobado(conn,registro1.getInt(2)));
		      
		    // With kind 1 the modification supplies the extension date (slot 1) and the new
		    // validity (slot 0). With kind 2 it supplies the reduction date (slot 1) and the
		    // reduced amount (slot 2). Slot 2 is always a numeric string, so BigDecimal parses it.
		    String[] vigencia = vigenciaDisminuciones(conn, registro1.getInt("inf_pro_codigo"),1);
		    SalidaArchivo.escribir(salida,fechaAprobado(conn,registro1.getInt("inf_pro_codigo")));
		    SalidaArchivo.escribir(salida,vigencia[1]);
		    SalidaArchivo.escribir(salida,vigencia[0]);
		    vigencia = vigenciaDisminuciones(conn, registro1.getInt("inf_pro_codigo"),2);
		    SalidaArchivo.escribir(salida,vigencia[1]);
		    SalidaArchivo.escribir(salida,new BigDecimal(vigencia[2]),"$ #,##0");
		    // desembolsosT collects the granted amounts of the type L and type P loans plus the
		    // type C disbursed total from sumarDesembolsado. For 100, 50 and 300 it reaches 450,
		    // which is written as the accumulated construction value.
		    BigDecimal desembolsosT= new BigDecimal(0D);
		    DesembolsoDTO desem = new DesembolsoDTO();
		    desem.setCodigoProyecto(registro1.getInt("inf_pro_codigo"));
		    desem.setTipo('L');
		    // press is reset before each of the three loan blocks, so after the type C block it
		    // holds that block's loan or null. The prorogation dates, the sales start date and the
		    // portfolio rating further down all read it.
		    PrestamoDTO press=null;
			try {
				desem = DesembolsoDAO.getPrestamo(mq, desem);
				if (desem!=null) 	
				{
					
					press = new PrestamoDTO();
					press.setNumero(desem.getPrestamo());
					press = PrestamoDAO.getPrestamo(mq, press);
					SalidaArchivo.escribir(salida,press.getImporteConcedido(),"$ #,##0");
					desembolsosT=desembolsosT.add(press.getImporteConcedido());
					SalidaArchivo.escribir(salida,press.getFechaFormalizacion());
					SalidaArchivo.escribir(salida,press.getFechaVencimiento());
					// The balance adds the loan's six outstanding amounts: capital, current
					// interest and default interest.
					BigDecimal total=new BigDecimal(0D);
					total.setScale(2);
					total=total.add(press.getCapitalNoVencido());
					total=total.add(press.getCapitalVenciodo());
					total=total.add(press.getInteresCorrientesNoVencido());
					total=total.add(press.getInteresCorrienteVenciodo());
					total=total.add(press.getMoraSobreRecibos());
					total=total.add(press.getMoraSobresaldos());
					SalidaArchivo.escribir(salida,total,"$ #,##0");
				}
			}
			catch (Exception e1) {
				// Failure writes four fields, the same count as success: zero amount, the message,
				// an empty date and zero balance.
				salida.write("$ 0;".getBytes());
				salida.write(new StringBuffer(String.valueOf(e1.getMessage())).append(";").toString().getBytes());
				salida.write(";".getBytes());
				salida.write("$ 0;".getBytes());				
				
			}
			desem.setCodigoProyecto(registro1.getInt("inf_pro_codigo"));
		    desem.setTipo('P');
		    press=null;
		    BigDecimal total=null;
			try {
				desem = DesembolsoDAO.getPrestamo(mq, desem);
				if (desem!=null) 	
				{
					press = new PrestamoDTO();
					press.setNumero(desem.getPrestamo());
					press = PrestamoDAO.getPrestamo(mq, press);
					SalidaArchivo.escribir(salida,press.getFechaVencimiento());
					SalidaArchivo.escribir(salida,press.getImporteConcedido(),"$ #,##0");
					desembolsosT=desembolsosT.add(press.getImporteConcedido());
					SalidaArchivo.escribir(salida,press.getFechaFormalizacion());
					total=new BigDecimal(0D);
					total.setScale(2);
					total=total.add(press.getCapitalNoVencido());
					total=total.add(press.getCapitalVenciodo());
					total=total.add(press.getInteresCorrientesNoVencido());
					total=total.add(press.getInteresCorrienteVenciodo());
					total=total.add(press.getMoraSobreRecibos());
					total=total.add(press.getMoraSobresaldos());
					SalidaArchivo.escribir(salida,total,"$ #,##0");
				}
			} catch (Exception e1) {
				// Failure writes four fields in the P-block order: empty due date, zero amount,
				// the message as formalization date, and zero balance.
				salida.write(";".getBytes());
				salida.write("$ 0;".getBytes());
				salida.write(new StringBuffer(String.valueOf(e1.getMessage())).append(";").toString().getBytes());
				salida.write("$ 0;".getBytes());
			}
		
			desem.setCodigoProyecto(registro1.getInt("inf_pro_codigo"));
		    desem.setTipo('C');
		    press=null;
		    total=null;
			try {
				desem = DesembolsoDAO.getPrestamo(mq, desem);
				if (desem!=null) 	
				{
					press = new PrestamoDTO();
					press.setNumero(desem.getPrestamo());
					press = PrestamoDAO.getPrestamo(mq, press);
					SalidaArchivo.escribir(salida,press.getFechaFormalizacion());
					// sumarDesembolsado returns a Hashtable read by the keys ultimoDes, importe,
					// totalC, totalI and totalM. importe is added to desembolsosT before it is
					// written, so the accumulated value includes the L and P amounts.
					Hashtable hs =OperacionPrestamo.sumarDesembolsado(mq,"C",registro1.getInt("inf_pro_codigo"),log);
					SalidaArchivo.escribir(salida,(String)hs.get("ultimoDes"));
					desembolsosT=desembolsosT.add((BigDecimal)hs.get("importe"));
					SalidaArchivo.escribir(salida,desembolsosT,"$ #,##0");
					SalidaArchivo.escribir(salida,press.getFechaVencimiento());
					SalidaArchivo.escribir(salida,press.getNumeroProrrogas());
					SalidaArchivo.escribir(salida,press.getFechaProxLiquidacion());
					SalidaArchivo.escribir(salida,(BigDecimal)hs.get("totalC"),"$ #,##0");
					SalidaArchivo.escribir(salida,(BigDecimal)hs.get("totalI"),"$ #,##0");
					SalidaArchivo.escribir(salida,(BigDecimal)hs.get("totalM"),"$ #,##0");
					SalidaArchivo.escribir(salida,press.getGastos(),"$ #,##0");
				}
			} catch (Exception e1) {
				// Failure writes ten fields, matching the ten written on success, starting with
				// the message in the first-disbursement date column.
				salida.write(new StringBuffer(String.valueOf(e1.getMessage())).append(";").toString().getBytes());
				salida.write(";".getBytes());
				salida.write("$ 0;".getBytes());
				salida.write(";".getBytes());
				salida.write( "0;".getBytes());
				salida.write(";".getBytes());
				salida.write("$ 0;".getBytes());
				salida.write("$ 0;".getBytes());
				salida.write("$ 0;".getBytes());
				salida.write("$ 0;".getBytes());
			}
			
			
			// Valor Garantia comes from proyecto[17]. It is read with getLong and so is always
			// numeric text.
			SalidaArchivo.escribir(salida,proyecto[17]!=null?new BigDecimal(proyecto[17]):new BigDecimal("0"),"$ #,##0");
			desem= new DesembolsoDTO();
			desem.setCodigoProyecto(registro1.getInt("inf_pro_codigo"));
			// fechas starts with ten copies of a fixed default date, and getProrrogas replaces the
			// whole array. When press is null, the exception message goes into slot 0 and the
			// other nine defaults stay.
			String fechas[] =new String[10];
			fechas[0]="0001-01-01"; 
			fechas[1]="0001-01-01";
			fechas[2]="0001-01-01";
			fechas[3]="0001-01-01";
			fechas[4]="0001-01-01";
			fechas[5]="0001-01-01";
			fechas[6]="0001-01-01";
			fechas[7]="0001-01-01"; 
			fechas[8]="0001-01-01";
			fechas[9]="0001-01-01";
			try {
				
				fechas=press.getProrrogas();
				
			} catch (Exception ex) {
				fechas[0]=ex.getMessage();
				log.info(ex.getMessage());
			}
			try {
				    PrestamoDTO press2=new PrestamoDTO();
				    press2.setCodigoProyecto(registro1.getInt("inf_pro_codigo"));				    

				    // Debt total over guarantee. divide with mode 1 rounds down and keeps the
				    // scale of the sum: a sum of 150000.00 over 1000000 gives 0.15, shown as
				    // 15.00%. A zero guarantee makes divide throw, and the catch writes the
				    // message as the ratio field.
				    press2 = PrestamoDAO.getTotales(mq, press2);
					total=new BigDecimal(0D);
					total.setScale(2);
					total=total.add(press2.getCapitalNoVencido());
					total=total.add(press2.getCapitalVenciodo());
					total=total.add(press2.getInteresCorrientesNoVencido());
					total=total.add(press2.getInteresCorrienteVenciodo());
					total=total.add(press2.getMoraSobreRecibos());
					total=total.add(press2.getMoraSobresaldos());
					total =total.divide (new BigDecimal(proyecto[17]),1);
					SalidaArchivo.escribir(salida, total,"#,##0.00%");
			}catch (Exception ex) {
				log.excepcion(ex);
				salida.write(new StringBuffer(String.valueOf(ex.getMessage())).append(";").toString().getBytes());
				
			}
			salida.write((proyecto[18]!=null?proyecto[18]:"").getBytes());
			salida.write(";".getBytes());
			SalidaArchivo.escribir(salida,proyecto[19]!=null?new BigDecimal(proyecto[19]):new BigDecimal("0"),"$ #,##0");
            	// UltimaVisita writes the eight visit columns, from direct costs through schedule
            	// deviation.
            	UltimaVisita(conn,registro1.getInt("inf_pro_codigo"),salida,proyecto);
			    BigDecimal vc = valorComercial(conn,registro1.getInt("inf_pro_codigo"),"inf_valorco");
			    // Report date is the date of the project's most recent sales report.
			    SalidaArchivo.escribir(salida,getFechaInforme(registro1.getInt("inf_pro_codigo"),conn));
			    // solicitud for type C and state G supplies the minimum sales value in slot 20 and
			    // sets valorventas. Here slot 20 is read directly, so the project needs a matching
			    // request row.
			    String[] solicitud=solicitud(conn,registro1.getInt(2),"C","G");
			    SalidaArchivo.escribir(salida,solicitud[20]);
			    // Minimum sales as a share of vc, truncated to three decimals: 300000000 over
			    // 1000000000 gives 0.300, written as 30.00 %.
			    BigDecimal vbd= new BigDecimal((double) valorventas);
			    SalidaArchivo.escribir(salida,vbd.divide(vc,3,1).doubleValue(),"##0.00 %");
			    Timestamp inicio;
			    // The sales start date is the type C loan's formalization date when that string
			    // has at least ten characters. It must then be in yyyy-mm-dd form for
			    // java.sql.Date.valueOf. Otherwise the current time is used.
			    if ((press!=null) && (press.getFechaFormalizacion().trim().length()>=10))
			    	inicio = new Timestamp(java.sql.Date.valueOf(press.getFechaFormalizacion()).getTime());
			    else
			    	inicio = new Timestamp(new java.util.Date().getTime());
			    
			    BigDecimal vcprimer=valorComercialAntesPrimer(conn,registro1.getInt("inf_pro_codigo"), inicio);
			    // The state list is passed as finished SQL text with its quotes, because
			    // valorComercial splices it into an IN clause.
			    BigDecimal vcvendidos=valorComercial(conn,registro1.getInt("inf_pro_codigo"),"inf_valorco","'CO', 'CB', 'OE', 'CA'");
			    SalidaArchivo.escribir(salida,vcprimer,"$ #,##0");
			    if (vcprimer.compareTo(new BigDecimal("0"))>0)
			    	SalidaArchivo.escribir(salida,vcprimer.divide(vc,2,1),"0.##%");
			    else
			    	SalidaArchivo.escribir(salida,"0 %");
			    if (vcvendidos.compareTo(new BigDecimal("0"))>0)
			    	SalidaArchivo.escribir(salida,vcvendidos.divide(vc,2,1),"###.##%");
			    else
			    	SalidaArchivo.escribir(salida,"0 %");
			    SalidaArchivo.escribir(salida,vcvendidos,"$ #,##0");
			    // The earlier count covers distinct properties in any report up to last month. The
			    // current count covers rows of the latest report. For 40 and 45 the difference
			    // column shows 5.
			    int nvanteriores = numeroVentasAnteriores(conn,registro1.getInt("inf_pro_codigo"));
			    int nvactuales = numeroVentasActuales(conn,registro1.getInt("inf_pro_codigo"));
            	SalidaArchivo.escribir(salida,nvanteriores,"");
			    SalidaArchivo.escribir(salida,nvactuales,"");
			    SalidaArchivo.escribir(salida,nvactuales - nvanteriores,"");
			    SalidaArchivo.escribir(salida,valorComercialAnterior(conn,registro1.getInt("inf_pro_codigo"), "inf_valorco"),"$ #,##0.00 ");
			    // Difference between the current value of the sold states and last month's value,
			    // computed by resto. Both helper queries run again here.
			    BigDecimal oper=resto(valorComercial(conn,registro1.getInt("inf_pro_codigo"),"inf_valorco","'CO', 'CB', 'OE', 'CA'") ,valorComercialAnterior(conn,registro1.getInt("inf_pro_codigo"), "inf_valorco"));
			    SalidaArchivo.escribir(salida,oper,"$ #,##0");
			    // The same two helpers applied to INF_VALCUOCAN give last month's and this month's
			    // totals of that column.
			    SalidaArchivo.escribir(salida,valorComercialAnterior(conn,registro1.getInt("inf_pro_codigo"), "INF_VALCUOCAN"),"$ #,##0.00 ");
			    SalidaArchivo.escribir(salida,valorComercialActual(conn,registro1.getInt("inf_pro_codigo"),"INF_VALCUOCAN"),"$ #,##0");
			    // cantidadEstado and the six-argument valorComercial share one filter: latest
			    // report, state neither CB nor SV, and INM_LIBERADO equal to 1 and then 0.
			    SalidaArchivo.escribir(salida,cantidadEstado(1,conn,registro1.getInt("inf_pro_codigo"),"CB","SV"));
			    SalidaArchivo.escribir(salida,valorComercial(conn,registro1.getInt("inf_pro_codigo"),"inf_valorco","CB",1,"SV"),"$ #,##0");
			    SalidaArchivo.escribir(salida,cantidadEstado(0,conn,registro1.getInt("inf_pro_codigo"),"CB","SV"));
			    SalidaArchivo.escribir(salida,valorComercial(conn,registro1.getInt("inf_pro_codigo"),"inf_valorco","CB",0,"SV"),"$ #,##0");
				// Counts and sums for states CO, CA and OE, then for CB split by INF_ESTASOL
				// values 0, 8, 7, null and 9, with SV in between. The order of these writes has to
				// match the header names.
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn,registro1.getInt("inf_pro_codigo"),"CO"));
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn,registro1.getInt("inf_pro_codigo"),"CA"));
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn,registro1.getInt("inf_pro_codigo"),"OE"));
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn,registro1.getInt("inf_pro_codigo"),"CB","0"));
				SalidaArchivo.escribir(salida,valorxEstado(conn,registro1.getInt("inf_pro_codigo"),"inf_valorco","CB","0"),"$ #,##0");
				SalidaArchivo.escribir(salida,valorxEstado(conn,registro1.getInt("inf_pro_codigo"),"INF_VALCREDITO","CB","0"),"$ #,##0");
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn,registro1.getInt("inf_pro_codigo"),"CB","8"));
				SalidaArchivo.escribir(salida,valorxEstado(conn,registro1.getInt("inf_pro_codigo"),"inf_valorco","CB","8"),"$ #,##0");
				SalidaArchivo.escribir(salida,valorxEstado(conn,registro1.getInt("inf_pro_codigo"),"INF_VALCREDITO","CB","8"),"$ #,##0");
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn,registro1.getInt("inf_pro_codigo"),"CB","7"));
				SalidaArchivo.escribir(salida,valorxEstado(conn,registro1.getInt("inf_pro_codigo"),"inf_valorco","CB","7"),"$ #,##0");
				SalidaArchivo.escribir(salida,valorxEstado(conn,registro1.getInt("inf_pro_codigo"),"INF_VALCREDITO","CB","7"),"$ #,##0");
				SalidaArchivo.escribir(salida,numeroVentasActualesNull(conn,registro1.getInt("inf_pro_codigo"),"CB"));
				SalidaArchivo.escribir(salida,valorxEstadoNoRadicado(conn,registro1.getInt("inf_pro_codigo"),"inf_valorco"),"$ #,##0");
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn,registro1.getInt("inf_pro_codigo"),"SV"));
				SalidaArchivo.escribir(salida,valorComercial(conn,registro1.getInt("inf_pro_codigo"),"inf_valorco","SV",0),"$ #,##0");
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn,registro1.getInt("inf_pro_codigo"),"CB","9"));
				SalidaArchivo.escribir(salida,valorxEstado(conn,registro1.getInt("inf_pro_codigo"),"INF_VALCREDITO","CB","9"),"$ #,##0");
				SalidaArchivo.escribir(salida,valorxEstado(conn,registro1.getInt("inf_pro_codigo"),"inf_valorco","CB","9"),"$ #,##0");
			    try {
				    // Exactly ten date columns are written whatever the length of fechas. Missing
				    // entries are written blank, so a shorter or null array keeps the columns
				    // aligned.
				    for (int i = 0; i < 10; i++)
				    {
				    	if (fechas!=null && i < fechas.length)
				    		SalidaArchivo.escribir(salida,fechas[i]);
				    	else
				    		SalidaArchivo.escribir(salida,"");
				    }
				    // The portfolio rating is read from the type C loan. Without one, an empty
				    // field is written.
				    if (press!=null) 
				    {
				    	SalidaArchivo.escribir(salida,press.getCalCarteraTexto());
				    }
				    else
				    {
				    	SalidaArchivo.escribir(salida,"");
				    }
			    } catch (Exception ex) 
			    {
			    	log.excepcion(ex);
			    	SalidaArchivo.escribir(salida,new StringBuffer(String.valueOf(ex.getMessage())).toString());
				}
			    // CRLF ends the line, the same terminator the header uses.
			    salida.write("\r\n".getBytes());
			
		}else
			salida.write(new StringBuffer(String.valueOf(registro1.getInt(2))).append("\r\n").toString().getBytes());
	}

	// Las consultas de prestamos, personas y sucursales van por la conexion JDBC "mq"
	private void procesaRegistro(ConexionBD conn1,ResultSet registro1,PrintStream salida,java.sql.Connection mq,ConexionMQ mq1,Log log) throws IOException,SQLException 
	{
		// Same column sequence as the ConexionMQ overload. This version adds null checks on the
		// loan fields and explicit fallbacks when a loan is missing. The project itself is read
		// through conn1, the ConexionBD.
		String[] proyecto=proyecto(conn1,registro1.getInt(2), log);
		if (proyecto!=null)  {
			

			salida.write((proyecto[0]!=null?proyecto[0]:"").getBytes());
		    salida.write(";".getBytes());

		    salida.write((proyecto[1]!=null?proyecto[1]:"").getBytes());
		    salida.write(";".getBytes());
		    
		    salida.write((proyecto[2]!=null?proyecto[2]:"").getBytes());
		    salida.write(";".getBytes());

		    // Three columns from proyecto[3]: first character, middle, last character. For
		    // X1234567 the output is X;123456;7;.
		    salida.write((proyecto[3]!=null?new StringBuffer().append(proyecto[3].subSequence(0, 1)).toString():"").getBytes());
			salida.write(";".getBytes());

		    salida.write((proyecto[3]!=null?new StringBuffer().append(proyecto[3].subSequence(1,proyecto[3].length()-1)).toString():"").getBytes());
		    salida.write(";".getBytes());

		    salida.write((proyecto[3]!=null?new StringBuffer().append(proyecto[3].subSequence(proyecto[3].length()-1,proyecto[3].length())).toString():"").getBytes());
		    salida.write(";".getBytes());
			
		    salida.write((proyecto[4]!=null?proyecto[4]:"").getBytes());
			salida.write(";".getBytes());

			salida.write((proyecto[5]!=null?proyecto[5]:"").getBytes());
		    salida.write(";".getBytes());
		    
		    salida.write((proyecto[6]!=null?proyecto[6]:"").getBytes());
		    salida.write(";".getBytes());
		    
		    
		    // The customer lookup runs only when proyecto[3] is set. It still needs at least 16
		    // characters, because characters 1 to 15 become the identification, and a shorter
		    // value throws before the try is reached.
		    if (proyecto[3]!=null)  {
		    	PersonasDTO persona = new PersonasDTO();
			   	persona.setDigitoVerificacion("0");
		    	persona.setIdentificacion(new StringBuffer().append(proyecto[3].subSequence(1,16)).toString());
		    	persona.setTipoIdentificacion(new StringBuffer().append(proyecto[3].subSequence(0, 1)).toString());
		    	try {
		    		persona = PersonasDAO.BuscarXIdentificacion(mq, persona);
	                SalidaArchivo.escribir(salida,persona.getFechaVigencia());
	            }catch(Exception e1){
	                // A lookup failure puts the exception message in the Vigencia sociedad column.
	                salida.write(new StringBuffer(String.valueOf(e1.getMessage())).append(";").toString().getBytes());
	                log.excepcion(e1);
	            }
		    }else
		    	SalidaArchivo.escribir(salida,"");

		    	 
		    salida.write((proyecto[7]!=null?proyecto[7]:"").getBytes());
		    salida.write(";".getBytes());
		    
		    if (proyecto[8]!=null) 
		    {
		    	salida.write(usuario(conn1,proyecto[8]).getBytes());
		    	salida.write(";".getBytes());
		    } 
		    else 
		    	salida.write(";".getBytes());
		    
		    // Each user code is resolved through usuario. A null code leaves the field empty but
		    // still writes its separator.
		    if (proyecto[9]!=null)  {
		    	salida.write(usuario(conn1,proyecto[9]).getBytes());
		    	salida.write(";".getBytes());
		    }else
		    	salida.write(";".getBytes());
		    salida.write((proyecto[10]!=null?proyecto[10]:"").getBytes());
		    salida.write(";".getBytes());
            SucursalDTO suc = new SucursalDTO();
            suc.setNumero(Integer.parseInt(proyecto[1]));
            // Branch columns come from the loan's managing office. The catch writes the message
            // plus three 0000 fields, keeping four columns.
            try {
                
            	PrestamoDTO pre=new PrestamoDTO();
            	pre.setCodigoProyecto(registro1.getInt("inf_pro_codigo"));
            	
            	pre.setIndicePuntual(1);
            	pre = PrestamoDAO.getPrestamoPuntual(mq, pre);
            	pre = PrestamoDAO.getPrestamo(mq, pre);
            	suc = new SucursalDTO();
            	suc.setNumero(pre.getOficinaGestora());
            	
                suc = SucursalDAO.buscarAdicionales(mq, suc);
                
                salida.write(new StringBuffer().append(suc.getNumero()).toString().concat(";").getBytes());
                
                salida.write(suc.getZona().concat(";").getBytes());
                
                salida.write(suc.getBanca().concat(";").getBytes());
                
                salida.write(suc.getTerritorial().concat(";").getBytes());
            } catch (Exception e1) {
                log.excepcion(e1);
                salida.write(new StringBuffer(String.valueOf(e1.getMessage())).append(";").toString().getBytes());
                salida.write("0000;".getBytes());
                
                salida.write("0000;".getBytes());
                salida.write("0000;".getBytes());
            }
		    salida.write((proyecto[11]!=null?proyecto[11]:"").getBytes());
		    salida.write(";".getBytes());
		      
		    salida.write((proyecto[12]!=null?proyecto[12]:"").getBytes());
		    salida.write(";".getBytes());
		      
		    salida.write((proyecto[13]!=null?proyecto[13]:"").getBytes());
		    salida.write(";".getBytes());
		      
		    salida.write((proyecto[14]!=null?proyecto[14]:"").getBytes());
		    salida.write(";".getBytes());
		    
		    salida.write((proyecto[15]!=null?proyecto[15]:"").getBytes());
		    salida.write(";".getBytes());
		    
	        salida.write((proyecto[16]!=null?proyecto[16]:"").getBytes());
	        salida.write(";".getBytes());
	      
	        // Approved amount is the sum of the project's approved request details. It is 0 when
	        // there are none.
	        SalidaArchivo.escribir(salida,valorAprobado(conn1,registro1.getInt(2)));
		      
		    String[] vigencia = vigenciaDisminuciones(conn1, registro1.getInt("inf_pro_codigo"),1);
		    SalidaArchivo.escribir(salida,fechaAprobado(conn1,registro1.getInt("inf_pro_codigo")));
		    SalidaArchivo.escribir(salida,vigencia[1]);
		    SalidaArchivo.escribir(salida,vigencia[0]);
		    vigencia = vigenciaDisminuciones(conn1, registro1.getInt("inf_pro_codigo"),2);
		    SalidaArchivo.escribir(salida,vigencia[1]);
		    SalidaArchivo.escribir(salida,new BigDecimal(vigencia[2]),"$ #,##0");
		    // desembolsosT adds up the L and P granted amounts, with null treated as zero, and
		    // then the C disbursed total.
		    BigDecimal desembolsosT= new BigDecimal(0D);
		    DesembolsoDTO desem = new DesembolsoDTO();
		    desem.setCodigoProyecto(registro1.getInt("inf_pro_codigo"));
		    desem.setTipo('L');
		    PrestamoDTO press=null;
			try {
				desem = DesembolsoDAO.getPrestamo(mq, desem);
				// When no type L loan exists, the else branch writes four fields (zero amount, two
				// empty dates, zero balance), so the later columns stay aligned.
				if (desem!=null) 	
				{
					
					press = new PrestamoDTO();
					press.setNumero(desem.getPrestamo());
					press = PrestamoDAO.getPrestamo(mq, press);
					SalidaArchivo.escribir(salida,press.getImporteConcedido(),"$ #,##0");
					// Each nullable loan amount is replaced by zero before it is added, so a
					// partly filled loan still produces a balance.
					desembolsosT=desembolsosT.add(press.getImporteConcedido()==null?new BigDecimal(0d):press.getImporteConcedido());
					SalidaArchivo.escribir(salida,press.getFechaFormalizacion()==null?"":press.getFechaFormalizacion());
					SalidaArchivo.escribir(salida,press.getFechaVencimiento()==null?"":press.getFechaVencimiento());
					BigDecimal total=new BigDecimal(0D);
					total.setScale(2);
					total=total.add(press.getCapitalNoVencido()==null?new BigDecimal(0d):press.getCapitalNoVencido());
					total=total.add(press.getCapitalVenciodo()==null?new BigDecimal(0d):press.getCapitalVenciodo());
					total=total.add(press.getInteresCorrientesNoVencido()==null?new BigDecimal(0d):press.getInteresCorrientesNoVencido());
					total=total.add(press.getInteresCorrienteVenciodo()==null?new BigDecimal(0d):press.getInteresCorrienteVenciodo());
					total=total.add(press.getMoraSobreRecibos()==null?new BigDecimal(0d):press.getMoraSobreRecibos());
					total=total.add(press.getMoraSobresaldos()==null?new BigDecimal(0d):press.getMoraSobresaldos());
					SalidaArchivo.escribir(salida,total,"$ #,##0");
				}
				else
					salida.write("$ 0;;;$ 0;".getBytes());
			}
			catch (Exception e1) {
				salida.write("$ 0;".getBytes());
				salida.write(new StringBuffer(String.valueOf(e1.getMessage())).append(";").toString().getBytes());
				salida.write(";".getBytes());
				salida.write("$ 0;".getBytes());				
				
			}
			// A new DTO is built because the previous lookup may have replaced desem with null.
			desem= new DesembolsoDTO();
			desem.setCodigoProyecto(registro1.getInt("inf_pro_codigo"));
		    desem.setTipo('P');
		    press=null;
		    BigDecimal total=null;
			try {
				desem = DesembolsoDAO.getPrestamo(mq, desem);
				// When no type P loan exists, the else branch writes four fields in the P-block
				// order: empty due date, zero amount, empty date, zero balance.
				if (desem!=null) 	
				{
					press = new PrestamoDTO();
					press.setNumero(desem.getPrestamo());
					press = PrestamoDAO.getPrestamo(mq, press);
					SalidaArchivo.escribir(salida,press.getFechaVencimiento()==null?"":press.getFechaVencimiento());
					SalidaArchivo.escribir(salida,press.getImporteConcedido(),"$ #,##0");
					desembolsosT=desembolsosT.add(press.getImporteConcedido()==null?new BigDecimal(0d):press.getImporteConcedido());
					SalidaArchivo.escribir(salida,press.getFechaFormalizacion()==null?"":press.getFechaFormalizacion());
					total=new BigDecimal(0D);
					total.setScale(2);
					total=total.add(press.getCapitalNoVencido()==null?new BigDecimal(0d):press.getCapitalNoVencido());
					total=total.add(press.getCapitalVenciodo()==null?new BigDecimal(0d):press.getCapitalVenciodo());
					total=total.add(press.getInteresCorrientesNoVencido()==null?new BigDecimal(0d):press.getInteresCorrientesNoVencido());
					total=total.add(press.getInteresCorrienteVenciodo()==null?new BigDecimal(0d):press.getInteresCorrienteVenciodo());
					total=total.add(press.getMoraSobreRecibos()==null?new BigDecimal(0d):press.getMoraSobreRecibos());
					total=total.add(press.getMoraSobresaldos()==null?new BigDecimal(0d):press.getMoraSobresaldos());
					SalidaArchivo.escribir(salida,total,"$ #,##0");
				}
				else
					salida.write(";$ 0;;$ 0;".getBytes());
			} catch (Exception e1) {
				salida.write(";".getBytes());
				salida.write("$ 0;".getBytes());
				salida.write(new StringBuffer(String.valueOf(e1.getMessage())).append(";").toString().getBytes());
				salida.write("$ 0;".getBytes());
			}
		
			desem= new DesembolsoDTO();
			desem.setCodigoProyecto(registro1.getInt("inf_pro_codigo"));
		    desem.setTipo('C');
		    press=null;
		    total=null;
			try {
				desem = DesembolsoDAO.getPrestamo(mq, desem);
				// When no type C loan exists, the else branch writes ten fields: empty dates, zero
				// amounts and 0 prorogations, matching the success path.
				if (desem!=null) 	
				{
					press = new PrestamoDTO();
					press.setNumero(desem.getPrestamo());
					press = PrestamoDAO.getPrestamo(mq, press);
					SalidaArchivo.escribir(salida,press.getFechaFormalizacion());
					// The disbursement totals are read over the same JDBC connection as the other
					// DAO calls.
					Hashtable hs =OperacionPrestamo.sumarDesembolsado(mq,"C",registro1.getInt("inf_pro_codigo"),log);
					SalidaArchivo.escribir(salida,(String)hs.get("ultimoDes"));
					desembolsosT=desembolsosT.add((BigDecimal)hs.get("importe"));
					SalidaArchivo.escribir(salida,desembolsosT,"$ #,##0");
					SalidaArchivo.escribir(salida,press.getFechaVencimiento()==null?"":press.getFechaVencimiento());
					SalidaArchivo.escribir(salida,press.getNumeroProrrogas());
					SalidaArchivo.escribir(salida,press.getFechaProxLiquidacion()==null?"":press.getFechaProxLiquidacion());
					SalidaArchivo.escribir(salida,(BigDecimal)hs.get("totalC"),"$ #,##0");
					SalidaArchivo.escribir(salida,(BigDecimal)hs.get("totalI"),"$ #,##0");
					SalidaArchivo.escribir(salida,(BigDecimal)hs.get("totalM"),"$ #,##0");
					SalidaArchivo.escribir(salida,press.getGastos(),"$ #,##0");
				}
				else
					salida.write(";;$ 0;;0;;$ 0;$ 0;$ 0;$ 0;".getBytes());
			} catch (Exception e1) {
				salida.write(new StringBuffer(String.valueOf(e1.getMessage())).append(";").toString().getBytes());
				salida.write(";".getBytes());
				salida.write("$ 0;".getBytes());
				salida.write(";".getBytes());
				salida.write( "0;".getBytes());
				salida.write(";".getBytes());
				salida.write("$ 0;".getBytes());
				salida.write("$ 0;".getBytes());
				salida.write("$ 0;".getBytes());
				salida.write("$ 0;".getBytes());
			}
			
			
			// Guarantee amount. proyecto[17] comes from getLong, so it is numeric text, 0 when the
			// column is null.
			SalidaArchivo.escribir(salida,proyecto[17]!=null?new BigDecimal(proyecto[17]):new BigDecimal("0"),"$ #,##0");
			desem= new DesembolsoDTO();
			desem.setCodigoProyecto(registro1.getInt("inf_pro_codigo"));
			String fechas[] =new String[10];
			fechas[0]="0001-01-01"; 
			fechas[1]="0001-01-01";
			fechas[2]="0001-01-01";
			fechas[3]="0001-01-01";
			fechas[4]="0001-01-01";
			fechas[5]="0001-01-01";
			fechas[6]="0001-01-01";
			fechas[7]="0001-01-01"; 
			fechas[8]="0001-01-01";
			fechas[9]="0001-01-01";
			try {
				
				// When no type C loan was found, press is null. The exception message then
				// replaces the first of the ten default dates.
				fechas=press.getProrrogas();
				
			} catch (Exception ex) {
				fechas[0]=ex.getMessage();
				log.info(ex.getMessage());
			}
			try {
				    PrestamoDTO press2=new PrestamoDTO();
				    press2.setCodigoProyecto(registro1.getInt("inf_pro_codigo"));				    

				    press2 = PrestamoDAO.getTotales(mq, press2);
					total=new BigDecimal(0D);
					total.setScale(2);
					// The six balances are the project's totals in press2, as in the MQ overload.
					// If the lookup fails, the catch below writes the exception message as this
					// one column.
					total=total.add(press2.getCapitalNoVencido()==null?new BigDecimal(0d):press2.getCapitalNoVencido());
					total=total.add(press2.getCapitalVenciodo()==null?new BigDecimal(0d):press2.getCapitalVenciodo());
					total=total.add(press2.getInteresCorrientesNoVencido()==null?new BigDecimal(0d):press2.getInteresCorrientesNoVencido());
					total=total.add(press2.getInteresCorrienteVenciodo()==null?new BigDecimal(0d):press2.getInteresCorrienteVenciodo());
					total=total.add(press2.getMoraSobreRecibos()==null?new BigDecimal(0d):press2.getMoraSobreRecibos());
					total=total.add(press2.getMoraSobresaldos()==null?new BigDecimal(0d):press2.getMoraSobresaldos());
					// A guarantee of zero or less leaves the sum undivided, so the ratio column
					// shows the plain sum formatted as a percentage.
					if (new BigDecimal(proyecto[17]).compareTo(new BigDecimal(0d))>0)
						total =total.divide (new BigDecimal(proyecto[17]),1);
					SalidaArchivo.escribir(salida, total,"#,##0.00%");
			}catch (Exception ex) {
				log.excepcion(ex);
				salida.write(new StringBuffer(String.valueOf(ex.getMessage())).append(";").toString().getBytes());
				
			}
			salida.write((proyecto[18]!=null?proyecto[18]:"").getBytes());
			salida.write(";".getBytes());
			SalidaArchivo.escribir(salida,proyecto[19]!=null?new BigDecimal(proyecto[19]):new BigDecimal("0"),"$ #,##0");
	            // Any exception from UltimaVisita is ignored. Fields it already wrote stay in
	            // place, and the line continues with the report date.
	            try {
	            	UltimaVisita(conn1,registro1.getInt("inf_pro_codigo"),salida,proyecto);
	            } catch (Exception ex){
	            }
			    BigDecimal vc = valorComercial(conn1,registro1.getInt("inf_pro_codigo"),"inf_valorco");
			    SalidaArchivo.escribir(salida,getFechaInforme(registro1.getInt("inf_pro_codigo"),conn1));
			    String[] solicitud=solicitud(conn1,registro1.getInt(2),"C","G");
			    // With no matching request the minimum-sales field is left empty, while
			    // valorventas keeps its earlier value for the percentage that follows.
			    SalidaArchivo.escribir(salida,solicitud!=null?solicitud[20]:"");
			    BigDecimal vbd= new BigDecimal((double) valorventas);
			    // A zero vc writes 0 % instead of dividing. Otherwise minimum sales over vc is
			    // truncated to three decimals: 300000000 over 1000000000 gives 0.300, shown as
			    // 30.00 %.
			    if (vc.signum()!=0)
			    	SalidaArchivo.escribir(salida,vbd.divide(vc,3,1).doubleValue(),"##0.00 %");
			    else
			    	SalidaArchivo.escribir(salida,"0 %");
			    Timestamp inicio;
			    // The formalization date is used only when it is present and at least ten
			    // characters long. Otherwise the sales start reference is the current time.
			    if ((press!=null) && (press.getFechaFormalizacion()!=null) && (press.getFechaFormalizacion().trim().length()>=10))
			    	inicio = new Timestamp(java.sql.Date.valueOf(press.getFechaFormalizacion()).getTime());
			    else
			    	inicio = new Timestamp(new java.util.Date().getTime());
			    
			    // Value of the sales, excluding SV, in the latest report not later than the sales
			    // start month and year.
			    BigDecimal vcprimer=valorComercialAntesPrimer(conn1,registro1.getInt("inf_pro_codigo"), inicio);
			    BigDecimal vcvendidos=valorComercial(conn1,registro1.getInt("inf_pro_codigo"),"inf_valorco","'CO', 'CB', 'OE', 'CA'");
			    SalidaArchivo.escribir(salida,vcprimer,"$ #,##0");
			    // vcprimer as a share of vc, truncated to two decimals. 250000000 over 1000000000
			    // gives 0.25, printed as 25%. A non-positive value, or a zero vc, writes "0 %"
			    // without dividing.
			    if (vcprimer.compareTo(new BigDecimal("0"))>0 && vc.signum()!=0)
			    	SalidaArchivo.escribir(salida,vcprimer.divide(vc,2,1),"0.##%");
			    else
			    	SalidaArchivo.escribir(salida,"0 %");
			    // Same guard for the share of the sold states: 400000000 over 1000000000 gives
			    // 0.40, printed as 40%.
			    if (vcvendidos.compareTo(new BigDecimal("0"))>0 && vc.signum()!=0)
			    	SalidaArchivo.escribir(salida,vcvendidos.divide(vc,2,1),"###.##%");
			    else
			    	SalidaArchivo.escribir(salida,"0 %");
			    SalidaArchivo.escribir(salida,vcvendidos,"$ #,##0");
			    // Distinct properties sold up to last month against rows of the latest report. The
			    // third column is their difference, for example 45 minus 40 is 5.
			    int nvanteriores = numeroVentasAnteriores(conn1,registro1.getInt("inf_pro_codigo"));
			    int nvactuales = numeroVentasActuales(conn1,registro1.getInt("inf_pro_codigo"));
            	SalidaArchivo.escribir(salida,nvanteriores,"");
			    SalidaArchivo.escribir(salida,nvactuales,"");
			    SalidaArchivo.escribir(salida,nvactuales - nvanteriores,"");
			    SalidaArchivo.escribir(salida,valorComercialAnterior(conn1,registro1.getInt("inf_pro_codigo"), "inf_valorco"),"$ #,##0.00 ");
			    // Current value of the sold states minus last month's total, through resto.
			    BigDecimal oper=resto(valorComercial(conn1,registro1.getInt("inf_pro_codigo"),"inf_valorco","'CO', 'CB', 'OE', 'CA'") ,valorComercialAnterior(conn1,registro1.getInt("inf_pro_codigo"), "inf_valorco"));
			    SalidaArchivo.escribir(salida,oper,"$ #,##0");
			    SalidaArchivo.escribir(salida,valorComercialAnterior(conn1,registro1.getInt("inf_pro_codigo"), "INF_VALCUOCAN"),"$ #,##0.00 ");
			    SalidaArchivo.escribir(salida,valorComercialActual(conn1,registro1.getInt("inf_pro_codigo"),"INF_VALCUOCAN"),"$ #,##0");
			    // Count and value of sales in states other than CB and SV, for released properties
			    // (1) and then unreleased ones (0).
			    SalidaArchivo.escribir(salida,cantidadEstado(1,conn1,registro1.getInt("inf_pro_codigo"),"CB","SV"));
			    SalidaArchivo.escribir(salida,valorComercial(conn1,registro1.getInt("inf_pro_codigo"),"inf_valorco","CB",1,"SV"),"$ #,##0");
			    SalidaArchivo.escribir(salida,cantidadEstado(0,conn1,registro1.getInt("inf_pro_codigo"),"CB","SV"));
			    SalidaArchivo.escribir(salida,valorComercial(conn1,registro1.getInt("inf_pro_codigo"),"inf_valorco","CB",0,"SV"),"$ #,##0");
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn1,registro1.getInt("inf_pro_codigo"),"CO"));
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn1,registro1.getInt("inf_pro_codigo"),"CA"));
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn1,registro1.getInt("inf_pro_codigo"),"OE"));
				// For state CB the rows are split by INF_ESTASOL 0, 8 and 7, each as a count, a
				// commercial value and a credit value.
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn1,registro1.getInt("inf_pro_codigo"),"CB","0"));
				SalidaArchivo.escribir(salida,valorxEstado(conn1,registro1.getInt("inf_pro_codigo"),"inf_valorco","CB","0"),"$ #,##0");
				SalidaArchivo.escribir(salida,valorxEstado(conn1,registro1.getInt("inf_pro_codigo"),"INF_VALCREDITO","CB","0"),"$ #,##0");
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn1,registro1.getInt("inf_pro_codigo"),"CB","8"));
				SalidaArchivo.escribir(salida,valorxEstado(conn1,registro1.getInt("inf_pro_codigo"),"inf_valorco","CB","8"),"$ #,##0");
				SalidaArchivo.escribir(salida,valorxEstado(conn1,registro1.getInt("inf_pro_codigo"),"INF_VALCREDITO","CB","8"),"$ #,##0");
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn1,registro1.getInt("inf_pro_codigo"),"CB","7"));
				SalidaArchivo.escribir(salida,valorxEstado(conn1,registro1.getInt("inf_pro_codigo"),"inf_valorco","CB","7"),"$ #,##0");
				SalidaArchivo.escribir(salida,valorxEstado(conn1,registro1.getInt("inf_pro_codigo"),"INF_VALCREDITO","CB","7"),"$ #,##0");
				// Rows in state CB whose INF_ESTASOL is null get their own count and value
				// helpers.
				SalidaArchivo.escribir(salida,numeroVentasActualesNull(conn1,registro1.getInt("inf_pro_codigo"),"CB"));
				SalidaArchivo.escribir(salida,valorxEstadoNoRadicado(conn1,registro1.getInt("inf_pro_codigo"),"inf_valorco"),"$ #,##0");
				// Unsold properties: the SV count, and the SV value limited to INM_LIBERADO 0.
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn1,registro1.getInt("inf_pro_codigo"),"SV"));
				SalidaArchivo.escribir(salida,valorComercial(conn1,registro1.getInt("inf_pro_codigo"),"inf_valorco","SV",0),"$ #,##0");
				// INF_ESTASOL 9 is written as count, then credit value, then commercial value, in
				// the header's order for those three columns.
				SalidaArchivo.escribir(salida,numeroVentasActuales(conn1,registro1.getInt("inf_pro_codigo"),"CB","9"));
				SalidaArchivo.escribir(salida,valorxEstado(conn1,registro1.getInt("inf_pro_codigo"),"INF_VALCREDITO","CB","9"),"$ #,##0");
				SalidaArchivo.escribir(salida,valorxEstado(conn1,registro1.getInt("inf_pro_codigo"),"inf_valorco","CB","9"),"$ #,##0");
			    try {
				    // Ten prorogation date columns are always written, blank where fechas has no
				    // entry, and the rating follows.
				    for (int i = 0; i < 10; i++)
				    {
				    	if (fechas!=null && i < fechas.length)
				    		SalidaArchivo.escribir(salida,fechas[i]);
				    	else
				    		SalidaArchivo.escribir(salida,"");
				    }
				    if (press!=null) 
				    {
				    	SalidaArchivo.escribir(salida,press.getCalCarteraTexto());
				    }
				    else
				    {
				    	SalidaArchivo.escribir(salida,"");
				    }
			    } catch (Exception ex) 
			    {
			    	log.excepcion(ex);
			    	SalidaArchivo.escribir(salida,new StringBuffer(String.valueOf(ex.getMessage())).toString());
				}
			    salida.write("\r\n".getBytes());
			
		}else
			salida.write(new StringBuffer(String.valueOf(registro1.getInt(2))).append("\r\n").toString().getBytes());
	}

	/**
	 * Writes the header line with each name followed by a semicolon, including the last, then
	 * CRLF, the same layout the data rows use. A column added to procesaRegistro needs its name
	 * inserted here at the same position.
	 */
	private void agregoNombreColumna(PrintStream salida)throws IOException
	{
		String[] columnas = {"Codigo Proyecto","Sucursal","Nombre Proyecto",
							 "Tipo de Identificacion","Numero de Identificacion",
							 "Codigo de Identificacion","Nombre Cliente",
							 "No. Fideicomiso","Nombre Fiduciaria","Vigencia sociedad",
							 "Ciudad Proyecto","Gerente","Gestor","Supervisor",
							 "Oficina Gestora","Zona","Banca ","Territorial",
							 "Tipo Proyecto ","Rango de vivienda","Cantidad Unidades",
							 "Fecha vencimiento licencia construccion",
							 "Fecha vencimiento Poliza","Fecha informe rendicion de cuentas",
							 "Valor Cupo Aprobado.","Fecha aprobacion",
							 "Fecha ampliacion cupo","Ampliacion vigencia cupo",
							 "Fecha Desistimiento / Disminucion","Valor Desistido / Disminuido",
							 "Valor Desembolso Lote","Fecha desembolso lote",
							 "Fecha vencimiento final lote","Saldo Prestamo Lote",
							 "Fecha vencimiento final Preoperativo",
							 "Valor Desembolso Preoperativo","Fecha desembolso preoperativo",
							 "Saldo Prestamo Preoperativo","Fecha primer desembolso Construccion",
							 "Fecha ultimo desembolso Construccion",
							 "Valor desembolsos acumulado Construccion",
							 "Fecha vencimiento final","No. Prorrogas",
							 "Fecha proxima liquidacion","Saldo Capital Construccion",
							 "Saldo Intereses Corrientes","Saldo Intereses Mora",
							 "Saldo Gastos","Valor Garantia","Relacion Deuda / Garantia",
							 "Fecha avaluo lote","Valor Avaluo del lote","Costos Directos Ejecutados",
							 "Perito Avaluador","Fecha ultima visita",
							 "% Avance acumulado ","Fecha primer visita de avance de obra",
							 "Tiempo estimado terminacion","Tiempo Estimado Terminacion Inicial","Desfase tiempo Construccion",
							 "Fecha informe de ventas","Valor minimo de ventas exigido Riesgos",
							 "% minimo de ventas exigido riesgos",
							 "Valor ventas en primer desembolso constructor",
							 "% ventas en primer desembolso constructor",
							 "% Ventas Actuales","Valor comercial-Ventas Actuales",
							 "Cantidad ventas mes anterior",
							 "Cantidad ventas actuales","Diferencia cantidad ventas",
							 "Valor comercial-Ventas mes anterior",
							 "Diferencia valor ventas","Recaudo cuotas iniciales mes anterior",
							 "Recaudo cuotas iniciales mes actual","Cantidad-Venta contado inmuebles liberados",
							 "Valor comercial-Venta contado inmuebles liberados",
							 "Cantidad-Venta contado inmuebles sin liberar",
							 "Valor comercial-Venta contado inmuebles sin liberar",
							 "Cantidad venta contado","Cantidad venta canje",
							 "Cantidad venta 'Otra Entidad'","Cantidad-Venta con BBVA Subrogaciones",
							 "Valor comercial-Venta con BBVA Subrogaciones",
							 "Valor credito-Venta con BBVA Subrogaciones",
							 "Cantidad-Venta con BBVA Aprobado sin subrogar",
							 "Valor comercial-Venta con BBVA Aprobado sin subrogar",
							 "Valor credito-Venta con BBVA Aprobado sin subrogar",
							 "Cantidad-Venta con BBVA En estudio","Valor comercial-Venta con BBVA En estudio",
							 "Valor credito-Venta con BBVA En estudio",
							 "Cantidad-Venta con BBVA Sin radicar","Valor comercial-Venta con BBVA Sin radicar",
							 "Cantidad-Inmueble sin vender","Valor comercial-Inmueble sin vender",
							 "Cantidad creditos negados acumulados", "Valor creditos negados acumulados",
							 "Valor comercial - creditos negados acumulados",
							 "Fecha primer prorroga constructor","Fecha segunda prorroga constructor",
							 "Fecha tercera prorroga constructor","Fecha cuarta prorroga constructor",
							 "Fecha quinta prorroga constructor","Fecha sexta prorroga constructor",
							 "Fecha septima prorroga constructor","Fecha octava prorroga constructor",
							 "Fecha novena prorroga constructor","Fecha decima prorroga constructor",
							 "Calificacion cartera Altamira"
							 
							};
		for (int i=0;i<columnas.length;i++)
		{
			salida.write(columnas[i].getBytes());
			salida.write(";".getBytes());
		}
		salida.write("\r\n".getBytes());		
	}
	
	/**
	 * Returns the USU_NOMBRE of the user with code usr, or an empty string when no user matches.
	 * SQL errors are rethrown after the statement is closed.
	 */
	private String usuario(ConexionBD conn1,String usr) throws SQLException
	{
		String nombre = null;                                             
		PreparedStatement ps = null;
		ResultSet rs = null;                                              
		String sentencia="SELECT USU_NOMBRE FROM USUARIO WHERE USU_CODIGO = ?";
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setString(1, usr);
			rs=ps.executeQuery();
			if (!rs.next())
			{
				rs.close();                         
				ps.close();                         
				return "";
			}                  
			nombre = rs.getString("USU_NOMBRE");  
			rs.close();                         
			ps.close();                         
		}                                       
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		return nombre;                    
	}
	
	/**
	 * Latest final date among the project's requests in state G. The MAX aggregate always returns
	 * one row, so no match yields null from getDate. A SQLException is not rethrown: the statement
	 * is closed and null is returned.
	 */
	private java.sql.Date fechaAprobado(ConexionBD conn1,int codigo) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select max(SOL_FECFINAL) from solicitud where solicitud.SOL_ESTADO='G' and sol_pro_codigo=? ";
		java.sql.Date valor=null;
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			rs=ps.executeQuery();
			if (rs.next())
			{
				valor=rs.getDate(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				valor=null;
			}
				
			
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
		}                                       
		return valor;                    
	}
	/**
	 * Sum of the approved amounts over the project's request details. getLong reads a null sum as
	 * 0, and a SQLException also ends with 0 after closing.
	 */
	private long valorAprobado(ConexionBD conn1,int codigo) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select sum(dets_arpobado) from detsolicitud where dets_pro_codigo=?";
		long valor=0L;
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			rs=ps.executeQuery();
			if (rs.next())
			{
				valor=rs.getLong(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				valor=0L;
			}
				
			
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
		}                                       
		return valor;                    
	}
	/**
	 * Reads the project row and flattens it into strings in slots 0 to 23, following the select
	 * order. The (+) outer joins make city, supervisor, policy, first visit and appraiser
	 * optional. Constructor, project type, housing range and the principal guarantee must exist
	 * for a row to come back.
	 */
	private String[] proyecto(ConexionBD conn1,int codigo, Log log) throws SQLException
	{
		String[] proyecto = new String[25];
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select pro_codigo, pro_sucursal, pro_nombre,pro_cons_codigo, cons_nombre, pro_numfideico, pro_nomfidu, ciu_nombre, "+
		"usu_pro_gerente, usu_pro_gestor, sup_nombre,"+
		"tipp_nombre, ran_nombre, pro_cantuni, pro_fecvenlic, pol_fecfinvig,"
		+" PRO_FECINFRC, gar_importe, gar_fecha_avaluo, gar_avaluo, PER_NOMBRE,"
		+" (PRO_X100AVAOBRINI+PRO_X100AVAOBRA) as acumulado, vis_fecreal, vis_tieesttermi from "+
		"proyecto, constructor, ciudad, tipproyecto, supervisor, rangoviv, poliza, garantia, visita, perito "+
		"where cons_codigo=pro_cons_codigo and pro_ciu_codigo=ciu_codigo(+) and "+
		"pro_dep_codigo=ciudad.ciu_dep_codigo(+) and pro_tipp_codigo=tipp_codigo "+
		"and pro_sup_codigo=sup_codigo(+) and pro_ran_codigo=ran_codigo and pro_codigo=pol_pro_codigo(+) "+
		"and pro_codigo=gar_pro_codigo and gar_principal=1 and pro_codigo=vis_pro_codigo(+) and vis_numvis(+)=1"+
		"AND PRO_CODIGO=? and PER_CODIGO(+)=gar_per_codigo";
		
		
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			rs=ps.executeQuery();
			log.info(new StringBuffer("codigo").append(codigo).toString());
			if (rs.next())
			{
				log.info(new StringBuffer("codigo").append(rs.getInt("pro_codigo")).toString());
				proyecto[0]=new StringBuffer().append(rs.getInt("pro_codigo")).toString();
				proyecto[1]=new StringBuffer().append(rs.getInt("pro_sucursal")).toString();
				proyecto[2]=rs.getString("pro_nombre");
				proyecto[3]=rs.getString("pro_cons_codigo");
				proyecto[4]=rs.getString("cons_nombre");
				proyecto[5]=rs.getString("pro_numfideico");
				proyecto[6]=rs.getString("pro_nomfidu");
				proyecto[7]=rs.getString("ciu_nombre");
				proyecto[8]=rs.getString("usu_pro_gerente");
				proyecto[9]=rs.getString("usu_pro_gestor");
				proyecto[10]=rs.getString("sup_nombre");
				proyecto[11]=rs.getString("tipp_nombre");
				proyecto[12]=rs.getString("ran_nombre");
				// getInt, getLong and getDouble read SQL null as zero, so slots 0, 1, 13, 17, 19
				// and 21 always hold numeric text.
				proyecto[13]=new StringBuffer().append(rs.getInt("pro_cantuni")).toString();
				// Dates become their text form, or an empty string when null.
				proyecto[14]=rs.getDate("pro_fecvenlic")!=null?new StringBuffer().append(rs.getDate("pro_fecvenlic")).toString():"";
				proyecto[15]=rs.getDate("pol_fecfinvig")!=null?new StringBuffer().append(rs.getDate("pol_fecfinvig")).toString():"";
				proyecto[16]=rs.getDate("PRO_FECINFRC")!=null?new StringBuffer().append(rs.getDate("PRO_FECINFRC")).toString():"";
				proyecto[17]=new StringBuffer().append(rs.getLong("gar_importe")).toString();
				proyecto[18]=rs.getDate("gar_fecha_avaluo")!=null?new StringBuffer().append(rs.getDate("gar_fecha_avaluo")).toString():"";
				proyecto[19]=new StringBuffer().append(rs.getLong("gar_avaluo")).toString();
				proyecto[20]=rs.getString("PER_NOMBRE");
				// Accumulated progress is the sum of the two percentage columns. For example, 30
				// and 15.5 are stored as the text 45.5.
				proyecto[21]=new StringBuffer().append(rs.getDouble("acumulado")).toString();
				proyecto[22]=rs.getDate("vis_fecreal")!=null?new StringBuffer().append(rs.getDate("vis_fecreal") ).toString():"";
				// The estimated termination time is kept as text only when positive; otherwise the
				// slot holds 0.
				proyecto[23]=rs.getInt("VIS_TIEESTTERMI")>0?rs.getString("vis_tieesttermi"):"0";
				rs.close();                         
				ps.close();                         
			}                                       
			else
			{
				rs.close();                         
				ps.close();                         
				proyecto=null;
			}                  
			// Null when no row matched, so the caller writes only the project code. Slot 24 is
			// never filled.
			return proyecto;                    
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();
			// The error is logged here and rethrown, so procesaRegistro stops for this project.
			log.excepcion(ex);
			throw ex;                           
		}                                       
		
	}
	
	/**
	 * Returns SOLD_FECVTOAUTO from the project's soldesem row with the highest code among types D
	 * and S, or null when there is none. The project code is bound twice, once for the outer query
	 * and once for the subquery, and SQL errors are rethrown.
	 */
	private java.sql.Date FechaUltimo(ConexionBD conn1,int codigo) throws SQLException
	{
		java.sql.Date valor;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select SOLD_FECVTOAUTO from soldesem where sold_tipo in('D','S') and sold_pro_codigo=? and sold_codigo=(select max(sold_codigo) from soldesem where sold_pro_codigo=? and sold_tipo in('D','S') )";
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			rs=ps.executeQuery();
			if (rs.next())
			{
				valor=rs.getDate(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				valor=null;
			}
				
			
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		return valor;                    
		
	}
	
	/**
	 * Writes the eight visit columns for the project. The query keeps the visits with the highest
	 * accumulated direct cost and, among those, the highest visit number. With no visit it writes
	 * eight empty fields. A SQLException or IOException is absorbed after closing the statement,
	 * so the caller carries on with whatever fields were written.
	 */
	private void UltimaVisita(ConexionBD conn1,int codigo,PrintStream salida,String[] proyecto1) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select * from visita where vis_numvis in (select max(v.vis_numvis) from visita v where v.vis_pro_codigo=? and v.vis_costdiracueje in (select max(vi.vis_costdiracueje) from visita vi where vi.vis_pro_codigo=?)) and vis_pro_codigo=?";
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			ps.setInt(3, codigo);
			rs=ps.executeQuery();
			if (rs.next())
			{
				// Direct costs come from the selected visit. The appraiser name written next is
				// slot 20 of the project query.
				SalidaArchivo.escribir(salida,rs!=null?rs.getLong("VIS_COSTDIRACUEJE"):0L);
				salida.write((proyecto1[20]!=null?proyecto1[20]:"").getBytes());
			    salida.write(";".getBytes());
			    SalidaArchivo.escribir(salida,rs!=null?rs.getDate("VIS_FECREAL"):java.sql.Date.valueOf("0001-01-01"));
			    // Accumulated progress from project slot 21, written with pattern ###.## and a
			    // separate % argument.
			    SalidaArchivo.escribir(salida,proyecto1[21]!=null?new BigDecimal(proyecto1[21]).doubleValue():new BigDecimal("0").doubleValue(),"###.##","%");
			    // First-visit date and initial estimated time come from the project query's visit
			    // number 1, not from this row.
			    salida.write((proyecto1[22]!=null?proyecto1[22]:"0001-01-01").getBytes());
			    salida.write(";".getBytes());
			    // Estimated termination time of the selected visit, written as 0 unless positive.
			    SalidaArchivo.escribir(salida,rs!=null?rs.getInt("VIS_TIEESTTERMI")>0?rs.getInt("VIS_TIEESTTERMI"):0:0);
			    salida.write((proyecto1[23]!=null?proyecto1[23]:"0").getBytes());
			    salida.write(";".getBytes());
			    // VIS_DESVIACION is written the same way, 0 unless positive.
			    SalidaArchivo.escribir(salida,rs!=null?rs.getInt("VIS_DESVIACION")>0?rs.getInt("VIS_DESVIACION"):0:0);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				// Eight empty fields keep the row aligned when the project has no visit.
				salida.write(";".getBytes());
				salida.write(";".getBytes());
				salida.write(";".getBytes());
				salida.write(";".getBytes());
				salida.write(";".getBytes());
				salida.write(";".getBytes());
				salida.write(";".getBytes());
				salida.write(";".getBytes());
				rs.close();                         
				ps.close();  
				rs=null;
			}
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
		} catch (IOException e) {
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
		}
	}

	/**
	 * Returns the first detsolicitud row of the given type joined to its request in the given
	 * state, or null when none matches. The row is flattened into a 22-slot array with slots 0 to
	 * 20 filled. Money columns go through SalidaArchivo.formatearDinero, and a null date is
	 * appended by StringBuffer as the text null.
	 */
	private String[] solicitud(ConexionBD conn1, int codigo, String tipo, String estado) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia=" select DETS_PRO_CODIGO,DETS_SOL_CODIGO,DETS_TIPO,DETS_VALOR,DETS_ARPOBADO,DETS_VIGENCIA, DETS_MODIFICADO,DETS_DESEMBOLSADO,DETS_VALDESEM, DETS_TSCREA,SOL_PRO_CODIGO,SOL_CODIGO,SOL_ESTADO,SOL_FECENVIO,SOL_FECDEVOL,SOL_FECESTUDIO, SOL_FECFINAL,SOL_CALIFICACION,SOL_CAN_CODIGO,SOL_FIDEICO, SOL_X100MINAVOBR,SOL_X100COSTDIR,SOL_MODIFICADO,SOL_VALMINVENT,SOL_TSCREA,SOL_TSMODI from detsolicitud, solicitud where dets_pro_codigo=? and dets_tipo=? and dets_sol_codigo=sol_codigo and sol_pro_codigo=dets_pro_codigo and SOL_ESTADO=?";
		String[] solicitud = new String[22];
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setString(2,tipo);
			ps.setString(3, estado);
			rs=ps.executeQuery();
			if (rs.next())
			{
				solicitud[0]=new StringBuffer().append(rs.getInt("DETS_PRO_CODIGO")).toString();
				solicitud[1]=new StringBuffer().append(rs.getString("DETS_TIPO")).toString();
				solicitud[2]=new StringBuffer().append(SalidaArchivo.formatearDinero(rs.getLong("DETS_VALOR"))).toString();
				solicitud[3]=new StringBuffer().append(SalidaArchivo.formatearDinero(rs.getLong("DETS_ARPOBADO"))).toString();
				solicitud[4]=new StringBuffer().append(rs.getDate("DETS_VIGENCIA")).toString();
				solicitud[5]=new StringBuffer().append(rs.getInt("DETS_MODIFICADO")).toString();
				solicitud[6]=new StringBuffer().append(rs.getInt("DETS_DESEMBOLSADO")).toString();
				solicitud[7]=new StringBuffer().append(SalidaArchivo.formatearDinero(rs.getLong("DETS_VALDESEM"))).toString();
				solicitud[8]=new StringBuffer().append(rs.getInt("SOL_PRO_CODIGO")).toString();
				solicitud[9]=new StringBuffer().append(rs.getInt("SOL_CODIGO")).toString();
				solicitud[10]=rs.getString("SOL_ESTADO");
				solicitud[11]=new StringBuffer().append(rs.getDate("SOL_FECENVIO")).toString();
				solicitud[12]=new StringBuffer().append(rs.getDate("SOL_FECDEVOL")).toString();
				solicitud[13]=new StringBuffer().append(rs.getDate("SOL_FECESTUDIO")).toString();
				solicitud[14]=new StringBuffer().append(rs.getDate("SOL_FECFINAL")).toString();
				solicitud[15]=rs.getString("SOL_CALIFICACION");
				solicitud[16]=new StringBuffer().append(rs.getInt("SOL_FIDEICO")).toString();
				solicitud[17]=new StringBuffer().append(rs.getDouble("SOL_X100MINAVOBR")).toString();
				solicitud[18]=rs.getString("SOL_X100COSTDIR");
				solicitud[19]=new StringBuffer().append(rs.getDouble("SOL_MODIFICADO")).toString();
				solicitud[20]=new StringBuffer().append(SalidaArchivo.formatearDinero(rs.getLong("SOL_VALMINVENT"))).toString();
				// Side effect: the raw minimum-sales value is stored in valorventas for the
				// percentage computed in procesaRegistro.
				valorventas=rs.getLong("SOL_VALMINVENT");
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				solicitud=null;
			} 
				
			
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		return solicitud;
	}

	/**
	 * Date of the project's latest sales report, or null when it has none. It prepares its
	 * statement on getConexionNoCommit rather than getConexion.
	 */
	private java.sql.Date getFechaInforme(int codigo,ConexionBD db) throws SQLException
	{
		java.sql.Date resultado=null;
		String consulta="SELECT DISTINCT inf_fecha FROM infventas inf1 WHERE inf1.inf_pro_codigo = ? AND inf1.inf_fecha = (SELECT MAX(inf2.inf_fecha) FROM infventas inf2 WHERE inf2.inf_pro_codigo = inf1.inf_pro_codigo )";
        PreparedStatement ps = db.getConexionNoCommit().prepareStatement(consulta);
        ps.setInt(1,codigo);
        ResultSet rs=ps.executeQuery();
        if (rs.next())
        {
            resultado=rs.getDate("inf_fecha");
        }
        rs.close();
        ps.close();
		return resultado;
	}

	/**
	 * Sums column dato over the project's rows in its latest report, whose code comes from
	 * numeroInforme. Returns zero for no rows or a null sum. dato is spliced into the SQL text,
	 * and the callers pass a column name.
	 */
	private BigDecimal valorComercial(ConexionBD conn1, int codigo, String dato) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia=new StringBuffer("select sum(").append(dato).append(") from infventas where INF_CODIGO=? and INF_PRO_CODIGO =? ").toString();
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, numeroInforme(conn1,codigo));
			ps.setInt(2, codigo);
			rs=ps.executeQuery();
			BigDecimal valor;
			if (rs.next())
			{
				// SUM over no matching rows still returns one row holding null, which becomes
				// zero.
				if (rs.getBigDecimal(1)!=null)
					valor=rs.getBigDecimal(1);
				else
					valor= new BigDecimal(0);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				valor=new BigDecimal(0);
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                        
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}
	/**
	 * Like the three-argument form, but limited to the states listed in dato2, which is inserted
	 * verbatim into the IN clause (for example 'CO', 'CB', 'OE', 'CA' with its quotes). The latest
	 * report code comes from a subquery instead of numeroInforme.
	 */
	private BigDecimal valorComercial(ConexionBD conn1, int codigo, String dato, String dato2) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia=new StringBuffer("select sum(").append(dato).append(") from infventas where INF_CODIGO=(select max(INF_CODIGO) from infventas where INF_PRO_CODIGO =?) and INF_PRO_CODIGO =? and inf_estadoven in (").append(dato2).append(")").toString();
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			rs=ps.executeQuery();
			BigDecimal valor;
			if (rs.next())
			{
				if (rs.getBigDecimal(1)!=null)
					valor=rs.getBigDecimal(1);
				else
					valor= new BigDecimal(0);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				valor=new BigDecimal(0);
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}
	
	/**
	 * Sums dato over properties of the latest report whose state is neither dato2 nor dato3 and
	 * whose INM_LIBERADO equals indicador. It is the value counterpart of cantidadEstado.
	 */
	private BigDecimal valorComercial(ConexionBD conn1, int codigo, String dato, String dato2, int indicador,String dato3) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia=new StringBuffer("select sum(").append(dato).append(") from infventas, inmueble where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven !=? and ")
		.append(" INM_LIBERADO=? and inm_pro_codigo=? and inf_estadoven !=? and INF_INM_CODIGO= inm_codigo").toString();
		
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			// Six parameters in order: report code, project, excluded state dato2, release flag,
			// project again for the joined property, and excluded state dato3.
			ps.setInt(1, numeroInforme(conn1,codigo));
			ps.setInt(2, codigo);
			ps.setString(3, dato2);
			ps.setInt(4,indicador);
			ps.setInt(5,codigo);
			ps.setString(6, dato3);
			rs=ps.executeQuery();
			BigDecimal valor;
			if (rs.next())
			{
				if (rs.getBigDecimal(1)!=null)
					valor=rs.getBigDecimal(1);
				else
					valor= new BigDecimal(0);	
				rs.close();                         
				ps.close();                         
			}                                       
			else
			{
				rs.close();                         
				ps.close();
				valor=new BigDecimal(0);
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}
	
	
	/**
	 * Sums dato over properties of the latest report in state dato2 whose INM_LIBERADO equals
	 * indicador. It is called for SV with indicador 0.
	 */
	private BigDecimal valorComercial(ConexionBD conn1, int codigo, String dato, String dato2, int indicador) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia=new StringBuffer("select sum(").append(dato).append(") from infventas, inmueble where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven =? and ")
		.append(" INM_LIBERADO=? and inm_pro_codigo=? and INF_INM_CODIGO= inm_codigo").toString();
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, numeroInforme(conn1,codigo));
			ps.setInt(2, codigo);
			ps.setString(3, dato2);
			ps.setInt(4,indicador);
			ps.setInt(5,codigo);
			rs=ps.executeQuery();
			BigDecimal valor;
			if (rs.next())
			{
				if (rs.getBigDecimal(1)!=null)
					valor=rs.getBigDecimal(1);
				else
					valor= new BigDecimal(0);	
				rs.close();                         
				ps.close();                         
			}                                       
			else
			{
				rs.close();                         
				ps.close();
				valor=new BigDecimal(0);
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}
	
	/**
	 * Sums dato over rows of the latest report in state dato2 whose INF_ESTASOL equals estadosol.
	 * With inf_valorco it gives the commercial value, with INF_VALCREDITO the credit value.
	 */
	private BigDecimal valorxEstado(ConexionBD conn1, int codigo, String dato, String dato2, String estadosol) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia=new StringBuffer("select sum(").append(dato).append(") from infventas, inmueble where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven =? and ")
		.append(" inm_pro_codigo=? and INF_ESTASOL=? and INF_INM_CODIGO= inm_codigo").toString();
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, numeroInforme(conn1,codigo));
			ps.setInt(2, codigo);
			ps.setString(3, dato2);
			ps.setInt(4,codigo);
			ps.setString(5,estadosol);
			rs=ps.executeQuery();
			BigDecimal valor;
			if (rs.next())
			{
				if (rs.getBigDecimal(1)!=null)
					valor=rs.getBigDecimal(1);
				else
					valor= new BigDecimal(0);	
				rs.close();                         
				ps.close();                         
			}                                       
			else
			{
				rs.close();                         
				ps.close();
				valor=new BigDecimal(0);
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}
	
	
	/**
	 * Same sum as valorxEstado for state CB, but for rows whose INF_ESTASOL is null, which an
	 * equality parameter cannot match.
	 */
	private BigDecimal valorxEstadoNoRadicado(ConexionBD conn1, int codigo, String dato) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String sentencia=new StringBuffer("select sum(").append(dato).append(") from infventas where INF_CODIGO=? AND INF_PRO_CODIGO =? and inf_estadoven ='CB'")  
		.append("\t\t\t and INF_ESTASOL  is NULL ").toString();
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, numeroInforme(conn1,codigo));
			ps.setInt(2, codigo);
			rs=ps.executeQuery();
			BigDecimal valor;
			if (rs.next())
			{
				if (rs.getBigDecimal(1)!=null)
					valor=rs.getBigDecimal(1);
				else
					valor= new BigDecimal(0);	
				rs.close();                         
				ps.close();                         
			}                                       
			else
			{
				rs.close();                         
				ps.close();
				valor=new BigDecimal(0);
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}
	
	/**
	 * Counts properties of the latest report whose state is neither dato2 nor dato3 and whose
	 * INM_LIBERADO equals indicador. Unlike valorComercial, indicador comes first in the parameter
	 * list.
	 */
	private int cantidadEstado(int indicador, ConexionBD conn1, int codigo, String dato2,String dato3) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select count(*) from infventas, inmueble where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven !=? and "+
		" INM_LIBERADO=? and inm_pro_codigo=? and "+
		"inm_pro_codigo=INF_PRO_CODIGO AND inf_estadoven !=?  and INF_INM_CODIGO= inm_codigo ";
		
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, numeroInforme(conn1,codigo));
			ps.setInt(2, codigo);
			ps.setString(3, dato2);
			ps.setInt(4,indicador);
			ps.setInt(5,codigo);
			ps.setString(6, dato3);
			rs=ps.executeQuery();
			int valor;
			if (rs.next())
			{
				valor=rs.getInt(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				valor=0;
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}

	/**
	 * Sums INF_VALORCO, excluding SV, in the project's latest report not later than inicio, and
	 * returns zero when there is none. Month and year are compared as separate TO_CHAR strings, so
	 * a report qualifies only when neither its month nor its year comes after inicio's.
	 */
	private BigDecimal valorComercialAntesPrimer(ConexionBD conn1, int codigo,Timestamp inicio) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select sum(INF_VALORCO)  from infventas where INF_PRO_CODIGO =? and inf_estadoven!='SV' and INF_CODIGO = (select max(INF_CODIGO) from infventas where infventas.inf_pro_codigo=? and TO_CHAR(INF_FECHA,'MM') <= TO_CHAR(?,'MM') AND TO_CHAR(INF_FECHA,'YYYY') <= TO_CHAR(?,'YYYY')) ";
		BigDecimal valor=new BigDecimal("0");
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, codigo);
			ps.setTimestamp(3, inicio);
			ps.setTimestamp(4, inicio);
			rs=ps.executeQuery();
			if (rs.next())
			{
				if (rs.getBigDecimal(1)!=null)
					valor=rs.getBigDecimal(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
			}
		return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}

	// Codigo del ultimo informe de ventas del proyecto
	private int numeroInforme(ConexionBD conn1, int codigo) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select max(INF_CODIGO) from infventas where infventas.inf_pro_codigo=?";
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			rs=ps.executeQuery();
			int valor;
			if (rs.next())
			{
				// getInt reads the null MAX of a project with no reports as 0, and the callers
				// then filter on INF_CODIGO = 0. Each helper that needs the code runs this query
				// again.
				valor=rs.getInt(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				valor=0;
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}
	}

	/**
	 * Sums datoBusqueda, excluding SV, over the project's latest report not later than one month
	 * before now, using the same separate month and year test. Run in March, the reference is
	 * February of the same year; run in January, it is December of the previous year.
	 */
	private BigDecimal valorComercialAnterior(ConexionBD conn1, int codigo, String datoBusqueda) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia=new StringBuffer("select sum( ").append(datoBusqueda).append(" )").append(
										  " from infventas ").append(
		" where INF_PRO_CODIGO =? and inf_estadoven!='SV' ").append(
		" and INF_CODIGO= (select max(INF_CODIGO) from infventas where ").append(
		" TO_CHAR(INF_FECHA,'MM') <= TO_CHAR(?,'MM') AND ").append(
		" TO_CHAR(INF_FECHA,'YYYY') <= TO_CHAR(?,'YYYY') and INF_PRO_CODIGO =? )").toString();
		BigDecimal valor=new BigDecimal(0D);
		try
		{
			Calendar cal=Calendar.getInstance();
			java.sql.Date dia=new java.sql.Date(cal.getTimeInMillis());
			// The reference date is moved one month back before it is bound twice, for the month
			// and for the year comparison.
			cal.add(Calendar.MONTH,-1);
			dia.setTime(cal.getTimeInMillis());
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			
			ps.setDate(2, dia);
			ps.setDate(3, dia);
			ps.setInt(4, codigo);
			rs=ps.executeQuery();
			if (rs.next())
			{
				if (rs.getBigDecimal(1)!=null)
					valor=rs.getBigDecimal(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}
	
	/**
	 * Same query as valorComercialAnterior with today as the reference date, so it reads the
	 * latest report up to the current month.
	 */
	private BigDecimal valorComercialActual(ConexionBD conn1, int codigo, String datoBusqueda) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia=new StringBuffer(" select sum(").append( datoBusqueda ).append(" )").append(
				" from infventas ").append(
				" where INF_PRO_CODIGO =? and inf_estadoven!='SV' ").append(
				" and INF_CODIGO= (select max(INF_CODIGO) from infventas where ").append(
				" TO_CHAR(INF_FECHA,'MM') <= TO_CHAR(?,'MM') AND ").append(
				" TO_CHAR(INF_FECHA,'YYYY') <= TO_CHAR(?,'YYYY') and INF_PRO_CODIGO =?) ").toString();
		BigDecimal valor=new BigDecimal(0D);
		try
		{
			Calendar cal=Calendar.getInstance();
			java.sql.Date dia=new java.sql.Date(cal.getTimeInMillis());
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setDate(2, dia);
			ps.setDate(3, dia);
			ps.setInt(4, codigo);
			rs=ps.executeQuery();
			if (rs.next())
			{
				if (rs.getBigDecimal(1)!=null)
					valor=rs.getBigDecimal(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}

	
	/**
	 * Counts the project's rows in its latest report whose state is not SV.
	 */
	private int numeroVentasActuales(ConexionBD conn1, int codigo) throws SQLException
	{
		String sentencia="select count(*) from infventas where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven!='SV'";
		try
		{
			Connection co=conn1.getConexion();
			PreparedStatement ps=co.prepareStatement(sentencia);
			ps.setInt(1, numeroInforme(conn1,codigo));
			ps.setInt(2, codigo);
			ResultSet rs=ps.executeQuery();
			int valor;
			if (rs.next())
			{
				valor=rs.getInt(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				valor=0;
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			throw ex;                           
		}                                       
		                    
	}

	/**
	 * Counts rows of the latest report in the given state. It is used for CO, CA, OE and SV.
	 */
	private int numeroVentasActuales(ConexionBD conn1, int codigo, String estado) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select count(*) from infventas where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven=? ";
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, numeroInforme(conn1,codigo));
			ps.setInt(2, codigo);
			ps.setString(3, estado);
			rs=ps.executeQuery();
			int valor;
			if (rs.next())
			{
				valor=rs.getInt(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				valor=0;
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}
	
	/**
	 * Counts rows of the latest report in state estado whose INF_ESTASOL equals estadoSol, both
	 * bound as strings.
	 */
	private int numeroVentasActuales(ConexionBD conn1, int codigo, String estado, String estadoSol) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select count(*) from infventas where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven=? and INF_ESTASOL = ?";
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, numeroInforme(conn1,codigo));
			ps.setInt(2, codigo);
			ps.setString(3, estado);
			ps.setString(4, estadoSol);
			rs=ps.executeQuery();
			int valor;
			if (rs.next())
			{
				valor=rs.getInt(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				valor=0;
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}
	/**
	 * Counts rows in state estado whose INF_ESTASOL is null. That condition is written into the
	 * SQL because a bound value never compares equal to null.
	 */
	private int numeroVentasActualesNull(ConexionBD conn1, int codigo, String estado) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select count(*) from infventas where INF_CODIGO=? and INF_PRO_CODIGO =? and inf_estadoven=? and INF_ESTASOL is NULL";
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, numeroInforme(conn1,codigo));
			ps.setInt(2, codigo);
			ps.setString(3, estado);
			rs=ps.executeQuery();
			int valor;
			if (rs.next())
			{
				valor=rs.getInt(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				valor=0;
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
		                    
	}
	/**
	 * Reads the project's most recent modification and uses it only if its MOD_INCREMENTO equals
	 * estado. Slot 0 receives the new validity date, slot 1 the creation date, and slot 2 the old
	 * value minus the change when that is positive. When the latest modification is of another
	 * kind, slots 0 and 1 stay null and slot 2 stays 0. Old value 500 and change 200 give 300; 200
	 * and 500 give 0.
	 */
	private String[] vigenciaDisminuciones(ConexionBD conn1, int codigo, int estado) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select MOD_VIGENCIANUE, MOD_TSCREA, (MOD_VALANTIGUO-MOD_MODIFICACION) as suma from modsolicitud where mod_pro_codigo=? and MOD_INCREMENTO=? and MOD_TSCREA=(select max(MOD_TSCREA)  from modsolicitud where mod_pro_codigo=?)";
		String[] ss=new String[3];
		ss[2]="0";
		String[] valores = ss;
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setInt(2, estado);
			ps.setInt(3, codigo);
			rs=ps.executeQuery();
			if (rs.next())
			{
				valores[0]=new StringBuffer().append(rs.getDate("MOD_VIGENCIANUE")).toString();
				valores[1]=new StringBuffer().append(rs.getDate("MOD_TSCREA")).toString();
				valores[2]=rs.getLong("suma")>0L? new StringBuffer().append(rs.getLong("suma")).toString():"0";
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
			}
			return valores;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}                                       
	}

	/**
	 * Counts distinct properties, excluding SV, across every report of the project dated up to
	 * last month by month and year, so a property present in several reports counts once.
	 */
	private int numeroVentasAnteriores(ConexionBD conn1, int codigo) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sentencia="select count( distinct INF_INM_CODIGO)  from infventas where INF_PRO_CODIGO =? and inf_estadoven!='SV' and TO_CHAR(INF_FECHA,'MM') <= TO_CHAR(?,'MM') AND  TO_CHAR(INF_FECHA,'YYYY') <= TO_CHAR(?,'YYYY') ";
		try
		{
			Connection co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			Calendar cal=Calendar.getInstance();
			java.sql.Date dia=new java.sql.Date(cal.getTimeInMillis());
			// The reference date is one month back from now and is bound for both the month and
			// the year test.
			cal.add(Calendar.MONTH,-1);
			dia.setTime(cal.getTimeInMillis());
			co=conn1.getConexion();
			ps=co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ps.setDate(2, dia);
			ps.setDate(3, dia);
			rs=ps.executeQuery();
			int valor;
			if (rs.next())
			{
				valor=rs.getInt(1);
				rs.close();                         
				ps.close();                         
			} 
			else
			{
				rs.close();                         
				ps.close();
				valor=0;
			}
			return valor;
		}
		catch (SQLException ex)                 
		{                                       
			if (rs!=null) rs.close();           
			if (ps!=null) ps.close();           
			throw ex;                           
		}
	}

	/**
	 * Returns a minus b, or zero when either is null. For 500 and 420 the result is 80.
	 */
	private BigDecimal resto(BigDecimal a, BigDecimal b)
	{
		if ((a==null) || (b==null))
			return new BigDecimal("0");
		else
			return a.subtract(b);
	}
}
