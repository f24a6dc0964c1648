package nl.lordenia.gims;

import android.app.Service;
import android.os.Binder;

/**
 * Hands a bound client the service itself; client and service run in one process.
 */
public class ServiceBinder
	extends Binder
{
	private final Service service;

	public ServiceBinder(Service service)
	{
		super();
		this.service = service;
	}

	public Service getService()
	{
		return service;
	}
}
