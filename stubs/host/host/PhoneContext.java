package host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part (Robolectric stands in for the phone): binds and starts this app's own services
 * as a phone does, where Robolectric only records the intents. A service is made on its first bind
 * or start; onBind gets the binding intent with its extras, then onRebind after an onUnbind that
 * asked for it; onStartCommand gets each started intent; all on the main thread. A service that is
 * neither bound nor started any more is destroyed. Other services go to Robolectric as before.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class PhoneContext extends ShadowContextImpl {

    public static class Running {
        public Service service;
        public Intent bindIntent;
        public IBinder binder;
        public boolean started;
        public boolean rebind;
        public List<ServiceConnection> connections = new ArrayList<>();
    }

    public static final Map<String, Running> services = new HashMap<>();
    public static int startId;

    public static void reset() {
        services.clear();
        startId = 0;
    }

    /**
     * The running service that the intent names, made now when it is one of this app's.
     */
    public static Running find(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        Running running = services.get(component.getClassName());
        if (running == null) {
            running = new Running();
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                running.service = Robolectric.buildService(type, intent).create().get();
            } catch (ClassNotFoundException e) {
                return null;
            }
            services.put(component.getClassName(), running);
        }
        return running;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void stopIfIdle(Running running) {
        if (!running.started && running.connections.isEmpty() && services.containsValue(running)) {
            services.values().remove(running);
            running.service.onDestroy();
        }
    }

    @Implementation
    protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        final Running running = find(intent);
        if (running == null) {
            return super.bindService(intent, connection, flags);
        }
        running.connections.add(connection);
        post(new Runnable() {
            @Override
            public void run() {
                if (running.binder == null) {
                    running.bindIntent = intent;
                    running.binder = running.service.onBind(intent);
                } else if (running.rebind) {
                    running.rebind = false;
                    running.service.onRebind(intent);
                }
                connection.onServiceConnected(intent.getComponent(), running.binder);
            }
        });
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
        for (Running running : new ArrayList<>(services.values())) {
            if (running.connections.remove(connection)) {
                if (running.connections.isEmpty()) {
                    running.rebind = running.service.onUnbind(running.bindIntent);
                    stopIfIdle(running);
                }
                return;
            }
        }
        super.unbindService(connection);
    }

    @Implementation
    protected ComponentName startService(final Intent intent) {
        final Running running = find(intent);
        ComponentName component = super.startService(intent);
        if (running != null) {
            running.started = true;
            final int id = ++startId;
            post(new Runnable() {
                @Override
                public void run() {
                    running.service.onStartCommand(intent, 0, id);
                }
            });
        }
        return component;
    }

    @Implementation
    protected boolean stopService(Intent intent) {
        boolean stopped = super.stopService(intent);
        Running running = intent.getComponent() == null ? null : services.get(intent.getComponent().getClassName());
        if (running == null) {
            return stopped;
        }
        running.started = false;
        stopIfIdle(running);
        return true;
    }
}
