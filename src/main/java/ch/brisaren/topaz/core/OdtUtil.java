package ch.brisaren.topaz.core;

import com.sun.star.bridge.UnoUrlResolver;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.connection.NoConnectException;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

/**
 * Outils pour atteindre le serveur OOo (soffice), qui est demarre hors de Topaz (voir startScript dans
 * topaz-config.xml).
 */
public final class OdtUtil {

    /**
     * The server listens 1 to 2 seconds after its start: connecting earlier gives a NoConnectException, so the
     * connection is tried CONNECT_TRIES times, CONNECT_WAIT milliseconds apart.
     */
    private static final int CONNECT_TRIES = 60;

    private static final int CONNECT_WAIT = 500;

    /**
     * <pre>
     * Connect to the office server listening at the given uno url, for example
     * uno:socket,host=localhost,port=8100;urp;StarOffice.ComponentContext
     * 
     * Retries while the server is still starting; the last NoConnectException is thrown.
     * </pre>
     * 
     * @param connectionUrl
     * @return the component context of the office server
     * @throws Exception
     */
    public static XComponentContext startOfficeServer(String connectionUrl) throws Exception {
        XComponentContext localCtx = Bootstrap.createInitialComponentContext(null);
        XUnoUrlResolver resolver = UnoUrlResolver.create(localCtx);

        for (int i = 1; true; i++) {
            try {
                Object remoteCtx = resolver.resolve(connectionUrl);
                return UnoRuntime.queryInterface(XComponentContext.class, remoteCtx);
            } catch (NoConnectException e) {
                if (i >= CONNECT_TRIES) {
                    throw e;
                }
                Thread.sleep(CONNECT_WAIT);
            }
        }
    }

    /**
     * constructeur prive: ne doit pas etre instancie
     */
    private OdtUtil() {
    }
}
