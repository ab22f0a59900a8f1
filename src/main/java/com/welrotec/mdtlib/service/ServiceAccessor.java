/*
 * Binds a service on the first job that asks for it and queues jobs until the connection arrives.
 * withService runs a job at once if a service is connected. Otherwise it queues the job and calls
 * bindService only when no bind is in progress. The connection callback turns the binder into the
 * service through the provider and then runs the queued jobs in the order they were added.
 */
package com.welrotec.mdtlib.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * <p>
 *     Binds a local service and runs jobs once it is connected.
 * </p>
 */
public class ServiceAccessor<S extends Service, P extends ServiceBindProvider<S>> {
    private final Context _context;
    private final Class<S> _serviceClass;
    private final P _bindProvider;
    private final ArrayList<Runnable> _pending = new ArrayList<>();
    private S _service;
    private boolean _binding;

    private final ServiceConnection _connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            _service = _bindProvider.fromBinder(binder);
            // Copies and clears the queue before running the jobs, so a job that calls withService
            // again runs directly instead of changing the list being iterated.
            final ArrayList<Runnable> jobs = new ArrayList<>(_pending);
            _pending.clear();
            for (Runnable job : jobs) {
                job.run();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            _service = null;
            // Clearing _binding lets the next withService that may start the service call
            // bindService again.
            _binding = false;
        }
    };

    public ServiceAccessor(Context context, Class<S> serviceClass, P bindProvider) {
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        _serviceClass = serviceClass;
        _bindProvider = bindProvider;
    }

    /**
     * Runs the job with the service connected. Without startIfNeeded a job that finds no
     * connected service is dropped, since there is nothing to act on.
     */
    public void withService(boolean startIfNeeded, Runnable job) {
        if (_service != null) {
            job.run();
            return;
        }
        if (!startIfNeeded) {
            return;
        }
        _pending.add(job);
        if (!_binding) {
            // _binding holds the result of bindService. When it is false the job stays queued, and
            // the next starting call tries to bind again.
            _binding = _context.bindService(new Intent(_context, _serviceClass), _connection, Context.BIND_AUTO_CREATE);
        }
    }

    public S service() {
        return _service;
    }
}
