/*
 * Builds a monthly semicolon-separated report with one line per construction project, giving
 * client, trust, office and contact data. process creates the shared ConexionBD in the conn field
 * and starts a thread that executes run, so process must be called first. run registers the
 * report, queries the projects and hands each row to procesaRegistro. procesaRegistro resolves the
 * project's disbursement, loan and office through DAO calls on the no-commit JDBC connection, and
 * reads the person's phones and up to two contacts. It writes the columns in the same order as the
 * header written in run.
 */
package com.lorvarel.tareas;

import com.ibm.mq.MQException;
import com.ibm.websphere.scheduler.TaskStatus;
import com.lorvarel.mq.ConexionMQ;
import com.lorvarel.mq.ErrorAltamiraException;
import com.lorvarel.mq.ErrorTransaccionException;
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
import com.lorvarel.utilidades.SalidaArchivo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

public class RepoInformacionClienteMensualBean implements SessionBean, Runnable
{
    static final long serialVersionUID = 3206093459760846163L;
    private SessionContext mySessionCtx;

    /**
     * Shared by process, run and the contact helpers; it stays null until process assigns it, and
     * run dereferences it both for registering the report and for opening the connection.
     */
    ConexionBD conn = null;
    
    public SessionContext getSessionContext()
    {
        return mySessionCtx;
    }

    public void setSessionContext(SessionContext ctx)
    {
        mySessionCtx = ctx;
    }

    public void ejbCreate() throws CreateException
    {
    }

    public void ejbActivate() {};

    public void ejbPassivate() {};

    public void ejbRemove() {};

    /**
     * Inicio del proceso principal, obtencion de informacion y todo
     * 
     */
    public void run()
    {
        // Joins each project to its constructor and its city, matching on both city and
        // department. Ordering by branch and then project code keeps the lines of one branch
        // together in the file.
        String consulta = "SELECT PRO_CODIGO, CONS_CODIGO, PRO_NUMFIDEICO, PRO_NOMFIDU, " +
            "CIU_NOMBRE, PRO_NOMBRE, PRO_SUCURSAL, CONS_NOMREPLEG, CONS_NOMBRE  " +
            "FROM  CONSTRUCTOR, PROYECTO, CIUDAD " +
            "WHERE PRO_CONS_CODIGO = CONS_CODIGO " +
            "AND CIU_CODIGO = PRO_CIU_CODIGO " +
            "AND CIUDAD.CIU_DEP_CODIGO = PRO_DEP_CODIGO " +
            "ORDER BY PRO_SUCURSAL ASC, PRO_CODIGO ASC";
        
        ConexionMQ mq = null;
        ConexionDecision decision = null;
        
        
        Log log = null;
        FileOutputStream salida;
        Statement st;
        ResultSet rs;
        Connection co;
        
        try
        {   
            log = new Log(this.getClass().getName());
            log.info("Inicia reporte informacion clientes");
                        
            // A failure while registering the report is only logged, so the report is still
            // generated.
            try
            {
                simuladorFuncionesHost.insertoReporte("1",SalidaArchivo.getSalidaNombreMensual("RepoInformacionCliente.properties", -1), conn, log);
            }
            catch (Exception e)
            {
                log.excepcion(e);
            }
            
            // This single no-commit connection serves both the main query and, through
            // procesaRegistro, every DAO lookup.
            co = conn.getConexionNoCommit();
            
            st = co.createStatement();
            rs = st.executeQuery(consulta);
            // The output file is opened before checking for rows, so a month with no projects
            // still produces a file, closed empty at the end without even a header.
            salida = SalidaArchivo.getSalidaArchivoMensual("RepoInformacionCliente.properties", -1);
            // The first next() both tests for data and positions the cursor on row one, which is
            // why the loop below is a do-while and not a while.
            if(rs.next())
            {
                FactoryConexion factory = new FactoryConexion();
                
                // The factory is built from the same JDBC connection; the resulting MQ connection
                // is kept only so the finally block can finalize it.
                decision = factory.factoryInstaciaConexion(co,log);
    			mq = decision.getConnMQ();
    			
                
                // The header has 24 columns, and procesaRegistro makes exactly 24 escribir calls
                // per row (10 from the query, 4 office, 4 person, 6 contacts). Any column added
                // here needs a matching write there, or later columns shift.
                SalidaArchivo.escribir(salida,"Codigo Proyecto;Tipo de Identificacion;Numero de Identificacion;Codigo de Identificacion;Nombre Cliente;No. Fideicomiso;Nombre Fiduciaria;Ciudad Proyecto;Nombre Proyecto;Sucursal;Oficina Gestora;Zona;Banca;Territorial;Nombre Representante Legal;Telefono Fijo;Telefono Celular;Direccion;Contacto No.1;Telefono No.1;Email No.1;Contacto No.2;Telefono No.2;Email No.2;");
                SalidaArchivo.saltoLinea(salida);
                
                /* Enviar al llamado del procedimiento que procesa registro */
                do
                {
                    procesaRegistro(salida,rs,conn,co,log);
                } while (rs.next());
            }
            salida.close();
        }
        catch (Exception e)
        {   
            // Any exception that reaches this point stops processing of the remaining rows. log
            // can still be null if constructing Log itself failed.
            if (log != null) { log.excepcion(e); }
        }
        finally
        {   
            // Errors while finalizing MQ or closing the database are swallowed, so the end message
            // is still logged.
            try
            {
                if (mq != null) { mq.finalizar(); }
                conn.cerrar();
            }
            catch (Throwable t) {}
            finally
            {
                if (log != null) { log.info("Fin reporte informacion clientes"); }
            }
        }
        
    }
    
    /**
     * Procesa registro requerido para el reporte
     * 
     * @param salida
     * @param registro
     */
    private void procesaRegistro(FileOutputStream salida, ResultSet registro, ConexionBD db, Connection mq, Log log) throws MQException, ErrorAltamiraException, ErrorTransaccionException, Exception
    {   
        
        // Looks up the project's disbursement with type L, then P, then C. An
        // ErrorTransaccionException counts as "not found" and moves on to the next type. An
        // ErrorAltamiraException, or any failure in the loan or office lookup, returns early, so
        // that project gets no line at all. For example, a project with only a C disbursement
        // fails the L and P lookups, then continues with C. If all three are missing, the row is
        // still written with blank office columns.
        DesembolsoDTO des;
        SucursalDTO suc = null;
        
        des = new DesembolsoDTO(); 
        des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
        des.setTipo('L');
        
        /* En operacion lote hay tres tipos diferentes de operaciones, se busca primero una lote, sino tipo P y sino tipo C */

        /* Busco primero desembolso LOTE */
        try
        {
			// The DAO returns the filled DTO, which replaces des. Setting des to null in the catch
			// is what triggers the next type.
			des = DesembolsoDAO.getPrestamo(mq, des);
        }
        catch (ErrorTransaccionException ex)
        {
        	log.severe(new StringBuffer("No existe desembolso lote para proyecto ").append(registro.getInt("PRO_CODIGO")).toString());
        	log.excepcion(ex);
        	des = null;
		}
        catch (ErrorAltamiraException ex)
        {
        	log.severe(new StringBuffer("Error al buscar desembolso lote para proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
        	log.excepcion(ex);
        	return;
		}
        
        /* Si no hay LOTE busco PREOPERATIVO */
        if (des == null)
        {
        	des = new DesembolsoDTO();
            des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
            des.setTipo('P');
        	try
        	{
				des = DesembolsoDAO.getPrestamo(mq, des);
        	}
        	catch (ErrorTransaccionException ex)
        	{
        		log.severe(new StringBuffer("No existe desembolso preoperativo para proyecto ").append(registro.getInt("PRO_CODIGO")).toString());
            	log.excepcion(ex);
            	des = null;
			}
	        catch (ErrorAltamiraException ex)
	        {
	        	log.severe(new StringBuffer("Error al buscar desembolso preoperativo para proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
	        	log.excepcion(ex);
	        	return;
			}
        }
        
        /* Si no hay PREOPERATIVO busco CONSTRUCTOR */
        if (des == null)
        {
        	des = new DesembolsoDTO();
            des.setCodigoProyecto(registro.getInt("PRO_CODIGO"));
            des.setTipo('C');
        	try
        	{
				des = DesembolsoDAO.getPrestamo(mq, des);
        	}
        	catch (ErrorTransaccionException ex)
        	{
        		log.severe(new StringBuffer("No existe desembolso constructor para proyecto ").append(registro.getInt("PRO_CODIGO")).append(", finalente no hay creditos para este proyecto").toString());
            	log.excepcion(ex);
            	des = null;
			}
	        catch (ErrorAltamiraException ex)
	        {
	        	log.severe(new StringBuffer("Error al buscar desembolso constructor para proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
	        	log.excepcion(ex);
	        	return;
			}
        }
        
        // The loan number comes from the disbursement found above. The loan's managing office then
        // keys the office lookup, so suc stays null whenever des is null.
        PrestamoDTO pre = null;
        if (des != null)
        {
        	pre= new PrestamoDTO();
        	pre.setNumero(des.getPrestamo());
	        try {
				pre = PrestamoDAO.getPrestamo(mq, pre);
	    	} catch (ErrorTransaccionException ex) {
	    		log.severe(new StringBuffer("Problema al buscar datos prestamo ").append(pre.getNumero()).append(" del proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
	        	log.excepcion(ex);
	        	return;
	    	} catch (ErrorAltamiraException ex) {
	    		log.severe(new StringBuffer("Problema al buscar datos prestamo ").append(pre.getNumero()).append(" del proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
	        	log.excepcion(ex);
	        	return;
	    	}
	    	
	        pre = PrestamoDAO.getPrestamo(mq, pre);
	        
	        // buscarAdicionales fills zone, banking line and territorial for the office number set
	        // here. Those three values and the number itself make the four office columns.
	        suc = new SucursalDTO();
	        suc.setNumero(pre.getOficinaGestora());
	        try {
				suc = SucursalDAO.buscarAdicionales(mq, suc);
	    	} catch (ErrorTransaccionException ex) {
	    		log.severe(new StringBuffer("Problema al buscar datos de zona, banca y territorial oficina: ").append(suc.getNumero()).append(" del proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
	        	log.excepcion(ex);
	        	return;
	        } catch (ErrorAltamiraException ex) {
	        	log.severe(new StringBuffer("Problema al buscar datos de zona, banca y territorial oficina: ").append(suc.getNumero()).append(" del proyecto ").append(registro.getInt("PRO_CODIGO")).append(", no se puede procesar el registro").toString());
	        	log.excepcion(ex);
	        	return;
	    	}
        }
        
        SalidaArchivo.escribir(salida,registro.getInt("PRO_CODIGO"));
        // CONS_CODIGO is split into its first character, characters 1 to 15 and character 16. A
        // 17-character value "ABBBBBBBBBBBBBBBC" yields "A", "BBBBBBBBBBBBBBB" and "C". A shorter
        // value throws StringIndexOutOfBoundsException, which is not caught here and ends the
        // whole report in run.
        SalidaArchivo.escribir(salida,registro.getString("CONS_CODIGO").substring(0,1));
        SalidaArchivo.escribir(salida,registro.getString("CONS_CODIGO").substring(1,16));
        SalidaArchivo.escribir(salida,registro.getString("CONS_CODIGO").substring(16,17));
        SalidaArchivo.escribir(salida,registro.getString("CONS_NOMBRE"));
        SalidaArchivo.escribir(salida,registro.getString("PRO_NUMFIDEICO"));
        SalidaArchivo.escribir(salida,registro.getString("PRO_NOMFIDU"));
        SalidaArchivo.escribir(salida,registro.getString("CIU_NOMBRE"));
        SalidaArchivo.escribir(salida,registro.getString("PRO_NOMBRE"));
        SalidaArchivo.escribir(salida,registro.getInt("PRO_SUCURSAL"));
        // When no office was resolved, each of the four office columns gets an empty value, which
        // keeps the later columns aligned with the header.
        if (suc != null)
        {
        	SalidaArchivo.escribir(salida,suc.getNumero());
        }
        else
        {
        	SalidaArchivo.escribir(salida,"");
        }
        if (suc != null)
        {
        	SalidaArchivo.escribir(salida,suc.getZona());
        }
        else
        {
        	SalidaArchivo.escribir(salida,"");
        }
        if (suc != null)
        {
        	SalidaArchivo.escribir(salida,suc.getBanca());
        }
        else
        {
        	SalidaArchivo.escribir(salida,"");
        }
        if (suc != null)
        {
        	SalidaArchivo.escribir(salida,suc.getTerritorial());
        }
        else
        {
        	SalidaArchivo.escribir(salida,"");
        }
        
        // Se debe consultar la persona a traves constructor
        // Consultar persona con identificacion del constructor y traer los telefonos 
        PersonasDTO persona = new PersonasDTO();
        // The person is looked up with the full, unsplit constructor code, using the same value
        // that was split into three columns above.
        persona.setIdentificacionAltamira(registro.getString("CONS_CODIGO"));
        try 
        {
            // Only NumberFormatException is caught here; it fills four blanks for the legal
            // representative, landline, mobile and address columns. Any other exception propagates
            // out of this method.
            persona = PersonasDAO.BuscarXIdentificacion(mq, persona);
            
            // Each missing name part becomes a single space, so the parts are always joined by
            // spaces even when some are absent.
            SalidaArchivo.escribir(salida, new StringBuffer(String.valueOf(persona.getNombresRL()!=null?persona.getNombresRL():" ")).append(" ")
            		.append(persona.getPrimerApellidoRL()!=null? persona.getPrimerApellidoRL():" ").append(" ")
            		.append(persona.getSegundoApellidoRL()!=null? persona.getSegundoApellidoRL():" ").toString());
            
            // If reading the phones or the address fails, three blanks are written in place of
            // those columns.
            try
            {
                SalidaArchivo.escribir(salida,getTelefono(persona,"F"));
                SalidaArchivo.escribir(salida,getTelefono(persona,"C"));
                SalidaArchivo.escribir(salida,persona.getDireccion());
            }
            catch (Exception e)
            {
                SalidaArchivo.escribir(salida,"");
                SalidaArchivo.escribir(salida,"");
                SalidaArchivo.escribir(salida,"");
            }
        }
        catch(NumberFormatException nfe)
        {
            SalidaArchivo.escribir(salida, "");
            SalidaArchivo.escribir(salida, "");
            SalidaArchivo.escribir(salida, "");
            SalidaArchivo.escribir(salida, "");
        }            
        
        // Contacts are read through the ConexionBD's own connection, not through the no-commit
        // connection used for the DAOs.
        Object[] contactos = getContactos(registro.getInt("PRO_CODIGO"),db);
        
        Object[] datos;
        
        // Slot 1 is only checked when slot 0 is set. getContactos fills slots in order, so a
        // second contact never exists without a first.
        if (contactos[0] != null)
        {
            datos = (Object[])contactos[0];
            SalidaArchivo.escribir(salida,(String)datos[0]);
            SalidaArchivo.escribir(salida,(String)datos[1]);
            SalidaArchivo.escribir(salida,(String)datos[2]);
            
            if (contactos[1] != null)
            {
                datos = (Object[])contactos[1];
                SalidaArchivo.escribir(salida,(String)datos[0]);
                SalidaArchivo.escribir(salida,(String)datos[1]);
                SalidaArchivo.escribir(salida,(String)datos[2]);
            }
            else
            {
                SalidaArchivo.escribir(salida,"");
                SalidaArchivo.escribir(salida,"");
                SalidaArchivo.escribir(salida,"");
            }
            
           
          
        }
        else
        {
            // Six blanks stand for name, phone and email of both contacts.
            SalidaArchivo.escribir(salida, "");
            SalidaArchivo.escribir(salida, "");
            SalidaArchivo.escribir(salida, "");
            SalidaArchivo.escribir(salida, "");
            SalidaArchivo.escribir(salida, "");
            SalidaArchivo.escribir(salida, "");
        }
        
        
        // Ends the project's line, whichever lookups failed or were left blank above.
        SalidaArchivo.saltoLinea(salida);
       
        
    }
    
    /**
     * Inicia el thread del proceso.
     * 
     * @param estado
     */
    public void process(TaskStatus estado) throws IOException, IllegalStateException, NamingException
    {
        /* Obtener Conexion Base de Datos */
        conn = new ConexionBD();

        // Running the report on its own thread lets process return at once. conn is assigned just
        // before start, so the thread sees it.
        Thread t = new Thread(this);
        t.start();
    }
    
    
    /**
     * Obtiene el telefono (C o F)
     * 
     * @param persona
     * 
     * @return
     */
    private String getTelefono(PersonasDTO persona ,String tipo)
    {
        // Scans phone slots 1, 2 and 3 in order and returns the first that matches. For "C" a
        // match is type "6"; for any other tipo it is a non-null type other than "6". For example,
        // with tipoTel1 "6" and tipoTel2 "1", "C" returns telefono1 and "F" returns telefono2.
        // Returns "" when no slot matches, and a slot's own value, which may be null, when one
        // does.
        String resultado = "";
        
        if(tipo.equals("C"))
        {
            if(persona.getTipoTel1() != null && persona.getTipoTel1().equals("6"))
            {
                //Celular
                return persona.getTelefono1();
            }
            
            if(persona.getTipoTel2() != null && persona.getTipoTel2().equals("6"))
            {
                //Celular
                return persona.getTelefono2();
            }
            
            if(persona.getTipoTel3() != null && persona.getTipoTel3().equals("6"))
            {
                //Celular
                return persona.getTelefono3();
            } 
        }
        else
            
        {
            //Fijo
            if(persona.getTipoTel1() != null && !persona.getTipoTel1().equals("6"))
            {
                //Fijo
                return persona.getTelefono1();
            }
            
            if(persona.getTipoTel2() != null && !persona.getTipoTel2().equals("6"))
            {
                //Fijo
                return persona.getTelefono2();
            }
            
            if(persona.getTipoTel3() != null && !persona.getTipoTel3().equals("6"))
            {
                //Fijo
                return persona.getTelefono3();
            } 
        }
        
        return resultado;
    }
    
    /**
     * Obtiene todos los contactos con su detalle telefonico y de correo
     * 
     * @param codigoProyecto
     * @param db
     * @return
     * @throws SQLException
     */
    private Object[] getContactos(int codigoProyecto, ConexionBD db) throws SQLException
    {
        //Tendra arreglos de informacion con este formato
        /*
         * Contacto, Telefono, Correo
         */
        Object[] resultados = new Object[2];
        
        // At most two rows are returned, which keeps the index i within the two-slot array below.
        String consulta = "SELECT CON_CODIGO, CON_NOMBRE FROM CONTACTO WHERE CON_PRO_CODIGO = ? AND ROWNUM <= 2 ORDER BY CON_CODIGO ASC";
        PreparedStatement ps = db.getConexion().prepareStatement(consulta);
        ps.setInt(1,codigoProyecto);
        ResultSet rs = ps.executeQuery();
        
        int i=0;
        
        while (rs.next())
        {
            // Each entry is {name, phone, email}: the contact's first "T" detail and first "E"
            // detail, each fetched with its own query. This matches the Contacto, Telefono and
            // Email columns.
            resultados[i] = new Object[]{rs.getString("CON_NOMBRE"),getDetalleContacto(codigoProyecto,rs.getInt("CON_CODIGO"),"T",db),getDetalleContacto(codigoProyecto,rs.getInt("CON_CODIGO"),"E",db)};
            
            i++;
        }
        rs.close();
        ps.close();
        
        // Unused slots remain null, and procesaRegistro writes blanks for them.
        return resultados;
    }
    
    /**
     * Obtiene el detalle del contacto solicitado
     * 
     * @param codigoProyecto
     * @param codigoContacto
     * @param tipo
     * @param db
     * @return
     */
    private String getDetalleContacto(int codigoProyecto, int codigoContacto, String tipo, ConexionBD db) throws SQLException
    {   
        // Returns "" when the contact has no detail of the requested type. When several exist,
        // ROWNUM = 1 keeps only one of them.
        String datos = "";
                
        String consulta = "SELECT DETC_DETALLE FROM DETCONTACTO WHERE DECT_PRO_CODIGO = ? AND DETC_CON_CODIGO = ? AND DETC_TIPO = ? AND ROWNUM = 1";
        PreparedStatement ps = db.getConexion().prepareStatement(consulta);
        ps.setInt(1, codigoProyecto);
        ps.setInt(2, codigoContacto);
        ps.setString(3, tipo);
        ResultSet rs = ps.executeQuery();
        
        
        if (rs.next())
        {
            datos = rs.getString("DETC_DETALLE");
        }
        rs.close();
        ps.close();
        
        return datos;
    }
}
