/*
 * Wraps one JNDI InitialContext and resolves names through it, casting each result to the type the
 * caller asks for: EJB homes, JMS factories and destinations, data sources, mail sessions, URLs,
 * environment strings and booleans, and a scheduler. Every typed getter goes through lookup, so a
 * name bound to another type fails with ClassCastException in the caller.
 */
package com.lorvarel.utilidades;

import com.ibm.websphere.scheduler.Scheduler;

import java.net.URL;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.mail.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

public class LocalizadorServicios {

	private InitialContext ic;
	
	/**
	 * Turns the checked NamingException into a RuntimeException, so a context that cannot be built
	 * fails at construction rather than on each lookup.
	 */
	public LocalizadorServicios(){
		try{
			ic = new InitialContext();
		}catch(NamingException ne){
			throw new RuntimeException(ne);
		}
	}
	
	public Object lookup(String jndiName) throws NamingException {
		return ic.lookup(jndiName);
	}
	
	public EJBLocalHome getLocalHome(String jndiHomeName) throws NamingException {
		return (EJBLocalHome)lookup(jndiHomeName);
	}
	
    /**
     * Remote homes go through PortableRemoteObject.narrow with the expected home interface class
     * rather than a plain cast, as RMI-IIOP stubs need narrowing before they can be cast.
     */
    public EJBHome getRemoteHome(String jndiHomeName, Class className) throws NamingException {    
            Object objref = lookup(jndiHomeName);
            return (EJBHome)PortableRemoteObject.narrow(objref,className);
    }
    
    public ConnectionFactory getConnectionFactory(String connFactoryName) throws NamingException {
    	return (ConnectionFactory)lookup(connFactoryName);
    }

    public Destination getDestination(String destName) throws NamingException {
    	return (Destination)lookup(destName);
    }

	public DataSource getDataSource(String dataSourceName) throws NamingException {
		return (DataSource)lookup(dataSourceName);
	}
    
    public Session getSession(String sessionName) throws NamingException {
    	return (Session)lookup(sessionName);
    }
    
    public URL getUrl(String envName) throws NamingException {
    	return (URL)lookup(envName);
    }
    
    public boolean getBoolean(String envName) throws NamingException {
    	Boolean bool = (Boolean)lookup(envName);
    	return bool.booleanValue();
    }
    
    public String getString(String envName) throws NamingException {
    	return (String)lookup(envName);
    }
    
    public Scheduler getScheduler(String envName) throws NamingException {
    	return (Scheduler)lookup(envName);
    }
}
