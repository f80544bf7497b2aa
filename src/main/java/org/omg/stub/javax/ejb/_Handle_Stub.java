/*
 * Client-side RMI-IIOP stub for javax.ejb.Handle. getEJBObject checks whether the servant is in
 * the same ORB. If it is, it calls the servant directly and copies the result and any exception.
 * If not, it sends a request and reads the reply.
 */
package org.omg.stub.javax.ejb;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;

public class _Handle_Stub extends Stub implements Handle, Remote {

    /**
     * Repository ID that _ids reports for this stub's type.
     */
    private static final String[] _type_ids = {
        "RMI:javax.ejb.Handle:0000000000000000"};

    public String[] _ids() { return _type_ids; }
    
    /**
        Retries the call while the servant is unavailable or a remarshal is requested.
    */
    public javax.ejb.EJBObject getEJBObject() throws java.rmi.RemoteException {
        
	while (true) {
	    // Local path: the call goes straight to the servant object without marshalling.
	    if (Util.isLocal(this)) {
		ServantObject so = 
		    _servant_preinvoke("_get_EJBObject", 
				       javax.ejb.Handle.class);
		if (so == null) {
		    continue;
		}
		try {
		    EJBObject result = 
			((Handle)so.servant).getEJBObject();
		    // The result is copied so the caller and the servant do not share one object.
		    return (EJBObject) Util.copyObject(result, _orb());
		} catch (Throwable ex) {
		    Throwable exCopy = 
			(Throwable) Util.copyObject(ex, _orb());
		    throw Util.wrapException(exCopy);
		} finally {
		    // Runs on success and on failure alike, ending the preinvoke started above.
		    _servant_postinvoke(so);
		}
	    } else {

                InputStream in = null;
                try {
                    try {
		        OutputStream out =
			    _request("_get_EJBObject", true);
                        in = _invoke(out);
		        return (javax.ejb.EJBObject)
			    in.read_Object(javax.ejb.EJBObject.class);
                    } catch (ApplicationException ex) {
                        in = ex.getInputStream();
                        // The reply carries only the exception's repository ID, which becomes the
                        // UnexpectedException message.
                        String id = in.read_string();
                        throw new UnexpectedException(id);
                    } catch (RemarshalException ex) {
                        continue;
                    }
                } catch (SystemException ex) {
                    // CORBA system errors are mapped to the matching RemoteException.
                    throw Util.mapSystemException(ex);
                } finally {
                    // Frees the reply stream on every exit, including when in is still null.
                    _releaseReply(in);
                }
	    }
	}
    }
    
}
