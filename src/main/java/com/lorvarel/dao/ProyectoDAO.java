/*
 * Reads and writes rows of the PROYECTO table through JDBC, using the java.sql.Connection that a
 * ConexionBD returns for every statement. Each method prepares one statement, binds values by
 * position from a ProyectoDTO or from its arguments, runs it, closes it and rethrows any
 * SQLException to the caller. The two creation methods get a new PRO_CODIGO from
 * CodigoProyecto(conn), which takes the table maximum plus one and, as a side effect, disables the
 * table's triggers through desabilitarTriger. They then read the stored code back by creator and
 * creation timestamp. Update methods report success as a boolean, or by returning the DTO or null,
 * and BuscarProyecto rebuilds a full DTO from one row.
 */
package com.lorvarel.dao;

import com.lorvarel.dto.ProyectoDTO;
import com.lorvarel.persistencia.ConexionBD;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

/**
 * Holds no state: every method is static and works on the connection the caller's ConexionBD
 * supplies. No method here commits or rolls back, so transaction behaviour depends on how the
 * caller's connection is set up.
 */
public class ProyectoDAO {

	/***********************************************************************************
	 * Metodo que crea un proyecto con los datos de la fiducia
	 * 
	 * @param conn
	 * @param pyc
	 * @return codigo del proyecto creado, 0 si no se creo
	 * @throws SQLException
	 */
	public static int crearProyectoFidu(ConexionBD conn, ProyectoDTO pyc)
			throws SQLException {
		// Stays 0 when the insert affects no rows, which is the "not created" result the caller
		// checks for.
		int codigo = 0;
		// Eighteen columns and eighteen placeholders. The setters below bind strictly by position,
		// so a column added here needs its setter at the matching index, with every later index
		// shifted.
		String sentencia = "INSERT INTO PROYECTO ( PRO_SUCURSAL, PRO_CONS_CODIGO, PRO_NOMBRE, PRO_DIRECCION, PRO_CIU_CODIGO, PRO_DEP_CODIGO, PRO_TIPP_CODIGO, PRO_RAN_CODIGO, PRO_CANTUNI, PRO_USU_CREA, PRO_TSCREA, USU_PRO_GERENTE, PRO_NITFIDU, PRO_NOMFIDU, PRO_NUMFIDEICO,  PRO_NOMSUC, PRO_CODIGO, USU_PRO_GESTOR) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			ps.setInt(1, pyc.getPro_sucursal());
			ps.setString(2, pyc.getPro_cons_codigo());
			ps.setString(3, pyc.getPro_nombre());
			ps.setString(4, pyc.getPro_direccion());
			ps.setInt(5, pyc.getPro_ciu_codigo());
			ps.setInt(6, pyc.getPro_dep_codigo());
			ps.setInt(7, pyc.getPro_tipp_codigo());
			ps.setInt(8, pyc.getPro_ran_codigo());
			ps.setInt(9, pyc.getPro_cantuni());
			ps.setString(10, pyc.getPro_usu_crea());
			ps.setTimestamp(11, pyc.getPro_tscrea());
			ps.setString(12, pyc.getUsu_pro_gerente());
			ps.setString(13, pyc.getPro_nitfidu());
			ps.setString(14, pyc.getPro_nomfidu());
			ps.setString(15, pyc.getPro_numfideico());
			ps.setString(16, pyc.getPro_nomsuc());
			// PRO_CODIGO is computed while binding, before the insert runs. CodigoProyecto(conn)
			// returns max(PRO_CODIGO)+1 with a floor of 17000, and it also disables all triggers
			// on PROYECTO.
			ps.setInt(17, CodigoProyecto(conn));
			ps.setString(18, pyc.getUsu_pro_gestor());
			// The value returned is not the code bound above but the one found again by
			// PRO_USU_CREA and PRO_TSCREA. The DTO's creator and creation timestamp must therefore
			// identify this row; if that lookup finds nothing, the method returns 0 even though
			// the insert succeeded.
			if (ps.executeUpdate() > 0) {
				codigo = ProyectoDAO.CodigoProyecto(conn, pyc.getPro_tscrea(),
						pyc.getPro_usu_crea());
			}
			ps.close();
			return codigo;
		} catch (SQLException ex) {
			throw ex;
		}

	}

	/***********************************************************************************
	 * Metodo para cargar la fecha de RPH de los proyectos
	 * 
	 * @param conn
	 * @param proyectos
	 * @param usuario
	 * @param fecha
	 * @return
	 * @throws SQLException
	 */
	public static boolean cargarActualizacionProyectoRPH(ConexionBD conn,
			Collection proyectos, String usuario, Timestamp fecha)
			throws SQLException {
		// Becomes true as soon as any single row is updated, so true does not mean every project
		// in the collection was found; an empty collection returns false.
		boolean actualizado = false;
		String sentencia = "UPDATE PROYECTO SET  PRO_USU_MODI=?, PRO_TSMODI=?,  pro_fecrph=?  WHERE PRO_CODIGO = ?";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			// Raw Collection: each element is cast to ProyectoDTO, so an element of another type
			// raises ClassCastException part way through, after the earlier rows have already been
			// updated.
			Iterator it = proyectos.iterator();
			while (it.hasNext()) {

				ProyectoDTO pyc = (ProyectoDTO) it.next();
				// Each iteration fetches the connection again and replaces the statement with a
				// freshly prepared one, closing the previous statement first. The statement
				// prepared before the loop is closed on the first iteration without being run;
				// when the collection is empty, it is the one closed after the loop.
				co = conn.getConexion();
				ps.close();
				ps = co.prepareStatement(sentencia);
				// usuario and fecha are shared, so all projects in one call get the same modifier
				// and modification timestamp.
				ps.setString(1, usuario);
				ps.setTimestamp(2, fecha);

				// Only the RPH date and the key come from each DTO.
				ps.setDate(3, pyc.getPro_fecrph());
				ps.setInt(4, pyc.getPro_codigo());
				if (ps.executeUpdate() > 0) {
					actualizado = true;
				}

			}
			ps.close();

			return actualizado;
		} catch (SQLException e) {
			throw e;
		}

	}

	/***********************************************************************************
	 * Metodo para cargar los avances, costos y fecha de inicio de los
	 * proyectos
	 * 
	 * @param conn
	 * @param proyectos
	 * @param usuario
	 * @param fecha
	 * @return
	 * @throws SQLException
	 */
	public static boolean cargarActualizacionProyectoVisitas(ConexionBD conn,
			Collection proyectos, String usuario, Timestamp fecha)
			throws SQLException {
		boolean actualizado = false;
		// Eleven SET values plus the key at position 12, bound in this same order below.
		String sentencia = "UPDATE PROYECTO SET  PRO_USU_MODI=?, PRO_TSMODI=?,  pro_x100avaobrini=?,  PRO_X100AVAOBRA=?, pro_x100avacostind=?,  pro_x100avacostfin=?, pro_x100avacostven=? , pro_costsinlo=?, pro_costconlo=?, pro_valcomerm2=?, pro_fecinicio=?  WHERE PRO_CODIGO = ?";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			Iterator it = proyectos.iterator();
			while (it.hasNext()) {

				ProyectoDTO pyc = (ProyectoDTO) it.next();
				co = conn.getConexion();
				ps.close();
				// Same per-row re-prepare pattern as cargarActualizacionProyectoRPH, with the
				// shared usuario and fecha bound first.
				ps = co.prepareStatement(sentencia);
				ps.setString(1, usuario);
				ps.setTimestamp(2, fecha);
				// Types are mixed to match the DTO getters: positions 5, 8 and 9 are BigDecimal,
				// and 3, 4, 6, 7 and 10 are double. Changing a getter's type means changing its
				// setter here.
				ps.setDouble(3, pyc.getPro_x100avaobrini());
				ps.setDouble(4, pyc.getPro_x100avaobra());
				ps.setBigDecimal(5, pyc.getPro_x100avacostind());
				ps.setDouble(6, pyc.getPro_x100avacostfin());
				ps.setDouble(7, pyc.getPro_x100avacostven());
				ps.setBigDecimal(8, pyc.getPro_costsinlo());
				ps.setBigDecimal(9, pyc.getPro_costconlo());
				ps.setDouble(10, pyc.getPro_valcomerm2());
				ps.setDate(11, pyc.getPro_fecinicio());
				ps.setInt(12, pyc.getPro_codigo());
				// As in the RPH loader, the result turns true after the first matching row and
				// stays true.
				if (ps.executeUpdate() > 0) {
					actualizado = true;
				}

			}
			ps.close();

			return actualizado;
		} catch (SQLException e) {
			throw e;
		}

	}

	/***********************************************************************************
	 * Metodo para cargar la fuente adicional de fondos del proyecto
	 * 
	 * @param conn
	 * @param proyecto
	 * @param usuario
	 * @param fecha
	 * @return
	 * @throws SQLException
	 */
	public static boolean cargarActualizacionProyectoFuenteAdicional(
			ConexionBD conn, ProyectoDTO proyecto, String usuario,
			Timestamp fecha) throws SQLException {
		// ps is declared outside the try so the catch block can close it when preparing succeeded
		// but execution failed.
		boolean actualizado = false;
		PreparedStatement ps = null;
		Connection co = null;
		String sentencia = "UPDATE PROYECTO SET  PRO_USU_MODI=?, PRO_TSMODI=?,  PRO_CUPVEN=?, PRO_VALCUPVEN=?, PRO_GIROTRENT=?, PRO_VALGIROTR=?, PRO_ABODIR=?, PRO_VALABODIR=? WHERE PRO_CODIGO = ?";
		try {
			co = conn.getConexion();
			ps = co.prepareStatement(sentencia);
			ps.setString(1, usuario);
			ps.setTimestamp(2, fecha);
			// Each funding source is written as an int column followed by a long value column:
			// PRO_CUPVEN/PRO_VALCUPVEN, PRO_GIROTRENT/PRO_VALGIROTR and PRO_ABODIR/PRO_VALABODIR.
			ps.setInt(3, proyecto.getPro_cupven());
			ps.setLong(4, proyecto.getPro_valcupven());
			ps.setInt(5, proyecto.getPro_girotrent());
			ps.setLong(6, proyecto.getPro_valgirotr());
			ps.setInt(7, proyecto.getPro_abodir());
			ps.setLong(8, proyecto.getPro_valabodir());
			ps.setInt(9, proyecto.getPro_codigo());
			// Stays false when no row has the DTO's PRO_CODIGO.
			if (ps.executeUpdate() > 0) {
				actualizado = true;
			}
			ps.close();

			return actualizado;
		} catch (SQLException e) {
			if (ps != null)
				ps.close();
			throw e;
		}
	}

	/***********************************************************************************
	 * Metodo para actualizar la periodicidad de visitas
	 * 
	 * @param conn
	 * @param pyc
	 * @return
	 * @throws SQLException
	 */
	public static boolean actualizacionPeriodicidadVisitas(ConexionBD conn,
			ProyectoDTO pyc) throws SQLException {
		// Unlike the bulk loaders, the modifier user and timestamp come from the DTO itself, so
		// the caller must fill pro_usu_modi and pro_tsmodi before calling.
		boolean actualizado = false;
		String sentencia = "UPDATE PROYECTO SET  PRO_USU_MODI=?, PRO_TSMODI=?,  pro_pervisit=?  WHERE PRO_CODIGO = ?";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);

			ps.setString(1, pyc.getPro_usu_modi());
			ps.setTimestamp(2, pyc.getPro_tsmodi());
			ps.setInt(3, pyc.getPro_pervisit());
			ps.setInt(4, pyc.getPro_codigo());
			if (ps.executeUpdate() > 0) {
				actualizado = true;
			}
			ps.close();

			return actualizado;
		} catch (SQLException e) {
			throw e;
		}

	}

	/***********************************************************************************
	 * Metodo para actualizar los datos del calculo de prorrata
	 * 
	 * @param conn
	 * @param pyc
	 * @return
	 * @throws SQLException
	 */
	public static boolean actualizacionCalculoProrrata(ConexionBD conn,
			ProyectoDTO pyc) throws SQLException {
		boolean actualizado = false;
		// The getter getPro_propro feeds column PRO_PROPOR, and BuscarProyecto maps the same pair
		// back; both spellings must stay paired.
		String sentencia = "UPDATE PROYECTO SET  PRO_USU_MODI=?, PRO_TSMODI=?,  PRO_PROPOR=?, PRO_PROBASE=?, PRO_PROESTVEN=?  WHERE PRO_CODIGO = ?";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);

			ps.setString(1, pyc.getPro_usu_modi());
			ps.setTimestamp(2, pyc.getPro_tsmodi());
			ps.setInt(3, pyc.getPro_propro());
			ps.setInt(4, pyc.getPro_probase());
			ps.setString(5, pyc.getPro_proestven());
			ps.setInt(6, pyc.getPro_codigo());

			if (ps.executeUpdate() > 0) {
				actualizado = true;
			}
			ps.close();

			return actualizado;
		} catch (SQLException e) {
			throw e;
		}

	}

	/***********************************************************************************
	 * Metodo que suma un valor al CxI directo del proyecto
	 * 
	 * @param conn
	 * @param directo
	 *            valor a sumar
	 * @param pyc
	 *            codigo del proyecto a actualizar
	 * @return
	 * @throws SQLException
	 */
	public static boolean actualizacionCXIDirecto(ConexionBD conn,
			long directo, int pyc) throws SQLException {
		boolean actualizado = false;
		// The addition happens inside the database in a single statement, so it applies to the
		// current stored value rather than one held by the caller. For example, a stored 500 plus
		// directo 200 leaves 700, and a negative directo subtracts. Under standard SQL arithmetic
		// a NULL PRO_CXIDIRECTO stays NULL.
		String sentencia = "UPDATE PROYECTO SET  PRO_CXIDIRECTO=PRO_CXIDIRECTO+?  WHERE PRO_CODIGO = ?";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			ps.setLong(1, directo);
			ps.setInt(2, pyc);
			// Here pyc is the int project code, not a DTO; the result is false when no row has
			// that code.
			if (ps.executeUpdate() > 0) {
				actualizado = true;
			}
			ps.close();

			return actualizado;
		} catch (SQLException e) {
			throw e;
		}

	}

	/*************************************************************************************
	 * Metodo que actualiza la estructura de proyecto
	 * 
	 * @param conn
	 * @param pyc
	 * @return
	 * @throws SQLException
	 */

	public static boolean actualizarProyectoEstructura(ConexionBD conn,
			ProyectoDTO pyc) throws SQLException {
		boolean actualizado = false;
		// Thirty-two SET columns plus the key at position 33; the setters follow this exact order.
		String sentencia = "UPDATE PROYECTO SET pro_sucursal=?, pro_direccion=?, usu_pro_gestor=?,pro_sup_codigo=?, pro_costdirpresu=?,pro_costindirpresu=?, pro_costlotepresu=?, pro_costvenpresu=?, pro_costtotproypresu=?, pro_valtotventas=?, pro_costfinapresu=?, pro_presurecurcons=?, pro_ciu_codigo=?, pro_dep_codigo=?, pro_ran_codigo=?, pro_tipp_codigo=?, pro_areagencons=?, pro_areagenlote=?, pro_areagenvend=?, pro_tipu_codigo=?, pro_cantdeposit=?, pro_cantgarajes=?, pro_cantuni=?, pro_lote=?, pro_superlote=?, pro_etapas=?, pro_subetapas=?, pro_manzana=?, pro_agrupacion=?, pro_bloque=?, pro_torreint=?, PRO_ACTIVO=? WHERE PRO_CODIGO = ?";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);

			// This update leaves PRO_USU_MODI and PRO_TSMODI untouched, unlike most other updates
			// here.
			ps.setInt(1, pyc.getPro_sucursal());
			ps.setString(2, pyc.getPro_direccion());
			ps.setString(3, pyc.getUsu_pro_gestor());
			ps.setInt(4, pyc.getPro_sup_codigo());
			ps.setLong(5, pyc.getPro_costdirpresu());
			ps.setLong(6, pyc.getPro_costindirpresu());
			ps.setLong(7, pyc.getPro_costlotepresu());
			ps.setLong(8, pyc.getPro_costvenpresu());
			ps.setLong(9, pyc.getPro_costtotproypresu());
			ps.setLong(10, pyc.getPro_valtotventas());
			ps.setLong(11, pyc.getPro_costfinapresu());
			ps.setLong(12, pyc.getPro_presurecurcons());

			ps.setInt(13, pyc.getPro_ciu_codigo());
			ps.setInt(14, pyc.getPro_dep_codigo());
			ps.setInt(15, pyc.getPro_ran_codigo());
			ps.setInt(16, pyc.getPro_tipp_codigo());
			ps.setDouble(17, pyc.getPro_areagencons());
			ps.setDouble(18, pyc.getPro_areagenlote());
			ps.setDouble(19, pyc.getPro_areagenvend());
			// pro_tipu_codigo is bound with setLong here, while BuscarProyecto reads it back with
			// getInt.
			ps.setLong(20, pyc.getPro_tipu_codigo());
			ps.setInt(21, pyc.getPro_cantdeposit());
			ps.setInt(22, pyc.getPro_cantgarajes());
			ps.setInt(23, pyc.getPro_cantuni());
			ps.setInt(24, pyc.getPro_lote());
			ps.setInt(25, pyc.getPro_superlote());
			ps.setInt(26, pyc.getPro_etapas());
			ps.setInt(27, pyc.getPro_subetapas());
			ps.setInt(28, pyc.getPro_manzana());
			ps.setInt(29, pyc.getPro_agrupacion());
			ps.setInt(30, pyc.getPro_bloque());
			ps.setInt(31, pyc.getPro_torreint());
			ps.setInt(32, pyc.getPro_activo());
			ps.setInt(33, pyc.getPro_codigo());
			if (ps.executeUpdate() > 0) {
				actualizado = true;
			}
			ps.close();

			return actualizado;
		} catch (SQLException ex) {
			throw ex;
		}

	}

	/***********************************************************************************
	 * Metodo que actualiza un proyecto creado con los valores existentes en la
	 * base de datos
	 * 
	 * @param conn
	 * @param pyc
	 * @return el proyecto actualizado, null si no se actualizo
	 * @throws SQLException
	 */
	public static ProyectoDTO actualizarProyecto(ConexionBD conn,
			ProyectoDTO pyc) throws SQLException {
		PreparedStatement ps = null;
		Connection co = null;
		// Forty-five SET columns plus PRO_CODIGO at 46, built by concatenation. POR_FECENTESRE
		// keeps its POR prefix in both the SQL and the DTO getter, and pro_obserleg is fed from
		// getPor_obserleg.
		String sentencia = "UPDATE PROYECTO SET PRO_NITFIDU=?, PRO_NOMFIDU=?, PRO_NUMFIDEICO=?,"
				+ " PRO_FECINICIO=?, PRO_FECVENLIC=?, PRO_FECINFRC=?, PRO_CALRIESP=?, PRO_ALERTOP=?,"
				+ " PRO_FECINIESTTIT=?, PRO_FECFINESTTIT=?, PRO_FECINIMIN=?, PRO_FECFINMIN=?,"
				+ " PRO_FECININOTA=?, PRO_FECFINNOTA=?, PRO_FECINIONO=?, PRO_FECFINONO=?, POR_FECENTESRE=?,"
				+ "PRO_BOLREG=?, pro_obserleg=?, PRO_USU_MODI=?, PRO_TSMODI=?, PRO_LICONSTRU=?,  "
				+ " pro_x100avaobrini=?, pro_certconc45=?,pro_certconc65=?, pro_certconc85=?, pro_certhab=?,pro_feccerthab=?, pro_servacue=?,pro_servgas=?, pro_servener=?,pro_servtele=?, pro_perventas=?, PRO_X100AVAOBRA=?, pro_x100avacostind=?, pro_x100avacostfin=?, pro_x100avacostven=? , pro_costsinlo=?, pro_costconlo=?, pro_valcomerm2=?, pro_fecrph=?,pro_feciniven=? , PRO_ACTIVO=?, pro_sucursal=?, PRO_NOMSUC=?"
				+ " WHERE PRO_CODIGO = ?";

		try {
			co = conn.getConexion();
			ps = co.prepareStatement(sentencia);

			// Bound in the exact order of the SET list; for example, index 21 is PRO_TSMODI and 22
			// is PRO_LICONSTRU, so inserting a column shifts every later index.
			ps.setString(1, pyc.getPro_nitfidu());
			ps.setString(2, pyc.getPro_nomfidu());
			ps.setString(3, pyc.getPro_numfideico());
			ps.setDate(4, pyc.getPro_fecinicio());
			ps.setDate(5, pyc.getPro_fecvenlic());
			ps.setDate(6, pyc.getPro_fecinfrc());
			ps.setString(7, pyc.getPro_calriesp());
			ps.setString(8, pyc.getPro_alertop());
			ps.setDate(9, pyc.getPro_feciniesttit());
			ps.setDate(10, pyc.getPro_fecfinesttit());
			ps.setDate(11, pyc.getPro_fecinimin());
			ps.setDate(12, pyc.getPro_fecfinmin());
			ps.setDate(13, pyc.getPro_fecininota());
			ps.setDate(14, pyc.getPro_fecfinnota());
			ps.setDate(15, pyc.getPro_feciniono());
			ps.setDate(16, pyc.getPro_fecfinono());
			ps.setDate(17, pyc.getPor_fecentesre());
			ps.setInt(18, pyc.getPro_bolreg());
			ps.setString(19, pyc.getPor_obserleg());
			// Modifier user and timestamp come from the DTO, not from arguments.
			ps.setString(20, pyc.getPro_usu_modi());
			ps.setTimestamp(21, pyc.getPro_tsmodi());

			ps.setString(22, pyc.getPro_liconstru());
			ps.setDouble(23, pyc.getPro_x100avaobrini());
			ps.setInt(24, pyc.getPro_certconc45());
			ps.setInt(25, pyc.getPro_certconc65());
			ps.setInt(26, pyc.getPro_certconc85());
			ps.setInt(27, pyc.getPro_certhab());
			ps.setDate(28, pyc.getPro_feccerthab());
			ps.setInt(29, pyc.getPro_servacue());
			ps.setInt(30, pyc.getPro_servgas());
			ps.setInt(31, pyc.getPro_servener());
			ps.setInt(32, pyc.getPro_servtele());
			ps.setInt(33, pyc.getPro_perventas());
			ps.setDouble(34, pyc.getPro_x100avaobra());
			ps.setBigDecimal(35, pyc.getPro_x100avacostind());
			ps.setDouble(36, pyc.getPro_x100avacostfin());
			ps.setDouble(37, pyc.getPro_x100avacostven());
			ps.setBigDecimal(38, pyc.getPro_costsinlo());
			ps.setBigDecimal(39, pyc.getPro_costconlo());
			ps.setDouble(40, pyc.getPro_valcomerm2());
			ps.setDate(41, pyc.getPro_fecrph());
			ps.setDate(42, pyc.getPro_feciniven());
			ps.setInt(43, pyc.getPro_activo());
			ps.setInt(44, pyc.getPro_sucursal());
			ps.setString(45, pyc.getPro_nomsuc());
			ps.setInt(46, pyc.getPro_codigo());

			// The same DTO instance comes back on success. When no row matched, only the local
			// reference is set to null: the caller receives null, but its own object is unchanged.
			if (ps.executeUpdate() <= 0) {
				pyc = null;
			}
			ps.close();

			return pyc;
		} catch (SQLException ex) {
			if (ps != null || co != null)
				ps.close();
			throw ex;
		}

	}

	/*************************************************************************************
	 * Metodo que actualiza el saldo del proyecto
	 * 
	 * @param conn
	 * @param pyc
	 * @return el proyecto actualizado, null si no se actualizo
	 * @throws SQLException
	 */
	public static ProyectoDTO actualizarSaldoProyecto(ConexionBD conn,
			ProyectoDTO pyc) throws SQLException {
		PreparedStatement ps = null;
		Connection co = null;
		// Only the balance and the two audit columns change.
		String sentencia = "UPDATE PROYECTO SET  PRO_SALDCONS=?, PRO_USU_MODI=?, PRO_TSMODI=? WHERE PRO_CODIGO = ?";
		try {
			co = conn.getConexion();
			ps = co.prepareStatement(sentencia);
			// PRO_SALDCONS is written as BigDecimal, the same type BuscarProyecto reads it back
			// with.
			ps.setBigDecimal(1, pyc.getPro_saldcons());
			ps.setString(2, pyc.getPro_usu_modi());
			ps.setTimestamp(3, pyc.getPro_tsmodi());
			ps.setInt(4, pyc.getPro_codigo());

			// Null when PRO_CODIGO matches no row; otherwise the argument is returned as given.
			if (ps.executeUpdate() <= 0)
				pyc = null;
			ps.close();

			return pyc;
		} catch (SQLException ex) {
			if (ps != null || co != null)
				ps.close();
			throw ex;
		}

	}

	/***********************************************************************************
	 * Metodo que crea un proyecto con los valores existentes en la base
	 * 
	 * @param conn
	 * @param pyc
	 * @return codigo del proyecto creado, 0 si no se creo
	 * @throws SQLException
	 */
	public static int crearProyecto(ConexionBD conn, ProyectoDTO pyc)
			throws SQLException {
		int codigo = 0;
		// Fifteen columns. Unlike crearProyectoFidu, PRO_CODIGO comes first and the fiducia
		// columns are left out, so they get the table's default or NULL.
		String sentencia = "INSERT INTO PROYECTO ( PRO_CODIGO, PRO_SUCURSAL, PRO_CONS_CODIGO, PRO_NOMBRE, PRO_DIRECCION, PRO_CIU_CODIGO, PRO_DEP_CODIGO, PRO_TIPP_CODIGO, PRO_RAN_CODIGO, PRO_CANTUNI, PRO_USU_CREA, PRO_TSCREA, USU_PRO_GERENTE,  PRO_NOMSUC, USU_PRO_GESTOR) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			// Same code generation as crearProyectoFidu: max+1 with a 17000 floor, and that call
			// also disables the triggers on PROYECTO.
			ps.setInt(1, CodigoProyecto(conn));
			ps.setInt(2, pyc.getPro_sucursal());
			ps.setString(3, pyc.getPro_cons_codigo());
			ps.setString(4, pyc.getPro_nombre());
			ps.setString(5, pyc.getPro_direccion());
			ps.setInt(6, pyc.getPro_ciu_codigo());
			ps.setInt(7, pyc.getPro_dep_codigo());
			ps.setInt(8, pyc.getPro_tipp_codigo());
			ps.setInt(9, pyc.getPro_ran_codigo());
			ps.setInt(10, pyc.getPro_cantuni());
			ps.setString(11, pyc.getPro_usu_crea());
			ps.setTimestamp(12, pyc.getPro_tscrea());
			ps.setString(13, pyc.getUsu_pro_gerente());
			ps.setString(14, pyc.getPro_nomsuc());
			ps.setString(15, pyc.getUsu_pro_gestor());
			// As in crearProyectoFidu, the returned code comes from the lookup by creator and
			// creation timestamp, not from the value bound at position 1.
			if (ps.executeUpdate() > 0) {
				codigo = ProyectoDAO.CodigoProyecto(conn, pyc.getPro_tscrea(),
						pyc.getPro_usu_crea());
			}
			ps.close();
			return codigo;
		} catch (SQLException ex) {
			throw ex;
		}

	}

	/***********************************************************************************
	 * Metodo que busca un proyecto por el codigo
	 * 
	 * @param conn
	 * @param codigo
	 * @return el proyecto, null si no existe
	 * @throws SQLException
	 */
	public static ProyectoDTO BuscarProyecto(ConexionBD conn, int codigo)
			throws SQLException {
		// The DTO is created before the query and replaced by null when no row matches, so callers
		// get either a fully loaded object or null.
		ProyectoDTO pyc = new ProyectoDTO();
		// Columns are read by name, so their order in the table does not matter, but every name
		// read below must exist or the getter throws SQLException.
		String sentencia = "SELECT * FROM PROYECTO WHERE PRO_CODIGO =?";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			ps.setInt(1, codigo);
			ResultSet rs = ps.executeQuery();
			// Only the first row is read, treating PRO_CODIGO as unique. getInt, getLong and
			// getDouble return 0 for SQL NULL, so a NULL and a stored zero look alike in the DTO;
			// date, string and BigDecimal columns come back as null instead.
			if (rs.next()) {
				pyc.setPro_codigo(rs.getInt("PRO_CODIGO"));
				pyc.setPro_sucursal(rs.getInt("PRO_SUCURSAL"));
				pyc.setPro_cons_codigo(rs.getString("PRO_CONS_CODIGO"));
				pyc.setPro_nombre(rs.getString("PRO_NOMBRE"));
				pyc.setPro_direccion(rs.getString("PRO_DIRECCION"));
				pyc.setPro_ciu_codigo(rs.getInt("PRO_CIU_CODIGO"));
				pyc.setPro_dep_codigo(rs.getInt("PRO_DEP_CODIGO"));
				pyc.setPro_tipp_codigo(rs.getInt("PRO_TIPP_CODIGO"));
				pyc.setPro_ran_codigo(rs.getInt("PRO_RAN_CODIGO"));
				pyc.setPro_cantuni(rs.getInt("PRO_CANTUNI"));
				pyc.setPro_sup_codigo(rs.getInt("PRO_SUP_CODIGO"));
				pyc.setPro_nitfidu(rs.getString("PRO_NITFIDU"));
				pyc.setPro_nomfidu(rs.getString("PRO_NOMFIDU"));
				pyc.setPro_numfideico(rs.getString("PRO_NUMFIDEICO"));
				pyc.setPro_activo(rs.getInt("PRO_ACTIVO"));
				pyc.setPro_tipu_codigo(rs.getInt("PRO_TIPU_CODIGO"));
				pyc.setPro_costdirpresu(rs.getLong("PRO_COSTDIRPRESU"));
				pyc.setPro_costlotepresu(rs.getLong("PRO_COSTLOTEPRESU"));
				pyc.setPro_costindirpresu(rs.getLong("PRO_COSTINDIRPRESU"));
				pyc.setPro_costvenpresu(rs.getLong("PRO_COSTVENPRESU"));
				pyc.setPro_costtotproypresu(rs.getLong("PRO_COSTTOTPROYPRESU"));
				pyc.setPro_costfinapresu(rs.getLong("PRO_COSTFINAPRESU"));
				pyc.setPro_valtotventas(rs.getLong("PRO_VALTOTVENTAS"));
				pyc.setUsu_pro_gerente(rs.getString("USU_PRO_GERENTE"));
				pyc.setUsu_pro_gestor(rs.getString("USU_PRO_GESTOR"));
				pyc.setPro_presurecurcons(rs.getLong("PRO_PRESURECURCONS"));
				pyc.setPro_areagenlote(rs.getDouble("PRO_AREAGENLOTE"));
				pyc.setPro_areagencons(rs.getDouble("PRO_AREAGENCONS"));
				pyc.setPro_areagenvend(rs.getDouble("PRO_AREAGENVEND"));
				pyc.setPro_cantgarajes(rs.getInt("PRO_CANTGARAJES"));
				pyc.setPro_cantdeposit(rs.getInt("PRO_CANTDEPOSIT"));
				pyc.setPro_superlote(rs.getInt("PRO_SUPERLOTE"));
				pyc.setPro_lote(rs.getInt("PRO_LOTE"));
				pyc.setPro_etapas(rs.getInt("PRO_ETAPAS"));
				pyc.setPro_subetapas(rs.getInt("PRO_SUBETAPAS"));
				pyc.setPro_manzana(rs.getInt("PRO_MANZANA"));
				pyc.setPro_agrupacion(rs.getInt("PRO_AGRUPACION"));
				pyc.setPro_bloque(rs.getInt("PRO_BLOQUE"));
				pyc.setPro_torreint(rs.getInt("PRO_TORREINT"));
				pyc.setPro_pervisit(rs.getInt("PRO_PERVISIT"));
				pyc.setPro_fecinicio(rs.getDate("PRO_FECINICIO"));
				pyc.setPro_perventas(rs.getInt("PRO_PERVENTAS"));
				pyc.setPro_feciniven(rs.getDate("PRO_FECINIVEN"));
				pyc.setPro_x100avaobrini(rs.getDouble("PRO_X100AVAOBRINI"));
				pyc.setPro_certconc45(rs.getInt("PRO_CERTCONC45"));
				pyc.setPro_certconc65(rs.getInt("PRO_CERTCONC65"));
				pyc.setPro_certconc85(rs.getInt("PRO_CERTCONC85"));
				pyc.setPro_certhab(rs.getInt("PRO_CERTHAB"));
				pyc.setPro_feccerthab(rs.getDate("PRO_FECCERTHAB"));
				pyc.setPro_servacue(rs.getInt("PRO_SERVACUE"));
				pyc.setPro_servener(rs.getInt("PRO_SERVENER"));
				pyc.setPro_servgas(rs.getInt("PRO_SERVGAS"));
				pyc.setPro_servtele(rs.getInt("PRO_SERVTELE"));
				pyc.setPro_x100avaobra(rs.getDouble("PRO_X100AVAOBRA"));
				// PRO_VALCOMERM2 is read with getLong, while the update methods bind it with
				// setDouble.
				pyc.setPro_valcomerm2(rs.getLong("PRO_VALCOMERM2"));
				pyc.setPro_x100avacostind(rs
						.getBigDecimal("PRO_X100AVACOSTIND"));
				pyc.setPro_x100avacostven(rs.getDouble("PRO_X100AVACOSTVEN"));
				pyc.setPro_x100avacostfin(rs.getDouble("PRO_X100AVACOSTFIN"));
				pyc.setPro_costconlo(rs.getBigDecimal("PRO_COSTCONLO"));
				pyc.setPro_costsinlo(rs.getBigDecimal("PRO_COSTSINLO"));
				pyc.setPro_liconstru(rs.getString("PRO_LICONSTRU"));
				pyc.setPro_fecvenlic(rs.getDate("PRO_FECVENLIC"));
				pyc.setPro_fecinfrc(rs.getDate("PRO_FECINFRC"));
				pyc.setPro_calriesp(rs.getString("PRO_CALRIESP"));
				pyc.setPro_alertop(rs.getString("PRO_ALERTOP"));
				pyc.setPro_feciniesttit(rs.getDate("PRO_FECINIESTTIT"));
				pyc.setPro_fecfinesttit(rs.getDate("PRO_FECFINESTTIT"));
				pyc.setPro_fecinimin(rs.getDate("PRO_FECINIMIN"));
				pyc.setPro_fecfinmin(rs.getDate("PRO_FECFINMIN"));
				pyc.setPro_fecininota(rs.getDate("PRO_FECININOTA"));
				pyc.setPro_fecfinnota(rs.getDate("PRO_FECFINNOTA"));
				pyc.setPro_feciniono(rs.getDate("PRO_FECINIONO"));
				pyc.setPro_fecfinono(rs.getDate("PRO_FECFINONO"));
				pyc.setPor_fecentesre(rs.getDate("POR_FECENTESRE"));
				pyc.setPro_bolreg(rs.getInt("PRO_BOLREG"));
				// PRO_OBSERLEG goes through setPor_obserleg, the same POR-prefixed name used when
				// writing it.
				pyc.setPor_obserleg(rs.getString("PRO_OBSERLEG"));
				pyc.setPro_saldcons(rs.getBigDecimal("PRO_SALDCONS"));
				pyc.setPro_cupven(rs.getInt("PRO_CUPVEN"));
				pyc.setPro_valcupven(rs.getLong("PRO_VALCUPVEN"));
				pyc.setPro_girotrent(rs.getInt("PRO_GIROTRENT"));
				pyc.setPro_valgirotr(rs.getLong("PRO_VALGIROTR"));
				pyc.setPro_abodir(rs.getInt("PRO_ABODIR"));
				pyc.setPro_valabodir(rs.getLong("PRO_VALABODIR"));
				pyc.setPro_usu_crea(rs.getString("PRO_USU_CREA"));
				pyc.setPro_tscrea(rs.getTimestamp("PRO_TSCREA"));

				pyc.setPro_usu_modi(rs.getString("PRO_USU_MODI"));
				pyc.setPro_tsmodi(rs.getTimestamp("PRO_TSMODI"));
				pyc.setPro_nomsuc(rs.getString("PRO_NOMSUC"));
				pyc.setPro_fecrph(rs.getDate("PRO_FECRPH"));

				// PRO_PROPOR feeds setPro_propro, the pairing that actualizacionCalculoProrrata
				// relies on.
				pyc.setPro_propro(rs.getInt("PRO_PROPOR"));
				pyc.setPro_probase(rs.getInt("PRO_PROBASE"));
				pyc.setPro_proestven(rs.getString("PRO_PROESTVEN"));
				pyc.setPro_CxIDirecto(rs.getLong("PRO_CXIDIRECTO"));

			} else {
				pyc = null;
			}
			rs.close();
			ps.close();
			return pyc;
		} catch (SQLException ex) {
			throw ex;
		}

	}

	/***********************************************************************************
	 * Metodo que busca el nombre de la fiducia por el nit
	 * 
	 * @param conn
	 * @param nit
	 * @return el nombre de la fiducia, null si no existe
	 * @throws SQLException
	 */
	public static String BuscarProyecto(ConexionBD conn, String nit)
			throws SQLException {
		// Starts as an empty string, but both branches overwrite it, so the result is either the
		// first name found or null.
		String nombre = "";
		// This overload takes a NIT and returns only a fiduciary name. UNIQUE asks the database to
		// drop duplicate names; if one NIT has more than one distinct name, only the first
		// returned row is used, and which one that is depends on the database.
		String sentencia = " select unique pro_nomfidu from proyecto where pro_nitfidu=?";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			ps.setString(1, nit);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				nombre = rs.getString(1);
			} else {
				nombre = null;
			}
			rs.close();
			ps.close();
			return nombre;
		} catch (SQLException ex) {
			throw ex;
		}

	}

	/*************************************************************************************
	 * Metodo que devuelve el codigo del proyecto creado por un usuario en una
	 * fecha
	 * 
	 * @param conn
	 * @param fecha
	 * @param usuario
	 * @return
	 * @throws SQLException
	 */
	public static int CodigoProyecto(ConexionBD conn, Timestamp fecha,
			String usuario) throws SQLException {
		// 0 means no row was created by this user at this timestamp; when several rows match, the
		// first one returned wins.
		int codigo = 0;
		// Matching on timestamp equality requires the value passed to be exactly the one bound at
		// insert time, which is how crearProyecto and crearProyectoFidu call it.
		String sentencia = "SELECT PRO_CODIGO FROM PROYECTO WHERE PRO_USU_CREA=? AND PRO_TSCREA=?";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			ps.setString(1, usuario);
			ps.setTimestamp(2, fecha);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				codigo = rs.getInt("PRO_CODIGO");
			}
			rs.close();
			ps.close();
			return codigo;
		} catch (SQLException ex) {
			throw ex;
		}

	}

	/***********************************************************************************
	 * Metodo que devuelve el siguiente codigo de proyecto (minimo 17000) y
	 * deshabilita los triggers de la tabla
	 * 
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public static int CodigoProyecto(ConexionBD conn) throws SQLException {
		int codigo = 0;
		String sentencia = "SELECT max(PRO_CODIGO) FROM PROYECTO ";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				// max() over an empty table is SQL NULL, which getInt returns as 0, so the code
				// becomes 1 and is then raised to the floor.
				codigo = rs.getInt(1);
				// The pre-increment makes the code max+1 before the floor test. For example, max
				// 16500 gives 16501, which is raised to 17000; max 17234 gives 17235, which is
				// kept.
				if (++codigo < 17000) {
					codigo = 17000;
				}
			}
			rs.close();
			ps.close();
			// Runs on every call after the code is computed, so each call leaves all triggers on
			// PROYECTO disabled until desabilitarTriger(false, conn) is called. A failure there is
			// printed, not thrown.
			desabilitarTriger(true, conn);
			return codigo;
		} catch (SQLException ex) {
			throw ex;
		}

	}

	/**
	 * Crea un proyecto migrado con todos sus valores
	 * 
	 * @param conn
	 * @param pyc
	 * @param calculo
	 * @return
	 * @throws SQLException
	 */
	public static boolean crearMigrado(ConexionBD conn, ProyectoDTO pyc,
			int calculo) throws SQLException {
		// Becomes true only when the insert affects a row.
		boolean codigo = false;
		// Ninety-three columns and placeholders. The setters below must follow this order exactly;
		// for example, 90 is PRO_MIGRADO and 92 is PRO_PROBASE.
		String sentencia = "INSERT INTO PROYECTO (PRO_CODIGO,PRO_SUCURSAL,PRO_CONS_CODIGO,PRO_NOMBRE,PRO_DIRECCION,PRO_CIU_CODIGO,PRO_DEP_CODIGO,PRO_TIPP_CODIGO,PRO_RAN_CODIGO,PRO_CANTUNI,PRO_SUP_CODIGO,PRO_NITFIDU,PRO_NOMFIDU,PRO_NUMFIDEICO,PRO_ACTIVO,PRO_TIPU_CODIGO,PRO_COSTDIRPRESU,PRO_COSTLOTEPRESU,PRO_COSTINDIRPRESU,PRO_COSTVENPRESU,PRO_COSTTOTPROYPRESU,PRO_VALTOTVENTAS,USU_PRO_GERENTE,USU_PRO_GESTOR,PRO_PRESURECURCONS,PRO_AREAGENLOTE,PRO_AREAGENCONS,PRO_AREAGENVEND,PRO_CANTGARAJES,PRO_CANTDEPOSIT,PRO_SUPERLOTE,PRO_LOTE,PRO_ETAPAS,PRO_SUBETAPAS,PRO_MANZANA,PRO_AGRUPACION,PRO_BLOQUE,PRO_TORREINT,PRO_PERVISIT,PRO_FECINICIO,PRO_PERVENTAS,PRO_FECINIVEN,PRO_X100AVAOBRINI,PRO_CERTCONC45,PRO_CERTCONC65,PRO_CERTCONC85,PRO_CERTHAB,PRO_FECCERTHAB,PRO_SERVACUE,PRO_SERVENER,PRO_SERVGAS,PRO_SERVTELE,PRO_X100AVAOBRA,PRO_VALCOMERM2,PRO_X100AVACOSTIND,PRO_X100AVACOSTVEN,PRO_X100AVACOSTFIN,PRO_COSTCONLO,PRO_COSTSINLO,PRO_LICONSTRU,PRO_FECVENLIC,PRO_FECINFRC,PRO_CALRIESP,PRO_ALERTOP,PRO_FECINIESTTIT,PRO_FECFINESTTIT,PRO_FECINIMIN,PRO_FECFINMIN,PRO_FECININOTA,PRO_FECFINNOTA,PRO_FECINIONO,PRO_FECFINONO,POR_FECENTESRE,PRO_BOLREG,PRO_OBSERLEG,PRO_SALDCONS,PRO_CUPVEN,PRO_VALCUPVEN,PRO_GIROTRENT,PRO_VALGIROTR,PRO_ABODIR,PRO_VALABODIR,PRO_USU_CREA,PRO_TSCREA,PRO_USU_MODI,PRO_TSMODI,PRO_COSTFINAPRESU,PRO_FECRPH,PRO_NOMSUC,PRO_MIGRADO,PRO_PROPOR,PRO_PROBASE, PRO_PROESTVEN) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			Connection co = conn.getConexion();
			PreparedStatement ps = co.prepareStatement(sentencia);
			// The code is taken from the DTO instead of CodigoProyecto, so migrated rows keep
			// their existing code and this path does not change the trigger state.
			ps.setInt(1, pyc.getPro_codigo());
			// Several int getters are bound with setLong, which widens the value without changing
			// it.
			ps.setLong(2, pyc.getPro_sucursal());
			ps.setString(3, pyc.getPro_cons_codigo());
			ps.setString(4, pyc.getPro_nombre());
			ps.setString(5, pyc.getPro_direccion());
			ps.setLong(6, pyc.getPro_ciu_codigo());
			ps.setLong(7, pyc.getPro_dep_codigo());
			ps.setInt(8, pyc.getPro_tipp_codigo());
			ps.setLong(9, pyc.getPro_ran_codigo());
			ps.setLong(10, pyc.getPro_cantuni());
			ps.setLong(11, pyc.getPro_sup_codigo());
			ps.setString(12, pyc.getPro_nitfidu());
			ps.setString(13, pyc.getPro_nomfidu());
			ps.setString(14, pyc.getPro_numfideico());
			ps.setLong(15, pyc.getPro_activo());
			ps.setLong(16, pyc.getPro_tipu_codigo());
			ps.setLong(17, pyc.getPro_costdirpresu());
			ps.setLong(18, pyc.getPro_costlotepresu());
			ps.setLong(19, pyc.getPro_costindirpresu());
			ps.setLong(20, pyc.getPro_costvenpresu());
			ps.setLong(21, pyc.getPro_costtotproypresu());
			ps.setLong(22, pyc.getPro_valtotventas());
			ps.setString(23, pyc.getUsu_pro_gerente());
			ps.setString(24, pyc.getUsu_pro_gestor());
			ps.setLong(25, pyc.getPro_presurecurcons());
			ps.setDouble(26, pyc.getPro_areagenlote());
			ps.setDouble(27, pyc.getPro_areagencons());
			ps.setDouble(28, pyc.getPro_areagenvend());
			ps.setInt(29, pyc.getPro_cantgarajes());
			ps.setInt(30, pyc.getPro_cantdeposit());
			ps.setInt(31, pyc.getPro_superlote());
			ps.setInt(32, pyc.getPro_lote());
			ps.setInt(33, pyc.getPro_etapas());
			ps.setInt(34, pyc.getPro_subetapas());
			ps.setInt(35, pyc.getPro_manzana());
			ps.setInt(36, pyc.getPro_agrupacion());
			ps.setInt(37, pyc.getPro_bloque());
			ps.setInt(38, pyc.getPro_torreint());
			ps.setInt(39, pyc.getPro_pervisit());
			ps.setDate(40, pyc.getPro_fecinicio());
			ps.setInt(41, pyc.getPro_perventas());
			ps.setDate(42, pyc.getPro_feciniven());
			ps.setDouble(43, pyc.getPro_x100avaobrini());
			ps.setInt(44, pyc.getPro_certconc45());
			ps.setInt(45, pyc.getPro_certconc65());
			ps.setInt(46, pyc.getPro_certconc85());
			ps.setInt(47, pyc.getPro_certhab());
			ps.setDate(48, pyc.getPro_feccerthab());
			ps.setInt(49, pyc.getPro_servacue());
			ps.setInt(50, pyc.getPro_servener());
			ps.setInt(51, pyc.getPro_servgas());
			ps.setInt(52, pyc.getPro_servtele());
			ps.setDouble(53, pyc.getPro_x100avaobra());
			ps.setDouble(54, pyc.getPro_valcomerm2());
			ps.setBigDecimal(55, pyc.getPro_x100avacostind());
			ps.setDouble(56, pyc.getPro_x100avacostven());
			ps.setDouble(57, pyc.getPro_x100avacostfin());
			ps.setBigDecimal(58, pyc.getPro_costconlo());
			ps.setBigDecimal(59, pyc.getPro_costsinlo());
			ps.setString(60, pyc.getPro_liconstru());
			ps.setDate(61, pyc.getPro_fecvenlic());
			ps.setDate(62, pyc.getPro_fecinfrc());
			ps.setString(63, pyc.getPro_calriesp());
			ps.setString(64, pyc.getPro_alertop());
			ps.setDate(65, pyc.getPro_feciniesttit());
			ps.setDate(66, pyc.getPro_fecfinesttit());
			ps.setDate(67, pyc.getPro_fecinimin());
			ps.setDate(68, pyc.getPro_fecfinmin());
			ps.setDate(69, pyc.getPro_fecininota());
			ps.setDate(70, pyc.getPro_fecfinnota());
			ps.setDate(71, pyc.getPro_feciniono());
			ps.setDate(72, pyc.getPro_fecfinono());
			ps.setDate(73, pyc.getPor_fecentesre());
			ps.setInt(74, pyc.getPro_bolreg());
			ps.setString(75, pyc.getPor_obserleg());
			ps.setBigDecimal(76, pyc.getPro_saldcons());
			ps.setLong(77, pyc.getPro_cupven());
			ps.setLong(78, pyc.getPro_valcupven());
			ps.setLong(79, pyc.getPro_girotrent());
			ps.setLong(80, pyc.getPro_valgirotr());
			ps.setLong(81, pyc.getPro_abodir());
			ps.setLong(82, pyc.getPro_valabodir());
			ps.setString(83, pyc.getPro_usu_crea());
			ps.setTimestamp(84, pyc.getPro_tscrea());

			ps.setString(85, pyc.getPro_usu_modi());
			ps.setTimestamp(86, pyc.getPro_tsmodi());
			ps.setLong(87, pyc.getPro_costfinapresu());
			ps.setDate(88, pyc.getPro_fecrph());
			ps.setString(89, pyc.getPro_nomsuc());
			// PRO_MIGRADO is bound with setBoolean from isPro_migrado; how it is stored depends on
			// the column type and the driver.
			ps.setBoolean(90, pyc.isPro_migrado());
			ps.setInt(91, pyc.getPro_propro());
			// PRO_PROBASE takes the calculo argument, not the DTO's getPro_probase value.
			ps.setInt(92, calculo);
			ps.setString(93, pyc.getPro_proestven());

			if (ps.executeUpdate() > 0) {
				codigo = true;
			}
			ps.close();
			return codigo;
		} catch (SQLException ex) {
			throw ex;
		}
	}

	/**
	 * Metodo que deshabilita o habilita todos los triggers de la tabla
	 * PROYECTO
	 * 
	 * @param deshabilitar
	 *            true para deshabilitar, false para habilitar
	 * @param conn
	 */
	public static void desabilitarTriger(boolean deshabilitar, ConexionBD conn) {
		PreparedStatement ps = null;
		Connection co = null;
		// Two ALTER TABLE statements that switch every trigger on PROYECTO off or on.
		String sentenciaDesabilitar = "alter table PROYECTO disable all triggers";
		String sentenciaHabilitar = "alter table PROYECTO enable all triggers";
		try {
			co = conn.getConexion();
			// true runs the disable statement and false runs the enable one; exactly one of them
			// executes per call.
			if (deshabilitar) {
				ps = co.prepareStatement(sentenciaDesabilitar);
				ps.executeUpdate();
			} else {
				ps = co.prepareStatement(sentenciaHabilitar);
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			// The SQLException is printed and swallowed, so this method never throws SQLException
			// and callers cannot tell whether the trigger state changed.
			e.printStackTrace();
		}
	}
}
