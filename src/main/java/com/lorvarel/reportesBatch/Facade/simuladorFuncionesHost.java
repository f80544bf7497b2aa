/*
 * Looks up loans, disbursements, extensions, branches, guarantees, properties and people in Oracle
 * tables over JDBC and copies the first matching row onto the DTO it was given, in the shape the
 * existing comments tie to the host's frames. Every SQL text is a static string, and amounts go
 * through importe so they carry two decimals. Most methods prepare one statement, bind keys taken
 * from the DTO, leave fields untouched when no row comes back and return the same DTO. On failure
 * they close their statement and result set and rethrow; eliminarAntiguos and BuscarInmueble
 * instead log or print the error and return normally. Some methods depend on others having run
 * first: sucursal reads the office that deudaActual stores. insertoReporte records each report
 * file path, and eliminarAntiguos later deletes files old enough for their indicator.
 */
package com.lorvarel.reportesBatch.Facade;

import com.lorvarel.dto.DatosPrestamoDTO;
import com.lorvarel.mq.ErrorTransaccionException;
import com.lorvarel.mq.dto.DesembolsoDTO;
import com.lorvarel.mq.dto.GarantiaDTO;
import com.lorvarel.mq.dto.InmuebleDTO;
import com.lorvarel.mq.dto.PersonasDTO;
import com.lorvarel.mq.dto.PrestamoDTO;
import com.lorvarel.mq.dto.ProrrogasDTO;
import com.lorvarel.mq.dto.SucursalDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.utilidades.Log;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;

/**
 * Holds no instance state: every field and method is static, and the caller owns and closes the
 * Connection passed in.
 */
public class simuladorFuncionesHost {
	/**
	 * Zero with scale 0, used as the default amount when no row is found; BigDecimal is immutable,
	 * so one instance serves every default.
	 */
	private final static BigDecimal iniciaBig = new BigDecimal(0.0);

	/**
	 * An amount as the host's frames carry it, with two decimals: the database hands a NUMBER
	 * back without its trailing zeros, and the callers divide at the dividend's scale.
	 */
	private static BigDecimal importe(ResultSet rs, int columna) throws SQLException {
		BigDecimal valor = rs.getBigDecimal(columna);
		// Rounds half up to scale 2, so 1500 becomes 1500.00 and 12.345 becomes 12.35; a SQL NULL
		// stays null and callers must handle it.
		return valor != null ? valor.setScale(2, BigDecimal.ROUND_HALF_UP) : null;
	}

	/**
	 * Person row keyed by the three identification parts; BuscarXIdentificacion reads its 21
	 * columns by position, so new columns must go at the end or the index walk there shifts.
	 */
	private final static String sentenciaXIdentificacion = 
		"SELECT " +
		"PER_CODIDENT, " +
		"  PER_CLAIDENT, " +
		"  PER_DIGIDENT, " +
		"  PER_NOMBRE, " +
		"  PER_PRIAPE, " +
		"  PER_SEGAPE, " +
		"  PER_PESIGLA, " +
		"  PER_PENCODR, " +
		"  PER_PENCLAR, " +
		"  PER_PENDIGR, " +
		"  PER_PEAPE1R, " +
		"  PER_PEAPE2R, " +
		"  PER_PEANOMR, " +
		"  PER_FENACIM, " +
		"  PER_DIRECCION, " +
		"  PER_NUMTEL1, " +
		"  PER_NUMTEL2, " +
		"  PER_NUMTEL3, " +
		"  PER_TIPTEL1, " +
		"  PER_TIPTEL2, " +
		"  PER_TIPTEL3 " +
		"FROM DUGDCON6 " +
		"WHERE PER_CODIDENT=? " +
		"AND PER_CLAIDENT  =? " +
		"AND PER_DIGIDENT  =?";
	
	
	/**
	 * Real balance and granted amount summed over a project's rows of one credit type; filtering
	 * on TIPCRED and grouping by it yields at most one row.
	 */
	private static String sentencia =
		"SELECT " +
		"SUM(salreal) AS saldoreal, " +
		"SUM(impcon) AS importe " +
		"FROM DUGDCON1 " +
		"WHERE CODMPC=? " +
		"AND TIPCRED =? " +
		"GROUP BY TIPCRED ";
	/**
	 * Due date and CODDSM of the project's row with the lowest CODDSM for the type; the subquery
	 * repeats the project and type, so four parameters are bound.
	 */
	private static String setencia1 =
		"SELECT fevencin, " +
		"  coddsm " +
		"FROM DUGDCON1 " +
		"WHERE CODMPC=? " +
		"AND TIPCRED =? " +
		"AND coddsm  = " +
		"  (SELECT MIN(coddsm) FROM DUGDCON1 WHERE CODMPC=? AND TIPCRED=? " +
		"  )";
	/**
	 * Same lowest-CODDSM row as setencia1, but returns ENTIOFI and CUENTA, which numeroPrestamo
	 * concatenates into a loan number.
	 */
	private static String primerPorTipo =
		"SELECT entiofi,cuenta " +
		"FROM DUGDCON1 " +
		"WHERE CODMPC=? " +
		"AND TIPCRED =? " +
		"AND coddsm  = " +
		"  (SELECT MIN(coddsm) FROM DUGDCON1 WHERE CODMPC=? AND TIPCRED=? " +
		"  )";
	/**
	 * Branch, banca, territorial and zona for one office code; sucursal binds it as a String.
	 */
	private static String sentencia2 =
		"SELECT oficina, banca, territorial, zona FROM DUGDCON5 WHERE oficina=?";
	/**
	 * Total current debt, the sum of seven capital, interest, default and cost columns, per
	 * ENTIOFI for a project and type. SUBSTR takes up to eight characters from the fifth character
	 * of ENTIOFI as the managing office.
	 */
	private static String sentencia3 =
		"SELECT SUM(CAPITAL_VENC+ INTCORR_VENC+ CAPITAL_NOVENC+ INTCORR_NOVENC+ MORAREC_VENC+ MORASAL_VENC+ GASTOS_VENC) AS deudaActual,   SUBSTR(ENTIOFI,5,8) AS oficina,   CODMPC "
	  + "FROM DUGDCON1 "
	  + "WHERE CODMPC=? "
	  + "AND TIPCRED =? "
	  + "GROUP BY TIPCRED,   ENTIOFI,   CODMPC ";
	
	/**
	 * Sale status and parent account of one property, keyed by project and the padded property key
	 * built by buscar(InmuebleDTO).
	 */
	private static String sentenciaInmueble = 
		"SELECT   " +
		"INM2_INDESTVEN, " +
		"  INM2_ENTIOFI_CUENTA_MAE " +
		"FROM DUGDCON2 " +
		"WHERE INM2_CODMPC=? " +
		"AND INM2_NUM_INMU=?";

	/**
	 * Joins the project's row with CODDSM 1 to DUGDCON5 on the office cut from ENTIOFI, so the
	 * branch data is that of the first disbursement.
	 */
	private static String sentencia4 =
        "SELECT SUBSTR(ENTIOFI,5,8)AS ofic, " +
        "  oficina, " +
        "  banca, " +
        "  territorial, " +
        "  zona " +
        "FROM DUGDCON1, " +
        "  dugdcon5 " +
        "WHERE CODMPC =? " +
        "AND dugdcon1.coddsm    =1 " +
        "AND SUBSTR(ENTIOFI,5,8)=oficina";
	
	/**
	 * Same query text as sentencia2; datosAdicionales binds the office as an int.
	 */
	private static String sentenciaAdicionales =
		"SELECT oficina, " +
		"  banca, " +
		"  territorial, " +
		"  zona " +
		"FROM DUGDCON5 " +
		"WHERE oficina=? ";

	/**
	 * Every ENTIOFI, CUENTA and TIPCRED of a project ordered by CODDSM; prestamoPuntual picks one
	 * row by its position in this order.
	 */
	private static String sentenciaPuntual =
		"SELECT entiofi,cuenta, TIPCRED FROM DUGDCON1 WHERE CODMPC=? ORDER BY CODDSM";
	
	/**
	 * Full loan row keyed by ENTIOFI and CUENTA; Prestamo reads it mostly by position (1 ENTIOFI
	 * ... 45 TIPCRED, 46 ofic, 47 to 50 PROVISION_I and the three ABONO columns), so the column
	 * order must stay as written.
	 */
	private static String sentenciaPrestamo = 
		"SELECT ENTIOFI, " +
		"  CUENTA, " +
		"  DESCFZA, " +
		"  TIPOAPLI, " +
		"  PROVISION_K, " +
		"  TASAEFE, " +
		"  CAPITAL_VENC, " +
		"  INTCORR_VENC, " +
		"  CAPITAL_NOVENC, " +
		"  INTCORR_NOVENC, " +
		"  MORAREC_VENC, " +
		"  MORASAL_VENC, " +
		"  GASTOS_VENC, " +
		"  IMPCON, " +
		"  TOT_DEUDA_VEN, " +
		"  SALREAL, " +
		"  ACUIMPA, " +
		"  SALTEOR, " +
		"  IND_UVR, " +
		"  FEPROLIQ, " +
		"  FEFORMA, " +
		"  FECAPROBA, " +
		"  FESOLIC, " +
		"  FEULIQ, " +
		"  FESITOB, " +
		"  FEVENCIN, " +
		"  FECSIT, " +
		"  SITPRES, " +
		"  SITDEUOB, " +
		"  DIAS, " +
		"  ENOTIT, " +
		"  NUMPRG, " +
		"  PRO1, " +
		"  PRO2, " +
		"  PRO3, " +
		"  PRO4, " +
		"  PRO5, " +
		"  PRO6, " +
		"  PRO7, " +
		"  PRO8, " +
		"  PRO9, " +
		"  PRO10, " +
		"  CODMPC, " +
		"  CODDSM, " +
		"  TIPCRED, SUBSTR(ENTIOFI,5,8)AS ofic, PROVISION_I,  ABONOCAPITAL,  ABONOINTERES,  ABONOMORA  " +
		"FROM DUGDCON1 " +
		"WHERE ENTIOFI=? " +
		"AND CUENTA   =? ";
	/**
	 * Granted amount, dates and status from DUGDCON4 for one loan; Prestamo0 reads these by column
	 * name.
	 */
	private static String sentenciaPrestamo0 =
		"SELECT  " +
		"  INMU_IMPCON, " +
		"  INMU_FEFORMA, " +
		"  INMU_FECAPROBA, " +
		"  INMU_FESOLIC, " +
		"  INMU_SITPRES  " +
		"FROM DUGDCON4 " +
		"WHERE INMU_ENTIOFI=?  " +
		"AND INMU_CUENTA   =? ";
	
	
	/**
	 * Disbursement request joined with its loan row. Column 4 is the granted amount minus the
	 * amount requested, which buscarDesembolso stores as the pending requested value.
	 */
	private static String sentenciaBuscarDesembolso =
		"SELECT entiofi, " +
		"  cuenta, " +
		"  IMPCON, " +
		"  (IMPCON-SOLD_SOLICITADO), " +
		"  SOLD_SOLICITADO, " +
		"  FESOLIC, " +
		"  FECAPROBA, " +
		"  sold_vigautori, " +
		"  TIPCRED, " +
		"  CODMPC, " +
		"  SOLD_OBSERVA " +
		"FROM DUGDCON1 , " +
		"  SOLDESEM " +
		"WHERE SOLD_PRO_CODIGO=? " +
		"AND CODDSM =? " +
		"AND CODMPC =? " +
		"AND SOLD_CODIGO      =? ";

	/**
	 * Number of loan rows belonging to a project.
	 */
	private static String sentenciaVinculados = 
		"SELECT count(CODMPC) FROM DUGDCON1 where codmpc=?";

	private static String sentenciaVinculadosTodos = 
		"SELECT count(CODMPC) FROM DUGDCON1 where codmpc=?";

	/**
	 * Ten sums over all loan rows of a project, grouped by project, so a project with no rows
	 * returns no row at all.
	 */
	private static String sentenciaTotales=
		"SELECT SUM(CAPITAL_VENC), " +
		"  SUM(INTCORR_VENC), " +
		"  SUM(CAPITAL_NOVENC), " +
		"  SUM(INTCORR_NOVENC), " +
		"  SUM(MORAREC_VENC), " +
		"  SUM(MORASAL_VENC), " +
		"  SUM(GASTOS_VENC), " +
		"  SUM(ABONOCAPITAL), " +
		"  SUM(ABONOINTERES), " +
		"  SUM(ABONOMORA) " +
		"FROM DUGDCON1 " +
		"WHERE codmpc=? " +
		"GROUP BY codmpc";
	
	/**
	 * Extension count and the ten extension dates of one loan.
	 */
	private static String sentenciaProrratas=	
		"SELECT NUMPRG, " +
		"  PRO1, " +
		"  PRO2, " +
		"  PRO3, " +
		"  PRO4, " +
		"  PRO5, " +
		"  PRO6, " +
		"  PRO7, " +
		"  PRO8, " +
		"  PRO9, " +
		"  PRO10 " +
		"FROM DUGDCON1 " +
		"WHERE ENTIOFI=? " +
		"AND CUENTA   =? ";
	
	/**
	 * Guarantee row for a project whose GAR_PRINCIPAL matches the second parameter;
	 * getDatosGarPrincipal passes "V".
	 */
	private static String sentenciaGarPrin =
		"SELECT GAR_CODMPC, " +
		"  GAR_ENTIOFI_CUENTA_GRB, " +
		"  GAR_PRINCIPAL, " +
		"  GAR_CODGAR, " +
		"  GAR_MATRICULA, " +
		"  GAR_VALOR, " +
		"  GAR_VALCONS, " +
		"  GAR_FECAVALUO, " +
		"  GAR_VALAUTI, " +
		"  GAR_VALPUTI " +
		"FROM DUGDCON3 " +
		"WHERE GAR_CODMPC =? " +
		"AND GAR_PRINCIPAL=?";
	
	/**
	 * Stores the debt total, project and managing office of the first group returned for the DTO's
	 * project and type. sucursal later uses that office as its key, so this must run first.
	 */
	public static DatosPrestamoDTO deudaActual(Connection conn, Log log, DatosPrestamoDTO desembolso)throws SQLException, IOException, Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		try
		{
			ps = conn.prepareStatement(getSentencia3());
			ps.setInt(1, desembolso.getProyecto());
			ps.setString(2, desembolso.getTipo());
			
			rs = ps.executeQuery();
			
			// The query groups by ENTIOFI too, so a project spread over several offices returns
			// several rows; only the first one read is kept.
			if(rs.next())
			{
				desembolso.setTotal(importe(rs, 1));
				desembolso.setProyecto(rs.getInt(3));
				desembolso.setOfiGestora(rs.getString(2));
			}
			
			rs.close();
			ps.close();
			
			return desembolso;
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}
	}
	
	
	/**
	 * Sets PrestamosVinculados to the number of DUGDCON1 rows for the project; a COUNT always
	 * returns one row, so a project without rows gets 0.
	 */
	public static PrestamoDTO cuentaVinculados(Connection mq, PrestamoDTO pres) throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		try
		{
			ps = mq.prepareStatement(sentenciaVinculados);
			ps.setInt(1, pres.getCodigoProyecto());
			
			rs = ps.executeQuery();
			
			if(rs.next())
			{
				pres.setPrestamosVinculados(rs.getInt(1));
			}
			
			rs.close();
			ps.close();
			return pres;
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}

	}
	
	/**
	 * Fills SalReal and Importe from the summed query; with no matching rows both keep their
	 * previous values.
	 */
	public static DatosPrestamoDTO saldoReal(Connection conn, Log log, DatosPrestamoDTO desembolso)throws SQLException, IOException, Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		try
		{
			ps = conn.prepareStatement(getSentencia());
			ps.setInt(1, desembolso.getProyecto());
			ps.setString(2, desembolso.getTipo());
			
			rs = ps.executeQuery();
			
			if(rs.next())
			{
				desembolso.setSalReal(importe(rs, 1));
				desembolso.setImporte(importe(rs, 2));
			}
			
			rs.close();
			ps.close();
			
			return desembolso;
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}
	}
	
	
	/**
	 * Stores as text the due date of the project's lowest-CODDSM row for the type.
	 */
	public static DatosPrestamoDTO fechaVencimiento(Connection conn, Log log, DatosPrestamoDTO desembolso)throws SQLException, IOException, Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		try
		{
			ps = conn.prepareStatement(getSetencia1());
			ps.setInt(1, desembolso.getProyecto());
			ps.setString(2, desembolso.getTipo());
			ps.setInt(3, desembolso.getProyecto());
			ps.setString(4, desembolso.getTipo());
			
			rs = ps.executeQuery();
			
			if(rs.next())
			{
				// java.sql.Date prints as yyyy-mm-dd, and appending a null date to the
				// StringBuffer yields the text "null".
				desembolso.setFechaVencimiento(new StringBuffer().append(rs.getDate(1)).toString());
			}
			
			rs.close();
			ps.close();
			
			return desembolso;
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}
	}
	
	/**
	 * Picks the loan at 1-based position IndicePuntual in the project's CODDSM order and stores
	 * its ENTIOFI+CUENTA and the first character of TIPCRED.
	 */
	public static PrestamoDTO prestamoPuntual(Connection conn, PrestamoDTO press)throws SQLException, IOException, Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		int indi=0;
		try
		{		
			ps = conn.prepareStatement(getSentenciaPuntual());
			ps.setInt(1, press.getCodigoProyecto());
			
			rs = ps.executeQuery();
			
			// Trace with IndicePuntual 2: row 1 raises indi to 1; row 2 raises it to 2 and is
			// stored; row 3 sees indi equal to 2 and stops. With 0 the loop stops on the first
			// row, and a position past the last row stores nothing.
			while(rs.next()) 
			{
					if(indi==press.getIndicePuntual())
					{
						break;
					}
					indi++;
					if(indi==press.getIndicePuntual())
					{
						press.setNumero(rs.getString(1).concat(rs.getString(2)));
						if(rs.getString(3)!=null)
						{
							press.setTipoCredito(rs.getString(3).charAt(0));
						}
					}
		    }
			
			rs.close();
			ps.close();
			
			return press;
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}
	}
	
	/**
	 * Copies the loan row for the 18-character number onto pre; any other length returns pre
	 * untouched and runs no query.
	 */
	public static PrestamoDTO Prestamo(Connection conn, PrestamoDTO pre)throws SQLException, IOException, Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;		
		String fecha=null;
		
		try
		{		
			// The number splits as 8 characters of ENTIOFI followed by 10 of CUENTA, matching how
			// numeroPrestamo and buscarDesembolso concatenate them.
			if (pre.getNumero().length() == 18 )
			{
				ps= conn.prepareStatement(sentenciaPrestamo);
				ps.setString(1,pre.getNumero().substring(0,8));
				ps.setString(2,pre.getNumero().substring(8,18));
				rs = ps.executeQuery();
				if(rs.next())
				{
					
					// IND_UVR and SITPRES must be non-empty and FEPROLIQ must have at least 10
					// characters. Otherwise charAt or substring throws, and the catch closes
					// resources and rethrows.
					pre.setUvr(rs.getString(19).charAt(0));
					pre.setTasaEA(rs.getDouble(6));
					pre.setFechaProxLiquidacion(rs.getString(20).substring(0,10));
					pre.setCapitalVenciodo(importe(rs, 7));
					pre.setCapitalNoVencido(importe(rs, 9));
					pre.setInteresCorrienteVenciodo(importe(rs, 8));
					pre.setInteresCorrientesNoVencido(importe(rs, 10));
					pre.setMoraSobreRecibos(importe(rs, 11));
					pre.setMoraSobresaldos(importe(rs, 12));
					pre.setGastos(importe(rs, 13));
					pre.setEstado(rs.getString("SITPRES").charAt(0));
					fecha=rs.getString(26);
					// Date rule used for every date below: only text longer than ten characters is
					// kept, cut to its first ten (yyyy-MM-dd of a yyyy-MM-dd hh:mm:ss value); null
					// or shorter text becomes the fixed default.
					if(fecha!=null && fecha.length()>10)
					{
						fecha=fecha.substring(0,10);
					}
					else
					{
						fecha="0001-01-01";
					}
					pre.setFechaVencimiento(fecha);
					pre.setDiasMora(rs.getInt(30));
					
					fecha=rs.getString(21);
					if(fecha!=null && fecha.length()>10)
					{
						fecha=fecha.substring(0,10);
					}
					else
					{
						fecha="0001-01-01";
					}
					pre.setFechaFormalizacion(fecha);

					pre.setImporteConcedido(importe(rs, 14));
					pre.setTotalDeudaVencida(importe(rs, 15));
					
					fecha=rs.getString(22);
					if(fecha!=null && fecha.length()>10)
					{
						fecha=fecha.substring(0,10);
					}
					else
					{
						fecha="0001-01-01";
					}
					pre.setFechaAprobacion(fecha);
					
					fecha=rs.getString(23);
					if(fecha!=null && fecha.length()>10)
					{
						fecha=fecha.substring(0,10);
					}
					else
					{
						fecha="0001-01-01";
					}
					pre.setFechaSolicitud(fecha);
					fecha=rs.getString(24);
					if(fecha!=null && fecha.length()>10)
					{
						fecha=fecha.substring(0,10);
					}
					else
					{
						fecha="0001-01-01";
					}
					pre.setFechaUltimaLiquidacion(fecha);
					pre.setFuerzaVentas(rs.getString(3));
					pre.setSaldoReal(importe(rs, 16));
					fecha=rs.getString(25);
					if(fecha!=null && fecha.length()>10)
					{
						fecha=fecha.substring(0,10);
					}
					else
					{
						fecha="0001-01-01";
					}
					pre.setFechaSituacionObjetiva(fecha);
					// Column 46 is the office cut from ENTIOFI, read as an int, so it must hold
					// digits only.
					pre.setOficinaGestora(rs.getInt(46));
					fecha=rs.getString(27);
					if(fecha!=null && fecha.length()>10)
					{
						fecha=fecha.substring(0,10);
					}
					else
					{
						fecha="0001-01-01";
					}
					pre.setFechaEstado(fecha);
					pre.setAcumuladoImpago(importe(rs, 17));
					pre.setSaldoTeorico(importe(rs, 18));
					pre.setProvisionCapital(importe(rs, 5));
					pre.setProvisionIntereses(importe(rs, 47));
					pre.setAbonoCapital(importe(rs, 48));
					pre.setAbonoInteres(importe(rs, 49));
					pre.setAbonoMora(importe(rs, 50));
					// This column and the next date both read column 24 (FEULIQ), so FechaHipo and
					// FechAvaluo always equal FechaUltimaLiquidacion.
					fecha=rs.getString(24);
					if(fecha!=null && fecha.length()>10)
					{
						fecha=fecha.substring(0,10);
					}
					else
					{
						fecha="0001-01-01";
					}
					pre.setFechaHipo(fecha);
					fecha=rs.getString(24);
					if(fecha!=null && fecha.length()>10)
					{
						fecha=fecha.substring(0,10);
					}
					else
					{
						fecha="0001-01-01";
					}
					pre.setFechAvaluo(fecha);
					// NUMPRG, PRO1..PRO10 (same date rule) and SITDEUOB, the rating read by
					// getCalCarteraTexto, as the host's frames "016" and "018" hand them on.
					pre.setNumeroProrrogas(rs.getInt(32));
					String prorrogas[] = new String[10];
					for (int i = 0; i < 10; i++)
						prorrogas[i] = (rs.getString(33 + i) != null && rs.getString(33 + i).length() > 10) ? rs.getString(33 + i).substring(0, 10) : "0001-01-01";
					pre.setProrrogas(prorrogas);
					pre.setCalCartera2(rs.getString(29) == null ? "" : rs.getString(29).trim());
				}
				else
				{
					//iniciando datos
					pre.setUvr(' ');
					// With no row, amounts become zero, dates the fixed default, codes blank and
					// the rate 32.00; NumeroProrrogas, Prorrogas and CalCartera2 keep whatever pre
					// already held.
					pre.setTasaEA(32.00);
					pre.setFechaProxLiquidacion("");
					pre.setCapitalVenciodo(iniciaBig);
					pre.setCapitalNoVencido(iniciaBig);
					pre.setInteresCorrienteVenciodo(iniciaBig);
					pre.setInteresCorrientesNoVencido(iniciaBig);
					pre.setMoraSobreRecibos(iniciaBig);
					pre.setMoraSobresaldos(iniciaBig);
					pre.setGastos(iniciaBig);
					pre.setEstado(' ');
					fecha="0001-01-01";
					pre.setFechaVencimiento(fecha);
					pre.setDiasMora(0);
					pre.setFechaFormalizacion(fecha);
					pre.setImporteConcedido(iniciaBig);
					pre.setTotalDeudaVencida(iniciaBig);
					pre.setFechaAprobacion(fecha);
					pre.setFechaSolicitud(fecha);
					pre.setFechaUltimaLiquidacion(fecha);
					pre.setFuerzaVentas("");
					pre.setSaldoReal(iniciaBig);
					pre.setFechaSituacionObjetiva(fecha);
					pre.setOficinaGestora(0);
					pre.setFechaEstado(fecha);
					pre.setAcumuladoImpago(iniciaBig);
					pre.setSaldoTeorico(iniciaBig);
					pre.setProvisionCapital(iniciaBig);
					pre.setProvisionIntereses(iniciaBig);
					pre.setAbonoCapital(iniciaBig);
					pre.setAbonoInteres(iniciaBig);
					pre.setAbonoMora(iniciaBig);
				}
				rs.close();
				ps.close();
				}
			return pre;
		}

		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}

	}

	/**
	 * Overwrites status, formalization date, granted amount and request date of pre from DUGDCON4
	 * for the same 18-character split; other lengths leave pre as it is.
	 */
	public static PrestamoDTO Prestamo0(Connection conn, PrestamoDTO pre)throws SQLException, IOException, Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;		
		String fecha=null;
		
		try
		{		
			if (pre.getNumero().length() == 18 )
			{
				ps= conn.prepareStatement(sentenciaPrestamo0);
				ps.setString(1,pre.getNumero().substring(0,8));
				ps.setString(2,pre.getNumero().substring(8,18));
				rs = ps.executeQuery();
				if(rs.next())
				{
					pre.setEstado(rs.getString("INMU_SITPRES").charAt(0));
					
					fecha=rs.getString("INMU_FEFORMA");
					if(fecha!=null && fecha.length()>10)
					{
						fecha=fecha.substring(0,10);
					}
					else
					{
						fecha="0001-01-01";
					}
					pre.setFechaFormalizacion(fecha);
					// importe takes a column index, so findColumn turns the name into its
					// position.
					pre.setImporteConcedido(importe(rs, rs.findColumn("INMU_IMPCON")));

					fecha=rs.getString("INMU_FESOLIC");
					if(fecha!=null && fecha.length()>10)
					{
						fecha=fecha.substring(0,10);
					}
					else
					{
						fecha="0001-01-01";
					}
					pre.setFechaSolicitud(fecha);
				}
				else
				{
					//iniciando datos
					pre.setEstado(' ');
					fecha="0001-01-01";
					pre.setFechaFormalizacion(fecha);
					pre.setImporteConcedido(iniciaBig);
					pre.setFechaSolicitud(fecha);
					
				}
				rs.close();
				ps.close();
				}
			return pre;
		}

		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}

	}
	/**
	 * Returns a new SucursalDTO for the office that deudaActual stored; without a match its fields
	 * keep the DTO's defaults.
	 */
	public static SucursalDTO sucursal(Connection conn, Log log, DatosPrestamoDTO desembolso)throws SQLException, IOException, Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;		
		SucursalDTO sucursal = new SucursalDTO();
		
		try
		{
			ps = conn.prepareStatement(getSentencia2());
			ps.setString(1, desembolso.getOfiGestora());
			
			rs = ps.executeQuery();
			
			if(rs.next())
			{
				sucursal.setNumero(rs.getInt(1));
				sucursal.setBanca(rs.getString(2));
				sucursal.setTerritorial(rs.getString(3));
				sucursal.setZona(rs.getString(4));
			}
			
			rs.close();
			ps.close();
			
			return sucursal;
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}
	}
	
	/**
	 * Looks up suc's branch number and returns a new object rather than suc, so a miss returns an
	 * empty DTO and the caller's suc is left unchanged.
	 */
	public static SucursalDTO datosAdicionales(Connection conn, SucursalDTO suc)throws SQLException, IOException, Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;		
		SucursalDTO sucursal = new SucursalDTO();
		
		try
		{
			ps= conn.prepareStatement(sentenciaAdicionales);
			ps.setInt(1,suc.getNumero());
			rs= ps.executeQuery();
			
			if(rs.next())
			{
				sucursal.setNumero(rs.getInt(1));
				sucursal.setBanca(rs.getString(2));
				sucursal.setTerritorial(rs.getString(3));
				sucursal.setZona(rs.getString(4));
			}
			
			rs.close();
			ps.close();
			return sucursal;
		
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}

	}
	
	/**
	 * Branch data of the project's first disbursement; all four fields come from DUGDCON5.
	 */
	public static SucursalDTO sucursalPrimerDesembolso(Connection conn, Log log, int codpro)throws SQLException, IOException, Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;			
		SucursalDTO sucursal = new SucursalDTO();
		
		try
		{
			ps = conn.prepareStatement(getSentencia4());
			ps.setInt(1, codpro);
			
			rs = ps.executeQuery();
			
			if(rs.next())
			{
				// Column 1, the cut office, only serves the join and is skipped here.
				sucursal.setNumero(rs.getInt(2));
				sucursal.setBanca(rs.getString(3));
				sucursal.setTerritorial(rs.getString(4));
				sucursal.setZona(rs.getString(5));
			}
			
			rs.close();
			ps.close();
			
			return sucursal;
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}
	}
	
	public static String getSentencia() {
		return sentencia;
	}
	
	public static String getSentencia2() {
		return sentencia2;
	}
	
	public static String getSentencia3() {
		return sentencia3;
	}
	
	public static String getSetencia1() {
		return setencia1;
	}
	
	public static String getSentencia4(){
		return sentencia4;	
	}
	
	public static String getSentenciaPuntual(){
		return sentenciaPuntual;	
	}
	
	// *******************************************************************************
	// Funciones para el resumen del desembolso
	// *******************************************************************************
	public static DesembolsoDTO numeroPrestamo(Connection conn, DesembolsoDTO desem)throws SQLException, IOException, Exception
	{
		// Stores the number of the project's lowest-CODDSM loan of the given type. A missing row
		// throws ErrorTransaccionException, which the catch below closes over and rethrows.
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		try
		{		
			ps = conn.prepareStatement(primerPorTipo);
			ps.setInt(1, desem.getCodigoProyecto());
			// The type is turned into text through StringBuffer so it binds against TIPCRED as a
			// String.
			ps.setString(2, new StringBuffer().append(desem.getTipo()).toString());
			ps.setInt(3, desem.getCodigoProyecto());
			ps.setString(4, new StringBuffer().append(desem.getTipo()).toString());
			
			rs = ps.executeQuery();
			
			if(rs.next())
			{
				desem.setPrestamo(rs.getString(1).concat(rs.getString(2)));
			}
			else
				throw new ErrorTransaccionException("NO SE ENCONTRARON DATOS");
			
			rs.close();
			ps.close();
			
			return desem;
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}
	}
	
	/**
	 * Fills the disbursement amounts, dates, validity and remarks of one request and sets
	 * IndDesembolso to 'S' when the joined row exists.
	 */
	public static DesembolsoDTO buscarDesembolso(Connection conn, DesembolsoDTO desem)throws SQLException, IOException, Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		try
		{		
			ps = conn.prepareStatement(sentenciaBuscarDesembolso);
			// Binding order: the project as int for SOLD_PRO_CODIGO, the disbursement code as text
			// for CODDSM, the project as text for CODMPC, and the code again for SOLD_CODIGO.
			ps.setInt(1, desem.getCodigoProyecto());
			ps.setString(2, new StringBuffer().append(desem.getCodigoDesembolso()).toString());
			ps.setString(3, new StringBuffer().append(desem.getCodigoProyecto()).toString());
			ps.setString(4, new StringBuffer().append(desem.getCodigoDesembolso()).toString());
			
			rs = ps.executeQuery();
			
			if(rs.next())
			{
				desem.setPrestamo(rs.getString(1).concat(rs.getString(2)));
				desem.setValorDesembolsado(importe(rs, 3));
				desem.setValorSolicitadoPend(importe(rs, 4));
				desem.setValorSolicitado(importe(rs, 5));
				desem.setFechaRadicacion(rs.getString(6));
				desem.setFechaAprobacion(rs.getString(7));
				desem.setVigencia(rs.getString(8));
				desem.setObservaciones(rs.getString(11));
				desem.setIndDesembolso('S');
			}
			else
				// like the host, 'N' when the request has no disbursement
				desem.setIndDesembolso('N');
			
			rs.close();
			ps.close();
			
			return desem;
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}
	}
	
	/**
	 * Starts the count at column PRO1; the total is added to the DTO's current NumeroProrrogas, so
	 * callers wanting a fresh count start it at zero.
	 */
	public static ProrrogasDTO numeroProrrogas(Connection conn, ProrrogasDTO pro )throws SQLException, Throwable, Exception
	{
		return numeroProrrogas(conn, pro, 1);
	}
	
	/**
	 * Suma las prorrogas de la columna PRO{i} dentro del rango de fechas y
	 * continua recursivamente hasta la columna PRO10.
	 */
	public static ProrrogasDTO numeroProrrogas(Connection conn, ProrrogasDTO pro, int i )throws SQLException, Throwable, Exception
	{
		
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		try
		{		
			// Counts PRO{i} dates between FechaInicial and FechaFinal, both inclusive and given as
			// yyyy-MM-dd text, over every loan row of every project.
			ps = conn.prepareStatement(new StringBuffer("SELECT COUNT(PRO")
									.append(i)
									.append(") ")
									.append("FROM DUGDCON1 ")
									.append("WHERE PRO")
									.append(i)
									.append(">=to_date(?, 'yyyy-MM-dd')")
									.append("AND PRO")
									.append(i)
									.append("  <=to_date(?, 'yyyy-MM-dd')")
									.toString());			
			ps.setString(1, pro.getFechaInicial());
			ps.setString(2, pro.getFechaFinal());

			rs = ps.executeQuery();			
			// COUNT always returns one row, so each of the ten columns adds its count, possibly
			// zero.
			if(rs.next())
				pro.setNumeroProrrogas( pro.getNumeroProrrogas() + rs.getInt(1));
			
			rs.close();
			ps.close();
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}
		// Recursion runs i = 1..10 and stops after PRO10; calling with i above 10 counts that
		// single column and returns.
		if( i < 10 )
		{
			i++;
			pro = numeroProrrogas(conn, pro, i);
		}
		
		return pro;
	}
	
	// *******************************************************************************
	// Inserto el objeto "reporte" en BD
	// *******************************************************************************	
	public static boolean insertoReporte(String ind, String ruta, ConexionBD con, Log log)throws Exception
    {
        // Inserts one REPORTES row with today's date, the file path and the indicator that
        // eliminarAntiguos uses to pick its age limit; returns true when the insert affected a
        // row.
        boolean creado = false;
        PreparedStatement ps = null;
        String sentencia = "INSERT INTO REPORTES (FECHA, RUTA, INDICADOR) VALUES(?,?,? )";
        
        Connection co = con.getConexion();
        try
        {
            ps = co.prepareStatement(sentencia);
            
            // java.sql.Date built from the current time; the database keeps its date part.
            ps.setDate(1,new Date(new java.util.Date().getTime()));
            ps.setString(2, ruta);
            ps.setString(3, ind);
            
            if (ps.executeUpdate() > 0)
                creado = true;
            ps.close();
            // Commits through the ConexionBD wrapper, so the insert is persisted only when that
            // commit succeeds.
            con.commit();
            return creado;
        }
        catch (SQLException e)
        {
            if(ps != null)
            	ps.close();
            log.excepcion(e);        
            throw e;
        }
        catch (Exception e)
        {
           if(ps != null)
        	   ps.close();
           log.excepcion(e);
           throw e;
        }
    }
	
	
	/**
	 * The SUMs are filtered by CodigoProyectoAltamira only, as the host's "017" is; no loan number
	 * is needed. Afterwards every amount that is still null becomes zero, whether from a SUM over
	 * nulls or a project with no loans, so callers always get non-null amounts.
	 */
	public static PrestamoDTO getTotales(Connection conn, PrestamoDTO pre)throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;	
		try
		{		
			{
				ps = conn.prepareStatement(sentenciaTotales);
				ps.setString(1, pre.getCodigoProyectoAltamira() );
				rs = ps.executeQuery();
				if(rs.next())
				{
					
					pre.setCapitalVenciodo(importe(rs, 1));
					pre.setCapitalNoVencido(importe(rs, 2));
					pre.setInteresCorrienteVenciodo(importe(rs, 3));
					pre.setInteresCorrientesNoVencido(importe(rs, 4));
					// The stored value is importe's two-decimal amount, or iniciaBig when the sum
					// is null.
					pre.setMoraSobreRecibos(importe(rs, 5) != null ? importe(rs, 5) : iniciaBig );
					pre.setMoraSobresaldos(importe(rs, 6));
					pre.setGastos(importe(rs, 7));
					pre.setAbonoCapital(importe(rs, 8));
					pre.setAbonoInteres(importe(rs, 9));
					pre.setAbonoMora(importe(rs, 10));				
				}
				rs.close();
				ps.close();
			}
			
			
			//Validando null
			if(pre.getCapitalVenciodo() == null ){pre.setCapitalVenciodo(new BigDecimal(0.0));}
			// Zeros set from here on carry scale 0, while amounts read from the row carry scale 2.
			if(pre.getCapitalNoVencido() == null ){pre.setCapitalNoVencido(new BigDecimal(0.0));}
			if(pre.getInteresCorrienteVenciodo() == null ){pre.setInteresCorrienteVenciodo(new BigDecimal(0.0));}
			if(pre.getInteresCorrientesNoVencido() == null ){pre.setInteresCorrientesNoVencido(new BigDecimal(0.0));}
			if(pre.getMoraSobreRecibos() == null ){pre.setMoraSobreRecibos(new BigDecimal(0.0));}
			if(pre.getMoraSobresaldos() == null ){pre.setMoraSobresaldos(new BigDecimal(0.0));}
			if(pre.getGastos() == null ){pre.setGastos(new BigDecimal(0.0));}
			if(pre.getAbonoCapital() == null ){pre.setAbonoCapital(new BigDecimal(0.0));}
			if(pre.getAbonoInteres() == null ){pre.setAbonoInteres(new BigDecimal(0.0));}
			if(pre.getAbonoMora() == null ){pre.setAbonoMora(new BigDecimal(0.0));}
			return pre;
		}

		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}
	}
	
	
	/**
	 * Loads the extension count and the ten extension dates of an 18-character loan number.
	 * Returns null when the loan has no row; any other number length gets ten empty strings.
	 */
	public static PrestamoDTO buscarProrrogas(Connection co, PrestamoDTO pre)
		throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;		
		// Default when no query runs: ten empty strings, one per PRO column.
		String prorrogas[] = {"", "", "", "", "", "", "", "", "", ""};
		
		try
		{		
			if (pre.getNumero().length() == 18 )
			{
				ps = co.prepareStatement(sentenciaProrratas);
				ps.setString(1,pre.getNumero().substring(0,8));
				ps.setString(2,pre.getNumero().substring(8,18));
				rs = ps.executeQuery();
				if(rs.next())
				{
					// Each date becomes yyyy-mm-dd through StringBuffer, and an empty column
					// becomes the text "null".
					pre.setNumeroProrrogas(rs.getInt(1));					
					// PRO1..PRO10 estan en las columnas 2..11
					for(int i=1;i<=10;i++)
						prorrogas[i - 1] = new StringBuffer().append(rs.getDate(i+1)).toString();
				}
				else
					pre = null;

				rs.close();
				ps.close();
			}
			// pre is null only after a query without a row, so the array is not set then.
			if (pre != null)
				pre.setProrrogas(prorrogas);
			
			return pre;
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}

	}
	
	
	/**
	 * Importe and codigo of the guarantee numbered GAR_ENTIOFI_CUENTA_GRB, as the host's "009"
	 * answers them; with no row the host answers an error transaction.
	 */
	public static GarantiaDTO getDatosGarantia(Connection co, GarantiaDTO gar) throws SQLException, Exception {
		// Statement and result are opened before the try, so the finally closes them after both a
		// normal return and the no-row exception.
		PreparedStatement ps = co.prepareStatement("SELECT GAR_VALOR, GAR_CODGAR FROM DUGDCON3 WHERE GAR_ENTIOFI_CUENTA_GRB=?");
		ps.setString(1, gar.getNumero());
		ResultSet rs = ps.executeQuery();
		try {
			if (!rs.next())
				throw new ErrorTransaccionException("NO SE ENCONTRARON DATOS");
			gar.setImporte(importe(rs, 1));
			gar.setCodigo(rs.getInt(2));
			return gar;
		} finally {
			rs.close();
			ps.close();
		}
	}

	/**
	 * Loads code, registration, value and appraisal date of the principal guarantee of the project
	 * given by gar's number, choosing the row flagged "V".
	 */
	public static GarantiaDTO getDatosGarPrincipal(Connection co, GarantiaDTO gar)throws SQLException, Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try
		{
			ps=co.prepareStatement(sentenciaGarPrin);
			ps.setString(1, new StringBuffer().append(gar.getNumero()).toString());
			ps.setString(2, "V");
			rs = ps.executeQuery();
			if(rs.next())
			{
				gar.setCodigo(rs.getInt(4));
				gar.setMatricula(rs.getString(5));
				gar.setImporte(importe(rs, 6));
				gar.setFechaAvaluo(rs.getString(8));
			}
			rs.close();
			ps.close();
			return gar;
		}
		catch(Exception e){
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			throw e;	
		}
	}
	

	/**
	 * Looks up sale status and parent account of a property by project and the key built from its
	 * location parts, and blanks EnfiofiMae on a hit.
	 */
	public static InmuebleDTO buscar(Connection co, InmuebleDTO inmHost) throws SQLException, Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try {
			ps = co.prepareStatement(sentenciaInmueble);
			ps.setInt(1, inmHost.getCodigoProyecto());
			ps.setString(2, buscar(inmHost));

			rs = ps.executeQuery();
			if (rs.next()) {
				inmHost.setEstadoVenta(rs.getString(1));
				inmHost.setCuentaMae(rs.getString(2));
				inmHost.setEnfiofiMae("");
			}

			rs.close();
			ps.close();
			
		} catch (Exception e) {

			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();

			throw e;
		}
		return inmHost;
	}

	/**
	 * Arma el numero del inmueble a partir de sus componentes de ubicacion.
	 */
	public static String buscar(InmuebleDTO inmHost) {
		// Key layout: eight location parts of two characters, the unit type in four and the unit
		// number in five digits, 25 characters when every part fits. Parts longer than their size
		// are kept whole.
		return new StringBuffer(String.valueOf(rellenoCeros(2, inmHost.getSuperLote())))
			.append(rellenoCeros(2, inmHost.getLote()))
			.append(rellenoCeros(2, inmHost.getEtapa()))
			.append(rellenoCeros(2, inmHost.getSubEtapa()))
			.append(rellenoCeros(2, inmHost.getManzana()))
			.append(rellenoCeros(2, inmHost.getAgrupacion()))
			.append(rellenoCeros(2, inmHost.getBloque()))
			.append(rellenoCeros(2, inmHost.getInterior()))
			.append(rellenoDatos(4, inmHost.getTipoUnidad()))
			.append(formatearNumero("00000", inmHost.getNumeroUnidad()))
			.toString();
	}

	/**
	 * DecimalFormat fills the mask with leading zeros: mask "00000" gives 42 as "00042", and
	 * 123456 keeps all six digits.
	 */
	public static String formatearNumero(String mascara, int numero) {
		DecimalFormat nf = new DecimalFormat(mascara);

		return nf.format(numero);
	}

	/**
	 * Pads dato with spaces on the right up to tamano: (4, "AP") gives "AP  "; longer text is
	 * returned unchanged, and dato must be non-null.
	 */
	public static String rellenoDatos(int tamano, String dato) {
		int diferencia;
		String resultado = dato;
		diferencia = tamano - dato.length();

		for (int i = 0; i < diferencia; i++) {
			resultado = resultado.concat(" ");
		}
		return resultado;
	}

	/**
	 * Pads with zeros on the right, not the left: (2, "5") gives "50" and (2, "12") stays "12";
	 * dato must be non-null.
	 */
	public static String rellenoCeros(int tamano, String dato) {
		int diferencia;
		String resultado = dato;
		diferencia = tamano - dato.length();
		for (int i = 0; i < diferencia; i++) {
			resultado = resultado.concat("0");
		}
		return resultado;
	}
	
	

	/**
	 * Deletes from disk the report files past their age limit. The REPORTES rows stay, and errors
	 * are logged rather than thrown.
	 */
	public static void eliminarAntiguos(Connection co, Log log) throws SQLException
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Limits in days, counted back from SYSDATE: 450 for indicator 1, 64 for indicator 2 and
		// 45 for indicator 3. UNION drops duplicate paths.
		String sentencia = "SELECT RUTA FROM REPORTES WHERE FECHA<=(SYSDATE-450) AND INDICADOR=1" +
					" UNION SELECT RUTA FROM REPORTES WHERE FECHA<=(SYSDATE-64) AND INDICADOR=2" +
					" UNION SELECT RUTA FROM REPORTES WHERE FECHA<=(SYSDATE-45) AND INDICADOR=3";
		try
		{
			ps = co.prepareStatement(sentencia);
			File archivo = null;
			
			ps = co.prepareStatement(sentencia);
			rs = ps.executeQuery();
			// With no old reports the method closes and returns before the loop; the do-while then
			// handles the row already fetched.
			if( !rs.next())
			{
				rs.close();
				ps.close();
				return;
			}
				
			do
			{
				archivo = new File(rs.getString(1));
				if(archivo.exists())
				{
					// A path that no longer exists is skipped without a log line; a failed delete
					// is only warned about and the loop goes on.
					if (!archivo.delete())
					{
						log.warning (new StringBuffer("No se pudo borrar el archivo: ")
							.append(archivo.getAbsolutePath())
							.toString());
					}
					else
					{
						log.info  (new StringBuffer("Se borra el archivo: ")
							.append(archivo.getAbsolutePath())
							.toString());
					}
				}
			}
			while(rs.next());
			
			rs.close();
			ps.close();
		}
		catch(Exception e)
		{
			// The exception is logged and not rethrown, so callers see normal completion; only
			// closing can still throw SQLException.
			log.excepcion(e);
			
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
		}
	}
	
	/**
	 * Fills every field of persona from the row with the same identification type, number and
	 * check digit; without a row persona is returned unchanged.
	 */
	public static PersonasDTO BuscarXIdentificacion(Connection conn, PersonasDTO persona)
		throws Exception
	{
		PreparedStatement ps = null;
		ResultSet rs = null;		
		
		try
		{
			ps = conn.prepareStatement(sentenciaXIdentificacion);
			ps.setString(1, persona.getTipoIdentificacion());
			ps.setString(2, persona.getIdentificacion());
			ps.setString(3, persona.getDigitoVerificacion());
			
			rs = ps.executeQuery();
			
			// i moves through columns 1 to 21 in SELECT order, one increment before each read.
			int i = 0;
			if(rs.next())
			{
				i++;
				persona.setTipoIdentificacion(rs.getString(i));//PER_CODIDENT,
				i++;
				persona.setIdentificacion(rs.getString(i));//PER_CLAIDENT
				i++;
				persona.setDigitoVerificacion(rs.getString(i));//PER_DIGIDENT
				i++;
				persona.setNombres(rs.getString(i));//PER_NOMBRE
				i++;
				persona.setPrimerApellido(rs.getString(i));//PER_PRIAPE
				i++;
				persona.setSegundoApellido(rs.getString(i));//PER_SEGAPE
				i++;
				persona.setRazonSocial(rs.getString(i));//PER_PESIGLA
				i++;
				persona.setTipoIdentificacionRL(rs.getString(i));//PER_PENCODR
				i++;
				persona.setIdentificacionRL(rs.getString(i));//PER_PENCLAR
				i++;
				persona.setDigitoVerificacionRL(rs.getString(i));//PER_PENDIGR
				i++;
				persona.setNombresRL(rs.getString(i));//PER_PEAPE1R
				i++;
				persona.setPrimerApellidoRL(rs.getString(i));//PER_PEAPE2R
				i++;
				persona.setSegundoApellidoRL(rs.getString(i));//PER_PEANOMR
				i++;
				persona.setFechaVigencia(rs.getString(i));//PER_FENACIM
				i++;
				persona.setDireccion(rs.getString(i));//PER_DIRECCION
				i++;
				persona.setTelefono1(rs.getString(i));//PER_NUMTEL1
				i++;
				persona.setTelefono2(rs.getString(i));//PER_NUMTEL2
				i++;
				persona.setTelefono3(rs.getString(i));//PER_NUMTEL3
				i++;
				persona.setTipoTel1(rs.getString(i));//PER_TIPTEL1
				i++;
				persona.setTipoTel2(rs.getString(i));//PER_TIPTEL2
				i++;
				persona.setTipoTel3(rs.getString(i));//PER_TIPTEL3
			}
			
			rs.close();
			ps.close();
			
			return persona;
		}
		catch(Exception e)
		{
			if(rs != null)
				rs.close();
			if(ps != null)
				ps.close();
			
			throw e;
		}
		
	}

/**
 * Sets CuentaMae from the property row whose number equals the trimmed Detalle, not the key
 * buscar(InmuebleDTO) builds. A SQLException is printed and inmHost returned as it stands.
 */
public static InmuebleDTO BuscarInmueble(InmuebleDTO inmHost, Connection conn)
{
	PreparedStatement ps = null;
	ResultSet rs = null;	
	
	String sentencia="SELECT INM2_ENTIOFI_CUENTA_MAE  FROM DUGDCON2 where INM2_CODMPC=? and INM2_NUM_INMU=?";
	try
	{
		ps = conn.prepareStatement(sentencia);
		ps.setInt(1, inmHost.getCodigoProyecto());
		ps.setString(2, inmHost.getDetalle().trim());
		
		rs = ps.executeQuery();
		
		if(rs.next())
		{
			inmHost.setCuentaMae(rs.getString(1));
		}
		rs.close();
		ps.close();
	}
	catch(SQLException ex)
	{
		// Each close has its own try, so a failure closing the result set still lets the statement
		// be closed.
		try {
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
		return inmHost;
}

}
