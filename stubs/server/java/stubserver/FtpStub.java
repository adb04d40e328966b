/*
 * Keeps at most one FTP server per port in a static map. start hands back the registered instance
 * for a port, or builds, starts and registers a new one. stop shuts the server down and
 * unregisters it, so a later start on that port makes a fresh server. The control listener and
 * passive data connections are both bound and advertised on 127.0.0.1. main runs it alone with the
 * same port property and default as AppHost.
 */
package stubserver;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

// Stands in for the update FTP server: Apache FtpServer on loopback, one read-only user, home stubs/server/ftp.
public class FtpStub {
    /**
     * Guarded by the class lock: start is static synchronized and stop takes FtpStub.class for its
     * removal.
     */
    private static final Map<Integer, FtpStub> RUNNING = new HashMap<>();

    private final FtpServer server;
    private final int port;

    /**
     * An FtpException while building or starting is rethrown as IllegalStateException and nothing
     * is registered, so a later call tries again.
     */
    public static synchronized FtpStub start(int port) {
        FtpStub s = RUNNING.get(port);
        if (s == null) {
            try {
                s = new FtpStub(port);
            } catch (FtpException e) {
                throw new IllegalStateException("cannot start FTP server on " + port, e);
            }
            RUNNING.put(port, s);
        }
        return s;
    }

    public static void main(String[] args) {
        start(Integer.getInteger("ftp.port", 2121));
        System.out.println("[stub-ftp] ftp://127.0.0.1:" + Integer.getInteger("ftp.port", 2121));
    }

    private FtpStub(int port) throws FtpException {
        this.port = port;
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        // Passwords are stored and compared as plain text, so the client must send exactly the
        // value set below.
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        factory.setUserManager(users.createUserManager());
        BaseUser user = new BaseUser();
        user.setName("courier");  // the app's ftpUser/ftpPassword in assets/config.json
        user.setPassword("courier-ftp");
        // The home path is resolved against the working directory, so the process must run from
        // the folder that contains stubs/server/ftp.
        user.setHomeDirectory(new File("stubs/server/ftp").getAbsolutePath());
        factory.getUserManager().save(user);
        // start binds the port here, so the constructor returns only with the server listening or
        // with an exception.
        server = factory.createServer();
        server.start();
    }

    /**
     * Removing the entry lets a later start on this port build a new server instead of returning
     * this stopped one.
     */
    public synchronized void stop() {
        server.stop();
        synchronized (FtpStub.class) {
            RUNNING.remove(port);
        }
    }
}
