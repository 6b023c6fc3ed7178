package ch.brisaren.topaz.core;

import ch.brisaren.topaz.core.configuration.DocumentIdResolver;
import ch.brisaren.topaz.datajuicer.DocumentData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class TopazSystemConfiguration {
    /**
     * <pre>
     * Return an xml attribute value (as a String), from a DOM Element.
     * 
     * Returns null if the attribute cannot be retrieved...
     * </pre>
     * 
     * @param node
     * @param attributeName
     * @return
     */
    public static String getAttribute(Element node, String attributeName) {
        // Unlike Element.getAttribute, which gives "" for a missing attribute, this gives null, so
        // an absent attribute reads as null to its callers.
        NamedNodeMap attrs = node.getAttributes();
        if (attrs == null) {
            return null;
        }

        Node attrib = attrs.getNamedItem(attributeName);
        if (attrib == null) {
            return null;
        }
        return attrib.getNodeValue();
    }

    /**
     * <pre>
     * Extract all "immediate" xml sub elements with a given name.
     * 
     * The name is matched case-insensitively.
     * 
     * The "*" name matches anything (children of the parent element).
     * 
     * </pre>
     * 
     * @param anElement
     * @param tagName
     * @return
     */
    public static List getChildElements(Node anElement, String tagName) {
        // Never null: empty when nothing matches. Results keep document order, which fixes the
        // order in which doc-id actions are later applied.
        List result = new ArrayList();
        NodeList subnodes = anElement.getChildNodes();

        for (int i = 0; i < subnodes.getLength(); i++) {
            Node tmpNode = subnodes.item(i);
            if (tmpNode.getNodeType() == Node.ELEMENT_NODE) {
                Element tmpEl = (Element) tmpNode;

                if (tagName.equalsIgnoreCase(tmpEl.getTagName()) || "*".equals(tagName)) {
                    result.add(tmpNode);
                }
            }
        }

        return result;
    }

    /**
     * <pre>
     * For a given node (say <foo>bar</foo>), returns the bar node.
     * 
     * Returns null if there's no child of type TEXT_NODE.
     * 
     * Returns null if @param node is null itself.
     * 
     * </pre>
     * 
     * @param node Node
     * @return
     */
    public static Node getFirstTextNode(Node node) {
        if (node != null) {
            NodeList childs = node.getChildNodes();
            Node currNode = null;

            for (int i = 0; i < childs.getLength(); i++) {
                currNode = childs.item(i);

                // Only the first text child is returned, untrimmed: "<killScript> a.sh
                // </killScript>" yields " a.sh ". CDATA sections are a different node type and are
                // skipped.
                if (currNode.getNodeType() == Node.TEXT_NODE) {
                    return currNode;
                }
            }
        }

        return null;
    }

    private DocumentIdResolver docIdResolver = null;

    private String ooConnectionString = null;

    private String ooKillScript = null;

    private Integer oooDocOverheatLimit = null;

    private String ooStartScript = null;

    /**
     * Lit et prépare la conf pour OOo
     */
    TopazSystemConfiguration() {
        initProperties();
    }

    private void initProperties() {
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

        try (InputStream is = getClass().getResourceAsStream("/topaz-config.xml")) {
            // no external entities or DTDs are resolved while reading the configuration.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            docBuilderFactory.setExpandEntityReferences(false);

            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(is);

            // connection-url is required: without it, or without text in it, a
            // NullPointerException escapes the catches below and the constructor fails. Only the
            // first element of each name is read, searched across the whole document.
            ooConnectionString = getFirstTextNode(doc.getElementsByTagName("connection-url").item(0)).getNodeValue();

            Node killNode = getFirstTextNode(doc.getElementsByTagName("killScript").item(0));
            if (killNode != null) {
                ooKillScript = killNode.getNodeValue();
            }

            Node startNode = getFirstTextNode(doc.getElementsByTagName("startScript").item(0));
            if (startNode != null) {
                ooStartScript = startNode.getNodeValue();
            }

            Node overHeatNode = getFirstTextNode(doc.getElementsByTagName("maxDocsPerRestart").item(0));
            if (overHeatNode != null) {
                // A non-numeric value throws here and makes the construction fail.
                oooDocOverheatLimit = Integer.parseInt(overHeatNode.getNodeValue());
            }

            docIdResolver = new DocumentIdResolver(doc);
        } catch (ParserConfigurationException e) {
            // Read errors make the construction fail.
            throw new IllegalStateException("Cannot read topaz-config.xml", e);
        } catch (SAXException e) {
            throw new IllegalStateException("Cannot read topaz-config.xml", e);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read topaz-config.xml", e);
        } catch (NumberFormatException e) {
            throw new IllegalStateException("Cannot read topaz-config.xml", e);
        }
    }

    /**
     * <pre>
     * Retourne l'URI à utiliser lorsqu'on veut se connecter à l'instance OOo.
     * </pre>
     * 
     * @return
     */
    String getOOConnectionURL() {
        return ooConnectionString;
    }

    public String getOoKillScript() {
        return ooKillScript;
    }

    public Integer getOooDocOverheatLimit() {
        return oooDocOverheatLimit;
    }

    public String getOoStartScript() {
        return ooStartScript;
    }

    public String resolveId(DocumentData data) {
        return docIdResolver.getDocIdFor(data);
    }

    /**
     * Returns null when no doc-selection has this id, as opposed to "" when the selection applied
     * no action.
     */
    public String resolveId(DocumentData data, String docSelectionId) {
        return docIdResolver.getDocIdFor(data, docSelectionId);
    }
}
