/*
 * Writes semicolon-delimited text rows and PDF documents to dated output files. Each escribir
 * overload appends one field, always ends it with ';' and flushes, and saltoLinea ends the row
 * with CRLF. The number overloads use ',' as the decimal separator and '.' for grouping. The
 * getSalida methods read a properties resource through PropiedadesEjb, build a path from an offset
 * date plus a configured name, and prepare the directory; they then either open the file or return
 * its path. Callers own the returned streams and Document and must close them.
 */
package com.lorvarel.utilidades;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.text.InternationalFormatter;

public class SalidaArchivo {

	public final static String MENSUAL = "1";
	public final static String DIARIO = "3";
	public final static String SEMANAL = "2";

	/**
	 * Null, empty and the literal "0001-01-01" all yield an empty field; the ';' is written in
	 * every case, so column positions stay aligned.
	 */
	public static void escribir(OutputStream salida, String dato) throws IOException 
	{
		if (dato!=null && !dato.equals("0001-01-01") && dato.length() > 0)
			salida.write(dato.getBytes());
		salida.write(";".getBytes());
		salida.flush();
	}

	public static void escribir(OutputStream salida, int dato) throws IOException 
	{
		salida.write(new StringBuffer().append(dato).append(";").toString().getBytes());
		salida.flush();
	}

	public static void escribir(OutputStream salida, char dato) throws IOException 
	{
		salida.write(new StringBuffer().append(dato).append(";").toString().getBytes());
		salida.flush();
	}

	/**
	 * The suffix por goes between the number and the separator: 15 with "x" writes 15x;.
	 */
	public static void escribir(OutputStream salida, int dato, String por) throws IOException 
	{
		salida.write(new StringBuffer(String.valueOf(dato)).append(por).append(";").toString().getBytes());
		salida.flush();
	}

	/**
	 * Date.equals compares milliseconds, so the marker is matched only by a date at local midnight
	 * of that day; any other date is written as dd/MM/yyyy.
	 */
	public static void escribir(OutputStream salida, Date dato) throws IOException 
	{
		if (dato!=null && !dato.equals(java.sql.Date.valueOf("0001-01-01")))
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			salida.write(sdf.format(dato).getBytes());
		}
		salida.write(";".getBytes());
		salida.flush();
	}

	/**
	 * Only the day part is written; the time of day in the timestamp is dropped.
	 */
	public static void escribir(OutputStream salida, Timestamp dato) throws IOException 
	{
		if (dato!=null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			salida.write(sdf.format(dato).getBytes());
		}
		salida.write(";".getBytes());
		salida.flush();
	}

	/**
	 * formato is a DecimalFormat pattern that InternationalFormatter.valueToString delegates to;
	 * with #,##0.00, the value 1234.5 writes 1.234,50;. A null value writes $ 0; whatever the
	 * pattern, and a ParseException leaves the field empty.
	 */
	public static void escribir(OutputStream salida, BigDecimal dato, String formato) throws IOException 
	{
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setGroupingSeparator('.');
		DecimalFormat df = new DecimalFormat(formato, simbolos);

		InternationalFormatter format = new InternationalFormatter(df);
		try 
		{
			if (dato!=null)
				salida.write( format.valueToString(dato).getBytes());
			else
				salida.write("$ 0".getBytes());
			salida.write(";".getBytes());
		} 
		catch (ParseException e)
		{
			salida.write(";".getBytes());
		}
		salida.flush();
	}

	/**
	 * Uses the same separators as the BigDecimal overload, but a ParseException writes 0; instead
	 * of an empty field.
	 */
	public static void escribir(OutputStream salida, double dato, String formato) throws IOException 
	{
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setGroupingSeparator('.');
		DecimalFormat df = new DecimalFormat(formato, simbolos);

		InternationalFormatter format = new InternationalFormatter(df);
		try 
		{
			salida.write(format.valueToString(new Double(dato)).getBytes());
			salida.write(";".getBytes());
		} 
		catch (ParseException e) 
		{
			salida.write("0;".getBytes());
		}
		salida.flush();
	}

	/**
	 * signo is appended right after the formatted number, before the ';'.
	 */
	public static void escribir(OutputStream salida, double dato, String formato, String signo) throws IOException 
	{
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setGroupingSeparator('.');
		DecimalFormat df = new DecimalFormat(formato, simbolos);

		InternationalFormatter format = new InternationalFormatter(df);
		try 
		{
			salida.write(new StringBuffer(String.valueOf(format.valueToString(new Double(dato))))
			                .append(signo)
			                .toString()
			                .getBytes());
			salida.write(";".getBytes());
		} 
		catch (ParseException e) 
		{
			salida.write(";".getBytes());
		}
		salida.flush();
	}

	/**
	 * long values go out as money through formatearDinero, so 1234567 becomes $ 1.234.567;, while
	 * escribir2 uses formatearCantidad to write a bare integer.
	 */
	public static void escribir(OutputStream salida, long dato) throws IOException 
	{
		salida.write(formatearDinero(dato).getBytes());
		salida.write(";".getBytes());
		salida.flush();
	}

	public static void escribir2(OutputStream salida, long dato) throws IOException 
	{
		salida.write(formatearCantidad(dato).getBytes());
		salida.write(";".getBytes());
		salida.flush();
	}

	/**
	 * Whole amounts show no fraction part: 1234567 becomes $ 1.234.567. The $ is literal pattern
	 * text, not the locale's currency symbol.
	 */
	public static String formatearDinero(long importe) 
	{
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setGroupingSeparator('.');
		DecimalFormat formato = new DecimalFormat("$ #,###.##", simbolos);

		InternationalFormatter format = new InternationalFormatter(formato);
		try 
		{
			String g =  format.valueToString(new Double(importe));
			return g;
		} 
		catch (ParseException e) 
		{
			return "$ 0";
		}
	}

	/**
	 * DecimalFormat formats the BigDecimal directly, keeping at most two fraction digits with
	 * half-even rounding.
	 */
	public static String formatearDinero(BigDecimal importe) 
	{
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setGroupingSeparator('.');
		DecimalFormat formato = new DecimalFormat("$ #,###.##", simbolos);

		InternationalFormatter format = new InternationalFormatter(formato);
		try 
		{
			return format.valueToString(importe);
		} 
		catch (ParseException e) 
		{
			return "$ 0";
		}
	}

	
	
	
	public static void saltoLinea(OutputStream salida) throws IOException 
	{
		salida.write("\r\n".getBytes());
		salida.flush();
	}

	/**
	 * Writes the same CRLF as saltoLinea and adds no separator.
	 */
	public static void saltoLineaDelimitador(OutputStream salida) throws IOException 
	{
			saltoLinea(salida);
	}
	
	/**
	 * Each header goes through the String overload, so null or empty headers still take a column,
	 * and the row is closed with CRLF.
	 */
	public static void escribirEncabezados(OutputStream salida, String[] valores) throws IOException
	{
		for (int i=0; i<valores.length; i++)
		{
			escribir(salida, valores[i]);
		}
		saltoLinea(salida);
	}

	/**
	 * dia shifts today by that many days, and a negative value gives a past date. The name is
	 * day_month_year_ followed by the nombreArchivo property, with no zero padding, so day 5 of
	 * the first month gives 5_1_, then the year, _ and the name. The directory property is
	 * concatenated directly, so it must end in a path separator.
	 */
	public static FileOutputStream getSalidaArchivo(String propiedades, int dia)throws IOException 
	{
		File archivo = null;
		File ruta = null;
		PropiedadesEjb props = new PropiedadesEjb(propiedades);

		GregorianCalendar fecha = (GregorianCalendar) Calendar.getInstance();
		fecha.add(Calendar.DAY_OF_MONTH, dia);

		// Calendar.MONTH counts from zero, hence the +1.
		String nombreUnico = new StringBuffer(String.valueOf(fecha.get(Calendar.DAY_OF_MONTH)))
									.append("_")
									.append(fecha.get(Calendar.MONTH)+1)
									.append("_")
									.append(fecha.get(Calendar.YEAR))
									.append("_")
									.append(props.getPropiedad("nombreArchivo"))
									.toString();
		

		if (Sistema.isWindows())
		{
			ruta = new File(props.getPropiedad("rutaArchivoWin"));
			archivo = new File(props.getPropiedad("rutaArchivoWin").concat(nombreUnico));
		}
		else
		{
			ruta = new File(props.getPropiedad("rutaArchivoUnix"));
			archivo = new File(props.getPropiedad("rutaArchivoUnix").concat(nombreUnico));
		}

		// mkdirs creates any missing parent levels; if it fails, the method aborts with
		// IOException.
		if (!ruta.exists())
		{
			if (!ruta.mkdirs())
				throw new IOException(new StringBuffer("No se pudo crear directorios: ").append(ruta.getAbsolutePath()).toString());
		}
		// An existing file is deleted first, so a rerun for the same day replaces the earlier
		// output rather than appending to it; a failed delete aborts with IOException.
		if (archivo.exists())
		{
			if (!archivo.delete())
				throw new IOException(new StringBuffer("No se pudo borrar el archivo: ").append(archivo.getAbsolutePath()).toString());
		}
		
		// The caller owns this stream and must close it.
		return new FileOutputStream(archivo);
	}

	/**
	 * Works like getSalidaArchivo, except that the name comes from nombreArchivoSem.
	 */
	public static FileOutputStream getSalidaArchivoSemanal(String propiedades, int dia)throws IOException
	{
		File archivo = null;
		File ruta = null;
		PropiedadesEjb props = new PropiedadesEjb(propiedades);

		GregorianCalendar fecha = (GregorianCalendar) Calendar.getInstance();
		fecha.add(Calendar.DAY_OF_MONTH, dia);

		String nombreUnico = new StringBuffer(String.valueOf(fecha
				.get(Calendar.DAY_OF_MONTH)))
				.append("_").append(fecha.get(Calendar.MONTH) + 1)
				.append("_").append(fecha.get(Calendar.YEAR)).append("_")
				.append(props.getPropiedad("nombreArchivoSem")).toString();

		if (Sistema.isWindows()) {
			ruta = new File(props.getPropiedad("rutaArchivoWin"));
			archivo = new File(props.getPropiedad("rutaArchivoWin")
					.concat(nombreUnico));
		} else {
			ruta = new File(props.getPropiedad("rutaArchivoUnix"));
			archivo = new File(props.getPropiedad("rutaArchivoUnix")
					.concat(nombreUnico));
		}

		if (!ruta.exists()) {
			if (!ruta.mkdirs())
				throw new IOException(new StringBuffer(
						"No se pudo crear directorios: ").append(
						ruta.getAbsolutePath()).toString());
		}
		if (archivo.exists()) {
			if (!archivo.delete())
				throw new IOException(new StringBuffer(
						"No se pudo borrar el archivo: ").append(
						archivo.getAbsolutePath()).toString());
		}

		return new FileOutputStream(archivo);
	}
	
	/**
	 * Works like getSalidaArchivo, except that the name comes from nombreArchivoMensual.
	 */
	public static FileOutputStream getSalidaArchivoMensual(String propiedades, int dia)throws IOException
	{
		File archivo = null;
		File ruta = null;
		PropiedadesEjb props = new PropiedadesEjb(propiedades);

		GregorianCalendar fecha = (GregorianCalendar) Calendar.getInstance();
		fecha.add(Calendar.DAY_OF_MONTH, dia);

		String nombreUnico = new StringBuffer(String.valueOf(fecha
				.get(Calendar.DAY_OF_MONTH)))
				.append("_").append(fecha.get(Calendar.MONTH) + 1)
				.append("_").append(fecha.get(Calendar.YEAR)).append("_")
				.append(props.getPropiedad("nombreArchivoMensual")).toString();

		if (Sistema.isWindows()) {
			ruta = new File(props.getPropiedad("rutaArchivoWin"));
			archivo = new File(props.getPropiedad("rutaArchivoWin")
					.concat(nombreUnico));
		} else {
			ruta = new File(props.getPropiedad("rutaArchivoUnix"));
			archivo = new File(props.getPropiedad("rutaArchivoUnix")
					.concat(nombreUnico));
		}

		if (!ruta.exists()) {
			if (!ruta.mkdirs())
				throw new IOException(new StringBuffer(
						"No se pudo crear directorios: ").append(
						ruta.getAbsolutePath()).toString());
		}
		if (archivo.exists()) {
			if (!archivo.delete())
				throw new IOException(new StringBuffer(
						"No se pudo borrar el archivo: ").append(
						archivo.getAbsolutePath()).toString());
		}

		return new FileOutputStream(archivo);
	}
	
	/**
	 * Returns the path getSalidaArchivo would use for the same properties and offset without
	 * touching the file system, so both calls must run on the same day to agree.
	 */
	public static String getSalidaNombre(String propiedades, int dia)throws IOException 
	{
		PropiedadesEjb props = new PropiedadesEjb(propiedades);

		GregorianCalendar fecha = (GregorianCalendar) Calendar.getInstance();
		fecha.add(Calendar.DAY_OF_MONTH, dia);

		String nombreUnico = new StringBuffer(String.valueOf(fecha.get(Calendar.DAY_OF_MONTH)))
									.append("_")
									.append(fecha.get(Calendar.MONTH)+1)
									.append("_")
									.append(fecha.get(Calendar.YEAR))
									.append("_")
									.append(props.getPropiedad("nombreArchivo"))
									.toString();
		
		if (Sistema.isWindows())
		{
			return props.getPropiedad("rutaArchivoWin").concat(nombreUnico);
		}
		else
		{
			return props.getPropiedad("rutaArchivoUnix").concat(nombreUnico);
		}
	}

	/**
	 * Path counterpart of getSalidaArchivoSemanal, built from nombreArchivoSem.
	 */
	public static String getSalidaNombreSemanal(String propiedades, int dia)throws IOException 
	{
		PropiedadesEjb props = new PropiedadesEjb(propiedades);

		GregorianCalendar fecha = (GregorianCalendar) Calendar.getInstance();
		fecha.add(Calendar.DAY_OF_MONTH, dia);

		String nombreUnico = new StringBuffer(String.valueOf(fecha
				.get(Calendar.DAY_OF_MONTH)))
				.append("_").append(fecha.get(Calendar.MONTH) + 1)
				.append("_").append(fecha.get(Calendar.YEAR)).append("_")
				.append(props.getPropiedad("nombreArchivoSem")).toString();

		if (Sistema.isWindows()) {
			return props.getPropiedad("rutaArchivoWin").concat(nombreUnico);
		} else {
			return props.getPropiedad("rutaArchivoUnix").concat(nombreUnico);
		}
	}

	/**
	 * Path counterpart of getSalidaArchivoMensual, built from nombreArchivoMensual.
	 */
	public static String getSalidaNombreMensual(String propiedades, int dia)throws IOException 
	{
		PropiedadesEjb props = new PropiedadesEjb(propiedades);

		GregorianCalendar fecha = (GregorianCalendar) Calendar.getInstance();
		fecha.add(Calendar.DAY_OF_MONTH, dia);

		String nombreUnico = new StringBuffer(String.valueOf(fecha
				.get(Calendar.DAY_OF_MONTH)))
				.append("_").append(fecha.get(Calendar.MONTH) + 1)
				.append("_").append(fecha.get(Calendar.YEAR)).append("_")
				.append(props.getPropiedad("nombreArchivoMensual")).toString();

		if (Sistema.isWindows()) {
			return props.getPropiedad("rutaArchivoWin").concat(nombreUnico);
		} else {
			return props.getPropiedad("rutaArchivoUnix").concat(nombreUnico);
		}
	}
	
	/**
	 * Uses the same nombreArchivo key and path rules as getSalidaArchivo, so both methods target
	 * the same file for one properties resource and offset.
	 */
	public static Document getSalidaPDF(String propiedades, Rectangle tamano, int dia) throws IOException, DocumentException
	{
		Document doc = null;
		File archivo = null;
		File ruta = null;
		PropiedadesEjb props = new PropiedadesEjb(propiedades);

		GregorianCalendar fecha = (GregorianCalendar) Calendar.getInstance();
		fecha.add(Calendar.DAY_OF_MONTH, dia);

		String nombreUnico = new StringBuffer(String.valueOf(fecha.get(Calendar.DAY_OF_MONTH)))
									.append("_")
									.append(fecha.get(Calendar.MONTH)+1)
									.append("_")
									.append(fecha.get(Calendar.YEAR))
									.append("_")
									.append(props.getPropiedad("nombreArchivo"))
									.toString();
		
		if (Sistema.isWindows())
		{
			ruta = new File(props.getPropiedad("rutaArchivoWin"));
			archivo = new File(props.getPropiedad("rutaArchivoWin").concat(nombreUnico));
		}
		else
		{
			ruta = new File(props.getPropiedad("rutaArchivoUnix"));
			archivo = new File(props.getPropiedad("rutaArchivoUnix").concat(nombreUnico));
		}

		if (!ruta.exists())
		{
			if (!ruta.mkdirs())
				throw new IOException(new StringBuffer("No se pudo crear directorios: ").append(ruta.getAbsolutePath()).toString());
		}
		if (archivo.exists())
		{
			if (!archivo.delete())
				throw new IOException(new StringBuffer("No se pudo borrar el archivo: ").append(archivo.getAbsolutePath()).toString());
		}
		
		doc = new Document(tamano);
		// PdfWriter is bound to the document before open, so content added afterwards goes to the
		// file; closing the Document finishes the PDF and its stream.
		PdfWriter.getInstance(doc, new FileOutputStream(archivo));
		
		doc.open();
		
		return doc;
	}

	
	/**
	 * object must be a Number, since DecimalFormat rejects other types with
	 * IllegalArgumentException, not ParseException; unlike the long and BigDecimal overloads, this
	 * one returns null on ParseException.
	 */
	public static String formatearDinero(Object object) 
	{
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setGroupingSeparator('.');
		DecimalFormat formato = new DecimalFormat("$ #,###.##", simbolos);

		InternationalFormatter format = new InternationalFormatter(formato);
		try 
		{
			return format.valueToString(object);
		} 
		catch (ParseException e) 
		{
			return null;
		}
	}
	
	/**
	 * 1234.567 gives $ 1.234,57, rounded half-even to two decimals; a ParseException returns null
	 * rather than $ 0.
	 */
	public static String formatearDinero(double importe) 
	{
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setGroupingSeparator('.');
		DecimalFormat formato = new DecimalFormat("$ #,###.##", simbolos);

		InternationalFormatter format = new InternationalFormatter(formato);
		try 
		{
			return format.valueToString(new Double(importe));
		} 
		catch (ParseException e) 
		{
			return null;
		}
	}


	/**
	 * No grouping is applied, so 1234.5 gives 1234,5.
	 */
	public static String formatearDecimal(double importe) 
	{
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setGroupingSeparator('.');
		DecimalFormat formato = new DecimalFormat("###.##", simbolos);

		InternationalFormatter format = new InternationalFormatter(formato);
		try 
		{
			return format.valueToString(new Double(importe));
		} 
		catch (ParseException e) 
		{
			return null;
		}
	}

	/**
	 * Rounds half-even to a whole number with no grouping: 3.7 gives 4 and 1234 gives 1234.
	 */
	public static String formatearCantidad(double importe) 
	{
		DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
		simbolos.setDecimalSeparator(',');
		simbolos.setGroupingSeparator('.');
		DecimalFormat formato = new DecimalFormat("##0", simbolos);

		InternationalFormatter format = new InternationalFormatter(formato);
		try 
		{
			return format.valueToString(new Double(importe));
		} 
		catch (ParseException e) 
		{
			return null;
		}
	}

}
