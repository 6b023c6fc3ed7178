package ch.brisaren.topaz.core;

import ch.brisaren.topaz.datajuicer.DocumentData;
import ch.brisaren.topaz.mixer.DocumentAlreadyMixedException;
import ch.brisaren.topaz.mixer.DocumentWriteException;

import com.sun.star.uno.XComponentContext;
import com.sun.star.util.CloseVetoException;

/**
 * Class that is coordinating most of Topaz' services. It holds references on services like OOo (through
 * TopazDocumentBuilder).
 */
public final class TopazSystem {

    /**
     * <pre>
     * Singleton.
     * 
     * </pre>
     * 
     * @return
     * @throws Exception
     */
    public static TopazSystem getInstance() throws Exception {
        // The first call reads the configuration and connects to the office server; if that
        // throws, theInstance stays null and the next call tries again.
        if (theInstance == null) {
            theInstance = new TopazSystem();
        }
        return theInstance;
    }

    static private TopazSystem theInstance = null;

    private XComponentContext componentCtxt = null;

    private final TopazDocumentBuilder docBuilder = new TopazDocumentBuilder();

    private final TopazSystemConfiguration properties;

    /**
     * Milliseconds slept after the kill script and again after the start script.
     */
    private final int restartCommandWait = 5000;

    /**
     * Must be set through setTemplateAccessor before a document is created; createConcreteDoc uses
     * it without a null check.
     */
    private TemplateAccessor templateAccessor = null;

    /**
     * Counts only documents whose mix and PDF write both succeeded; restartOO resets it after
     * reconnecting.
     */
    private long totalDocsSinceLastOOoRestart = 0;

    private boolean tryToRestartOOoIfOverheat = true;

    /**
     * <pre>
     * Start an instance of TopazSystem.
     * 
     * To access it, use getInstance().
     * 
     * This will start OOo (soffice) server.
     * 
     * </pre>
     * 
     * @throws Exception
     */
    private TopazSystem() throws Exception {
        properties = new TopazSystemConfiguration();
        componentCtxt = OdtUtil.startOfficeServer(properties.getOOConnectionURL());
    }

    /**
     * <pre>
     * Ask TopazDocumentBuilder to create a TopazDocument for us, mix it with the datas from our 
     * DocumentData.
     * 
     * We then write the mixed document to a pdf file and close it.
     * 
     * @param docData DocumentData.
     * @param saveURL Where we should store the PDF File.
     * @throws Exception 
     * @throws CloseVetoException 
     * @throws DocumentWriteException 
     * @throws DocumentAlreadyMixedException 
     * 
     * </pre>
     */
    private void createConcreteDoc(DocumentData docData, String saveURL) throws Exception, DocumentAlreadyMixedException,
            DocumentWriteException, CloseVetoException {
        // allow the TopazSystemConfiguration to select an appropriate doc-id
        // based on
        // business logic
        String templateID = getProperties().resolveId(docData);

        // Thrown as a plain Exception, as is the missing-template case below, so createDocument
        // does not restart the office server for these.
        if (templateID.length() == 0) {
            throw new Exception("No template ID found to print data. Cannot create document " + saveURL + ".");
        }

        // resolve the template through the configured accessor.
        String templateURL = getTemplateAccessor().getTemplate(templateID);

        if (templateURL == null) {
            throw new Exception("No document found matching template ID " + templateID);
        }

        // Checked before building: with a limit of 500 the count reaches 500 after the 500th
        // document, and the restart runs just before the 501st.
        restartOOoIfOverheatLimitReached();
        TopazDocument topDoc = getDocBuilder().buildDocumentFromUrl(templateURL);
        try {
            topDoc.mixWith(docData);
            topDoc.writePdf(saveURL);

            totalDocsSinceLastOOoRestart += 1;
        } catch (Exception e) {
            // Every failure while mixing or writing becomes a uno RuntimeException, which
            // createDocument answers by restarting the office server and retrying.
            System.out.printf("rethrowing Exception to uno.rte. Was: %s\n", e.toString());
            throw new com.sun.star.uno.RuntimeException("Exception rethrowée en uno.RTE", e);
        } finally {
            // Closes the document on success and on failure, before any retry builds another one.
            topDoc.close();
        }
    }

    /**
     * <pre>
     * Restart OOo once the configured number of documents (maxDocsPerRestart) has been created.
     * 
     * </pre>
     */
    private void restartOOoIfOverheatLimitReached() {
        // Without maxDocsPerRestart there is no periodic restart; after one failed restart,
        // periodic restarts stay off for the life of this instance.
        if (tryToRestartOOoIfOverheat && (properties.getOooDocOverheatLimit() != null)
                && (totalDocsSinceLastOOoRestart >= properties.getOooDocOverheatLimit().intValue())) {
            System.out.printf("Topaz created %d documents. Since [maxDocsPerRestart] in topaz-config.xml is"
                    + " configured to %d, I will attempt to" + " restart OOo server using stop/start scripts.\n",
                    totalDocsSinceLastOOoRestart, properties.getOooDocOverheatLimit());

            boolean ooRestartSeemsOk = restartOO();

            if (!ooRestartSeemsOk) {
                System.out.printf("OOo restart failed. Please check the"
                        + " kill/start scripts in topaz-config.xml. No further attempts to" + " restart OOo server will"
                        + " be made.\n");
                // don't try again.
                tryToRestartOOoIfOverheat = false;
            }
        }
    }

    /**
     * <pre>
     * For OOo initialization only.
     * 
     * </pre>
     * 
     * @return
     */
    XComponentContext getComponentContext() {
        return componentCtxt;
    }

    /**
     * <pre>
     * Restart OOo server using the kill and start scripts, waiting 5 seconds after each one.
     * 
     * returns true if everything seemed to go ok (we tried to kill OOo and run the start script).
     * We can't reasonnably check the return value of our start or kill scripts...
     * 
     * </pre>
     * 
     * @return
     */
    boolean restartOO() {
        String kill = properties.getOoKillScript();
        String start = properties.getOoStartScript();
        // Both scripts are required; with either one missing nothing runs and false is returned.
        boolean scriptsAreOk = ((kill != null) && (start != null));

        if (scriptsAreOk) {
            // kill and then build.
            try {
                System.out.printf("killing soffice, then waiting for %d ms.\n", restartCommandWait);
                Runtime.getRuntime().exec(kill);

                // wait (hoping that the previous process **has been killed**,
                // not only that the "kill" process has been launched).
                Thread.sleep(restartCommandWait);

                System.out.printf("starting soffice, then waiting for %d ms.\n", restartCommandWait);
                Runtime.getRuntime().exec(start);
                // same.
                Thread.sleep(restartCommandWait);

                System.out.printf("soffice's restart is done.\n");

                // The counter is reset only once reconnecting succeeds; an exception here also
                // makes the method return false.
                componentCtxt = OdtUtil.startOfficeServer(properties.getOOConnectionURL());
                totalDocsSinceLastOOoRestart = 0;
            } catch (Exception e) {
                e.printStackTrace();
                scriptsAreOk = false;
            }
        }

        return scriptsAreOk;
    }

    /**
     * <pre>
     * Create the document, restarting OOo and retrying (up to 3 attempts) when OOo fails.
     * 
     * </pre>
     * 
     * @param docData
     * @param saveURL
     * @throws Exception
     */
    public void createDocument(DocumentData docData, String saveURL) throws Exception {
        // Example: three uno failures in a row, each followed by a successful restart, give three
        // attempts and three restarts, then the last failure is rethrown.
        int retries = 3;

        com.sun.star.uno.RuntimeException memmedUnoRtE = null;
        for (int i = 0; i < retries; i++) {
            memmedUnoRtE = null;

            try {
                createConcreteDoc(docData, saveURL);

                break;
            } catch (com.sun.star.uno.RuntimeException unoRtE) {
                memmedUnoRtE = unoRtE;

                // A restart follows every uno failure, the last attempt included; if it reports
                // failure, this exception is thrown at once with no further attempt.
                boolean OOSeemsok = restartOO();

                if (OOSeemsok) {
                    // gloups. Another chance.
                } else {
                    System.out.println("The OpenOffice server doesn't respond, and I can't properly restart it.");
                    throw unoRtE;
                }

            } catch (Exception e) {
                System.out.printf("**** Exception innattendue ****");
                e.printStackTrace();
                System.out.printf("**** ENDOF Exception innattendue ****");
                throw e;
            }
        }

        if (memmedUnoRtE != null) {
            throw memmedUnoRtE;
        }
    }

    public TopazDocumentBuilder getDocBuilder() {
        return docBuilder;
    }

    public TopazSystemConfiguration getProperties() {
        return properties;
    }

    public TemplateAccessor getTemplateAccessor() {
        return templateAccessor;
    }

    public void setTemplateAccessor(TemplateAccessor aTemplateAccessor) {
        templateAccessor = aTemplateAccessor;
    }
}
