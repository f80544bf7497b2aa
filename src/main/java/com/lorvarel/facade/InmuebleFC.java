package com.lorvarel.facade;

import com.lorvarel.dao.InformeVentasDAO;
import com.lorvarel.dao.InmuebleDAO;
import com.lorvarel.dto.InmuebleDTO;
import com.lorvarel.dto.InmuebleDetalleDTO;
import com.lorvarel.persistencia.ConexionBD;
import com.lorvarel.utilidades.InmueblesException;
import com.lorvarel.utilidades.Log;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;

import javax.naming.NamingException;

/**
 * El propósito de esta clase es dar un punto de acceso a las operaciones
 * con los inmuebles.  Esto es una clase FC.
 */
public class InmuebleFC {
	/**
	 * El propósito de este método es devolver la cantidad de inmuebles registrados
	 * para el proyecto dado como parámetro, es decir, el código del proyecto
	 * es pasado en el parámetro {@code codigo} y el número de inmuebles se devuelve desde un
	 * método al {@link InmuebleDAO}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para buscar los datos en
	 * 		la base de datos.
	 * @param codigo - El código del proyecto.
	 * @return
	 * 		Retorna el número de inmuebles registrados para el proyecto, caso contrario
	 * 		retorna 0, si no se encontraron.
	 * @throws SQLException
	 * @throws NamingException
	 */
	public static int contarInmueble(ConexionBD conn, int codigo) throws SQLException, NamingException{
		// Pure delegation. The count, including 0 when there are none, comes from
		// InmuebleDAO.contarInmuebleProyecto with an int argument.
		final int inmueble = InmuebleDAO.contarInmuebleProyecto(conn, codigo);
		
		return inmueble;
	}
	/**
	 * Este método devuelve la cantidad de inmuebles que tengan la matrícula inmobiliaria
	 * {@code matricula} dada como parámetro.  El método se implementa realizando la llamada
	 * al {@link InmuebleDAO#contarInmuebleProyecto(ConexionBD, String)}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param matricula - El número de matrícula inmobiliaria a buscar.
	 * @return
	 * 		Devuelve la cantidad de inmuebles que se encontraron para la matrícula inmobiliaria
	 * 		encontrada,
	 * 		si no, devuelve 0 (cero).
	 * @throws SQLException
	 * @throws NamingException
	 * @see InmuebleDAO
	 */
	public static int contarInmueble(ConexionBD conn, String matricula) throws SQLException, NamingException{
		// The overload is chosen by argument type. A String selects the count by matrícula and an
		// int the count by project, so passing a project code as text changes which query runs.
		final int inmueble = InmuebleDAO.contarInmuebleProyecto(conn, matricula);
		
		return inmueble;
	}
        public static int contarInmuebleMatriculas(ConexionBD conn, int codigo) throws SQLException, NamingException{
		// Counts through contarInmuebleProyectoMatricula, a separate DAO query from the plain
		// project count in contarInmueble(conn, int).
		final int inmueble = InmuebleDAO.contarInmuebleProyectoMatricula(conn, codigo);
		
		return inmueble;
	}
	/**
	 * Este método devuelve la cantidad de inmuebles que tengan la matrícula inmobiliaria
	 * {@code matricula} dada como parámetro, y sean diferente a un codigo de inmueble especifico
	 * dado en el parametro de entrada {@code llave}.  El método se implementa realizando la
	 * llamada al {@link InmuebleDAO#contarInmuebleProyecto(ConexionBD, String, String)}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param matricula - El número de matrícula inmobiliaria a buscar.
	 * @param llave - El código del inmueble.
	 * @return
	 * 		Devuelve la cantidad de inmuebles que se encontraron para la matrícula inmobiliaria
	 * 		encontrada diferente al código del inmueble, caso contrario devuelve 0 (cero).
	 * @throws SQLException
	 * @throws NamingException
	 * @see InmuebleDAO
	 */
	public static int contarInmueble(ConexionBD conn, String matricula, String llave) throws SQLException, NamingException{
		// The extra llave excludes that inmueble from the count, so a record can be checked
		// against its own matrícula without counting itself.
		final int inmueble = InmuebleDAO.contarInmuebleProyecto(conn, matricula, llave);
		
		return inmueble;
	}
	/**
	 * Este método se usa para calcular la sumatoria del área de los inmuebles que estén
	 * registrados para el proyecto dado como código en el parámetro {@code codigo},
	 * se emplea el {@link ConexionBD}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param codigo - El código del proyecto.
	 * @return
	 * 		Devuelve la sumatoria del área de los inmuebles, si no se encontraron inmuebles,
	 * 		el valor devuelto es de 0.
	 * @throws SQLException
	 * @throws NamingException
	 * @see InmuebleDAO
	 */
	public static double sumatoriaArea(ConexionBD conn, int codigo) throws SQLException, NamingException{
		// Returns a double, while sumatoriaAreaEstado returns a long. Keep both types in mind when
		// the two results are compared or combined.
		final double inmueble = InmuebleDAO.sumatoriaArea(conn, codigo);
		
		return inmueble;
	}
	/**
	 * Calcula la sumatoria del área de los inmuebles del proyecto {@code codigo}
	 * que se encuentran en el estado {@code estado}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param codigo - El código del proyecto.
	 * @param estado - El estado de los inmuebles.
	 * @return
	 * 		Devuelve la sumatoria del área de los inmuebles en ese estado.
	 * @throws SQLException
	 * @throws NamingException
	 */
	public static long sumatoriaAreaEstado(ConexionBD conn, int codigo, String estado) throws SQLException, NamingException {
		// The value is passed through as the long that the DAO returns. No rounding or conversion
		// happens here.
		final long inmueble = InmuebleDAO.sumatoriaAreaEstado(conn, codigo, estado);
		
		return inmueble;
	}
	
	/**
	 * El método contar la cantidad de inmuebles que son parte de la garantía {@code garantia}
	 * y el proyecto dado {@code codigo}; {@link ConexionBD} que se emplea para calcular
	 * la cantidad de inmuebles para una utilización de garantía.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para buscar la información en
	 * 		la base de datos.
	 * @param garantia - El número de garantía.
	 * @param codigo - El código del proyecto al que se asocian el número de la garantía.
	 * @return
	 * 		Devuelve la cantidad de inmuebles que se han encontrado, caso contrario, devuelve
	 * 		un valor de 0.
	 * @throws SQLException
	 * @throws NamingException
	 * @see InmuebleDAO#contarInmuebleGarantia(ConexionBD, String, int)
	 */
	public static int contarInmuebleGarantia(ConexionBD conn, String garantia, int codigo) throws SQLException, NamingException{
		// The argument order is garantia then codigo, the reverse of most methods in this class.
		final int inmueble = InmuebleDAO.contarInmuebleGarantia(conn, garantia, codigo);
		
		return inmueble;
	}
	
	/**
	 * Se utiliza este método para buscar un inmueble que tenga un código {@code llave}
	 * y se encuentre asociado a un proyecto dado el código {@code codigopro}.  El proceso
	 * se realiza utilizando un {@link ConexionBD} y se llama al método {@link InmuebleDAO#buscarInmueble(ConexionBD, int, String)}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param codigopro - El código del proyecto.
	 * @param llave - El código del inmueble.
	 * @return
	 * 		Se devuelve un objeto del tipo {@link InmuebleDTO} o {@code null},
	 * 		si no se encontró ningún inmueble que cumpla la condición.
	 * @throws SQLException
	 * @throws NamingException
	 * @see InmuebleDAO
	 */
	public static InmuebleDTO buscarInmueble(ConexionBD conn, int codigopro, String llave) throws SQLException, NamingException{
		// The result can be null when nothing matches, so callers must check it before use.
		final InmuebleDTO inmueble = InmuebleDAO.buscarInmueble(conn, codigopro, llave);
		
		return inmueble;
	}
	
	/**
	 * Se utiliza este método para buscar el detalle de un inmueble con la llave {@code llave}
	 * asociado al proyecto {@code codigo}.  Para realizar este proceso
	 * se emplea un {@link ConexionBD} y se llama al método {@link InmuebleDAO#buscarInmuebleDetalle(ConexionBD, int, String)}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para buscar la información en
	 * 		la base de datos.
	 * @param codigo - El código del proyecto al que se asocia el inmueble.
	 * @param llave - La llave del inmueble.
	 * @return
	 * 		Devuelve un objeto {@link InmuebleDetalleDTO} o {@code null}, si no
	 * 		se ha encontrados registros con las condiciones establecidas.
	 * @throws SQLException
	 * @throws NamingException
	 */
	public static InmuebleDetalleDTO buscarInmuebleDetalle(ConexionBD conn, int codigo, String llave) throws SQLException, NamingException{
		// As with buscarInmueble, a missing record comes back as null, not as an exception.
		final InmuebleDetalleDTO inmueble = InmuebleDAO.buscarInmuebleDetalle(conn, codigo, llave);
		
		return inmueble;
	}
	
	/**
	 * Se utiliza para cargar una colección de inmuebles (inmuebles) por usuario
	 * {@code usuario} en la base de datos, se realiza por medio de un {@link ConexionBD}
	 * y por el registro de actividades {@link Log}.  Se realiza la llamada a un método
	 * {@link InmuebleDAO#cargarInmuebles(ConexionBD, Collection, String, Timestamp, Log)}
	 * para ingresar los datos en la base de datos.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param inmuebles - La colección de inmuebles.
	 * @param usuario - El usuario que ingresa los inmuebles.
	 * @param log - El registro de actividades {@link Log}.
	 * @return
	 * 		Retorna un valor verdadero {@code true} si se creó la colección inmuebles en la
	 * 		base de datos, caso contrario retorna falso {@code false}.
	 * @throws Exception
	 */
	public static boolean cargarInmuebles(ConexionBD conn, Collection inmuebles, String usuario, Log log) throws Exception{
		// A single timestamp is taken before the call, so every inmueble in the batch gets the
		// same creation time. The log is handed on unchanged.
		final boolean creado = InmuebleDAO.cargarInmuebles(conn, inmuebles, usuario, new Timestamp(Calendar.getInstance().getTimeInMillis()),log);
		
		return creado;
	}
	/**
	 * Carga en la base de datos las prorratas de la colección de inmuebles
	 * {@code inmuebles} con el usuario {@code usuario} y la fecha actual.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param inmuebles - La colección de inmuebles.
	 * @param usuario - El usuario que realiza la carga.
	 * @return
	 * 		Devuelve el resultado de {@link InmuebleDAO#cargarProrratas(ConexionBD, Collection, String, Timestamp)}.
	 * @throws SQLException
	 * @throws NamingException
	 * @throws InmueblesException
	 */
	public static boolean cargarProrratas(ConexionBD conn, Collection inmuebles, String usuario) throws SQLException, NamingException, InmueblesException {
		// As with cargarInmuebles, one timestamp is shared by every prorrata in the collection.
		final boolean creado = InmuebleDAO.cargarProrratas(conn, inmuebles, usuario, new Timestamp(Calendar.getInstance().getTimeInMillis()));
		
		return creado;
	}
	
	/**
	 * Este método se emplea para eliminar los inmuebles que están asociados
	 * a un proyecto dado como parámetro {@code codigo}, se realiza por medio
	 * de un {@link ConexionBD}.  El método realiza la eliminación por medio
	 * de un {@link InmuebleDAO#eliminarInmuebles(ConexionBD, int)}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param codigo - El código del proyecto asociado a los inmuebles.
	 * @return
	 * 		Devuelve un valor verdadero {@code true}, si se eliminaron los inmuebles
	 * 		de la base de datos, caso contrario devuelve falso {@code false}.
	 * @throws SQLException
	 * @throws NamingException
	 */
	public static boolean eliminarInmuebles(ConexionBD conn, int codigo) throws SQLException, NamingException{
		// Removes every inmueble of the project. The overload that takes a llave removes only one.
		final boolean creado = InmuebleDAO.eliminarInmuebles(conn, codigo);
		
		return creado;
	}
	/**
	 * Este método se emplea para eliminar el inmueble con la llave {@code llave}
	 * asociado a un proyecto dado como parámetro {@code codigo}.  La operación se
	 * realiza por medio de un {@link ConexionBD}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param codigo - El código del proyecto al que está asociado el inmueble.
	 * @param llave - La llave del inmueble.
	 * @return
	 * 		Devuelve verdadero {@code true}, si se eliminó el inmueble,
	 * 		caso contrario devuelve falso {@code false}.
	 * @throws SQLException
	 * @throws NamingException
	 */
	public static boolean eliminarInmuebles(ConexionBD conn, int codigo, String llave) throws SQLException, NamingException{
		final boolean creado = InmuebleDAO.eliminarInmuebles(conn, codigo, llave);
		
		return creado;
	}
	
	/**
	 * Este método se utiliza para guardar en la base de datos la colección de matrículas.
	 * La operación se realiza por medio de un {@link ConexionBD}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param inmuebles - {@link Collection} (colección) de objetos del tipo {@link InmuebleDTO}.
	 * @param usuario - El código del usuario; no se utiliza en la operación.
	 * @return
	 * 		Devuelve verdadero {@code true}, si se guardó la colección en la base de datos,
	 * 		caso contrario devuelve falso {@code false}.
	 * @throws SQLException
	 * @throws NamingException
	 * @throws InmueblesException
	 */
	public static boolean cargarMatriculas(ConexionBD conn, Collection inmuebles, String usuario) throws SQLException, NamingException, InmueblesException{
		// usuario is accepted but not passed on, so this call records no user.
		final boolean creado = InmuebleDAO.cargarMatriculas(conn, inmuebles);
		
		return creado;
	}
	
	/**
	 * El proposito de este método es crear un nuevo inmueble,
	 * el {@link InmuebleDTO} pasado como parámetro y se hace la verificación si no existe
	 * el inmueble por medio de un método al {@link InmuebleDAO}, se usa un {@link ConexionBD}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param inm - {@link InmuebleDTO} que será creado en la base de datos.
	 * @return
	 * 		Devuelve el {@link InmuebleDAO#crearInmueble(ConexionBD, InmuebleDTO)}, es decir:
	 * 		Verdadero {@code true}, si se guardó el inmueble en la base de datos, caso contrario
	 * 		devuelve falso {@code false} en cualquier otro caso.
	 * @throws SQLException
	 * @throws NamingException
	 * @see InmuebleFC#contarInmueble(ConexionBD, String)
	 */
	public static boolean crearInmueble(ConexionBD conn, InmuebleDTO inm) throws SQLException, NamingException{
		// Stays false unless the insert below actually runs and reports success.
		boolean creado = false;
		
		// The inmueble is created only when no other one has the same número inmobiliario. With
		// any existing match the method returns false and writes nothing. The count and the insert
		// are separate calls on conn, so the check alone does not reserve the number.
		if (InmuebleFC.contarInmueble(conn,inm.getNumeroInmobiliario())==0)
			creado = InmuebleDAO.crearInmueble(conn, inm);
		
		return creado;
	}
	
	/**
	 * El propósito de este método es actualizar un {@link InmuebleDTO},
	 * el {@link InmuebleDTO} pasado como parámetro {@code inm}, identificado
	 * por la llave {@code llave}.  La operación se hace mediante un {@link ConexionBD}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param inm - {@link InmuebleDTO} que se va a actualizar.
	 * @param llave - La llave del inmueble.
	 * @return
	 * 		Se devuelve un verdadero {@code true}, si se actualizaron los cambios en la base de datos,
	 * 		caso contrario devuelve falso {@code false}.
	 * @throws SQLException
	 * @throws NamingException
	 */
	public static boolean actualizarInmueble(ConexionBD conn, InmuebleDTO inm, String llave) throws SQLException, NamingException{
		// The llave selects the row to update, and inm carries the new values.
		final boolean creado = InmuebleDAO.actualizarInmueble(conn, inm, llave);
		
		return creado;
	}
	
	/**
	 * El propósito de este método es sumar los inmuebles vendidos de
	 * un proyecto {@code codigo}, por medio de un {@link ConexionBD} y realizando una llama a un método
	 * al {@link InformeVentasDAO#sumarInmueblesVendidos(ConexionBD, int, String)}.
	 * 
	 * @param conn - {@link ConexionBD} que será utilizado para la operación.
	 * @param codigo - El código del proyecto.
	 * @param estado - El estado de los inmuebles para el informe de ventas.
	 * @return
	 * 		Devuelve el valor calculado por {@link InformeVentasDAO#sumarInmueblesVendidos(ConexionBD, int, String)}.
	 * @throws SQLException
	 * @throws NamingException
	 */
	public static long sumarInmuebleVendidos(ConexionBD conn, int codigo, String estado) throws SQLException, NamingException{
		long vendidos = 0;
		
		// Delegates to InformeVentasDAO rather than InmuebleDAO. The initial 0 is always replaced
		// by the DAO result.
		vendidos = InformeVentasDAO.sumarInmueblesVendidos(conn, codigo, estado);
		
		return vendidos;
	}
	
	/**
	 * Este método se utiliza para listar los inmuebles de un proyecto. La
	 * operación se hace mediante un {@link ConexionBD} y 
	 * una llamada al {@link InmuebleDAO#listarInmuebles(ConexionBD, int, int, int)}.
	 * 
	 * @param conn - {@link ConexionBD} que será empleado para la operación.
	 * @param proyecto - El código del proyecto al que se asocian los inmuebles.
	 * @param fin - El índice final para consultar por medio del {@link InmuebleDAO#listarInmuebles(ConexionBD, int, int, int)}.
	 * @param inicio - El índice de inicio para consultar por medio del {@link InmuebleDAO#listarInmuebles(ConexionBD, int, int, int)}.
	 * @return Devuelve la colección {@link Collection} (colección) de elementos {@link InmuebleDTO}.
	 * @throws SQLException
	 * @throws NamingException
	 * @see InmuebleDAO#listarInmuebles(ConexionBD, int, int, int)
	 * @see InmuebleDTO
	 */
	public static Collection listarInmuebles(ConexionBD conn, int proyecto, int fin, int inicio) throws SQLException,NamingException{
		Collection inmuebles = null;
		
		// The parameters arrive as (proyecto, fin, inicio), but the DAO takes (inicio, fin,
		// proyecto), so keep this reordering if either signature changes. Example:
		// listarInmuebles(conn, 7, 20, 11) calls the DAO with 11, 20, 7.
		inmuebles = InmuebleDAO.listarInmuebles(conn, inicio, fin, proyecto);
		return inmuebles;
	}
	
	/**
	 * El propósito de este método es listar los inmuebles basado en la llave
	 * {@code llave}, la operación se realiza por medio de un {@link ConexionBD},
	 * el código del proyecto {@code proyecto} y el rango de las filas {@code inicio} a {@code fin}.
	 * El método realiza la consulta por medio del método {@link InmuebleDAO#listarInmuebles(ConexionBD, int, int, int, String)}.
	 * 
	 * @param conn - {@link ConexionBD} que será empleado para la operación.
	 * @param llave - La llave del inmueble para búsqueda.
	 * @param proyecto - El código del proyecto al que se asocian los inmuebles.
	 * @param fin - El índice final para consultar por medio del {@link InmuebleDAO#listarInmuebles(ConexionBD, int, int, int, String)}.
	 * @param inicio - El índice de inicio para consultar por medio del {@link InmuebleDAO#listarInmuebles(ConexionBD, int, int, int, String)}.
	 * @return
	 * 		Devuelve la colección {@link Collection} de elementos {@link InmuebleDTO}.
	 * @throws SQLException
	 * @throws NamingException
	 * @see InmuebleDAO#listarInmuebles(ConexionBD, int, int, int, String)
	 * @see InmuebleDTO
	 */
	public static Collection listarInmuebles(ConexionBD conn, String llave, int proyecto, int fin, int inicio) throws SQLException, NamingException {
		Collection inmuebles = null;
		
		// Same reordering as the overload above, with llave moved to the end.
		inmuebles = InmuebleDAO.listarInmuebles(conn, inicio, fin, proyecto, llave);
		return inmuebles;
	}
}
