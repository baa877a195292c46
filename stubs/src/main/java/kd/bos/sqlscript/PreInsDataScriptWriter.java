// Stand-in for the platform: writes preinstalled data into the store; each child of the XML root is a record, named by its entity, its fields as attributes.
package kd.bos.sqlscript;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.standin.Metadata;
import kd.bos.standin.Store;

public class PreInsDataScriptWriter {

    /** Stores each record, replacing the one of the same id. */
    public void insertPreInsData(InputStream xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        NodeList records = factory.newDocumentBuilder().parse(xml).getDocumentElement().getChildNodes();
        for (int i = 0; i < records.getLength(); i++) {
            if (records.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element record = (Element) records.item(i);
            String entity = record.getTagName();
            DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
            NamedNodeMap fields = record.getAttributes();
            for (int f = 0; f < fields.getLength(); f++) {
                row.set(fields.item(f).getNodeName(), Metadata.of(entity).value(fields.item(f).getNodeName(), fields.item(f).getNodeValue()));
            }
            Store.save(entity, row);
        }
    }
}
