/*
 * Writes messages to a per-name, per-day log file, and opens that file only for the span of each
 * call. The constructor reads log.properties, makes the Windows or Unix directories, gets the
 * JVM-wide Logger for the name and builds the file path. Each public method then locks that
 * Logger, attaches a fresh appending FileHandler, logs, and detaches and closes it.
 * Logger.getLogger returns the same Logger for the same name, so instances that share a name also
 * share the lock and the handlers.
 */
package com.lorvarel.utilidades;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Log {
	private final String rutaW = "rutaWindows";
	private final String rutaU = "rutaUnix";
	private final String raizW = "raizWindows";
	private final String raizU = "raizUnix";
	
	private Logger log;
	private FileHandler fh;
	private String archivo;
	private PropiedadesEjb props;
	private String fecha;
	private String nombre;
	
	private void inicializa() throws IOException
	{
		
		props = new PropiedadesEjb("log.properties");
		
		File raiz, ruta;
		if (Sistema.isWindows())
		{
			raiz = new File(props.getPropiedad(raizW));
			ruta = new File(props.getPropiedad(rutaW));
		}
		else
		{
			raiz = new File(props.getPropiedad(raizU));
			ruta = new File(props.getPropiedad(rutaU));
		}
		
		// mkdir creates only the last path level, so raiz is made first and ruta must sit directly
		// under a directory that exists by then.
		if (!raiz.exists())
		{
			if (!raiz.mkdir())
				throw new IOException("No se puedo crear el directorio para el log: ".concat(raiz.getAbsolutePath()));
		}
		
		if (!ruta.exists())
		{
			if (!ruta.mkdir())
				throw new IOException("No se puedo crear el directorio para el log constructor: ".concat(ruta.getAbsolutePath()));
		}
		
		log = Logger.getLogger(nombre);
		// Messages also reach the parent handlers only when registrarLogServidor is exactly
		// "true".
		log.setUseParentHandlers(props.getPropiedad("registrarLogServidor").equals("true"));
		
		fecha = getFechaLog();
		// For the name Auditoria the file is ruta, a separator, then Auditoria, the eight-digit
		// yyyyMMdd day and .log.
		archivo = ruta.getAbsolutePath().concat(File.separator).concat(new StringBuffer(nombre).append(fecha).append(".log").toString());
	}
	
	public Log() throws IOException
	{
		nombre = "Constructor";
		inicializa();
	}
	
	public Log(String nombreLog) throws IOException
	{
		nombre = nombreLog;
		inicializa();
	}

	private String getFechaLog()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		GregorianCalendar gc = (GregorianCalendar)GregorianCalendar.getInstance();
		return sdf.format(gc.getTime());
	}
	
	public void fine(String msg)
	{
		// If the FileHandler cannot be opened, fh is cleared and the message is still logged in
		// finally, where it reaches only the Logger's other or parent handlers; the other level
		// methods follow the same pattern.
		synchronized(log){
			try
			{
				setFileHandler();
			} 
			catch(SecurityException e)
			{
				fh = null;
				e.printStackTrace();
			}
			catch(IOException e)
			{
				fh = null;
				e.printStackTrace();
			}
			finally
			{
				log.fine(msg);
				
				removeHandler();
			}
		}
	}
	
	public void info(String msg)
	{
		synchronized(log){
			try
			{
				setFileHandler();
			} 
			catch(SecurityException e)
			{
				fh = null;
				e.printStackTrace();
			}
			catch(IOException e)
			{
				fh = null;
				e.printStackTrace();
			}
			finally
			{
				log.info(msg);
				removeHandler();
			}
		}
	}
	
	public void warning(String msg)
	{
		synchronized(log){
			try
			{
				setFileHandler();
			} 
			catch(SecurityException e)
			{
				fh = null;
				e.printStackTrace();
			}
			catch(IOException e)
			{
				fh = null;
				e.printStackTrace();
			}
			finally
			{
				log.warning(msg);
				
				removeHandler();
			}
		}
	}

	public void severe(String msg)
	{
		synchronized(log){
			try
			{
				setFileHandler();
			} 
			catch(SecurityException e)
			{
				fh = null;
				e.printStackTrace();
			}
			catch(IOException e)
			{
				fh = null;
				e.printStackTrace();
			}
			finally
			{
				log.severe(msg);
				
				removeHandler();
			}
		}
	}
	
	public void excepcion(Exception ex)
	{
		synchronized(log){
			try
			{
				setFileHandler();
			} 
			catch(SecurityException e)
			{
				fh = null;
				e.printStackTrace();
			}
			catch(IOException e)
			{
				fh = null;
				e.printStackTrace();
			}
			finally
			{
				// Passing the exception as the record's throwable lets SimpleFormatter print its
				// stack trace; LogFormatter prints only the message.
				log.log(Level.SEVERE, ex.getMessage(), ex);
				
				removeHandler();
			}
		}
	}
	
	public void excepcion(Throwable ex)
	{
		synchronized(log){
			try
			{
				setFileHandler();
			} 
			catch(SecurityException e)
			{
				fh = null;
				e.printStackTrace();
			}
			catch(IOException e)
			{
				fh = null;
				e.printStackTrace();
			}
			finally
			{
				log.log(Level.SEVERE, ex.getMessage(), ex);
				
				removeHandler();
			}
		}
	}
	
	private void setFileHandler() throws SecurityException, IOException
	{
		String f = getFechaLog();
		// When the day has changed since the last write, the first occurrence of the old date in
		// the path is replaced with the new one, so each day gets its own file.
		if (!fecha.equals(f))
		{
			archivo = archivo.replaceFirst(fecha, f);
			fecha = f;
		}
		
		// The true argument opens the file in append mode, so the many short-lived handlers of one
		// day all add to the same file.
		fh = new FileHandler(archivo, true);
		if (log.getName().equals("Auditoria"))
		{
			fh.setFormatter(new LogFormatter());
		}
		else
			fh.setFormatter(new SimpleFormatter());
		
		log.addHandler(fh);
	}
	
	private void removeHandler()
	{
		// Besides detaching, flushing and closing the handler, this removes the .lck file that
		// FileHandler keeps beside the log, even when no handler was attached.
		File f = new File(new StringBuffer(archivo).append(".lck").toString());
		if (fh != null)
		{
			log.removeHandler(fh);
			fh.flush();
			fh.close();
		}
		if (f.exists()) 
			f.delete();
	}
}
