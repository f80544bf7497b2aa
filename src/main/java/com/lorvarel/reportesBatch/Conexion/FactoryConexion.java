/*
 * Builds a ConexionDecision from a supplied JDBC Connection. It reads horaInicio and horaFin from
 * LecturaArchivosHost.properties and parses them as HH:mm. Whatever the hours are, it then wraps
 * the connection in a CreaConexionDB, stores it in the public conn field and returns it.
 */
package com.lorvarel.reportesBatch.Conexion;

import com.lorvarel.utilidades.Log;
import com.lorvarel.utilidades.PropiedadesEjb;

import java.io.IOException;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FactoryConexion {

    public ConexionDecision conn = null;
    private final String propiedades = "LecturaArchivosHost.properties";

    public ConexionDecision factoryInstaciaConexion(Connection conexion, Log log) {

        String horaInicial = null;
        String horaFinal = null;
        try {
            PropiedadesEjb props = new PropiedadesEjb(propiedades);

            horaInicial = props.getPropiedad("horaInicio");
            horaFinal = props.getPropiedad("horaFin");

            DateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Date horaActual = new Date();
            Date horaIni = dateFormat.parse(horaInicial);
            Date horaFin = dateFormat.parse(horaFinal);


            horaFin.getHours();
            horaIni.getHours();
            horaActual.getHours();

            // Siempre se usa la conexion a base de datos
            conn = new CreaConexionDB(conexion);
            
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        // If the properties cannot be read or a time fails to parse, the exception is printed and
        // conn keeps its previous value, which is null on a first call.
        return conn;
    }
}
